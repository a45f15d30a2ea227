/*
 * Builds a timestamped JPEG path in the app's camera folder on external storage and asks the
 * system camera to write the photo there. On a successful result it decodes that file into
 * AppHelper's shared fields and opens PreviewActivity. photoFile is set in onCreate and read in
 * onActivityResult. The activity finishes after every result, whether success or cancel.
 */
package com.dm.apps.ghost.camera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Takes a photo with the system camera into the camera folder, which SavedImageActivity clears,
 * and opens PreviewActivity on it.
 */
public class CameraPreviewActivity extends AppCompatActivity {

    public static final int REQUEST_CAPTURE = 101;
    File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The camera app is handed a file: Uri, as SavedImageActivity does for sharing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        File destination_camera = new File(Environment.getExternalStorageDirectory()
                + "/" + getString(R.string.app_name) + "/" + getString(R.string.camera));
        // Creates the folder and any missing parents. A folder that already exists is left as it
        // is.
        destination_camera.mkdirs();
        // The millisecond timestamp gives each capture its own name, of the form IMG_<millis>.jpg.
        photoFile = new File(destination_camera, "IMG_" + System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture skips straight to finish(), so Home is shown again with
        // nothing opened.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            AppHelper.file_saved_image_path = photoFile.getAbsolutePath();
            AppHelper.bmp_selected = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            HomeActivity.myactivity = false;
            startActivity(new Intent(CameraPreviewActivity.this, PreviewActivity.class));
        }
        // Reached on every path, so this screen never stays on the back stack behind the editor.
        finish();
    }
}
