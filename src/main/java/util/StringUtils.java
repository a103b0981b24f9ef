package util;

/** String checks and query encoding of the request models. */
public class StringUtils {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static String urlEncode(String value) {
        return UrlEncodeUtil.encode(value);
    }
}
