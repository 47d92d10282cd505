/*
 * Lets the user request password recovery for a mail address. The address can be prefilled from
 * the KEY_MAIL intent extra. The recover button and the field's editor action both call
 * submitMail. submitMail sends a non-empty mail through pwdRecovery. On success it reveals the
 * confirmation text; on failure it shows the returned message in a dialog.
 */
package com.alletia.community.activities

import android.os.Bundle
import android.text.SpannableStringBuilder
import com.alletia.community.R
import com.alletia.community.datamanager.pwdRecovery
import com.alletia.community.objects.CommunityActivity
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.gone
import com.alletia.skotlinextensions.onClick
import com.alletia.skotlinextensions.setOnEditorAction
import com.alletia.skotlinextensions.visible
import kotlinx.android.synthetic.main.activity_pwd_recovery.*

class PwdRecoveryActivity : CommunityActivity() {

    companion object {

        const val KEY_MAIL = "mail"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_recovery)

        logo.visible()
        // The field is prefilled only when the extra is present and non-empty.
        intent.extras?.let {
            it.getString(KEY_MAIL)?.let {
                if (it.isNotEmpty())
                    mailEditText.text = SpannableStringBuilder(it)
            }
        }

        // The confirmation stays hidden until a successful callback reveals it.
        recoverySentText.gone()
        recoverButton.onClick { submitMail() }
        back.onClick { onBackPressed() }

        mailEditText.setOnEditorAction { submitMail() }
    }

    private fun submitMail() : Boolean {

        if (mailEditText.text.toString().isNotEmpty()) {

            loading.visible()
            recoverButton.text = ""
            pwdRecovery(mailEditText.text.toString()) { success, strMsg ->

                recoverButton.text = getString(R.string.recover_pwd_button)
                loading.gone()

                if (success) recoverySentText.visible()
                else strMsg.alertDialog(mContext, R.style.CustomDialog)
            }

            // Returns false after sending and true when the field was empty; this value goes back
            // through setOnEditorAction.
            return false
        }
        else {
            mailEditText.error = getString(R.string.required_field)
            return true
        }
    }
}
