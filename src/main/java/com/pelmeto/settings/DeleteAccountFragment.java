/*
 * Presents the account deletion screen and, once the user confirms in a popup, asks the host
 * activity to deregister the plant. onAttach accepts only a host that implements
 * ManagerPlantInterface and keeps it as the listener. onCreateView binds the views, applies
 * typefaces and rewrites the disclaimer with the selected plant's name. onViewCreated styles
 * whichever optional toolbar parts the layout has. A tap on the delete layout opens the
 * confirmation dialog, and its confirm callback is the only place that calls the listener.
 */
package com.pelmeto.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelmeto.R;
import com.pelmeto.dialog.SimplePopupDialog;
import com.pelmeto.home.ManagerPlantInterface;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;

public class DeleteAccountFragment extends Fragment {

    private String TAG = "DeleteAccountFragment";

    @Nullable
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @Nullable
    @BindView(R.id.back)
    View mToolbarBack;
    @BindView(R.id.deleteAccountText)
    TextView mDeleteAccountText;
    @BindView(R.id.disclaimerTextView)
    TextView mDisclaimer;
    @BindView(R.id.attentionTextView)
    TextView mAttention;
    @Nullable
    @BindView(R.id.header_subtitle)
    TextView mHeaderSubTitle;
    /**
     * Set in onAttach, which runs before the views exist, so the confirm callback can use it
     * without a null check.
     */
    private ManagerPlantInterface mListener;

    public DeleteAccountFragment() {
        // Required empty public constructor
    }

    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account, container, false);
        ButterKnife.bind(this, view);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mAttention);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mDeleteAccountText, mDisclaimer);
        // The disclaimer text comes straight from the freshly inflated layout. It is passed with
        // the plant selected in the stored multi-plant preference through replaceWithPlantName,
        // and the result replaces it. Because the layout is inflated again each time, the
        // substitution always starts from the layout text.
        mDisclaimer.setText(UtilityKt.replaceWithPlantName(mDisclaimer.getText().toString(), getContext(), MultiPlantContainer.Companion.getFromPreference().getSelectedPlant()));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ( mToolbarTitle != null ) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText( R.string.activity_settings_account_title );
        }
        if ( mToolbarBack != null ) {
            ViewUtil.setShowViewGone(true, mToolbarBack);
        }
        // The subtitle is optional, so only its typeface is set when present; its text is left as
        // the layout gives it.
        if ( mHeaderSubTitle != null ) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mHeaderSubTitle);
        }
    }

    @OnClick(R.id.back)
    void onToolbarBackClicked() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.deleteAccountLayout)
    void onDeleteAccountBtnClick(final View v) {
        SimplePopupDialog.create(
                R.string.settings_disclaimer_header,
                R.string.delete_account_system_confermation_msg, true , true )
                .setConfirmListener(new SimplePopupDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(SimplePopupDialog dialog) {
                        // The fragment does no deletion itself; the host activity handles the
                        // deregistration.
                        mListener.deregisterPlant();
                    }
                })
                .show(getChildFragmentManager(), "delete-account");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checked at attach time, so a host without the interface fails immediately instead of at
        // the later confirmation.
        if (context instanceof ManagerPlantInterface) {
            mListener = (ManagerPlantInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDeleteAccountFragmentListener");
        }
    }

}
