package com.pelmeto.inbox

import com.pelmeto.descriptors.ContactDescriptor
import com.pelmeto.incall.CallNicknameFetcher
import com.pelmeto.incall.InCallConstants
import com.pelmeto.incall.InCallUtil
import com.pelmeto.persist.Persistence
import com.pelmeto.persist.PersistenceUtil
import com.pelmeto.rx.NicknameItem
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.sql.DatabaseHelper
import org.linphone.core.LinphoneChatMessage
import rx.Observable

/**
 * Looks up the display name of the sender of a chat message.
 */
class MessageNicknameFetcher (
        mMessage: LinphoneChatMessage?,
	val registerSipResult: RegisterSipResult
) {
	private var mGid: Int = 0
	private val mDatabase = DatabaseHelper()

	init {
		if (mMessage != null) {
			val from = mMessage.from
			// Throws if the sender user name is not numeric; without a message, mGid stays 0.
			mGid = from.userName.toInt()
		}
	}

	val senderName: String get() {
		return getSenderName(mGid)
	}

	/**
	 * Searches the phonebook and the nickname list of this cloud domain for the given id.
	 * If nothing is found, falls back to the name of a badly installed GID, if any.
	 */
	fun getSenderName(id: Int): String {
		var id = id
		val nickname = StringBuilder("")

		val nicknamesOnThisCloud = Persistence.getRealm().where(NicknameItem::class.java).equalTo("mCloudDomain", registerSipResult.cloudDomain).findAll()
		val nicknameList = PersistenceUtil.flatMap(nicknamesOnThisCloud.asObservable())
				.map{ContactDescriptor.create(it)}

		if (InCallUtil.is_GID_fromPortineriaIP(id)) {
			// Ids flagged as coming from a front-desk IP are shifted down by 10000 before
			// matching.
			id -= InCallConstants.CALL_P_GID_DELTA
		}

		// Only the first entry with this id, from the phonebook or the cloud nickname list, is
		// used.
		mDatabase.rxGetPhoneBookList()
				.flatMap { Observable.from(it) } //emits each individual item from the list one at a time
				.map { ContactDescriptor.create(it) }
				.mergeWith(nicknameList)
				.filter { it.sipId==id }
				.first()
				.forEach { nickname.append(it.displayName) }

		if (nickname.isEmpty()) {
			val names = CallNicknameFetcher.getNameOfGidBadlyInstalled(id)
			if (names.isNotEmpty()) {
				nickname.append(names)
			}
		}

		return nickname.toString()
	}
}
