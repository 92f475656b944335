/*
 * Abstract base holding only a protected size, a long that is 0 until a subclass sets it.
 */
package com.ralmerex.imagerecovery.utils;

public abstract class ScanResult {
    protected long size;
}
