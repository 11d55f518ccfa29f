package com.quavatro.ingkee.logger;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.config.IKLogConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Static logger. Before init every line goes to android.util.Log only. After init a line below
 * config.logLevel is dropped; the others go to android.util.Log when config.showLog is true and
 * are appended to the day's file in the log folder, as
 * {@code yyyy-MM-dd HH:mm:ss.SSS L/tag: message}.
 *
 * <p>Files are named {@code <namePreFix>_<bizName>_<yyyyMMdd>.log} (empty parts left out); when a
 * line would make a file pass config.maxLogSize bytes, it goes to the next file of the day
 * ({@code ..._1.log}, {@code ..._2.log}, ...). Writes are synchronous: a line is in its file when
 * the call returns.
 */
public final class IKLog {

    private static final String DEFAULT_TAG = "IKLog";

    private static final Object LOCK = new Object();

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    private static volatile IKLogConfig config;

    private static volatile String defaultTag = DEFAULT_TAG;

    // The fields below are guarded by LOCK.
    private static File logDir;

    private static String logDay;

    private static int logIndex;

    private IKLog() {
    }

    /**
     * Starts file logging. The folder is config.logPath, or {@code <filesDir>/log} when that is
     * empty; with neither a path nor an application, lines go to android.util.Log only.
     *
     * @param tag the tag of the calls that pass none; null means bizName, or "IKLog"
     */
    public static void init(Application application, IKLogConfig config, String tag) {
        if (config == null) {
            config = new IKLogConfig();
        }
        synchronized (LOCK) {
            String path = config.logPath;
            if (TextUtils.isEmpty(path) && application != null) {
                path = application.getFilesDir() + "/log";
            }
            logDir = TextUtils.isEmpty(path) ? null : new File(path);
            logDay = null;
            logIndex = 0;
            if (!TextUtils.isEmpty(tag)) {
                defaultTag = tag;
            } else if (!TextUtils.isEmpty(config.bizName)) {
                defaultTag = config.bizName;
            } else {
                defaultTag = DEFAULT_TAG;
            }
            IKLog.config = config;
        }
    }

    /** The config given to init, or null before init. */
    public static IKLogConfig getLoggerConfig() {
        return config;
    }

    public static void v(String msg) {
        log(Log.VERBOSE, null, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, null, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String fmt, Object... args) {
        log(Log.DEBUG, tag, format(fmt, args));
    }

    public static void i(String msg) {
        log(Log.INFO, null, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void i(String tag, String fmt, Object... args) {
        log(Log.INFO, tag, format(fmt, args));
    }

    public static void w(String msg) {
        log(Log.WARN, null, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, null, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    /** Logs the throwable's stack trace. */
    public static void e(String tag, Throwable tr) {
        String trace = Log.getStackTraceString(tr);
        log(Log.ERROR, tag, trace.isEmpty() ? String.valueOf(tr) : trace);
    }

    public static void e(String tag, String fmt, Object... args) {
        log(Log.ERROR, tag, format(fmt, args));
    }

    /** No args: the text as given. A bad pattern: the text followed by the args. */
    private static String format(String fmt, Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(Locale.US, fmt, args);
        } catch (IllegalFormatException e) {
            return fmt + " " + Arrays.toString(args);
        }
    }

    private static void log(int priority, String tag, String msg) {
        if (tag == null) {
            tag = defaultTag;
        }
        if (msg == null) {
            msg = "null";
        }
        IKLogConfig current = config;
        if (current == null) {
            Log.println(priority, tag, msg);
            return;
        }
        if (current.logLevel != null && priority < current.logLevel) {
            return;
        }
        if (current.showLog == null || current.showLog) {
            Log.println(priority, tag, msg);
        }
        writeFile(current, priority, tag, msg);
    }

    private static void writeFile(IKLogConfig current, int priority, String tag, String msg) {
        synchronized (LOCK) {
            if (logDir == null) {
                return;
            }
            Date now = new Date();
            String line = TIME_FORMAT.format(now) + ' ' + levelName(priority) + '/' + tag + ": " + msg + '\n';
            byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
            if (!logDir.isDirectory() && !logDir.mkdirs()) {
                Log.w(DEFAULT_TAG, "cannot create log folder " + logDir);
                return;
            }
            File file = currentFile(current, DAY_FORMAT.format(now), bytes.length);
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(bytes);
            } catch (IOException e) {
                Log.w(DEFAULT_TAG, "cannot write log file " + file + ": " + e);
            }
        }
    }

    /** The file the next line goes to; moves on to the next index while the line would not fit. */
    private static File currentFile(IKLogConfig current, String day, int lineLength) {
        if (!day.equals(logDay)) {
            logDay = day;
            logIndex = 0;
        }
        int maxSize = current.maxLogSize == null ? 0 : current.maxLogSize;
        File file = new File(logDir, fileName(current, day, logIndex));
        // An empty file takes the line even when the line alone passes the cap.
        while (maxSize > 0 && file.length() > 0 && file.length() + lineLength > maxSize) {
            logIndex++;
            file = new File(logDir, fileName(current, day, logIndex));
        }
        return file;
    }

    private static String fileName(IKLogConfig current, String day, int index) {
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(current.namePreFix)) {
            name.append(current.namePreFix).append('_');
        }
        if (!TextUtils.isEmpty(current.bizName)) {
            name.append(current.bizName).append('_');
        }
        if (name.length() == 0) {
            name.append(DEFAULT_TAG).append('_');
        }
        name.append(day);
        if (index > 0) {
            name.append('_').append(index);
        }
        return name.append(".log").toString();
    }

    private static char levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            default:
                return 'A';
        }
    }
}
