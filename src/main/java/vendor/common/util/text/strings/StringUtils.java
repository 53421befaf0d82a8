package vendor.common.util.text.strings;

/**
 * String checks shared by the list fetchers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null or a zero-length text
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
