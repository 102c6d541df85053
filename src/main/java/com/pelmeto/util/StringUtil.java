package com.pelmeto.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers that split newline-separated key=value data into trimmed pairs and remove a leading
 * prefix from a string.
 */
public class StringUtil {
    // Parses "key=value" lines into pairs, skipping lines that don't split into exactly two parts
    public static List<Tuple2<String, String>> getPairs(String data) {
        List<Tuple2<String, String>> result = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            for (String line : data.split("\n")) {
                if (!TextUtils.isEmpty(line)) {
                    try {
                        // " a = b " gives ("a","b"), while "a=b=c" gives three parts and is
                        // dropped; split removes trailing empty strings, so "a=" gives one part
                        // and is dropped too.
                        String[] parts = line.split("=");
                        if (parts.length == 2) {
                            result.add(new Tuple2<>(parts[0].trim(), parts[1].trim()));
                        }
                    } catch (Exception e) {
                        Log.e("Pelmeto", Log.getStackTraceString(e));
                    }
                }
            }
        }
        return result;
    }

    public static String stripPrefix(String s, String prefix) {
        // Removes prefix only when s starts with it: ("sip:100","sip:") gives "100", while ("x
        // sip:","sip:") returns s unchanged; an empty prefix matches at 0 and leaves s as it is.
        if (s.indexOf(prefix) == 0) {
            return s.substring(prefix.length());
        }
        return s;
    }
}
