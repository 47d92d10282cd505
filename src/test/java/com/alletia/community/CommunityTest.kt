/*
 * Robolectric tests that drive the login, recovery, web view and push flows against a local Python
 * server started once for the class. The first test walks through recovery, login, opening the web
 * view and logging out through the logout URL. The second wires handlers through
 * OneSignalAlletiaConfig into the OneSignal stub, then fires received, opened and broadcast
 * events. Both idle the main looper so callbacks posted from background threads get delivered.
 */
package com.alletia.community

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.webkit.WebView
import com.alletia.community.activities.*
import com.alletia.ssignalconfig.*
import com.onesignal.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_pwd_recovery.recoverySentText
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommunityTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // Unbuffered output lets readLine block until the server prints its first line before
            // any test runs; the shutdown hook kills the process when the JVM exits.
            ProcessBuilder("python3", "-u", "stubs/community_server.py").start().run {
                Runtime.getRuntime().addShutdownHook(Thread(::destroy))
                inputStream.bufferedReader().readLine()
            }
        }
    }

    private fun waitFor(done: () -> Boolean) {
        // Up to 100 polls of 50 ms (about 5 s), idling the main looper each time so posted
        // callbacks run; the final assert fails if the condition never held.
        repeat(100) { if (!done()) Thread.sleep(50).also { shadowOf(getMainLooper()).idle() } }
        assertTrue(done())
    }

    private fun startLogin() = buildActivity(LoginActivity::class.java).setup().get().also { shadowOf(getMainLooper()).runToEndOfTasks() }

    @Test
    fun recoveryLoginAndWebview() = startLogin().run {
        loginButton.performClick()
        // Clicking login with empty fields must set the password error.
        assertEquals("Required", pwdEditText.error)
        mailEditText.setText("ana@alletia.example")
        pwdRecovery.performClick()
        // Builds the recovery screen from the intent LoginActivity started, so the typed mail
        // arrives as its extra.
        buildActivity(PwdRecoveryActivity::class.java, shadowOf(this).nextStartedActivity).setup().get().run {
            mailEditText.onEditorAction(IME_ACTION_DONE)
            // The server reply arrives on a background thread, hence polling instead of a single
            // check.
            waitFor { recoverySentText.isShown }
        }
        pwdEditText.setText("secret1")
        loginButton.performClick()
        waitFor { isFinishing }
        // The stub keeps tags locally, so the Username tag can be read back directly.
        assertEquals("ana@alletia.example", OneSignal.tags["Username"])
        // With a user saved, a new LoginActivity starts WebviewActivity, and that intent builds
        // the screen whose content view is the WebView.
        val webView = shadowOf(buildActivity(WebviewActivity::class.java, shadowOf(startLogin()).nextStartedActivity).setup().get()).contentView as WebView
        assertEquals("https://alletia.example/ana", shadowOf(webView).lastLoadedUrl)
        // Calling the client directly simulates navigation to the logout URL.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://alletia.example/logout", null)
        // With the user cleared, a new LoginActivity stays open and the Username tag is empty.
        assertEquals(false to "", startLogin().isFinishing to OneSignal.tags["Username"])
    }

    @Test
    fun pushSetupAndNotifications() {
        val login = startLogin()
        val payload = OSNotificationPayload("quiet", "", JSONObject())
        val handled = mutableListOf<Any?>()
        OneSignalAlletiaConfig(login.application, onOpenHandler = { _, context -> handled.add(context) },
                onReceivedHandler = { notification, _ -> handled += notification.title },
                shouldBeSilentNotification = { notification, _ -> notification.title == "quiet" }).setLanguage("fr")
        // Invokes the handlers the config stored on the stub, as the SDK would on delivery.
        OneSignal.receivedHandler!!(OSNotification(payload))
        OneSignal.openedHandler!!(OSNotificationOpenResult(OSNotification(payload)))
        login.sendBroadcast(Intent(CUSTOM_NOTIFICATION))
        shadowOf(getMainLooper()).idle()
        // Expected order: the received title, the opened handler's activity context, the
        // broadcast's base context, then the Language tag from setLanguage.
        assertEquals(listOf("quiet", login, login.application.baseContext, "fr"), handled + OneSignal.tags["Language"])
        // Empty, non-null additional data still yields an AirlaunchNotification, and the title
        // quiet makes the silent check true.
        assertTrue(AirlaunchExtenderService().onNotificationProcessing(OSNotificationReceivedResult(payload)))
    }
}
