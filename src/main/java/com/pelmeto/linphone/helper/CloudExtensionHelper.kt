/*
 * Handles two cloud-extension replies from the SIP messenger: init status and nicknames. The
 * status reply is parsed into PICGStatus key/value params, which then drive a chain of steps. The
 * token is saved, voicemail is either refreshed or the status sync is marked stopped, the address
 * book download starts, and DND and voicemail states are broadcast. The nicknames reply is parsed
 * with Gson, the user's own extension is dropped, and the rows for the current cloud domain are
 * replaced in Realm.
 */
package com.pelmeto.linphone.helper

import android.util.Log

import com.pelmeto.bootstrap.SyncWorker
import com.pelmeto.comm.SipService
import com.pelmeto.helper.SipHelper
import com.pelmeto.linphone.LpSipMessenger
import com.pelmeto.persist.Persistence
import com.pelmeto.rx.NicknameItem
import com.pelmeto.rx.PICGStatus
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.util.PreferenceUtil
import com.pelmeto.util.SyncUtil

import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONObject

class CloudExtensionHelper(messenger: LpSipMessenger) : MessagingHelper(messenger) {

    /**
     * GET_INIT_STATUS_REPLY;{"PARAM" : "dnd", "VALUE" :  0}"
     * {"PARAM" : "voicemail", "VALUE" :  0}
     * {"PARAM" : "VoiceMail -> Greeting", "VALUE" :  "Ciao"}
     * {"PARAM" : "GID", "VALUE" :  1000}
     * {"PARAM" : "dnd_timeout", "VALUE" :  1234}"
     * {"PARAM" : "vm_ver", "VALUE" :  "0BC8CBB4"}"
     * {"PARAM" : "rubrica_ver", "VALUE" :  "0BC8CBB4"}
     * {"PARAM" : "vm_trascrizione", "VALUE" :  0}"
     * {"PARAM" : "released", "VALUE" :  1}
     * {"PARAM" : "apt", "VALUE" :  1}
     * {"PARAM" : "vm_timeout_values", "VALUE" :  [3257,  6380,10447,  14157,  18420,  24555]}
     * {"PARAM" : "codecs", "VALUE" :  ["opus","G722","PC/16","PC/8","BV16","iLBC","speex","G726/32","G726/24","G726/16"]}
     * {"PARAM" : "vm_messages_in_office", "VALUE" :  15}
     * {"PARAM" : "apt_names", "VALUE" :  ["casella 0", "casella1","casella2","casella3","casella4"]}
     * {"PARAM" : "asterisk_ver", "VALUE" :  "A-13.8.1"}
     * {"PARAM" : "min_linphone_ver", "VALUE" :  "7"}
     * {"PARAM" : "token", "VALUE" :  "123456"}
     */
    override fun handlePicgGetStatusReply(
        jsonReply: String,
        registerSipResult: RegisterSipResult
    ) {
        Log.d(TAG, "Got PICG status reply: $jsonReply")

        val picgStatus = parsePICGStatus(jsonReply)
        // A reply that fails to parse still sends the status-stopped broadcast, and then nothing
        // else runs.
        if (picgStatus == null) {
            SyncUtil.broadcastAsyncGetPICGStatusStopped()
            return
        }
        // A missing parameter falls back to its default.
        val latestVoicemail = picgStatus?.getParam("vm_ver") ?: ""
        val latestRubrica = picgStatus?.getParam("rubrica_ver") ?: ""
        val token = picgStatus?.getParam("token") ?: ""
        // The token is stored even when empty, and it is also passed to the address book download
        // below.
        PreferenceUtil.setTokenFromInitStatusReply(token)

        val gidParam = picgStatus?.getParam("GID") ?: ""

        // The refresh runs only when the voicemail version is obsolete; the stopped broadcast is
        // sent here only on the other branch.
        if (voicemailIsObsolete(latestVoicemail)) {
            messenger.refreshVMDatabaseCloud()
        } else {
            SyncUtil.broadcastAsyncGetPICGStatusStopped()
        }

        // Runs on every parsed reply, whatever the voicemail result; the version, token and GID
        // are passed as read, empty when absent.
        SyncWorker.downloadRubricaDatabaseFromCloud(
            latestRubrica,
            token,
            registerSipResult,
            gidParam
        )

        // Both values must parse as integers. Anything above 0 counts as on, so "0" or a missing
        // param sends false.
        val dndValue =  picgStatus?.getParam("dnd") ?: "0"
        val voicemailSettings = picgStatus?.getParam("voicemail") ?: "0"
        // DND
        SipService.sendBcastDndStatusMessage(dndValue.toInt() > 0)

        // VOICEMAIL
        SipService.sendBcastVoicemailStatusMessage(voicemailSettings.toInt() > 0)
    }

    /**
     * Returns null if any step throws, so one bad entry discards the whole reply rather than
     * giving partial params.
     */
    private fun parsePICGStatus(jsonReply: String):PICGStatus? {
        try {
            val picgStatus = PICGStatus()
            picgStatus.params = mutableListOf()
            // Strips the reply prefix so that the rest parses as a JSON array of {PARAM, VALUE}
            // objects.
            val jsonArray = JSONArray(jsonReply.replace("GET_INIT_STATUS_REPLY;", ""))
            val len = jsonArray.length()
            for (i in 0 until len) {
                val joItem: JSONObject = jsonArray.getJSONObject(i)
                // These two params carry arrays and are stored as their JSON text, e.g.
                // [3257,6380] becomes the string "[3257,6380]".
                if (joItem.getString("PARAM") == "vm_timeout_values" ) {
                    picgStatus.params.add(PICGStatus.PICGParam().apply {
                        mKey = joItem.getString("PARAM")
                        mValue = joItem.getJSONArray("VALUE").toString()
                    })
                } else if (joItem.getString("PARAM") == "apt_names") {
                    picgStatus.params.add(PICGStatus.PICGParam().apply {
                        mKey = joItem.getString("PARAM")
                        mValue = joItem.getJSONArray("VALUE").toString()
                    })
                } else {
                    // Every other value is read as a string, so {"PARAM":"dnd","VALUE":0} stores
                    // key dnd with value "0".
                    picgStatus.params.add(PICGStatus.PICGParam().apply {
                        mKey = joItem.getString("PARAM")
                        mValue = joItem.getString("VALUE")
                    })
                }
            }
            return picgStatus
        } catch (exception: Exception) {
            Log.e(TAG, "Error parsing PICG status: ${exception.message}")
        }

        return null
    }

    /**
     * {"AWTK_GET_NICK_REPLY":"2;1;2;3;4;5;"}
     */
    override fun handleGetNicknamesReply(jsonReply: String) {
        Log.d(TAG, "Got $jsonReply")

        // Without SIP registration data the reply is ignored, and no stopped broadcast is sent.
        val sipData = SipHelper.sipData_v2()
        if (sipData != null) {
            try {
                val listType = object : TypeToken<List<NicknameItem>>() {}.type
                // Only the text after the last semicolon is parsed, so a reply of the form
                // prefix;[...] yields just the JSON list.
                var nicknamesList: MutableList<NicknameItem> = mGson.fromJson<List<NicknameItem>>(jsonReply.split(";").last(), listType).toMutableList()
                nicknamesList = removeInvalidNicknames(nicknamesList, sipData)

                nicknamesList.forEach { it.setmCloudDomain(sipData.cloudDomain) }
                Log.d(TAG, "Got nicknames: $nicknamesList .. Updating realm")

                // Deletes this cloud domain's stored nicknames and writes the new list in one
                // asynchronous transaction, so rows for other domains are kept.
                Persistence.getRealm().executeTransactionAsync { realm ->
                    realm?.where(NicknameItem::class.java)?.equalTo("mCloudDomain", sipData.cloudDomain)?.findAll()?.deleteAllFromRealm()
                    realm.copyToRealmOrUpdate(nicknamesList)
                }

                // Sent right after the transaction is queued, not after it completes; a parse
                // error skips it.
                SyncUtil.broadcastAsyncGetNicksStopped()
            } catch (exception: Exception) {
                Log.e(TAG, "Error parsing nicknames: ${exception.message}")
            }
        }
    }

    /**
     * Drops entries whose ext equals the registered SIP id, which removes the user's own extension
     * from the list.
     */
    private fun removeInvalidNicknames(nicknames: List<NicknameItem>, sipData: RegisterSipResult): MutableList<NicknameItem> {
        return nicknames.filter { it.ext != sipData.id }.toMutableList()
    }

    /**
     * Returns the base class result unchanged and only adds a log line.
     */
    override fun voicemailIsObsolete(version: String): Boolean {
        val isObsolete = super.voicemailIsObsolete(version)
        Log.d(TAG, "Voicemail is obsolete? $isObsolete")
        return isObsolete
    }

    companion object {
        /**
         * Same tag value as in HomeExtensionHelper, so both helpers log together.
         */
        val TAG = "Sync"
    }
}
