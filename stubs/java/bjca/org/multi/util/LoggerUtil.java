/*
 * Stand-in for the vendor's logger (bjca.org.multi.util.LoggerUtil), written from its callers:
 * system, error and debug lines go to files under the folder given to setLogPath; debug lines
 * are written only for applications switched on with setDebug(app, "true"). While no folder is given, error and debug lines go to standard error, one
 * line each. A null application name is accepted.
 */
package bjca.org.multi.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class LoggerUtil {

    private static String logPath = null;
    private static final Hashtable debugApps = new Hashtable();

    public static synchronized void setLogPath(String path) {
        logPath = path;
        new File(path).mkdirs();
    }

    public static void setDebug(String app, String isDebug) {
        debugApps.put(String.valueOf(app), String.valueOf(isDebug));
    }

    public static void systemlog(String app, String msg) {
        write("system", app, msg, null);
    }

    public static void errorlog(String app, String msg) {
        write("error", app, msg, null);
    }

    public static void errorlog(String app, String msg, Throwable ex) {
        write("error", app, msg, ex);
    }

    public static void debuglog(String app, String msg) {
        debuglog(app, msg, null);
    }

    public static void debuglog(String app, String msg, Throwable ex) {
        if ("true".equals(debugApps.get(String.valueOf(app)))) {
            write("debug", app, msg, ex);
        }
    }

    private static synchronized void write(String kind, String app, String msg, Throwable ex) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                + " [" + app + "] " + msg;
        if (logPath == null) {
            if (!"system".equals(kind)) {
                System.err.println(line + (ex == null ? "" : ": " + ex));
            }
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(logPath, kind + ".log"), true))) {
            out.println(line);
            if (ex != null) {
                ex.printStackTrace(out);
            }
        } catch (IOException e) {
            System.err.println(line);
        }
    }
}
