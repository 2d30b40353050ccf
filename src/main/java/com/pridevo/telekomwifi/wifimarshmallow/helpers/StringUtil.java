/*
 * Static string helpers: an emptiness test that accepts null, and removal of double quotes at both
 * ends of a string.
 */
package com.pridevo.telekomwifi.wifimarshmallow.helpers;

import android.support.annotation.NonNull;

public class StringUtil {
   @NonNull
    public static String trimQuotes(String str) {
        if (!isEmpty(str)) {
            // Strips every leading and trailing double quote but keeps inner ones, so ""a"b"
            // becomes a"b.
            return str.replaceAll("^\"*", "").replaceAll("\"*$", "");
        }
        return str;
    }

    public static boolean isEmpty(CharSequence str) {
         return (str == null) || (str.toString().isEmpty());
    }
}
