/*
 * Checked exception that wraps a lower-level cause, such as an SQLException.
 */
package com.telvozo.basic;

public class BasicException extends Exception {

    public BasicException(Throwable cause) {
        super(cause);
    }
}
