package com.pelmeto.functions;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.IScroller;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.SimpleTextWatcher;
import com.pelmeto.util.TypefaceUtil;

/**
 * The list of the Functions tab: category buttons (all, home, CCTV, actuators, buildings,
 * porters), a search box and the items of the current plant. FunctionsFragment puts it into
 * R.id.master with the tag "func-list" and asks it to refresh when Realm or the phone book change.
 */
public class FunctionsListFragment extends Fragment implements IScroller, View.OnClickListener {

    /**
     * Category buttons and their filter types, paired by index, in the order they are shown.
     */
    private static final int[] FILTER_BUTTON_IDS = {
            R.id.func_filter_all, R.id.func_filter_home, R.id.func_filter_cctv,
            R.id.func_filter_actuators, R.id.func_filter_buildings, R.id.func_filter_porters};
    private static final String[] FILTER_TYPES = {
            FunctionsFilter.FILTER_TYPE_NONE, FunctionsFilter.FILTER_TYPE_HOME, FunctionsFilter.FILTER_TYPE_TVCC,
            FunctionsFilter.FILTER_TYPE_ACTUATOR, FunctionsFilter.FILTER_TYPE_BUILDING, FunctionsFilter.FILTER_TYPE_PORT};

    RecyclerView mRecyclerView;
    EditText mSearchEditText;
    TextView mToolbarTitle;

    private FunctionsAdapter mAdapter;
    private FunctionsFilterHelper mFilterHelper;
    private Handler mHandler;
    /**
     * Category shown; kept across re-creations of the view.
     */
    private String mCurrentFilter = FunctionsFilter.FILTER_TYPE_NONE;

    public static FunctionsListFragment newInstance() {
        return new FunctionsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mAdapter = new FunctionsAdapter(getContext(), this);
        // The selection is tablet only, as in the other lists.
        if (DeviceUtil.isTablet()) {
            SelectionHolder.init(mAdapter);
        }
        mFilterHelper = new FunctionsFilterHelper(mAdapter, SipHelper.Companion.sipData_v2());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_functions_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mSearchEditText = (EditText) view.findViewById(R.id.func_search_edittext);
        mToolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(R.string.activity_home_page_title_func);
        }
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiLight(), mSearchEditText);

        for (int id : FILTER_BUTTON_IDS) {
            TextView button = (TextView) view.findViewById(id);
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), button);
            button.setOnClickListener(this);
        }

        mSearchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter's search matches on both names; "" shows every item.
                mAdapter.doFilter(s == null ? "" : s.toString());
            }
        });

        // The helper repeats nothing before its first request, so the list is loaded here.
        selectFilter(mCurrentFilter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && mSearchEditText != null) {
            // Hides the keyboard when the page stops being visible.
            MiscUtil.hideSoftKeyboard(getContext(), mSearchEditText);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < FILTER_BUTTON_IDS.length; i++) {
            if (v.getId() == FILTER_BUTTON_IDS[i]) {
                invalidateSelection();
                selectFilter(FILTER_TYPES[i]);
                return;
            }
        }
    }

    /**
     * Marks the category's button and asks the helper for its items.
     */
    private void selectFilter(String filterType) {
        mCurrentFilter = filterType;
        View root = getView();
        if (root != null) {
            for (int i = 0; i < FILTER_BUTTON_IDS.length; i++) {
                View button = root.findViewById(FILTER_BUTTON_IDS[i]);
                boolean selected = FILTER_TYPES[i].equals(filterType);
                button.setSelected(selected);
                // The chosen category is drawn fully opaque, the others dimmed.
                button.setAlpha(selected ? 1f : 0.5f);
            }
        }
        mFilterHelper.requestFilter(filterType);
    }

    /**
     * Queries the current plant's items again for the category shown.
     */
    void refreshLists() {
        // Wiping the last plant's data (account deleted) changes Realm with no plant left.
        if (SipHelper.Companion.sipData_v2() == null) return;
        mFilterHelper.reInitializeList(SipHelper.Companion.sipData_v2());
        mFilterHelper.refilter();
    }

    /**
     * Clears the tablet selection; phones keep none.
     */
    void invalidateSelection() {
        if (DeviceUtil.isTablet()) {
            SelectionHolder.getInstance().clearSelection();
        }
    }

    @Override
    public void requestScrollToTop(RecyclerView.Adapter initiator) {
        /* run on the main thread */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.scrollToPosition(0);
                }
            }
        });
    }
}
