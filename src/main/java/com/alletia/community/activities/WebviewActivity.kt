/*
 * Launch helpers plus a screen that shows one web page in a full-screen WebView. openWebview packs
 * the page, logout and login URLs into one string-array extra in that order, and WebviewActivity
 * destructures it in the same order. When navigation starts on either the logout or the login URL,
 * the stored user is cleared and the screen is replaced by LoginActivity.
 */
package com.alletia.community.activities

import android.content.*
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.*
import com.alletia.community.objects.*

fun openPwdRecovery(context: Context, mail: String) =
        context.startActivity(Intent(context, PwdRecoveryActivity::class.java).putExtra(PwdRecoveryActivity.KEY_MAIL, mail))

fun openWebview(context: Context, url: String, urlLogout: String, urlLogin: String) =
        context.startActivity(Intent(context, WebviewActivity::class.java).putExtra("urls", arrayOf(url, urlLogout, urlLogin)))

class WebviewActivity : CommunityActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity was started without the urls extra, and an array shorter
        // than three throws on destructuring.
        val (pageUrl, logoutUrl, loginUrl) = intent.getStringArrayExtra("urls")!!

        setContentView(WebView(this).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    // Only exact string equality matches, so the same URL with an extra query or
                    // trailing slash does not log out.
                    if (url == logoutUrl || url == loginUrl) {
                        CommunityPreferences.saveUser(null)
                        startActivity(Intent(mContext, LoginActivity::class.java))
                        // Finishing keeps Back from returning to the logged-out page.
                        finish()
                    }
                }
            }
            loadUrl(pageUrl)
        })
    }
}
