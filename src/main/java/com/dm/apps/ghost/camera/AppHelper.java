/*
 * Static fields holding the chosen image's path and bitmap, shared between screens.
 */
package com.dm.apps.ghost.camera;

import android.graphics.Bitmap;

public class AppHelper {

    public static String file_saved_image_path;
    public static Bitmap bmp_selected=null;

}
