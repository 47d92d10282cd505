/*
 * Sets up the OneSignal push SDK once, when the config is built, and passes its callbacks on to
 * caller handlers that take AirlaunchNotification values. The init block registers the handlers,
 * stores the push URL and app id, sends tags, wires a CustomNotificationsReceiver and saves the
 * device id once OneSignal reports it. Handlers needing a Context read lastActivityContext, which
 * outside code sets and clears through removeContext.
 */
package com.alletia.ssignalconfig

import android.app.Application
import android.content.Context
import com.onesignal.OneSignal
import com.alletia.ssignalconfig.model.AirlaunchNotification
import java.util.Locale

data class OneSignalAlletiaConfig(
        val app: Application,
        val pushUrl: String = "https://api.push-service.example/app/",
        val appId: String = "",
        val language: String = Locale.getDefault().language,
        val onOpenHandler: ((AirlaunchNotification, Context) -> Boolean)? = null,
        val onListOpenHandler: ((AirlaunchNotification, Context) -> Boolean)? = null,
        val onReceivedHandler: ((AirlaunchNotification, Context?) -> Unit)? = null,
        val shouldBeSilentNotification: (notification: AirlaunchNotification, context: Context) -> Boolean = { notification, context ->
            AirlaunchNotification.isSilent(notification, context)
        }
) {
    init {
        // The companion copy is shared, so the most recently built config's predicate is the one
        // seen by code without an instance.
        Companion.shouldBeSilentNotification = shouldBeSilentNotification

        //Default OneSignal config
        OneSignal
                .startInit(app)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationReceivedHandler { notification ->
                    val payload = getAirlaunchNotification(notification.payload)
                    if (payload != null) {
                        // lastActivityContext may be null here, which is why this handler accepts
                        // a nullable Context.
                        onReceivedHandler?.invoke(payload, lastActivityContext)
                    }
                }
                .apply {
                    onOpenHandler?.let { handler ->
                        setNotificationOpenedHandler { result ->
                            val notification = getAirlaunchNotification(result.notification.payload)
                            val context = lastActivityContext
                            // With no stored activity context, an opened notification is dropped
                            // and the handler is not called.
                            if (notification != null && context != null) {
                                handler.invoke(notification, context)
                            }
                        }
                    }
                }.init()

        // Prefs are initialised before the setters and getUsername below use them.
        AirlaunchPrefs.init(app)
        AirlaunchPrefs.setPushUrl(pushUrl)
        AirlaunchPrefs.setAppId(appId)
        OneSignal.sendTag("Language", language)
        OneSignal.sendTag("Username", AirlaunchPrefs.getUsername())
        // Prefer the list handler for custom notifications; fall back to the open handler
        if (onListOpenHandler == null ||
                CustomNotificationsReceiver(app)
                        .withCustomAction { notification, context ->
                            onListOpenHandler.invoke(notification, context)
                        } == null) {
            // Reached when onListOpenHandler is null or its withCustomAction call returns null;
            // with both handlers null no receiver gets a custom action.
            onOpenHandler?.let { onOpenHandler ->
                CustomNotificationsReceiver(app)
                        .withCustomAction { notification, context ->
                            onOpenHandler.invoke(notification, context)
                        }
            }
        }

        // A null userId leaves any stored device id unchanged.
        OneSignal.idsAvailable { userId: String?, _: String? ->
            if (userId != null) {
                AirlaunchPrefs.setDeviceId(userId)
            }
        }
    }

    // Only sends the tag; the language property keeps its constructor value.
    fun setLanguage(language: String): OneSignalAlletiaConfig {
        OneSignal.sendTag("Language", language)
        return this
    }

    fun setAppVersion(version: String): OneSignalAlletiaConfig {
        OneSignal.sendTag("AppVersion", version)
        return this
    }

    companion object {
        var shouldBeSilentNotification: (AirlaunchNotification, Context) -> Boolean = { notification, context ->
            AirlaunchNotification.isSilent(notification, context)
        }

        var lastActivityContext: Context? = null
        fun removeContext(context: Context) {
            // Clears only a matching context, so a late call from an older activity keeps a newer
            // one stored.
            if (lastActivityContext == context) {
                lastActivityContext = null
            }
        }
    }
}
