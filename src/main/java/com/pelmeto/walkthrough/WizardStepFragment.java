package com.pelmeto.walkthrough;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.util.MiscUtil;

import java.util.List;

/**
 * What the wizard steps share: the host's WalkthroughCallbacks (checked in onAttach, cleared in
 * onDetach), the header and list of their layout, the title, Back and overview highlight set in
 * onActivityCreated and, for steps that have one, the "next" menu that calls onNext. The host
 * must implement WalkthroughCallbacks and be a WalkthroughActivity.
 */
abstract class WizardStepFragment extends Fragment
{
	protected WalkthroughCallbacks mCallbacks;

	private final int mTitleRes;

	private final int mOverviewIndex;

	private final boolean mHasNext;

	WizardStepFragment(int titleRes, int overviewIndex, boolean hasNext)
	{
		mTitleRes = titleRes;
		mOverviewIndex = overviewIndex;
		mHasNext = hasNext;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		try
		{
			mCallbacks = (WalkthroughCallbacks) context;
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException("Context " + context + " should implement "
			                                   + WalkthroughCallbacks.class.getSimpleName());
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(mHasNext);
	}

	/** Inflates layoutRes and fills its header. */
	protected View inflateStep(LayoutInflater inflater, ViewGroup container, int layoutRes, int wizardRes,
	                           int contentRes)
	{
		View view = inflater.inflate(layoutRes, container, false);

		MiscUtil.setupWizardHeader(view.findViewById(R.id.header), wizardRes, contentRes);

		return view;
	}

	/** Inflates fragment_first_step, fills its header and shows adapter in its list. */
	protected View inflateListStep(LayoutInflater inflater, ViewGroup container, int wizardRes, int contentRes,
	                               ListItemViewAdapter adapter)
	{
		View view = inflateStep(inflater, container, R.layout.fragment_first_step, wizardRes, contentRes);

		RecyclerView recyclerView = view.findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);

		return view;
	}

	/** inflateListStep with items in numbered cells. */
	protected View inflateNumberedStep(LayoutInflater inflater, ViewGroup container, int wizardRes, int contentRes,
	                                   List<ListItemDTO> items)
	{
		return inflateListStep(inflater, container, wizardRes, contentRes,
		                       new ListItemViewAdapter(getActivity(), items, R.layout.walktrough_list_item_number));
	}

	/** 40515 and 40517 have their own setup and configuration steps. */
	protected boolean isModel2FV2()
	{
		int model = mCallbacks != null ? mCallbacks.getIntercomModelChoosen() : 0;
		return model == ListItemDTO.intercomCode_40515 || model == ListItemDTO.intercomCode_40517;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		WalkthroughActivity activity = (WalkthroughActivity) getActivity();
		activity.setTitle(mTitleRes);
		activity.setActionBarBackEnabled(true);
		activity.setOverviewHighlightUpToIndex(mOverviewIndex);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.walkthrough_step_2, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_next_step)
		{
			onNext();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Next was chosen in the menu of a step created with hasNext. */
	protected void onNext()
	{
	}
}
