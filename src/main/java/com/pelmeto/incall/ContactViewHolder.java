/*
 * Shows one contact's display name in a list row. A click on the row hands the bound contact to
 * the action given at bind time.
 */
package com.pelmeto.incall;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pelmeto.descriptors.ContactDescriptor;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

import rx.functions.Action1;

public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView mText1;
    TextView mText2;

    private Action1<ContactDescriptor> mOnClickAction;
    private ContactDescriptor mContact;

    public ContactViewHolder(View itemView) {
        super(itemView);

        // Must run before the text views are used below, since it fills mText1 and mText2.
        ButterKnife.bind(this, itemView);
        ViewUtil.setShowViewGone(false, mText2);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mText1);
    }

    public void bind(ContactDescriptor contact, Action1<ContactDescriptor> action) {
        // A null contact leaves the previous text, action and contact in place, and installs no
        // click listener.
        if (contact != null) {
            mText1.setText(contact.getDisplayName());
            mOnClickAction = action;
            mContact = contact;

            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The click listener is only set inside bind, and a null action passed there is skipped
        // here.
        if (null != mOnClickAction) {
            mOnClickAction.call(mContact);
        }
    }
}
