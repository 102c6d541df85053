/*
 * Builds one kind of history record for calls and messages from three sources: a chat message, a
 * push payload or a live call. Each convertFrom starts from the defaults (empty strings, Unknow
 * type and origin, the current time) and fills only the fields its source carries. The container
 * in this package keys records on callId, so that field matters most.
 */
package com.pelmeto.persist

import com.pelmeto.util.PushPayload
import java.util.Locale
import org.linphone.core.LinphoneCall
import org.linphone.core.LinphoneChatMessage

open class HistoryEventPI {

    var callId: String = ""
    var mittente: String = ""

    var type: HistoryType =
        HistoryType.Unknow
    var panda: String = ""
    var message: String = ""
    var koala: String = ""
    var createdFrom: CreatedFromType =
        CreatedFromType.Unknow
    /**
     * Set when the object is built, so it holds the time of conversion, not of the call or
     * message; the container's trimming sorts on it.
     */
    var creationTime: Long = System.currentTimeMillis()

    var needSomeManagement: Boolean = false

    enum class HistoryType {
        Unknow, Call, Message
    }

    enum class CreatedFromType {
        Unknow, Linphone, PushNotification
    }

    companion object {

        fun convertFrom(linphoneChatMessage: LinphoneChatMessage): HistoryEventPI {
            val value = HistoryEventPI()
            value.callId = linphoneChatMessage.getCustomHeader("Call-ID") ?: ""
            value.panda = linphoneChatMessage.getCustomHeader("Panda") ?: ""
            value.message = linphoneChatMessage.text
            value.mittente =
                linphoneChatMessage.from.userName ?: ""
            value.type =
                HistoryType.Message
            value.createdFrom =
                CreatedFromType.Linphone
            // Koala falls back to an empty string when the header is null, as callId and panda
            // do.
            value.koala = linphoneChatMessage.getCustomHeader("Koala") ?: ""
            return value
        }

        fun convertFrom(pushPayload: PushPayload): HistoryEventPI {
            val value = HistoryEventPI()
            value.callId = pushPayload.callId ?: ""
            value.panda = pushPayload.panda ?: ""
            value.message = pushPayload.textMessage ?: ""
            value.mittente = pushPayload.safeLocArgs

            // Matching ignores case: a pushType of "CALL" becomes "call" and maps to Call, while
            // null or any other text maps to Unknow.
            val pushType: String? = pushPayload.pushType?.lowercase(Locale.getDefault())
            value.type = if (pushType == HistoryType.Call.name.lowercase(Locale.getDefault())) {
                HistoryType.Call
            } else if (pushType == HistoryType.Message.name.lowercase(Locale.getDefault())) {
                HistoryType.Message
            } else HistoryType.Unknow

            value.createdFrom =
                CreatedFromType.PushNotification
            value.koala = pushPayload.attachment ?: ""
            return value
        }

        /**
         * Panda, message and koala keep their empty defaults for calls.
         */
        fun convertFrom(linphoneCall: LinphoneCall): HistoryEventPI {
            val value = HistoryEventPI()
            value.callId = linphoneCall.callLog.callId
            value.type =
                HistoryType.Call
            value.mittente =
                linphoneCall.remoteAddress.userName.replace("sip:", "").split("@").first()
            value.createdFrom =
                CreatedFromType.Linphone
            return value
        }
    }
}
