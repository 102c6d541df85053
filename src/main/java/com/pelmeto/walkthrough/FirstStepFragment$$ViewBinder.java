/*
 * Binds a FirstStepFragment's recycler and header fields to views found in a given source, and
 * returns an unbinder that clears them again. bind must run before the fragment reads either
 * field, and each bind allows exactly one unbind.
 */
package com.pelmeto.walkthrough;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class FirstStepFragment$$ViewBinder<T extends FirstStepFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mRecyclerView = (RecyclerView) finder.castView(finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'"), R.id.recycler, "field 'mRecyclerView'");
    // The header id is looked up through the com.pelmeto.videodoorip R class, not the com.pelmeto
    // R class used for the recycler.
    target.mHeader = (View) finder.findRequiredView(source, com.pelmeto.videodoorip.R.id.header, "field 'mHeader'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FirstStepFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mRecyclerView = null;

      target.mHeader = null;
    }
  }
}
