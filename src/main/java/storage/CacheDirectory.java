package storage;

import com.baidu.homework.common.utils.DirectoryManager;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/** Where Glide keeps its disk cache: the "glide" folder in the image folder. */
public class CacheDirectory {
    public DiskLruCacheFactory.CacheDirectoryGetter getDirectoryGetter() {
        return () -> new File(DirectoryManager.getDirectory(DirectoryManager.DirType.IMAGE), "glide");
    }
}
