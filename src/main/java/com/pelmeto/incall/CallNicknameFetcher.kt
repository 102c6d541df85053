package com.pelmeto.incall

import android.util.Log
import com.pelmeto.R
import com.pelmeto.helper.SipHelper
import com.pelmeto.persist.Persistence
import com.pelmeto.rx.NicknameItem
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.sql.DatabaseHelper
import com.pelmeto.sql.DatabaseManager
import com.pelmeto.util.FlexiUtil
import com.pelmeto.util.ResourcesUtil
import com.pelmeto.util.logdebug
import org.linphone.core.LinphoneCall
import rx.Observable

/**
 * Looks up the nickname of the remote party of a call.
 */
class CallNicknameFetcher(private val mCurrentCall: LinphoneCall) {
	private val mDatabase = DatabaseHelper()
	private var mGid = 0
	private var mDomain = ""

	init {
		val fromAddress = mCurrentCall.remoteAddress	//this is the PID address
		val numId = fromAddress.userName		//get the username from that address
		// Throws NumberFormatException if the remote user name is not numeric.
		mGid = numId.toInt()
		mDomain = mCurrentCall.remoteAddress.domain
	}

	fun huntNickname(registerSipResult: RegisterSipResult): String {
		logdebug("CallNicknameFetcher", "huntNickname() -> Looking up nickname for " + mGid + "@" + mDomain)
		val nickname = StringBuilder()

		if (InCallUtil.isCallMyHome(mCurrentCall, registerSipResult)) {
			return ResourcesUtil.getString(R.string.activity_incall_title_myhome)
		}

		// The GID is replaced before lookup; the outgoing variant keeps the one parsed from the
		// remote address.
		mGid = InCallUtil.getGidForIncomingCall(mCurrentCall)

		// Above 60000 the cloud nickname list is searched, otherwise the local phonebook.
		if (mGid > InCallConstants.CALL_PE_MAX_ID) {	//va ricercato solo se non è un numero della portineria ???
			getNicknameFromNicknameList(nickname, registerSipResult)
		} else {
			getNicknameFromPhonebook(nickname)
		}

		if (shouldLookAtOtherApts(nickname, registerSipResult)) {
			getNicknameForExternalApt(nickname)
		}

		logdebug("CallNicknameFetcher", "huntNickname() -> result: $nickname")
		return nickname.toString()
	}


	/**
	 * Call Nickname Fetcher For Outgoing OR Portineria.
	 * Looks up the nickname using the GID taken from the remote address.
	 * @param registerSipResult current registration data.
	 * @return the nickname found.
	 */
	fun huntNicknameForOutgoingOrPortineria(registerSipResult: RegisterSipResult): String {
		logdebug("CallNicknameFetcher", "huntNicknameForOutgoingOrPortineria() -> Looking up nickname for " + mGid + "@" + mDomain)
		val nickname = StringBuilder()

		if (InCallUtil.isCallMyHome(mCurrentCall, registerSipResult)) {
			return ResourcesUtil.getString(R.string.activity_incall_title_myhome)
		}

		if (mGid > InCallConstants.CALL_PE_MAX_ID) {	//va ricercato solo se non è un numero della portineria ???
			getNicknameFromNicknameList(nickname, registerSipResult)
		} else {
			getNicknameFromPhonebook(nickname)
		}

		if (shouldLookAtOtherApts(nickname, registerSipResult)) {
			getNicknameForExternalApt(nickname)
		}

		logdebug("CallNicknameFetcher", "huntNicknameForOutgoingOrPortineria() -> result: $nickname")
		return nickname.toString()
	}

	/**
	 * Query the phonebook for the nickname of the PID.
	 * @param nickname
	 */
	private fun getNicknameFromPhonebook(nickname: StringBuilder) {
		logdebug("CallNicknameFetcher", "getNicknameFromPhonebook() with GID: $mGid")
		// The nickname is read right after subscribe returns, so this relies on the stream
		// emitting on the calling thread.
		mDatabase.rxGetPhonebookEntryForGid(mGid)
				.first() //prende solo il primo elemento e se non c'é nessun item passa tutto al subscribe
				.subscribe(
						{ pbi -> nickname.append(pbi.name) },
						{
							// When there is no entry, first() ends here with an error; the range
							// name is used, else N/A.
							val name = getNameOfGidBadlyInstalled(mGid)
							if (name.isEmpty()) {
								nickname.append("N/A")
							} else {
								nickname.append(name)
							}
						}
				)
	}

	private fun shouldLookAtOtherApts(nickname: StringBuilder, registerSipResult: RegisterSipResult): Boolean {
		if (nickname.isNotEmpty()) {
			return false
		}

		val mgr = DatabaseManager.getManager(registerSipResult)
		// Throws if no manager exists for this registration.
		val vipIp = mgr!!.vipIpAddress

		val currentDomain = registerSipResult.domain

		// Only an empty nickname, a domain that is neither the registered one nor the VIP address,
		// and a GID in range go on.
		return ((mDomain != currentDomain)	//the call is coming not from my registered server
				&& (mDomain != vipIp))	//the call is coming not from my registered vip server
				&& idIsInRange(InCallConstants.CALL_EXT_MIN_ID, InCallConstants.CALL_EXT_MAX_ID)
	}

	private fun idIsInRange(min: Int, max: Int): Boolean {
		// Both ends are excluded: (60001, 60995) accepts 60002 through 60994.
		return min + 1 <= mGid && max > mGid
	}

	private fun getNicknameForExternalApt(nickname: StringBuilder) {
		var currentDomain = mDomain

		//in cloud mode the domain of the last saved registration is used
		val lastConnectedSipResult = SipHelper.sipData_v2()
		if (lastConnectedSipResult != null) {

			// Outside cloud mode the remote domain of the call is kept.
			if (FlexiUtil.isCurrentlyInCloudMode()) {
				currentDomain = lastConnectedSipResult.domain
			}

			val gid = DatabaseManager.getManager(lastConnectedSipResult)!!.getGidFromDomain(currentDomain)
			logdebug("CallNicknameFetcher", "Trying PID_LIST, GID=$gid")
			// Errors, including no entry, are only logged and leave the nickname unchanged.
			mDatabase.rxGetPhonebookEntryForGid(gid)
					.first()	//takes the very first emitted item and passes it downstream, or an error if there was none.
					.subscribe(
							{ pbi -> nickname.append(pbi.name) },
							{ ex -> Log.e("CallNicknameFetcher", "error: ${ex.message}") }
					)
		} else {
			nickname.append("")
		}
	}

	/**
	 * Looks up the nickname in the persisted nickname list of the current cloud domain.
	 */
	private fun getNicknameFromNicknameList(nickname: StringBuilder, registerSipResult: RegisterSipResult) {
		logdebug("CallNicknameFetcher", "Trying nickname-list")

		// With is2FiliVersione2, GID 60001 is named as my home without searching.
		if (registerSipResult.is2FiliVersione2() && mGid == InCallConstants.PI_CG_2FV2) {
			nickname.append(ResourcesUtil.getString(R.string.nickname_my_home))
			return
		}

		val realm = Persistence.getRealm()
		val nicknamesOnThisCloud = realm.where(NicknameItem::class.java).equalTo("mCloudDomain", registerSipResult.cloudDomain).findAll()

		nicknamesOnThisCloud.asObservable()
				.first()
				.flatMap { Observable.from(it) }	//emits each individual item from the list one at a time
				.filter { it.ext == mGid.toString() }
				.doOnNext { nickname.append(it.name) }
				.subscribe()
		realm.close()
	}

	companion object {

		/**
		 * Returns a fallback name for a GID in the plaque, apartment or front-desk range.
		 * Else, returns an empty string.
		 */
		fun getNameOfGidBadlyInstalled(mGid: Int): String {
			if (is_GID_ofTarga_BadlyInstalled(mGid)) {
				// Example: 55003 gives the unknown plaque label plus 3, and 40005 gives the
				// front-desk label plus 5; apartments keep the raw GID.
				return ResourcesUtil.getString(R.string.unknown_plaque) + " " + (mGid - InCallConstants.CALL_PE_MIN_ID)
			} else if (is_GID_ofAppartamento_BadlyInstalled(mGid)) {
				return ResourcesUtil.getString(R.string.unknown_apartment) + " " + mGid
			} else if (is_GID_ofPortineria_BadlyInstalled(mGid)) {
				return ResourcesUtil.getString(R.string.home_tab_func_filter_port) + " " + (mGid - InCallConstants.CALL_P_MIN_ID_CALL)
			}

			return ""
		}

		fun is_GID_ofAppartamento_BadlyInstalled(mGid: Int): Boolean {
			return 1 <= mGid && 200 >= mGid
		}

		fun is_GID_ofPortineria_BadlyInstalled(mGid: Int): Boolean {
			return 40001 <= mGid && 41024 >= mGid
		}

		fun is_GID_ofTarga_BadlyInstalled(mGid: Int): Boolean {
			return 55001 <= mGid && 55015 >= mGid //55001 to 55015
		}
	}
}
