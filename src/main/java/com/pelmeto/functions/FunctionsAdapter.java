/*
 * Feeds a RecyclerView with function items and narrows them by a text query. mFuncObjects is the
 * full source and mFilteredFuncObjects the shown list. SkimFilter builds a filtered list from the
 * source on the Filter's worker thread, and publishResults copies it into the shown list on the UI
 * thread. The animated setData path instead edits the shown list item by item through
 * FunctionsFilterSequenceDiff, which calls back into removeItem and addItemAt. That result then
 * becomes the new source and the last query is applied again.
 */
package com.pelmeto.functions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.home.HomeFuncDTO;
import com.pelmeto.inbox.SelectionCallbacks;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.IScroller;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class FunctionsAdapter
        extends RecyclerView.Adapter<FunctionsViewHolder>
        implements Filterable, SelectionCallbacks {

    /**
     * Volatile, so performFiltering on the filter's worker thread sees the reference that setData
     * last assigned.
     */
    private volatile List<HomeFuncDTO> mFuncObjects;
    /**
     * Backs every count, bind and position lookup. It is only changed in place and never
     * reassigned after construction.
     */
    private List<HomeFuncDTO> mFilteredFuncObjects;
    private FunctionsFilterSequenceDiff mAnimator;
    private SkimFilter mFilter;
    private Context mContext;
    private IScroller mScroller;

    public FunctionsAdapter(Context context, IScroller scroller) {
        mContext = context;
        mScroller = scroller;
        mFuncObjects = new ArrayList<>();
        mFilteredFuncObjects = new ArrayList<>();
        mFilteredFuncObjects.addAll(mFuncObjects);
        mFilter = new SkimFilter();
        mAnimator = new FunctionsFilterSequenceDiff(this);
    }

    /**
     * Takes a snapshot of the shown list, so the diff can walk the old items while removeItem and
     * addItemAt change the live list under it.
     */
    private List<HomeFuncDTO> getCopyOfData() {
        List<HomeFuncDTO> list = new ArrayList<>();
        list.addAll(mFilteredFuncObjects);
        return list;
    }

    /**
     * Replaces both lists at once. A null list empties both. The last
     * non-empty query is then reapplied.
     */
    @Deprecated
    public void setData(List<HomeFuncDTO> objects) {
        mFuncObjects = (objects != null)
                ? new ArrayList<HomeFuncDTO>(objects) : new ArrayList<HomeFuncDTO>();
        mFilteredFuncObjects.clear();
        if (objects != null) {
            mFilteredFuncObjects.addAll(objects);
        }
        notifyDataSetChanged();
        mFilter.requery();
    }

    public void setData(List<HomeFuncDTO> objects, boolean animProcessing) {
        if (!animProcessing) {
            setData(objects);
            return;
        }
        // Example: with shown [A,B] and new [A,C], B is removed at index 1 and then C is inserted
        // at index 1, each with its own notify call.
        mAnimator.makeObjectListDiff(objects, getCopyOfData());
        takeCareOfSearchQuery();

        if (mScroller != null) {
            mScroller.requestScrollToTop(this);
        }
    }

    private void takeCareOfSearchQuery() {
        // The diffed shown list becomes the full source, so a later empty query shows it again.
        mFuncObjects = new ArrayList<HomeFuncDTO>(mFilteredFuncObjects);
        mFilter.requery();
    }

    @Override
    public FunctionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(com.pelmeto.R.layout.home_func_item_layout, parent, false);
        return new FunctionsViewHolder(view, this);
    }

    @Override
    public int getItemCount() {
        return mFilteredFuncObjects.size();
    }

    @Override
    public void onBindViewHolder(FunctionsViewHolder holder, int position) {
        holder.bind(mFilteredFuncObjects.get(position), position);
    }

    public void doFilter(CharSequence query) {
        if (mFilter != null) {
            mFilter.filter(query);
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class SkimFilter extends Filter {
        private CharSequence mLastQuery = null;

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            final FilterResults result = new FilterResults();
            // An empty query right after a non-empty one shows the source list object itself,
            // without scanning it.
            if (TextUtils.isEmpty(query) && !TextUtils.isEmpty(mLastQuery)) {
                mLastQuery = query;
                result.values = mFuncObjects;
                result.count = mFuncObjects.size();
                return result;
            }

            mLastQuery = query;
            // Matching is a case-insensitive substring test: query "Lam" becomes "lam" and matches
            // a name "Lamp" or a second name "LAMP".
            final String checkString = query.toString().toLowerCase();

            final List<HomeFuncDTO> items = new ArrayList<>();
            // No scheduler is set, so this chain runs to completion on the calling thread and
            // result is filled before the return below.
            Observable
                    .from(mFuncObjects)
                    .filter(new Func1<HomeFuncDTO, Boolean>() {
                        @Override
                        public Boolean call(HomeFuncDTO dto) {
                            String label1 = dto.getName();
                            String label2 = dto.getName2();

                            boolean label1Matches = (label1 != null)
                                    && label1.toLowerCase().contains(checkString);

                            boolean label2Matches = (label2 != null)
                                    && label2.toLowerCase().contains(checkString);


                            return label1Matches || label2Matches;
                        }
                    })
                    .doOnNext(new Action1<HomeFuncDTO>() {
                        @Override
                        public void call(HomeFuncDTO dto) {
                            items.add(dto);
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            result.values = items;
                            result.count = items.size();
                        }
                    })
                    .subscribe();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills in place, so the list object the adapter reads stays the same.
            mFilteredFuncObjects.clear();
            mFilteredFuncObjects.addAll((List<HomeFuncDTO>) results.values);

            // Positions shift after a new filter, so on tablets the selection is reset through the
            // fragment.
            if (DeviceUtil.isTablet()) {
                FunctionsFragment.invalidateSelection();
            }

            notifyDataSetChanged();
        }

        public void requery() {
            // Does nothing if no non-empty query has been made. Otherwise it filters again,
            // asynchronously, with that query.
            if (!TextUtils.isEmpty(mLastQuery)) {
                filter(mLastQuery);
            }
        }

    }

    void removeItem(HomeFuncDTO item) {
        if (item == null) {
            return;
        }
        // indexOf uses equals and finds the first match. Null or absent items are ignored.
        int idx = mFilteredFuncObjects.indexOf(item);
        if (idx < 0) {
            return;
        }
        Log.d(FunctionsConstants.TAG, "FunctionsAdapter: removing item at position: " + idx + ": " + item);
        mFilteredFuncObjects.remove(idx);
        notifyItemRemoved(idx);
    }

    void addItemAt(HomeFuncDTO item, int position) {
        Log.d(FunctionsConstants.TAG, "FunctionsAdapter: adding item at position: "
                + position + " (" + item + ")");

        // position must lie in 0..size, or ArrayList.add throws.
        mFilteredFuncObjects.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onItemSelected(int itemId, int position) {
        SelectionHolder.getInstance().onItemSelected(itemId, position);
    }

    public int findPositionOfTVCCItemWithId(int tvccItemId) {
        // Scans the shown list in order and returns the first TVCC item with that id, or -1.
        for (int idx = 0; idx < getItemCount(); idx++) {
            HomeFuncDTO obj = mFilteredFuncObjects.get(idx);
            if (obj.isTVCC() && obj.getObjectId() == tvccItemId) {
                return idx;
            }
        }
        return -1;
    }

    public int getItemHashCode(int position) {
        return mFilteredFuncObjects.get(position).hashCode();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a slot rather than a particular item.
        return position;
    }

}
