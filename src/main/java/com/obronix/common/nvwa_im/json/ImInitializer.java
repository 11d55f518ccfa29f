/*
 * Provides a static initialize hook that takes an Android Context and changes no state.
 */
package com.obronix.common.nvwa_im.json;

import android.content.Context;

public class ImInitializer {

    // Intentionally does nothing.
    public static void initialize(Context context) {
    }

}
