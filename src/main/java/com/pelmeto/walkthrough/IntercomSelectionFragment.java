package com.pelmeto.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmeto.R;

/**
 * Connection wizard step listing the intercom models. The chosen item goes to the host, which
 * must implement WalkthroughCallbacks and be a WalkthroughActivity.
 */
public class IntercomSelectionFragment extends WizardStepFragment implements ListItemViewAdapter.ListItemClickListener
{
	public IntercomSelectionFragment()
	{
		super(R.string.activity_title_walkthrough_connection_step, 2, false);
	}

	public static IntercomSelectionFragment create()
	{
		return new IntercomSelectionFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ListItemViewAdapter adapter = new ListItemViewAdapter(getActivity(),
		                                                      ListItemDTO.getItemsIntercom(),
		                                                      R.layout.walktrough_list_item_intercom);
		adapter.setListItemClickListener(this);

		return inflateListStep(inflater, container,
		                       R.string.walkthrough_connection_wizard,
		                       R.string.walkthrough_intercom_selection_content,
		                       adapter);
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
