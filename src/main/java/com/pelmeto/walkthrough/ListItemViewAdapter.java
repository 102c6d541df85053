/*
 * Shows a list of ListItemDTO rows in a RecyclerView, each row inflated from a layout the caller
 * chooses, and forwards row taps to one ListItemClickListener. onBindViewHolder attaches a single
 * shared click handler, which takes the row's item from the clicked view's tag.
 */
package com.pelmeto.walkthrough;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListItemViewAdapter extends RecyclerView.Adapter<ListItemViewHolder>
{
	private List<ListItemDTO> mItems = new ArrayList<>();

	private Context mContext;
	private int mCellLayoutResId;

	// Click listener
	private ListItemClickListener mListItemClickListener;
	private View.OnClickListener mInnerListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// When no listener is set, taps are ignored.
			if (mListItemClickListener != null)
			{
				mListItemClickListener.onItemClicked(ListItemViewAdapter.this, (ListItemDTO) v.getTag());
			}
		}
	};

	public ListItemViewAdapter(final Context context, Collection<ListItemDTO> items, final int cellLayoutResId)
	{
		mContext = context;
		mCellLayoutResId = cellLayoutResId;
		// Items are copied into the adapter's own list, so later changes to the caller's
		// collection are not shown.
		mItems.addAll(items);
	}

	@Override
	public ListItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
	{
		View cellView = LayoutInflater.from(mContext).inflate(mCellLayoutResId, parent, false);
		return new ListItemViewHolder(cellView);
	}

	@Override
	public void onBindViewHolder(final ListItemViewHolder holder, final int position)
	{
		holder.bind(position, getItemAt(position));
		holder.itemView.setOnClickListener(mInnerListener);
	}

	@Override
	public int getItemCount()
	{
		return mItems.size();
	}

	public ListItemDTO getItemAt(int position)
	{
		// A position out of range, such as -1 or getItemCount(), returns null instead of throwing.
		if (position >= 0 && position < getItemCount())
		{
			return mItems.get(position);
		}

		return null;
	}

	public void setListItemClickListener(ListItemClickListener listItemClickListener)
	{
		mListItemClickListener = listItemClickListener;
	}

	public static interface ListItemClickListener
	{
		void onItemClicked(ListItemViewAdapter adapter, ListItemDTO listItem);
	}
}
