/*
 * Routes each Realm request about a persistent model class to the generated proxy class for one of
 * nine model types. Each method taking a class first calls checkClass. It then walks a fixed chain
 * of class-equality tests and delegates to a static method or constructor on the matching
 * RealmProxy class. If the class matches no branch, the method throws the exception built by
 * getMissingProxyClassException. copyOrUpdate and createDetachedCopy instead work out the class
 * from the object passed in, and skip checkClass. The only state is the fixed set of model
 * classes, built once when the class loads and shared by every call.
 */
package io.realm;

import android.util.JsonReader;

import com.pelmeto.bookmark.BookmarkItemDescriptor;
import com.pelmeto.inbox.CallHistoryDTO;
import com.pelmeto.inbox.TextMessageDTO;
import com.pelmeto.inbox.VideoMessageDTO;
import com.pelmeto.persist.BitmapResolvMap;
import com.pelmeto.persist.NameResolvMap;
import com.pelmeto.rx.ConnectWifiResult;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module annotation, together with the subclassing of RealmProxyMediator, makes this class the
 * single place where class-keyed framework calls are turned into calls on concrete proxies.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Holds the same nine classes that the dispatch chains test. A class added here without a
     * matching branch in each method would get past the membership step and then reach the final
     * throw.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet keeps no order, so the order of the add calls below has no effect on iteration
        // or lookup.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(BitmapResolvMap.class);
        modelClasses.add(ConnectWifiResult.class);
        modelClasses.add(BookmarkItemDescriptor.class);
        modelClasses.add(RegisterSipResult.class);
        modelClasses.add(TextMessageDTO.class);
        modelClasses.add(NameResolvMap.class);
        modelClasses.add(NicknameItem.class);
        modelClasses.add(CallHistoryDTO.class);
        modelClasses.add(VideoMessageDTO.class);
        // Only the unmodifiable view is kept, and the local HashSet goes out of scope after this
        // block. The set therefore cannot change after class initialisation, and getModelClasses
        // can hand out the same instance without copying it.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Table createTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        // Runs before any branch is tried, so the membership step happens before table creation.
        checkClass(clazz);

        // Class.equals is identity for Class objects, and the nine classes are distinct, so at
        // most one branch can match and reordering the branches does not change the result. For
        // example, NicknameItem.class fails the first six tests and matches the seventh.
        if (clazz.equals(BitmapResolvMap.class)) {
            // The caller's transaction is passed straight to the proxy, so table creation happens
            // within whatever transaction the caller already holds.
            return BitmapResolvMapRealmProxy.initTable(transaction);
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return ConnectWifiResultRealmProxy.initTable(transaction);
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return BookmarkItemDescriptorRealmProxy.initTable(transaction);
        } else if (clazz.equals(RegisterSipResult.class)) {
            return RegisterSipResultRealmProxy.initTable(transaction);
        } else if (clazz.equals(TextMessageDTO.class)) {
            return TextMessageDTORealmProxy.initTable(transaction);
        } else if (clazz.equals(NameResolvMap.class)) {
            return NameResolvMapRealmProxy.initTable(transaction);
        } else if (clazz.equals(NicknameItem.class)) {
            return NicknameItemRealmProxy.initTable(transaction);
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return CallHistoryDTORealmProxy.initTable(transaction);
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return VideoMessageDTORealmProxy.initTable(transaction);
        }
        // Reached only by a class that got past checkClass but has no branch above. The exception
        // is thrown, not returned, so callers never receive a null table.
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        // Follows the same check-then-dispatch pattern as createTable, using the same transaction
        // pass-through.
        checkClass(clazz);

        if (clazz.equals(BitmapResolvMap.class)) {
            // The ColumnInfo comes from the proxy's own validateTable. This mediator neither
            // caches it nor changes it.
            return BitmapResolvMapRealmProxy.validateTable(transaction);
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return ConnectWifiResultRealmProxy.validateTable(transaction);
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return BookmarkItemDescriptorRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RegisterSipResult.class)) {
            return RegisterSipResultRealmProxy.validateTable(transaction);
        } else if (clazz.equals(TextMessageDTO.class)) {
            return TextMessageDTORealmProxy.validateTable(transaction);
        } else if (clazz.equals(NameResolvMap.class)) {
            return NameResolvMapRealmProxy.validateTable(transaction);
        } else if (clazz.equals(NicknameItem.class)) {
            return NicknameItemRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return CallHistoryDTORealmProxy.validateTable(transaction);
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return VideoMessageDTORealmProxy.validateTable(transaction);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        // Field names need no transaction or Realm, so the lookup depends only on the class.
        checkClass(clazz);

        if (clazz.equals(BitmapResolvMap.class)) {
            // The list is whatever the proxy's static getFieldNames returns. This mediator does
            // not wrap or copy it.
            return BitmapResolvMapRealmProxy.getFieldNames();
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return ConnectWifiResultRealmProxy.getFieldNames();
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return BookmarkItemDescriptorRealmProxy.getFieldNames();
        } else if (clazz.equals(RegisterSipResult.class)) {
            return RegisterSipResultRealmProxy.getFieldNames();
        } else if (clazz.equals(TextMessageDTO.class)) {
            return TextMessageDTORealmProxy.getFieldNames();
        } else if (clazz.equals(NameResolvMap.class)) {
            return NameResolvMapRealmProxy.getFieldNames();
        } else if (clazz.equals(NicknameItem.class)) {
            return NicknameItemRealmProxy.getFieldNames();
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return CallHistoryDTORealmProxy.getFieldNames();
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return VideoMessageDTORealmProxy.getFieldNames();
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // Like getFieldNames, this works from the class alone and involves no database state.
        checkClass(clazz);

        if (clazz.equals(BitmapResolvMap.class)) {
            return BitmapResolvMapRealmProxy.getTableName();
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return ConnectWifiResultRealmProxy.getTableName();
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return BookmarkItemDescriptorRealmProxy.getTableName();
        } else if (clazz.equals(RegisterSipResult.class)) {
            return RegisterSipResultRealmProxy.getTableName();
        } else if (clazz.equals(TextMessageDTO.class)) {
            return TextMessageDTORealmProxy.getTableName();
        } else if (clazz.equals(NameResolvMap.class)) {
            return NameResolvMapRealmProxy.getTableName();
        } else if (clazz.equals(NicknameItem.class)) {
            return NicknameItemRealmProxy.getTableName();
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return CallHistoryDTORealmProxy.getTableName();
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return VideoMessageDTORealmProxy.getTableName();
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        // The proxy constructors below receive the caller's ColumnInfo unchanged. The caller is
        // responsible for supplying column info that belongs to the same class.
        checkClass(clazz);

        if (clazz.equals(BitmapResolvMap.class)) {
            // clazz.cast is a checked cast. It succeeds because each proxy is a subclass of its
            // model type, the same relation that copyOrUpdate relies on when it calls
            // getSuperclass.
            return clazz.cast(new BitmapResolvMapRealmProxy(columnInfo));
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return clazz.cast(new ConnectWifiResultRealmProxy(columnInfo));
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return clazz.cast(new BookmarkItemDescriptorRealmProxy(columnInfo));
        } else if (clazz.equals(RegisterSipResult.class)) {
            return clazz.cast(new RegisterSipResultRealmProxy(columnInfo));
        } else if (clazz.equals(TextMessageDTO.class)) {
            return clazz.cast(new TextMessageDTORealmProxy(columnInfo));
        } else if (clazz.equals(NameResolvMap.class)) {
            return clazz.cast(new NameResolvMapRealmProxy(columnInfo));
        } else if (clazz.equals(NicknameItem.class)) {
            return clazz.cast(new NicknameItemRealmProxy(columnInfo));
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return clazz.cast(new CallHistoryDTORealmProxy(columnInfo));
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return clazz.cast(new VideoMessageDTORealmProxy(columnInfo));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the shared unmodifiable set itself, so repeated calls return the identical
        // object.
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Unlike the other class-keyed methods, this one does not call checkClass. An object of an
        // unlisted class falls through every test to the else branch. Example: a
        // NicknameItemRealmProxy instance is a RealmObjectProxy, so its superclass NicknameItem is
        // used; a plain NicknameItem instance uses its own class, NicknameItem. Both reach the
        // same branch.
        if (clazz.equals(BitmapResolvMap.class)) {
            // The update flag and the cache map are passed through untouched, so any sharing of
            // copies across nested objects is handled entirely by the proxy.
            return clazz.cast(BitmapResolvMapRealmProxy.copyOrUpdate(realm, (BitmapResolvMap) obj, update, cache));
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return clazz.cast(ConnectWifiResultRealmProxy.copyOrUpdate(realm, (ConnectWifiResult) obj, update, cache));
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return clazz.cast(BookmarkItemDescriptorRealmProxy.copyOrUpdate(realm, (BookmarkItemDescriptor) obj, update, cache));
        } else if (clazz.equals(RegisterSipResult.class)) {
            return clazz.cast(RegisterSipResultRealmProxy.copyOrUpdate(realm, (RegisterSipResult) obj, update, cache));
        } else if (clazz.equals(TextMessageDTO.class)) {
            return clazz.cast(TextMessageDTORealmProxy.copyOrUpdate(realm, (TextMessageDTO) obj, update, cache));
        } else if (clazz.equals(NameResolvMap.class)) {
            return clazz.cast(NameResolvMapRealmProxy.copyOrUpdate(realm, (NameResolvMap) obj, update, cache));
        } else if (clazz.equals(NicknameItem.class)) {
            return clazz.cast(NicknameItemRealmProxy.copyOrUpdate(realm, (NicknameItem) obj, update, cache));
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return clazz.cast(CallHistoryDTORealmProxy.copyOrUpdate(realm, (CallHistoryDTO) obj, update, cache));
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return clazz.cast(VideoMessageDTORealmProxy.copyOrUpdate(realm, (VideoMessageDTO) obj, update, cache));
        } else {
            // Uses an explicit else instead of falling out of the chain. The effect is the same as
            // the trailing throw in the earlier methods.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The class comes from the caller rather than from an object, so it is checked first, just
        // as in createTable.
        checkClass(clazz);

        if (clazz.equals(BitmapResolvMap.class)) {
            // Any JSONException raised by the proxy while reading fields propagates unchanged
            // through the throws clause. No partial result is returned here.
            return clazz.cast(BitmapResolvMapRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return clazz.cast(ConnectWifiResultRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return clazz.cast(BookmarkItemDescriptorRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RegisterSipResult.class)) {
            return clazz.cast(RegisterSipResultRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TextMessageDTO.class)) {
            return clazz.cast(TextMessageDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(NameResolvMap.class)) {
            return clazz.cast(NameResolvMapRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(NicknameItem.class)) {
            return clazz.cast(NicknameItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return clazz.cast(CallHistoryDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return clazz.cast(VideoMessageDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Streaming creation has no update flag, so every branch here calls only the proxy's
        // create path.
        checkClass(clazz);

        if (clazz.equals(BitmapResolvMap.class)) {
            // The JsonReader is handed over as is, so the reader's position after the call depends
            // entirely on how far the proxy reads. An IOException from the reader propagates to
            // the caller.
            return clazz.cast(BitmapResolvMapRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return clazz.cast(ConnectWifiResultRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return clazz.cast(BookmarkItemDescriptorRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RegisterSipResult.class)) {
            return clazz.cast(RegisterSipResultRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TextMessageDTO.class)) {
            return clazz.cast(TextMessageDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(NameResolvMap.class)) {
            return clazz.cast(NameResolvMapRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(NicknameItem.class)) {
            return clazz.cast(NicknameItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return clazz.cast(CallHistoryDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return clazz.cast(VideoMessageDTORealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The superclass is taken unconditionally, so realmObject is expected to be a generated
        // proxy whose superclass is the model type. A plain model instance gives its parent class
        // instead, which matches no branch and reaches the final throw.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(BitmapResolvMap.class)) {
            // Every copy starts at depth 0. The proxy compares its current depth against maxDepth
            // to decide how far to follow references, and the cache is shared through the whole
            // traversal.
            return clazz.cast(BitmapResolvMapRealmProxy.createDetachedCopy((BitmapResolvMap) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ConnectWifiResult.class)) {
            return clazz.cast(ConnectWifiResultRealmProxy.createDetachedCopy((ConnectWifiResult) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(BookmarkItemDescriptor.class)) {
            return clazz.cast(BookmarkItemDescriptorRealmProxy.createDetachedCopy((BookmarkItemDescriptor) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RegisterSipResult.class)) {
            return clazz.cast(RegisterSipResultRealmProxy.createDetachedCopy((RegisterSipResult) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TextMessageDTO.class)) {
            return clazz.cast(TextMessageDTORealmProxy.createDetachedCopy((TextMessageDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(NameResolvMap.class)) {
            return clazz.cast(NameResolvMapRealmProxy.createDetachedCopy((NameResolvMap) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(NicknameItem.class)) {
            return clazz.cast(NicknameItemRealmProxy.createDetachedCopy((NicknameItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CallHistoryDTO.class)) {
            return clazz.cast(CallHistoryDTORealmProxy.createDetachedCopy((CallHistoryDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(VideoMessageDTO.class)) {
            return clazz.cast(VideoMessageDTORealmProxy.createDetachedCopy((VideoMessageDTO) realmObject, 0, maxDepth, cache));
        } else {
            // No checkClass call comes first, so this throw is the only guard against an object
            // whose superclass is not one of the nine model types.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // Returns a constant. It reads no state and does the same for every model class.
        return true;
    }
}
