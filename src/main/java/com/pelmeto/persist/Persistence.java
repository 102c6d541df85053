/*
 * Wraps the app's Realm database. init installs a default configuration at schema version 7, with
 * a migration that upgrades older files step by step, and every other method goes through getRealm
 * to read, write or delete records. Most record classes carry an mCloudDomain field that ties them
 * to one plant: per-plant clears filter on the cloud domain of a given RegisterSipResult, and
 * migrateOldDataToDataForMultiPlant stamps existing records with a single domain. init must run
 * before any other method, since getRealm relies on the default configuration it sets. Each
 * synchronous write helper closes the instance it opens, while asynchronous writers and readers
 * leave theirs open.
 */
package com.pelmeto.persist;

import android.util.Log;

import com.pelmeto.Pelmeto;
import com.pelmeto.bookmark.BookmarkItemDescriptor;
import com.pelmeto.inbox.CallHistoryDTO;
import com.pelmeto.inbox.TextMessageDTO;
import com.pelmeto.inbox.VideoMessageDTO;
import com.pelmeto.rx.ConnectWifiResult;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.UtilityKt;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmFieldType;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.rx.RealmObservableFactory;

import java.util.Set;

import rx.Observable;
import rx.functions.Action0;

public class Persistence {
    /**
     * Tag passed to the debug logging in setRegisterSipResultMultiPlant.
     */
    private static String TAG = "Persistence";

    /**
     * Set by init and otherwise used only through Realm's default configuration.
     */
    private static RealmConfiguration realmConfiguration;

    public static void init() {
        // Reads the application context from Pelmeto, so that context must be available before
        // init is called.
        realmConfiguration = new RealmConfiguration.Builder(Pelmeto.getAppContext())
                .rxFactory(new RealmObservableFactory())
                .schemaVersion(7)
                .migration(new Migration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        RealmSchema schema = realm.getSchema();

                        // Migrate to version 4: replace icon field of BookmarkItemDescriptor
                        if (oldVersion < 4) {
                            RealmObjectSchema bookmarkSchema = schema.get("BookmarkItemDescriptor");
                            Set<String> allFields = bookmarkSchema.getFieldNames();
                            // The field checks let this step run whether or not the schema already
                            // has or lacks each field.
                            if (allFields.contains("mIconResId")) {
                                bookmarkSchema.removeField("mIconResId");
                            }

                            if (!allFields.contains("mIconResName")) {
                                bookmarkSchema.addField("mIconResName", String.class);
                            }

                            // Deletes every stored bookmark; old icon ids are not converted to
                            // names.
                            realm.delete("BookmarkItemDescriptor");

                            oldVersion++;
                        }

                        // Migrate to version 5: replace icon fields of CallHistoryDTO
                        if (oldVersion < 5) {
                            RealmObjectSchema bookmarkSchema = schema.get("CallHistoryDTO");
                            bookmarkSchema.getFieldNames();
                            // Unlike step 4, fields are removed and added without checks, so this
                            // step expects CallHistoryDTO to hold exactly the two old icon fields
                            // and neither new one.
                            bookmarkSchema.removeField("mIconRes1");
                            bookmarkSchema.removeField("mIconRes2");
                            bookmarkSchema.addField("mIconResName1", String.class);
                            bookmarkSchema.addField("mIconResName2", String.class);

                            // Stored call history is dropped, just as bookmarks are in step 4.
                            realm.delete("CallHistoryDTO");

                            oldVersion++;
                        }

                        // Migrate to version 6: add field mCloudDomain to the data kept per plant
                        if (oldVersion < 6) {
                            RealmObjectSchema bookmarkSchema = schema.get("BookmarkItemDescriptor");
                            // The new field is null in existing rows until
                            // migrateOldDataToDataForMultiPlant sets it.
                            if (!bookmarkSchema.getFieldNames().contains("mCloudDomain")) {
                                bookmarkSchema.addField("mCloudDomain", String.class);
                            }

                            // turn the integer primary key mActionId into a string primary key
                            if (bookmarkSchema.getFieldType("mActionId").equals(RealmFieldType.INTEGER)) {
                                bookmarkSchema.addField("temp_mActionId", String.class)
                                        .transform(new RealmObjectSchema.Function() {
                                            @Override
                                            public void apply(DynamicRealmObject obj) {
                                                obj.setString("temp_mActionId", String.valueOf(obj.getInt("mActionId")));
                                            }
                                        })
                                        .removeField("mActionId")
                                        .renameField("temp_mActionId", "mActionId")
                                        .addPrimaryKey("mActionId");
                            }

                            RealmObjectSchema connectWifiResultSchema = schema.get("ConnectWifiResult");
                            if (!connectWifiResultSchema.getFieldNames().contains("mCloudDomain")) {
                                connectWifiResultSchema.addField("mCloudDomain", String.class);
                            }

                            // Same integer-to-string conversion, applied to the Wi-Fi result's
                            // primary key mPk.
                            if (connectWifiResultSchema.getFieldType("mPk").equals(RealmFieldType.INTEGER)) {
                                connectWifiResultSchema
                                        .addField("temp_mPk", String.class)
                                        .transform(new RealmObjectSchema.Function() {
                                            @Override
                                            public void apply(DynamicRealmObject obj) {
                                                obj.setString("temp_mPk", String.valueOf(obj.getInt("mPk")));
                                            }
                                        })
                                        .removeField("mPk")
                                        .renameField("temp_mPk", "mPk")
                                        .addPrimaryKey("mPk");
                            }

                            // The remaining classes only gain the domain field, which stays null
                            // in existing rows.
                            RealmObjectSchema bitmapResolvMapSchema = schema.get("BitmapResolvMap");
                            if (!bitmapResolvMapSchema.getFieldNames().contains("mCloudDomain")) {
                                bitmapResolvMapSchema.addField("mCloudDomain", String.class);
                            }

                            RealmObjectSchema nicknameItemSchema = schema.get("NicknameItem");
                            if (!nicknameItemSchema.getFieldNames().contains("mCloudDomain")) {
                                nicknameItemSchema.addField("mCloudDomain", String.class);
                            }

                            RealmObjectSchema textMessageDTOSchema = schema.get("TextMessageDTO");
                            if (!textMessageDTOSchema.getFieldNames().contains("mCloudDomain")) {
                                textMessageDTOSchema.addField("mCloudDomain", String.class);
                            }

                            RealmObjectSchema callHistoryDTOSchema = schema.get("CallHistoryDTO");
                            if (!callHistoryDTOSchema.getFieldNames().contains("mCloudDomain")) {
                                callHistoryDTOSchema.addField("mCloudDomain", String.class);
                            }

                            RealmObjectSchema videoMessageDTOSchema = schema.get("VideoMessageDTO");
                            if (!videoMessageDTOSchema.getFieldNames().contains("mCloudDomain")) {
                                videoMessageDTOSchema.addField("mCloudDomain", String.class);
                            }

                            oldVersion++;
                        }

                        // Last step, so it does not increment oldVersion; a later step would need
                        // that increment added here. Its fields are added without existence
                        // checks.
                        if (oldVersion < 7) {
                            RealmObjectSchema registerSipResultSchema = schema.get("RegisterSipResult");
                            registerSipResultSchema
                                    .addField("mVideoPreview", String.class)
                                    .addField("mConnectionTypeAllowed", String.class)
                                    .addField("mProductCode", String.class)
                                    .addField("mPlantType", String.class);
                        }
                    }
                })
                .build();

        // Everything that calls getRealm, here and in the record classes, depends on this default.
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    ///////////////////
    /* --- Realm --- */
    ///////////////////

    public static Realm getRealm() {
        // Each call returns a reference-counted instance for the current thread, which stays open
        // until it has been closed as many times as it was obtained.
        return Realm.getDefaultInstance();
    }

    public static void setConnectWifiResultAsync(final ConnectWifiResult connectWifiResult, final RegisterSipResult registerSipResult) {
        // A null result is ignored and nothing stored is touched.
        if (connectWifiResult == null) {
            return;
        }

        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                // Domain used to select the old results to delete; when the plant has no cloud
                // domain yet, this is the placeholder that updateHotspotCloudDomain later looks
                // for.
                String multiPlantCloudDomain = registerSipResult.getCloudDomain() == null ? "temporarily_no_exist" : registerSipResult.getCloudDomain();
                RealmResults<ConnectWifiResult> crs = db.where(ConnectWifiResult.class).equalTo("mCloudDomain", multiPlantCloudDomain).findAll();
                // Stored results of this domain are removed first, so they are replaced rather
                // than accumulated.
                crs.deleteAllFromRealm();

                // Runs on Realm's background thread and copies the passed object, so later changes
                // to it are not saved.
                db.copyToRealmOrUpdate(connectWifiResult);
            }
        });
    }

    public static void updateHotspotCloudDomain(final RegisterSipResult registerSipResult) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                // Only the first placeholder record is kept and given the real domain.
                ConnectWifiResult e = db.where(ConnectWifiResult.class).equalTo("mCloudDomain", "temporarily_no_exist").findFirst();
                if (e == null) {
                    return;
                }
                // Setting the domain first moves this record out of the placeholder query, so the
                // delete below removes only the other placeholder records; with placeholder
                // records A and B, A gets the real domain and B is deleted.
                e.setmCloudDomain(registerSipResult.getCloudDomain());
                db.where(ConnectWifiResult.class).equalTo("mCloudDomain", "temporarily_no_exist").findAll().deleteAllFromRealm();
                db.copyToRealmOrUpdate(e);
            }
        });
    }

    @Deprecated
    public static void setRegisterSipResultMultiPlant(final RegisterSipResult registerSipResult) {
        // try to overwrite the same object with cloudDomain as primary key
        UtilityKt.logdebug(TAG, "setRegisterSipResultMultiPlant(..)");
        if (registerSipResult == null) return;
        Realm realm = getRealm();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                // One stored record is looked up by cloud domain; when found, each listed field is
                // copied onto it in place, otherwise the object is inserted.
                RegisterSipResult e = db.where(RegisterSipResult.class).equalTo("mCloudDomain", registerSipResult.getCloudDomain()).findFirst();
                if (e != null && e.isValid()) {
                    UtilityKt.logdebug(TAG, "setRegisterSipResultMultiPlant(..) -> overWrite old data");
                    // overwrite old data
                    e.setId(registerSipResult.getId());
                    e.setCloudDomain(registerSipResult.getCloudDomain());
                    e.setCloudProxy(registerSipResult.getCloudProxy());
                    e.setDomain(registerSipResult.getDomain());
                    e.setProxy(registerSipResult.getProxy());
                    e.setGid(registerSipResult.getGid());
                    e.setMac(registerSipResult.getMac());
                    e.setPwd(registerSipResult.getPwd());
                    e.setmVideoPreview(registerSipResult.getmVideoPreview());
                    e.setmConnectionTypeAllowed(registerSipResult.getmConnectionTypeAllowed());
                    e.setmProductCode(registerSipResult.getmProductCode());
                    e.setmPlantType(registerSipResult.getmPlantType());
                } else {
                    // add new object
                    db.copyToRealmOrUpdate(registerSipResult);
                    UtilityKt.logdebug(TAG, "setRegisterSipResultMultiPlant(..) -> copyToRealmOrUpdate -> RegisterSipResult -> " + RegisterSipResult.describeContents(registerSipResult));
                }
            }
        });
        // Closed after the synchronous transaction; the caller's object stays unmanaged and does
        // not depend on this instance.
        realm.close();
    }

    public static Observable<NicknameItem> rxGetNicknamesAsync () {
        // findAllAsync runs the query in the background, and the observable emits the results each
        // time they load or change; flatMap splits every emission into single items, so each
        // change re-emits all nicknames. No cloud-domain filter is applied.
        return PersistenceUtil.flatMap(getRealm().where(NicknameItem.class).findAllAsync().asObservable());
    }

    public static Observable<TextMessageDTO> rxGetTextMessages () {
        // Synchronous query over the messages of all plants, with the same re-emission on every
        // change.
        return PersistenceUtil.flatMap(getRealm().where(TextMessageDTO.class).findAll().asObservable());
    }

    public static void clearAll() {
        Realm db = getRealm();
        db.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm _db) {
                // Removes every object of every class in this Realm, for all plants.
                _db.deleteAll();
            }
        });
        db.close();
    }

    public static void clearAllRealmAndAllDB() {
        Realm db;
        db = getRealm();
        // Runs asynchronously, and the SQL databases are deleted only in the success callback, so
        // they are left in place if the Realm transaction fails.
        db.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm _db) {
                _db.deleteAll();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                DatabaseManager.deleteAllDatabases_v2();
            }
        });
    }

    ///////////////////////////////
    /* --- CallHistoryDTO --- */
    ///////////////////////////////

    public static void addCallHistoryRecordAsync(final CallHistoryDTO call) {
        if (call != null) {
            Realm _db = getRealm();
            // The duplicate check runs on the calling thread before the asynchronous write; a call
            // whose id is already stored is only logged.
            CallHistoryDTO e = _db.where(CallHistoryDTO.class).equalTo("id", call.getId()).findFirst();
            if (e == null) {
                Log.d("Persistence", "Save ID Call " + call.getId());
                _db.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm db) {
                        // copyToRealm rather than copyToRealmOrUpdate, so the record is inserted
                        // as a new row.
                        db.copyToRealm(call);
                    }
                });
            } else {
                Log.d("Persistence", "Skip Present ID Call " + call.getId());
            }
        }
    }

    public static void deleteCallWithId(final String id) {
        // A null id does nothing, and an unmatched id leaves the database unchanged.
        if (id != null) {
            Realm db = getRealm();
            db.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm db) {
                    CallHistoryDTO e = db.where(CallHistoryDTO.class).equalTo("id", id).findFirst();
                    if (e != null) {
                        e.deleteFromRealm();
                    }
                }
            });
            db.close();
        }
    }

    public static void clearCallHistory(final Action0 completion, final RegisterSipResult registerSipResult) {
        Realm db = getRealm();
        db.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                // Deletes only the given plant's call history.
                db.where(CallHistoryDTO.class).equalTo("mCloudDomain", registerSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                if (completion != null) {
                    // The completion runs inside the transaction, before the commit and before the
                    // instance is closed; an exception thrown from it cancels the deletion.
                    completion.call();
                }
            }
        });
        db.close();
    }

    /////////////
    /* --- TextMessageDTO --- */
    /////////////

    public static void addOrUpdateTextMessageAsync(final TextMessageDTO dto) {
        if (dto != null) {
            Realm _db = getRealm();
            _db.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm db) {
                    // Inserts the message or replaces it by primary key, on Realm's background
                    // thread.
                    db.copyToRealmOrUpdate(dto);
                }
            });
        }
    }

    public static void deleteMessageWithId(final String id) {
        // Works like deleteCallWithId, but for text messages.
        if (id != null) {
            Realm db = getRealm();
            db.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm db) {
                    TextMessageDTO e = db.where(TextMessageDTO.class).equalTo("id", id).findFirst();
                    if (e != null) {
                        e.deleteFromRealm();
                    }
                }
            });
            db.close();
        }
    }

    public static void clearTextMessages(final Action0 completion, final RegisterSipResult registerSipResult) {
        Realm db = getRealm();
        db.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                // Same per-plant scope and completion timing as clearCallHistory.
                db.where(TextMessageDTO.class).equalTo("mCloudDomain", registerSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                if (completion != null) {
                    completion.call();
                }
            }
        });
        db.close();
    }

    ///////////////////////////////
    /* --- ConnectWifiResult --- */
    ///////////////////////////////

    public static ConnectWifiResult getFirstConnectWifiResult() {
        // Ignores the cloud domain, so with several plants stored it returns whichever result
        // comes first in query order; returns null when none is stored.
        RealmResults<ConnectWifiResult> connectWifiResultRealmResults = getRealm().where(ConnectWifiResult.class).findAll();
        if (!connectWifiResultRealmResults.isEmpty()) {
            return connectWifiResultRealmResults.first();
        } else
            return null;
    }

    public static NicknameItem get_PICG_ofPlant(RegisterSipResult registerSipResult) {
        // Returns null when the plant has no nickname entry whose role is "PICG".
        return getRealm().where(NicknameItem.class).equalTo("mCloudDomain", registerSipResult.getCloudDomain()).equalTo("mRole", "PICG").findFirst();
    }

    /**
     * assigns the cloud domain of the given plant to all stored data
     * @param registerSipResult the RegisterSipResult of the plant the data belongs to
     */
    public static void migrateOldDataToDataForMultiPlant(final RegisterSipResult registerSipResult) {
        Realm realm = getRealm();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                // Every record of each class below gets this domain, including records already
                // tied to another plant.
                RealmResults<BookmarkItemDescriptor> bookmarkItemDescriptorRealmResults = db.where(BookmarkItemDescriptor.class).findAll();
                for (BookmarkItemDescriptor bid : bookmarkItemDescriptorRealmResults) {
                    bid.setmCloudDomain(registerSipResult.getCloudDomain());
                }

                RealmResults<CallHistoryDTO> callHistoryDTORealmResults = db.where(CallHistoryDTO.class).findAll();
                for (CallHistoryDTO chdto : callHistoryDTORealmResults){
                    chdto.setmCloudDomain(registerSipResult.getCloudDomain());
                }


                RealmResults<NicknameItem> nicknameItemRealmResults = db.where(NicknameItem.class).findAll();
                for (NicknameItem ni : nicknameItemRealmResults) {
                    ni.setmCloudDomain(registerSipResult.getCloudDomain());
                }

                RealmResults<TextMessageDTO> textMessageDTORealmResults = db.where(TextMessageDTO.class).findAll();
                for (TextMessageDTO tmdto : textMessageDTORealmResults) {
                    tmdto.setmCloudDomain(registerSipResult.getCloudDomain());
                }

                RealmResults<VideoMessageDTO> videoMessageDTORealmResults = db.where(VideoMessageDTO.class).findAll();
                for (VideoMessageDTO vmdto : videoMessageDTORealmResults) {
                    vmdto.setmCloudDomain(registerSipResult.getCloudDomain());
                }

                RealmResults<BitmapResolvMap> bitmapResolvMapRealmResults = db.where(BitmapResolvMap.class).findAll();
                for (BitmapResolvMap brm : bitmapResolvMapRealmResults) {
                    // For bitmaps the setter also appends the domain suffix to the stored key, so
                    // running this more than once stacks suffixes.
                    brm.setmCloudDomain(registerSipResult.getCloudDomain());
                }

                RealmResults<ConnectWifiResult> connectWifiResultRealmResults = db.where(ConnectWifiResult.class).findAll();
                for (ConnectWifiResult cwr : connectWifiResultRealmResults) {
                    cwr.setmCloudDomain(registerSipResult.getCloudDomain());
                }
            }
        });
        realm.close();
    }

    /**
     * method to eliminate data for Realm and DB GGP connected to the plant which not is anymore used
     * @param oldRegisterSipResult it is the RegisterSipResut of the plant not used anymore by the user logged
     */
    public static void clearAllRealmAndDBofOldPlant(final RegisterSipResult oldRegisterSipResult) {
        Realm realm = getRealm();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                // Each of the seven classes is filtered by the old plant's cloud domain, so
                // records of other plants are kept.
                db.where(BookmarkItemDescriptor.class).equalTo("mCloudDomain", oldRegisterSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                db.where(CallHistoryDTO.class).equalTo("mCloudDomain", oldRegisterSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                db.where(NicknameItem.class).equalTo("mCloudDomain", oldRegisterSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                db.where(TextMessageDTO.class).equalTo("mCloudDomain", oldRegisterSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                db.where(VideoMessageDTO.class).equalTo("mCloudDomain", oldRegisterSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                db.where(BitmapResolvMap.class).equalTo("mCloudDomain", oldRegisterSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                db.where(ConnectWifiResult.class).equalTo("mCloudDomain", oldRegisterSipResult.getCloudDomain()).findAll().deleteAllFromRealm();
                // The SQL cleanup runs inside the Realm transaction, so an exception from it also
                // cancels all the Realm deletes above.
                new DatabaseHelper().deleteRubricaDBandVoicemailDBofSpecificRegisterSip(oldRegisterSipResult);
            }
        });
        realm.close();
    }
}
