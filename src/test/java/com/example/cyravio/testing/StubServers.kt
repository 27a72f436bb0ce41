package com.example.cyravio.testing

import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Starts the stand-ins of stubs/ on free ports of 127.0.0.1, each once per test run, as
 * `stubs/start.sh` does, and keeps what they print (the device log prints each event it records).
 */
object StubServers {
    private val root = generateSequence(File("").absoluteFile) { it.parentFile }
        .first { File(it, "stubs/XtreamStub.java").isFile }
    private val output = mutableMapOf<String, MutableList<String>>()

    /** The Xtream Codes stand-in (accounts demo/demo123 and family/family123). */
    val xtream: String by lazy { start("XtreamStub.java") }

    /** The maker's servers, offering no update; the four maker clients are pointed at it. */
    val maker: String by lazy {
        start("MakerStub.java").also { url ->
            listOf("activation", "portal", "devicelog", "update").forEach { System.setProperty("cyravio.$it.url", url) }
        }
    }

    fun printed(url: String): List<String> = output.getValue(url)

    fun start(file: String, vararg args: String): String {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder(listOf("java", "stubs/$file", port.toString()) + args)
            .directory(root).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val lines = process.inputStream.bufferedReader()
        while (true) {
            val line = lines.readLine() ?: error("$file did not start")
            if ("stand-in on" in line) break
        }
        val url = "http://127.0.0.1:$port"
        val printed = CopyOnWriteArrayList<String>().also { output[url] = it }
        thread(isDaemon = true) { lines.forEachLine { printed.add(it) } }
        return url
    }
}
