/*
 * Wraps android.util.Log so that a caller's tag is shown after the shared TAG and " :: ". It also
 * appends timestamped lines to a text file in the app's external logs folder. The d, w and e
 * overloads differ only in log level and in whether a caller tag or a throwable is passed; the
 * tagless overloads log under TAG alone. writeToFile works apart from them: it gets the folder
 * through FileUtils, creates the file if needed and appends one entry per call.
 */
package com.solrivik.base.log;

import android.util.Log;

import com.solrivik.base.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class Logger {

    public static final String TAG = "JinXiang";

    public static final boolean DBGV = false;

    public static final boolean DBG = false;

    public static final boolean DBGI = false;

    public static final boolean DBGE = false;

    public final static boolean STATISTIC_LOG_ON = false;

    private final static boolean ENFORCE_ON = false;

    public static final void d(String tag, String msg, Throwable tr) {
        // For a caller tag "Net", the final tag is "JinXiang :: Net".
        Log.d(new StringBuffer(TAG).append(" :: ").append(tag).toString(),
                msg, tr);
    }

    public static final void d(String tag, String msg) {
        Log.d(new StringBuffer(TAG).append(" :: ").append(tag).toString(),
                msg);
    }

    public static final void d(String msg) {
        Log.d(TAG, msg);
    }

    public static final void w(String tag, String msg) {
        Log.w(new StringBuffer(TAG).append(" :: ").append(tag).toString(), msg);
    }

    public static final void w(String msg) {
        Log.w(TAG, msg);
    }

    public static final void e(String tag, String msg) {
        Log.e(new StringBuffer(TAG).append(" :: ").append(tag).toString(), msg);
    }

    public static final void e(String tag, String msg, Throwable tr) {

        Log.e(new StringBuffer(TAG).append(" :: ").append(tag).toString(),
                msg, tr);
    }

    public static final void e(String msg) {
        Log.e(TAG, msg);
    }


    public static final void writeToFile(String text) {
        // Does nothing when storage is not mounted or the logs folder comes back null.
        if (FileUtils.isExternalStorageMounted()) {
            File dir = FileUtils.getLogDir();
            if (dir != null) {
                File file = new File(dir, "net_logs.txt");
                if (!file.exists()) {
                    try {
                        // A failed create is only printed. The RandomAccessFile below opens in
                        // "rw" mode, which also creates a missing file.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                RandomAccessFile raf = null;
                try {
                    StringBuffer prefix = new StringBuffer();
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months start at 0, hence the +1. No field is zero-padded, so a time
                    // of 09:07:03.045 is written as "9:7:3.45".
                    prefix.append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH) + 1).append("-")
                            .append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(calendar.get(Calendar.HOUR_OF_DAY))
                            .append(":").append(calendar.get(Calendar.MINUTE)).append(":").append(calendar.get(Calendar.SECOND))
                            .append(".").append(calendar.get(Calendar.MILLISECOND)).append(" ");

                    raf = new RandomAccessFile(file, "rw");
                    // Seeking to the current length makes this an append: earlier entries are
                    // kept, and nothing here truncates or rotates the file.
                    raf.seek(raf.length());
                    // Each entry ends with the platform line separator, so one call gives one line
                    // unless the text itself holds line breaks.
                    String log = new StringBuffer().append(prefix).append(text)
                            .append(System.getProperty("line.separator"))
                            .toString();
                    // getBytes encodes with the platform's default charset.
                    raf.write(log.getBytes());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally frees the file handle even when the write fails. Every IO
                    // error here is only printed and never reaches the caller.
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

}
