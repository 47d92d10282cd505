/*
 * Application-wide setup and shared state. At startup the app hands its private preferences to
 * CommunityPreferences and constructs OneSignalAlletiaConfig. Every CommunityActivity registers
 * itself with that config on resume and calls removeContext on pause. CommunityPreferences must
 * not be used before CommunityApp.onCreate runs, since prefs is lateinit and throws until set.
 */
package com.alletia.community.objects

import android.app.*
import android.content.*
import com.alletia.ssignalconfig.OneSignalAlletiaConfig
import com.google.gson.Gson

class CommunityApp : Application() {

    override fun onCreate() {
        super.onCreate()
        CommunityPreferences.prefs = getSharedPreferences("community", MODE_PRIVATE)
        OneSignalAlletiaConfig(this)
    }
}

abstract class CommunityActivity : Activity() {

    val mContext: Context get() = this

    override fun onResume() {
        super.onResume()
        OneSignalAlletiaConfig.lastActivityContext = this
    }

    override fun onPause() {
        OneSignalAlletiaConfig.removeContext(this)
        super.onPause()
    }
}

/**
 * Gson writes and reads these field names as the JSON keys under the user preference.
 */
data class User(val strUrl: String, val strUrlLogout: String, val strUrlLogin: String)

object CommunityPreferences {

    lateinit var prefs: SharedPreferences

    /**
     * apply writes to disk asynchronously, but later reads in the process see the new value at
     * once.
     */
    private fun save(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getUser(): User? = prefs.getString("user", null)?.let { Gson().fromJson(it, User::class.java) }

    /**
     * Null is stored through putString, which removes the key, so getUser then returns null.
     */
    fun saveUser(user: User?) = save("user", user?.let { Gson().toJson(it) })

    fun savePassword(password: String) = save("password", password)

    fun saveMail(mail: String) = save("mail", mail)
}
