/*
 * Holds a list of key/value parameters, which Gson maps from PARAM and VALUE, and looks up a value
 * by key.
 */
package com.pelmeto.rx;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PICGStatus {

    private List<PICGParam> items;

    public List<PICGParam> getParams() {
        return items;
    }

    public void setParams(List<PICGParam> params) {
        this.items = params;
    }

    /**
     * Scans the list in order, ignoring case, and the first match wins when keys repeat. It
     * returns "" when nothing matches. items and each entry's key must be non-null, or the loop
     * throws NullPointerException.
     */
    public String getParam(String key) {
        for (PICGParam picgParam : items) {
            if (picgParam.mKey.equalsIgnoreCase(key)) {
                return picgParam.mValue;
            }
        }
        return "";
    }

    public static class PICGParam {
        @SerializedName("PARAM")
        public String mKey;
        @SerializedName("VALUE")
        public String mValue;

        public void setmKey(String mKey) {
            this.mKey = mKey;
        }

        public void setmValue(String mValue) {
            this.mValue = mValue;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }
}
