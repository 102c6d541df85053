/*
 * Holds one entry's name and location fields and turns them into a two-line text label through
 * describeContent(). Id and intern default to -1, and a negative intern makes the label leave out
 * the intern part.
 */
package com.pelmeto.sql;

import android.text.TextUtils;

public class FuncItemDetailsDescriptor {
    private int mId = -1;
    private String mName;
    private String mName2;
    private String mNameExt;
    private String mBuilding;
    private String mStairs;
    private int mIntern = -1;

    public FuncItemDetailsDescriptor(int id, String name, String name2, String nameExt, String building, String stairs, int intern) {
        mId = id;
        mName = name;
        mName2 = name2;
        mNameExt = nameExt;
        mBuilding = building;
        mStairs = stairs;
        mIntern = intern;
    }

    public int getId() {
        return mId;
    }
    public String getName() {
        return mName;
    }
    public String getName2() {
        return mName2;
    }
    public String getNameExt() {
        return mNameExt;
    }
    public String getBuilding() {
        return mBuilding;
    }
    public String getStairs() {
        return mStairs;
    }
    public int getIntern() {
        return mIntern;
    }

    /**
     * Example: empty alias, name "N", name2 "M", no ext, building "A", stairs "2", intern 5 gives
     * "N, M\nA 2 Interno 5"; with hideIntern true it ends "A 2 " with a trailing space. A null
     * building or stairs is appended as the text null.
     */
    public String describeContent(String alias, boolean hideIntern) {
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(alias) ? mName : alias);
        if (!TextUtils.isEmpty(mName2))
            builder.append(", ").append(mName2);
        if (!TextUtils.isEmpty(mNameExt))
            builder.append(" ").append(mNameExt);
        builder.append("\n");
        builder.append(mBuilding).append(" ").append(mStairs).append(" ");

        if (mIntern < 0 || hideIntern)
            return builder.toString();

        return builder.append("Interno ").append(mIntern).toString();
    }
}
