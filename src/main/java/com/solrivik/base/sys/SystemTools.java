package com.solrivik.base.sys;

import android.app.ActivityManager;
import android.content.Context;

import com.solrivik.base.Foreground;

import java.util.List;

public class SystemTools {

    private SystemTools() {}

    /**
     * The name of this process; when the system lists no entry for it, the application's own
     * process name.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null or leave out this process; the fallback below covers both cases.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // This is the application's default process name, which can differ from the name of the
        // process actually running.
        return context.getApplicationInfo().processName;
    }

    /**
     * Whether one of the app's screens is showing (tracked by {@link Foreground}).
     */
    public static boolean isAtForeground(Context context) {
        // The context is not used; the answer is false until Foreground.init has run.
        return Foreground.isForeground();
    }
}
