/*
 * Declares a generic callback that receives two values, each with its own type.
 */
package com.obronix.common.nvwa_im.json;

public interface TwoArgCallback<T, U> {
    void accept(T t, U u);
}
