package com.lantatec.yzune.wakeupschedule.chooser.utils;

import com.baidu.homework.common.utils.DirectoryManager;

import util.StringUtils;

import java.io.File;

/**
 * Holds the cache directory and the file naming for book details; it is never instantiated, only
 * its static members are used.
 */
public abstract class BookDetailsFiles {
    // Registers itself with the DirectoryManager when created
    public static final DirectoryManager.Directory bookDirectory = new DirectoryManager.Directory(DirectoryManager.Directory.BASE.toString(), 15) {
        {
            // Runs in the instance initializer, so the directory is registered as soon as the
            // static field is first created.
            DirectoryManager.register(this);
        }
    };

    public static File bookDetailsFile(String url) {
        // The name comes from StringUtils.toFileKey of the argument plus a fixed suffix, so equal
        // keys always map to the same file.
        return new File(DirectoryManager.getDirectory(bookDirectory), StringUtils.toFileKey(url) + "_BOOK_DETAILS2.jpg");
    }
}
