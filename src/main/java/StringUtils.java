/**
 * Fills numbered placeholders: formatArgs swaps each "%0s", "%1s" and so on for the matching
 * argument through replaceAll, then turns any remaining "%s" into "s". A null replacement counts
 * as empty; parseBoolean accepts "1" or "true" in any case.
 */
public final class StringUtils {

	public static String formatArgs(String format, String[] args) {
		for(int i = 0; i < args.length; ++i) {
			format = replaceAll(format, new StringBuffer().append("%").append(i).append("s").toString(), args[i]);
		}

		return replaceAll(format, "%s", "s");
	}

	public static String replaceAll(String text, String target, String replacement) {
		if (replacement == null) {
			replacement = "";
		}

		int index;
		while((index = text.indexOf(target)) != -1) {
			text = new StringBuffer().append(text.substring(0, index)).append(replacement).append(text.substring(index + target.length())).toString();
		}

		return text;
	}

	public static boolean parseBoolean(String value) {
		return value != null && ("true".equals(value.toLowerCase()) || "1".equals(value));
	}
}
