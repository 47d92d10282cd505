/*
 * Push-notification glue on top of OneSignal. AirlaunchPrefs keeps settings in its own preferences
 * file, and its init must run before any other call. airlaunchUsername saves the name and tags the
 * device with it. A notification becomes an AirlaunchNotification only when it carries additional
 * data. CustomNotificationsReceiver handles CUSTOM_NOTIFICATION broadcasts once withCustomAction
 * registers it. AirlaunchExtenderService asks OneSignalAlletiaConfig whether an incoming
 * notification should stay silent.
 */
package com.alletia.ssignalconfig

import android.app.Application
import android.content.*
import com.alletia.ssignalconfig.model.AirlaunchNotification
import com.onesignal.*
import org.json.JSONObject

object AirlaunchPrefs {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("airlaunch", Context.MODE_PRIVATE)
    }

    private fun save(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun setPushUrl(pushUrl: String) = save("pushUrl", pushUrl)

    fun setAppId(appId: String) = save("appId", appId)

    fun setDeviceId(deviceId: String) = save("deviceId", deviceId)

    fun setUsername(username: String) = save("username", username)

    /**
     * Gives an empty string when no name was saved.
     */
    fun getUsername() = prefs.getString("username", "")!!
}

fun airlaunchUsername(username: String) {
    AirlaunchPrefs.setUsername(username)
    OneSignal.sendTag("Username", username)
}

/**
 * Null additionalData yields null, so such notifications never reach the silent check.
 */
fun getAirlaunchNotification(payload: OSNotificationPayload) =
        payload.additionalData?.let { AirlaunchNotification(payload.title, payload.body, it) }

const val CUSTOM_NOTIFICATION = "com.alletia.ssignalconfig.CUSTOM_NOTIFICATION"

class CustomNotificationsReceiver(private val app: Application) : BroadcastReceiver() {

    private lateinit var action: (AirlaunchNotification, Context) -> Unit

    /**
     * The action is set before registering because onReceive calls the lateinit field, which would
     * throw if unset.
     */
    fun withCustomAction(action: (AirlaunchNotification, Context) -> Unit) = apply {
        this.action = action
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        app.registerReceiver(this, IntentFilter(CUSTOM_NOTIFICATION), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onReceive(context: Context, intent: Intent) = intent.run {
        // Missing extras give a null title and body, and missing data becomes an empty JSON
        // object. A data extra that is not valid JSON makes JSONObject throw.
        action(AirlaunchNotification(getStringExtra("title"), getStringExtra("body"), JSONObject(getStringExtra("data") ?: "{}")), context)
    }
}

class AirlaunchExtenderService : NotificationExtenderService() {

    /**
     * Returning true tells OneSignal not to display the notification. That happens only when there
     * is additional data and the silent check agrees; otherwise the result is false.
     */
    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult) = getAirlaunchNotification(receivedResult.payload)
            ?.let { OneSignalAlletiaConfig.shouldBeSilentNotification(it, this) } ?: false
}
