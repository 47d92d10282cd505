// Stand-in for the OneSignal push SDK 3.x (it needs Google Play services): the members that the app calls.
package com.onesignal

import android.app.Service
import android.content.*
import org.json.JSONObject
import java.util.UUID

class OSNotificationPayload(val title: String?, val body: String?, val additionalData: JSONObject?)
class OSNotification(val payload: OSNotificationPayload)
class OSNotificationOpenResult(val notification: OSNotification)
class OSNotificationReceivedResult(val payload: OSNotificationPayload)

abstract class NotificationExtenderService : Service() {
    abstract fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult): Boolean
    override fun onBind(intent: Intent?) = null
}

object OneSignal {
    enum class OSInFocusDisplayOption { Notification }

    val tags = mutableMapOf<String, String>()
    private val userId = UUID.randomUUID().toString()
    var receivedHandler: ((OSNotification) -> Unit)? = null
    var openedHandler: ((OSNotificationOpenResult) -> Unit)? = null

    /**
     * This stub only keeps the pair in the local tags map, whereas OneSignal sends tags to its
     * servers.
     */
    fun sendTag(key: String, value: String) = tags.put(key, value)
    fun idsAvailable(handler: (String?, String?) -> Unit) = handler(userId, null)

    fun startInit(context: Context) = this
    fun inFocusDisplaying(option: OSInFocusDisplayOption) = this
    fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = this
    fun setNotificationReceivedHandler(handler: (OSNotification) -> Unit) = apply { receivedHandler = handler }
    fun setNotificationOpenedHandler(handler: (OSNotificationOpenResult) -> Unit) = apply { openedHandler = handler }
    /**
     * Does nothing here, while OneSignal's init starts the SDK.
     */
    fun init() = Unit
}
