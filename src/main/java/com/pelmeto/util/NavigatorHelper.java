/*
 * Keeps a last-in-first-out history of fragments paired with tags, holding each fragment only
 * through a weak reference so the history never keeps it alive. All stack access is synchronized
 * on the instance. pop and peek return null instead of throwing when the stack is empty.
 */
package com.pelmeto.util;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class NavigatorHelper {

    private Stack<NavigatorHelperItem> mItems = new Stack<>();

    public synchronized int getCount() {
        return mItems.size();
    }

    public synchronized boolean canPop() {
        return getCount() > 0;
    }

    public synchronized void push(String tag, Fragment content) {
        // The fragment can still be garbage-collected, so getContent().get() on a returned item
        // may yield null.
        mItems.add(new NavigatorHelperItem(tag, new WeakReference<>(content)));
    }

    public synchronized NavigatorHelperItem pop() {
        if (getCount() > 0) {
            NavigatorHelperItem item = mItems.pop();
            return item;

        } else return null;
    }

    public synchronized com.pelmeto.util.NavigatorHelper.NavigatorHelperItem peek() {
        if (canPop()) {
            NavigatorHelperItem item = mItems.peek();
            return item;
        }
        return null;
    }

    public static class NavigatorHelperItem {

        private String mTag;
        private WeakReference<Fragment> mContent;

        public NavigatorHelperItem(String tag, WeakReference<Fragment> content) {
            mTag = tag;
            mContent = content;
        }

        public String getTag() {
            return mTag;
        }

        public WeakReference<Fragment> getContent() {
            return mContent;
        }
    }
}
