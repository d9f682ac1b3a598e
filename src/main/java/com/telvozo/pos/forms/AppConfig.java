/*
 * Reads a properties file into memory when load is called. getProperty returns the value, or null
 * for a missing key, and also null before load.
 */
package com.telvozo.pos.forms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class AppConfig {

    private final File configfile;
    private final Properties properties = new Properties();

    public AppConfig(File configfile) {
        this.configfile = configfile;
    }

    public void load() {
        try (InputStream in = new FileInputStream(configfile)) {
            properties.load(in);
        } catch (IOException e) {
            // An I/O failure is rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
