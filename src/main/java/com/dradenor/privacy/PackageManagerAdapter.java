/*
 * Forwards getApplicationInfo to the given PackageManager unchanged, including its
 * NameNotFoundException for an unknown package; the private constructor leaves only the static
 * method.
 */
package com.dradenor.privacy;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The app's one door to package-manager lookups. */
public final class PackageManagerAdapter {
    private PackageManagerAdapter() {
    }

    public static ApplicationInfo getApplicationInfo(PackageManager manager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return manager.getApplicationInfo(packageName, flags);
    }
}
