/*
 * Robolectric tests cover the list of saved pictures (MyWorkActivity) and the single saved-picture
 * screen (SavedImageActivity). Before each test, two 64x48 JPEGs are written into the Ghost Camera
 * folder on mounted storage, plus one in its Camera subfolder that the list must not show. The
 * saved screen reads its file from AppHelper.file_saved_image_path, the same static field that a
 * click in the list sets. The tests click views, answer the latest dialog, and check files,
 * started intents and finishing state. The last test marks the app as installed from the Play
 * Store and reruns its onCreate so the ad layouts are shown.
 */
package com.dm.apps.ghost.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The saved-image screen and the My Work grid. */
@RunWith(RobolectricTestRunner.class)
public class SavedAndMyWorkTest {

    private File folder, first, second, cameraPhoto;

    /**
     * Creates parent folders first, which the Camera subfolder needs; the 64 px width is what the
     * saved-screen test waits to see loaded.
     */
    private static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Before
    public void twoSavedImagesAndACameraPhoto() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "Ghost Camera");
        first = jpeg(new File(folder, "Ghost Camera_1.jpg"));
        second = jpeg(new File(folder, "Ghost Camera_2.jpg"));
        // Lies one level down, so the list count of 2 shows that subfolders are not listed.
        cameraPhoto = jpeg(new File(folder, "Camera/IMG_1.jpg"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The holder at this position must be bound, or findViewHolderForAdapterPosition gives null.
     */
    private static View itemView(MyWorkActivity myWork, int position, int id) {
        RecyclerView grid = myWork.findViewById(R.id.rv_mywork);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void myWorkListsSavedFilesOpensSharesAndDeletesThem() {
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        idle();
        RecyclerView grid = myWork.findViewById(R.id.rv_mywork);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, myWork.findViewById(R.id.rltv_nodata).getVisibility());
        // Without a Play Store installer the ad layout stays invisible.
        assertEquals(View.INVISIBLE, myWork.findViewById(R.id.ad_layout).getVisibility());

        itemView(myWork, 0, R.id.img_mywork_image).performClick();
        assertEquals(SavedImageActivity.class.getName(), shadowOf(myWork).getNextStartedActivity().getComponent().getClassName());
        // The list order is not asserted, so the first item may be either file.
        assertTrue(AppHelper.file_saved_image_path.equals(first.getPath()) || AppHelper.file_saved_image_path.equals(second.getPath()));

        itemView(myWork, 0, R.id.img_share).performClick();
        Intent chooser = shadowOf(myWork).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream is the file Uri of the item opened above.
        assertEquals(Uri.fromFile(new File(AppHelper.file_saved_image_path)),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        itemView(myWork, 0, R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_no).performClick();
        assertTrue(first.exists() && second.exists());

        itemView(myWork, 0, R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        // The count drops to 1 and at least one of the two files is gone.
        assertFalse(first.exists() && second.exists());

        itemView(myWork, 0, R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        idle();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.rltv_nodata).getVisibility());
        // The photo in the subfolder survives deleting every listed item.
        assertTrue(cameraPhoto.exists());

        myWork.findViewById(R.id.img_back).performClick();
        assertTrue(myWork.isFinishing());
    }

    /**
     * The path must be set before the activity is built, since that field is how the screen gets
     * its file.
     */
    private SavedImageActivity openSavedImage(File file) {
        AppHelper.file_saved_image_path = file.getPath();
        SavedImageActivity saved = Robolectric.buildActivity(SavedImageActivity.class).setup().get();
        idle();
        return saved;
    }

    @Test
    public void savedImageShowsSharesAndGoesHomeClosingMyWork() throws InterruptedException {
        // With this flag set, going home from the saved screen also finishes the open list screen.
        HomeActivity.myactivity = true;
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        SavedImageActivity saved = openSavedImage(first);
        // Opening the saved screen removes the whole Camera subfolder.
        assertFalse("camera folder cleared", cameraPhoto.getParentFile().exists());
        assertEquals(View.INVISIBLE, saved.findViewById(R.id.ad_layout).getVisibility());

        ImageView image = saved.findViewById(R.id.img_saved);
        // The image arrives later, so this polls for up to 100 × 50 ms = 5 s, sleeping and then
        // idling, until the drawable has the file's 64 px width.
        for (int i = 0; i < 100 && image.getDrawable().getIntrinsicWidth() != 64; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(64, image.getDrawable().getIntrinsicWidth());

        saved.findViewById(R.id.lnr_share).performClick();
        Intent share = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));

        saved.findViewById(R.id.lnr_home).performClick();
        assertTrue(saved.isFinishing());
        assertTrue(myWork.isFinishing());
    }

    @Test
    public void savedImageDeleteAsksAndOnlyYesDeletesAndCloses() {
        SavedImageActivity saved = openSavedImage(second);

        saved.findViewById(R.id.lnr_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_no).performClick();
        assertTrue(second.exists());
        // Answering no keeps both the file and the screen.
        assertFalse(saved.isFinishing());

        saved.findViewById(R.id.lnr_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        assertFalse(second.exists());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void playStoreInstallRunsBannerAndInterstitialAdsThroughTheStandIns() {
        Application app = RuntimeEnvironment.getApplication();
        // Reports the Play Store package as the installer, and rerunning onCreate applies it, so
        // the ad layouts below become visible.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.onCreate();

        SavedImageActivity saved = openSavedImage(first);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.ad_layout).getVisibility());
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.ad_layout).getVisibility());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();

        // The interstitials never load, so leaving does not wait for them.
        myWork.onBackPressed();
        // The list screen leaves at once, because isLoaded() on the interstitial here always
        // returns false.
        assertTrue(myWork.isFinishing());
        // The editor still asks before quitting even with ads enabled.
        preview.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        assertTrue(preview.isFinishing());
    }
}
