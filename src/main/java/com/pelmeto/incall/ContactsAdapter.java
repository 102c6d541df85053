/*
 * Lists contacts for call forwarding and lets the list be narrowed by a case-insensitive name
 * search. The constructor loads the contacts, leaving out the given SIP ids, into mOriginalData
 * and starts an empty filter pass. Filter runs performFiltering on a worker thread, and
 * publishResults copies the match list into mData, which backs the item count and binding. A row
 * click reaches the ForwardCallActionListener through the holder's action, with the contact's SIP
 * id as text and its display name.
 */
package com.pelmeto.incall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.descriptors.ContactDescriptor;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements Filterable {
    private final LayoutInflater mLayoutInflater;
    private ForwardCallActionListener mForwardCallActionListener;
    /**
     * Full contact list, filled only in the constructor and read by the filter.
     */
    private List<ContactDescriptor> mOriginalData = new ArrayList<>();
    /**
     * Subset currently shown; replaced as a whole by setData.
     */
    private List<ContactDescriptor> mData = new ArrayList<>();
    private ContactsFilter mFilter;

    public ContactsAdapter(Context context, ForwardCallActionListener callback, int... skipSipIds) {
        mOriginalData.addAll(ContactDescriptor.getContacts(skipSipIds));
        mLayoutInflater = LayoutInflater.from(context);
        mFilter = new ContactsFilter();
        // Filtering is asynchronous, so getItemCount returns 0 until the first results are
        // published.
        mFilter.filter("");
        mForwardCallActionListener = callback;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = mLayoutInflater.inflate(R.layout.contact_fwd_call_item_layout, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(getItem(position), new Action1<ContactDescriptor>() {
            @Override
            public void call(ContactDescriptor contactDescriptor) {
                if (null != mForwardCallActionListener) {
                    mForwardCallActionListener.onForwardCallActionRequested(
                            ContactsAdapter.this,
                            safeGetSipIdFromContact(contactDescriptor),
                            contactDescriptor.getDisplayName()
                    );
                }
            }
        });
    }

    /**
     * Only a positive SIP id is sent: id 42 gives "42", while a null contact or an id of 0 or less
     * gives "".
     */
    private String safeGetSipIdFromContact(final ContactDescriptor c) {
        return (c != null && c.getSipId() > 0)
                ? String.valueOf(c.getSipId())
                : "";
    }

    void setData(List<ContactDescriptor> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Out-of-range positions give null, which ContactViewHolder.bind ignores.
     */
    public ContactDescriptor getItem(int position) {
        return (position >= 0 && position < getItemCount())
                ? mData.get(position)
                : null;
    }

    @Override
    public ContactsFilter getFilter() {
        return mFilter;
    }

    class ContactsFilter extends Filter {
        /**
         * null until the first pass; afterwards it holds the lowercased last query.
         */
        private String mLastQuery = null;
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            List<ContactDescriptor> filtered = new ArrayList<>();

            // mLastQuery is null only before the first run. That run loads every contact when the
            // query is empty; every other run filters below.
            if (mLastQuery == null && TextUtils.isEmpty(constraint)) {
                if (TextUtils.isEmpty(constraint)) {
                    mLastQuery = "";
                    filtered.addAll(mOriginalData);
                    results.values = filtered;
                    results.count = filtered.size();
                }
            } else {
                // The query and each name are lowercased before the substring test. For example,
                // "An" becomes "an" and matches "Joanna". An empty query on a later run matches
                // every contact.
                mLastQuery = constraint.toString().toLowerCase();

                for (ContactDescriptor c : mOriginalData) {
                    if (c.getDisplayName().toLowerCase().contains(mLastQuery)) {
                        filtered.add(c);
                    }
                }

                results.values = filtered;
                results.count = filtered.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null) {
                // Whichever branch ran, values holds the list built in performFiltering. A null
                // would be replaced by an empty list, so setData never gets null.
                List<ContactDescriptor> data = (List<ContactDescriptor>) results.values;
                setData(null == data
                        ? new ArrayList<ContactDescriptor>()
                        : data);
            }
        }
    }
}
