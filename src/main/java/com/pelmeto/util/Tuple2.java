package com.pelmeto.util;

/**
 * Holds two values of any types, set once in the constructor and read through getters with no
 * setters; StringUtil uses it for key/value pairs.
 */
public class Tuple2<K, V> {
    private K mItem1;
    private V mItem2;

    public Tuple2(K k, V v) {
        mItem1 = k;
        mItem2 = v;

    }

    public K getItem1() {
        return mItem1;
    }

    public V getItem2() {
        return mItem2;
    }
}
