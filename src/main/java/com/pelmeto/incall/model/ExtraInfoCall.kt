package com.pelmeto.incall.model

import com.pelmeto.sql.PhoneBookItem

import org.json.JSONObject

class ExtraInfoCall(infoCall: String) {

    /**
     * Returns the phone book entry's name when one is linked and non-null. The assigned value
     * shows only when there is no such entry or name.
     */
    var nameToShow : String = ""
    get() = phoneBookReference?.name ?: field

    var phoneBookReference : PhoneBookItem? = null

    /**
     * SIP_ID : Se in chiamata, lo SIP_ID indica se la chiamata è stata creata dall' account sip1 (SIP_ID=1) oppure sip2 (SIPID=2)
     * MEDIA_TYPE : Indica il tipo della chiamata ( 0 audio, 1 o 2 video )
     * If a Video call in progress, the MEDIA_TYPE indicates whether RX disabled or not (1= video TX/RX, 2 = video TX only)
     */
    val reason: Int
    val sipId: Int
    val mediaType: Int

    /*
     {"MEDIA_TYPE":2,"REASON" : 3, "SIP_ID":1}
     */
    init {
        // Malformed JSON makes the constructor throw. Each missing key falls back to -1.
        val object_callInfo = JSONObject(infoCall)
        sipId = object_callInfo.optInt("SIP_ID", -1)
        reason = object_callInfo.optInt("REASON", -1)
        mediaType = object_callInfo.optInt("MEDIA_TYPE", -1)
    }

    fun isCallType_Audio(): Boolean {
        return mediaType == 0
    }

    fun isCallType_Video(): Boolean {
        return mediaType == 1 || mediaType == 2
    }

    /**
     * False for -1 (key missing) and for any value other than 0, 1 or 2.
     */
    fun hasCallType(): Boolean {
        return isCallType_Audio() || isCallType_Video()
    }
}
