/*
 * Declares an empty interface: it has no methods, so implementing it adds no obligations.
 */
package com.ralmerex.imagerecovery.ui;

public interface ActionListener {
}
