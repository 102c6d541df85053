/*
 * Shows the three walkthrough steps under a header and lets the host highlight each step. onAttach
 * casts the context to WalkthroughCallbacks. onCreateView inflates and binds the views and then
 * fills the header. onActivityCreated sets the activity title and back button, and onViewCreated
 * makes step one semibold and enabled. The setItemHighlight methods can be called from outside and
 * do nothing while the matching step view is null.
 */
package com.pelmeto.walkthrough;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.util.TypefaceUtil;

/**
 * Overview of the three walkthrough steps. The host must implement WalkthroughCallbacks and be an
 * PelmetoActivity.
 */
public class OverviewFragment extends Fragment {
    TextView mTextViewStep1;
    TextView mTextViewStep2;
    TextView mTextViewStep3;
    View mHeader;

    private WalkthroughCallbacks mCallbacks;

    private TextView mHeaderTitle;
    private TextView mHeaderContent;

    public static OverviewFragment create() {
        return new OverviewFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A failed cast is rethrown as IllegalArgumentException naming the context, so
            // attaching to a host without the interface fails at once.
            mCallbacks = (WalkthroughCallbacks) context;
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Context " + context + " should implement " +
                    WalkthroughCallbacks.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment is detached.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_overview, container, false);
        // Must come before setupHeader, which reads mHeader and the three step fields.
        ButterKnife.bind(this, rootView);

        //a header including title and content, injected into mHeader
        setupHeader();
        return rootView;
    }

    private void setupHeader() {
        // Title and content are found inside the header by ids from the androidx.media and
        // androidx.preference R classes. If the header lacks either id, the setText below throws
        // NullPointerException.
        mHeaderTitle = (TextView) mHeader.findViewById(androidx.media.R.id.title);
        mHeaderContent = (TextView) mHeader.findViewById(androidx.preference.R.id.content);

        mHeaderTitle.setText(R.string.walkthrough_overview_header_title);
        mHeaderContent.setText(R.string.walkthrough_overview_header_content);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mHeaderTitle);
        // All three steps start in the regular face here; onViewCreated then switches step 1 to
        // semibold.
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mHeaderContent,
                mTextViewStep1, mTextViewStep2, mTextViewStep3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires an PelmetoActivity host; any other activity throws ClassCastException
        // here.
        PelmetoActivity activity = (PelmetoActivity) getActivity();
        activity.setTitle(R.string.activity_title_walkthrough_connection_step);
        activity.setActionBarBackEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // highlight only 1st item initially
        setTextItemChecked(mTextViewStep1, true);
    }

    private void setTextItemChecked(TextView textView, boolean state) {
        if(textView != null) {
            TypefaceUtil.setTypeface(state
                    ? TypefaceUtil.segoeUiSemibold()
                    : TypefaceUtil.segoeUi(), textView);
            // Enabled state follows the highlight: for example, state false gives the regular face
            // and a disabled view.
            textView.setEnabled(state);
        }
    }

    public void setItemHighlight1(boolean state) {
        setTextItemChecked(mTextViewStep1, state);
    }

    public void setItemHighlight2(boolean state) {
        setTextItemChecked(mTextViewStep2, state);
    }

    public void setItemHighlight3(boolean state) {
        setTextItemChecked(mTextViewStep3, state);
    }
}
