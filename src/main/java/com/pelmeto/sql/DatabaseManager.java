/*
 * Keeps one process-wide holder of two SQLite connections for the plant in use: a read-only
 * directory database and a writable mailbox database, both under that plant's files directory.
 * Callers get the holder through getManager, which builds a new one when the plant's cloud domain
 * differs from the one it was built for, and otherwise reopens the existing handles in place. Each
 * database path falls back to its backup copy when the main file is missing. Each database access
 * and each lifecycle change synchronizes on one static lock, so reads, writes and rebuilds run one
 * at a time. Query methods turn cursors into item lists or single values, with fixed fallbacks
 * such as null, -1, 0 or 20.
 */
package com.pelmeto.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.FileUtil;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.UtilityKt;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Also acts as the error handler for the mailbox connection opened in the constructor, so
 * corruption reports for that file arrive in onCorruption.
 */
public final class DatabaseManager implements DatabaseErrorHandler {

    private static final String TAG = "DatabaseManager";

    /**
     * The single shared instance. It is null before the first successful build and after a failed
     * one; it is read and replaced only while LOCK is held.
     */
    private static DatabaseManager manager;
    /**
     * The plant the current instance was built for. Only its cloud domain is compared to decide
     * between rebuilding and reconnecting. It is cleared when a mailbox reconnect fails, which
     * forces the next check to rebuild.
     */
    private static RegisterSipResult referenceRegisterSipResult;

    /**
     * Guards the static state and every database handle. Both the static synchronized methods and
     * the instance methods take it, so a rebuild cannot close a handle while a query is using it.
     */
    private final static Object LOCK = new Object();

    private SQLiteDatabase mRubricaDatabase;
    private SQLiteDatabase mMailboxDatabase;

    /**
     * The plant this instance serves. Only the two getMyAptSGA variants read it, to find the
     * plant's file path or its persisted nickname.
     */
    private RegisterSipResult mRegisterSipResult;

    /**
     * Picks, separately for each database, the main file if it exists and the ".bak" file
     * otherwise. For example, if rubrica.db is missing but mailbox.db exists, the manager opens
     * rubrica.db.bak together with mailbox.db.
     */
    public static void init(RegisterSipResult registerSipResult) {

        File rubrica = new File(getRubricaFilePathOfSpecificPlant(registerSipResult));
        File mailbox = new File(getMailboxFilePathOfSpecificPlant(registerSipResult));

        initPrivate(rubrica.exists() ? getRubricaFilePathOfSpecificPlant(registerSipResult) :
                       getRubricaBackupFilePathOfSpecificPlant(registerSipResult),
                mailbox.exists() ? getMailboxFilePathOfSpecificPlant(registerSipResult) :
                        getMailboxBackupFilePathOfSpecificPlant(registerSipResult), registerSipResult);
    }

    /**
     * Initializes the database manager
     *
     * @param rubricaPath The FULL path of rubrica database file. It must NOT be null or empty.
     * @param mbxPath     The FULL path of mailbox database file. It must NOT be null or empty.
     */
    private static void initPrivate(String rubricaPath, String mbxPath, RegisterSipResult registerSipResult) {
        synchronized (LOCK) {
            // Builds a new manager when there is none, when no plant is recorded, or when the
            // cloud domain changed. A same-domain call only reopens the existing handles on the
            // given paths.
            if (manager == null || referenceRegisterSipResult == null ||
                    !referenceRegisterSipResult.getCloudDomain().equals(registerSipResult.getCloudDomain())) {
                // If construction throws, the exception is logged and the previous manager is
                // closed and dropped, so getManager returns null rather than another plant's
                // databases.
                try {
                    UtilityKt.logdebug(TAG , "initPrivate(..)" );
                    // The old instance is closed only after the new one has been built and
                    // recorded. Until then its handles stay open, and the catch block below closes
                    // them if construction fails.
                    DatabaseManager previous = manager;
                    manager = new DatabaseManager(rubricaPath, mbxPath, registerSipResult);
                    referenceRegisterSipResult = registerSipResult;
                    if (previous != null) previous.closeDatabases();
                } catch (Exception e) {
                    Log.e("Pelmeto", "Error initializing database manager: " + e.getMessage());
                    if (manager != null) manager.closeDatabases();
                    manager = null;
                }
            } else {
                // Same plant: the handles are closed and reopened on the given paths, which may
                // differ from the current ones if a main file has appeared or disappeared since
                // the last call.
                manager.reconnect(rubricaPath, mbxPath);
            }
        }
    }

    public static synchronized void forceToRecreateDatabaseManager(RegisterSipResult registerSipResult) {
        synchronized (LOCK) {
            // Clearing manager before init makes initPrivate build a fresh instance whatever the
            // domain. initPrivate then sees no previous instance, so the old handles are closed
            // here after init, whether or not the rebuild succeeded.
            DatabaseManager previous = manager;
            manager = null;
            init(registerSipResult);
            if (previous != null) previous.closeDatabases();
        }
    }

    public static synchronized DatabaseManager getManager(RegisterSipResult registerSipResult) {
        synchronized (LOCK) {
            // Same test as in initPrivate. When it fails, the existing instance is returned
            // untouched and no reconnect happens.
            if (manager == null || referenceRegisterSipResult == null ||
                    !referenceRegisterSipResult.getCloudDomain().equals(registerSipResult.getCloudDomain())) {
                init(registerSipResult);
                // Construction failed, so null is returned. For each database file the plant
                // lacks, a version preference is written: the prefix followed by the current time
                // in milliseconds.
                if (manager == null) {
                    Log.w(TAG, "Having trouble trying to initialize databases... trying again");
                    long timeInMS = System.currentTimeMillis();
                    if (!FileUtil.hasDatabaseForMultiPlant(registerSipResult)) {
                        PreferenceUtil.putRubricaDbVersionOfSpecificPlant("G>__" + timeInMS,
                                registerSipResult);
                    }
                    if (!FileUtil.hasVoicemailDatabaseForMultiPlant(registerSipResult)) {
                        PreferenceUtil.putVoicemailDbVersionOfSpecificPlant("G>__" + timeInMS,
                                registerSipResult);
                    }
                }
            }
            return manager;
        }
    }

    /**
     * Each path is the plant's files directory joined directly to a fixed file name, so that
     * directory string is expected to end with a separator.
     */
    private static String getRubricaFilePathOfSpecificPlant(RegisterSipResult registerSipResult) {
        return FileUtil.getFilesDirMultiPlant(registerSipResult) + "rubrica.db";
    }

    private static String getRubricaBackupFilePathOfSpecificPlant(RegisterSipResult registerSipResult) {
        return FileUtil.getFilesDirMultiPlant(registerSipResult) + "rubrica.db.bak";
    }

    private static String getMailboxFilePathOfSpecificPlant(RegisterSipResult registerSipResult) {
        return FileUtil.getFilesDirMultiPlant(registerSipResult) + "mailbox.db";
    }

    private static String getMailboxBackupFilePathOfSpecificPlant(RegisterSipResult registerSipResult) {
        return FileUtil.getFilesDirMultiPlant(registerSipResult) + "mailbox.db.bak";
    }

    /**
     * Deletes every direct entry of the root files directory whose name contains "mailbox.db" or
     * "rubrica.db". That includes the ".bak" copies and any other name holding those substrings.
     * Only names whose delete() returned true go into the second debug list. Open handles held by
     * the manager are not closed here.
     */
    public static void deleteAllDatabases_v2() {
        synchronized(LOCK) {
            String directoryPath = FileUtil.getFilesDirRootOfAllFiles();
            try {
                File multiPlantDir = new File(directoryPath); // nostra directory multi-plant
                File[] multiPlantTmp = multiPlantDir.listFiles();         // lista dei file nella directory
                ArrayList<String> arrayFilesAll = new ArrayList<String>();
                ArrayList<String> arrayFilesDeleted = new ArrayList<String>();

                // listFiles returns null when the path is not a readable directory. In that case
                // nothing is deleted and both logged lists are empty.
                if (multiPlantTmp != null) {
                    for (int i = 0; i < multiPlantTmp.length; i++) {
                        arrayFilesAll.add(multiPlantTmp[i].getName());
                        if (multiPlantTmp[i].getName().contains("mailbox.db") ||
                                multiPlantTmp[i].getName().contains("rubrica.db")){
                            if (multiPlantTmp[i].delete()) {
                                // The last added entry is the name of the file that was just
                                // deleted, so this records the same name without calling getName
                                // again.
                                arrayFilesDeleted.add(arrayFilesAll.get(arrayFilesAll.size()-1));
                            }
                        }
                    }
                }
                UtilityKt.logdebug(TAG, "DatabaseManager: deleteAllDatabases_v2(..): files in directory" + multiPlantDir.toString() + " are: "+ arrayFilesAll.toString());
                UtilityKt.logdebug(TAG, "DatabaseManager: deleteAllDatabases_v2(..): files DELETED in directory" + multiPlantDir.toString() + " are: "+ arrayFilesDeleted.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fails fast with an IllegalStateException when either plant database is reported missing, and
     * checks the directory database first. The file checks go through FileUtil for the plant, not
     * through the two paths passed in, which appear only in the messages.
     */
    private DatabaseManager(String ruibricaPath, String mbxPath, RegisterSipResult registerSipResult) {
        IllegalStateException ill = null;
        if (!FileUtil.hasDatabaseForMultiPlant(registerSipResult)) {
            ill = new IllegalStateException("DatabaseManager: database file not found at " + ruibricaPath);
        } else if (!FileUtil.hasVoicemailDatabaseForMultiPlant(registerSipResult)) {
            ill = new IllegalStateException("DatabaseManager: database file not found at " + mbxPath);
        }
        if (ill != null) {
            Log.e("Pelmeto", ill.getMessage());
            throw ill;
        }

        // The directory database is opened read-only. The mailbox is opened read-write, because
        // the flag set does not include OPEN_READONLY, and with this object as its error handler.
        // Neither open passes CREATE_IF_NECESSARY, so a missing file makes openDatabase throw, and
        // initPrivate catches that.
        mRubricaDatabase = SQLiteDatabase.openDatabase(ruibricaPath, null, SQLiteDatabase.OPEN_READONLY);
        mMailboxDatabase = SQLiteDatabase.openDatabase(mbxPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS, this);

        mRegisterSipResult = registerSipResult;

        Log.d("Pelmeto", "DatabaseManager initialized successfully");
    }

    private void reconnect(String databasePath, String mailboxPath) {

        File databaseFile = new File(databasePath);

        Log.w(TAG, "Rubrica database file exists? " + databaseFile.exists());

        // A handle is reopened only if it is currently open. A handle that is already closed stays
        // closed, and later queries on it will fail.
        if (mRubricaDatabase != null && mRubricaDatabase.isOpen()) {
            mRubricaDatabase.close();
            mRubricaDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        }

        File mailboxFile = new File(mailboxPath);

        Log.w(TAG, "Voicemail database file exists? " + mailboxFile.exists());

        if (mMailboxDatabase != null && mMailboxDatabase.isOpen()) {
            mMailboxDatabase.close();
            try {
                // The reopened mailbox gets no error handler. On failure the closed handle stays
                // in mMailboxDatabase until the next getManager call builds a new manager.
                mMailboxDatabase = SQLiteDatabase.openDatabase(mailboxPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
                Log.e("Pelmeto", "Could not reconnect mailbox database!");
                referenceRegisterSipResult = null;
                return;
            }
        }

        Log.d("Pelmeto", "DatabaseManager reconnected successfully");
    }

    /**
     * Closes only the handles that are still open, so calling it twice, or on a half-built
     * instance, does not close anything twice.
     */
    private void closeDatabases() {
        if (mRubricaDatabase != null && mRubricaDatabase.isOpen()) {
            mRubricaDatabase.close();
        }
        if (mMailboxDatabase != null && mMailboxDatabase.isOpen()) {
            mMailboxDatabase.close();
        }
    }

    @Deprecated
    public List<ActuatorItem> getActuatorList() {
        // Any failure, including a closed handle, is printed and turned into a null result instead
        // of being thrown.
        try {
            synchronized (LOCK) {
                Log.d("Pelmeto", "SQL: run query " + Queries.QUERY_GET_ACTUATOR_LIST);
                Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_ACTUATOR_LIST, null);
                List<ActuatorItem> actuatorList = ActuatorItem.Companion.fromCursor(cursor);
                cursor.close();

                return actuatorList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ActuatorItem> getActuatorListForPE(int gid, int gid_pe) {

        synchronized (LOCK) {
            Log.d("Pelmeto", "SQL: run query " + Queries.QUERY_GET_ACTUATOR_LIST_FOR_PE + ", gid=" + gid + ", gid_pe=" + gid_pe);

            // The four placeholders are bound in the order gid_pe, gid, gid_pe, gid. Errors are
            // not caught and reach the caller.
            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_ACTUATOR_LIST_FOR_PE,
                    MiscUtil.buildArgsArray(gid_pe, gid, gid_pe, gid));
            List<ActuatorItem> actuatorList = ActuatorItem.Companion.fromCursor(cursor);
            cursor.close();

            return actuatorList;
        }
    }

    public List<PhoneBookItem> getPhoneBookList() {
        synchronized (LOCK) {
            // Returns every row of the PHONEBOOK table, with column mapping left to PhoneBookItem.
            String query = "SELECT * FROM PHONEBOOK;";
            Cursor cursor = mRubricaDatabase.rawQuery(query, null);
            List<PhoneBookItem> items = PhoneBookItem.Companion.fromCursor(cursor);
            cursor.close();
            return items;
        }
    }

    public PhoneBookItem getPhoneBookTargaMasterWithAuto(String targa) {
        synchronized (LOCK) {
            // String.replace substitutes every "?" with the plate, so the log line shows both
            // bound positions filled in. The query itself still binds the value twice as
            // arguments.
            UtilityKt.logdebug(TAG, Queries.QUERY_GET_TARGA_MASTER_WITH_AUTO.replace("?", targa));

            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_TARGA_MASTER_WITH_AUTO,
                    MiscUtil.buildArgsArray(targa, targa));
            List<PhoneBookItem> items = PhoneBookItem.Companion.fromCursor(cursor);

            PhoneBookItem toBeReturned = null;
            // Only the first mapped row is used. The result is null when the mapper returns null
            // or an empty list.
            if (items != null && !items.isEmpty())
                toBeReturned = items.get(0);

            cursor.close();

            return toBeReturned;
        }
    }

    public List<PhoneBookItem> getRecipientsList(int portaId) {
        synchronized (LOCK) {
            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_RECIPIENTS_LIST,
                    MiscUtil.buildArgsArray(portaId));
            List<PhoneBookItem> items = PhoneBookItem.Companion.fromCursor(cursor);
            cursor.close();
            return items;
        }
    }
    /**
     * Richiede la lista degli attuatori del portiere.
     */
    public List<ActuatorItem> getActuatorListForGid(int gidToFilter) {
        // A query failure is logged and yields an empty list instead of an exception. The cursor
        // is closed in every case.
        synchronized (LOCK) {
            Log.d("Pelmeto", "getActuatorListForGid(" + gidToFilter + ") -> SQL: run query " + Queries.QUERY_FILTER_GET_ACTUATORS_LIST_FOR_GID);
            Cursor cursor = null;
            List<ActuatorItem> actuatorList = new ArrayList<>();
            try {
                cursor = mRubricaDatabase.rawQuery(Queries.QUERY_FILTER_GET_ACTUATORS_LIST_FOR_GID,
                        MiscUtil.buildArgsArray(gidToFilter, gidToFilter));
                actuatorList = ActuatorItem.Companion.fromCursor(cursor);
            } catch (Exception e) {
                Log.e("Pelmeto", "Error in getActuatorListForGid(..) : " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return actuatorList;
        }
    }

    public List<TVCCItem> getTVCCList(RegisterSipResult registerSipResult) {
        // Chooses the query by plant type. The second-version plants use a query with no
        // parameters; the others filter by the plant's numeric gid.
        return registerSipResult.is2FiliVersione2() ? getTVCCListFor_2FV2_byGid(registerSipResult) : getTVCCListFor_2F_IP_byGid(registerSipResult);
    }

    private List<TVCCItem> getTVCCListFor_2F_IP_byGid(RegisterSipResult registerSipResult) {
        synchronized (LOCK) {
            List<TVCCItem> tvccList = new ArrayList<>();

            Cursor cursor = null;
            try {
                // A gid that is not numeric throws NumberFormatException. The catch below logs it
                // and the method returns the empty list.
                int gid = Integer.parseInt(registerSipResult.getGid());
                Log.d("Pelmeto", "SQL: run query " + Queries.QUERY_FILTER_GET_TVCC_LIST_FOR_GID + ", gid=" + gid);

                cursor = mRubricaDatabase.rawQuery(Queries.QUERY_FILTER_GET_TVCC_LIST_FOR_GID,
                        MiscUtil.buildArgsArray(gid));

                tvccList = TVCCItem.Companion.fromCursor(cursor, registerSipResult.is2FiliVersione2());
            } catch (Exception e) {
                Log.e("Pelmeto", "Error in getTVCCListFor_2F_IP_byGid(..): " + Log.getStackTraceString(e));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return tvccList;
        }
    }

    private List<TVCCItem> getTVCCListFor_2FV2_byGid(RegisterSipResult registerSipResult) {
        synchronized (LOCK) {
            Log.d("Pelmeto", "SQL: run query " + Queries.QUERY_FILTER_GET_TVCC_LIST_FOR_2FV2_by_GID);

            List<TVCCItem> tvccList = new ArrayList<>();
            Cursor cursor = null;
            try {
                // This query takes no arguments, so the registration is used only to tell the
                // mapper which row layout to expect.
                cursor = mRubricaDatabase.rawQuery(Queries.QUERY_FILTER_GET_TVCC_LIST_FOR_2FV2_by_GID, null);

                tvccList = TVCCItem.Companion.fromCursor(cursor, registerSipResult.is2FiliVersione2());
            } catch (Exception e) {
                Log.e("Pelmeto", "Error in getTVCCListFor_2FV2_byGid(..): " + Log.getStackTraceString(e));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return tvccList;
        }
    }

    public List<PhoneBookItem> getBuildingListForGid(int gidToFilter) {
        synchronized (LOCK) {
            // Every "?" in the logged text is replaced by the gid. The real query binds that gid
            // to three placeholders.
            Log.d("Pelmeto", "SQL: run query " + Queries.QUERY_FILTER_GET_BUILDING_LIST_FOR_GID.replace("?", gidToFilter + ""));

            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_FILTER_GET_BUILDING_LIST_FOR_GID,
                    MiscUtil.buildArgsArray(gidToFilter, gidToFilter, gidToFilter));
            List<PhoneBookItem> items = PhoneBookItem.Companion.fromCursor(cursor);
            cursor.close();
            return items;
        }
    }

    public List<PhoneBookItem> getPortListForGid(int gidToFilter) {
        synchronized (LOCK) {
            Log.d("Pelmeto", "SQL: run query " + Queries.QUERY_FILTER_GET_PORTER_LIST_FOR_GID.replace("?", gidToFilter + ""));

            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_FILTER_GET_PORTER_LIST_FOR_GID,
                    MiscUtil.buildArgsArray(gidToFilter));
            List<PhoneBookItem> items = PhoneBookItem.Companion.fromCursor(cursor);
            cursor.close();
            return items;
        }
    }

    /**
     * Recupera la lista dei dettagli dei calls in/out.
     */
    public List<FuncItemDetailsDescriptor> getFuncItemDetailsList(int pid) {
        synchronized (LOCK) {

            Log.d("Pelmeto", "SQL: run query " + Queries.QUERY_GET_FUNC_DETAILS_INFO + ", gid=" + pid);

            List<FuncItemDetailsDescriptor> funcItemDetailsDescriptorList = new ArrayList<>();

            // The pid fills the query's single placeholder. When no rows match, the result is an
            // empty list, never null.
            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_FUNC_DETAILS_INFO,
                    MiscUtil.buildArgsArray(pid));
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Walks the rows in order, reading columns 0 to 3 and 5 to 7. Column 4 is never
                // read. moveToNext at the end of each pass eventually makes isAfterLast true and
                // ends the loop.
                while (!cursor.isAfterLast() && !cursor.isBeforeFirst()) {
                    Integer aid = cursor.getInt(0);
                    String cid = cursor.getString(1);
                    String aptDesc = cursor.getString(2);
                    String ip = cursor.getString(3);
                    String custDesc = cursor.getString(5);
                    String targa = cursor.getString(6);
                    int tipoRicerca = cursor.getInt(7);

                    FuncItemDetailsDescriptor funcItemDetailsDescriptor = new FuncItemDetailsDescriptor(aid, cid, aptDesc, ip, custDesc, targa, tipoRicerca);
                    funcItemDetailsDescriptorList.add(funcItemDetailsDescriptor);

                    cursor.moveToNext();

                }
            }
            if (cursor != null) cursor.close();
            return funcItemDetailsDescriptorList;
        }
    }

    public FuncItemDetailsDescriptor getFuncItemDetails(int aid) {
        synchronized (LOCK) {

            Log.d("Pelmeto", "SQL: run query " + Queries.QUERY_GET_FUNC_DETAILS_INFO + ", gid=" + aid);

            FuncItemDetailsDescriptor funcItemDetailsDescriptor = null;

            // Uses the same query as getFuncItemDetailsList, with aid in the single placeholder.
            // Only the first row is mapped, and the result is null when there are no rows.
            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_FUNC_DETAILS_INFO,
                    MiscUtil.buildArgsArray(aid));
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                Integer aid_tmp = cursor.getInt(0);
                String cid_tmp = cursor.getString(1);
                String aptDesc_tmp = cursor.getString(2);
                String ip_tmp = cursor.getString(3);
                String custDesc_tmp = cursor.getString(5);
                String targa_tmp = cursor.getString(6);
                int tipoRicerca_tmp = cursor.getInt(7);

                funcItemDetailsDescriptor = new FuncItemDetailsDescriptor(aid_tmp, cid_tmp, aptDesc_tmp, ip_tmp, custDesc_tmp, targa_tmp, tipoRicerca_tmp);
            }
            if (cursor != null) cursor.close();
            return funcItemDetailsDescriptor;
        }
    }


    public Integer getMagicAptIntercomSipId() {
        synchronized (LOCK) {
            // Returns -1 when the query yields no row.
            int toBeReturned = -1;
            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_APT_MAGIC_NUMBER, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                toBeReturned = cursor.getInt(0);
            }
            if (cursor != null) cursor.close();
            return toBeReturned;
        }
    }

    @Deprecated
    public Integer getMyAptSGA(int pid) {
        synchronized (LOCK) {
            int toBeReturned = -1;
            // Checks the header of the main rubrica.db path, not the file that was actually
            // opened. If the manager was opened from the backup because the main file was missing,
            // this returns -1 without querying.
            if (!isValidSQLite(getRubricaFilePathOfSpecificPlant(mRegisterSipResult))) {
                return toBeReturned;
            }

            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_APT_SGA_PID,
                    MiscUtil.buildArgsArray(pid));
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                toBeReturned = cursor.getInt(0);
            }
            if (cursor != null) cursor.close();
            return toBeReturned;
        }
    }

    public Integer getMyAptSGA_v2() {
        synchronized (LOCK) {
            int toBeReturned = -1;

            // Reads the persisted nickname for this plant instead of the database. An extension of
            // "105" gives 105; a missing item or a non-numeric extension such as "abc" gives -1.
            NicknameItem nicknameItem = Persistence.get_PICG_ofPlant(mRegisterSipResult);

            if (nicknameItem != null) {
                try {
                    toBeReturned = Integer.parseInt(nicknameItem.getExt());
                } catch (NumberFormatException e) {
                    toBeReturned = -1;
                }
            }

            return toBeReturned;
        }
    }

    /**
     * Needs no lock and no open handle: it only reads the first 16 characters of any file path. A
     * missing, unreadable or shorter file, or any read error, gives false.
     */
    public boolean isValidSQLite(String path) {
        File f = new File(path);
        if (f.exists() && f.canRead()) {
            try {
                FileReader fr = new FileReader(f);
                // Check for the 16 byte header that indicates this is
                // probably an SQLite file
                char buf[] = new char[16];
                fr.read(buf, 0, 16);
                String str = String.valueOf(buf);
                fr.close();
                return str.equals("SQLite format 3\0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public int getGidFromDomain(String ip) {
        synchronized (LOCK) {
            // Returns the GID of the first PID_LIST row whose IP equals the argument, or -1 when
            // none matches.
            String query = "SELECT GID FROM PID_LIST WHERE IP = ? LIMIT 1";
            Log.d("Pelmeto", "SQL: run query " + query + ", domain=" + ip);

            int toBeReturned = -1;

            Cursor cursor = mRubricaDatabase.rawQuery(query,
                    MiscUtil.buildArgsArray(ip));
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                toBeReturned = cursor.getInt(0);
            }
            if (cursor != null) cursor.close();
            return toBeReturned;
        }
    }

    public Integer getMaxTVCCCarouselTime() {
        synchronized (LOCK) {
            // 20 is returned when the query yields no row.
            int time = 20;

            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_MAX_TVCC_TIME, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                time = cursor.getInt(0);
            }
            if (cursor != null) cursor.close();
            return time;
        }
    }

    public Integer getVmPrefix() {
        synchronized (LOCK) {
            // 0 is returned when the query yields no row.
            int prefix = 0;

            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_VM_PREFIX, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                prefix = cursor.getInt(0);
            }
            if (cursor != null) cursor.close();
            return prefix;
        }
    }

    /*
     * Recupera la lista dei videomessaggi dal db locale del cellulare
     */
    public List<MailboxItem> getMailboxItems() {

        synchronized (LOCK) {
            // Lists the messages newest first by ORIGTIME, reading only the seven named columns.
            String getAllMovies = "select ID, CALLERID, ORIGTIME, IDMAILBOX, RECORDING, FILENAME, FLAG from MAILBOX order by ORIGTIME desc";

            try {
                Cursor cursor = mMailboxDatabase.rawQuery(getAllMovies, null);
                List<MailboxItem> messageItems = MailboxItem.Companion.fromCursor(cursor);
                cursor.close();
                return messageItems;
            } catch (IllegalStateException e) {
                Log.d(TAG, "Caught exception while reading Mailbox Items from local db: " + e.getMessage());
            }
            return null;
        }
    }

    /*
     * Permette la visualizzazione dell'anteprima
     */
    public byte[] getVideoMessagePreviewBlob(int idToFilter) {

        synchronized (LOCK) {
            byte[] movie = null;
            try {
                String getPreviewQuery = "select * from MAILBOX WHERE ID = ?;";
                Cursor cursor = mMailboxDatabase.rawQuery(getPreviewQuery, MiscUtil.buildArgsArray(idToFilter));

                // Leaves the result null when no row matches the id or when the RECORDING column
                // holds NULL.
                if ((cursor != null) && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int previewColumnIndex = cursor.getColumnIndex("RECORDING");

                    if (!cursor.isNull(previewColumnIndex)) {
                        movie = cursor.getBlob(previewColumnIndex);
                    }
                }
                if (cursor != null) cursor.close();
            } catch (SQLiteException e) {
                Log.d(TAG, "Caught exception while get Video Preview Message from local db: " + e.getMessage());
            }

            return movie;
        }
    }

    public void flagVideoMessageAsRead(int idToModify, Action1<Boolean> completion) {
        synchronized (LOCK) {
            ContentValues cv = new ContentValues();
            // Marks the row read. Rows flagged "U" are what getVideoMessagesUnreadCount counts, so
            // a flagged message no longer adds to that count.
            cv.put("FLAG", "R");
            int numRowAffected = mMailboxDatabase.update("MAILBOX", cv, "ID = ?", MiscUtil.buildArgsArray(idToModify));

            // The callback runs on the calling thread while LOCK is still held. It receives true
            // only when at least one row was updated, so an unknown id gives false.
            if (completion != null)
                completion.call(numRowAffected > 0);
        }
    }

    public int deleteVideoMessage(String clipIdentifier, Action1<Boolean> completion) {
        synchronized (LOCK) {
            int deletecount = 0;
            try {
                // The identifier is bound as a string. A failure is logged and leaves the count at
                // 0, so the callback then receives false.
                deletecount = mMailboxDatabase.delete("MAILBOX", "ID = ?", MiscUtil.buildArgsArray(clipIdentifier));
            } catch (Exception e) {
                Log.e(TAG, "Caught exception while deleting video message from local db: " + e.getMessage());
            }

            if (completion != null)
                completion.call(deletecount > 0);

            return deletecount;
        }
    }

    public int deleteAllVideoMessages(Action0 onFinish) {
        synchronized (LOCK) {
            // A null where clause removes every row in MAILBOX. onFinish is called afterwards
            // whatever the count, still under the lock.
            int deletecount = mMailboxDatabase.delete("MAILBOX", null, null);
            if (onFinish != null)
                onFinish.call();

            return deletecount;
        }
    }

    public int getVideoMessagesUnreadCount() {
        synchronized (LOCK) {
            int count = 0;

            try {
                String queryString = "SELECT COUNT(*) FROM MAILBOX WHERE FLAG = 'U';";
                // COUNT(*) always produces one row, so moveToFirst succeeds. Any failure leaves
                // the count at 0.
                Cursor c = mMailboxDatabase.rawQuery(queryString, null);
                if (c != null) {
                    c.moveToFirst();
                    count = c.getInt(0);
                    c.close();
                }
            } catch (Exception e) {
                Log.e("Pelmeto", "Could not get videomessages unread count: " + e.getMessage());
            }

            return count;
        }
    }

    public int getVideoMessagesCount() {
        synchronized (LOCK) {
            int count = 0;

            try {
                String queryString = "SELECT COUNT(*) FROM MAILBOX;";
                Cursor c = mMailboxDatabase.rawQuery(queryString, null);
                if (c != null) {
                    c.moveToFirst();
                    count = c.getInt(0);
                    c.close();
                }
            } catch (Exception e) {
                Log.e("Pelmeto", "Could not get videomessages count: " + e.getMessage());
            }
            return count;
        }
    }

    /**
     * Recupera il pid del portiere dal gid
     */
    public int getPorterPid(int gid) {
        synchronized (LOCK) {
            // The parameter doubles as the result: if no porter row is found, the gid passed in is
            // returned unchanged. For example, gid 12 with no match returns 12.
            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_PORTER_PID_BY_GID,
                    MiscUtil.buildArgsArray(gid));
            if (cursor != null && cursor.moveToFirst()) {
                gid = cursor.getInt(0);
            }
            if (cursor != null) cursor.close();
            return gid;
        }
    }

    public String getVipIpAddress() {
        synchronized (LOCK) {
            // Returns the first column of the first row, or null when the query yields no row.
            String toBeReturned = null;
            Cursor cursor = mRubricaDatabase.rawQuery(Queries.QUERY_GET_VIP_IP_ADDRESS, null);
            if (cursor != null && cursor.moveToFirst()) {
                toBeReturned = cursor.getString(0);
            }
            if (cursor != null) cursor.close();
            return toBeReturned;
        }
    }

    // DatabaseErrorHandler implementation

    @Override
    public void onCorruption(SQLiteDatabase sqLiteDatabase) {
        // Replaces the platform's default corruption handling with a warning log only; the file is
        // neither deleted nor reopened here.
        Log.w("Pelmeto", "Database corrupted or hot changed: " + sqLiteDatabase.getPath());
    }
}
