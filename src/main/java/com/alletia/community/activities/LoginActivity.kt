/*
 * Shows the login screen and sends the user to a web view once they are logged in. Two hundred
 * milliseconds after creation it checks CommunityPreferences for a stored user. If one exists, it
 * opens that user's URLs and closes; otherwise it reveals the form. The login button and the
 * keyboard's Done action both call doLogin. doLogin checks both fields and calls login
 * asynchronously. On success it stores the user, password and mail, then opens the web view; on
 * failure it shows the returned message in a dialog.
 */
package com.alletia.community.activities

import android.os.Bundle
import android.os.Handler
import android.view.inputmethod.EditorInfo
import com.alletia.community.R
import com.alletia.community.datamanager.login
import com.alletia.community.objects.CommunityActivity
import com.alletia.community.objects.CommunityPreferences
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.animateSetChanges
import com.alletia.skotlinextensions.gone
import com.alletia.skotlinextensions.onClick
import com.alletia.skotlinextensions.visible
import com.alletia.ssignalconfig.airlaunchUsername
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : CommunityActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        logo.visible()
        // The stored-user check is delayed 200 ms, so the logo shows briefly before the screen
        // either closes or animates the form in.
        Handler().postDelayed({

            CommunityPreferences.getUser()?.let {

                // finish removes the login screen, so going back from the web view does not return
                // here.
                openWebview(this, it.strUrl, it.strUrlLogout, it.strUrlLogin)
                finish()

            } ?: with(this) {

                // With no stored user this receives an empty string, while a successful login
                // passes the mail instead.
                airlaunchUsername("")
                constraint.animateSetChanges(200,
                        animStart = { },
                        animEnd = { })
            }

        } , 200)


        pwdRecovery.onClick {

            // Whatever mail is typed is passed along, even an empty one.
            openPwdRecovery(this, mailEditText.text.toString())
        }

        pwdEditText.setOnEditorActionListener( { _, actionId, _ ->

            when(actionId) {

                EditorInfo.IME_ACTION_DONE -> {

                    // Only Done starts a login, and doLogin's result becomes the listener's return
                    // value.
                    return@setOnEditorActionListener doLogin()
                }

            }

            return@setOnEditorActionListener true
        })


        loginButton.onClick {

            doLogin()
        }
    }

    private fun doLogin() : Boolean {

        val mailText = mailEditText.text.toString()
        // Both fields are checked before either is used, so two empty fields get their errors in
        // the same pass.
        val mail = if (mailText.isEmpty()) {
            mailEditText.error = getString(R.string.required_field)
            null
        }
        else mailText

        val passwordText = pwdEditText.text.toString()
        val password = if (passwordText.isEmpty()) {
            pwdEditText.error = getString(R.string.required_field)
            null
        }
        else passwordText

        mail?.let { mail ->

            password?.let { password ->

                loading.visible()
                // The button text is cleared while the loading indicator shows and is restored
                // when the callback runs.
                loginButton.text = ""
                login(mail, password) { success, user, strMsg ->

                    loading.gone()
                    loginButton.text = getString(R.string.login_text)

                    if (success) {

                        // A success with a null user does nothing here: nothing is saved, there is
                        // no navigation and no dialog.
                        user?.let {

                            CommunityPreferences.saveUser(it)
                            CommunityPreferences.savePassword(password)
                            CommunityPreferences.saveMail(mail)
                            fingerprint.gone()
                            openWebview(this, it.strUrl, it.strUrlLogout, it.strUrlLogin)
                            airlaunchUsername(mail)
                            finish()
                        }
                    }
                    else strMsg.alertDialog(mContext, R.style.CustomDialog)
                }

                // Returns false once a request has started, and true below when either field was
                // empty.
                return false
            }
        }

        return true
    }
}
