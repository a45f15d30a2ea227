/*
 * Robolectric tests that drive Home's buttons and back handling through to the activities they
 * start. Each test begins with mounted external storage and a fresh Home from
 * AppStartTest.launchHome. Permission requests go through a DexterActivity, which
 * passPermissionCheck runs and answers. Camera and gallery steps are played by hand: a photo is
 * written to the file the camera was given, or bytes are registered for a picked content Uri.
 * Results are then delivered with receiveResult. Cross-screen state is checked in AppHelper's
 * static fields, HomeActivity.myactivity and FastSave.
 */
package com.dm.apps.ghost.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What Home offers. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    /**
     * The permissions Home requests. assertArrayEquals also checks that they come in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void openHome() {
        // Mounted storage lets CameraPreviewActivity create its folder under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = AppStartTest.launchHome();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the DexterActivity that Home started, answering its request with a grant or a denial. */
    private void passPermissionCheck(boolean grant) {
        // Taking the started intent removes it from Robolectric's queue, so later
        // getNextStartedActivity calls see only what comes after it.
        Intent dexterIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexterIntent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
        idle();
        assertArrayEquals(PERMISSIONS, shadowOf(dexter).getLastRequestedPermission().requestedPermissions);
        // The user's part: the system's permission screen answers.
        shadowOf(dexter).getNextStartedActivity();
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // Granting at the application level as well keeps later permission checks consistent
            // with the granted result.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // Delivered with the request code Dexter used and one answer per permission.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{answer, answer, answer});
        idle();
    }

    private Dialog openCameraOrGallery() {
        home.findViewById(R.id.lnr_create).performClick();
        passPermissionCheck(true);
        // After a granted check, the camera-or-gallery chooser is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank image compressed at quality 90. Its decoded width tells the images apart: 40 for
        // the camera photo and 50 for the picked one.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void createAsksForPermissionsThenOffersCameraAndGallery() {
        Dialog dialog = openCameraOrGallery();
        assertNotNull(dialog.findViewById(R.id.lnr_gallery));

        dialog.findViewById(R.id.lnr_camera).performClick();

        // Picking an option dismisses the chooser before the camera screen starts.
        assertFalse(dialog.isShowing());
        assertEquals(CameraPreviewActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's media provider: it indexes the file: Uri handed to the camera as a content Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static so the test can read the path after the provider instance has handled the call.
         */
        static String scannedPath;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path it is asked about, which cameraPhotoOpensTheEditorOnIt then treats
            // as the photo file. It answers with a content Uri.
            scannedPath = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private CameraPreviewActivity startCamera() {
        // Registered under MediaStore.AUTHORITY before the camera starts, so calls to the media
        // provider reach MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        openCameraOrGallery().findViewById(R.id.lnr_camera).performClick();
        // setup() runs onCreate, which builds the photo path and fires the capture intent.
        return Robolectric.buildActivity(CameraPreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void deniedPermissionsOpenNothingAndTheNextTapAsksAgain() {
        home.findViewById(R.id.lnr_create).performClick();
        passPermissionCheck(false);
        // A denial shows no chooser dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Denied once before, so the system first asks Home to explain; the request goes on.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        openCameraOrGallery();
    }

    @Test
    public void cameraPhotoOpensTheEditorOnIt() throws IOException {
        CameraPreviewActivity camera = startCamera();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The path MediaScanner recorded while the camera screen was being created.
        File photo = new File(MediaScanner.scannedPath);
        // The folder is built from the app_name and camera strings, which resolve to Ghost
        // Camera/Camera here.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Ghost Camera/Camera"), photo.getParentFile());
        // The camera app's part: it writes the photo into the file behind that Uri.
        FileOutputStream out = new FileOutputStream(photo);
        out.write(jpeg(40, 30));
        out.close();

        // Null data is enough: the activity reads the photo from its own photoFile, not from the
        // result intent.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(photo.getAbsolutePath(), AppHelper.file_saved_image_path);
        // A width of 40 matches the bytes written above, so the shared bitmap was decoded from the
        // camera's file.
        assertEquals(40, AppHelper.bmp_selected.getWidth());
        assertFalse(HomeActivity.myactivity);
        assertEquals(PreviewActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cancelledCaptureGoesBackWithoutOpeningAnything() {
        CameraPreviewActivity camera = startCamera();
        Intent capture = shadowOf(camera).getNextStartedActivity();

        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);

        // A cancel opens nothing, yet the screen still finishes.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertTrue(camera.isFinishing());
    }

    private Intent startGallery() {
        openCameraOrGallery().findViewById(R.id.lnr_gallery).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    @Test
    public void galleryPickReturnsACopyThatTheEditorOpens() {
        Intent pickerIntent = startGallery();
        // Built from Home's intent. If that intent lacked image_picker_option 1, the picker would
        // finish without starting a pick.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's part: a content Uri with real image bytes.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes that openInputStream returns for that Uri, so copyImage has real
        // data to copy.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(50, 20)));

        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // A result of OK is set only after the copy succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Hands the picker's result back to Home, as the system would when the picker closes.
        shadowOf(home).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        assertEquals(PreviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        File copy = new File(AppHelper.file_saved_image_path);
        assertEquals("file", ((Uri) result.getParcelableExtra("path")).getScheme());
        assertTrue(copy.isFile());
        // Robolectric's MediaStore.getBitmap hands back a stand-in bitmap; the copy itself is real.
        assertNotNull(AppHelper.bmp_selected);
        // Decoding the cache copy gives width 50, which shows copyImage wrote the picked bytes.
        assertEquals(50, BitmapFactory.decodeFile(copy.getPath()).getWidth());
    }

    @Test
    public void cancelledPickLeavesHomeAsItIs() {
        Intent pickerIntent = startGallery();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();

        // On cancel the picker sets no result, so its result code stays RESULT_CANCELED.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(pickerIntent, Activity.RESULT_CANCELED, null);
        // Home opens nothing for a cancelled pick.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void myWorkOpensOnlyOnceThePermissionsAreGranted() {
        home.findViewById(R.id.lnr_mywork).performClick();
        passPermissionCheck(false);
        // After a denial, My Work does not open.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.lnr_mywork).performClick();
        passPermissionCheck(true);

        assertEquals(MyWorkActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opening My Work sets the flag that CameraPreviewActivity clears.
        assertTrue(HomeActivity.myactivity);
    }

    @Test
    public void removeAdsPurchaseEndsUnpaidWithoutABillingService() {
        home.findViewById(R.id.img_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Drains posted billing set-up before the purchase tap.
        idle();

        settings.findViewById(R.id.lnr_remove_ads).performClick();
        idle();

        // No billing service is bound here, so one of the failure toasts appears and REMOVE_ADS
        // stays unset.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        settings.findViewById(R.id.img_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backOnlineAsksThroughTheExitScreen() {
        home.onBackPressed();
        // When online, back opens an AlertDialog, and its negative button keeps Home open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOfflineAsksThroughTheExitDialog() {
        // No active network makes isOnline false, so back uses eu_consent_Class's exit dialog
        // instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_no).performClick();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        // The yes button finishes Home directly, with no looper drain needed.
        assertTrue(home.isFinishing());
    }

    @Test
    public void eeaUserIsAskedForConsentAndTheAnswerIsStored() {
        // Saved before relaunching Home, so its start-up asks for consent.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        home = AppStartTest.launchHome();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) consent.findViewById(R.id.txt_dilog)).getText().toString().contains("personalised"));

        // No means non-personalised ads, so both flags end up true.
        consent.findViewById(R.id.rltv_btn_no).performClick();

        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        assertFalse(consent.isShowing());
    }

    @Test
    public void dailyAlarmsPostAReminderThatOpensHome() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Cleared for each alarm so the count covers only that alarm's reminder. Both
            // reminders share one id and would replace each other anyway.
            notifications.cancelAll();
            shadowOf(alarmManager).fireAlarm(alarm);
            idle();

            // Each alarm posts exactly one notification.
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
            Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
            // The reminder's tap target must be HomeActivity for both alarms.
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
