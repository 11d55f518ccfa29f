/*
 * Holds the generated integer resource identifier for the app_name string.
 */
package com.quavatro.ingkee.guava;

public final class R$string {
    public static final int app_name = 2131755060;

    private R$string() {
    }
}
