package evvivo.androidmenu.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import evvivo.androidmenu.Globals;

/**
 * Small helpers shared by the screens and adapters.
 */
public class Utilities {

    /**
     * True for null and for text that holds nothing but spaces.
     */
    public static boolean isEmptyString(String text) {
        // trim() also drops tabs, newlines and other control characters, so "\t\n" counts as
        // empty.
        return text == null || text.trim().length() == 0;
    }

    /**
     * Dismisses a showing dialog, unless its activity is already finishing or gone.
     */
    public static void DismissDialog(Activity activity, ProgressDialog dialog) {
        // A null dialog returns before the activity is read. Dismissing into the window of a
        // finishing or destroyed activity can throw.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Converts dp to pixels for this display, scaled by the size multiplier from the settings.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.0 with a multiplier of 1.5 gives 30 px; halves round up.
        return Math.round(dp * density * Globals.DpiMultiplier);
    }
}
