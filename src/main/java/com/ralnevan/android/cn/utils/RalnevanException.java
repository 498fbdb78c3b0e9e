/*
 * Checked exception that carries a message together with the lower-level cause it wraps.
 */
package com.ralnevan.android.cn.utils;

public class RalnevanException extends Exception {
    private static final long serialVersionUID = 1L;

    public RalnevanException(String message, Throwable cause) {
        super(message, cause);
    }
}
