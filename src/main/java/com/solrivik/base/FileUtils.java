/*
 * Resolves and creates the app's folders on shared external storage, returning null when that
 * storage is not mounted. getAppExternalDataDir builds the base folder under the storage root.
 * getAppFilesDir puts a named subfolder under that base. The fixed-name getters for thumbnails,
 * originals, pictures, voices and logs all call getAppFilesDir. A folder is created with mkdirs on
 * first request, and that call's result is not checked, so a returned File may still not exist on
 * disk.
 */
package com.solrivik.base;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Relative path that getAppExternalDataDir appends to the external storage root.
     */
    public static final String EXTERNAL_DATA_DIR = "/Android/data/com.solrivik.bida/files/";

    public static final String EXTERNAL_PERSISIT_DIR = "/JinXiang/files";

    /**
     * 判断SD卡是否可用
     *
     * @return true : 可用<br>false : 不可用
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as available, so a read-only mount (MEDIA_MOUNTED_READ_ONLY)
        // is treated like no storage.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * APP外存根目录
     */
    public static File getAppExternalDataDir() {
        File dir = null;

        if (isExternalStorageMounted()) {
            // Path starts with a slash but new File(parent, child) still resolves it under the
            // storage root, e.g. <root>/Android/data/com.solrivik.bida/files.
            dir = new File(getExternalStorageDir(), EXTERNAL_DATA_DIR);
            // Created only when missing; mkdirs also creates any missing parent folders.
            if (!dir.exists()) {
                synchronized (dir) {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
            }
        }

        return dir;
    }

    /**
     * APP外存的多媒体文件存储目录
     *
     * @param name 相对{@link #getAppExternalDataDir()}的目录
     */
    public static File getAppFilesDir(String name) {
        File dir = null;

        if (isExternalStorageMounted()) {
            // A null, empty or whitespace-only name returns the base folder itself, so "  " gives
            // the same File as getAppExternalDataDir().
            if (name == null || name.trim().equals("")) {
                dir = getAppExternalDataDir();
            } else {
                // The name is resolved under the base folder, so "Thumbs" gives
                // <root>/Android/data/com.solrivik.bida/files/Thumbs.
                dir = new File(getAppExternalDataDir(), name);

                if (!dir.exists()) {
                    synchronized (dir) {
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    }
                }
            }
        }

        return dir;
    }

    /**
     * APP外存的缩略图存储目录
     */
    public static File getThumbDir() {
        return getAppFilesDir("Thumbs");
    }

    /**
     * APP外存的原图存储目录
     */
    public static File getOriginalDir() {
        return getAppFilesDir("Origins");
    }

    public static File getPicturesDir() {
        return getAppFilesDir("Pictures");
    }

    /**
     * APP外存的语音存储目录
     */
    public static File getVoiceDir() {
        return getAppFilesDir("Voices");
    }

    public static File getLogDir() {
        // Logger.writeToFile writes here; unlike the other subfolders, this name is lowercase.
        return getAppFilesDir("logs");
    }

}
