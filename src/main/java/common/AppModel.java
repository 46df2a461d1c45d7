/*
 * Reports whether the device has a connected active network, using the context given at
 * construction. It also offers static helpers that turn a throwable into its printed stack trace
 * and append timestamped entries to per-name log files. The static helpers depend on a model
 * having been constructed first, because the files directory comes from the shared instance's
 * context.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class AppModel {

    /**
     * The most recently created model; the static log methods reach the app's files through it.
     */
    public static AppModel Object;
    Context context;

    public AppModel(Context context) {
        this.context = context;
        // Each new model replaces the shared instance, so later log writes use this context.
        Object = this;
    }

    public boolean IsNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means none is available; an active but not yet connected one also
        // yields false.
        return info != null && info.isConnected();
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Appends one entry (time, thread name, text) to the file logName.log in the app's files
     * directory.
     */
    public static void WriteLog(String logName, String threadName, String text) {
        File file = new File(Object.context.getFilesDir(), logName + ".log");
        // Append mode adds each entry to the end of the file and creates the file on first use;
        // try-with-resources closes it even if the write throws.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new Date() + " [" + threadName + "]\n" + text + "\n");
        } catch (IOException e) {
            // A failed write is only printed and not rethrown, so logging never raises an error in
            // the caller.
            e.printStackTrace();
        }
    }

    public static void ApplicationError(Exception ex, String place) {
        // The place text sits on its own line above the trace, for example App::fl_call followed
        // by an ActivityNotFoundException trace.
        WriteLog("ErrorsLog", Thread.currentThread().getName(), place + "\n" + getStackTrace(ex));
    }
}
