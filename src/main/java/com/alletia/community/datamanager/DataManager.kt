/*
 * Posts URL-encoded forms to the base URL on a background thread and parses the JSON reply with
 * Gson into an Answer. An IOException becomes a failed Answer carrying the exception text. The
 * callback is always posted to the main looper, so callers may touch views in it.
 */
package com.alletia.community.datamanager

import android.os.*
import com.alletia.community.objects.User
import com.google.gson.Gson
import java.io.IOException
import java.net.*
import kotlin.concurrent.thread

/**
 * Paths are appended directly, so the base must end with a slash.
 */
var apiUrl = "http://localhost:8765/"

private class Answer(val success: Boolean, val user: User?, val strMsg: String)

private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

private fun post(path: String, form: String, callback: (Answer) -> Unit) {
    thread {
        val answer = try {
            URL(apiUrl + path).openConnection().run {
                // With doOutput set, HttpURLConnection sends the form as a POST body.
                doOutput = true
                getOutputStream().write(form.toByteArray())
                Gson().fromJson(getInputStream().reader(), Answer::class.java)
            }
        } catch (e: IOException) {
            Answer(false, null, e.toString())
        }
        Handler(Looper.getMainLooper()).post { callback(answer) }
    }
}

fun login(mail: String, password: String, callback: (Boolean, User?, String) -> Unit) =
        post("login", "mail=${encode(mail)}&password=${encode(password)}") { callback(it.success, it.user, it.strMsg) }

fun pwdRecovery(mail: String, callback: (Boolean, String) -> Unit) =
        post("pwdRecovery", "mail=${encode(mail)}") { callback(it.success, it.strMsg) }
