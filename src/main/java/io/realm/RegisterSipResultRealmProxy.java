/*
 * Binds the RegisterSipResult model to a Realm table named class_RegisterSipResult, which has
 * thirteen columns: an integer primary key mPk and twelve nullable string columns. A
 * RegisterSipResultColumnInfo resolves each column's index once. Each proxy then reads and writes
 * its row through a ProxyState holding the Realm and the row, and every accessor checks the Realm
 * before touching the row. Static methods create or check the table, build managed objects from
 * JSON, copy unmanaged objects in (copyOrUpdate dispatches to update or copy) and make detached
 * copies. equals and hashCode identify a proxy by Realm path, table name and row index, never by
 * field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.pelmeto.rx.RegisterSipResult;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.TableOrView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSipResultRealmProxy extends RegisterSipResult
implements RealmObjectProxy, RegisterSipResultRealmProxyInterface {

  /**
   * Holds the column index of every field for one table, looked up once at construction, so
   * accessors can address cells by number instead of by name. validateTable builds one of these
   * after it has checked the table, and the proxy constructor casts its ColumnInfo argument to
   * this type.
   */
  static final class RegisterSipResultColumnInfo extends ColumnInfo {

    /**
     * Index of the non-nullable integer primary key column; mPk is the only field without a null
     * path in its setter.
     */
    public final long mPkIndex;
    public final long mIdIndex;
    public final long mGidIndex;
    public final long mPwdIndex;
    public final long mProxyIndex;
    public final long mDomainIndex;
    public final long mCloudProxyIndex;
    public final long mCloudDomainIndex;
    public final long mMacIndex;
    public final long mVideoPreviewIndex;
    public final long mConnectionTypeAllowedIndex;
    public final long mProductCodeIndex;
    public final long mPlantTypeIndex;

    /**
     * Each field is resolved through the base class helper with the Realm path, table, class name
     * and column name. The index goes into the final field for fast access and also into a
     * name-keyed map. The map is handed to the base class only after all thirteen entries are in
     * it.
     */
    RegisterSipResultColumnInfo(String path, Table table) {
      // The capacity of 13 matches the column count that initTable creates and validateTable
      // demands.
      final Map<String, Long> indicesMap = new HashMap<String, Long>(13);
      // Lookups follow the same order in which initTable adds the columns, starting with the
      // primary key.
      this.mPkIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mPk");
      indicesMap.put("mPk", this.mPkIndex);
      this.mIdIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mId");
      indicesMap.put("mId", this.mIdIndex);
      this.mGidIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mGid");
      indicesMap.put("mGid", this.mGidIndex);
      this.mPwdIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mPwd");
      indicesMap.put("mPwd", this.mPwdIndex);
      this.mProxyIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mProxy");
      indicesMap.put("mProxy", this.mProxyIndex);
      this.mDomainIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mDomain");
      indicesMap.put("mDomain", this.mDomainIndex);
      this.mCloudProxyIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mCloudProxy");
      indicesMap.put("mCloudProxy", this.mCloudProxyIndex);
      this.mCloudDomainIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mCloudDomain");
      indicesMap.put("mCloudDomain", this.mCloudDomainIndex);
      this.mMacIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mMac");
      indicesMap.put("mMac", this.mMacIndex);
      this.mVideoPreviewIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mVideoPreview");
      indicesMap.put("mVideoPreview", this.mVideoPreviewIndex);
      this.mConnectionTypeAllowedIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mConnectionTypeAllowed");
      indicesMap.put("mConnectionTypeAllowed", this.mConnectionTypeAllowedIndex);
      this.mProductCodeIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mProductCode");
      indicesMap.put("mProductCode", this.mProductCodeIndex);
      this.mPlantTypeIndex = getValidColumnIndex(path, table, "RegisterSipResult", "mPlantType");
      indicesMap.put("mPlantType", this.mPlantTypeIndex);

      // Runs last so the base class receives the complete map; calling it earlier would publish a
      // partial mapping.
      setIndicesMap(indicesMap);
    }
  }

  /**
   * Field names in column order, wrapped once in the static initializer and shared by every caller
   * of getFieldNames.
   */
  private final static List<String> FIELD_NAMES;
  static {
    // Built as a mutable list and then frozen, so later add or remove calls on FIELD_NAMES throw
    // UnsupportedOperationException.
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("mPk");
    fieldNames.add("mId");
    fieldNames.add("mGid");
    fieldNames.add("mPwd");
    fieldNames.add("mProxy");
    fieldNames.add("mDomain");
    fieldNames.add("mCloudProxy");
    fieldNames.add("mCloudDomain");
    fieldNames.add("mMac");
    fieldNames.add("mVideoPreview");
    fieldNames.add("mConnectionTypeAllowed");
    fieldNames.add("mProductCode");
    fieldNames.add("mPlantType");
    // The unmodifiable view is the only reference kept, so the list contents stay fixed for the
    // life of the class.
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * Typed column info for this table; the constructor's cast fails with ClassCastException if it
   * is given column info for another class.
   */
  private final RegisterSipResultColumnInfo columnInfo;
  /**
   * Holds the Realm and row this proxy is bound to. The constructor leaves both unset, so callers
   * must attach them through realmGet$proxyState before any accessor, toString, equals or hashCode
   * runs.
   */
  private final ProxyState<RegisterSipResult> proxyState;

  /**
   * Only stores column info and creates an empty state. The JSON and copyOrUpdate paths in this
   * class set the Realm and then the row on it straight after construction.
   */
  RegisterSipResultRealmProxy(ColumnInfo columnInfo) {
    this.columnInfo = (RegisterSipResultColumnInfo) columnInfo;
    this.proxyState = new ProxyState<RegisterSipResult>(RegisterSipResult.class, this);
  }

  /**
   * Each getter first calls checkIfValid on the owning Realm, then reads the cell at the cached
   * column index; the cast here is redundant, hence the suppression.
   */
  @SuppressWarnings("cast")
  public long realmGet$mPk() {
    proxyState.getRealm$realm().checkIfValid();
    return (long) proxyState.getRow$realm().getLong(columnInfo.mPkIndex);
  }

  /**
   * Writes the primary key cell directly as a long. Unlike the string setters there is no null
   * branch, because the column is created non-nullable and the parameter is a primitive.
   */
  public void realmSet$mPk(long value) {
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.mPkIndex, value);
  }

  /**
   * Returns whatever the row holds, including null, since the mId column is created nullable.
   */
  @SuppressWarnings("cast")
  public String realmGet$mId() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mIdIndex);
  }

  /**
   * Null must go through setNull, because setString is only used for non-null values. The same
   * two-branch pattern repeats in every string setter below, and it matches validateTable's rule
   * that each string column is nullable.
   */
  public void realmSet$mId(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mIdIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mIdIndex, value);
  }

  /**
   * Reads mGid by its cached index; as with the other getters, a closed or invalid Realm makes
   * checkIfValid throw before the row is touched.
   */
  @SuppressWarnings("cast")
  public String realmGet$mGid() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mGidIndex);
  }

  /**
   * Returns early after setNull so the non-null write is skipped for null input.
   */
  public void realmSet$mGid(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mGidIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mGidIndex, value);
  }

  /**
   * mPwd is read like every other string column, as a plain string from the row at mPwdIndex.
   */
  @SuppressWarnings("cast")
  public String realmGet$mPwd() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mPwdIndex);
  }

  public void realmSet$mPwd(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mPwdIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mPwdIndex, value);
  }

  /**
   * Getter for mProxy; its index comes from the column info built for this table, not from a name
   * lookup on each call.
   */
  @SuppressWarnings("cast")
  public String realmGet$mProxy() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mProxyIndex);
  }

  /**
   * Clears or sets mProxy. Every write goes straight to the bound row, so callers need the Realm
   * transaction that Realm requires for writes.
   */
  public void realmSet$mProxy(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mProxyIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mProxyIndex, value);
  }

  /**
   * Reads mDomain after the same Realm validity check.
   */
  @SuppressWarnings("cast")
  public String realmGet$mDomain() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mDomainIndex);
  }

  public void realmSet$mDomain(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mDomainIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mDomainIndex, value);
  }

  /**
   * mCloudProxy getter, using the same row and index pattern as mProxy.
   */
  @SuppressWarnings("cast")
  public String realmGet$mCloudProxy() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCloudProxyIndex);
  }

  public void realmSet$mCloudProxy(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mCloudProxyIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mCloudProxyIndex, value);
  }

  /**
   * mCloudDomain getter; a stored null comes back as null, not as an empty string.
   */
  @SuppressWarnings("cast")
  public String realmGet$mCloudDomain() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCloudDomainIndex);
  }

  public void realmSet$mCloudDomain(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mCloudDomainIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mCloudDomainIndex, value);
  }

  /**
   * mMac getter, read by its cached column index.
   */
  @SuppressWarnings("cast")
  public String realmGet$mMac() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mMacIndex);
  }

  public void realmSet$mMac(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mMacIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mMacIndex, value);
  }

  /**
   * mVideoPreview is stored and returned as a string column.
   */
  @SuppressWarnings("cast")
  public String realmGet$mVideoPreview() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mVideoPreviewIndex);
  }

  public void realmSet$mVideoPreview(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mVideoPreviewIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mVideoPreviewIndex, value);
  }

  /**
   * mConnectionTypeAllowed is held as a nullable string, not as a number or flag.
   */
  @SuppressWarnings("cast")
  public String realmGet$mConnectionTypeAllowed() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mConnectionTypeAllowedIndex);
  }

  public void realmSet$mConnectionTypeAllowed(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mConnectionTypeAllowedIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mConnectionTypeAllowedIndex, value);
  }

  /**
   * mProductCode getter, read by index like the others.
   */
  @SuppressWarnings("cast")
  public String realmGet$mProductCode() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mProductCodeIndex);
  }

  public void realmSet$mProductCode(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mProductCodeIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mProductCodeIndex, value);
  }

  /**
   * The last of the twelve string getters; toString renders a null from any of them as the text
   * null.
   */
  @SuppressWarnings("cast")
  public String realmGet$mPlantType() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mPlantTypeIndex);
  }

  /**
   * The last setter; each setter writes through to the row straight away, with nothing buffered in
   * the proxy.
   */
  public void realmSet$mPlantType(String value) {
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.mPlantTypeIndex);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.mPlantTypeIndex, value);
  }

  /**
   * Creates the table only when it is absent. It adds the thirteen columns in FIELD_NAMES order,
   * then the search index and the primary key on mPk. An existing table is returned untouched
   * without checking its columns; validateTable is the method that checks shape and types.
   */
  public static Table initTable(ImplicitTransaction transaction) {
    if (!transaction.hasTable("class_RegisterSipResult")) {
      // This branch runs only when hasTable was false, so the table obtained here has no columns
      // yet and all thirteen are added below.
      Table table = transaction.getTable("class_RegisterSipResult");
      // The primary key column is added as non-nullable; the twelve string columns after it are
      // nullable, which lets their setters store null.
      table.addColumn(RealmFieldType.INTEGER, "mPk", Table.NOT_NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mId", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mGid", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mPwd", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mProxy", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mDomain", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mCloudProxy", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mCloudDomain", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mMac", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mVideoPreview", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mConnectionTypeAllowed", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mProductCode", Table.NULLABLE);
      table.addColumn(RealmFieldType.STRING, "mPlantType", Table.NULLABLE);
      // The search index is added before the primary key is set; validateTable later fails if
      // either is missing on mPk.
      table.addSearchIndex(table.getColumnIndex("mPk"));
      table.setPrimaryKey("mPk");
      return table;
    }
    // For an existing table the same getTable call simply returns it, with no columns added.
    return transaction.getTable("class_RegisterSipResult");
  }

  /**
   * Checks an existing file against this model and returns column info on success. The first
   * failed check throws, so the order of checks decides which message the caller sees. The order
   * is: table presence, exact column count, then presence, type and nullability per field. mPk
   * also gets checks for null rows, primary key and search index.
   */
  public static RegisterSipResultColumnInfo validateTable(ImplicitTransaction transaction) {
    if (!transaction.hasTable("class_RegisterSipResult")) {
      // A missing table is reported as a RealmMigrationNeededException carrying the file path.
      throw new RealmMigrationNeededException(transaction.getPath(), "The RegisterSipResult class is missing from the schema for this Realm.");
    }
    Table table = transaction.getTable("class_RegisterSipResult");
    // The count is checked before any names. A table with 14 columns fails here with "expected 13
    // but was 14" even if all thirteen expected names exist.
    if (table.getColumnCount() != 13) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 13 but was " + table.getColumnCount());
    }
    // Maps name to type for columns 0 to 12. Since the count is now exactly 13, this covers every
    // column in the table.
    Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
    for (long i = 0; i < 13; i++) {
      columnTypes.put(table.getColumnName(i), table.getColumnType(i));
    }

    // Built before the per-field checks because the nullability, null-search and other checks
    // below need its column indices.
    final RegisterSipResultColumnInfo columnInfo = new RegisterSipResultColumnInfo(transaction.getPath(), table);

    // Presence of mPk in the name map is checked before its type, so a missing column gives the
    // missing-field message rather than a type error.
    if (!columnTypes.containsKey("mPk")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mPk' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mPk") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'mPk' in existing Realm file.");
    }
    // A nullable mPk column is tolerated only if no row holds null in it. If findFirstNull finds a
    // row, an IllegalStateException is thrown instead of a migration exception.
    if (table.isColumnNullable(columnInfo.mPkIndex) && table.findFirstNull(columnInfo.mPkIndex) != io.realm.internal.Table.NO_MATCH) {
      throw new IllegalStateException("Cannot migrate an object with null value in field 'mPk'. Either maintain the same type for primary key field 'mPk', or remove the object with null value before migration.");
    }
    // The table's primary key must be exactly the mPk column; a key on any other column fails
    // here.
    if (table.getPrimaryKey() != table.getColumnIndex("mPk")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'mPk' in existing Realm file. Add @PrimaryKey.");
    }
    // The search index check comes after the primary key check, so a table lacking both reports
    // the missing primary key first.
    if (!table.hasSearchIndex(table.getColumnIndex("mPk"))) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'mPk' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
    }
    if (!columnTypes.containsKey("mId")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mId") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mId' in existing Realm file.");
    }
    // Each string column must be nullable. A non-nullable column fails here, because the setters
    // rely on setNull for null values.
    if (!table.isColumnNullable(columnInfo.mIdIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mId' is required. Either set @Required to field 'mId' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mGid")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mGid' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mGid") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mGid' in existing Realm file.");
    }
    // Same three checks as for mId: present, STRING, nullable.
    if (!table.isColumnNullable(columnInfo.mGidIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mGid' is required. Either set @Required to field 'mGid' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mPwd")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mPwd' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mPwd") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mPwd' in existing Realm file.");
    }
    // The mPwd column is held to the same nullable-string rule.
    if (!table.isColumnNullable(columnInfo.mPwdIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mPwd' is required. Either set @Required to field 'mPwd' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mProxy")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mProxy' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mProxy") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mProxy' in existing Realm file.");
    }
    if (!table.isColumnNullable(columnInfo.mProxyIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mProxy' is required. Either set @Required to field 'mProxy' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mDomain")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mDomain' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mDomain") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mDomain' in existing Realm file.");
    }
    // mDomain must also be a nullable string column.
    if (!table.isColumnNullable(columnInfo.mDomainIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mDomain' is required. Either set @Required to field 'mDomain' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mCloudProxy")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mCloudProxy' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mCloudProxy") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mCloudProxy' in existing Realm file.");
    }
    if (!table.isColumnNullable(columnInfo.mCloudProxyIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mCloudProxy' is required. Either set @Required to field 'mCloudProxy' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mCloudDomain")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mCloudDomain' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mCloudDomain") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mCloudDomain' in existing Realm file.");
    }
    // mCloudDomain checks mirror mDomain's.
    if (!table.isColumnNullable(columnInfo.mCloudDomainIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mCloudDomain' is required. Either set @Required to field 'mCloudDomain' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mMac")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mMac' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mMac") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mMac' in existing Realm file.");
    }
    if (!table.isColumnNullable(columnInfo.mMacIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mMac' is required. Either set @Required to field 'mMac' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mVideoPreview")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mVideoPreview' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mVideoPreview") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mVideoPreview' in existing Realm file.");
    }
    // mVideoPreview is expected to be a STRING column; any other stored type fails the previous
    // check.
    if (!table.isColumnNullable(columnInfo.mVideoPreviewIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mVideoPreview' is required. Either set @Required to field 'mVideoPreview' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mConnectionTypeAllowed")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mConnectionTypeAllowed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mConnectionTypeAllowed") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mConnectionTypeAllowed' in existing Realm file.");
    }
    if (!table.isColumnNullable(columnInfo.mConnectionTypeAllowedIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mConnectionTypeAllowed' is required. Either set @Required to field 'mConnectionTypeAllowed' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mProductCode")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mProductCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mProductCode") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mProductCode' in existing Realm file.");
    }
    // mProductCode has no extra constraints beyond being a nullable string.
    if (!table.isColumnNullable(columnInfo.mProductCodeIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mProductCode' is required. Either set @Required to field 'mProductCode' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("mPlantType")) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mPlantType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("mPlantType") != RealmFieldType.STRING) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mPlantType' in existing Realm file.");
    }
    // This is the final check; reaching the return means all thirteen columns match name, type and
    // nullability.
    if (!table.isColumnNullable(columnInfo.mPlantTypeIndex)) {
      throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mPlantType' is required. Either set @Required to field 'mPlantType' or migrate using RealmObjectSchema.setNullable().");
    }
    // The returned indices are the ones proxies for this table will use for every access.
    return columnInfo;
  }

  /**
   * Same literal used by initTable and validateTable; the three must stay in sync or lookups hit a
   * different table.
   */
  public static String getTableName() {
    return "class_RegisterSipResult";
  }

  /**
   * Returns the shared unmodifiable list itself, not a copy.
   */
  public static List<String> getFieldNames() {
    return FIELD_NAMES;
  }

  /**
   * When update is true, finds an existing row by the JSON mPk and wraps it in a fresh proxy.
   * Otherwise it creates a new object, keyed from JSON when mPk is present. It then writes each
   * field the JSON contains. Keys absent from the JSON leave the row's current values untouched,
   * which is what lets a partial JSON update an existing row.
   */
  @SuppressWarnings("cast")
  public static com.pelmeto.rx.RegisterSipResult createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
      throws JSONException {
    com.pelmeto.rx.RegisterSipResult obj = null;
    if (update) {
      Table table = realm.getTable(com.pelmeto.rx.RegisterSipResult.class);
      long pkColumnIndex = table.getPrimaryKey();
      long rowIndex = TableOrView.NO_MATCH;
      // org.json's isNull is true both for a missing key and for an explicit null, so in either
      // case rowIndex stays NO_MATCH and a new object is created below.
      if (!json.isNull("mPk")) {
        rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("mPk"));
      }
      // A found row gets its proxy bound to this Realm first and then to the row, matching the
      // order the proxy constructor expects callers to follow.
      if (rowIndex != TableOrView.NO_MATCH) {
        final ColumnInfo columnInfo = realm.schema.getColumnInfo(com.pelmeto.rx.RegisterSipResult.class);
        obj = new io.realm.RegisterSipResultRealmProxy(columnInfo);
        ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
        ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
      }
    }
    // obj is still null when update is false or when no row matched the JSON key.
    if (obj == null) {
      // The object is created in one of three ways: with an explicit null key, with the JSON long
      // as key, or with no key argument when the JSON has no mPk at all.
      if (json.has("mPk")) {
        if (json.isNull("mPk")) {
          obj = (io.realm.RegisterSipResultRealmProxy) realm.createObject(com.pelmeto.rx.RegisterSipResult.class, null);
        } else {
          obj = (io.realm.RegisterSipResultRealmProxy) realm.createObject(com.pelmeto.rx.RegisterSipResult.class, (Object) json.getLong("mPk"));
        }
      } else {
        obj = (io.realm.RegisterSipResultRealmProxy) realm.createObject(com.pelmeto.rx.RegisterSipResult.class);
      }
    }
    // mPk is set again even when it was just used to find or create the row. With the update path
    // and {"mPk": 7}, row 7 is found and then written 7 again. An explicit null throws
    // IllegalArgumentException.
    if (json.has("mPk")) {
      if (json.isNull("mPk")) {
        throw new IllegalArgumentException("Trying to set non-nullable field mPk to null.");
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPk((long) json.getLong("mPk"));
      }
    }
    // The rule for every string field: an absent key skips the field, JSON null calls the setter
    // with null (clearing the column), and anything else is read with getString.
    if (json.has("mId")) {
      if (json.isNull("mId")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mId(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mId((String) json.getString("mId"));
      }
    }
    // Same three-way handling for mGid.
    if (json.has("mGid")) {
      if (json.isNull("mGid")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mGid(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mGid((String) json.getString("mGid"));
      }
    }
    if (json.has("mPwd")) {
      if (json.isNull("mPwd")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPwd(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPwd((String) json.getString("mPwd"));
      }
    }
    // mProxy follows the same has, isNull, getString sequence.
    if (json.has("mProxy")) {
      if (json.isNull("mProxy")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mProxy(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mProxy((String) json.getString("mProxy"));
      }
    }
    if (json.has("mDomain")) {
      if (json.isNull("mDomain")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mDomain(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mDomain((String) json.getString("mDomain"));
      }
    }
    if (json.has("mCloudProxy")) {
      if (json.isNull("mCloudProxy")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mCloudProxy(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mCloudProxy((String) json.getString("mCloudProxy"));
      }
    }
    // mCloudDomain is only written when its key is present.
    if (json.has("mCloudDomain")) {
      if (json.isNull("mCloudDomain")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mCloudDomain(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mCloudDomain((String) json.getString("mCloudDomain"));
      }
    }
    if (json.has("mMac")) {
      if (json.isNull("mMac")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mMac(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mMac((String) json.getString("mMac"));
      }
    }
    if (json.has("mVideoPreview")) {
      if (json.isNull("mVideoPreview")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mVideoPreview(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mVideoPreview((String) json.getString("mVideoPreview"));
      }
    }
    // For example, {"mConnectionTypeAllowed": null} clears the column, while omitting the key
    // keeps its stored value.
    if (json.has("mConnectionTypeAllowed")) {
      if (json.isNull("mConnectionTypeAllowed")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mConnectionTypeAllowed(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mConnectionTypeAllowed((String) json.getString("mConnectionTypeAllowed"));
      }
    }
    if (json.has("mProductCode")) {
      if (json.isNull("mProductCode")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mProductCode(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mProductCode((String) json.getString("mProductCode"));
      }
    }
    // The last field; after it the object holds every value the JSON supplied.
    if (json.has("mPlantType")) {
      if (json.isNull("mPlantType")) {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPlantType(null);
      } else {
        ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPlantType((String) json.getString("mPlantType"));
      }
    }
    // Returns the managed object, whether it was found or created.
    return obj;
  }

  /**
   * Always creates a new object before reading anything, without a key argument and with no lookup
   * of existing rows. It then walks the object's members in stream order, so JSON keys may appear
   * in any order. A later duplicate key overwrites the earlier value, and unknown keys are
   * skipped.
   */
  @SuppressWarnings("cast")
  public static com.pelmeto.rx.RegisterSipResult createUsingJsonStream(Realm realm, JsonReader reader)
      throws IOException {
    com.pelmeto.rx.RegisterSipResult obj = realm.createObject(com.pelmeto.rx.RegisterSipResult.class);
    // The reader must be positioned at the start of a JSON object, or beginObject throws.
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("mPk")) {
        // peek lets a null token be told apart before reading. The null is consumed with skipValue
        // and then rejected, because mPk cannot be null.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field mPk to null.");
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPk((long) reader.nextLong());
        }
      } else if (name.equals("mId")) {
        // The NULL token is skipped before the field is cleared, so the reader moves past it;
        // without the skip the next nextName call would fail.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mId(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mId((String) reader.nextString());
        }
      } else if (name.equals("mGid")) {
        // mGid uses the same peek, skip and clear sequence.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mGid(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mGid((String) reader.nextString());
        }
      } else if (name.equals("mPwd")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPwd(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPwd((String) reader.nextString());
        }
      } else if (name.equals("mProxy")) {
        // Strings are read with nextString only after peek has ruled out NULL.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mProxy(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mProxy((String) reader.nextString());
        }
      } else if (name.equals("mDomain")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mDomain(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mDomain((String) reader.nextString());
        }
      } else if (name.equals("mCloudProxy")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mCloudProxy(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mCloudProxy((String) reader.nextString());
        }
      } else if (name.equals("mCloudDomain")) {
        // Same handling for mCloudDomain.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mCloudDomain(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mCloudDomain((String) reader.nextString());
        }
      } else if (name.equals("mMac")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mMac(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mMac((String) reader.nextString());
        }
      } else if (name.equals("mVideoPreview")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mVideoPreview(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mVideoPreview((String) reader.nextString());
        }
      } else if (name.equals("mConnectionTypeAllowed")) {
        // For example, "mConnectionTypeAllowed": null clears the column and
        // "mConnectionTypeAllowed": "x" stores x.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mConnectionTypeAllowed(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mConnectionTypeAllowed((String) reader.nextString());
        }
      } else if (name.equals("mProductCode")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mProductCode(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mProductCode((String) reader.nextString());
        }
      } else if (name.equals("mPlantType")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPlantType(null);
        } else {
          ((RegisterSipResultRealmProxyInterface) obj).realmSet$mPlantType((String) reader.nextString());
        }
      } else {
        // Unknown names have their whole value consumed, nested objects or arrays included, which
        // keeps the reader aligned for the next name.
        reader.skipValue();
      }
    }
    // Reached once hasNext is false, so the reader sits on the closing brace that endObject
    // expects.
    reader.endObject();
    // The returned object is managed by the given Realm; fields whose keys never appeared keep
    // whatever values createObject gave them.
    return obj;
  }

  /**
   * Turns any RegisterSipResult into one managed by this Realm. It rejects proxies from a Realm on
   * another thread and returns proxies from a Realm with the same path unchanged. With update, a
   * row matching the key is overwritten through update; otherwise copy inserts a new row.
   */
  public static com.pelmeto.rx.RegisterSipResult copyOrUpdate(Realm realm, com.pelmeto.rx.RegisterSipResult object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    // Only proxies that are attached to a Realm are checked. Thread ids must match, because
    // managed objects cannot cross threads.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
      throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
    }
    // The same path means the object already lives in this Realm file, so it is returned as is
    // with no copy and no cache entry.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      return object;
    }
    com.pelmeto.rx.RegisterSipResult realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.getTable(com.pelmeto.rx.RegisterSipResult.class);
      long pkColumnIndex = table.getPrimaryKey();
      // The key is read from the incoming object through the proxy interface and looked up in the
      // primary key column.
      long rowIndex = table.findFirstLong(pkColumnIndex, ((RegisterSipResultRealmProxyInterface) object).realmGet$mPk());
      if (rowIndex == TableOrView.NO_MATCH) {
        // No matching row, so the call falls through to copy, which creates a row with this key.
        canUpdate = false;
      } else {
        final ColumnInfo columnInfo = realm.schema.getColumnInfo(com.pelmeto.rx.RegisterSipResult.class);
        realmObject = new io.realm.RegisterSipResultRealmProxy(columnInfo);
        ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
        ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
        // Records source-to-managed in the caller's cache before fields are written.
        cache.put(object, (RealmObjectProxy) realmObject);
      }
    }
    // copy receives the caller's original update flag, not canUpdate, so a missing row on an
    // update call still reaches copy with update true.
    return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
  }

  /**
   * Creates a row keyed by the source's mPk, registers it in the cache, then copies all thirteen
   * fields, mPk again included. It does not check whether the key is already in use.
   */
  public static com.pelmeto.rx.RegisterSipResult copy(Realm realm, com.pelmeto.rx.RegisterSipResult newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
    com.pelmeto.rx.RegisterSipResult realmObject = realm.createObject(com.pelmeto.rx.RegisterSipResult.class, ((RegisterSipResultRealmProxyInterface) newObject).realmGet$mPk());
    // The cache entry is made before any field copy, so the cache already holds the new object
    // while the fields are being written.
    cache.put(newObject, (RealmObjectProxy) realmObject);
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mPk(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mPk());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mId(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mId());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mGid(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mGid());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mPwd(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mPwd());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mProxy(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mProxy());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mDomain(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mDomain());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mCloudProxy(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mCloudProxy());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mCloudDomain(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mCloudDomain());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mMac(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mMac());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mVideoPreview(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mVideoPreview());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mConnectionTypeAllowed(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mConnectionTypeAllowed());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mProductCode(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mProductCode());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mPlantType(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mPlantType());
    // Returns the new managed object; the source object itself is not modified by the copy.
    return realmObject;
  }

  /**
   * Builds an unmanaged copy, or returns null when currentDepth exceeds maxDepth or the input is
   * null. The cache is keyed by the managed object and records the shallowest depth seen. For
   * example, if an object is first copied at depth 3 and then reached at depth 1, then 1 < 3, so
   * its fields are copied again into the same instance and minDepth drops to 1.
   */
  public static com.pelmeto.rx.RegisterSipResult createDetachedCopy(com.pelmeto.rx.RegisterSipResult realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
    // For example, with maxDepth 0, depth 0 still gets a copy while depth 1 returns null.
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    CacheData<RealmModel> cachedObject = cache.get(realmObject);
    com.pelmeto.rx.RegisterSipResult unmanagedObject;
    if (cachedObject != null) {
      // Reuse cached object or recreate it because it was encountered at a lower depth.
      if (currentDepth >= cachedObject.minDepth) {
        // Already copied at this depth or a shallower one, so the cached instance is returned
        // without copying fields again.
        return (com.pelmeto.rx.RegisterSipResult)cachedObject.object;
      } else {
        unmanagedObject = (com.pelmeto.rx.RegisterSipResult)cachedObject.object;
        // The instance is kept, so earlier references stay valid, and its recorded depth is
        // lowered before the fields are rewritten below.
        cachedObject.minDepth = currentDepth;
      }
    } else {
      // First visit: a plain model instance is created and cached with its depth before the fields
      // are filled.
      unmanagedObject = new com.pelmeto.rx.RegisterSipResult();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    }
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mPk(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mPk());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mId(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mId());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mGid(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mGid());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mPwd(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mPwd());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mProxy(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mProxy());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mDomain(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mDomain());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mCloudProxy(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mCloudProxy());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mCloudDomain(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mCloudDomain());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mMac(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mMac());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mVideoPreview(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mVideoPreview());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mConnectionTypeAllowed(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mConnectionTypeAllowed());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mProductCode(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mProductCode());
    ((RegisterSipResultRealmProxyInterface) unmanagedObject).realmSet$mPlantType(((RegisterSipResultRealmProxyInterface) realmObject).realmGet$mPlantType());
    // Every field, mPk included, is copied from the managed object to the unmanaged one.
    return unmanagedObject;
  }

  /**
   * Overwrites the twelve string fields of an existing managed row from newObject. mPk is left
   * alone because copyOrUpdate found this row by that same key, so the values already match. Null
   * source values clear the columns.
   */
  static com.pelmeto.rx.RegisterSipResult update(Realm realm, com.pelmeto.rx.RegisterSipResult realmObject, com.pelmeto.rx.RegisterSipResult newObject, Map<RealmModel, RealmObjectProxy> cache) {
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mId(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mId());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mGid(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mGid());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mPwd(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mPwd());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mProxy(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mProxy());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mDomain(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mDomain());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mCloudProxy(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mCloudProxy());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mCloudDomain(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mCloudDomain());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mMac(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mMac());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mVideoPreview(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mVideoPreview());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mConnectionTypeAllowed(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mConnectionTypeAllowed());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mProductCode(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mProductCode());
    ((RegisterSipResultRealmProxyInterface) realmObject).realmSet$mPlantType(((RegisterSipResultRealmProxyInterface) newObject).realmGet$mPlantType());
    // Returns the same managed object it was given, now holding newObject's values.
    return realmObject;
  }

  /**
   * Renders the object as, for example, "RegisterSipResult =
   * [{mPk:7},{mId:null},...,{mPlantType:x}]". Each field sits in braces in column order, separated
   * by commas, and nulls appear as the text null.
   */
  @Override
  @SuppressWarnings("ArrayToString")
  public String toString() {
    // Checked first so an object whose row or Realm is no longer valid yields a fixed text instead
    // of a failed read.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    // Fields are appended in the same order as FIELD_NAMES.
    StringBuilder stringBuilder = new StringBuilder("RegisterSipResult = [");
    stringBuilder.append("{mPk:");
    stringBuilder.append(realmGet$mPk());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mId:");
    // The ternary calls the getter twice per field, so each string is read from the row twice.
    stringBuilder.append(realmGet$mId() != null ? realmGet$mId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mGid:");
    stringBuilder.append(realmGet$mGid() != null ? realmGet$mGid() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mPwd:");
    stringBuilder.append(realmGet$mPwd() != null ? realmGet$mPwd() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mProxy:");
    stringBuilder.append(realmGet$mProxy() != null ? realmGet$mProxy() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mDomain:");
    stringBuilder.append(realmGet$mDomain() != null ? realmGet$mDomain() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mCloudProxy:");
    stringBuilder.append(realmGet$mCloudProxy() != null ? realmGet$mCloudProxy() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mCloudDomain:");
    stringBuilder.append(realmGet$mCloudDomain() != null ? realmGet$mCloudDomain() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mMac:");
    stringBuilder.append(realmGet$mMac() != null ? realmGet$mMac() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mVideoPreview:");
    stringBuilder.append(realmGet$mVideoPreview() != null ? realmGet$mVideoPreview() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mConnectionTypeAllowed:");
    stringBuilder.append(realmGet$mConnectionTypeAllowed() != null ? realmGet$mConnectionTypeAllowed() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mProductCode:");
    stringBuilder.append(realmGet$mProductCode() != null ? realmGet$mProductCode() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mPlantType:");
    stringBuilder.append(realmGet$mPlantType() != null ? realmGet$mPlantType() : "null");
    stringBuilder.append("}");
    // Closes the list after mPlantType; there is no trailing comma.
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Lets the static helpers in this class and outside code attach a Realm and row, and read them
   * back.
   */
  @Override
  public ProxyState realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Combines Realm path, table name and row index with the 17 and 31 scheme, so it agrees with
   * equals. The long index is folded to int by xoring its halves: index 5 gives 5 ^ 0 = 5. The
   * Realm and row must be attached before this is called.
   */
  @Override
  public int hashCode() {
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = proxyState.getRow$realm().getTable().getName();
    long rowIndex = proxyState.getRow$realm().getIndex();

    int result = 17;
    // A null path or name contributes 0 instead of throwing.
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // The shift by 32 mixes the high half of the index into the low half before the int cast.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  /**
   * Two proxies are equal when they share class, Realm path, table name and row index. Field
   * values are never compared, so two separately created proxies for the same row are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class comparison means a plain RegisterSipResult never equals a proxy, even with
    // identical field values.
    if (o == null || getClass() != o.getClass()) return false;

    RegisterSipResultRealmProxy aRegisterSipResult = (RegisterSipResultRealmProxy)o;

    String path = proxyState.getRealm$realm().getPath();
    String otherPath = aRegisterSipResult.proxyState.getRealm$realm().getPath();
    // A null-safe comparison: two null paths count as equal, while null against non-null does not.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;


    String tableName = proxyState.getRow$realm().getTable().getName();
    String otherTableName = aRegisterSipResult.proxyState.getRow$realm().getTable().getName();
    // Table names are compared the same null-safe way.
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;


    // Row index is checked last; different rows in the same table make the proxies unequal.
    if (proxyState.getRow$realm().getIndex() != aRegisterSipResult.proxyState.getRow$realm().getIndex()) return false;

    return true;
  }

}
