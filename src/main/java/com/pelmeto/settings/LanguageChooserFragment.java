/*
 * Lists the app's locales, marks the stored one as checked, and, when the user taps a different
 * locale, asks for confirmation before switching. onViewCreated builds the adapter from
 * LocaleDescriptor.getApplicationLocales, then styles the optional toolbar. Each row is a
 * LanguageItemView, and its view holder stores the row's descriptor in the view tag. A click reads
 * the descriptor back and compares its locale case-insensitively with the stored preference. A
 * match does nothing. Otherwise the confirmation dialog opens, and its callback stores the new
 * locale, applies it to the host activity and restarts home.
 */
package com.pelmeto.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.descriptors.LocaleDescriptor;
import com.pelmeto.util.LanguageUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.view.LanguageItemView;

import java.util.List;

import rx.functions.Action0;

public class LanguageChooserFragment extends Fragment {

    @Nullable
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @Nullable
    @BindView(R.id.back)
    View mToolbarBack;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @Nullable
    @BindView(R.id.header_subtitle)
    TextView mHeaderSubTitle;
    /**
     * Rebuilt each time the view is created, so the list reflects the locales available at that
     * point.
     */
    private LocaleAdapter mAdapter;

    public static LanguageChooserFragment newInstance() {
        return new LanguageChooserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_chooser_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must follow the ButterKnife binding in onCreateView, because it uses mRecyclerView.
        setupListOfSupportedLocalesCompat();

        if ( mToolbarTitle != null ) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText( R.string.settings_choose_language_title );
        }
        if ( mToolbarBack != null ) {
            ViewUtil.setShowViewGone(true, mToolbarBack);
        }
        if ( mHeaderSubTitle != null ) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mHeaderSubTitle);
        }
    }

    @OnClick(R.id.back)
    void onToolbarBackClicked() {
        getActivity().onBackPressed();
    }

    private void setupListOfSupportedLocalesCompat() {
        // The adapter keeps the returned list itself, so the row count and row contents follow
        // that list.
        mAdapter = new LocaleAdapter( LocaleDescriptor.getApplicationLocales() );
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showLocaleConfirmPopup(final LocaleDescriptor destinationLocale) {
        LanguageUtil.getChangeLocaleConfirmDialog(destinationLocale, new Action0() {
            @Override
            public void call() {
                // The host activity must be an PelmetoActivity, otherwise this cast throws.
                PelmetoActivity a = ((PelmetoActivity)getActivity());
                // All three preferences are written before setLocale and restartHome run, so they
                // are already stored when home restarts.
                PreferenceUtil.setCurrentApplicationLocale(destinationLocale.getLocale());
                PreferenceUtil.setCurrentApplicationLocaleName(destinationLocale.getLocaleName());
                PreferenceUtil.setLocaleUpdated(true);
                LanguageUtil.setLocale(a, destinationLocale.getLocale());
                LanguageUtil.restartHome(a);
            }
        }).show(getChildFragmentManager(), "locale");
    }

    /**
     * A raw adapter, so onBindViewHolder has to cast the holder to LocaleViewHolder.
     */
    private class LocaleAdapter extends RecyclerView.Adapter {

        private List<LocaleDescriptor> mItemsList;

        public LocaleAdapter(List<LocaleDescriptor> mItemsList) {
            this.mItemsList = mItemsList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code rather than inflated, so every row is a LanguageItemView,
            // which the holder's casts rely on.
            LanguageItemView itemView = new LanguageItemView(getContext());
            return new LocaleViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((LocaleViewHolder)holder).bind(mItemsList.get(position));
        }

        @Override
        public int getItemCount() {
            return mItemsList.size();
        }
    }

    private class LocaleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * A snapshot of the stored locale, taken when the holder is created. Recycled holders keep
         * using it in bind until a click refreshes it.
         */
        private String mCurrentLocale;

        public LocaleViewHolder(View itemView) {
            super(itemView);
            mCurrentLocale = PreferenceUtil.getCurrentApplicationLocale();
        }

        void bind(LocaleDescriptor descriptor) {
            // The tag carries the descriptor, so onClick can tell which row was tapped from the
            // view alone.
            itemView.setTag(descriptor);
            ((LanguageItemView)itemView).setLanguageTitle(descriptor.getLocaleName());
            ((LanguageItemView)itemView).setLanguageDescription(descriptor.getDescription());
            ((LanguageItemView)itemView).setChecked(descriptor.getLocale().equalsIgnoreCase(mCurrentLocale));
            // Set again on each bind, which is harmless because the holder is always the same
            // listener for its view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final LocaleDescriptor destinationLocale = (LocaleDescriptor) v.getTag();
            // Refreshes the snapshot, but the test below reads the preference again instead of
            // using the snapshot.
            mCurrentLocale = PreferenceUtil.getCurrentApplicationLocale();
            // The comparison ignores case, so for example "en" and "EN" count as the current
            // locale, and tapping the current locale opens no dialog.
            if (!destinationLocale.getLocale().equalsIgnoreCase(PreferenceUtil.getCurrentApplicationLocale() ) ) {
                showLocaleConfirmPopup(destinationLocale);
            }
        }
    }
}
