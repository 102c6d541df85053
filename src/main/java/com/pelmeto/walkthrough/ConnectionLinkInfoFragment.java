package com.pelmeto.walkthrough;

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
 * Connection wizard page that only explains, in numbered steps, how to configure the app from a
 * link. It has no next step; Back leaves it. The host must be a WalkthroughActivity.
 */
public class ConnectionLinkInfoFragment extends Fragment
{
	public static ConnectionLinkInfoFragment create()
	{
		return new ConnectionLinkInfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_first_step, container, false);

		MiscUtil.setupWizardHeader(view.findViewById(R.id.header),
		                           R.string.walkthrough_connection_wizard,
		                           R.string.walkthrough_configuration_by_link_content);

		RecyclerView recyclerView = view.findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(new ListItemViewAdapter(getActivity(),
		                                                ListItemDTO.getItemsStepLink(),
		                                                R.layout.walktrough_list_item_number));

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
}
