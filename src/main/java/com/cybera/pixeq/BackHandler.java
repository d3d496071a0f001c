/*
 * Single-method callback contract for handling a back press, returning a boolean result.
 */
package com.cybera.pixeq;

public interface BackHandler {

    boolean onBackPressed();

}
