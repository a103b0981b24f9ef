package util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** URL-encodes a query value as UTF-8; null encodes as an empty string. */
public class UrlEncodeUtil {

    public static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
