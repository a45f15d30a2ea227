/*
 * Stand-in for the maker's exit-screen library (not served here): it asks whether to exit, and
 * yes finishes the activity given to init. It shows no ad.
 */
package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MyExitView {

    private static Activity exitActivity;

    public static void init(Activity activity) {
        exitActivity = activity;
    }

    public static void OpenExitScreen(boolean removeAds, boolean eeaUser, boolean adsConsentSet,
                                      boolean showNonPersonalizedAds, String nativeAdId) {
        new AlertDialog.Builder(exitActivity)
                .setMessage("Do you want to exit ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitActivity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
