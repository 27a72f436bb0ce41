package com.example.cyravio.testing

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.Executors

/**
 * Passes each request on to the Xtream stand-in, answering those for [slowCategory] a second late,
 * as a slow server does: a request sent after one of them has its answer first.
 */
class SlowCategoryProxy(private val slowCategory: String) {
    @Volatile var slowAsked = false
        private set
    @Volatile var slowAnswered = false
        private set

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            val slow = "category_id=$slowCategory" in exchange.requestURI.rawQuery.orEmpty()
            if (slow) slowAsked = true
            if (slow) Thread.sleep(1_000)
            val body = URL(StubServers.xtream + exchange.requestURI).readBytes()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            if (slow) slowAnswered = true
        }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}"
}
