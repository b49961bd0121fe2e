package com.pelledor.geshang.botbackend;

import com.pelledor.geshang.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Records the errors AppLog hands it, one line each (time, level, text), in a log file in the
 * app's files folder. No upload address is known, so nothing is sent.
 */
public class LogUploader {
    public static final String LOG_FILE = "error.log";

    /**
     * Synchronized on the class so that lines from different threads never interleave in the file.
     */
    public static synchronized void reportError(int level, String message) {
        // Errors raised before AppConfig.init has set appContext are dropped.
        if (AppConfig.appContext == null) {
            return;
        }
        File file = new File(AppConfig.appContext.getFilesDir(), LOG_FILE);
        // Opened to append, so lines from earlier runs are kept.
        try (FileWriter writer = new FileWriter(file, true)) {
            // Each line reads e.g. "<millis>\t3\tmessage". A message that contains a newline spans
            // more than one line.
            writer.write(System.currentTimeMillis() + "\t" + level + "\t" + message + "\n");
        } catch (IOException e) {
            // Nothing else to record to.
        }
    }
}
