/*
 * Widens a boxed Integer or Long to long; null and any other type, such as a Double 3.0, give 0.
 */
package com.obronix.common.nvwa_im.json;

public class LongConverter {

    public static long toLong(Object object) {
        if (object == null) {
            return 0;
        } else if (object instanceof Integer) {
            return ((Integer) object).longValue();
        } else if (object instanceof Long) {
            return (long) object;
        } else {
            return 0;
        }
    }

}
