package com.baidu.homework.common.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import appcontext.AppContextHolder;

/**
 * The app's storage folders, under the app's external files folder (its internal files folder when
 * there is no external storage). Each folder is made when it is first asked for.
 */
public final class DirectoryManager {
    /** The app's standard folders. */
    public enum DirType {
        /**
         * Folder names are these names in lower case, so IMAGE lives in "image" and LOG in "log".
         * Renaming a constant moves its folder.
         */
        IMAGE, FILE, CACHE, LOG
    }

    /** A named folder; keepDays tells how long its files are meant to stay (-1: always). */
    public static class Directory {
        public static final Directory BASE = new Directory("base", -1);

        public final String name;
        public final int keepDays;

        public Directory(String name, int keepDays) {
            this.name = name;
            this.keepDays = keepDays;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Guarded by the class lock: register and getRegistered are both synchronized.
     */
    private static final List<Directory> registered = new ArrayList<>();

    private DirectoryManager() {
    }

    public static synchronized void register(Directory directory) {
        // Directory doesn't override equals, so this skips only the same object, not another one
        // with the same name.
        if (!registered.contains(directory)) {
            registered.add(directory);
        }
    }

    public static synchronized List<Directory> getRegistered() {
        // A copy, so callers can iterate it without the lock and can't change the register.
        return new ArrayList<>(registered);
    }

    public static File getRoot() {
        Context context = AppContextHolder.getContext();
        // Null when external storage isn't available; the internal files folder is used then.
        File external = context.getExternalFilesDir(null);
        return external != null ? external : context.getFilesDir();
    }

    public static File getDirectory(DirType type) {
        // Locale.ROOT keeps the folder name the same under every device locale.
        return make(new File(getRoot(), type.name().toLowerCase(Locale.ROOT)));
    }

    public static File getDirectory(Directory directory) {
        return make(new File(getRoot(), directory.name));
    }

    public static boolean createDirectory(Directory directory) {
        return getDirectory(directory).isDirectory();
    }

    private static File make(File dir) {
        if (!dir.isDirectory()) {
            // A failure isn't reported here; the caller sees it only as the returned path not
            // being a directory.
            dir.mkdirs();
        }
        return dir;
    }
}
