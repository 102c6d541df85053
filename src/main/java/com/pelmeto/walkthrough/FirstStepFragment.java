/*
 * Shows the first connection-wizard step, a header with title and text plus a list of two choices,
 * and reports the chosen one to the hosting activity. The host is captured as WalkthroughCallbacks
 * in onAttach and dropped in onDetach, so clicks after detach are ignored. onActivityCreated
 * assumes the host is a WalkthroughActivity and sets its title, its back button and the overview
 * highlight.
 */
package com.pelmeto.walkthrough;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.util.MiscUtil;

public class FirstStepFragment extends Fragment implements ListItemViewAdapter.ListItemClickListener
{
	private WalkthroughCallbacks mCallbacks;

	RecyclerView mRecyclerView;

	private ListItemViewAdapter mAdapter;

	View mHeader;

	public static FirstStepFragment create()
	{
		return new FirstStepFragment();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		try
		{
			// A host that does not implement WalkthroughCallbacks fails at attach time with
			// IllegalArgumentException, not later on the first click.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_first_step, container, false);
		// Binding must come before setupWizardHeader and setupList, because both use mHeader and
		// mRecyclerView.
		ButterKnife.bind(this, view);

		MiscUtil.setupWizardHeader(mHeader,
		                           R.string.walkthrough_connection_wizard,
		                           R.string.walkthrough_connection_wizard_content_1);

		setupList();

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		WalkthroughActivity activity = (WalkthroughActivity) getActivity();
		activity.setTitle(R.string.activity_title_walkthrough_connection_step);
		activity.setActionBarBackEnabled(true);
		// Highlights overview entries up to index 2, one more than the language step's 1.
		activity.setOverviewHighlightUpToIndex(2);
	}

	private void setupList()
	{
		mAdapter = new ListItemViewAdapter(getActivity(),
		                                   ListItemDTO.getItemsStep1(),
		                                   R.layout.walktrough_list_item_no_number);
		mAdapter.setListItemClickListener(this);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClicked(ListItemViewAdapter adapter, ListItemDTO dto)
	{
		if (dto != null && mCallbacks != null)
		{
			// Item number 1 of getItemsStep1 means manual setup; any other number, here 2, reports
			// false.
			boolean manualSetupSelected = dto.getNumber() == 1;
			mCallbacks.onConnectionStep1Done(manualSetupSelected);
		}
	}
}
