package com.example.cyravio.launch

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.example.cyravio.MainActivity
import com.example.cyravio.testing.followTelevisionQualifier
import com.example.cyravio.testing.forgetEarlierApplication
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's host here, not a test: starts MainActivity under Robolectric as a phone and as a TV,
 * with the maker's clients pointed at the stand-ins of `stubs/start.sh`, lets it settle, prints the
 * texts on screen and saves a picture of the screen as target/screen-phone.png and screen-tv.png.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    init {
        followTelevisionQualifier()
        forgetEarlierApplication()
        val maker = "http://127.0.0.1:" + (System.getenv("MAKER_PORT") ?: "8091")
        listOf("activation", "portal", "devicelog", "update").forEach { System.setProperty("cyravio.$it.url", maker) }
    }

    @Test @Config(qualifiers = "w411dp-h891dp") fun phone() = show("phone")

    @Test @Config(qualifiers = "w960dp-h540dp-television") fun tv() = show("tv")

    private fun show(name: String) {
        repeat(30) {
            rule.mainClock.advanceTimeBy(200)
            Thread.sleep(100)
        }
        println("== $name screen ==")
        printTexts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val file = File("target/screen-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${file.absolutePath}")
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach { printTexts(it) }
    }
}
