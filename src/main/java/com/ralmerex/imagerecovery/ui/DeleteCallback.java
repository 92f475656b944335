/*
 * A single callback, onComplete, which takes no arguments and returns nothing.
 */
package com.ralmerex.imagerecovery.ui;

public interface DeleteCallback {
    void onComplete();
}
