/*
 * Lets the user set the playback gain of a SIP registration with a seek bar and save it through
 * the Linphone manager. newInstance stores the registration, and onCreateView inflates and binds
 * the views. onViewCreated styles the optional toolbar, falls back to the current SIP data when no
 * registration was given, and reads the gain into the bar and the value text. Only after that does
 * it register the change listener and the save button. Moving the bar re-enables the button and
 * mirrors the value. Pressing the button disables it and saves the bar's progress.
 */
package com.pelmeto.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

import java.util.Locale;

/**
 * The fragment is its own seek bar listener, so onProgressChanged below drives the value text and
 * the button state.
 */
public class AudioSettingsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    @Nullable
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @Nullable
    @BindView(R.id.back)
    View mToolbarBack;
    @BindView(R.id.button)
    Button mButton;
    @BindView(R.id.label1)
    TextView mLabel1;
    @BindView(R.id.playSeek)
    SeekBar mPlaybackSeek;
    @BindView(R.id.playbackCurrentValue)
    TextView mCurVal;
    /**
     * The registration whose gain is read and saved. It is null until newInstance or the fallback
     * in onViewCreated sets it, and the click handler reads it at click time.
     */
    private RegisterSipResult registerSipResult;

    public static AudioSettingsFragment newInstance(RegisterSipResult plant) {

        AudioSettingsFragment fragment = new AudioSettingsFragment();
        // Held only in this field, so a fragment recreated by the system has none and
        // onViewCreated falls back to the current plant.
        fragment.registerSipResult = plant;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_settings, container, false);
        // Must run before the typeface call below, because the bound fields are null until then.
        ButterKnife.bind(this, view);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mLabel1, mButton, mCurVal);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(R.string.activity_settings_audio_title);
        }
        if (mToolbarBack != null) {
            ViewUtil.setShowViewGone(true, mToolbarBack);
        }

        if (registerSipResult == null) registerSipResult = SipHelper.Companion.sipData_v2();
        // The cast drops any fractional part of the gain, so for example 7.9 would show as 7.
        int playGain = (int) LinphoneManager.getInstance().getPlayGain(registerSipResult);
        // Set before the listener is registered on the following lines, so this initial value does
        // not call onProgressChanged and does not re-enable the button. setProgress clamps to the
        // bar's range, so a gain outside that range moves the bar to its clamped end while the
        // text shows the unclamped number.
        mPlaybackSeek.setProgress(playGain);
        mCurVal.setText(playGain + "");
        mPlaybackSeek.setOnSeekBarChangeListener(this);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the bar moves again, so the same value is not
                // saved twice in a row.
                mButton.setEnabled(false);
                savePlaybackGain(registerSipResult);
            }
        });
    }

    private void savePlaybackGain(RegisterSipResult plant) {
        // Stays 0 if reading the progress throws, so a failed read saves a gain of 0.
        float playbackGainValue = 0;
        try {
            playbackGainValue = mPlaybackSeek.getProgress();
        } catch (Exception ex) {
        }
        // The progress is saved as the first gain, and the second gain is always passed as 0.
        LinphoneManager.getInstance().saveAndSetGains(playbackGainValue, 0, plant);
    }

    @OnClick(R.id.back)
    void onToolbarBackClicked() {
        getActivity().onBackPressed();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mButton.setEnabled(true);
        // Uses the default locale, unlike the plain concatenation in onViewCreated, so the digits
        // can follow the locale.
        mCurVal.setText(String.format(Locale.getDefault(), "%d", progress));
    }

    /**
     * Empty, because the interface requires it and only the progress value matters here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
