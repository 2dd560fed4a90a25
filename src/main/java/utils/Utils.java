/*
 * Shows toasts from a text or a string resource, and parses matrix rows written by
 * Arrays.toString.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * Reads back rows written by Arrays.toString, e.g. "[1, 0, 0]"
	 * @return one int array for each row
	 */
	public static int[][] parseMatrix(String... rows) {
		int[][] matrix = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			String row = rows[i].trim();
			// Drops the first and last characters, the brackets: " [1, 0, 0] " becomes "1, 0, 0",
			// which then splits into 1, 0 and 0, while "[]" gives an empty row.
			row = row.substring(1, row.length() - 1);
			String[] values = row.length() == 0 ? new String[0] : row.split(", ");
			matrix[i] = new int[values.length];
			for (int j = 0; j < values.length; j++)
				matrix[i][j] = Integer.parseInt(values[j].trim());
		}
		return matrix;
	}
}
