/*
 * Null and zero-length text count as empty; text of only spaces does not.
 */
package com.quavatro.ingkee.base.utils.text;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
