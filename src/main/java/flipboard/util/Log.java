package flipboard.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import flipboard.toolbox.Format;

/**
 * A named log. Messages are format patterns ({@link Format}) with their arguments, written to
 * the Android log under the log's name. Messages below WARN are written only while the log is
 * enabled; warnings and errors always are. Logs are kept by name, so asking twice for one name
 * gives the same log.
 */
public class Log {
    public enum Level {
        VERBOSE(android.util.Log.VERBOSE),
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR);

        public final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    private static final Map<String, Log> logs = new ConcurrentHashMap<>();

    /** The app's general log, always enabled. */
    public static final Log main = getLog("flipboard", true);
    public static final Log MAIN = main;
    public static final Log defaultLog = main;
    public static final Log INSTANCE = main;

    public final String name;
    public boolean enabled;

    private Log(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public static synchronized Log getLog(String name, boolean enabled) {
        Log log = logs.get(name);
        if (log == null) {
            log = new Log(name, enabled);
            logs.put(name, log);
        } else if (enabled) {
            log.enabled = true;
        }
        return log;
    }

    /** A log that starts disabled. */
    public static Log getLog(String name) {
        return getLog(name, false);
    }

    public static Log create(String name, boolean enabled) {
        return getLog(name, enabled);
    }

    public static Log create(String name) {
        return getLog(name);
    }

    public static Log getLogger(String name, boolean enabled) {
        return getLog(name, enabled);
    }

    public static Log getLogger(String name) {
        return getLog(name);
    }

    public static Log createLog(String name, boolean enabled) {
        return getLog(name, enabled);
    }

    public static Log createConditional(String name, boolean enabled) {
        return getLog(name, enabled);
    }

    public static Log forTag(String name) {
        return getLog(name);
    }

    public static List<String> getLogNames() {
        return new ArrayList<>(logs.keySet());
    }

    /** Writes to the main log at the given level. */
    public static void log(Level level, String pattern, Object... args) {
        main.print(level, pattern, args);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    /** Keeps only the first visible characters of a secret, e.g. mask(3, "abcdef") is "abc***". */
    public static String mask(int visible, String value) {
        if (value == null || value.length() <= visible) {
            return value;
        }
        StringBuilder masked = new StringBuilder(value.substring(0, visible));
        for (int i = visible; i < value.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    /** The first length characters of the value, with "..." when it was longer. */
    public static String shorten(int length, String value) {
        if (value == null || value.length() <= length) {
            return value;
        }
        return value.substring(0, length) + "...";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void print(Level level, String pattern, Object... args) {
        if (!enabled && level.priority < android.util.Log.WARN) {
            return;
        }
        String message = args == null || args.length == 0 ? String.valueOf(pattern) : Format.format(pattern, args);
        android.util.Log.println(level.priority, name, message);
    }

    public void print(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void verbose(String pattern, Object... args) {
        print(Level.VERBOSE, pattern, args);
    }

    public void verboseFormat(String pattern, Object... args) {
        print(Level.VERBOSE, pattern, args);
    }

    public void trace(String pattern, Object... args) {
        print(Level.VERBOSE, pattern, args);
    }

    public void detail(String pattern, Object... args) {
        print(Level.VERBOSE, pattern, args);
    }

    public void detailFormat(String pattern, Object... args) {
        print(Level.VERBOSE, pattern, args);
    }

    public void debug(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void debugFormat(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void format(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void log(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void logFormat(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void logLine(String message) {
        print(Level.DEBUG, message);
    }

    public void message(String message) {
        print(Level.DEBUG, message);
    }

    public void logMessage(String message) {
        print(Level.INFO, message);
    }

    public void info(String pattern, Object... args) {
        print(Level.INFO, pattern, args);
    }

    public void infof(String pattern, Object... args) {
        print(Level.INFO, pattern, args);
    }

    public void infoFormat(String pattern, Object... args) {
        print(Level.INFO, pattern, args);
    }

    public void infoArgs(String pattern, Object... args) {
        print(Level.INFO, pattern, args);
    }

    public void infoOneArg(String pattern, Object arg) {
        print(Level.INFO, pattern, arg);
    }

    public void infoTwoArgs(String pattern, Object arg1, Object arg2) {
        print(Level.INFO, pattern, arg1, arg2);
    }

    public void infoThreeArgs(String pattern, Object arg1, Object arg2, Object arg3) {
        print(Level.INFO, pattern, arg1, arg2, arg3);
    }

    public void notice(String pattern, Object... args) {
        print(Level.INFO, pattern, args);
    }

    public void noticeFormat(String pattern, Object... args) {
        print(Level.INFO, pattern, args);
    }

    public void warning(String pattern, Object... args) {
        print(Level.WARN, pattern, args);
    }

    public void warningf(String pattern, Object... args) {
        print(Level.WARN, pattern, args);
    }

    public void warningFormat(String pattern, Object... args) {
        print(Level.WARN, pattern, args);
    }

    public void warn(String pattern, Object... args) {
        print(Level.WARN, pattern, args);
    }

    public void warnf(String pattern, Object... args) {
        print(Level.WARN, pattern, args);
    }

    public void error(String pattern, Object... args) {
        print(Level.ERROR, pattern, args);
    }

    public void errorf(String pattern, Object... args) {
        print(Level.ERROR, pattern, args);
    }

    public void errorFormat(String pattern, Object... args) {
        print(Level.ERROR, pattern, args);
    }

    public void error(Throwable t) {
        android.util.Log.e(name, String.valueOf(t), t);
    }

    public void logException(Throwable t) {
        error(t);
    }

    public void logThrowable(Throwable t) {
        error(t);
    }

    public void stackTrace(Throwable t) {
        error(t);
    }

    public void printStackTrace(Throwable t) {
        error(t);
    }

    public void debug(Throwable t) {
        if (enabled) {
            android.util.Log.d(name, String.valueOf(t), t);
        }
    }

    /** The first characters of a secret, for logs; see shorten. */
    public static String abbreviate(int length, String value) {
        return shorten(length, value);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void printf(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void debugf(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void d(String pattern, Object... args) {
        print(Level.DEBUG, pattern, args);
    }

    public void i(String pattern, Object... args) {
        print(Level.INFO, pattern, args);
    }

    public void critical(String pattern, Object... args) {
        print(Level.ERROR, pattern, args);
    }

    public void exception(Throwable t) {
        error(t);
    }

    public void logStackTrace(Throwable t) {
        error(t);
    }
}
