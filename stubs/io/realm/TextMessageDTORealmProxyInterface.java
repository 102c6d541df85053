/*
 * Stand-in for io.realm.TextMessageDTORealmProxyInterface, which Realm's annotation processor
 * generates: the field accessors that com.pelmeto.inbox.TextMessageDTO implements.
 */
package io.realm;

import java.util.Date;

public interface TextMessageDTORealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$from();
    void realmSet$from(String value);
    String realmGet$digest();
    void realmSet$digest(String value);
    Date realmGet$date();
    void realmSet$date(Date value);
    boolean realmGet$read();
    void realmSet$read(boolean value);
    int realmGet$senderId();
    void realmSet$senderId(int value);
    String realmGet$attachment();
    void realmSet$attachment(String value);
    String realmGet$mCloudDomain();
    void realmSet$mCloudDomain(String value);
}
