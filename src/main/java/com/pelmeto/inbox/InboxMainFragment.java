/*
 * Hosts the inbox as a master/detail container: the message list goes into the master slot, and
 * detail fragments replace the detail slot on tablets or replace the list, with a back-stack
 * entry, on phones. Other code acts on the inbox through static methods; each locks LOCK, follows
 * the weak reference to the most recently created instance and forwards to a private do… method,
 * doing nothing if no instance is registered. A NavigatorHelper records each pushed detail
 * fragment so canPopStack and popStack know whether there is anything to go back to. Deletions,
 * list refreshes and the full-storage popup all go through the child fragment manager.
 */
package com.pelmeto.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.dialog.SimplePopupDialog;
import com.pelmeto.persist.Persistence;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.PlaceholderFragment;
import com.pelmeto.util.NavigatorHelper;

import java.lang.ref.WeakReference;

public class InboxMainFragment extends Fragment implements SimplePopupDialog.OnDismissListener {

    /**
     * Records pushed detail fragments by name; it exists only between onCreate and onDestroy, so
     * navigation calls must fall inside that window.
     */
    private NavigatorHelper mNavigatorHelper;

    public InboxMainFragment() {
        // A retained instance survives configuration changes, so this helper, the popup flag and
        // the static registration carry across a rotation instead of being rebuilt.
        setRetainInstance(true);
    }

    public static InboxMainFragment newInstance() {
        return new InboxMainFragment();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigatorHelper = new NavigatorHelper();
        // Registers this instance as the target of the static methods; a later-created instance
        // replaces it.
        weakRef = new WeakReference<>(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On tablets the selected row lives in the SelectionHolder singleton, so it is cleared
        // here or a new inbox would highlight a stale row.
        if (DeviceUtil.isTablet()) {
            SelectionHolder.getInstance().clearSelection();
        }
        mNavigatorHelper = null;
        // Clears the static reference only if it still points at this instance, so destroying an
        // older instance after a newer one registered does not unregister the newer one.
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() == this) {
                weakRef = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inbox_main, container, false);
        ButterKnife.bind(this,v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child manager already holds the list in the master slot, and adding
        // it again would put a second list on top.
        if (getChildFragmentManager().findFragmentById(R.id.master) == null) {
            initListFragment(getChildFragmentManager());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The isAdded check keeps the child fragment manager from being used while detached;
            // on becoming visible the detail pane is reset to the placeholder and the list drops
            // its highlight.
            if (DeviceUtil.isTablet() && isAdded()) {
                initPlaceholderFragment(getChildFragmentManager());
                InboxListFragment listFragment =  (InboxListFragment) getChildFragmentManager().findFragmentByTag("inbox-list");
                if (listFragment != null) {
                    listFragment.invalidateSelection();
                }
            }
        } else if (DeviceUtil.isTablet() && isAdded()) {
            // When hidden, invisibility is passed down to the list fragment.
            InboxListFragment listFragment =  (InboxListFragment) getChildFragmentManager().findFragmentByTag("inbox-list");
            if (listFragment != null) {
                listFragment.setUserVisibleHint(false);
            }
        }
    }

    private void initListFragment(FragmentManager fragmentManager) {
        Fragment fragment = InboxListFragment.newInstance();
        // The tag "inbox-list" is the key every later lookup of the list fragment uses.
        fragmentManager.beginTransaction().replace(R.id.master, fragment, "inbox-list").commit();
    }

    private void initPlaceholderFragment(FragmentManager fragmentManager) {
        // Drops only the top navigation record, so canPopStack stops reporting the detail fragment
        // that the placeholder is about to cover.
        if (mNavigatorHelper.canPop()) {
            mNavigatorHelper.pop();
        }
        fragmentManager.beginTransaction().replace(R.id.detail, PlaceholderFragment.newInstance(), "placeholder").commit();
    }

    private void doInvalidateSelection() {
        if (DeviceUtil.isTablet()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // Committing after the state is saved throws IllegalStateException, so the placeholder
            // is only swapped in while resumed; the list selection is reset either way.
            if (isResumed()) {
                fragmentManager.beginTransaction().replace(R.id.detail, PlaceholderFragment.newInstance(), "placeholder").commit();
            }
            InboxListFragment listFragment =  (InboxListFragment) fragmentManager.findFragmentByTag("inbox-list");
            if (listFragment != null) {
                listFragment.invalidateSelection();
            }
        }
    }

    private void pushFragment(Fragment fragment, String backStackName) {
        if (DeviceUtil.isTablet()) {
            pushFragmentTablet(fragment, backStackName);
        } else {
            pushFragmentSmart(fragment, backStackName);
        }
    }

    private void pushFragmentSmart(Fragment fragment, String backStackName) {
        // Slides in on push and on pop with no exit animation; every push uses the back-stack name
        // "rollback", and popStack removes one entry at a time.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, 0, R.anim.slide_in_left, 0).replace(R.id.master, fragment, backStackName).addToBackStack("rollback").commit();
    }

    private void pushFragmentTablet(Fragment fragment, String backStackName) {
        // Tablet details replace the detail pane without a back-stack entry, so the
        // NavigatorHelper is the only record of them.
        getChildFragmentManager().beginTransaction().replace(R.id.detail, fragment, backStackName).commit();
    }

    // ======================================= ACTIONS =================================================================================================

    private void doShowMessageDetails(String messageId, int senderId, String attachmentUri, int messageHash) {
        MessageDetailsFragment fragment = MessageDetailsFragment.newInstance(messageId, senderId, attachmentUri, messageHash);
        // The fragment is shown first and then recorded under the same name; on phones popStack
        // depends on the helper depth matching the child back-stack depth.
        pushFragment(fragment, "message-details");
        mNavigatorHelper.push("message-details", fragment);
    }

    private void doComposeMessage(int... defaultAddressee) {
        // Compose runs in its own activity and leaves this fragment's navigation untouched.
        ComposeMessageActivity.beginStandaloneCompose(getContext(), defaultAddressee);
    }

    private void doShowVideoMessagePreview(String messageId, String callId, String from, int senderId, long origTime, int messageHash) {
        VideoMessageDetailsFragment fragment = VideoMessageDetailsFragment.newInstance(messageId, callId, from, senderId, origTime, messageHash);
        pushFragment(fragment, "video-message-details");
        mNavigatorHelper.push("video-message-details", fragment);
    }

    private void doDeleteVideoMessage(String vmId, String origTime, String callerId, int messageHash) {
        InboxListFragment listFragment =  (InboxListFragment) getChildFragmentManager().findFragmentByTag("inbox-list");
        if (listFragment != null) {
            // The list fragment performs the video-message deletion; if the deleted item is the
            // one highlighted on a tablet, the detail pane is reset too.
            listFragment.onVideoMessageDeleteRequested(vmId, origTime, callerId);
            if (DeviceUtil.isTablet()) {
                // messageHash is compared with the id SelectionHolder keeps, the same value the
                // list rows compare against each message object's hashCode.
                if (messageHash == SelectionHolder.getInstance().getCurrentSelectedItemId()) {
                    doInvalidateSelection();
                }
            }
        }
    }

    private void doDeleteMessage(String messageId, int messageHash) {
        InboxListFragment listFragment =  (InboxListFragment) getChildFragmentManager().findFragmentByTag("inbox-list");
        if (listFragment != null) {
            // Text messages are deleted from persistence here and the list is then reloaded; with
            // no list fragment found, nothing is deleted.
            Persistence.deleteMessageWithId(messageId);
            if (DeviceUtil.isTablet()) {
                if (messageHash == SelectionHolder.getInstance().getCurrentSelectedItemId()) {
                    doInvalidateSelection();
                }
            }
            doForceRefreshAdapterData();
        }
    }

    public void doForceRefreshAdapterData() {
        // Returns quietly when detached, because the child fragment manager needs an attached
        // fragment.
        if (isAdded()) {
            InboxListFragment listFragment =  (InboxListFragment) getChildFragmentManager().findFragmentByTag("inbox-list");
            if (listFragment != null) {
                listFragment.forceRefreshAdapterData();
            }
        }
    }

    public void doInvalidateBadges() {
        if (isAdded()) {
            InboxListFragment listFragment =  (InboxListFragment) getChildFragmentManager().findFragmentByTag("inbox-list");
            if (listFragment != null) {
                listFragment.invalidateBadges();
            }
        }
    }



    // ================================== NAVIGATION ==================================================

    public boolean canPopStack() {
        return mNavigatorHelper.canPop();
    }

    /**
     * Pops the helper record and then the child back stack synchronously, so the lookup below
     * already sees the fragment that is now on top.
     */
    public boolean popStack() {
        if (canPopStack()) {
            mNavigatorHelper.pop();
            getChildFragmentManager().popBackStackImmediate();

            if (canPopStack()) {
                // With another detail still recorded, its fragment is found by the tag of the
                // helper's top entry and marked visible again; for example, after pushing
                // message-details then video-message-details, one pop leaves message-details and
                // it is found by that tag.
                Fragment topFragment = getChildFragmentManager().findFragmentByTag(mNavigatorHelper.peek().getTag());
                if (topFragment != null) {
                    topFragment.setUserVisibleHint(true);
                }
            }
            // True means a navigation record was removed; on tablets there is no child back-stack
            // entry, so only the record changes.
            return true;
        }
        return false;
    }

    /**
     * Serialises the static methods with the clearing done in onDestroy.
     */
    private static final Object LOCK = new Object();
    /**
     * A weak reference, so the static field does not keep a destroyed fragment alive.
     */
    private static WeakReference<InboxMainFragment> weakRef;

    /**
     * Returns nothing, so callers cannot tell whether a pop happened; use popStack on the instance
     * for that.
     */
    public static void performPopBackStack() {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().popStack();
            }
        }
    }

    public static void refreshInboxAdapterData() {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doForceRefreshAdapterData();
            }
        }
    }

    public static void invalidateBadges() {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doInvalidateBadges();
            }
        }
    }

    public static void showMessageDetails(String messageId, int senderId, String attachmentUri, int messageHash) {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doShowMessageDetails(messageId, senderId, attachmentUri, messageHash);
            }
        }
    }

    public static void replyMessage(int senderId) {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                // The sender is passed on as the default addressee.
                weakRef.get().doComposeMessage(senderId);
            }
        }
    }

    public static void composeMessage(int... defaultAddressee) {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doComposeMessage(defaultAddressee);
            }
        }
    }

    public static void showVideomessagePreview(String messageId, String callId, String from, int senderId, long origTime, int messageHash) {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doShowVideoMessagePreview(messageId, callId, from, senderId, origTime, messageHash);
            }
        }
    }

    public static void deleteVideoMessage(String vmId, String origTime, String callerId, int messageHash) {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doDeleteVideoMessage(vmId, origTime, callerId, messageHash);
            }
        }
    }

    public static void deleteMessage(String messageId, int messageHash) {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doDeleteMessage(messageId, messageHash);
            }
        }
    }

    /**
     * Set while the storage-full popup is shown, so repeated requests do not stack several copies;
     * onDismiss resets it.
     */
    private boolean mVmFullDialogShown;

    private void doShowVmFullPopup() {
        if (!mVmFullDialogShown) {
            SimplePopupDialog dialog = SimplePopupDialog.create(R.string.inbox_vm_full_alert_title, R.string.inbox_vm_full_alert_text, true);
            dialog.setErrorStateResources(R.color.red_error, R.drawable.bg_popup_wheel_fail);
            dialog.setErrorState(true);
            // With this fragment as the listener, onDismiss can clear the flag and allow the next
            // popup.
            dialog.setOnDismissListener(this);
            dialog.show(getChildFragmentManager(), "alert-vm-full");
            mVmFullDialogShown = true;
        }
    }

    @Override
    public void onDismiss(SimplePopupDialog dialog) {
        // Detaching the listener keeps a dismissed dialog from calling back into this fragment
        // again.
        dialog.setOnDismissListener(null);
        mVmFullDialogShown = false;
    }

    public static void showVmFullPopup(){
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doShowVmFullPopup();
            }
        }
    }
    // invalidate current selection
    public static void invalidateSelection(){
        // On phones the forwarded call does nothing, because doInvalidateSelection only acts on
        // tablets.
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doInvalidateSelection();
            }
        }
    }

}
