/*
 * Maps a Java object with eight persisted fields onto one row of the
 * "class_BookmarkItemDescriptor" table and keeps that table's schema in step with the object.
 * initTable creates the table with fixed column types, nullability and a primary key on mActionId.
 * validateTable checks an existing table against the same shape and returns a column-index holder
 * that every proxy instance uses to reach its columns directly. Each accessor reads or writes the
 * bound row through ProxyState. The static helpers fill rows from a JSONObject, a streamed
 * JsonReader or a plain object, copy a row out into a standalone object, and equals/hashCode
 * identify a proxy by Realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.pelmeto.bookmark.BookmarkItemDescriptor;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkItemDescriptorRealmProxy extends BookmarkItemDescriptor
    implements RealmObjectProxy, BookmarkItemDescriptorRealmProxyInterface {

    /**
     * Resolves each field's column position once per table, so accessors index the row by number
     * instead of looking up a column name on every call.
     */
    static final class BookmarkItemDescriptorColumnInfo extends ColumnInfo {

        /**
         * Each index is fixed when the holder is built; if the table's columns are later
         * reordered, a holder built before that points at the wrong columns.
         */
        public final long mActionIdIndex;
        public final long mActionIndex;
        public final long mTextIndex;
        public final long mIconResNameIndex;
        public final long mOrderHintIndex;
        public final long mCanDeleteIndex;
        public final long mDatabaseVersionRefIndex;
        public final long mCloudDomainIndex;

        /**
         * Looks up each of the eight field names through getValidColumnIndex and records it both
         * in a final field and in a name-to-index map. Adding a persisted field needs a matching
         * index field and lookup here, plus entries in FIELD_NAMES, initTable, validateTable and
         * each copy method below.
         */
        BookmarkItemDescriptorColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(8);
            this.mActionIdIndex = getValidColumnIndex(path, table, "BookmarkItemDescriptor", "mActionId");
            indicesMap.put("mActionId", this.mActionIdIndex);

            this.mActionIndex = getValidColumnIndex(path, table, "BookmarkItemDescriptor", "mAction");
            indicesMap.put("mAction", this.mActionIndex);

            this.mTextIndex = getValidColumnIndex(path, table, "BookmarkItemDescriptor", "mText");
            indicesMap.put("mText", this.mTextIndex);

            this.mIconResNameIndex = getValidColumnIndex(path, table, "BookmarkItemDescriptor", "mIconResName");
            indicesMap.put("mIconResName", this.mIconResNameIndex);

            this.mOrderHintIndex = getValidColumnIndex(path, table, "BookmarkItemDescriptor", "mOrderHint");
            indicesMap.put("mOrderHint", this.mOrderHintIndex);

            this.mCanDeleteIndex = getValidColumnIndex(path, table, "BookmarkItemDescriptor", "mCanDelete");
            indicesMap.put("mCanDelete", this.mCanDeleteIndex);

            this.mDatabaseVersionRefIndex = getValidColumnIndex(path, table, "BookmarkItemDescriptor", "mDatabaseVersionRef");
            indicesMap.put("mDatabaseVersionRef", this.mDatabaseVersionRefIndex);

            this.mCloudDomainIndex = getValidColumnIndex(path, table, "BookmarkItemDescriptor", "mCloudDomain");
            indicesMap.put("mCloudDomain", this.mCloudDomainIndex);

            // Hands the name-to-index map to the base ColumnInfo, so this call must come after all
            // eight puts.
            setIndicesMap(indicesMap);
        }

    }
    /**
     * Column positions shared by every accessor of this instance; supplied by whoever constructs
     * the proxy, e.g. realm.schema.getColumnInfo in the helpers below.
     */
    private final BookmarkItemDescriptorColumnInfo columnInfo;
    /**
     * Holds the Realm and the row this proxy is bound to; the constructor leaves both unset, and
     * callers attach them through setRealm$realm and setRow$realm before any accessor runs.
     */
    private final ProxyState proxyState;

    /**
     * Field names in the same order as the columns initTable adds, exposed read-only through
     * getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mActionId");
        fieldNames.add("mAction");
        fieldNames.add("mText");
        fieldNames.add("mIconResName");
        fieldNames.add("mOrderHint");
        fieldNames.add("mCanDelete");
        fieldNames.add("mDatabaseVersionRef");
        fieldNames.add("mCloudDomain");
        // Wrapped as unmodifiable so callers of getFieldNames cannot alter the one list every
        // caller shares.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The argument must be the BookmarkItemDescriptorColumnInfo built for this table; any other
     * ColumnInfo fails the cast with a ClassCastException.
     */
    BookmarkItemDescriptorRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (BookmarkItemDescriptorColumnInfo) columnInfo;
        this.proxyState = new ProxyState<BookmarkItemDescriptor>(BookmarkItemDescriptor.class, this);
    }

    /**
     * Every accessor first calls checkIfValid on the owning Realm, then reads its column by the
     * cached index; a null stored in this nullable column comes back as null.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$mActionId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mActionIdIndex);
    }

    /**
     * A null value goes through setNull instead of setString; initTable creates this column
     * nullable, so the null is stored as such.
     */
    @Override
    public void realmSet$mActionId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mActionIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mActionIdIndex, value);
    }

    /**
     * The INTEGER column is read as a long and narrowed to int, which keeps only the low 32 bits:
     * 7 reads back as 7, while a stored 4294967297 would read back as 1. Values written through
     * the setter came from an int, so they round-trip exactly.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$mAction() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mActionIndex);
    }

    /**
     * The int widens to long on write, so any int, negative ones included, is stored unchanged.
     */
    @Override
    public void realmSet$mAction(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mActionIndex, value);
    }

    /**
     * Same pattern as mActionId: a nullable string column, read by cached index after the validity
     * check.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$mText() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mTextIndex);
    }

    /**
     * Null clears the column through setNull; any other string, including an empty one, is stored
     * through setString.
     */
    @Override
    public void realmSet$mText(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mTextIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mTextIndex, value);
    }

    /**
     * Nullable string column; returns null when nothing was stored.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$mIconResName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mIconResNameIndex);
    }

    /**
     * Null and non-null values are written through different row calls, as in the other string
     * setters.
     */
    @Override
    public void realmSet$mIconResName(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mIconResNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mIconResNameIndex, value);
    }

    /**
     * Narrowed from the stored long exactly like mAction.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$mOrderHint() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.mOrderHintIndex);
    }

    /**
     * Widened to long on write; the column is non-nullable, so there is no null branch.
     */
    @Override
    public void realmSet$mOrderHint(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.mOrderHintIndex, value);
    }

    /**
     * Non-nullable BOOLEAN column read at its cached index.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$mCanDelete() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.mCanDeleteIndex);
    }

    /**
     * Primitive setter; the row column cannot hold null, so no null branch is needed.
     */
    @Override
    public void realmSet$mCanDelete(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.mCanDeleteIndex, value);
    }

    /**
     * Nullable string column, same read path as the other string getters.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$mDatabaseVersionRef() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mDatabaseVersionRefIndex);
    }

    /**
     * Null goes to setNull, other values to setString.
     */
    @Override
    public void realmSet$mDatabaseVersionRef(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mDatabaseVersionRefIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mDatabaseVersionRefIndex, value);
    }

    /**
     * Nullable string column, same read path as the other string getters.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$mCloudDomain() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCloudDomainIndex);
    }

    /**
     * Null goes to setNull, other values to setString.
     */
    @Override
    public void realmSet$mCloudDomain(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mCloudDomainIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mCloudDomainIndex, value);
    }

    /**
     * Builds the table only when it is absent: string columns are created nullable (true) and the
     * int and boolean columns non-nullable (false), in FIELD_NAMES order. An existing table is
     * returned as found without any shape check; validateTable does that check.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BookmarkItemDescriptor")) {
            Table table = transaction.getTable("class_BookmarkItemDescriptor");
            table.addColumn(RealmFieldType.STRING, "mActionId", true);
            table.addColumn(RealmFieldType.INTEGER, "mAction", false);
            table.addColumn(RealmFieldType.STRING, "mText", true);
            table.addColumn(RealmFieldType.STRING, "mIconResName", true);
            table.addColumn(RealmFieldType.INTEGER, "mOrderHint", false);
            table.addColumn(RealmFieldType.BOOLEAN, "mCanDelete", false);
            table.addColumn(RealmFieldType.STRING, "mDatabaseVersionRef", true);
            table.addColumn(RealmFieldType.STRING, "mCloudDomain", true);
            // The search index on mActionId is added before the column is made primary key, and
            // validateTable later requires both to be present.
            table.addSearchIndex(table.getColumnIndex("mActionId"));
            table.setPrimaryKey("mActionId");
            return table;
        }
        // The table already exists, so it is returned unchanged.
        return transaction.getTable("class_BookmarkItemDescriptor");
    }

    /**
     * Checks run in a fixed order: table present, exactly eight columns, then for each field its
     * presence, type and nullability, with mActionId also required to be primary key and indexed.
     * The first mismatch throws RealmMigrationNeededException; a table with nine columns, for
     * example, fails at the count check with "expected 8 but was 9" before any per-field check. On
     * success the returned holder supplies the column indexes for proxies of this class.
     */
    public static BookmarkItemDescriptorColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BookmarkItemDescriptor")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The BookmarkItemDescriptor class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_BookmarkItemDescriptor");
        final long columnCount = table.getColumnCount();
        if (columnCount != 8) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 8 but was " + columnCount);
        }
        // Collects name-to-type pairs so each field is matched by name wherever its column sits.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The index holder is built before the per-field checks because the nullability checks
        // below read column positions from it.
        final BookmarkItemDescriptorColumnInfo columnInfo = new BookmarkItemDescriptorColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("mActionId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mActionId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mActionId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mActionId' in existing Realm file.");
        }
        // The primary key column must accept null, matching the nullable flag initTable gives
        // mActionId.
        if (!table.isColumnNullable(columnInfo.mActionIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "@PrimaryKey field 'mActionId' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        // Compares the table's primary key column with mActionId's column, so a key set on any
        // other column fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("mActionId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'mActionId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("mActionId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'mActionId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("mAction")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mAction' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mAction") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'mAction' in existing Realm file.");
        }
        // Primitive fields take the opposite rule from strings: their columns must not be
        // nullable.
        if (table.isColumnNullable(columnInfo.mActionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mAction' does support null values in the existing Realm file. Use corresponding boxed type for field 'mAction' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mText")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mText' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mText") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mText' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mTextIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mText' is required. Either set @Required to field 'mText' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mIconResName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mIconResName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mIconResName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mIconResName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mIconResNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mIconResName' is required. Either set @Required to field 'mIconResName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mOrderHint")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mOrderHint' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mOrderHint") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'mOrderHint' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.mOrderHintIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mOrderHint' does support null values in the existing Realm file. Use corresponding boxed type for field 'mOrderHint' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mCanDelete")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mCanDelete' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCanDelete") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'mCanDelete' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.mCanDeleteIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mCanDelete' does support null values in the existing Realm file. Use corresponding boxed type for field 'mCanDelete' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mDatabaseVersionRef")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mDatabaseVersionRef' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mDatabaseVersionRef") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mDatabaseVersionRef' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mDatabaseVersionRefIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mDatabaseVersionRef' is required. Either set @Required to field 'mDatabaseVersionRef' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mCloudDomain")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mCloudDomain' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCloudDomain") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mCloudDomain' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mCloudDomainIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mCloudDomain' is required. Either set @Required to field 'mCloudDomain' or migrate using RealmObjectSchema.setNullable().");
        }
        // All eight fields matched, so the holder built above is handed back.
        return columnInfo;
    }

    /**
     * The same table name initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_BookmarkItemDescriptor";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update set, looks for an existing row by the JSON mActionId and binds a new proxy to
     * it; when none is found, or update is false, creates a new object keyed by mActionId when the
     * key is present. It then applies only the keys present in the JSON, so absent keys keep their
     * current values on an updated row. A JSON null for mAction, mOrderHint or mCanDelete throws
     * IllegalArgumentException after any earlier fields in this method have already been written.
     */
    @SuppressWarnings("cast")
    public static BookmarkItemDescriptor createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        BookmarkItemDescriptor obj = null;
        if (update) {
            Table table = realm.getTable(BookmarkItemDescriptor.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex;
            // JSONObject.isNull is also true when the key is missing, so an update with no
            // mActionId in the JSON searches for the row whose key is null.
            if (json.isNull("mActionId")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("mActionId"));
            }
            // -1 means no matching row; obj stays null and the object is created below instead.
            if (rowIndex != -1L) {
                obj = new io.realm.BookmarkItemDescriptorRealmProxy(realm.schema.getColumnInfo(BookmarkItemDescriptor.class));
                ((RealmObjectProxy) obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        if (obj == null) {
            // When creating, the primary key value comes from the JSON; without a mActionId key
            // the object is created through the plain createObject call.
            if (json.has("mActionId")) {
                if (json.isNull("mActionId")) {
                    obj = (io.realm.BookmarkItemDescriptorRealmProxy) realm.createObject(BookmarkItemDescriptor.class, null);
                } else {
                    obj = (io.realm.BookmarkItemDescriptorRealmProxy) realm.createObject(BookmarkItemDescriptor.class, json.getString("mActionId"));
                }
            } else {
                obj = (io.realm.BookmarkItemDescriptorRealmProxy) realm.createObject(BookmarkItemDescriptor.class);
            }
        }
        // mActionId is written again even on a row just created with that same key.
        if (json.has("mActionId")) {
            if (json.isNull("mActionId")) {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mActionId(null);
            } else {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mActionId((String) json.getString("mActionId"));
            }
        }
        // The three primitive fields reject JSON null; any other value goes through getInt or
        // getBoolean, which throw JSONException if the value cannot be read as that type.
        if (json.has("mAction")) {
            if (json.isNull("mAction")) {
                throw new IllegalArgumentException("Trying to set non-nullable field mAction to null.");
            } else {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mAction((int) json.getInt("mAction"));
            }
        }
        if (json.has("mText")) {
            if (json.isNull("mText")) {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mText(null);
            } else {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mText((String) json.getString("mText"));
            }
        }
        if (json.has("mIconResName")) {
            if (json.isNull("mIconResName")) {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mIconResName(null);
            } else {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mIconResName((String) json.getString("mIconResName"));
            }
        }
        if (json.has("mOrderHint")) {
            if (json.isNull("mOrderHint")) {
                throw new IllegalArgumentException("Trying to set non-nullable field mOrderHint to null.");
            } else {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mOrderHint((int) json.getInt("mOrderHint"));
            }
        }
        if (json.has("mCanDelete")) {
            if (json.isNull("mCanDelete")) {
                throw new IllegalArgumentException("Trying to set non-nullable field mCanDelete to null.");
            } else {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mCanDelete((boolean) json.getBoolean("mCanDelete"));
            }
        }
        if (json.has("mDatabaseVersionRef")) {
            if (json.isNull("mDatabaseVersionRef")) {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mDatabaseVersionRef(null);
            } else {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mDatabaseVersionRef((String) json.getString("mDatabaseVersionRef"));
            }
        }
        if (json.has("mCloudDomain")) {
            if (json.isNull("mCloudDomain")) {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mCloudDomain(null);
            } else {
                ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mCloudDomain((String) json.getString("mCloudDomain"));
            }
        }
        // The returned object is the managed proxy, whether found or newly created.
        return obj;
    }

    /**
     * Always creates a new object, with no key lookup and no update, then applies fields in the
     * order they appear in the stream; a name that appears twice ends with its last value.
     */
    @SuppressWarnings("cast")
    public static BookmarkItemDescriptor createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        BookmarkItemDescriptor obj = realm.createObject(BookmarkItemDescriptor.class);
        // Expects the reader to be at the start of one JSON object and leaves it just past the
        // matching end.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mActionId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token has to be consumed with skipValue, since nextString would
                    // throw on a JSON null.
                    reader.skipValue();
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mActionId(null);
                } else {
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mActionId((String) reader.nextString());
                }
            } else if (name.equals("mAction")) {
                // A null for a primitive field is consumed and then rejected with
                // IllegalArgumentException.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field mAction to null.");
                } else {
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mAction((int) reader.nextInt());
                }
            } else if (name.equals("mText")) {
                // Consumes the null token, then clears the column.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mText(null);
                } else {
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mText((String) reader.nextString());
                }
            } else if (name.equals("mIconResName")) {
                // Consumes the null token, then clears the column.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mIconResName(null);
                } else {
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mIconResName((String) reader.nextString());
                }
            } else if (name.equals("mOrderHint")) {
                // A null for mOrderHint is consumed and then rejected, as for mAction.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field mOrderHint to null.");
                } else {
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mOrderHint((int) reader.nextInt());
                }
            } else if (name.equals("mCanDelete")) {
                // A null for mCanDelete is consumed and then rejected, as for the int fields.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field mCanDelete to null.");
                } else {
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mCanDelete((boolean) reader.nextBoolean());
                }
            } else if (name.equals("mDatabaseVersionRef")) {
                // Consumes the null token, then clears the column.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mDatabaseVersionRef(null);
                } else {
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mDatabaseVersionRef((String) reader.nextString());
                }
            } else if (name.equals("mCloudDomain")) {
                // Consumes the null token, then clears the column.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mCloudDomain(null);
                } else {
                    ((BookmarkItemDescriptorRealmProxyInterface) obj).realmSet$mCloudDomain((String) reader.nextString());
                }
            } else {
                // Unknown names are skipped together with their whole value, nested objects and
                // arrays included.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Rejects a managed object from a Realm on another thread, returns an object already managed
     * by a Realm with this path unchanged, and otherwise either updates the row with the same
     * mActionId or creates a new one through copy. For example, with update true and key "x"
     * absent from the table, canUpdate turns false and copy runs.
     */
    public static BookmarkItemDescriptor copyOrUpdate(Realm realm, BookmarkItemDescriptor object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // The thread check comes first, so an object from another thread is rejected even if its
        // Realm has the same path.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // An object already in a Realm with the same path is returned as is, with no copy and no
        // cache entry.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        BookmarkItemDescriptorRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(BookmarkItemDescriptor.class);
            long pkColumnIndex = table.getPrimaryKey();
            String value = ((BookmarkItemDescriptorRealmProxyInterface) object).realmGet$mActionId();
            long rowIndex;
            // A null key is looked up with findFirstNull, since findFirstString takes a string
            // value.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                realmObject = new io.realm.BookmarkItemDescriptorRealmProxy(realm.schema.getColumnInfo(BookmarkItemDescriptor.class));
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The cache maps the source object to its managed counterpart before update runs.
                cache.put(object, (RealmObjectProxy) realmObject);
            }
        }
        // update keeps the found row's key and overwrites the rest; copy creates a fresh row.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Creates a row keyed by the source's mActionId, records it in the cache, then copies all
     * eight fields, the key included, from the source.
     */
    public static BookmarkItemDescriptor copy(Realm realm, BookmarkItemDescriptor newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        BookmarkItemDescriptor realmObject = realm.createObject(BookmarkItemDescriptor.class, ((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mActionId());
        // Caching before the field copies means a lookup in the same cache during the copy finds
        // this row rather than creating another.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mActionId(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mActionId());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mAction(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mAction());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mText(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mText());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mIconResName(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mIconResName());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mOrderHint(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mOrderHint());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mCanDelete(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mCanDelete());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mDatabaseVersionRef(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mDatabaseVersionRef());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mCloudDomain(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mCloudDomain());
        return realmObject;
    }

    /**
     * Builds a standalone BookmarkItemDescriptor from a managed one, returning null past maxDepth
     * or for a null input. The cache, keyed by the managed object, remembers the shallowest depth
     * at which each copy was filled.
     */
    public static BookmarkItemDescriptor createDetachedCopy(BookmarkItemDescriptor realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Depth beyond maxDepth, or a null input, yields null instead of a copy.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        BookmarkItemDescriptor standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Met again at the same or a deeper level, e.g. minDepth 1 and currentDepth 3, the
                // earlier copy is returned unchanged.
                return (BookmarkItemDescriptor)cachedObject.object;
            } else {
                // Met at a shallower level, e.g. minDepth 2 and currentDepth 1, the same
                // standalone object is refilled below and its minDepth lowered.
                standaloneObject = (BookmarkItemDescriptor) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // First encounter: a new standalone object is cached with the current depth before its
            // fields are filled.
            standaloneObject = new BookmarkItemDescriptor();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((BookmarkItemDescriptorRealmProxyInterface) standaloneObject).realmSet$mActionId(((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmGet$mActionId());
        ((BookmarkItemDescriptorRealmProxyInterface) standaloneObject).realmSet$mAction(((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmGet$mAction());
        ((BookmarkItemDescriptorRealmProxyInterface) standaloneObject).realmSet$mText(((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmGet$mText());
        ((BookmarkItemDescriptorRealmProxyInterface) standaloneObject).realmSet$mIconResName(((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmGet$mIconResName());
        ((BookmarkItemDescriptorRealmProxyInterface) standaloneObject).realmSet$mOrderHint(((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmGet$mOrderHint());
        ((BookmarkItemDescriptorRealmProxyInterface) standaloneObject).realmSet$mCanDelete(((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmGet$mCanDelete());
        ((BookmarkItemDescriptorRealmProxyInterface) standaloneObject).realmSet$mDatabaseVersionRef(((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmGet$mDatabaseVersionRef());
        ((BookmarkItemDescriptorRealmProxyInterface) standaloneObject).realmSet$mCloudDomain(((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmGet$mCloudDomain());
        // The returned object holds plain field values and no link to the row it was copied from.
        return standaloneObject;
    }

    /**
     * Overwrites every field except mActionId, since the row was found by that key and already
     * holds it.
     */
    static BookmarkItemDescriptor update(Realm realm, BookmarkItemDescriptor realmObject, BookmarkItemDescriptor newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mAction(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mAction());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mText(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mText());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mIconResName(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mIconResName());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mOrderHint(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mOrderHint());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mCanDelete(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mCanDelete());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mDatabaseVersionRef(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mDatabaseVersionRef());
        ((BookmarkItemDescriptorRealmProxyInterface) realmObject).realmSet$mCloudDomain(((BookmarkItemDescriptorRealmProxyInterface) newObject).realmGet$mCloudDomain());
        // The managed row object is returned, not newObject.
        return realmObject;
    }

    /**
     * Lets the static helpers and other code reach the Realm and row this proxy is bound to.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines Realm path, table name and row index with the 17/31 scheme, the same three parts
     * equals compares, so equal proxies hash alike. The index is folded to 32 bits by XOR of its
     * halves: 5 gives 5, while 4294967297 gives 1 ^ 1 = 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two distinct proxy instances bound to the same row of the same table in the same Realm file
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a plain BookmarkItemDescriptor is never equal to a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        BookmarkItemDescriptorRealmProxy aBookmarkItemDescriptor = (BookmarkItemDescriptorRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aBookmarkItemDescriptor.proxyState.getRealm$realm().getPath();
        // Null-safe path comparison: two null paths match, a null and a non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aBookmarkItemDescriptor.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same Realm and table, so the row index alone decides equality.
        if (proxyState.getRow$realm().getIndex() != aBookmarkItemDescriptor.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
