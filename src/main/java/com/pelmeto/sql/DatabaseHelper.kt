/*
 * Wraps the per-plant DatabaseManager and each plant's rubrica.db behind RxJava 1 observables and
 * plain helper calls. Most rx methods fetch the current manager through the databaseManager
 * property, read one list or value, and either emit it whole or flatten it with from() and filter
 * it by id or gid. A second group opens a plant's rubrica.db read-only and runs single queries
 * against it; the open SQLiteDatabase is handed to the caller, passed back into the query methods
 * and closed by the caller. The remaining methods delete or move the rubrica and mailbox files in
 * a plant's files directory.
 */
package com.pelmeto.sql

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import com.pelmeto.helper.SipHelper
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.util.BitmapUtil
import com.pelmeto.util.FileUtil
import com.pelmeto.util.MiscUtil
import com.pelmeto.util.RxUtil
import com.pelmeto.util.multiplant.PlantModel
import java.io.File
import kotlin.jvm.JvmStatic
import rx.Observable
import rx.Observable.from
import rx.functions.Func1

class DatabaseHelper {

    private val TAG = DatabaseHelper::class.java.simpleName

    /**
     * Resolved again on every read from SipHelper.sipData_v2(), so each method copies it into a
     * local once and uses that single lookup. It can be null; some methods fall back to empty
     * lists or 0, while the ones using !! throw NullPointerException instead.
     */
    private val databaseManager: DatabaseManager?
        get() = DatabaseManager.getManager(SipHelper.sipData_v2())

    fun rxGetPhoneBookList(): Observable<List<PhoneBookItem>> {
        // The list is read here, when the method is called, and only the ready value is captured
        // by the lambda; a null manager yields an empty list rather than an error.
        val databaseManager = databaseManager
        val phoneBookList = databaseManager?.phoneBookList ?: ArrayList<PhoneBookItem>()
        return RxUtil.makeObservable { phoneBookList }
    }

    fun rxGetMagicAptIntercomSipAddress(): Observable<Int> {
        val databaseManager = databaseManager
        // Observable.just evaluates its argument immediately, so the manager is queried at call
        // time, and 0 is emitted when no manager exists.
        return Observable.just<Int>(databaseManager?.magicAptIntercomSipId ?: 0)
    }

    fun rxGetMyAptSGA(gid: Int): Observable<Int> {
        val databaseManager = databaseManager
        return Observable.just<Int>(databaseManager?.myAptSGA_v2 ?: 0)
    }

    fun rxGetMaxTvccCarouselTime(): Observable<Int> {
        val databaseManager = databaseManager
        // Unlike the neighbouring getters this has no fallback: with no manager the call throws
        // before any Observable is returned.
        return Observable.just<Int>(databaseManager!!.maxTVCCCarouselTime)
    }

    fun rxGetActuatorById(gid: Int, attid: Int): Observable<ActuatorItem> {
        // Flattens the gid's actuator list into single items and keeps those whose id equals
        // attid, so the stream may end empty or emit more than one match; an empty list from
        // rxGetActuatorListForGid gives an empty stream.
        return rxGetActuatorListForGid(gid).flatMap(Func1<List<ActuatorItem>, Observable<out ActuatorItem>> { from(it) }).filter { actuatorItem -> actuatorItem.id == attid }
    }

    fun rxGetTVCCListForGid(registerSipResult: RegisterSipResult): Observable<List<TVCCItem>> {
        // The manager lookup and the !! sit inside the lambda given to RxUtil.makeObservable, so
        // any failure happens when that helper runs the lambda, not when this method is called.
        return RxUtil.makeObservable {
            val databaseManager = databaseManager
            databaseManager!!.getTVCCList(registerSipResult)
        }
    }

    fun rxGetActuatorListForGid(gid: Int): Observable<List<ActuatorItem>> {
        val databaseManager = databaseManager
        val actuatorListForGid = databaseManager?.getActuatorListForGid(gid) ?: ArrayList<ActuatorItem>()
        return RxUtil.makeObservable { actuatorListForGid }
    }

    fun rxGetActuatorList(): Observable<List<ActuatorItem>> {
        val databaseManager = databaseManager
        val actuatorList = databaseManager?.actuatorList ?: ArrayList<ActuatorItem>()
        return RxUtil.makeObservable { actuatorList }
    }

    fun rxGetBuildingListForGid(gid: Int): Observable<List<PhoneBookItem>> {
        return RxUtil.makeObservable {
            val databaseManager = databaseManager
            databaseManager!!.getBuildingListForGid(gid)
        }
    }

    fun rxGetPorterListForGid(gid: Int): Observable<List<PhoneBookItem>> {
        return RxUtil.makeObservable {
            val databaseManager = databaseManager
            databaseManager!!.getPortListForGid(gid)
        }
    }

    fun rxGetFuncItemDetails(gid: Int): Observable<FuncItemDetailsDescriptor> {
        val databaseManager = databaseManager
        return Observable.just<FuncItemDetailsDescriptor>(databaseManager!!.getFuncItemDetails(gid))
    }

    fun rxGetFuncItemDetailList(gid: Int, id: Int): Observable<FuncItemDetailsDescriptor> {
        val databaseManager = databaseManager
        // The whole detail list for gid is loaded eagerly and only the entry whose id matches is
        // emitted; no match completes the stream without items.
        return from(databaseManager!!.getFuncItemDetailsList(gid)).filter { it.id == id }
    }

    fun rxGetPhonebookEntryForGid(gid: Int): Observable<PhoneBookItem> {
        // limit(1) stops after the first phonebook entry with this gid, so duplicates later in the
        // list are never emitted.
        return rxGetPhoneBookList().flatMap(Func1<List<PhoneBookItem>, Observable<out PhoneBookItem>> { from(it) }).filter { phoneBookItem -> phoneBookItem.gid == gid }.limit(1)
    }

    fun rxGetTargaMasterWithAutoByGid(gid: String): Observable<PhoneBookItem> {
        val databaseManager = databaseManager
        return Observable.just<PhoneBookItem>(databaseManager!!.getPhoneBookTargaMasterWithAuto(gid))
    }

    fun rxGetActuatorListForItem(gid: Int, gid_pe: Int): Observable<ActuatorItem> {
        return RxUtil.makeObservable {
            val databaseManager = databaseManager
            databaseManager!!.getActuatorListForPE(gid, gid_pe)
        }.flatMap(Func1<List<ActuatorItem>, Observable<out ActuatorItem>> { from(it) })
    }

    fun rxGetRecipientsList(gid: Int): Observable<PhoneBookItem> {
        return RxUtil.makeObservable {
            val databaseManager = databaseManager
            databaseManager!!.getRecipientsList(gid)
        }.flatMap(Func1<List<PhoneBookItem>, Observable<out PhoneBookItem>> { from(it) })
    }

    fun rxGetVideoMessages(): Observable<MailboxItem> {
        val databaseManager = databaseManager
        val mailboxItems = databaseManager?.mailboxItems ?: ArrayList<MailboxItem>()
        // A null manager becomes an empty list, which from() turns into a stream that completes
        // without emitting any MailboxItem.
        return RxUtil.makeObservable { mailboxItems }.flatMap(Func1<List<MailboxItem>, Observable<out MailboxItem>> { from(it) })
    }

    fun rxGetVideoMessagePreviewImage(id: Int): Observable<Bitmap> {
        return RxUtil.makeObservable {
            val databaseManager = databaseManager
            databaseManager!!.getVideoMessagePreviewBlob(id)
        }.map<Bitmap>(Func1<ByteArray, Bitmap> { BitmapUtil.getBitmapFromByteArray(it) })
    }

    /**
     * Despite the rx prefix this returns a plain Int right away; 0 when no manager is available.
     */
    fun rxGetVideoMessagesUnreadCount(): Int {
        val databaseManager = databaseManager
        return databaseManager?.videoMessagesUnreadCount ?: 0
    }

    fun rxGetVideoMessagesCount(): Int {
        val databaseManager = databaseManager
        return databaseManager?.videoMessagesCount ?: 0
    }

    /**
     * Answers whether mGid appears in the PHONEBOOK table of the given plant's rubrica.db,
     * independently of the current manager. All rows are read and both cursor and database are
     * closed before the scan, so nothing stays open. Example: rows with gids 5 and 12 and mGid 12
     * give true; mGid 7 gives false.
     */
    fun isGidInRubrica(registerSipResult: RegisterSipResult, mGid: Int): Boolean {
        synchronized(Any()) {
            var result = false
            val db = getRubricaDBofSpecificRegisterSip(registerSipResult)
            var cursor: Cursor? = null
            if (db != null) {
                cursor = db.rawQuery("SELECT * FROM PHONEBOOK;", null)
            }
            val phoneBookItemList = PhoneBookItem.fromCursor(cursor)
            if (cursor != null) {
                cursor.close()
            }
            db?.close()
            if (phoneBookItemList != null) {
                var phoneBookItem: PhoneBookItem? = null
                for (pBkI in phoneBookItemList) {
                    // Null entries from fromCursor are skipped; the loop stops at the first gid
                    // match.
                    if (pBkI != null && pBkI.gid == mGid) {
                        phoneBookItem = pBkI
                        break
                    }
                }
                if (phoneBookItem != null) {
                    result = true
                }
            }
            return result
        }
    }

    private fun getRubricaDBofSpecificRegisterSip(registerSipResult: RegisterSipResult): SQLiteDatabase? {
        synchronized(Any()) {
            var rubricaDatabase: SQLiteDatabase? = null
            try {
                // The file name is appended straight onto the directory string, so that string
                // must already end in a separator. Any open failure (missing file, corrupt
                // database) is swallowed and null is returned. The caller owns the returned handle
                // and must close it.
                rubricaDatabase = SQLiteDatabase.openDatabase(FileUtil.getFilesDirMultiPlant(registerSipResult) + "rubrica.db", null, SQLiteDatabase.OPEN_READONLY)
            } catch (ignored: Exception) {
            }

            return rubricaDatabase
        }
    }

    fun getRubricaDBofSpecificPlant(plant: PlantModel): SQLiteDatabase? {
        synchronized(Any()) {
            var rubricaDatabase: SQLiteDatabase? = null
            try {
                // Delegates to the register-sip variant using the plant's registerSipResult, so it
                // opens the same rubrica.db path and yields null on any failure.
                rubricaDatabase = getRubricaDBofSpecificRegisterSip(plant.registerSipResult)
            } catch (ignored: Exception) {
            }

            return rubricaDatabase
        }
    }

    /**
     * Reads every PHONEBOOK row from a database already opened by the caller; only the cursor is
     * closed here, the database is left open. A null database means fromCursor receives a null
     * cursor.
     */
    fun getPhoneBookListOfSpecificRubricaPlant(rubricaDatabasePlant: SQLiteDatabase?): List<PhoneBookItem>? {
        synchronized(Any()) {
            var cursor: Cursor? = null
            if (rubricaDatabasePlant != null) {
                cursor = rubricaDatabasePlant.rawQuery("SELECT * FROM PHONEBOOK;", null)
            }
            val ret = PhoneBookItem.fromCursor(cursor)
            if (cursor != null) {
                cursor.close()
            }
            return ret
        }
    }

    fun getVipIpAddressOfSpecificRubricaPlant(rubricaDatabasePlant: SQLiteDatabase?): String? {
        synchronized(Any()) {
            var cursor: Cursor? = null
            var vipIpAddressString: String? = null
            if (rubricaDatabasePlant != null) {
                cursor = rubricaDatabasePlant.rawQuery(Queries.QUERY_GET_VIP_IP_ADDRESS, null)
            }
            // Only the first column of the first row is read; an empty result or a null database
            // leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                vipIpAddressString = cursor.getString(0)
            }
            cursor?.close()
            return vipIpAddressString
        }
    }

    fun getGidFromDomainOfSpecificRubricaPlant(rubricaDatabasePlant: SQLiteDatabase?, plantModel: PlantModel): Int? {
        synchronized(Any()) {
            var cursor: Cursor? = null
            var gidFromIpAddress: Int? = null
            if (rubricaDatabasePlant != null) {
                // The plant's SIP domain is bound as a query argument rather than concatenated,
                // and LIMIT 1 keeps at most one row when several PID_LIST entries share that IP.
                cursor = rubricaDatabasePlant.rawQuery("SELECT GID FROM PID_LIST WHERE IP = ? LIMIT 1", MiscUtil.buildArgsArray(plantModel.registerSipResult.domain));
            }
            // Returns null, not 0, when no row matches, so callers can tell a missing gid apart
            // from a stored value.
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                gidFromIpAddress = cursor.getInt(0)
            }
            cursor?.close()
            return gidFromIpAddress
        }
    }

    fun getMagicAptIntercomSipIdOfSpecificRubricaPlant(rubricaDatabasePlant: SQLiteDatabase?): Int? {
        synchronized(Any()) {
            var cursor: Cursor? = null
            var magicAptIntercomSipIdOfSpecificPlant: Int? = null
            if (rubricaDatabasePlant != null) {
                cursor = rubricaDatabasePlant.rawQuery(Queries.QUERY_GET_APT_MAGIC_NUMBER, null)
            }
            // Same pattern as the VIP lookup: first column of the first row as an Int, or null
            // when the query returns nothing or no database was given.
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                magicAptIntercomSipIdOfSpecificPlant = cursor.getInt(0)
            }
            cursor?.close()
            return magicAptIntercomSipIdOfSpecificPlant
        }
    }

    /**
     * Removes this plant's rubrica and mailbox database files, including the mailbox.db.bak WAL
     * and SHM companions. Each file is checked for existence first and the result of delete() is
     * ignored, so a file that cannot be removed is simply left in place.
     */
    fun deleteRubricaDBandVoicemailDBofSpecificRegisterSip(oldRegisterSipResult: RegisterSipResult) {
        synchronized(Any()) {
            val filesDirMultiPlant = FileUtil.getFilesDirMultiPlant(oldRegisterSipResult)
            val rubricaDB = File(filesDirMultiPlant + "rubrica.db")
            val rubricaDBBak = File(filesDirMultiPlant + "rubrica.db.bak")
            val voicemailDB = File(filesDirMultiPlant + "mailbox.db")
            val voicemailDBBak = File(filesDirMultiPlant + "mailbox.db.bak")
            val voicemailDBBakWal = File(filesDirMultiPlant + "mailbox.db.bak-wal")
            val voicemailDBBakShm = File(filesDirMultiPlant + "mailbox.db.bak-shm")
            if (rubricaDB.exists()) {
                rubricaDB.delete()
            }
            if (rubricaDBBak.exists()) {
                rubricaDBBak.delete()
            }
            if (voicemailDB.exists()) {
                voicemailDB.delete()
            }
            if (voicemailDBBak.exists()) {
                voicemailDBBak.delete()
            }
            if (voicemailDBBakWal.exists()) {
                voicemailDBBakWal.delete()
            }
            if (voicemailDBBakShm.exists()) {
                voicemailDBBakShm.delete()
            }
        }
    }

    // Moves the database files from the shared files root into the plant's own directory.
    fun renamePathOfRubricaDBandVoicemailDBForPlant(registerSipResult: RegisterSipResult) {
        // Every path is the bare file name appended to a directory string, and root and plant
        // names match one to one, so each root file lands under the same name in the plant
        // directory.
        val rootOfAllPlantsFilesDir = FileUtil.getFilesDirRootOfAllFiles()
        val rubricaDBRoot = File(rootOfAllPlantsFilesDir + "rubrica.db")
        val rubricaDBBakRoot = File(rootOfAllPlantsFilesDir + "rubrica.db.bak")
        val voicemailDBBakRoot = File(rootOfAllPlantsFilesDir + "mailbox.db")
        val voicemailDBBakBakRoot = File(rootOfAllPlantsFilesDir + "mailbox.db.bak")
        val voicemailDBBakBakWalRoot = File(rootOfAllPlantsFilesDir + "mailbox.db.bak-wal")
        val voicemailDBBakBakShmRoot = File(rootOfAllPlantsFilesDir + "mailbox.db.bak-shm")

        val plantFilesDir = FileUtil.getFilesDirMultiPlant(registerSipResult)
        val rubricaDBPlant = File(plantFilesDir + "rubrica.db")
        val rubricaDBBakPlant = File(plantFilesDir + "rubrica.db.bak")
        val voicemailDBBakPlant = File(plantFilesDir + "mailbox.db")
        val voicemailDBBakBakPlant = File(plantFilesDir + "mailbox.db.bak")
        val voicemailDBBakBakWalPlant = File(plantFilesDir + "mailbox.db.bak-wal")
        val voicemailDBBakBakShmPlant = File(plantFilesDir + "mailbox.db.bak-shm")

        // Each file is handled on its own: if it is missing or renameTo fails, it stays in the
        // root and the remaining files are still processed.
        if (rubricaDBRoot.exists()) {
            if (rubricaDBRoot.renameTo(rubricaDBPlant)) {
                rubricaDBRoot.delete()
            }
        }
        if (rubricaDBBakRoot.exists()) {
            if (rubricaDBBakRoot.renameTo(rubricaDBBakPlant)) {
                rubricaDBBakRoot.delete()
            }
        }
        if (voicemailDBBakRoot.exists()) {
            if (voicemailDBBakRoot.renameTo(voicemailDBBakPlant)) {
                voicemailDBBakRoot.delete()
            }
        }
        if (voicemailDBBakBakRoot.exists()) {
            if (voicemailDBBakBakRoot.renameTo(voicemailDBBakBakPlant)) {
                voicemailDBBakBakRoot.delete()
            }
        }
        if (voicemailDBBakBakWalRoot.exists()) {
            if (voicemailDBBakBakWalRoot.renameTo(voicemailDBBakBakWalPlant)) {
                voicemailDBBakBakWalRoot.delete()
            }
        }
        if (voicemailDBBakBakShmRoot.exists()) {
            if (voicemailDBBakBakShmRoot.renameTo(voicemailDBBakBakShmPlant)) {
                voicemailDBBakBakShmRoot.delete()
            }
        }
    }

    companion object {
        @JvmStatic
        fun forceToRecreateDatabaseManager(registerSipResult: RegisterSipResult) {
            DatabaseManager.forceToRecreateDatabaseManager(registerSipResult)
        }
    }
}
