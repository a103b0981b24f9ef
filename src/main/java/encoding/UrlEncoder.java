package encoding;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** URL-encodes a query value (UTF-8); null gives "". */
public final class UrlEncoder {
    private UrlEncoder() {
    }

    public static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
