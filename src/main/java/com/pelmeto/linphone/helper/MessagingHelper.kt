package com.pelmeto.linphone.helper

import android.text.TextUtils
import com.pelmeto.helper.SipHelper
import com.pelmeto.linphone.LpSipMessenger
import com.pelmeto.rx.PICGStatus
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.rx.RxGetPICGStatus
import com.pelmeto.util.PreferenceUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Helper object to handle parsing of message ( be it text or system messages ) received by the home or cloud messengers.
 */
abstract class MessagingHelper
/**
 * Build a new MessagingHelper, providing a parent messenger
 *
 * @param messenger  MP Messenger
 */
(val messenger: LpSipMessenger) {
    /**
     * Gson instance with PICG status Deserializer
     */
    protected val mGson: Gson = GsonBuilder()
            .registerTypeAdapter(PICGStatus::class.java, RxGetPICGStatus.PICGStatusDeserializer())
            .create()

    /**
     * @param  jsonReply  Nick list reply to parse
     */
    abstract fun handleGetNicknamesReply(jsonReply: String)

    /**
     * @param  jsonReply  Received get status reply
     */
    abstract fun handlePicgGetStatusReply(jsonReply: String, registerSipResult: RegisterSipResult)

    /**
     * @param  version  Cloud voicemail DB version, compared with the current voicemail DB version
     * @return True if cloud DB version differs from local version
     */
    open fun voicemailIsObsolete(version: String): Boolean {
        // Handle version tracking values:
        // In case the version value was not vailable when the message was received.
        // This has no reason to happen. Suppose stored version is correct.
        if ( TextUtils.isEmpty(version) ) {
            // An empty or null version never triggers a refresh.
            return false
        }
        // Get current version
        val localVoicemailVersion = PreferenceUtil.getVoicemailDbVersionOfSpecificPlant(SipHelper.sipData_v2())
        // Plain string inequality, so any difference counts as obsolete, older or newer. Example:
        // "12" and "012" differ.
        return localVoicemailVersion != version
    }
}
