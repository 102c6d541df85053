/*
 * Token input whose tokens are ContactDescriptor objects; each chosen contact is drawn as a small
 * text view showing its display name in the primary dark color.
 */
package com.pelmeto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmeto.R;
import com.pelmeto.descriptors.ContactDescriptor;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;
import com.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionView extends TokenCompleteTextView<ContactDescriptor> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(ContactDescriptor contactDescriptor) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent only supplies layout params for the token root; attachToRoot false keeps the
        // token from being added to it.
        TextView view = (TextView) l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
        view.setTextColor(ResourcesUtil.getColor(R.color.colorPrimaryDark));
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), view);
        view.setText(contactDescriptor.getDisplayName());

        return view;
    }

    @Override
    protected ContactDescriptor defaultObject(String completionText) {
        // Builds no descriptor from typed text: null is returned for any completionText.
        return null;
    }
}
