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
 * Setup wizard step with the numbered instructions that bring the intercom's configuration QR
 * code on screen. Next reports onConfigurationStep2Done. The host must implement
 * WalkthroughCallbacks and be a WalkthroughActivity.
 */
public class ConfigurationStep2Fragment extends Fragment
{
	private WalkthroughCallbacks mCallbacks;

	public static ConfigurationStep2Fragment create()
	{
		return new ConfigurationStep2Fragment();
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
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_first_step, container, false);

		MiscUtil.setupWizardHeader(view.findViewById(R.id.header),
		                           R.string.walkthrough_setup_wizard,
		                           R.string.walkthrough_setup_wizard_content_2);

		RecyclerView recyclerView = view.findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(new ListItemViewAdapter(getActivity(),
		                                                getItems(),
		                                                R.layout.walktrough_list_item_number));

		return view;
	}

	/**
	 * 40515 and 40517 have their own configuration steps.
	 */
	private List<ListItemDTO> getItems()
	{
		int model = mCallbacks != null ? mCallbacks.getIntercomModelChoosen() : 0;
		if (model == ListItemDTO.intercomCode_40515 || model == ListItemDTO.intercomCode_40517)
		{
			return ListItemDTO.getItemsStep2Configuration_2FV2();
		}
		return ListItemDTO.getItemsStep2Configuration();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		WalkthroughActivity activity = (WalkthroughActivity) getActivity();
		activity.setTitle(R.string.activity_title_walkthrough_setup_step);
		activity.setActionBarBackEnabled(true);
		activity.setOverviewHighlightUpToIndex(3);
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
			if (mCallbacks != null)
			{
				mCallbacks.onConfigurationStep2Done(this);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
