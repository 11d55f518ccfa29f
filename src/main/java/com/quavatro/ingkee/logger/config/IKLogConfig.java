package com.quavatro.ingkee.logger.config;

import android.util.Log;

/**
 * Settings handed to IKLog.init. Fields left null or empty fall back to the defaults described on
 * each field.
 */
public class IKLogConfig {

    /** Business name; part of the log file name, and the tag of calls made without a tag. */
    public String bizName;

    /** Kept for the Dart side. Lines are written straight to logPath, so no cache is used. */
    public String cachePath;

    /** Folder of the log files. Empty means {@code <filesDir>/log}. */
    public String logPath;

    /** First part of the log file name. */
    public String namePreFix;

    /** Lowest android.util.Log priority that is logged (2 = VERBOSE ... 6 = ERROR). */
    public Integer logLevel = Log.VERBOSE;

    /** Largest size of one log file in bytes; a line that would pass it starts a new file. 0 or less means no cap. */
    public Integer maxLogSize = 10 * 1024 * 1024;

    /** Whether lines also go to android.util.Log. */
    public Boolean showLog = true;
}
