/*
 * Holds a notification's title, body and JSON data; isSilent gives false when the data has no
 * silent key.
 */
package com.alletia.ssignalconfig.model

import android.content.Context
import org.json.JSONObject

data class AirlaunchNotification(val title: String?, val body: String?, val data: JSONObject) {

    companion object {

        fun isSilent(notification: AirlaunchNotification, context: Context) = notification.data.optBoolean("silent")
    }
}
