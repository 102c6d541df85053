/*
 * Looks up each view the HomeFragment layout needs by resource id through a Finder, writes the
 * views into the fragment's fields and wires two click handlers. It returns an unbinder that later
 * nulls those fields and detaches the listeners. Required lookups pass a description string that
 * the Finder reports when the view is absent. Optional lookups pass null and can leave the field
 * null. The two clickable views are also kept on the unbinder, so unbind can clear their listeners
 * directly, and unbind may run only once per bind because a second call throws.
 */
package com.pelmeto.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;
import com.pelmeto.view.CheckablePelmetoButton;
import com.pelmeto.view.PelmetoButton;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so it can keep each clickable view as it is bound.
    // createUnbinder is the hook through which a subclass can supply its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mBtnSilent = finder.castView(finder.findRequiredView(source, R.id.btn_silent, "field 'mBtnSilent'"), R.id.btn_silent, "field 'mBtnSilent'");
    target.mBtnDnd = finder.castView(finder.findRequiredView(source, R.id.btn_dnd, "field 'mBtnDnd'"), R.id.btn_dnd, "field 'mBtnDnd'");
    target.mBtnVoicemail = finder.castView(finder.findRequiredView(source, R.id.btn_voicemail, "field 'mBtnVoicemail'"), R.id.btn_voicemail, "field 'mBtnVoicemail'");
    target.mBtnCallHome = finder.castView(finder.findRequiredView(source, R.id.btn_call_home, "field 'mBtnCallHome'"), R.id.btn_call_home, "field 'mBtnCallHome'");
    target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'"), R.id.recycler, "field 'mRecyclerView'");
    // Optional lookup: when the layout has no view with this id the field stays null, and the
    // fragment checks mScrollView for null before scrolling it.
    target.mScrollView = finder.castView(finder.findOptionalView(source, R.id.scroll, null), R.id.scroll, "field 'mScrollView'");
    // Stored as a plain View, so no cast is applied. It is optional, and the fragment checks it
    // for null in showHideDragModeUI.
    target.mDimmerable = finder.findOptionalView(source, R.id.dimmerable, null);
    target.mFakeActionBarBaseHome = finder.castView(finder.findRequiredView(source, R.id.containerToolbarBase, "field 'mFakeActionBarBaseHome'"), R.id.containerToolbarBase, "field 'mFakeActionBarBaseHome'");
    target.mFakeActionBarDragMode = finder.castView(finder.findRequiredView(source, R.id.containerDragModeUI, "field 'mFakeActionBarDragMode'"), R.id.containerDragModeUI, "field 'mFakeActionBarDragMode'");
    View view;
    view = finder.findRequiredView(source, R.id.drag_mode_save, "field 'mDragModeSaveBtn' and method 'onDragModeSaveBntClick'");
    target.mDragModeSaveBtn = view;
    unbinder.dragModeSaveBtnView = view;
    // The debouncing base class drops rapid repeat taps before doClick runs. The fragment handler
    // takes no argument, so the clicked view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDragModeSaveBntClick();
      }
    });
    target.mHomeBackgroundImageView = finder.castView(finder.findRequiredView(source, R.id.home_bg_pic, "field 'mHomeBackgroundImageView'"), R.id.home_bg_pic, "field 'mHomeBackgroundImageView'");
    view = finder.findRequiredView(source, R.id.btn_change_pic, "field 'mChangePicBtn' and method 'onChangePicBtnClick'");
    target.mChangePicBtn = view;
    unbinder.changePicBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePicBtnClick();
      }
    });
    target.mToolbarTitle = finder.castView(finder.findOptionalView(source, R.id.toolbar_title, null), R.id.toolbar_title, "field 'mToolbarTitle'");
    target.mImg_dropdown_plant = finder.castView(finder.findRequiredView(source, R.id.img_dropdown_plant, "field 'mImg_dropdown_plant'"), R.id.img_dropdown_plant, "field 'mImg_dropdown_plant'");
    target.mImg_icon_plant_selected = finder.castView(finder.findRequiredView(source, R.id.img_icon_plant_selected, "field 'mImg_icon_plant_selected'"), R.id.img_icon_plant_selected, "field 'mImg_icon_plant_selected'");
    // Optional and uncast, so on a layout without the back view the field is simply null.
    target.mToolbarBack = finder.findOptionalView(source, R.id.back, null);
    target.mToolbarInfoBtn = finder.castView(finder.findOptionalView(source, R.id.action1, null), R.id.action1, "field 'mToolbarInfoBtn'");
    target.mContainerDropboxMultiPlant = finder.castView(finder.findRequiredView(source, R.id.containerDropboxMultiPlant, "field 'mContainerDropboxMultiPlant'"), R.id.containerDropboxMultiPlant, "field 'mContainerDropboxMultiPlant'");
    // This id is taken from the com.pelmeto.videodoorip R class, not from com.pelmeto.R.
    target.mRecyclerPlants = finder.castView(finder.findRequiredView(source, com.pelmeto.videodoorip.R.id.recyclerPlants, "field 'mRecyclerPlants'"), com.pelmeto.videodoorip.R.id.recyclerPlants, "field 'mRecyclerPlants'");
    return unbinder;
  }

  /**
   * Override point: a subclass returning its own InnerUnbinder can extend unbind(T) to clear extra
   * bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the fragment until unbind, plus the two views whose click listeners must be detached.
   * Those two views are package-visible so bind can fill them in.
   */
  protected static class InnerUnbinder<T extends HomeFragment> implements Unbinder {
    private T target;

    View dragModeSaveBtnView;

    View changePicBtnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, so a repeated call throws here instead of
      // clearing an already released fragment.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mBtnSilent = null;
      target.mBtnDnd = null;
      target.mBtnVoicemail = null;
      target.mBtnCallHome = null;
      target.mRecyclerView = null;
      target.mScrollView = null;
      target.mDimmerable = null;
      target.mFakeActionBarBaseHome = null;
      target.mFakeActionBarDragMode = null;
      // The listener is cleared through the view kept at bind time, then both the unbinder's and
      // the fragment's references to it are dropped.
      dragModeSaveBtnView.setOnClickListener(null);
      dragModeSaveBtnView = null;
      target.mDragModeSaveBtn = null;
      target.mHomeBackgroundImageView = null;
      changePicBtnView.setOnClickListener(null);
      changePicBtnView = null;
      target.mChangePicBtn = null;
      target.mToolbarTitle = null;
      target.mImg_dropdown_plant = null;
      target.mImg_icon_plant_selected = null;
      target.mToolbarBack = null;
      target.mToolbarInfoBtn = null;
      target.mContainerDropboxMultiPlant = null;
      target.mRecyclerPlants = null;
    }
  }
}
