/*
 * Pairs each supported locale code with a display name and a description. The full list is built
 * once, in class order, from three parallel arrays supplied by LanguageUtil.
 */
package com.pelmeto.descriptors;

import com.pelmeto.util.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class LocaleDescriptor {

    private String mLocale;
    private String mLocaleName;
    private String mDescription;

    private static List<LocaleDescriptor> allLocales;

    static {
        String[] supportedLocales = LanguageUtil.getSupportedLocales();
        String[] supportedLocalesName = LanguageUtil.getSupportedLocaleNames();
        String[] supportedLocalesDescription = LanguageUtil.getSupportedLocaleDescriptions();
        allLocales = new ArrayList<>();
        // The three arrays are matched by index, and the loop runs over the length of the locale
        // codes. If either of the other arrays is shorter, class initialisation fails with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < supportedLocales.length; i++) {
            allLocales.add(new LocaleDescriptor(supportedLocales[i], supportedLocalesName[i], supportedLocalesDescription[i]));
        }
    }

    /**
     * Every call returns the same list instance, so a change made by one caller is seen by all.
     */
    public static List<LocaleDescriptor> getApplicationLocales() {
        return allLocales;
    }

    public LocaleDescriptor(String locale, String localeName, String description) {
        mLocale = locale;
        mLocaleName = localeName;
        mDescription = description;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getLocaleName() {
        return mLocaleName;
    }

    public String getDescription() {
        return mDescription;
    }

}
