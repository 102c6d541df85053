/*
 * Dispatches system text messages received over SIP to one parser per keyword. Each parser updates
 * stored state, raises notifications, sends broadcasts or asks the messenger to refresh data, and
 * the Boolean result tells the caller whether a parser took the message. Parsers strip the keyword
 * prefix and split on ';'. Several read shared app state (in-call flag, home and compose activity
 * states, stored plant container) to decide whether to notify. Work that differs between cloud and
 * home mode goes to the messenger's cloudHelper or homeHelper, or to its refresh and nickname
 * calls, and the mode is read again at every check.
 */
package com.pelmeto.linphone.helper

import android.content.Intent
import android.util.Log
import com.pelmeto.bootstrap.SyncWorker
import com.pelmeto.comm.SipService
import com.pelmeto.helper.SipHelper
import com.pelmeto.home.HomeActivity
import com.pelmeto.inbox.ComposeMessageActivity
import com.pelmeto.inbox.InboxUtil
import com.pelmeto.inbox.MessageNicknameFetcher
import com.pelmeto.incall.InCallUtil
import com.pelmeto.linphone.LpSipMessenger
import com.pelmeto.persist.HistoryEventPI
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.sql.DatabaseHelper
import com.pelmeto.util.BroadcastFacility
import com.pelmeto.util.FlexiUtil
import com.pelmeto.util.PreferenceUtil
import com.pelmeto.util.PushPayload
import com.pelmeto.util.SyncUtil
import com.pelmeto.util.logdebug
import com.pelmeto.util.multiplant.MultiPlantContainer
import com.pelmeto.util.multiplant.PlantModel
import org.json.JSONArray
import org.json.JSONObject
import org.linphone.core.LinphoneChatMessage
import rx.SingleSubscriber

/**
 * Helper class used to parse, decode, filter and forward incoming system messages.
 */
class IncomingMessageHelper(val messenger: LpSipMessenger) {

    /**
     * Each branch matches its keyword anywhere in the text, including inside payload data, and the
     * first match wins. The ANSWERED and READ notices come first, since their ids and the
     * "VM;<id>;READ;.." form would match a later keyword. Returns false when no keyword matches.
     */
    fun handleIncomingSystemMessage(text: String, linphoneMessage: LinphoneChatMessage, registerSipResult: RegisterSipResult): Boolean {

        // Logs the full message text and the sender's user name before any parsing, so even
        // unmatched messages appear in the log.
        Log.d(TAG, "(msgJ) Handling incoming system message: \"" + text + "\" from " + linphoneMessage.getFrom().getUserName())

        // Stays false when no keyword matches, and also when a matching parser declines the text.
        var handled = false

        // Received when a call is answered
        if (text.contains("ANSWERED"))
            handled = parseCallAnsweredMessage(linphoneMessage)

        // Received when a message or call is set as read ("VM;<id>;READ;.." is left unhandled)
        else if (text.contains("READ"))
            handled = parseMessageOrCallReadMessage(text, linphoneMessage)

        // DND status
        else if (text.contains("DND"))
            handled = parseDndStatusMessage(text, registerSipResult)

        // VOICEMAIL status
        else if (text.contains("VOICEMAIL"))
            handled = parseVoicemailStatusMessage(text, registerSipResult)

        // VIDEO MESSAGE data from network update
        else if (text.contains("VM"))
            // Any text holding "VM" stops here, so the NICK_CHANGE and later branches are reached
            // only when none of the earlier keywords appear anywhere in the text.
            handled = parseVoicemailChangedMessage(text, linphoneMessage, registerSipResult)

        // Received when the nickname list is changed
        else if (text.contains("NICK_CHANGE"))
            handled = parseNicknameListChangedMessage(registerSipResult)

        // Received when the getStatus is asked for UI initing
        else if (text.contains("GET_INIT_STATUS_REPLY"))
            handled = parseGetInitStatusReplyMessage(text, registerSipResult)

        // Received when the getNicks is ready
        else if (text.contains("GET_NICKS_REPLY"))
            handled = parseGetNicksReplyMessage(text)

        // Received when user press a doorbell
        else if (text.contains("FP;"))
            handled = parseGetDoorbellMessage(text, registerSipResult)

        // Received when the missedCall is ready
        else if (text.contains("MISSED_CALL;"))
            handled = parseGetMissedCallMessage(text, linphoneMessage, registerSipResult)

        else if (text.contains("NEW_PHONEBOOK;"))
            handled = parseNewPhonebook(text, registerSipResult)

        else if (text.contains("CALL_INFO;"))
            handled = parseCallInfo(text)

        return handled
    }

    private fun parseCallInfo(text: String): Boolean {
        logdebug(TAG, " parseCallInfo(..)")

        // Extract info string and update UI
        val info = text.replace("CALL_INFO;", "")
        // replace removes every "CALL_INFO;" occurrence, not only the prefix; "CALL_INFO;abc"
        // passes "abc" to the UI.
        SipService.updateCallInfoUI(info)

        return true
    }

    private fun parseNewPhonebook(text: String, sipData: RegisterSipResult): Boolean {
        logdebug(TAG, " parseNewPhonebook(..)")

        // Extract receipt data
        // >> NEW_PHONEBOOK;<version>;<gid>
        val dataStrCut = text.replace("NEW_PHONEBOOK;", "")
        // Example: "NEW_PHONEBOOK;12;5" gives rubricaVersion "12" and gid "5". Without a second
        // field, gid stays "".
        val dataParts = dataStrCut.split(";")
        // Get phonebook version
        val rubricaVersion: String = dataParts[0]
        // Get gid
        var gid = ""
        // A lastIndex of 1 or more means at least two fields, so index 1 is in range.
        if (1 <= dataParts.lastIndex)
            gid = dataParts[1]
        // Get token
        val token = PreferenceUtil.getTokenFromInitStatusReply()

        // Download full phonebook
        SyncWorker.downloadRubricaDatabaseFromCloud(rubricaVersion, token, sipData, gid)

        return true
    }

    private fun parseGetMissedCallMessage(text: String, imsg: LinphoneChatMessage, sipData: RegisterSipResult): Boolean {
        // Parse text message data
        // MISSED_CALL;domain;SOME_TEXT
        val callData = text.replace("MISSED_CALL;", "")

        val multiPlantContainer = MultiPlantContainer.fromPreference
        // A notification is raised only when a stored plant matches the SIP cloud domain.
        // Otherwise nothing happens, yet the method still reports the message as handled.
        if (multiPlantContainer != null) {
            val model = multiPlantContainer.retrievePlant(sipData.cloudDomain)
            if (model != null) {
                val isInCall = InCallUtil.isCurrentlyInCall()
                val isHomeActivityInBackground = PreferenceUtil.getStateOfHomeActivity() === HomeActivity.HomeActivityState.BACKGROUND
                // The call id comes from converting the chat message into a history event, not
                // from the text. The final flags let InboxUtil pick how to notify, based on an
                // active call and on whether the home screen is in the background.
                InboxUtil.onNewMissedCallNotificationTrigger_v2(PushPayload.MissedCall(HistoryEventPI.convertFrom(imsg).callId, callData), model, true, isInCall, isHomeActivityInBackground)
            }
        }
        return true
    }

    private fun parseGetDoorbellMessage(text: String, sipData: RegisterSipResult): Boolean {
        // Parse text message data
        // FP;domain;SOME_TEXT
        val callData = text.replace("FP;", "")

        val multiPlantContainer = MultiPlantContainer.fromPreference
        if (multiPlantContainer != null) {
            val model = multiPlantContainer.retrievePlant(sipData.cloudDomain)
            if (model != null) {
                val isInCall = InCallUtil.isCurrentlyInCall()
                val isHomeActivityInBackground = PreferenceUtil.getStateOfHomeActivity() === HomeActivity.HomeActivityState.BACKGROUND
                InboxUtil.onDoorbellRing(PushPayload.FuoriPorta(callData), model, true, isInCall, isHomeActivityInBackground)
            }
        }
        return true
    }

    private fun parseCallAnsweredMessage(message: LinphoneChatMessage): Boolean {
        InCallUtil.flagCallAsAnswered(message)
        return true
    }

    private fun parseGetNicksReplyMessage(text: String): Boolean {
        // In home mode this reply is not consumed, so handleIncomingSystemMessage returns false
        // for it.
        if (!cloud())
            return false

        cloudHelper().handleGetNicknamesReply(text)
        return true
    }

    private fun parseGetInitStatusReplyMessage(text: String, sipData: RegisterSipResult): Boolean {

        // The JSON array is taken as the text after the last ';'. The full text, not this part, is
        // later passed to the mode helper.
        val pt = text.split(";").last()

        // JSONArray throws JSONException on text that is not a JSON array. A non-object element
        // makes the cast below throw, and both propagate out of handleIncomingSystemMessage.
        val jarray = JSONArray(pt)

        for ( i in 0..jarray.length()-1){
            var jo_inside = jarray.get(i) as JSONObject
            if(jo_inside.get("PARAM") == "vm_level") {
                // Keeps the part after the last '/'. A VALUE of "3/10" stores 10, and "7" with no
                // slash stores 7. A non-numeric part makes toInt throw NumberFormatException.
                val vmTotalLevelStr = jo_inside.get("VALUE").toString().split("/").last()
                val vmTotalLevel: Int = vmTotalLevelStr.toInt()
                PreferenceUtil.setVMLevel(vmTotalLevel)
                // Only the first vm_level entry is stored.
                break
            }

        }
        if (cloud())
            cloudHelper().handlePicgGetStatusReply(text, sipData)
        else
            homeHelper().handlePicgGetStatusReply(text, sipData)
        return true
    }

    private fun parseMessageOrCallReadMessage(text: String, message: LinphoneChatMessage): Boolean {
        // The first character picks the target: "M..." flags a message as read, "C..." flags a
        // call, and anything else returns false.
        if (text.startsWith("M"))
            InCallUtil.flagMessageAsRead(message)
        else if (text.startsWith("C"))
            InCallUtil.flagCallAsRead(message)
        else
            return false

        return true
    }

    private fun parseDndStatusMessage(text: String, sipData: RegisterSipResult): Boolean {
        Log.d(TAG, "Received DND status message: $text")
        // Any "ON" substring counts: "DND;ON" gives true, "DND;OFF" gives false.
        val isDndOn = text.contains("ON")
        val isInCall = InCallUtil.isCurrentlyInCall()
        val isHomeActivityInBackground = PreferenceUtil.getStateOfHomeActivity() === HomeActivity.HomeActivityState.BACKGROUND
        val isComposeMessageActivityInForeground = PreferenceUtil.getStateOfComposeMessageActivity() === ComposeMessageActivity.ComposeMessageActivityState.FOREGROUND
        // The notification is updated only while the home screen is in the background, no call is
        // active and the compose screen is not in the foreground. The broadcast below is sent in
        // every case.
        if (isHomeActivityInBackground && !isInCall && !isComposeMessageActivityInForeground) {
            val multiPlantContainer = MultiPlantContainer.fromPreference
            var model: PlantModel? = null
            if (multiPlantContainer != null)
                model = multiPlantContainer.retrievePlant(sipData.cloudDomain)
            if (model != null)
                // The last argument is true here for DND and false in the voicemail parser, so one
                // InboxUtil call serves both notices.
                InboxUtil.updateDNDorSegreteriaNotificationTrigger(model, isDndOn, true)
        }

        SipService.sendBcastDndStatusMessage(isDndOn)
        return true
    }

    private fun parseVoicemailStatusMessage(text: String, sipData: RegisterSipResult): Boolean {
        Log.d(TAG, "Received VM status message: " + text)
        // Same substring rule as DND: any "ON" in the text turns voicemail on.
        val vmOn = text.contains("ON")

        val isInCall = InCallUtil.isCurrentlyInCall()
        val isHomeActivityInBackground = PreferenceUtil.getStateOfHomeActivity() === HomeActivity.HomeActivityState.BACKGROUND
        val isComposeMessageActivityInForeground = PreferenceUtil.getStateOfComposeMessageActivity() === ComposeMessageActivity.ComposeMessageActivityState.FOREGROUND
        if (isHomeActivityInBackground && !isInCall && !isComposeMessageActivityInForeground) {
            val multiPlantContainer = MultiPlantContainer.fromPreference
            var model: PlantModel? = null
            if (multiPlantContainer != null)
                model = multiPlantContainer.retrievePlant(sipData.cloudDomain)
            if (model != null)
                InboxUtil.updateDNDorSegreteriaNotificationTrigger(model, vmOn, false)
        }        // Broadcast to local components interested
        SipService.sendBcastVoicemailStatusMessage(vmOn)
        return true
    }

    private fun parseVoicemailChangedMessage(text: String, imsg: LinphoneChatMessage, sipData: RegisterSipResult): Boolean {
        var handled: Boolean

        // UPDATE is tested first, so a text holding both "UPDATE" and "NEW" takes only the refresh
        // path, with no notification. Text holding neither returns false.
        if (text.contains("UPDATE"))
            handled = parseVideoMessageDatabaseUpdateOnDataChanged(text)
        else if (text.contains("NEW")) {
            // Any failure while fetching the nickname or notifying is printed and swallowed, so
            // the database refresh at the end of this branch still runs.
            try {
                // Get nickname of user who sent message
                val nick = MessageNicknameFetcher(imsg, sipData).senderName
                val multiPlantContainer = MultiPlantContainer.fromPreference
                var plantModel: PlantModel? = null
                if (multiPlantContainer != null)
                    // The notification uses the container's selected plant rather than a lookup by
                    // cloud domain, and it gets null when no container is stored.
                    plantModel = multiPlantContainer.selectedPlant
                // Send notification
                InboxUtil.onNewVideoMessageNotificationTrigger(nick, plantModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            handled = parseVideoMessageDatabaseUpdateOnNewData(text)
        } else
            handled = false

        return handled
    }

    private fun parseVideoMessageDatabaseUpdateOnDataChanged(text: String): Boolean {
        if (cloud()) {
            // In cloud mode the PICG status start is announced before the cloud refresh. Home mode
            // refreshes directly with no broadcast.
            SyncUtil.broadcastAsyncGetPICGStatusStarted()
            messenger.refreshVMDatabaseCloud()
        } else
            messenger.refreshVMDatabaseHome()
        return true
    }

    private fun parseVideoMessageDatabaseUpdateOnNewData(text: String): Boolean {
        Log.d(TAG, "Received VM UPDATE message: " + text)
        // Any '1' character anywhere in the text sets the flag: "VM;NEW;1" gives true, "VM;NEW;0"
        // gives false.
        val hasNewMediaAttachments = text.contains("1")
        // The status broadcast goes out before the refresh, in both modes.
        val intent = Intent("com.pelmeto.action.VoicemailFullStatusUpdate")
        intent.putExtra("com.pelmeto.action.VoiceMailStatus#Value", hasNewMediaAttachments)
        BroadcastFacility.broadcast(intent)
        if (cloud()) {
            SyncUtil.broadcastAsyncGetPICGStatusStarted()
            messenger.refreshVMDatabaseCloud()
        } else
            messenger.refreshVMDatabaseHome()
        return true
    }

    private fun parseNicknameListChangedMessage(sipData: RegisterSipResult): Boolean {
        val isInCall = InCallUtil.isCurrentlyInCall()
        val isHomeActivityInBackground = PreferenceUtil.getStateOfHomeActivity() === HomeActivity.HomeActivityState.BACKGROUND
        val isComposeMessageActivityInForeground = PreferenceUtil.getStateOfComposeMessageActivity() === ComposeMessageActivity.ComposeMessageActivityState.FOREGROUND
        if (isHomeActivityInBackground && !isInCall && !isComposeMessageActivityInForeground) {
            val multiPlantContainer = MultiPlantContainer.fromPreference
            // The safe call leaves model null when no container is stored, which skips the
            // notification.
            val model = multiPlantContainer?.retrievePlant(sipData.cloudDomain)
            if (model != null)
                InboxUtil.updateNicknamesNotificationTrigger(model)
        }        // Update the list
        if (cloud()) {
            SyncUtil.broadcastAsyncGetNicksStarted()
            // Begin nickname retrieval transaction
            val pair = picgSipData
            messenger.requestNicknames(pair?.first, pair?.second)
        } else
            messenger.doUpdateNicknames()

        return true
    }

    companion object {

        private val TAG = "Sync"

        /**
         * The mode is queried on every call, never cached, so a mode switch applies to the next
         * message.
         */
        private fun cloud(): Boolean {
            return FlexiUtil.isCurrentlyInCloudMode()
        }
    }

    private fun cloudHelper(): CloudExtensionHelper {
        return messenger.cloudHelper
    }

    private fun homeHelper(): HomeExtensionHelper {
        return messenger.homeHelper
    }

    // Pair of apartment SGA (or "0") and cloud domain, filled by the subscription before returning
    private val picgSipData: Pair<String, String>?
        get() {
            // Returns null at once when no SIP data is stored.
            val p = SipHelper.sipData_v2()
            if (p != null) {
                val cloudDomain = p.cloudDomain
                var res: Pair<String, String>? = null
                // gid must parse as an Int, or toInt throws NumberFormatException before the query
                // starts.
                DatabaseHelper().rxGetMyAptSGA(p.gid.toInt()).toSingle()
                        .subscribe(object : SingleSubscriber<Int>() {
                            override fun onError(e: Throwable) {
                                res = null
                            }

                            override fun onSuccess(value: Int?) {
                                // A null SGA value is sent as "0".
                                val sgaStr = value?.toString() ?: "0"
                                res = Pair(sgaStr, cloudDomain)
                            }
                        })
                // res is read right after subscribe returns. It is non-null only if onSuccess has
                // already run by then, and an error leaves it null.
                return res
            } else
                return null
        }
}
