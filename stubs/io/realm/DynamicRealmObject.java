/*
 * Stand-in for io.realm.DynamicRealmObject (Realm Java 1.x): one stored object read and written by
 * field name during a migration.
 */
package io.realm;

public class DynamicRealmObject {

    private final RealmObjectSchema schema;
    private final RealmObject row;

    DynamicRealmObject(RealmObjectSchema schema, RealmObject row) {
        this.schema = schema;
        this.row = row;
    }

    public void setString(String fieldName, String value) {
        schema.checkType(fieldName, RealmFieldType.STRING);
        schema.setValue(row, fieldName, value);
    }

    public int getInt(String fieldName) {
        schema.checkType(fieldName, RealmFieldType.INTEGER);
        return ((Number) schema.getValue(row, fieldName)).intValue();
    }
}
