/*
 * Stand-in for io.realm.RealmObjectSchema (Realm Java 1.x): the fields of one stored class during
 * a migration. It starts from the model class's Java fields (the in-memory store always holds the
 * current classes), so adding a field the class has keeps its values, and removing one it lacks
 * changes nothing. Values of fields the class does not have live in the schema until the migration ends.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    private final DynamicRealm realm;
    private final Class<?> clazz;
    private final Map<String, RealmFieldType> fields = new LinkedHashMap<>();
    private final Map<Object, Map<String, Object>> extraValues = new IdentityHashMap<>();
    private String primaryKey;

    RealmObjectSchema(DynamicRealm realm, Class<?> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        for (Field f : RealmStore.fields(clazz)) {
            fields.put(f.getName(), RealmFieldType.of(f.getType()));
        }
        Field pk = RealmStore.primaryKey(clazz);
        primaryKey = pk == null ? null : pk.getName();
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(fields.keySet());
    }

    public RealmFieldType getFieldType(String fieldName) {
        checkField(fieldName);
        return fields.get(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (!fields.containsKey(fieldName)) {
            fields.put(fieldName, RealmFieldType.of(fieldType));
        }
        return this;
    }

    /** Drops the field and its values. */
    public RealmObjectSchema removeField(String fieldName) {
        if (fields.containsKey(fieldName)) {
            for (RealmObject row : rows()) {
                clearValue(row, fieldName);
            }
            fields.remove(fieldName);
            if (fieldName.equals(primaryKey)) {
                primaryKey = null;
            }
        }
        return this;
    }

    /** Moves the field's values to the new name. */
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkField(currentFieldName);
        if (fields.containsKey(newFieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + clazz.getSimpleName() + "': " + newFieldName);
        }
        Map<String, RealmFieldType> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, RealmFieldType> e : fields.entrySet()) {
            renamed.put(e.getKey().equals(currentFieldName) ? newFieldName : e.getKey(), e.getValue());
        }
        Map<RealmObject, Object> moved = new IdentityHashMap<>();
        for (RealmObject row : rows()) {
            moved.put(row, getValue(row, currentFieldName));
            clearValue(row, currentFieldName);
        }
        fields.clear();
        fields.putAll(renamed);
        for (Map.Entry<RealmObject, Object> e : moved.entrySet()) {
            setValue(e.getKey(), newFieldName, e.getValue());
        }
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        return this;
    }

    /** Makes the field the primary key; its values must be unique. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkField(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException(clazz.getSimpleName() + " already has a primary key: " + primaryKey);
        }
        Set<Object> seen = new LinkedHashSet<>();
        for (RealmObject row : rows()) {
            if (!seen.add(getValue(row, fieldName))) {
                throw new IllegalArgumentException("Field '" + fieldName + "' has duplicate values: " + getValue(row, fieldName));
            }
        }
        primaryKey = fieldName;
        return this;
    }

    /** Calls function once for every stored object of this class. */
    public RealmObjectSchema transform(Function function) {
        for (RealmObject row : rows()) {
            function.apply(new DynamicRealmObject(this, row));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    // ---- values ----

    private List<RealmObject> rows() {
        synchronized (realm.store) {
            return new ArrayList<>(realm.store.rows(clazz));
        }
    }

    void checkField(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in '" + clazz.getSimpleName() + "'.");
        }
    }

    void checkType(String fieldName, RealmFieldType type) {
        if (getFieldType(fieldName) != type) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is " + fields.get(fieldName) + ", not " + type + ".");
        }
    }

    /** The model's own field, if it has one with this name and type. */
    private Field javaField(String fieldName) {
        Field f = RealmStore.field(clazz, fieldName);
        return f != null && RealmFieldType.of(f.getType()) == fields.get(fieldName) ? f : null;
    }

    Object getValue(RealmObject row, String fieldName) {
        Field f = javaField(fieldName);
        if (f != null) {
            return RealmStore.get(f, row);
        }
        Map<String, Object> extra = extraValues.get(row);
        if (extra != null && extra.containsKey(fieldName)) {
            return extra.get(fieldName);
        }
        RealmFieldType type = fields.get(fieldName);
        return type == RealmFieldType.INTEGER ? (Object) 0L : type == RealmFieldType.BOOLEAN ? (Object) false : null;
    }

    void setValue(RealmObject row, String fieldName, Object value) {
        Field f = javaField(fieldName);
        if (f != null) {
            if (value instanceof Number && f.getType() == int.class) {
                value = ((Number) value).intValue();
            }
            RealmStore.set(f, row, value);
            return;
        }
        Map<String, Object> extra = extraValues.get(row);
        if (extra == null) {
            extra = new HashMap<>();
            extraValues.put(row, extra);
        }
        extra.put(fieldName, value);
    }

    private void clearValue(RealmObject row, String fieldName) {
        Field f = javaField(fieldName);
        if (f != null) {
            RealmStore.set(f, row, RealmStore.defaultValue(f.getType()));
        }
        Map<String, Object> extra = extraValues.get(row);
        if (extra != null) {
            extra.remove(fieldName);
        }
    }
}
