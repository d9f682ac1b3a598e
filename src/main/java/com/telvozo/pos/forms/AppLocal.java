package com.telvozo.pos.forms;

/**
 * Not instantiable; holds shared constants only.
 */
public final class AppLocal {

    /** The SQL function that returns its first non-null argument. */
    public static final String SQLFunction = "COALESCE";

    private AppLocal() {
    }
}
