package com.ralmerex.imagerecovery.ui.c;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface ActionListener {
}
