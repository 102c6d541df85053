package com.pelmeto.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;

import java.util.List;

/**
 * Shows list of setting links
 */
public class SettingsListFragment extends Fragment {
    RecyclerView mRecyclerView;
    TextView mToolbarTitle;
    TextView mHeaderTitle;
    TextView mHeaderSubTitle;
    private SettingsAdapter mAdapter = null;
    private RegisterSipResult rsr;

    public interface SettingsSelectionCallbacks {
        void onPositionSelected(int position);
    }

    /**
     * Holds one settings row and turns a click into navigation to a settings page. The page is
     * chosen from the adapter position stored at bind time, not from the row's text.
     */
    static class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Fixed adapter positions of the settings pages. POSITION_NONE stays in place until bind()
         * runs.
         */
        private final static int POSITION_NONE = -1;
        private final static int POSITION_LOCALE = 0;
        private final static int POSITION_ACCOUNT = 1;
        private final static int POSITION_RINGTONE = 2;
        private final static int POSITION_AUDIO = 3;
        private final static int POSITION_ADVANCED = 4;
        private SettingsSelectionCallbacks mCallbacks = null;
        private int positionInAdapter = POSITION_NONE;
        TextView mTitle;
        TextView mSubTitle;
        ImageView mIcon;
        View mBackground;
        private RegisterSipResult registerSipResult;

        public SettingsViewHolder(View itemView, SettingsSelectionCallbacks callbacks) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mTitle);
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mSubTitle);
            itemView.setOnClickListener(this);
            mCallbacks = callbacks;
        }

        /**
         * sr must be non-null because is2Fili() is called on it. It is also kept for the audio
         * page. Only the click target is remapped: title, subtitle, icon and highlight still
         * follow the raw position.
         */
        public void bind(SettingItemDescriptor entry, int position, int selectedPosition, RegisterSipResult sr) {
            registerSipResult=sr;
            // on devices that are not 2-wire, the item at the audio position opens the advanced settings
            if (!sr.is2Fili() && position== POSITION_AUDIO) {
                positionInAdapter = POSITION_ADVANCED;
            } else {
                positionInAdapter = position;
            }
            mTitle.setText(entry.getTitle());
            mSubTitle.setText(entry.getSubtitle());
            mIcon.setImageResource(entry.getIconResId());
            // The background view is an optional binding, so some item layouts leave it null. The
            // highlight is painted only on tablets.
            if (DeviceUtil.isTablet() && mBackground!=null) {
                mBackground.setBackgroundColor(ResourcesUtil.getColor( position==selectedPosition ? R.color.grey_selected : R.color.light_grey_three));
            }
        }
        @Override
        public void onClick(View v) {
            // The default case falls through to the locale page. A click before bind()
            // (POSITION_NONE) or any unknown position therefore opens language selection.
            switch (positionInAdapter) {
                default:
                case POSITION_LOCALE:
                    SettingsFragment.navigateToLanguageSelectionPage();
                    break;
                case POSITION_ACCOUNT:
                    SettingsFragment.navigateToAccountSettingsPage();
                    break;
                case POSITION_RINGTONE:
                    SettingsFragment.navigateToRingtoneSelectionPage();
                    break;
                case POSITION_AUDIO:
                    SettingsFragment.navigateToAudioSettingsPage(registerSipResult);
                    break;
                case POSITION_ADVANCED:
                    SettingsFragment.navigateToAdvancedSettings();
                    break;
            }
            // The adapter implements these callbacks. It uses the value to move the tablet
            // highlight, which bind() compares with the raw row position.
            if (mCallbacks != null) {
                mCallbacks.onPositionSelected(getAdapterPosition());
            }
        }
    }

    /**
     * Acts as the callback target for every holder it creates, so a click in any row updates
     * mSelectedPosition here.
     */
    static class SettingsAdapter extends RecyclerView.Adapter<SettingsViewHolder> implements SettingsSelectionCallbacks {
        private Context mContext;
        private List<SettingItemDescriptor> mItems;
        /**
         * Starts at 0, so on tablets the first row is highlighted before any click. -1 highlights
         * no row.
         */
        private int mSelectedPosition = 0;
        private RegisterSipResult registerSipResult;

        public SettingsAdapter(Context context, List<SettingItemDescriptor> items, RegisterSipResult sr) {
            mContext = context;
            mItems = items;
            registerSipResult=sr;
        }

        @Override
        public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.setting_item_layout, parent, false);
            return new SettingsViewHolder(view, this);
        }

        @Override
        public void onBindViewHolder(SettingsViewHolder holder, int position) {
            // The same registration result goes to every row. Each bind reads is2Fili() on it.
            holder.bind(mItems.get(position), position, mSelectedPosition, registerSipResult);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public void onPositionSelected(int position) {
            // Phones do not track selection. On tablets every row is rebound so the old highlight
            // is cleared and the new one painted.
            if (DeviceUtil.isTablet()) {
                mSelectedPosition = position;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes no arguments. All data is read in onViewCreated.
     */
    public static SettingsListFragment newInstance() {
        SettingsListFragment settingListFragment = new SettingsListFragment();
        return settingListFragment;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_settings_list, container, false);
        ButterKnife.bind(this, layout);
        return layout;
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.
     * The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupSettingList(), which builds both the item list and the adapter from
        // rsr.
        rsr = SipHelper.Companion.sipData_v2();
        setupSettingList();

        // The toolbar title is an optional binding and is only present in some layouts.
        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(R.string.activity_home_page_title_settings);
        }

        // The header views are optional bindings. They are styled only when both exist.
        if (mHeaderTitle != null && mHeaderSubTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mHeaderTitle);
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mHeaderSubTitle);
        }
    }

    /**
     * Needs mRecyclerView bound and rsr loaded, so it is only called from onViewCreated.
     */
    private void setupSettingList() {
        mAdapter = new SettingsAdapter(getContext(), SettingItemDescriptor.getSettings(rsr), rsr);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Works only after onViewCreated, because mAdapter is null until then. -1 matches no row
     * position, so every row loses its highlight.
     */
    void invalidateSelection() {
        mAdapter.mSelectedPosition = -1;
        mAdapter.notifyDataSetChanged();
    }
}
