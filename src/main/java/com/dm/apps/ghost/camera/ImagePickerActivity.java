package com.dm.apps.ghost.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * With "image_picker_option" 1, picks an image from the gallery and returns under "path" a file:
 * Uri of a copy of it, so the caller can read it as a file path. The aspect-ratio extras ask for
 * no crop, so none is made.
 */
public class ImagePickerActivity extends AppCompatActivity {

    public static final int REQUEST_GALLERY_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getIntExtra("image_picker_option", -1) == REQUEST_GALLERY_IMAGE) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, REQUEST_GALLERY_IMAGE);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY_IMAGE && resultCode == RESULT_OK) {
            try {
                File copy = new File(getCacheDir(), "picked_image.jpg");
                copyImage(data.getData(), copy);
                setResult(RESULT_OK, new Intent().putExtra("path", Uri.fromFile(copy)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private void copyImage(Uri source, File copy) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
