package app.secureprefs;

public class NumberFormats {
	public static boolean logSensitiveData = false;

	public static String formatTwoDecimals(double d) {
		// negative values are shown as 0.00
		return String.format("%.2f", Math.max(0.0, d));
	}
}
