/*
 * Keeps the home screen's bookmarks for one plant in Realm, keyed by cloud domain and by an action
 * id drawn from the phonebook or the actuator list. init must run before getInstance returns
 * anything but null; it stores the SIP registration result that every query and write then reads.
 * On a plant's first launch the phonebook entry's auto, gate, gate2 and light ids are saved as
 * default bookmarks numbered from a shared static counter. Later launches rebuild bookmarks
 * through ActuatorsHolder only when a preference says so. Both paths end by asking HomeActivity to
 * load the bookmarks.
 */
package com.pelmeto.bookmark;

import android.util.Log;

import com.pelmeto.R;
import com.pelmeto.descriptors.PelmetoButtonDescriptor;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.ActuatorItem;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.PhoneBookItem;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.UtilityKt;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

public class BookmarkManager {

    private static final String TAG = "BookmarkManager";

    /**
     * Set only by init; stays null until init has run once.
     */
    private static BookmarkManager instance;
    private RegisterSipResult registerSipResult;


    public static BookmarkManager getInstance() {
        return instance;
    }

    /**
     * Initializes the @instance and prepares the bookmarks of the plant
     *
     * @param registerSipResult: the result of the SIP registration
     */
    public static void init(RegisterSipResult registerSipResult) {
        UtilityKt.logdebug(TAG,"init(..)");
        if (instance == null)
            instance = new BookmarkManager();
        // A second init keeps the existing instance but swaps in the new registration result, so
        // later queries follow the newer plant, and prepare runs again.
        instance.registerSipResult = registerSipResult;
        instance.prepare();
    }

    private BookmarkManager() {
    }

    /**
     * Sets up the default bookmarks on first launch, otherwise updates the bookmarks only if necessary,
     * then loads them in the bookmarks area
     */
    private void prepare() {
        UtilityKt.logdebug(TAG, "prepare()");

        //let's check user preferences
        if (!PreferenceUtil.isCustomBookmarksSetUpOfSpecificPlant(registerSipResult)) {

            Log.d(TAG, "Custom bookmarks preference not set, initializing bookmarks");
            //first launch, save for later updates which bookmarks are of "Default" type
            firstAddDefaultActuatorsToBookmarkList();

        } else {

            Log.d(TAG, "Custom bookmarks already set, checking rubrica versions...");

            // The holder is built only in this branch, and updateBookmarks is called only from
            // here, so mHolder is set whenever runUpdate is reached.
            mHolder = new ActuatorsHolder(registerSipResult);

            // Despite its place on the holder, this test only reads a per-plant preference; the
            // holder's constructor has already loaded actuators, phonebook entries and current
            // bookmarks by this point.
            if (mHolder.updateBookmarkNecessary()) {
                updateBookmarks();
            }
            else
                Log.d(TAG, "No need to update bookmarks");

        }

        // Reached in both branches, so the bookmark area is reloaded even when no update was
        // needed.
        HomeActivity.loadBookmarks();
    }

    /**
     * Holds the lists that runUpdate works through; it is replaced on each prepare that takes the
     * update branch.
     */
    private ActuatorsHolder mHolder;

    /**
     * Only run this method when a rubrica update happened and there might be actuators that
     * disappeared or were added. Default bookmarks are updated accordingly and zombie bookmarks are removed
     */
    private void updateBookmarks() {
        Log.d(TAG, "Rubrica has changed, running bookmark update routine");
        mHolder.runUpdate();
        Log.d(TAG, "Update procedure finished");
        debugPrintBookmarkList();
    }

    /**
     * In this case the bookmarks list is built from the phonebook entries list, so run this method to add the "Default"
     * bookmarks if they are present.
     */
    private void firstAddDefaultActuatorsToBookmarkList() {
        UtilityKt.logdebug(TAG, "firstAddDefaultActuatorsToBookmarkList()");

        // The gid arrives as a String; a non-numeric value makes parseInt throw
        // NumberFormatException before any query runs.
        int gid = Integer.parseInt(registerSipResult.getGid());

        new DatabaseHelper().rxGetPhonebookEntryForGid(gid)
                .doOnNext(new Action1<PhoneBookItem>() {
                    @Override
                    public void call(PhoneBookItem item) {
                        int auto = item.getAuto();
                        int gate1 = item.getGate();
                        int gate2 = item.getGate2();
                        int light = item.getLight();

                        // The order of these checks sets the order of the defaults, since each
                        // call takes the next counter value. With counter at 0 and auto=5, gate=7,
                        // gate2=0, light=9, auto gets 0, gate 1 and light 2, and gate2 is skipped
                        // because it is not positive.
                        if (auto > 0)
                            addAutoBookmarkToPersistence(auto);
                        // counter++ is evaluated as the argument when the call is made, so each
                        // position is fixed right away even though the actuator lookup inside
                        // addBookmarkToPersistence runs as its own subscription.
                        if (gate1 > 0)
                            addBookmarkToPersistence(gate1, counter++, false);
                        if (gate2 > 0)
                            addBookmarkToPersistence(gate2, counter++, false);
                        if (light > 0)
                            addBookmarkToPersistence(light, counter++, false);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // set preference flag => no need to set up default bookmarks again
                        PreferenceUtil.setCustomBookmarksSetUpOfSpecificPlant(true, registerSipResult);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.d(TAG, "Error: " + e.getMessage());
                        PreferenceUtil.setCustomBookmarksSetUpOfSpecificPlant(false, registerSipResult);
                    }
                })
                .subscribe();

    }

    /**
     * Static and volatile, so the value is shared by every instance and every plant and is never
     * reset here; first-launch seeding continues from wherever earlier seeding left it.
     */
    private volatile static int counter = 0;

    /**
     * Saves the "call" bookmark in Realm
     *
     * @param actionId this is the id provided in the field "auto" from the phonebook
     */
    private void addAutoBookmarkToPersistence(int actionId) {

        // Unlike actuator bookmarks, the call bookmark needs no actuator lookup; its icon and
        // label are fixed, and canDelete is left at the descriptor's default.
        final BookmarkItemDescriptor itemDescriptor = new BookmarkItemDescriptor();
        itemDescriptor.setActionId(actionId);
        itemDescriptor.setmCloudDomain(registerSipResult.getCloudDomain());
        itemDescriptor.setAction(BookmarkItemDescriptor.ACTION_CALL);
        itemDescriptor.setIconRes("ic_func_btn_call");
        itemDescriptor.setText(ResourcesUtil.getString(R.string.home_btn_auto_call));
        itemDescriptor.setOrderHint(counter++);

        // copyToRealmOrUpdate overwrites a row with the same primary key, so a second seeding
        // updates the call bookmark rather than duplicating it.
        Persistence.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    realm.copyToRealmOrUpdate(itemDescriptor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Saves in Realm a "regular" bookmark with the specified index
     *
     * @param actionId the id provided by the phonebook or actuators
     * @param atIndex the order position of the bookmark
     */
    private void addBookmarkToPersistence(final int actionId, final int atIndex, final boolean canDelete) {
        UtilityKt.logdebug(TAG, "addBookmarkToPersistence(..)");

        // Both the gid and actionId must match an actuator row; when the lookup emits nothing, no
        // bookmark is written.
        int gid = Integer.parseInt(registerSipResult.getGid());

        // get actuator by action id, if not present actuator might have been removed but bookmark still exists
        new DatabaseHelper().rxGetActuatorById(gid, actionId)
                .doOnNext(new Action1<ActuatorItem>() {
                    @Override
                    public void call(final ActuatorItem actuator) {
                        final BookmarkItemDescriptor descriptor = new BookmarkItemDescriptor();
                        descriptor.setActionId(actionId);
                        descriptor.setmCloudDomain(registerSipResult.getCloudDomain());
                        descriptor.setAction(BookmarkItemDescriptor.ACTION_ACTUATOR);
                        descriptor.setIconRes(actuator.getButtonIconResourceName());
                        descriptor.setText(actuator.getName());
                        descriptor.setOrderHint(atIndex);
                        descriptor.setCanDelete(canDelete);

                        Log.d(TAG, String.format("Adding or updating bookmark %s with id %d at position %d [default=%s]",
                                descriptor.getText(), descriptor.getActionId(), descriptor.getOrderHint(), !canDelete));

                        Persistence.getRealm().executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                try {
                                    // The stored mActionId is the numeric id joined to the
                                    // registration's DB reference path, so id 12 is looked up as
                                    // "12_" followed by that path.
                                    BookmarkItemDescriptor result = realm.where(BookmarkItemDescriptor.class)
                                            .equalTo("mCloudDomain", registerSipResult.getCloudDomain())
                                            .equalTo("mActionId", actionId + "_" + registerSipResult.referencePathForDB())
                                            .findFirst();

                                    // A default bookmark (canDelete false) already in Realm is
                                    // never overwritten here, so a user's custom add cannot
                                    // replace a default one or shift its position. A missing or
                                    // custom row is written with the new data.
                                    if ((result == null) || result.canDelete())
                                        realm.copyToRealmOrUpdate(descriptor);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        debugPrintBookmarkList();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.w(TAG, "Error in addBookmarkToPersistence");
                    }
                })
                .subscribe();
    }

    /**
     * Appends a bookmark to the current list
     *
     * @param actionId the id provided by the phonebook or actuators
     */
    public void addBookmarkToPersistence(int actionId) {
        // The new position is the count of all bookmark rows, with no cloud-domain filter. With
        // three rows stored in total, the new one gets orderHint 3 and is marked deletable.
        addBookmarkToPersistence(actionId, (int) Persistence.getRealm().where(BookmarkItemDescriptor.class).count(), true);
    }


    /**
     * The caller passes the new positions; the two rows are found by action id and each gets its
     * own index. If either row is missing, neither is changed.
     */
    public void swapBookmarksInPersistence(final int firstId, final int firstIndex, final int secondId, final int secondIndex) {
        Persistence.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                BookmarkItemDescriptor result1 = realm.where(BookmarkItemDescriptor.class)
                        .equalTo("mCloudDomain", registerSipResult.getCloudDomain())
                        .equalTo("mActionId", firstId + "_" + registerSipResult.referencePathForDB())
                        .findFirst();
                BookmarkItemDescriptor result2 = realm.where(BookmarkItemDescriptor.class)
                        .equalTo("mCloudDomain", registerSipResult.getCloudDomain())
                        .equalTo("mActionId", secondId + "_" + registerSipResult.referencePathForDB())
                        .findFirst();

                if ((result1 != null) && (result2 != null)) {
                    Log.d(TAG, "Swapping bookmarks positions: (" + firstIndex + ", " + secondIndex + ")");

                    result1.setOrderHint(firstIndex);
                    result2.setOrderHint(secondIndex);
                }

                debugPrintBookmarkList();
            }
        });
    }

    public void deleteBookmarkFromPersistence(PelmetoButtonDescriptor pelmetoButtonDescriptor, final Action0 completion) {

        Log.d(TAG, "Removing bookmark " + pelmetoButtonDescriptor.getText() + " from persistence");

        final PelmetoButtonDescriptor target = pelmetoButtonDescriptor;

        // The body runs on Realm's background thread inside the transaction, so the completion
        // action is called there before the deletions and renumbering are committed.
        Persistence.getRealm().executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                // The query has no plant filter, so the sorted list and the renumbering cover
                // bookmarks of every cloud domain. The domain check below keeps other plants' rows.
                RealmResults<BookmarkItemDescriptor> results = realm.where(BookmarkItemDescriptor.class).findAllSorted("mOrderHint");

                // count gives the surviving rows consecutive hints in their old order. Sorted
                // hints 0,1,2,3 with the match at position 1 leave the others renumbered 0,1,2.
                int count = 0;
                for (int i = 0; i < results.size(); i++) {

                    // Rows are matched by displayed text, icon resource and cloud domain, not by
                    // action id, so two rows in the same domain with the same text and icon are
                    // both deleted.
                    if (results.get(i).getText().equals(target.getText())
                            && results.get(i).getIconResId() == (target.getIconResourceId())
                            && target.getmCloudDomain().equals(results.get(i).getmCloudDomain())) {

                        results.get(i).deleteFromRealm();

                    } else {

                        results.get(i).setOrderHint(count);
                        count++;

                    }

                }

                if (completion != null)
                    completion.call();

                debugPrintBookmarkList();
            }
        });
    }

    /**
     * Returns detached copies sorted by orderHint, so callers can change them without a Realm
     * transaction and without affecting stored rows.
     */
    public List<BookmarkItemDescriptor> getAllBookmarksBySpecificPlant(RegisterSipResult registSipResult) {
        UtilityKt.logdebug(TAG,"getAllBookmarksBySpecificPlant(..)");
        List<BookmarkItemDescriptor> list = new ArrayList<>();
        Realm realm = Persistence.getRealm();
        RealmResults<BookmarkItemDescriptor> realmList = Persistence.getRealm().where(BookmarkItemDescriptor.class)
                .equalTo("mCloudDomain", registSipResult.getCloudDomain())
                .findAllSorted("mOrderHint");

        for(BookmarkItemDescriptor bookmarkItemDescriptor: realmList){
            BookmarkItemDescriptor tmp = realm.copyFromRealm(bookmarkItemDescriptor);
            list.add(tmp);
            // The call label is taken from resources again on every read, so the text stored at
            // save time is never shown; changing it on the detached copy leaves Realm untouched.
            if(tmp.getAction() == BookmarkItemDescriptor.ACTION_CALL){
                tmp.setText(ResourcesUtil.getString(R.string.home_btn_auto_call));
            }
        }
        UtilityKt.logdebug(TAG,"getAllBookmarksBySpecificPlant(..) -> bookmarks[] -> "+list);
        return list;
    }

    private void debugPrintBookmarkList() {
    }

    /**
     * Loaded in its constructor with a snapshot of the plant's bookmarks, the actuator list, the
     * phonebook entries for the gid and, on 2-wire version 2 plants only, the targa master with
     * auto; runUpdate then consumes currentBookmarks as it goes.
     */
    private class ActuatorsHolder {

        List<ActuatorItem> actuatorList;
        List<PhoneBookItem> phoneBookEntryForGid;
        PhoneBookItem targaMasterWithAuto2FV2;
        List<BookmarkItemDescriptor> currentBookmarks;

        /**
         * The actuator and phonebook lists are filled by subscriptions started here; runUpdate
         * reads whatever they hold when it is called.
         */
        ActuatorsHolder(RegisterSipResult registSipResult) {
            UtilityKt.logdebug(TAG, "ActuatorsHolder()");

            if (actuatorList == null)
                actuatorList = new ArrayList<>();
            else
                actuatorList.clear();

            //get all bookmarks first
            currentBookmarks = getAllBookmarksBySpecificPlant(registSipResult);

            //fill up actuatorList
            new DatabaseHelper().rxGetActuatorList()
                    .subscribe(new Subscriber<List<ActuatorItem>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<ActuatorItem> actuatorItems) {
                            actuatorList.addAll(actuatorItems);
                            Log.d(TAG, "Found actuator items " + actuatorItems);
                        }
                    });


            //let's see if there are default bookmarks to save
            phoneBookEntryForGid = new ArrayList<>();
            new DatabaseHelper().rxGetPhonebookEntryForGid(Integer.parseInt(registSipResult.getGid()))
                    .forEach(new Action1<PhoneBookItem>() {
                        @Override
                        public void call(PhoneBookItem item) {
                            phoneBookEntryForGid.add(item);
                        }
                    });

            //get also the targa master
            if (registSipResult.is2FiliVersione2()) {
                // Stays null when the lookup emits nothing, which in runUpdate drops the auto
                // bookmark for 2-wire version 2 plants.
                new DatabaseHelper().rxGetTargaMasterWithAutoByGid(registSipResult.getGid())
                        .subscribe(new Action1<PhoneBookItem>() {
                            @Override
                            public void call(PhoneBookItem targaMasterWithAuto) {
                                targaMasterWithAuto2FV2 = targaMasterWithAuto;
                            }
                        });
            }
        }

        private boolean updateBookmarkNecessary() {
            return PreferenceUtil.isUpdateBookmarksNecessary(registerSipResult);
        }

        /**
         * Here's what happens:
         *  - the default bookmarks of the phonebook entry (auto, gate, gate2, light) are replaced in Realm keeping their order
         *  - every other bookmark is replaced with the data of its {@link ActuatorItem} if that actuator still exists
         *    and the bookmark is custom, otherwise it is removed as a zombie bookmark
         *  - finally the bookmarks are reordered and the update preference is reset
         */
        public void runUpdate() {
            UtilityKt.logdebug(TAG, "Running update procedure...");

            // Only the first phonebook entry for the gid supplies the default ids; with no entry
            // nothing is rebuilt and the update preference stays set, so the next prepare tries
            // again.
            if (phoneBookEntryForGid != null && phoneBookEntryForGid.size() > 0) {
                PhoneBookItem entry = phoneBookEntryForGid.get(0);

                if (entry != null) {
                    int auto = entry.getAuto();
                    int gate1 = entry.getGate();
                    int gate2 = entry.getGate2();
                    int light = entry.getLight();

                    //replace default bookmarks
                    if (registerSipResult.is2FiliVersione2()) {

                        // On 2-wire version 2 plants the auto bookmark is rewritten only when a
                        // targa master with auto was found; otherwise it stays in currentBookmarks
                        // and the loop below handles it like any other bookmark.
                        if (auto > 0 && targaMasterWithAuto2FV2 != null) { //keep auto bookmark
                            // findOrderHintOfId returns -1 for a default that had no bookmark.
                            // That row sorts first in reorderBookmarks and becomes position 0: old
                            // hints 0,1,2 plus a new -1 end up as 0 for the new one and 1,2,3 for
                            // the rest.
                            int autoOrder = findOrderHintOfId(auto);
                            replaceAutoWithOrder(auto, autoOrder);
                            // Each default is dropped from the in-memory list after being
                            // rewritten, so the loop below does not also treat it as a custom or
                            // zombie bookmark.
                            removeFromList(auto);
                        }

                    } else {
                        //add auto in list under all conditions
                        if (auto > 0) {
                            int autoOrder = findOrderHintOfId(auto);
                            replaceAutoWithOrder(auto, autoOrder);
                            removeFromList(auto);
                        }
                    }
                    if (gate1 > 0) {
                        int gateOrder = findOrderHintOfId(gate1);
                        replaceDefaultWithOrder(gate1, gateOrder);
                        removeFromList(gate1);
                    }
                    if (gate2 > 0) {
                        int gate2Order = findOrderHintOfId(gate2);
                        replaceDefaultWithOrder(gate2, gate2Order);
                        removeFromList(gate2);
                    }
                    if (light > 0) {
                        int lightOrder = findOrderHintOfId(light);
                        replaceDefaultWithOrder(light, lightOrder);
                        removeFromList(light);
                    }
                }

                List<BookmarkItemDescriptor> toReplace = new LinkedList<>();
                // Each bookmark left over is either rewritten from its actuator or deleted. A
                // former default whose id is no longer in the phonebook has canDelete false, so it
                // is deleted even when its actuator still exists.
                for (int i = 0; i < currentBookmarks.size(); i++) {
                    BookmarkItemDescriptor item = currentBookmarks.get(i);

                    ActuatorItem act = findActuatorWithId(item.getActionId());
                    if (act != null && item.canDelete())
                        replaceCustomWithOrder(item.getActionId(), item.getOrderHint());
                    else
                        deleteBookmarkFromRealm(item);

                    toReplace.add(item);
                }
                // Every item went into toReplace, so currentBookmarks is empty after this line.
                currentBookmarks.removeAll(toReplace);

                // Renumbering comes after all rewrites and deletions so that gaps left by deleted
                // rows and -1 hints from new defaults are closed.
                reorderBookmarks();

                //save preference that update has been done
                PreferenceUtil.setUpdateBookmarksNecessary(false, registerSipResult);
            }
            else
                Log.e(TAG, "Could not run update procedure: no phonebook entry for GID");
        }

        /**
         * Linear search by id; returns null when the list is null or holds no actuator with that
         * id.
         */
        private ActuatorItem findActuatorWithId(final int id) {
            if (actuatorList == null)
                return null;
            for (ActuatorItem act : actuatorList) {
                if (act.getId() == id)
                    return act;
            }
            return null;
        }

        /**
         * Returns the first matching bookmark's position, or -1 when the id has no bookmark yet.
         */
        private int findOrderHintOfId(int id) {
            for (BookmarkItemDescriptor itemDescriptor : currentBookmarks) {
                if (itemDescriptor.getActionId() == id)
                    return itemDescriptor.getOrderHint();
            }
            return -1;
        }

        //removes the first bookmark with the given action id from the in-memory list of current bookmarks
        private void removeFromList(int id) {
            for (int i = 0; i < currentBookmarks.size(); i++) {
                if (currentBookmarks.get(i).getActionId() == id) {
                    currentBookmarks.remove(i);
                    break;
                }
            }
        }

        /**
         * Builds the call bookmark for the auto id with the same icon and label used at first
         * launch, but at the position it held before.
         */
        private void replaceAutoWithOrder(int actionId, int order) {
            BookmarkItemDescriptor itemDescriptor = new BookmarkItemDescriptor();
            itemDescriptor.setActionId(actionId);
            itemDescriptor.setmCloudDomain(registerSipResult.getCloudDomain());
            itemDescriptor.setAction(BookmarkItemDescriptor.ACTION_CALL);
            itemDescriptor.setIconRes("ic_func_btn_call");
            itemDescriptor.setText(ResourcesUtil.getString(R.string.home_btn_auto_call));
            itemDescriptor.setOrderHint(order);

            addOrReplaceInRealm(itemDescriptor);
        }

        /**
         * Replace the "default" bookmark in Realm with one that reflects phonebook changes
         *
         * @param actionId the action id to search the new action for
         * @param order    the order position set by the user
         */
        private void replaceDefaultWithOrder(final int actionId, final int order) {
            int gid = Integer.parseInt(registerSipResult.getGid());

            // toBlocking waits for the lookup, so the write finishes before runUpdate moves on;
            // when the actuator is gone nothing is emitted and no default bookmark is written.
            new DatabaseHelper().rxGetActuatorById(gid, actionId)
                    .toBlocking()
                    .forEach(new Action1<ActuatorItem>() {
                        @Override
                        public void call(ActuatorItem actuatorItem) {
                            BookmarkItemDescriptor itemDescriptor = new BookmarkItemDescriptor();
                            itemDescriptor.setActionId(actionId);
                            itemDescriptor.setmCloudDomain(registerSipResult.getCloudDomain());
                            itemDescriptor.setAction(BookmarkItemDescriptor.ACTION_ACTUATOR);
                            itemDescriptor.setIconRes(actuatorItem.getButtonIconResourceName());
                            itemDescriptor.setText(actuatorItem.getName());
                            itemDescriptor.setOrderHint(order);
                            // canDelete false marks the row as a default, which the private
                            // addBookmarkToPersistence then refuses to overwrite.
                            itemDescriptor.setCanDelete(false);

                            addOrReplaceInRealm(itemDescriptor);
                        }
                    });

        }

        /**
         * Replace the "custom" bookmark in Realm with one that reflects phonebook changes
         *
         * @param actionId the action id to search the new action for
         * @param order    the order position set by the user
         */
        private void replaceCustomWithOrder(final int actionId, final int order) {
            int gid = Integer.parseInt(registerSipResult.getGid());

            new DatabaseHelper().rxGetActuatorById(gid, actionId)
                    .toBlocking()
                    .forEach(new Action1<ActuatorItem>() {
                        @Override
                        public void call(ActuatorItem actuatorItem) {
                            BookmarkItemDescriptor itemDescriptor = new BookmarkItemDescriptor();
                            itemDescriptor.setActionId(actionId);
                            itemDescriptor.setmCloudDomain(registerSipResult.getCloudDomain());
                            itemDescriptor.setAction(BookmarkItemDescriptor.ACTION_ACTUATOR);
                            itemDescriptor.setIconRes(actuatorItem.getButtonIconResourceName());
                            itemDescriptor.setText(actuatorItem.getName());
                            itemDescriptor.setOrderHint(order);
                            // Kept deletable so the user can still remove it, and so a later
                            // runUpdate can rewrite it while its actuator exists.
                            itemDescriptor.setCanDelete(true);

                            addOrReplaceInRealm(itemDescriptor);
                        }
                    });
        }

        private void addOrReplaceInRealm(final BookmarkItemDescriptor bookmark) {
            Log.d(TAG, "Adding or replacing bookmark " + bookmark);

            // Runs synchronously on the calling thread, so each rewrite is committed before
            // runUpdate continues.
            Persistence.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        realm.copyToRealmOrUpdate(bookmark);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private void deleteBookmarkFromRealm(final BookmarkItemDescriptor zombie) {
            Log.d(TAG, "Removing zombie bookmark " + zombie);

            Persistence.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Every row with this domain and action id is removed, not just the first. The
                    // field is matched through getRealmActionId, the same stored form
                    // ("<id>_<domain path>") the other queries build.
                    realm.where(BookmarkItemDescriptor.class).equalTo("mCloudDomain", zombie.getmCloudDomain()).equalTo("mActionId", zombie.getRealmActionId()).findAll().deleteAllFromRealm();
                }
            });
        }

        /**
         * Sorts every bookmark row, with no cloud-domain filter, and sets each hint to its index,
         * so hints 3,5,-1 become 1,2,0.
         */
        private void reorderBookmarks() {
            Log.d(TAG, "Reordering bookmarks");
            Persistence.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<BookmarkItemDescriptor> results = Persistence.getRealm().where(BookmarkItemDescriptor.class).findAllSorted("mOrderHint", Sort.ASCENDING);
                    for (int i = 0; i < results.size(); i++) {
                        results.get(i).setOrderHint(i);
                    }
                }
            });
        }

    }

}
