/*
 * Stand-in for io.realm.RealmFieldType (Realm Java 1.x): the column types of the app's model fields.
 */
package io.realm;

import java.util.Date;

public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING, BINARY, DATE;

    static RealmFieldType of(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class) {
            return INTEGER;
        }
        if (type == boolean.class || type == Boolean.class) {
            return BOOLEAN;
        }
        if (type == String.class) {
            return STRING;
        }
        if (type == byte[].class) {
            return BINARY;
        }
        if (type == Date.class) {
            return DATE;
        }
        throw new IllegalArgumentException("Unsupported field type: " + type.getName());
    }
}
