// The app's start here: brings up the server stand-in (TradeServer) on a free local port, points
// the app's server settings at it and opens the launcher activity under Robolectric, the app's host
// on this machine, then prints what the screen shows. With -Dlogin=ACCOUNT:PASSWORD it types those
// and the captcha it shows into the form, taps the login button and prints the screen that follows
// and each section of its drawer.
package com.peltalix.stub

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.peltalix.www.R
import com.peltalix.www.activity.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = TradeServer().start()
        Hawk.put("serverListUrl", server.url)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        settle { login.findViewById<ImageView>(R.id.j3).drawable != null }
        println("== ${login.javaClass.simpleName}")
        printView(login.window.decorView, "")
        val (account, password) = (System.getProperty("login") ?: return server.shutdown()).split(":")
        login.findViewById<EditText>(R.id.address).setText("Peltalix Futures")
        login.findViewById<EditText>(R.id.etAccount).setText(account)
        login.findViewById<EditText>(R.id.etPwd).setText(password)
        login.findViewById<EditText>(R.id.imageCaptcha).setText(server.lastCaptchaCode)
        login.findViewById<View>(R.id.V4).performClick()
        val intent = settle { shadowOf(login).nextStartedActivity }
        if (intent == null) {
            println("== still on the login screen; toast: ${ShadowToast.getTextOfLatestToast()}")
            return server.shutdown()
        }
        val main = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val drawer = main.findViewById<RecyclerView>(R.id.rvDrawer)
        for (section in 0 until 5) {
            settle(2) { false }
            drawer.findViewHolderForAdapterPosition(section)?.itemView?.performClick()
            settle(2) { false }
            println("== ${main.javaClass.simpleName}, section $section")
            printView(main.window.decorView, "")
        }
        server.shutdown()
    }

    private fun printView(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val name = view.javaClass.simpleName
        when (view) {
            is CheckBox -> println("$indent$name [${if (view.isChecked) "x" else " "}] ${view.text}")
            is EditText -> println("$indent$name \"${view.text}\" (hint: ${view.hint})")
            is TextView -> if (view.text.isNotEmpty()) println("$indent$name ${view.text}")
            is ImageView -> println("$indent$name ${if (view.drawable != null) "shows an image" else "empty"}")
            is ViewGroup -> (0 until view.childCount).forEach { printView(view.getChildAt(it), "$indent  ") }
            else -> if (name.contains("Chart") || name.contains("Line")) println("$indent$name")
        }
    }
}

/**
 * Runs the main looper's work, its clock moving on with real time, until [done] gives a value other
 * than null or false, for about [seconds] at most.
 */
fun <T> settle(seconds: Int = 10, done: () -> T?): T? {
    repeat(seconds * 25) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
        done()?.takeIf { it != false }?.let { return it }
        Thread.sleep(40)
    }
    return null
}
