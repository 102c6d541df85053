/*
 * Shows the available ringtones as a list of radio rows. Tapping a row saves its preference key,
 * plays its file, and leaves only that row checked. onCreateView binds the views, and
 * onViewCreated then builds the adapter from RingtoneUtil. Every row shares one MediaPlayer held
 * in the fragment field mPlayer. It is created on the first tap and released when a sample
 * finishes or the fragment is destroyed.
 */
package com.pelmeto.settings;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelmeto.R;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.RingtoneUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

import java.io.File;
import java.util.List;

public class RingtoneChooserFragment extends Fragment {

    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;

    @Nullable
    @BindView(R.id.header_subtitle)
    TextView mHeaderSubTitle;

    @Nullable
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @Nullable
    @BindView(R.id.back)
    View mToolbarBack;

    private RingtoneAdapter mAdapter;

    /**
     * This player is shared by all rows. It is null before the first tap and after completion or
     * onDestroy, and playRingtone creates a new one whenever it finds null.
     */
    private MediaPlayer mPlayer;

    @Nullable
    @OnClick(R.id.back)
    void onToolbarBackClicked() {
        getActivity().onBackPressed();
    }

    /**
     * Each RingtoneDTO's checked flag holds the selection state, so recycled rows show the correct
     * radio state when they are rebound.
     */
    private class RingtoneAdapter extends RecyclerView.Adapter {

        private List<RingtoneDTO> mRingtones;

        public RingtoneAdapter(List<RingtoneDTO> ringtones) {
            mRingtones = ringtones;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.language_item, parent, false);
            return new RingtoneViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RingtoneViewHolder h = (RingtoneViewHolder) holder;
            RingtoneDTO dto = mRingtones.get(position);
            h.bind(dto);
        }

        @Override
        public int getItemCount() {
            return mRingtones.size();
        }

        /**
         * Exactly one flag becomes true when idx is in range. For example, idx 2 in a list of four
         * gives false, false, true, false. An idx of -1 clears every flag. notifyDataSetChanged
         * then rebinds the visible rows, so the previously checked radio becomes unchecked.
         */
        public void setChecked(int idx) {
            for (int i = 0; i < mRingtones.size(); i++) {
                RingtoneDTO r = mRingtones.get(i);
                r.setChecked(i == idx);
            }
            notifyDataSetChanged();
        }
    }

    class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MediaPlayer.OnCompletionListener {

        @BindView(R.id.language_name)
        TextView mTitle;

        @BindView(R.id.language_description)
        TextView mDescription;

        @BindView(R.id.language_radio)
        RadioButton mRadio;

        public RingtoneViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mTitle);
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mDescription);
        }

        void bind(RingtoneDTO dto) {
            // The DTO is stored in the row's tag so that onClick reads the item currently bound to
            // this recycled row.
            itemView.setTag(dto);
            mTitle.setText(dto.getTitle());
            mDescription.setText(R.string.settings_ringtone_play_sample);
            itemView.setOnClickListener(this);
            mRadio.setChecked(dto.isChecked());
        }

        @Override
        public void onClick(View v) {
            RingtoneDTO dto = (RingtoneDTO) v.getTag();
            if (dto != null) {
                // The preference is saved before playback. Because playRingtone catches its own
                // failures, the choice is kept even if the file cannot be played.
                PreferenceUtil.putRingtone(dto.getPrefKey());
                playRingtone(dto.getFilePath());
                // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed, and in
                // that case setChecked unchecks every row.
                mAdapter.setChecked(getAdapterPosition());
            }
        }

        private void playRingtone(String filepath) {
            // The completion listener is this holder, but onCompletion works only on the
            // fragment's shared field, so whichever holder created the player can release it.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(this);
            }

            if (mPlayer != null) {
                // Stopping first means a new tap cuts off any sample that is still playing.
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                try {
                    // reset puts a reused player back into the idle state, which setDataSource
                    // requires. prepare then loads the file synchronously before start.
                    mPlayer.reset();
                    mPlayer.setDataSource(getContext(), Uri.fromFile(new File(filepath)));
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    Log.e(SettingsConstants.TAG, "Could not play ringtone: " + filepath + ". Reason was: " + e.getMessage());
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is released after each sample and the field is set to null, so the next
            // tap builds a fresh player.
            mPlayer.release();
            mPlayer = null;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // This releases a player that was still playing, or was never completed, when the fragment
        // is destroyed.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ringtone_chooser, container, false);

        // Binding must happen here, because onViewCreated uses mRecyclerView right away.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRingtoneList();

        // These views are optional in the binder, so each one is configured only if the layout
        // contains it.
        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(R.string.settings_choose_ringtone_title);
        }

        if (mToolbarBack != null) {
            ViewUtil.setShowViewGone(true, mToolbarBack);
        }

        if (mHeaderSubTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mHeaderSubTitle);
        }
    }

    private void setupRingtoneList() {
        // The list and its initial checked flags come from RingtoneUtil every time the view is
        // created.
        mAdapter = new RingtoneAdapter(RingtoneUtil.getAvailableRingtones());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    public static RingtoneChooserFragment newInstance() {
        return new RingtoneChooserFragment();
    }
}
