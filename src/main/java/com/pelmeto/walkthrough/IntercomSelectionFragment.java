package com.pelmeto.walkthrough;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.R;
import com.pelmeto.util.MiscUtil;

/**
 * Connection wizard step listing the intercom models. The chosen item goes to the host, which
 * must implement WalkthroughCallbacks and be a WalkthroughActivity.
 */
public class IntercomSelectionFragment extends Fragment implements ListItemViewAdapter.ListItemClickListener
{
	private WalkthroughCallbacks mCallbacks;

	public static IntercomSelectionFragment create()
	{
		return new IntercomSelectionFragment();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_first_step, container, false);

		MiscUtil.setupWizardHeader(view.findViewById(R.id.header),
		                           R.string.walkthrough_connection_wizard,
		                           R.string.walkthrough_intercom_selection_content);

		ListItemViewAdapter adapter = new ListItemViewAdapter(getActivity(),
		                                                      ListItemDTO.getItemsIntercom(),
		                                                      R.layout.walktrough_list_item_intercom);
		adapter.setListItemClickListener(this);

		RecyclerView recyclerView = view.findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		WalkthroughActivity activity = (WalkthroughActivity) getActivity();
		activity.setTitle(R.string.activity_title_walkthrough_connection_step);
		activity.setActionBarBackEnabled(true);
		activity.setOverviewHighlightUpToIndex(2);
	}

	@Override
	public void onItemClicked(ListItemViewAdapter adapter, ListItemDTO dto)
	{
		if (dto != null && mCallbacks != null)
		{
			mCallbacks.onIntercomModelChosen(dto);
		}
	}
}
