/*
 * Wraps the orhanobut Logger with a one-time setup and also sends error messages to LogUploader.
 * Call init first so Logger gets its tag and FULL level. logWithLevel and logError format the text
 * themselves for the uploader, while Logger receives the raw template and arguments.
 */
package com.pelledor.geshang.net;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.pelledor.geshang.botbackend.LogUploader;

/**
 * 应用日志
 */
public class AppLog {
    public static boolean initialized = false;

    public static void init() {
        if (!initialized) {
            Logger.init("Pelledor")
                    .hideThreadInfo()
                    .methodCount(1)
                    .methodOffset(1)
                    .logLevel(LogLevel.FULL);
            initialized = true;
        }
    }

    public static void logWithLevel(int level, String message, Object... args) {
        Logger.e(message, args);
        LogUploader.reportError(level, args != null ? String.format(message, args) : message);
    }

    public static void logInfo(String message) {
        Logger.e(message);
    }

    public static void logDebug(String message, Object... args) {
        Logger.d(message, args);
    }

    public static void logWarn(String message, Object... args) {
        Logger.w(message, args);
    }

    /**
     * logger 的扩展，错误会同时交给 LogUploader 记录，应当谨慎调用
     */
    public static void logError(String message, Object... args) {
        // Varargs called with no extra arguments arrive as an empty array, not null, so
        // String.format still runs here. The uploader always gets level 1 from this method.
        LogUploader.reportError(1, args == null ? message : String.format(message, args));
        Logger.e(message, args);
    }
}
