package appupdate;

/**
 * Stand-in for the app store's update service, which can't be had here: it knows the newest
 * version the host (or a test) published with {@link #publish}, none at first.
 */
public final class AppUpdateService {
    private static String latestVersion;
    private static String notes;

    private AppUpdateService() {
    }

    public static synchronized void publish(String version, String releaseNotes) {
        latestVersion = version;
        notes = releaseNotes;
    }

    /** The newest published version when it is newer than [current] (dotted numbers), else null. */
    public static synchronized String newerVersion(String current) {
        if (latestVersion == null || compare(latestVersion, current) <= 0) return null;
        return latestVersion;
    }

    public static synchronized String releaseNotes() {
        return notes == null ? "" : notes;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
