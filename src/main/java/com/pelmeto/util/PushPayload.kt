/*
 * Turns a push notification's string map into typed fields when it is built, then sorts the push
 * into a kind through predicate methods that compare push-type, panda and markers inside
 * text-message. The status predicates for voicemail, DND, fuori porta and missed call also parse a
 * detail value and store it in a private field. Each matching getter calls its predicate only
 * while that field is still null, so it works whether or not the predicate ran first. The nickname
 * property first reads a stored NicknameItem keyed by domain and extension. If none is stored, it
 * resolves the caller's sip id against the plant's phone book.
 */
package com.pelmeto.util

import android.util.Log
import com.pelmeto.R
import com.pelmeto.incall.CallNicknameFetcher
import com.pelmeto.incall.InCallConstants
import com.pelmeto.incall.InCallUtil
import com.pelmeto.persist.Persistence
import com.pelmeto.rx.NicknameItem
import com.pelmeto.sql.DatabaseHelper
import com.pelmeto.util.multiplant.MultiPlantContainer
import java.io.Serializable
import org.json.JSONObject

class PushPayload(payload: Map<String, String>): Serializable {

    private val PUSH_TYPE_CALL = "call"
    private val PUSH_TYPE_TEXT_MESSAGE = "message"

    private val PUSH_TYPE_PANDA_WHITE_MSG = "white" //nel caso in cui il tipo sia un messaggio di testo, tutto il contenuto che non sia uno stato è un messaggio testuale
    private val PUSH_TYPE_PANDA_BLACK_MSG = "black" // alert text message
    private val PUSH_TYPE_PANDA_BLUE_MSG_STATUS = "blue" //nel caso in cui il tipo sia un messaggio di testo, tra tutti il contenuto con stati esistono questi custom stati

    /**
     * Markers are matched with contains, so they may appear anywhere in textMessage. For example,
     * "DND;ON" matches the DND marker.
     */
    private val PUSH_TYPE_STATUS_VOICEMAIL = "VOICEMAIL;"
    private val PUSH_TYPE_NEW_VOICEMAIL = "VM;VIDEO_MESSAGE_CHANGE;NEW;"
    private val PUSH_TYPE_STATUS_DND = "DND;"
    private val PUSH_TYPE_FUORI_PORTA = "FP;"
    private val PUSH_TYPE_NICK_CHANGE = "NICK_CHANGE"
    private val PUSH_TYPE_MISSED_CALL = "MISSED_CALL;"

    /**
     * These fields are filled as a side effect of the isPushFor predicates. Null means the
     * predicate has not run yet or did not match.
     */
    private var isStatusOfVoicemailOnValue: Boolean? = null
    private var isStatusOfDNDOnValue: Boolean? = null
    private var fuoriPortaValue: FuoriPorta? = null
    private var missedCallValue: MissedCall? = null

    val domainCloudName: String
    val callId: String?
    private val locArgs: String
    val pushType: String?
    val panda: String?
    val attachment: String?
    val textMessage: String?
    val pushServices: String?

    val safeLocArgs: String
    private val safeLocArgsForExt: String
    /**
     * This is recomputed from domainCloudName on every read and is not stored.
     */
    val referencePathForDB: String?
        get() {
            return fromDomainCloudToReferencePathForDB(domainCloudName)
        }

    init {

        Log.i("PushPayload", "payload --> $payload")

        // domain name is always There!
        domainCloudName = payload["domain-name"]!!

        callId = payload["call-id"]
        // The !! makes construction throw NullPointerException when "loc-args" is missing, just as
        // it does for "domain-name".
        locArgs = payload["loc-args"]!!
        pushType = payload["push-type"]
        panda = payload["panda"]
        textMessage = payload["text-message"]
        attachment = payload["koala"] // it can be also null
        pushServices = payload["push-services"]
        // from a string like sip:user@host keep only the part before @
        safeLocArgs = locArgs.replace("sip:", "").split("@").first()
        // Example: loc-args "sip:1203@host" gives safeLocArgs "1203". If the reference path is
        // "p1", safeLocArgsForExt becomes "1203_p1". This is the mExt key used by nickname. It
        // reads referencePathForDB, which works here because domainCloudName is already assigned.
        safeLocArgsForExt = "${safeLocArgs}_$referencePathForDB"
    }

    /**
     * The JSONObject constructor throws JSONException on malformed text, and that exception leaves
     * isPushForFuoriPorta. optInt gives 0 for a missing SIP_ID, and optString gives "" for a
     * missing MSG.
     */
    class FuoriPorta(val rawTextFuoriPorta: String): Serializable {
        val sipID: Int
        val msg: String
        init {
            val root = JSONObject(rawTextFuoriPorta)
            sipID = root.optInt("SIP_ID")
            msg = root.optString("MSG")
        }
    }

    /**
     * This parses the same way as FuoriPorta. idCall comes from callId, or "" when callId is null.
     */
    class MissedCall(val idCall: String, val rawTextMissedCall: String): Serializable {
        val sipID: Int
        val ts: String

        init {
            val root = JSONObject(rawTextMissedCall)
            sipID = root.optInt("SIP_ID")
            ts = root.optString("TS")
        }
    }

    /**
     * The lookup runs again, against Realm and the phone book database, on every read.
     */
    val nickname: String
        get() {
            val safeExt = safeLocArgsForExt
            val fromDB = Persistence.getRealm()
                .where(NicknameItem::class.java)
                .equalTo("mCloudDomain", domainCloudName)
                .equalTo("mExt", safeExt)
                .findFirst()
            if (fromDB != null) return fromDB.name

            // I have no record in DB so I fetched again:
            val nicknameBuilder = StringBuilder()

            val multiPlantContainer = MultiPlantContainer.fromPreference
            // A non-numeric extension skips all phone book resolution, so the result is an empty
            // string.
            val currentSipId = safeLocArgs.toIntOrNull()
            if (currentSipId != null && multiPlantContainer != null) {
                val currentPlantModel = multiPlantContainer.retrievePlant(domainCloudName)
                if (currentPlantModel != null) {
                    val myRubricaDBForPlant = DatabaseHelper().getRubricaDBofSpecificPlant(currentPlantModel)
                    val gId_of_myHome = DatabaseHelper().getMagicAptIntercomSipIdOfSpecificRubricaPlant(myRubricaDBForPlant)
                    // A sip id equal to this plant's own apartment intercom id resolves to the
                    // localized "my home" title.
                    if (            // if the sipId from PAYLOAD is the same of the one stored into the plant's phone book DATABASE
                        gId_of_myHome != null &&
                        gId_of_myHome == currentSipId
                    ) {
                        //this is MyHome
                        return ResourcesUtil.getString(R.string.activity_incall_title_myhome)
                    } else {

                        var gId = currentSipId

                        // Portineria IP ids carry an offset, which is removed here before the
                        // phone book lookup.
                        if (InCallUtil.is_GID_fromPortineriaIP(gId)) {
                            gId -= InCallConstants.CALL_P_GID_DELTA
                        }
                        // from gId (without the 10000 offset) I can have the correct nameplate
                        val jsonPhoneBook = DatabaseHelper().getPhoneBookListOfSpecificRubricaPlant(myRubricaDBForPlant)
                        if (jsonPhoneBook != null) {
                            // This takes the first non-null phone book entry whose gid equals the
                            // adjusted id.
                            val item = jsonPhoneBook.firstOrNull { item ->
                                item != null && item.gid == gId } // match on the global identifier
                            if (item == null) {
                                nicknameBuilder.append(CallNicknameFetcher.getNameOfGidBadlyInstalled(gId))
                            } else {
                                nicknameBuilder.append(item.name)
                            }
                        } else {
                            nicknameBuilder.append(CallNicknameFetcher.getNameOfGidBadlyInstalled(gId))
                        }

                        // This is reached only when the name appended above was empty, so the
                        // domain fallback runs.
                        if (nicknameBuilder.isEmpty()) {
                            val vipIP = DatabaseHelper().getVipIpAddressOfSpecificRubricaPlant(myRubricaDBForPlant)

                            // This is the part after "@". A loc-args value without "@" yields
                            // null, and the getter then returns the "my home" title.
                            val domain = locArgs.replace("sip:", "").split("@").getOrNull(1)

                            // based on the DOMAIN
                            if (domain == null) return ResourcesUtil.getString(R.string.activity_incall_title_myhome)

                            // The other-plant lookup applies only when the domain is neither the
                            // plant's registered SIP domain nor its VIP address, and the gid lies
                            // strictly between the extension bounds.
                            if (domain != currentPlantModel.registerSipResult.domain &&
                                domain != vipIP &&
                                gId > InCallConstants.CALL_EXT_MIN_ID && gId < InCallConstants.CALL_EXT_MAX_ID) {
                                val domainGetGidFromOtherRubricaPlant = DatabaseHelper().getGidFromDomainOfSpecificRubricaPlant(myRubricaDBForPlant, currentPlantModel)
                                if (jsonPhoneBook != null) {
                                    val itemFromOtherRubricaPlant = jsonPhoneBook.firstOrNull { item -> item != null && domainGetGidFromOtherRubricaPlant != null && item.gid == domainGetGidFromOtherRubricaPlant}
                                    if (itemFromOtherRubricaPlant != null) {
                                        nicknameBuilder.append(itemFromOtherRubricaPlant.name)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This is empty when no branch found a name.
            return nicknameBuilder.toString()
        }

    fun isPushForCall() : Boolean {
        return pushType == PUSH_TYPE_CALL
    }

    fun isPushForTextMessage() : Boolean {
        // A white (chat) or black (alert) message counts as text only if it carries no voicemail
        // or DND status marker.
        return pushType == PUSH_TYPE_TEXT_MESSAGE && (panda == PUSH_TYPE_PANDA_WHITE_MSG || panda == PUSH_TYPE_PANDA_BLACK_MSG) &&
                !(textMessage?.contains(PUSH_TYPE_STATUS_VOICEMAIL) == true || textMessage?.contains(PUSH_TYPE_STATUS_DND) == true)
    }

    /**
     * A new voicemail is recognised only on blue status pushes carrying the full
     * "VM;VIDEO_MESSAGE_CHANGE;NEW;" marker. It stores nothing.
     */
    fun isPushForNEWVoicemail() : Boolean {
        return pushType == PUSH_TYPE_TEXT_MESSAGE && panda == PUSH_TYPE_PANDA_BLUE_MSG_STATUS &&
                textMessage?.contains(PUSH_TYPE_NEW_VOICEMAIL) == true
    }

    /**
     * On a match, this also records whether "VOICEMAIL;ON" is present. For example,
     * "VOICEMAIL;OFF" stores false and still returns true.
     */
    fun isPushForVoicemailStatus() : Boolean {
        if (pushType == PUSH_TYPE_TEXT_MESSAGE && panda == PUSH_TYPE_PANDA_BLUE_MSG_STATUS &&
                textMessage?.contains(PUSH_TYPE_STATUS_VOICEMAIL) == true) {
            isStatusOfVoicemailOnValue = textMessage.contains("${PUSH_TYPE_STATUS_VOICEMAIL}ON")
            return true
        }
        return false
    }

    /**
     * This returns the cached flag, or runs the predicate to fill it. The result is null when the
     * push is not a voicemail status.
     */
    fun isStatusOfVoicemail_On() : Boolean? {
        return if (isStatusOfVoicemailOnValue == null) {
            if (isPushForVoicemailStatus()) {
                isStatusOfVoicemailOnValue
            } else null
        } else isStatusOfVoicemailOnValue
    }

    /**
     * This works like the voicemail predicate: "DND;ON" stores true, and any other DND text stores
     * false.
     */
    fun isPushForDNDStatus() : Boolean {
        if (pushType == PUSH_TYPE_TEXT_MESSAGE && panda == PUSH_TYPE_PANDA_BLUE_MSG_STATUS &&
                textMessage?.contains(PUSH_TYPE_STATUS_DND) == true) {
            isStatusOfDNDOnValue = textMessage.contains("${PUSH_TYPE_STATUS_DND}ON")
            return true
        }
        return false
    }

    /**
     * This returns null for pushes that are not DND status pushes.
     */
    fun isStatusOfDND_On() : Boolean? {
        return if (isStatusOfDNDOnValue == null) {
            if (isPushForDNDStatus()) {
                isStatusOfDNDOnValue
            } else null
        } else isStatusOfDNDOnValue
    }

    /**
     * The "FP;" marker is removed and the rest is parsed as JSON. For example, text
     * "FP;{"SIP_ID":12,"MSG":"hi"}" gives sipID 12 and msg "hi".
     */
    fun isPushForFuoriPorta() : Boolean {
        if (pushType == PUSH_TYPE_TEXT_MESSAGE && panda == PUSH_TYPE_PANDA_BLUE_MSG_STATUS &&
                textMessage?.contains(PUSH_TYPE_FUORI_PORTA) == true) {
            fuoriPortaValue = FuoriPorta(textMessage.replace(PUSH_TYPE_FUORI_PORTA, ""))
            return true
        }
        return false
    }

    /**
     * A matching push is parsed only once, and later calls return the cached object.
     */
    fun getFuoriPorta() : FuoriPorta? {
        return if (fuoriPortaValue == null) {
            if (isPushForFuoriPorta()) {
                fuoriPortaValue
            } else null
        } else fuoriPortaValue
    }

    /**
     * This check stores no detail value.
     */
    fun isPushForNicksChanges() : Boolean {
        return pushType == PUSH_TYPE_TEXT_MESSAGE && panda == PUSH_TYPE_PANDA_BLUE_MSG_STATUS &&
                textMessage?.contains(PUSH_TYPE_NICK_CHANGE) == true
    }

    /**
     * The "MISSED_CALL;" marker is removed before JSON parsing, so the remainder must be a JSON
     * object.
     */
    fun isPushForMissedCall() : Boolean {
        if (pushType == PUSH_TYPE_TEXT_MESSAGE && panda == PUSH_TYPE_PANDA_BLUE_MSG_STATUS &&
                textMessage?.contains(PUSH_TYPE_MISSED_CALL) == true) {
            missedCallValue = MissedCall(callId?: "", textMessage.replace(PUSH_TYPE_MISSED_CALL, ""))
            return true
        }
        return false
    }

    /**
     * This returns null when the push is not a missed call notice.
     */
    fun getMissedCall() : MissedCall? {
        return if (missedCallValue == null) {
            if (isPushForMissedCall()) {
                missedCallValue
            } else null
        } else missedCallValue
    }
}
