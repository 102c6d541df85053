package com.pelmeto.home;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmeto.R;
import com.pelmeto.bookmark.BookmarkManager;
import com.pelmeto.functions.FunctionsDragShadowBuilder;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView implements View.OnDragListener
{
    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {
        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);
    }

    public interface DragAndDropCallbacks
    {
        void onHighlightStatusUpdate(SlidingTabLayout that, boolean highlight);

        void refreshNonDefaultUiButtonsHome(int position );
    }

    public interface IconProvider
    {
        int getIcon(int position);
    }

    public interface BadgeProvider
    {
        /**
         * The return value is a View visibility constant applied to the tab's badge.
         */
        int getBadgeVisibility(int position);

        boolean canDisplayBadge(int position);
    }

    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private final SlidingTabStrip mTabStrip;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabViewIconViewId;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private IconProvider mIconProvider;
    private BadgeProvider mBadgeProvider;
    private DragAndDropCallbacks mDragnDropCallbacks;

    private static final int TITLE_OFFSET_DIPS = 24;
    private int mTitleOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);

        // On phones the strip stretches to fill the viewport. On tablets tabs keep their natural
        // width.
        if (!DeviceUtil.isTablet()) setFillViewport(true);

        final float density = getResources().getDisplayMetrics().density;
        // For example, 24dp at density 2.0 gives 48px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * density);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The whole layout is the drop target for bookmark drags.
        setOnDragListener(this);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colours are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colours are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId)
    {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewIconViewId = iconViewId;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager)
    {
        // Tabs are rebuilt from scratch on every call. A null pager leaves the strip empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null)
        {
            // This replaces any listener already on the pager. Outside listeners must be
            // registered through setOnPageChangeListener, and they get every event forwarded.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setCustomTabView(int, int, int)}.
     */
    protected TextView createDefaultTabView(Context context)
    {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip()
    {
        // The pager must already have an adapter, and there is one tab per adapter page.
        final PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++)
        {
            View tabView = null;
            ImageView tabIconView = null;
            TextView tabTitleView = null;

            // A custom layout may lack the icon or text id. A missing view is found as null and
            // that step is skipped.
            if (mTabViewLayoutId != 0) {
                //  Inflate a custom tab-view
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
                tabIconView = ((ImageView) tabView.findViewById(mTabViewIconViewId));
                tabTitleView = ((TextView) tabView.findViewById(mTabViewTextViewId));
            }

            // A default tab view gets neither title text nor an icon here.
            if (tabView == null) {
                //  Default: just create a TextView
                tabView = createDefaultTabView(getContext());
            }

            //  Determine which icon to show (if any) for this tab
            if (tabIconView != null && mIconProvider != null) {
                tabIconView.setImageResource(mIconProvider.getIcon(i));
            }

            //  Assign the label's text on tablets only
            if (tabTitleView != null && DeviceUtil.isTablet())
            {
                TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), tabTitleView);
                ViewUtil.setShowViewGone(false, tabTitleView);
                tabTitleView.setText(mViewPager.getAdapter().getPageTitle(i));
            }

            // One listener is shared by all tabs. onClick finds the tab's index by identity.
            tabView.setOnClickListener(tabClickListener);

            mTabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Reattaching restores the scroll to the current page with no offset.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scroll all tabs to specified position, with an optional offset
     *
     * @param tabIndex tab index to highlight
     * @param positionOffset pixel offset from the left edge of the tab at {@code tabIndex}
     */
    private void scrollToTab(int tabIndex, int positionOffset)
    {
        final int tabStripChildCount = mTabStrip.getChildCount();

        // Out-of-range indices are ignored, so calls made before tabs exist do nothing.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        // All tabs are disabled first, then only the selected tab's icon and text are re-enabled.
        // The enabled state therefore marks exactly one tab.
        invalidateAllChildren();
        final View selectedChild = mTabStrip.getChildAt(tabIndex);

        if (selectedChild != null)
        {
            final ImageView icon = (selectedChild != null) ? ((ImageView) selectedChild.findViewById(mTabViewIconViewId)) : null;
            if (icon != null) icon.setEnabled(true);

            final TextView text = (selectedChild != null) ? ((TextView) selectedChild.findViewById(mTabViewTextViewId)) : null;
            if (text != null) text.setEnabled(true);

            // For example, a tab at left 300px, offset 50px and title offset 48px scrolls to
            // 302px. The first tab at rest scrolls to its own left edge with no shift.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0)
            {
                //  If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private void invalidateAllChildren()
    {
        for (int i = 0; i < mTabStrip.getChildCount(); i++)
        {
            try
            {
                // Any failure on a single tab is printed and the loop moves on to the next tab.
                ImageView icon = ((ImageView) mTabStrip.getChildAt(i).findViewById(mTabViewIconViewId));
                if (icon != null) icon.setEnabled(false);

                TextView text = ((TextView) mTabStrip.getChildAt(i).findViewById(mTabViewTextViewId));
                if (text != null) text.setEnabled(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void invalidateBadgeForTabs(int inCurrTabIndex)
    {
        for (int i = 0; i < mTabStrip.getChildCount(); i++)
        {
            View badge = mTabStrip.getChildAt(i).findViewById(R.id.badge);
            if (badge != null)
            {
                // A badge provider must be set once any tab layout contains R.id.badge, and that
                // view must be an ImageView. Level 1 marks the current tab and 0 the others. When
                // a badge cannot be displayed, it is left untouched.
                boolean canDisplayBadge = mBadgeProvider.canDisplayBadge(i);
                int badgeVisibility = mBadgeProvider.getBadgeVisibility(i);

                if (canDisplayBadge)
                {
                    badge.setVisibility(badgeVisibility);
                    ((ImageView)badge).setImageLevel((i == inCurrTabIndex) ? 1 : 0);
                }
            }
        }
    }

    /**
     * The pager must already be set.
     */
    public void requestInvalidateBadge() { invalidateBadgeForTabs(mViewPager.getCurrentItem()); }

    public void setIconProvider(IconProvider iconProvider) { mIconProvider = iconProvider; }

    public void setBadgeProvider(BadgeProvider badgeProvider) { mBadgeProvider = badgeProvider; }

    public void setDragAndDropCallbacks(DragAndDropCallbacks callbacks) { mDragnDropCallbacks = callbacks; }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener
    {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // For example, an offset of 0.25 on a 200px tab adds 50px.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            // Badge levels follow the page under the scroll position, not just the settled
            // selection.
            invalidateBadgeForTabs(position);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            // While dragging or settling, onPageScrolled already moves the strip. Only a selection
            // made while idle jumps here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
            if (mDragnDropCallbacks != null) {
                // This runs on every selection, including selections made by tab clicks.
                mDragnDropCallbacks.refreshNonDefaultUiButtonsHome(position);
            }
        }

    }

    private class TabClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    @Override
    public boolean onDrag(View targetView, DragEvent event)
    {
        // Every action returns true, including DRAG_STARTED. That keeps this view receiving the
        // rest of each drag's events.
        switch (event.getAction())
        {
            case DragEvent.ACTION_DRAG_STARTED:
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                FunctionsDragShadowBuilder.setOnDragTarget(true);
                if (mDragnDropCallbacks != null) { mDragnDropCallbacks.onHighlightStatusUpdate(this, true); }
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                FunctionsDragShadowBuilder.setOnDragTarget(false);
                if (mDragnDropCallbacks != null) { mDragnDropCallbacks.onHighlightStatusUpdate(this, false); }
                break;

            case DragEvent.ACTION_DROP:
                onBookmarkRequest(event.getClipData());
                // A drop clears the highlight, but the shadow builder's target flag stays as it
                // was set on entry.
                if (mDragnDropCallbacks != null) { mDragnDropCallbacks.onHighlightStatusUpdate(this, false); }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                break;

            default:
                break;
        }
        return true;
    }

    private void onBookmarkRequest(ClipData dragData)
    {
        try
        {
            // The dragged id must arrive as decimal text in the second clip item (index 1). A
            // missing item, null text or non-numeric text is logged and the drop is ignored.
            String requestId = dragData.getItemAt(1).getText().toString();
            int targetId = Integer.parseInt(requestId);

            // The bookmark is chosen by that id alone. The tab under the drop point plays no part.
            BookmarkManager.getInstance().addBookmarkToPersistence(targetId);
        }
        catch (Exception e)
        {
            Log.d(PelmetoConstants.TAG, "Could not add bookmark: " + e.getMessage());
        }
    }
}
