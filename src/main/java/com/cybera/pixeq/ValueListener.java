/*
 * Callback taking an integer value that a spinner has just applied.
 */
package com.cybera.pixeq;

public interface ValueListener {

    void onValueChanged(int value);

}
