package com.telvozo.pos.util;

import java.io.File;

public class FilerUtils {

    private static final FilerUtils INSTANCE = new FilerUtils();

    public static FilerUtils getInstance() {
        return INSTANCE;
    }

    /** The settings file, in the working directory. */
    public File getFileProperties() {
        // A relative path, so it resolves against the working directory at the time of each call.
        return new File("telvozo.properties");
    }
}
