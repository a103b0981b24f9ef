package config;

/**
 * Host of the app's API. It comes from one setting, the system property "wakeup.host"
 * (e.g. "http://127.0.0.1:port"), which the start command and the tests point at the local server.
 * All services (pids) are served by that one host.
 */
public class HostConfig {

    public static final String HOST_SETTING = "wakeup.host";

    public static String getHost(String pid) {
        // An unset property gives an empty host, never null.
        return System.getProperty(HOST_SETTING, "");
    }
}
