/*
 * Lets the user pick the application language from a list during the walkthrough, and moves on
 * when the menu's next-step item is chosen. onCreateView binds the recycler, and onViewCreated
 * fills it through LocaleAdapter with one LanguageItemView per supported locale; each
 * LocaleViewHolder marks the saved locale as checked. Tapping a different locale opens a confirm
 * dialog whose accept action saves the locale to preferences, applies it and restarts the
 * activity. The host must implement WalkthroughCallbacks and, for onActivityCreated, must be a
 * WalkthroughActivity.
 */
package com.pelmeto.walkthrough;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.descriptors.LocaleDescriptor;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.LanguageUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.view.LanguageItemView;

import java.util.List;

import rx.functions.Action0;

public class LanguageChooserFragment extends Fragment
{
	RecyclerView mRecyclerView;

	private LocaleAdapter mAdapter;

	private WalkthroughCallbacks mListener;

	public static LanguageChooserFragment newInstance()
	{
		return new LanguageChooserFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is never called and the next-step menu item does not
		// appear.
		setHasOptionsMenu(true);
	}

	private void setActivityTitle(@StringRes int titleResId)
	{
		// A null activity or one that is not an PelmetoActivity only logs. The title is left
		// unchanged.
		try
		{
			((PelmetoActivity) getActivity()).setTitle(titleResId);
		}
		catch (Exception e)
		{
			Log.e("Wizard", "Could not set activity title: " + e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_language_chooser, container, false);

		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Runs after binding in onCreateView, so mRecyclerView is already set here.
		setupListOfSupportedLocalesCompat();

		if (DeviceUtil.isTablet())
		{
			TextView headerView = (TextView) view.findViewById(R.id.headerContent);
			TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), headerView);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setActivityTitle(R.string.activity_title_walkthrough_language);

		((WalkthroughActivity) getActivity()).setOverviewHighlightUpToIndex(1);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.walkthrough_step_2, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Only the next-step item is handled here; any other item goes to the superclass.
		if (item.getItemId() == R.id.menu_next_step)
		{
			goNext();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setupListOfSupportedLocalesCompat()
	{
		// getApplicationLocales supplies the list, and its order is the order shown.
		mAdapter = new LocaleAdapter(LocaleDescriptor.getApplicationLocales());

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Unlike setActivityTitle, this does not tolerate a wrong host: attaching to a context
		// without WalkthroughCallbacks throws RuntimeException.
		if (context instanceof WalkthroughCallbacks)
		{
			mListener = (WalkthroughCallbacks) context;
		}
		else
		{
			throw new RuntimeException(context.toString() +
			                           " must implement " + WalkthroughCallbacks.class.getName());
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	private void goNext()
	{
		// The listener is null after onDetach, so a menu tap on a detached fragment does nothing.
		if (mListener != null)
		{
			mListener.onLocaleGoToNextStep(this);
		}
	}

	private void showLocaleConfirmPopup(final LocaleDescriptor destinationLocale)
	{
		LanguageUtil.getChangeLocaleConfirmDialog(destinationLocale, new Action0()
		{
			@Override
			public void call()
			{
				// Preferences are written before setLocale and the restart, so the new locale and
				// the updated flag are already stored when the activity restarts.
				PelmetoActivity activity = (PelmetoActivity) getActivity();
				PreferenceUtil.setCurrentApplicationLocale(destinationLocale.getLocale());
				PreferenceUtil.setCurrentApplicationLocaleName(destinationLocale.getLocaleName());
				PreferenceUtil.setLocaleUpdated(true);
				LanguageUtil.setLocale(activity, destinationLocale.getLocale());
				LanguageUtil.restartActivity(activity);
			}
		}).show(getChildFragmentManager(), "locale");
	}

	private class LocaleAdapter extends RecyclerView.Adapter
	{
		private List<LocaleDescriptor> mItemsList;

		public LocaleAdapter(List<LocaleDescriptor> itemsList)
		{
			mItemsList = itemsList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Item views are built in code rather than inflated, so parent and viewType are
			// unused.
			LanguageItemView itemView = new LanguageItemView(getContext());
			return new LocaleViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			((LocaleViewHolder) holder).bind(mItemsList.get(position));
		}

		@Override
		public int getItemCount()
		{
			return mItemsList.size();
		}
	}

	private class LocaleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		/**
		 * Read once when the holder is created; bind compares each locale with this value,
		 * ignoring case, to set the check mark.
		 */
		private String mCurrentLocale = PreferenceUtil.getCurrentApplicationLocale();

		public LocaleViewHolder(final View itemView)
		{
			super(itemView);
		}

		void bind(LocaleDescriptor localeDescriptor)
		{
			// onClick reads the descriptor back from this tag, so the tag must be set before the
			// listener can fire.
			itemView.setTag(localeDescriptor);

			LanguageItemView localeView = (LanguageItemView) itemView;
			localeView.setLanguageTitle(localeDescriptor.getLocaleName());
			localeView.setLanguageDescription(localeDescriptor.getDescription());
			localeView.setChecked(localeDescriptor.getLocale().equalsIgnoreCase(mCurrentLocale));
			localeView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v)
		{
			LocaleDescriptor targetLocale = (LocaleDescriptor) v.getTag();
			// Refreshes the cached locale, although the comparison below reads the preferences
			// again directly.
			mCurrentLocale = PreferenceUtil.getCurrentApplicationLocale();

			String currentLocale = PreferenceUtil.getCurrentApplicationLocale();
			// Tapping the locale already in use, for example "en" when "EN" is stored, opens no
			// dialog.
			if (!targetLocale.getLocale().equalsIgnoreCase(currentLocale))
			{
				showLocaleConfirmPopup(targetLocale);
			}

		}
	}
}
