/*
 * Drives LoginActivity under Robolectric against AppTest's TradeServer, checking the form,
 * captcha, validation, login outcomes, the cached-login picker, company choice and outbound links.
 * Each test opens the activity through the launcher intent, fills fields by id and clicks V4. It
 * then reads toasts, AppInfo, PriceModeStore, the account's TradeLogManager files and the next
 * started activity. settle is used where results depend on network replies; plain looper idling is
 * used where only posted UI work must run.
 */
package com.peltalix.www

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.peltalix.stub.TradeServer
import com.peltalix.stub.settle
import com.peltalix.www.activity.ChooseCompanyActivity
import com.peltalix.www.activity.LoginActivity
import com.peltalix.www.activity.MainActivity
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.PriceModeStore
import com.peltalix.www.app.TradeLogManager
import com.peltalix.www.bean.LoginCacheBean
import com.peltalix.www.bean.UserBean
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {
    private fun open(): LoginActivity {
        // Asserting the launcher intent's target also covers the manifest's entry point, not only
        // the activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
    }

    private fun LoginActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun LoginActivity.fill(address: String, account: String, password: String, captcha: String?) {
        findViewById<EditText>(R.id.address).setText(address)
        findViewById<EditText>(R.id.etAccount).setText(account)
        findViewById<EditText>(R.id.etPwd).setText(password)
        findViewById<EditText>(R.id.imageCaptcha).setText(captcha)
    }

    /**
     * The toast may appear only after the request returns, so it is awaited with settle rather
     * than read directly.
     */
    private fun toastAfterLogin(activity: LoginActivity): String? {
        activity.findViewById<View>(R.id.V4).performClick()
        return settle { ShadowToast.getTextOfLatestToast() }
    }

    @Test
    fun launcherShowsLoginForm() {
        val activity = open()
        assertEquals("N3", activity.text(R.id.tvTitle))
        // isShown is true only if every ancestor is visible too, so these views must actually be
        // on screen, not just present.
        listOf(R.id.address, R.id.etAccount, R.id.etPwd, R.id.imageCaptcha, R.id.V4, R.id.j3).forEach {
            assertTrue(activity.findViewById<View>(it).isShown)
        }
    }

    @Test
    fun openingClearsSessionRestoresFormAndFetchesServerList() {
        // Stored before opening: the screen must drop the session user but restore address,
        // account, password and the remember flag.
        AppInfo.setUser(UserBean("demo", "old-token"))
        AppInfo.setAddress("Peltalix Futures")
        AppInfo.setAccount("demo")
        AppInfo.setRememberPwd(true)
        AppInfo.setPassword("demo123")
        AppInfo.setLoginCaches(mutableListOf(LoginCacheBean("Peltalix Futures", "demo", "demo123", true)))
        val activity = open()
        assertNull(AppInfo.getUser())
        assertEquals("Peltalix Futures", activity.text(R.id.address))
        assertEquals("demo", activity.text(R.id.etAccount))
        assertEquals("demo123", activity.text(R.id.etPwd))
        assertTrue(activity.findViewById<CheckBox>(R.id.cbRememberPwd).isChecked)
        // The server list arrives after the screen opens. Its first entry must carry this test's
        // server URL.
        assertEquals(listOf("Peltalix Futures", "Harbor Securities"), settle { PriceModeStore.getServerList().takeIf { it.isNotEmpty() } }!!.map { it.name })
        assertEquals(server.url, PriceModeStore.getServerList()[0].serverUrl)
    }

    @Test
    fun captchaShowsOnResumeAndReloadsOnTap() {
        val activity = open()
        val image = activity.findViewById<ImageView>(R.id.j3)
        assertNotNull(settle { image.drawable })
        val first = server.lastCaptchaCode
        // Clearing the image makes the next settle wait for a fresh load, and a different server
        // code proves a new captcha was requested.
        image.setImageDrawable(null)
        image.performClick()
        assertNotNull(settle { image.drawable })
        assertNotEquals(first, server.lastCaptchaCode)
    }

    @Test
    fun clockSkewIsWarnedThreeTimes() {
        server.shutdown()
        // 5 * 60_000L is five minutes in milliseconds, passed to a replacement server.
        server = TradeServer(5 * 60_000L).start()
        // The replacement has its own URL, so the value from startServer is overwritten.
        Hawk.put("serverListUrl", server.url)
        open()
        assertEquals("aw2", settle { ShadowToast.getTextOfLatestToast() })
        // Ten seconds of queued main-thread work lets the warning repeat: three toasts in total,
        // counting the first.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun blankFieldsAreRefusedBeforeAnythingIsSent() {
        val activity = open()
        // Waits for the first captcha request so its code can be compared after the blank
        // submissions.
        settle { server.lastCaptchaCode }
        val captcha = server.lastCaptchaCode
        // Each row holds address, account, password, captcha and the expected toast. A password of
        // one space counts as blank and shares l9 with an empty account.
        val cases = listOf(
            arrayOf("", "demo", "demo123", "1234") to "e3",
            arrayOf("Peltalix Futures", "", "demo123", "1234") to "l9",
            arrayOf("Peltalix Futures", "demo", " ", "1234") to "l9",
            arrayOf("Peltalix Futures", "demo", "demo123", "") to "C7",
        )
        for ((fields, message) in cases) {
            activity.fill(fields[0], fields[1], fields[2], fields[3])
            activity.findViewById<View>(R.id.V4).performClick()
            // Only the main looper is idled, so a refusal must not depend on any network reply.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // An unchanged captcha code and no log file show that nothing reached the server.
        assertEquals(captcha, server.lastCaptchaCode)
        assertTrue(TradeLogManager.getLogFiles("demo").isEmpty())
    }

    @Test
    fun wrongPasswordShowsServerMessageAndNewCaptcha() {
        val activity = open()
        val captcha = settle { server.lastCaptchaCode }
        activity.fill("Peltalix Futures", "demo", "nope", captcha)
        // The toast carries the server's own message text.
        assertEquals("Wrong account or password", toastAfterLogin(activity))
        // A failed login must fetch a new captcha, so this waits for a code different from the one
        // used.
        assertNotEquals(captcha, settle { server.lastCaptchaCode?.takeIf { it != captcha } })
        assertNull(AppInfo.getUser())
        // The failure is written to the account's log file, which must contain m3.
        assertTrue(TradeLogManager.getLogFiles("demo")[0].readText().contains("m3"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun unreachableServerIsReportedWithoutCrashing() {
        // Collects exceptions from any thread, so a crash in background network code fails the
        // test instead of being lost.
        val crashes = CopyOnWriteArrayList<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // Stopping the server before opening makes every request fail to connect.
            server.shutdown()
            val activity = open()
            activity.fill("Peltalix Futures", "demo", "demo123", "1234")
            // M4 is the same message ApiExceptionTest expects for ConnectException.
            assertEquals("M4", toastAfterLogin(activity))
            // No dialog may still be showing after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            // Restored in finally so later tests keep the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun goodLoginKeepsUserAndCacheAndOpensMainScreen() {
        // Two cached entries: the account about to log in, with an old address and password, then
        // a second account.
        AppInfo.setLoginCaches(mutableListOf(LoginCacheBean("x", "demo", "old", true), LoginCacheBean("x", "bob", "", false)))
        val activity = open()
        activity.fill("Peltalix Futures", "demo", "demo123", settle { server.lastCaptchaCode })
        activity.findViewById<View>(R.id.V4).performClick()
        val next = settle { shadowOf(activity).nextStartedActivity }!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(AppInfo.getToken().isNotEmpty())
        assertEquals("demo", AppInfo.getAccount())
        // The remember box is unchecked, so the stored password is emptied.
        assertEquals("", AppInfo.getPassword())
        assertEquals("Peltalix Futures", AppInfo.getAddress())
        val caches = AppInfo.getLoginCaches()!!
        // The existing entry is updated, not duplicated, and it stays ahead of the other account.
        assertEquals(listOf("demo", "bob"), caches.map { it.loginName })
        assertEquals("Peltalix Futures", caches[0].address)
        // The entry takes the new address and the unchecked remember flag.
        assertFalse(caches[0].isRememberPwd)
        // The account's log must contain R0 after a successful login.
        assertTrue(TradeLogManager.getLogFiles("demo")[0].readText().contains("R0"))
        // The login screen finishes once MainActivity is started.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstLoginOfAnAccountIsAppendedWithRememberedPassword() {
        val activity = open()
        // Ticked while the password field is still empty, so the password stored afterwards must
        // come from the login itself.
        activity.findViewById<CheckBox>(R.id.cbRememberPwd).isChecked = true
        activity.fill("Harbor Securities", "alice", "alice456", settle { server.lastCaptchaCode })
        activity.findViewById<View>(R.id.V4).performClick()
        assertNotNull(settle { shadowOf(activity).nextStartedActivity })
        // With no earlier caches, single requires exactly one new entry.
        val cache = AppInfo.getLoginCaches()!!.single()
        assertEquals("alice", cache.loginName)
        assertEquals("alice456", cache.loginPassword)
        assertEquals("alice456", AppInfo.getPassword())
    }

    @Test
    fun rememberPasswordBoxStoresAndClearsPassword() {
        val activity = open()
        activity.findViewById<EditText>(R.id.etPwd).setText("secret")
        val box = activity.findViewById<CheckBox>(R.id.cbRememberPwd)
        // Toggling the box alone writes the flag and the current field text, with no login.
        box.isChecked = true
        assertTrue(AppInfo.isRememberPwd())
        assertEquals("secret", AppInfo.getPassword())
        // Unchecking clears the stored password as well as the flag.
        box.isChecked = false
        assertFalse(AppInfo.isRememberPwd())
        assertEquals("", AppInfo.getPassword())
    }

    @Test
    fun cachedLoginPickerFillsForm() {
        AppInfo.setLoginCaches(mutableListOf(LoginCacheBean("x", "demo", "demo123", true), LoginCacheBean("x", "bob", "", false)))
        val activity = open()
        // Typed text that the picked entry must overwrite.
        activity.findViewById<EditText>(R.id.etPwd).setText("typed")
        activity.findViewById<View>(R.id.accountList).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker's list F6 is reached through the latest popup window on the application's
        // shadow.
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.F6)
        assertEquals(2, list.adapter!!.itemCount)
        // The popup's contents are never laid out by the test, so the list is measured and laid
        // out by hand before its rows have view holders.
        list.measure(0, 0)
        list.layout(0, 0, 400, 400)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("bob", activity.text(R.id.etAccount))
        // The second entry has no remembered password, so the field is emptied and the box
        // unchecked.
        assertEquals("", activity.text(R.id.etPwd))
        assertFalse(activity.findViewById<CheckBox>(R.id.cbRememberPwd).isChecked)
        // Picking an entry also dismisses the picker.
        assertFalse(list.isShown)
    }

    @Test
    fun chosenCompanyComesBackIntoAddressField() {
        val login = open()
        // Waits for the server list so the company screen has rows to show.
        settle { PriceModeStore.getServerList().takeIf { it.isNotEmpty() } }
        login.findViewById<View>(R.id.K6).performClick()
        val forResult = shadowOf(login).nextStartedActivityForResult
        assertEquals(ChooseCompanyActivity::class.java.name, forResult.intent.component!!.className)
        // Robolectric does not start the captured activity, so it is built from the captured
        // intent.
        val choose = Robolectric.buildActivity(ChooseCompanyActivity::class.java, forResult.intent).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.rvCompany)
        // Row 1 is the second server entry.
        settle { list.findViewHolderForAdapterPosition(1) }!!.itemView.performClick()
        val chosen = shadowOf(choose)
        assertEquals(111, chosen.resultCode)
        // Choosing stores that entry's link URL and server URL before returning.
        assertEquals("${server.url}/link/1", PriceModeStore.getLinkUrl())
        assertEquals(server.url, PriceModeStore.getServerUrl())
        // The result is delivered by hand; the address field must then show the second entry's
        // name.
        shadowOf(login).receiveResult(forResult.intent, chosen.resultCode, chosen.resultIntent)
        assertEquals("Harbor Securities", login.text(R.id.address))
    }

    @Test
    fun openAccountServiceAndLinkPage() {
        // A link URL stored before opening is the page q6 must open.
        PriceModeStore.setLinkUrl("${server.url}/link/0")
        val login = open()
        login.findViewById<View>(R.id.L2).performClick()
        // L2 only shows the toast L4.
        assertEquals("L4", settle { ShadowToast.getTextOfLatestToast() })
        login.findViewById<View>(R.id.btnService).performClick()
        // btnService goes through ServiceUtils, which starts from the application context, so its
        // intent is read from the application's shadow.
        assertEquals(app.getString(R.string.service_url), shadowOf(app).nextStartedActivity.dataString)
        login.findViewById<View>(R.id.q6).performClick()
        // q6 starts from the activity itself, so its intent is read from the activity's shadow.
        assertEquals("${server.url}/link/0", shadowOf(login).nextStartedActivity.dataString)
    }
}
