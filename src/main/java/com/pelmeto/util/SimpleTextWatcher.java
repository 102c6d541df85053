package com.pelmeto.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

/**
 * Abstract TextWatcher whose before and after callbacks only log, leaving onTextChanged for
 * subclasses to implement.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    private static final String TAG = "SimpleTextWatcher";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.i(TAG, "beforeTextChanged(..)");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.i(TAG, "afterTextChanged(..)");
    }
}
