package com.lorvetor.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A key=value file. A missing file reads as empty; put writes the file through at once (when it
 * can't, the value is kept in memory and the failure logged).
 */
public class ConfigFile {
    private final File file;
    private final Properties values = new Properties();

    private ConfigFile(File file) {
        this.file = file;
    }

    public static ConfigFile load(File file) {
        ConfigFile config = new ConfigFile(file);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                config.values.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public String get(String key) {
        return values.getProperty(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void put(String key, String value) {
        values.setProperty(key, value);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            Logger.log("ConfigFile.put->" + e);
        }
    }
}
