/*
 * Abstract Filter that produces a sorted list of function items and hands it to a
 * FunctionsAdapter. performFiltering fills a fresh list through runQuery, which subclasses
 * override, then sorts it. publishResults passes the list to setData with the animate flag given
 * to doFilter.
 */
package com.pelmeto.functions;

import android.widget.Filter;

import com.pelmeto.home.HomeFuncDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FunctionsFilter extends Filter {

    public static final String FILTER_TYPE_NONE = "NONE";
    public static final String FILTER_TYPE_ACTUATOR = "ACT";
    public static final String FILTER_TYPE_HOME = "HOME";
    public static final String FILTER_TYPE_BUILDING = "BU";
    public static final String FILTER_TYPE_TVCC = "CCTV";
    public static final String FILTER_TYPE_PORT = "P";

    /**
     * A new list on every run, so the adapter's copy is never cleared under it.
     */
    private List<HomeFuncDTO> mList;
    private FunctionsAdapter mAdapter;
    private HomeFuncDTOComparator mComparator = new HomeFuncDTOComparator();
    private Comparator<HomeFuncDTO> mDefaultComparator = new Comparator<HomeFuncDTO>() {
        @Override
        public int compare(HomeFuncDTO o1, HomeFuncDTO o2) {
            return o1.compareTo(o2);
        }
    };
    private boolean mAnimate;

    public FunctionsFilter(FunctionsAdapter adapter) {
        mAdapter = adapter;
    }

    public void doFilter(CharSequence query, boolean animate) {
        // Read only when the results are published, so a second doFilter before then also sets the
        // flag for the earlier run.
        mAnimate = animate;
        this.filter(query);
    }

    @Override
    protected FilterResults performFiltering(CharSequence query) {
        FilterResults results = new FilterResults();

        mList = new ArrayList<>();

        runQuery(mList);

        // The query only picks the ordering: HOME sorts with HomeFuncDTOComparator, and anything
        // else uses the items' own compareTo.
        Collections.sort(mList, query.equals(FILTER_TYPE_HOME) ? mComparator : mDefaultComparator);

        results.values = mList;
        results.count = mList.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence query, FilterResults results) {
        if (mAdapter != null) {
            mAdapter.setData((List<HomeFuncDTO>) results.values, mAnimate);
        }
    }

    /**
     * Gets an empty list to fill; the query is not passed in.
     */
    void runQuery(List<HomeFuncDTO> list) {

    }

}
