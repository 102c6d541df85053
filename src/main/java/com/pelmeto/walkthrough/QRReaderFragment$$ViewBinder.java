/*
 * Binds the QR reader fragment's header and barcode scanner view as required views, throwing if
 * either id is missing. It returns an unbinder that nulls both fields on its single permitted
 * unbind call.
 */
package com.pelmeto.walkthrough;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.videodoorip.R;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class QRReaderFragment$$ViewBinder<T extends QRReaderFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The imported R is the videodoorip class, so the header id comes from it, while the scanner
    // id is qualified with com.pelmeto.R.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = view;
    view = finder.findRequiredView(source, com.pelmeto.R.id.barcode_scanner, "field 'mBarcodeScanner'");
    target.mBarcodeScanner = (CompoundBarcodeView) finder.castView(view, com.pelmeto.R.id.barcode_scanner,
        "field 'mBarcodeScanner'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends QRReaderFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first call nulls target, so calling unbind again throws IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mHeader = null;
      target.mBarcodeScanner = null;
    }
  }
}
