/*
 * Array adapter for a token autocomplete field that keeps the contacts matching a typed mask and
 * shows each match's display name in a dropdown row set in Segoe UI. keepObject decides which
 * contacts survive filtering, and getView renders the survivors.
 */
package com.pelmeto.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmeto.R;
import com.pelmeto.descriptors.ContactDescriptor;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.List;

public class SimpleContactsAutocompleteAdapter extends FilteredArrayAdapter<ContactDescriptor> {
    public SimpleContactsAutocompleteAdapter(Context context, List<ContactDescriptor> peopleList) {
        super(context, 0, peopleList);
    }

    @Override
    protected boolean keepObject(final ContactDescriptor cd, String mask) {
        mask = mask.toLowerCase().trim();
        final String displayName = cd.getDisplayName().toLowerCase().trim();
        final String sipName = String.valueOf(cd.getSipId());
        final boolean result = displayName.contains(mask) || sipName.contains(mask);
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater l = LayoutInflater.from(getContext());
        if (convertView == null) {
            convertView = l.inflate(R.layout.simple_dropdown_item_1, parent, false);
        }
        TextView view = (TextView) convertView.findViewById(R.id.text1);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), view);
        view.setText(getItem(position).getDisplayName());
        return convertView;
    }
}
