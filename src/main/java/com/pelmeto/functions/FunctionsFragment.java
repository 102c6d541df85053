/*
 * Hosts the functions screen: a list child fragment in R.id.master and, on tablets, a detail pane
 * in R.id.detail that starts with a placeholder. A static weak reference to the most recently
 * created instance, guarded by LOCK, lets the static showDetails, invalidateSelection and
 * sendMessage calls reach it. mDetailsFragmentPushed counts pushed detail and message fragments
 * and steers visibility hints, selection resets and back-stack pops. A Realm change listener,
 * added in onCreate and removed in onDestroy, refreshes the list.
 */
package com.pelmeto.functions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeFuncDTO;
import com.pelmeto.inbox.ComposeMessageActivity;
import com.pelmeto.inbox.ComposeMessageFragment;
import com.pelmeto.persist.NameResolvMap;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.PlaceholderFragment;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.UtilityKt;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.lang.ref.WeakReference;

public class FunctionsFragment extends Fragment {

    /**
     * A weak reference does not keep the fragment alive. The static calls do nothing before the
     * first onCreate or after the instance is collected.
     */
    private static WeakReference<FunctionsFragment> weakRef;
    private static final Object LOCK = new Object();

    View mToolbar;

    private String TAG = "FunctionsFragment";

    /**
     * Raised by showDetailsForFuncItem and by sendMessageTo on phones, lowered by each successful
     * popStack, and reset to 0 when the detail pane returns to a placeholder.
     */
    private int mDetailsFragmentPushed = 0;
    private RealmChangeListener mRealmChangeListener;

    public FunctionsFragment() {
        // A retained instance keeps its fields, including this counter and the listener, across
        // configuration changes instead of being created anew.
        setRetainInstance(true);
    }

    public static FunctionsFragment newInstance() {
        return new FunctionsFragment();
    }

    public static void showDetails(HomeFuncDTO item) {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().showDetailsForFuncItem(item);
            }
        }
    }

    public static void invalidateSelection() {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().doInvalidateSelection();
            }
        }
    }

    public static void sendMessage(int messageTarget, boolean isPorter) {
        synchronized (LOCK) {
            if (weakRef != null && weakRef.get() != null) {
                weakRef.get().sendMessageTo(messageTarget, isPorter);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (LOCK) {
            // The latest onCreate wins, so static calls go to the newest instance.
            weakRef = new WeakReference<>(this);
        }
        // Kept in a field so onDestroy can remove the same listener object.
        mRealmChangeListener = new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm realm) {
                attemptRefreshLists();
            }
        };
        Realm realm = Persistence.getRealm();
        realm.addChangeListener(mRealmChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRealmChangeListener != null) {
            Realm realm = Persistence.getRealm();
            realm.removeChangeListener(mRealmChangeListener);
        }
        mRealmChangeListener = null;

        if (DeviceUtil.isTablet()) {
            // Clears the shared selection on tablets when the fragment goes away.
            SelectionHolder.getInstance().clearSelection();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_functions, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager fm = getChildFragmentManager();
        // The child manager may already hold the list after recreation. Checking the tag keeps the
        // list and placeholder from being added twice.
        boolean firstView = fm.findFragmentByTag("func-list") == null;

        if (firstView) {
            initFunctionsListFragment(fm);
        }

        if (DeviceUtil.isTablet()) {
            if (mToolbar != null) {
                TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
                mTitle.setTypeface(TypefaceUtil.segoeUiSemibold());
            }

            if (firstView) {
                initPlaceholderFragment(fm);
            }
        }
    }

    private void initFunctionsListFragment(FragmentManager fm) {
        FunctionsListFragment fragment = FunctionsListFragment.newInstance();
        fm.beginTransaction().add(R.id.master, fragment, "func-list").commit();
    }

    private void initPlaceholderFragment(FragmentManager fm) {
        PlaceholderFragment placeholder = PlaceholderFragment.newInstance();
        fm.beginTransaction().add(R.id.detail, placeholder, "placeholder").commit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isAdded()) {
                return;
            }
            // With nothing pushed the list gets the hint. Otherwise tablets reset the selection
            // and phones pass the hint to the shown details.
            if (mDetailsFragmentPushed <= 0) {
                FunctionsListFragment listFragment =
                        (FunctionsListFragment) getChildFragmentManager().findFragmentByTag("func-list");
                if (listFragment != null && listFragment.isAdded()) {
                    listFragment.setUserVisibleHint(true);
                }
            } else {
                if (DeviceUtil.isTablet()) {
                    invalidateSelection();
                } else {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("func-details");
                    if (fragment != null && fragment.isAdded()) {
                        fragment.setUserVisibleHint(true);
                    }
                }
            }
        } else {
            if (!isAdded()) {
                return;
            }

            // When hidden, only tablets pass the hint to the list; the details get it on both.
            if (DeviceUtil.isTablet()) {
                FunctionsListFragment listFragment =
                        (FunctionsListFragment) getChildFragmentManager().findFragmentByTag("func-list");
                if (listFragment != null && listFragment.isAdded()) {
                    listFragment.setUserVisibleHint(false);
                }
            }

            Fragment fragment = getChildFragmentManager().findFragmentByTag("func-details");
            if (fragment != null && fragment.isAdded()) {
                fragment.setUserVisibleHint(false);
            }
        }
    }

    private void doInvalidateSelection() {
        FragmentManager fm = getChildFragmentManager();
        // Only a pushed detail is swapped for a placeholder, and the counter restarts at 0.
        if (mDetailsFragmentPushed > 0) {
            fm.beginTransaction()
                    .replace(R.id.detail, PlaceholderFragment.newInstance(), "placeholder")
                    .commit();
            mDetailsFragmentPushed = 0;
        }

        FunctionsListFragment listFragment =
                (FunctionsListFragment) fm.findFragmentByTag("func-list");
        if (listFragment != null) {
            listFragment.invalidateSelection();
        }
    }

    public void showDetailsForFuncItem(HomeFuncDTO item) {

        setHasOptionsMenu(false);

        Fragment fragment;
        // TVCC items open a carousel built from their id and resolved name. Other items open the
        // details fragment built from the item.
        if (item.isTVCC()) {
            int itemId = item.getObjectId();
            String name = NameResolvMap.resolveName(item);
            fragment = TVCCCarouselDetailFragment.newInstance(itemId, name);
        } else {
            fragment = FunctionDetailsFragment.newInstance(item);
        }
        pushFragment(fragment, "func-details");
        // Counted on tablets too, even though the tablet push replaces the detail pane directly.
        mDetailsFragmentPushed++;
    }

    private void pushFragment(Fragment fragment, String tag) {
        if (DeviceUtil.isTablet()) {
            pushFragmentTablet(fragment, tag);
        } else {
            pushFragmentSmart(fragment, tag);
        }
    }

    private void pushFragmentSmart(Fragment fragment, String tag) {
        // Replaces the list with the new fragment and adds a back-stack entry, so popStack can
        // bring the list back. commitAllowingStateLoss lets this run even after state has been
        // saved.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, R.anim.slide_in_left, 0)
                .replace(R.id.master, fragment, tag)
                .addToBackStack("rollback")
                .commitAllowingStateLoss();
    }

    private void pushFragmentTablet(Fragment fragment, String tag) {
        // Replaces the detail pane directly with no back-stack entry.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.detail, fragment, tag)
                .commit();
    }

    public void sendMessageTo(int targetId, boolean isPid) {
        RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
        // When isPid is set, targetId is first translated to the porter's pid through a database
        // manager built from the SIP data.
        if (isPid) {
            targetId = DatabaseManager.getManager(sipData).getPorterPid(targetId);
        }
        // Tablets open a separate compose activity. Phones push a compose fragment that pops
        // itself both after sending and on an error finish.
        if (DeviceUtil.isTablet()) {
            ComposeMessageActivity.writeTo(getContext(), targetId);
        } else {
            ComposeMessageFragment fragment = ComposeMessageFragment.create(targetId, true);
            fragment.setCallbacks(new ComposeMessageFragment.ComposeMessageCallbacks() {
                @Override
                public void onMessageSent(ComposeMessageFragment fragment) {
                    popStack();
                }

                @Override
                public void onErrorFinish(ComposeMessageFragment fragment) {
                    popStack();
                }
            });
            pushFragmentSmart(fragment, "send-message");
            mDetailsFragmentPushed++;
        }
    }

    public boolean popStack() {
        // Pops one entry only while the counter is positive, and lowers the counter only if the
        // pop succeeded. Example: at 1 a successful pop leaves 0, and the next call returns false
        // without touching the manager.
        if (mDetailsFragmentPushed > 0) {
            FragmentManager fm = getChildFragmentManager();
            boolean result = fm.popBackStackImmediate();
            if (result) {
                mDetailsFragmentPushed--;
            }
            return result;
        }
        return false;
    }

    private void attemptRefreshLists() {
        FunctionsListFragment listFragment =
                (FunctionsListFragment) getChildFragmentManager().findFragmentByTag("func-list");
        // A Realm change can arrive before the list is added, so the refresh is skipped then.
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.refreshLists();
        }
    }

    public void reloadFunctionsListFragment() {
        UtilityKt.logdebug(TAG, "reloadFunctionsListFragment()");
        FunctionsListFragment listFragment =
                (FunctionsListFragment) getChildFragmentManager().findFragmentByTag("func-list");
        // Unlike attemptRefreshLists, this does not check isAdded before refreshing.
        if (listFragment != null)
            listFragment.refreshLists();
    }

}
