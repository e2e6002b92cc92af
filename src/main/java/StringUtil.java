/**
 * Fills "%0s", "%1s" and so on with the matching args, null args becoming empty, then turns any
 * remaining "%s" into "s". replaceAll rescans from the start after each replacement. parseBoolean
 * accepts "true" in any case or exactly "1", and null gives false.
 */
public final class StringUtil {
    public static String formatArgs(String text, String[] args) {
        for(int i = 0; i < args.length; ++i) {
            text = replaceAll(text, "%" + i + "s", args[i]);
        }

        return replaceAll(text, "%s", "s");
    }

    private static String replaceAll(String text, String target, String replacement) {
        if (replacement == null) {
            replacement = "";
        }

        int index;
        while((index = text.indexOf(target)) != -1) {
            text = text.substring(0, index) + replacement + text.substring(index + target.length());
        }

        return text;
    }

    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        } else {
            String lower = value.toLowerCase();
            return "true".equals(lower) || "1".equals(value);
        }
    }
}
