/*
 * Backs the inbox RecyclerView with a mixed list of call, text message and video message items.
 * The full dataset lives in mOriginalItems and the shown subset in mItems. InboxFilter copies
 * mOriginalItems under its lock on a worker thread and matches the search text, and publishResults
 * passes the matches to onFilterResults, which replaces mItems. Smart updates go through
 * InboxFilterSequenceDiff: it removes and inserts single rows via removeItem and addItemAt, then
 * calls back diffOperationsCompleted, which later rebuilds mOriginalItems from the shown rows and
 * refilters. View holders call the delete and show methods, which find the item by the holder's
 * adapter position and forward the action to InboxMainFragment.
 */
package com.pelmeto.inbox;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.IScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter that binds data to Inbox list and interacts with InboxMainFragment implementation
 */
public class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable,
        InboxFilterSequenceDiff.SequenceDiffCallbacks {

    // whole dataset the filter is applied to
    private List<InboxItem> mOriginalItems;
    /**
     * Rows actually shown; every position, view type and notify call refers to this list. It stays
     * empty until the first filter publishes.
     */
    private List<InboxItem> mItems;
    private Context mContext;
    /**
     * Returned by getItemViewType; only calls get their own layout, while text and video messages
     * share message_item.
     */
    public static final int VIEW_TYPE_CALL = 0;
    public static final int VIEW_TYPE_MESSAGE = 1;
    public static final int VIEW_TYPE_VIDEOMESSAGE = 2;
    // used for smart filtering (adding/removing differences after the filter is applied) and smart data updates (deprecated)
    private InboxFilterSequenceDiff mAnimator;
    /**
     * Keeps the last search text so refilter can repeat it after the dataset changes.
     */
    private InboxFilter mFilter;
    /**
     * May be null, in which case the scroll to top after a smart update is skipped.
     */
    private IScroller mScroller;
    RegisterSipResult mRegisterSipResult;


    /**
     * This adapter is both the diff's target and its callback. The initial null query publishes
     * every loaded item, with duplicates by equals dropped, and getItemCount is 0 until that
     * happens.
     */
    public InboxAdapter(Context context, IScroller scroller, RegisterSipResult registerSipResult) {
        mContext = context;
        mScroller = scroller;
        mRegisterSipResult = registerSipResult;
        mAnimator = new InboxFilterSequenceDiff(this, this);
        mItems = new ArrayList<>();
        mOriginalItems = Collections.synchronizedList(mOriginalItems = InboxUtil.getInboxItems(mRegisterSipResult));
        // applying filter on load
        mFilter = new InboxFilter();
        mFilter.filter(null);
    }

    /**
     * Replaces dataset and refreshes ListView
     *
     * @param items
     */
    void setData(List<InboxItem> items) {
        // Bypasses the filter: mOriginalItems is untouched, so the next refilter replaces these
        // rows again.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Deprecated
    /**
     * Replaces InboxFilter dataset and refreshes ListView (after current filter is applied)
     *
     * @param items
     */
    void setOriginalData(List<InboxItem> items) {
        // Holding the list's own lock keeps a running performFiltering from copying it
        // half-cleared. refilter only queues work, so the new contents are filtered with the last
        // query once the worker runs.
        synchronized (mOriginalItems) {
            mOriginalItems.clear();
            mOriginalItems.addAll(items);
            mFilter.refilter();
        }
    }

    /**
     * Replaces InboxFilter dataset and refreshes ListView
     *
     * @param newOriginalData
     * @param doSmartUpdate
     */
    void setOriginalData(List<InboxItem> newOriginalData, boolean doSmartUpdate) {
        if (!doSmartUpdate) {
            setOriginalData(newOriginalData);
            return;
        }

        // The diff runs against a copy of the shown rows because removeItem and addItemAt change
        // mItems while the diff still indexes its current list. Example: with [A, B, C] shown and
        // a new list of [A, D, C], B is removed, leaving [A, C]. D is then inserted at its new
        // index 1, giving [A, D, C].
        mAnimator.makeObjectListDiff(newOriginalData, getCopyOfData());
    }

    /**
     * As filter results are available, Inbox adapter replaces Inbox dataset and refreshes ListView
     *
     * @param items
     */
    void onFilterResults(List<InboxItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Makes the shown rows the new filter base: mOriginalItems becomes a copy of mItems, then the
     * last query runs again on it. Rows hidden by the current query are therefore no longer in
     * mOriginalItems afterwards.
     */
    void takeCareOfSearchQuery() {
        synchronized (mOriginalItems) {
            mOriginalItems.clear();
            mOriginalItems.addAll(mItems);
        }
        mFilter.refilter();
    }

    private List<InboxItem> getCopyOfData() {
        List<InboxItem> result = new ArrayList<>();
        result.addAll(mItems);
        return result;
    }

    /**
     * indexOf uses equals, so only the first equal row is removed and animated. A null item or one
     * not shown changes nothing.
     */
    void removeItem(InboxItem inboxItem) {
        if (inboxItem == null) {
            return;
        }

        int itemPosition = mItems.indexOf(inboxItem);
        if (itemPosition >= 0) {
            Log.d(InboxConstants.TAG, "InboxAdapter: removing item at position: " + itemPosition + ": " + inboxItem);
            mItems.remove(itemPosition);
            notifyItemRemoved(itemPosition);
        }
    }

    /**
     * The position must lie between 0 and the current size, or ArrayList.add throws
     * IndexOutOfBoundsException; the diff passes the item's index in the new list.
     */
    void addItemAt(InboxItem newInboxItem, int position) {
        Log.d(InboxConstants.TAG, "InboxAdapter: adding item at position: " + position + " (" + newInboxItem + ")");
        mItems.add(position, newInboxItem);
        notifyItemInserted(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a call nor a text message is treated as a video message, and
        // onBindViewHolder casts it to VideoMessageDTO.
        InboxItem obj = mItems.get(position);
        if (obj instanceof CallHistoryDTO)
            return VIEW_TYPE_CALL;
        else if (obj instanceof TextMessageDTO)
            return VIEW_TYPE_MESSAGE;
        else
            return VIEW_TYPE_VIDEOMESSAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == VIEW_TYPE_CALL)
            layout = R.layout.call_history_item;
        else
            layout = R.layout.message_item;

        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(mContext).inflate(layout, parent,
                false);
        if (viewType == VIEW_TYPE_CALL)
            return new InboxCallViewHolder(v, this);
        else if (viewType == VIEW_TYPE_MESSAGE)
            return new InboxMessageViewHolder(v, this);
        else
            return new InboxVideoMessageViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InboxItem item = mItems.get(position);
        if (getItemViewType(position) == VIEW_TYPE_CALL) {
            InboxCallViewHolder callViewHolder = (InboxCallViewHolder) holder;
            CallHistoryDTO call = (CallHistoryDTO) item;
            callViewHolder.bind(call);
        } else if (VIEW_TYPE_MESSAGE == getItemViewType(position)) {
            InboxMessageViewHolder msgViewHolder = (InboxMessageViewHolder) holder;
            TextMessageDTO msg = (TextMessageDTO) item;
            msgViewHolder.bind(msg);
        } else if (VIEW_TYPE_VIDEOMESSAGE == getItemViewType(position)) {
            InboxVideoMessageViewHolder videomsgViewHolder = (InboxVideoMessageViewHolder) holder;
            VideoMessageDTO videoMsg = (VideoMessageDTO) item;
            videomsgViewHolder.bind(videoMsg);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Selection is cleared first because filtering changes which item sits at each position, so a
     * stored position would point at another item.
     */
    public void doFilter(CharSequence constraint) {
        // when filter is applied, selection must be reset
        InboxMainFragment.invalidateSelection();
        getFilter().filter(constraint);
    }

    void deleteMessage(InboxMessageViewHolder holder) {
        // getAdapterPosition returns -1 while the row is pending removal, so a second tap on
        // delete fails the range check and does nothing.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= mItems.size())
            return;
        // Only mItems loses the message here; unlike deleteCall, mOriginalItems keeps it. The id
        // and hash code go to InboxMainFragment.deleteMessage.
        TextMessageDTO deletedMessage = (TextMessageDTO) mItems.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
        InboxMainFragment.deleteMessage(deletedMessage.getId(), deletedMessage.hashCode());
    }

    void deleteCall(InboxCallViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= mItems.size())
            return;
        CallHistoryDTO deletedCall = (CallHistoryDTO) mItems.remove(adapterPosition);
        // The call is also dropped from the filter base, so a later refilter does not bring it
        // back. It is then deleted from storage by id, and the badges are invalidated.
        mOriginalItems.remove(deletedCall);
        notifyItemRemoved(adapterPosition);
        Persistence.deleteCallWithId(deletedCall.getId());
        InboxMainFragment.invalidateBadges();
    }

    void deleteVideoMessage(InboxVideoMessageViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= mItems.size())
            return;
        VideoMessageDTO deletedVideoMessage = (VideoMessageDTO) mItems.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
        // The date goes as its millisecond time in string form, so a date at 1000 ms becomes
        // "1000".
        InboxMainFragment.deleteVideoMessage(deletedVideoMessage.getId(), "" + deletedVideoMessage.getDate().getTime(), "" + deletedVideoMessage.getSenderId(), deletedVideoMessage.hashCode());
    }

    void showMessageAndSetRead(InboxMessageViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= mItems.size())
            return;
        TextMessageDTO message = (TextMessageDTO) mItems.get(adapterPosition);
        InboxMainFragment.showMessageDetails(message.getId(), message.getSenderId(), message.getAttachment(), message.hashCode());
        // On tablets the tapped row is also recorded as selected, keyed by the message hash code
        // and its current position.
        if (DeviceUtil.isTablet()) {
            SelectionHolder.getInstance().onItemSelected(message.hashCode(), adapterPosition);
        }
    }

    void showVideoMessageAndSetRead(InboxVideoMessageViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= mItems.size())
            return;
        VideoMessageDTO videoMessage = (VideoMessageDTO) mItems.get(adapterPosition);
        InboxMainFragment.showVideomessagePreview(videoMessage.getId(), videoMessage.getCallId(), videoMessage.getFrom(), videoMessage.getSenderId(), videoMessage.getDate().getTime(), videoMessage.hashCode());
        if (DeviceUtil.isTablet()) {
            SelectionHolder.getInstance().onItemSelected(videoMessage.hashCode(), adapterPosition);
        }
    }

    @Override
    /**
     * Called once smart data update is performed (immediately or after given timeout)
     *
     * @param inboxFilterSequenceDiff
     */
    public void diffOperationsCompleted(InboxFilterSequenceDiff inboxFilterSequenceDiff) {
        // new Handler() binds to the calling thread's Looper, so this callback must run on a
        // thread that has one, such as the UI thread. After 1500 ms the shown rows become the
        // filter base and the list is refiltered and scrolled to top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                takeCareOfSearchQuery();
                if (mScroller != null) {
                    mScroller.requestScrollToTop(InboxAdapter.this);
                }
            }
        }, 1500);
    }

    void onPostFilterApplied() {
        // preservers whole dataset within filter so it can be filtered later
        takeCareOfSearchQuery();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item gets a new id whenever it moves.
        return position;
    }

    /**
     * Filters the list shown in Inbox by text entered by user in Search field
     */
    class InboxFilter extends Filter {

        // used for refiltering
        private CharSequence mLastFilter;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Stored on the worker thread and later read by refilter.
            mLastFilter = constraint;
            FilterResults filterResults = new FilterResults();
            List<InboxItem> tempResults = new ArrayList<>();
            List<InboxItem> originalItems;
            // Copying under the list lock keeps the loop below from seeing a concurrent clear and
            // addAll from setOriginalData or takeCareOfSearchQuery.
            synchronized (mOriginalItems) {
                originalItems = new ArrayList<>(mOriginalItems);
            }

            // Item text and query are both lowercased. Matching is a plain substring check:
            // "ann" matches "joanne".
            if (!TextUtils.isEmpty(constraint)) {
                constraint = constraint.toString().toLowerCase();
                // Calls match on title, text messages on sender or digest, and video messages on
                // sender only; other item types never match.
                for (InboxItem item : originalItems) {
                    if (item instanceof CallHistoryDTO) {
                        CallHistoryDTO call = (CallHistoryDTO) item;
                        if (call.getTitle().toLowerCase().contains(constraint)) {
                            tempResults.add(item);
                        }
                    } else if (item instanceof TextMessageDTO) {
                        TextMessageDTO msg = (TextMessageDTO) item;
                        if (msg.getFrom().toLowerCase().contains(constraint) || msg.getDigest().toLowerCase().contains(constraint)) {
                            tempResults.add(item);
                        }
                    } else if (item instanceof VideoMessageDTO) {
                        VideoMessageDTO videoMsg = (VideoMessageDTO) item;
                        if (videoMsg.getFrom().toLowerCase().contains(constraint)) {
                            tempResults.add(item);
                        }
                    }
                }
            } else {
                // With a null or empty query every item is kept once. contains uses equals, so of
                // two equal items only the first stays, at the cost of a linear scan per item.
                for (InboxItem item : originalItems) {
                    if (!tempResults.contains(item)) {
                        tempResults.add(item);
                    }
                }
            }

            filterResults.values = tempResults;
            filterResults.count = tempResults.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // results.values is the ArrayList built by performFiltering; any exception thrown
                // while applying it is caught here.
                onFilterResults((List<InboxItem>) results.values);
            } catch (Exception e) {
            }
        }

        public void refilter() {
            // Repeats the last query against the current mOriginalItems.
            filter(mLastFilter);
        }
    }

}
