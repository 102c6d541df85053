/*
 * Hosts the settings screen as a master and detail layout. The settings list is placed in
 * R.id.master. Child pages go into R.id.detail on tablets, or replace the list on phones and are
 * added to the back stack. The static navigate methods reach the most recently created instance
 * through a weak reference guarded by LOCK, so code without a reference to the fragment can still
 * open pages. popStack undoes a phone push. On tablets, setUserVisibleHint resets the detail pane.
 */
package com.pelmeto.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.PlaceholderFragment;
import com.pelmeto.util.TypefaceUtil;

import java.lang.ref.WeakReference;

public class SettingsFragment extends Fragment {

    /**
     * All reads and writes of weakRef go through this lock, so a navigate call and onCreate on
     * different threads see one consistent reference.
     */
    private static final Object LOCK = new Object();
    // Current instance, so the static navigate methods can push child pages
    private static WeakReference<SettingsFragment> weakRef;

    @BindView(R.id.versionNameLabel)
    TextView mVersionNameLabel;

    /**
     * Only the phone push path sets this flag. popStack clears it after a successful pop, and
     * setUserVisibleHint clears it during a tablet reset.
     */
    private boolean mChildFragmentPushed;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public static void navigateToLanguageSelectionPage() {
        synchronized (LOCK) {
            // If no instance exists yet, the request is dropped without any error.
            if(weakRef != null && weakRef.get() != null) {
                weakRef.get().pushFragment(LanguageChooserFragment.newInstance());
            }
        }
    }
    public static void navigateToAccountSettingsPage() {
        synchronized (LOCK) {
            if(weakRef != null && weakRef.get() != null) {
                weakRef.get().pushFragment(DeleteAccountFragment.newInstance());
            }
        }
    }
    public static void navigateToRingtoneSelectionPage() {
        synchronized (LOCK) {
            if(weakRef != null && weakRef.get() != null) {
                weakRef.get().pushFragment(RingtoneChooserFragment.newInstance());
            }
        }
    }
    public static void navigateToAdvancedSettings() {
        synchronized (LOCK) {
            if(weakRef != null && weakRef.get() != null) {
                weakRef.get().pushFragment(AdvancedSettingsFragment.newInstance());
            }
        }
    }
    /**
     * The registration result is passed on unchanged to the audio page's factory.
     */
    public static void navigateToAudioSettingsPage(RegisterSipResult register2FiliResult) {
        synchronized (LOCK) {
            if(weakRef != null && weakRef.get() != null) {
                weakRef.get().pushFragment(AudioSettingsFragment.newInstance(register2FiliResult));
            }
        }
    }

    public SettingsFragment() {
        // A retained instance keeps its fields, such as mChildFragmentPushed, when the activity is
        // recreated. onCreate runs only once for it, so weakRef keeps pointing at the same object.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (LOCK) {
            // The latest onCreate replaces any earlier instance, which the navigate methods can no
            // longer reach.
            weakRef = new WeakReference<>(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        ButterKnife.bind(this, v);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mVersionNameLabel);
        mVersionNameLabel.setText(DeviceUtil.getVersionNameText());

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        FragmentManager fm = getChildFragmentManager();

        // The tag check means the list is added only once. When the view is rebuilt for a retained
        // instance, the child manager already holds the list, so neither the list nor the
        // placeholder is added again.
        if (fm.findFragmentByTag("settings-list") == null) {
            fm.beginTransaction()
                    .add(R.id.master, SettingsListFragment.newInstance(), "settings-list")
                    .commit();

            // On tablets the placeholder fills the detail pane until a page is pushed.
            if (DeviceUtil.isTablet()) {
                pushPlaceholderFragment();
            }
        }
    }

    private void pushPlaceholderFragment() {
        FragmentManager fm = getChildFragmentManager();
        PlaceholderFragment fragment = PlaceholderFragment.newInstance();

        // Unlike commit, this does not throw when called after the state has been saved. That
        // matters because setUserVisibleHint can call it at any time.
        fm.beginTransaction()
                .replace(R.id.detail, fragment, "placeholder")
                .commitAllowingStateLoss();
    }

    /**
     * Each child page uses the tag "child". Tablets put it in the detail pane, and phones replace
     * the list with it.
     */
    private void pushFragment(Fragment fragment) {
        if (DeviceUtil.isTablet()) {
            pushFragmentTablet(fragment, "child");
        } else {
            pushFragmentSmart(fragment, "child");
        }
    }

    private void pushFragmentSmart(Fragment fragment, String tag) {
        FragmentManager fm = getChildFragmentManager();
        // The page replaces the list. The back stack entry lets popStack restore the list. The new
        // page slides in from the right, and on pop the list slides in from the left.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, R.anim.slide_in_left, 0)
                .replace(R.id.master, fragment, tag)
                .addToBackStack(tag)
                .commit();

        // commit runs asynchronously, so the hint is set on the fragment object now, before its
        // transaction has executed.
        fragment.setUserVisibleHint(true);
        mChildFragmentPushed = true;
    }

    private void pushFragmentTablet(Fragment fragment, String tag) {
        FragmentManager fm = getChildFragmentManager();
        // No back stack entry is added, so the next push simply replaces this page, and
        // mChildFragmentPushed stays false.
        fm.beginTransaction()
                .replace(R.id.detail, fragment, tag)
                .commit();

        fragment.setUserVisibleHint(true);
    }

    /**
     * Returns true only when a page pushed on a phone was popped. For example, after opening the
     * ringtone page on a phone, the first call restores the list and returns true, and the second
     * call returns false.
     */
    public boolean popStack() {
        if (mChildFragmentPushed) {
            FragmentManager fm = getChildFragmentManager();
            // The immediate pop executes synchronously, so the list is back in place before the
            // flag is cleared.
            boolean popped = fm.popBackStackImmediate();
            if (popped) {
                mChildFragmentPushed = false;
                // The visibility hint is sent again. On tablets this also triggers the reset in
                // setUserVisibleHint.
                setUserVisibleHint(true);
            }

            return popped;
        }

        return false;
    }

    /**
     * Clears the highlight in the list so that no row stays selected while the placeholder is
     * showing. Nothing happens if the list has not been added.
     */
    private void invalidateSettingsListSelection() {
        FragmentManager fm = getChildFragmentManager();
        SettingsListFragment fragment = (SettingsListFragment) fm.findFragmentByTag("settings-list");
        if (fragment != null) {
            fragment.invalidateSelection();
        }
    }

    /**
     * Only on tablets does becoming visible reset the detail pane: any pushed page is popped, the
     * placeholder is shown and the list selection is cleared. On phones nothing is reset.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded is checked because the hint can arrive before the fragment is attached, and
        // getChildFragmentManager throws when there is no host.
        if (DeviceUtil.isTablet() && isVisibleToUser && isAdded()) {
            if (mChildFragmentPushed) {
                getChildFragmentManager().popBackStackImmediate();
                mChildFragmentPushed = false;
            }

            pushPlaceholderFragment();
            invalidateSettingsListSelection();
        }
    }

}
