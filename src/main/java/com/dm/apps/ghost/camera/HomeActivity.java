/*
 * Home screen with three entry points. "Create" first asks for camera and storage permissions and
 * then offers camera or gallery. "My work" asks for the same permissions and then opens
 * MyWorkActivity. The settings button opens SettingsActivity directly. A gallery pick comes back
 * through onActivityResult; it is decoded into a bitmap, stored in AppHelper's static fields, and
 * PreviewActivity is opened. If ads are not removed, onCreate fetches the Firebase instance-id
 * token, saves it, and schedules a 10:00 and an 18:00 daily alarm. Every onResume re-runs a
 * FastSave-flag decision that loads a Facebook native ad, starts the consent process, or hides the
 * ad areas; onBackPressed uses the same flags to pick an exit screen.
 */
package com.dm.apps.ghost.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.ghost.camera.firebase.EveningReceiver;
import com.dm.apps.ghost.camera.firebase.MorningReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

public class HomeActivity extends AppCompatActivity {

    /**
     * Bitmap decoded from the gallery result; it is also stored in AppHelper.bmp_selected.
     */
    Bitmap bmp_profile;
    /**
     * Request code for the gallery picker; onActivityResult handles only results that carry it.
     */
    public static final int REQUEST_IMAGE = 100;
    /**
     * Static flag: PreviewScreen sets it to false and MyworkScreen sets it to true, each just
     * before starting its activity.
     */
    public static boolean myactivity = false;
    LinearLayout lnr_create,lnr_mywork;
    ImageView img_settings;

    /**
     * Set to this activity in onCreate. It is passed with the activity context to MyExitView and
     * to the eu_consent_Class helpers.
     */
    Activity home_activity=null;
    RelativeLayout rel_static_ad_layout;
    LinearLayout fb_ad_layout;

    /**
     * The current Facebook native ad. Each LoadFBNativeAd call replaces it, and onDestroy releases
     * it.
     */
    NativeAd nativeAd;
    /**
     * Ad unit view inflated into fb_ad_layout; onAdLoaded returns early if it is null.
     */
    LinearLayout fb_adView;
    LayoutInflater fb_inflater;
    LinearLayout adChoicesContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed. Steps after the failing one are
        // skipped; for example, if findID is not reached, the buttons get no click listeners.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);

            home_activity=HomeActivity.this;
            // The exit view is initialised here because onBackPressed may later call its
            // OpenExitScreen.
            MyExitView.init(home_activity);

            // REMOVE_ADS defaults to false, so the token fetch and alarm scheduling run unless ads
            // were explicitly removed.
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
                // The listener is scoped to this activity, so the callback is dropped if the
                // activity stops before the token arrives.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String newToken = instanceIdResult.getToken();
                                Log.e("newToken", "token received");
                                FastSave.getInstance().saveString("fire_base_token",newToken);

                                // Both alarms are scheduled only after a token is received, and
                                // again each time this activity is created.
                                MorningTask();
                                EveningTask();
                            }
                        });
            }

            // Runs right after the asynchronous token request is issued, so the buttons are wired
            // without waiting for Firebase.
            findID();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView; the three views are looked up in the activity's layout and
     * each gets its click handler.
     */
    private void findID(){
        lnr_create=findViewById(R.id.lnr_create);
        lnr_mywork=findViewById(R.id.lnr_mywork);
        img_settings=findViewById(R.id.img_settings);

        lnr_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionDilogStart();
            }
        });

        lnr_mywork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionMyWork();
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(HomeActivity.this,SettingsActivity.class);
                startActivity(intent);
            }
        });

    }

    //open permission dilog
    private void PermissionDilogStart() {
        // The picker opens only once every permission is granted.
        Dexter.withActivity(HomeActivity.this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // If any permission is denied, nothing happens and no message is shown.
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Lets the system permission dialog appear again without showing a custom
                        // rationale.
                        token.continuePermissionRequest();
                    }

                }).check();
    }

    //open permission dilog
    private void PermissionMyWork() {
        // As above: MyworkScreen runs only once every permission is granted.
        Dexter.withActivity(HomeActivity.this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            MyworkScreen();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                }).check();
    }

    /**
     * Builds a two-choice dialog each time it is called. Picking camera or gallery starts that
     * flow and then dismisses the dialog.
     */
    private void showImagePickerOptions() {

        final Dialog select_img_dialog = new Dialog(HomeActivity.this);
        // No-title has to be requested before setContentView.
        select_img_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets only the layout's own background show.
        select_img_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is set only after the window feature and background, as the no-title request
        // requires.
        select_img_dialog.setContentView(R.layout.dialog_cam_gal);

        LinearLayout lnr_camera=select_img_dialog.findViewById(R.id.lnr_camera);
        LinearLayout lnr_gallery=select_img_dialog.findViewById(R.id.lnr_gallery);

        lnr_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCameraIntent();
                select_img_dialog.dismiss();
            }
        });

        lnr_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGalleryIntent();
                select_img_dialog.dismiss();
            }
        });

        select_img_dialog.show();

    }

    //launch camera screen
    private void launchCameraIntent() {

        Intent in=new Intent(HomeActivity.this,CameraPreviewActivity.class);
        startActivity(in);

    }

    /**
     * Opens the image picker in gallery mode with the aspect lock off and a 1:1 ratio passed in.
     * The picked image comes back with request code REQUEST_IMAGE.
     */
    private void launchGalleryIntent() {

        Intent intent = new Intent(HomeActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", ImagePickerActivity.REQUEST_GALLERY_IMAGE);
        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only a successful gallery pick is handled; a cancelled or failed result is ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {

            // The picker returns the image Uri in the "path" extra.
            Uri uri = data.getParcelableExtra("path");

            try {
                // The full image is decoded from the content resolver. On IOException, the stack
                // trace is printed and no preview opens.
                bmp_profile = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // The path and bitmap are stored in AppHelper's static fields before the preview
                // activity starts.
                AppHelper.file_saved_image_path=uri.getPath();
                AppHelper.bmp_selected=bmp_profile;

                PreviewScreen();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void PreviewScreen(){

        myactivity=false;
        Intent in=new Intent(HomeActivity.this,PreviewActivity.class);
        startActivity(in);

    }

    private void MyworkScreen(){

        myactivity=true;
        Intent in=new Intent(HomeActivity.this,MyWorkActivity.class);
        startActivity(in);

    }

    /**
     * The ad decision runs again on every resume, so flag changes made on other screens take
     * effect when the user returns. onResume is already on the UI thread, so runOnUiThread runs
     * the task immediately.
     */
    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobConsent();
            }
        });
    }

    /**
     * An ad loads only when ads are not removed, the device is online, the Play-install flag is
     * true, and the user is either outside the EEA or has already given consent. Example: an EEA
     * user with no consent set goes to DoConsentProcess, and the ad areas are neither loaded nor
     * hidden on this pass. Every other combination hides both ad areas.
     */
    private void AdMobConsent(){

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){

            if (eu_consent_Class.isOnline(HomeActivity.this)){

                if (FastSave.getInstance().getBoolean("EEA_USER",false)){

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)){

                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)){

                            LoadFBNativeAd();

                        }else {

                            Hide_Ad_Layout();

                        }

                    }else {

                        eu_consent_Class.DoConsentProcess(HomeActivity.this, home_activity);

                    }

                }else {

                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)){

                        LoadFBNativeAd();

                    }else {

                        Hide_Ad_Layout();

                    }

                }

            }else {

                Hide_Ad_Layout();

            }

        }else {

            Hide_Ad_Layout();

        }

    }

    /**
     * INVISIBLE hides both ad areas but keeps their space in the layout, so the screen does not
     * shift.
     */
    private void Hide_Ad_Layout(){

        fb_ad_layout=findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.INVISIBLE);
        rel_static_ad_layout=findViewById(R.id.rel_staticad);
        rel_static_ad_layout.setVisibility(View.INVISIBLE);

    }

    /**
     * The container is hidden and emptied before a new unit is inflated, so repeated resumes do
     * not stack ad views. It becomes visible only in onAdLoaded.
     */
    private void LoadFBNativeAd() {

        fb_ad_layout=findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.INVISIBLE);
        fb_ad_layout.removeAllViews();

        fb_inflater = getLayoutInflater();
        // Inflated against the container with attachToRoot set to false, so it gets the
        // container's layout params; addView then attaches it.
        fb_adView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_ad_unit, fb_ad_layout, false);
        fb_ad_layout.addView(fb_adView);

        // A new NativeAd is created on each call and replaces the field; the one it replaces is
        // destroyed first.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Uses the Facebook native id that the application split from its native string at
        // startup.
        nativeAd = new NativeAd(this, eu_consent_Helper.fb_native_id);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Compares against the field, so callbacks from an ad that was replaced by a later
                // call are ignored.
                if (nativeAd == ad) {
                    Log.e("Home:","Facebook Native Ad Media Download!");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Home:","Facebook Native Ad Error!");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("Home:","Facebook Native Ad Loaded!");

                // Same guard: a load result from a superseded or destroyed ad must not fill the
                // current views.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                if (fb_adView == null) {
                    return;
                }
                fb_ad_layout.setVisibility(View.VISIBLE);

                // Drops any earlier registration before FBInflateAd registers the views again.
                nativeAd.unregisterView();

                // The AdChoices container is found in the activity layout and hidden, not filled.
                adChoicesContainer = findViewById(R.id.ad_choices_container);
                adChoicesContainer.setVisibility(View.GONE);
                FBInflateAd(nativeAd, fb_adView, HomeActivity.this);

                // Returns false so the touch is never consumed, and the ad's own click handling
                // still receives it.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            int id = v.getId();
                        }
                        return false;
                    }
                });

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("Home:","Facebook Native Ad Click!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("Home:","Facebook Native Ad Logging Impression!");
            }
        });
        // Requests the ad without pre-caching any media; the result arrives in the listener above.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
    }

    /**
     * Fills the inflated ad unit from a loaded ad and registers it. Only the call-to-action button
     * is passed as clickable; the media and icon views are passed separately. The views are also
     * tagged with their native component roles.
     */
    public static void FBInflateAd(NativeAd nativeAd, View fb_adView, Context mContext) {

        AdIconView nativeAdIcon = fb_adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = fb_adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = fb_adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = fb_adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = fb_adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = fb_adView.findViewById(R.id.native_ad_call_to_action);
        TextView sponsoredLabel = fb_adView.findViewById(R.id.native_ad_sponsored_label);

        // The media listener only logs playback and fullscreen events.
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.e(this.toString(), "MediaViewEvent: Volume " + volume);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Play");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: FullscreenForeground");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Completed");
            }
        });

        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE, not GONE, so the button keeps its space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        nativeAdMedia.setVisibility(View.VISIBLE);
        nativeAdSocialContext.setVisibility(View.VISIBLE);
        nativeAdTitle.setVisibility(View.VISIBLE);
        // The body text is set above, but its view stays hidden.
        nativeAdBody.setVisibility(View.GONE);
        sponsoredLabel.setVisibility(View.VISIBLE);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);

        // Registering with the clickable list means that, among the listed views, only the
        // call-to-action button triggers the ad click.
        nativeAd.registerViewForInteraction(fb_adView, nativeAdMedia,nativeAdIcon, clickableViews);

        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

    }

    @Override
    protected void onDestroy() {
        // Unregisters the views and destroys the ad before the activity is torn down, releasing
        // the SDK's hold on them.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // REMOVE_ADS defaults to false, so an unset flag leads to the ad-bearing exit screen when
        // the device is online.
        boolean ads_removed=FastSave.getInstance().getBoolean("REMOVE_ADS",false);
        if (!ads_removed){
            if (eu_consent_Class.isOnline(HomeActivity.this)){
                // This branch runs only when ads_removed is false; that value is passed on
                // together with the consent flags and the AdMob native id.
                MyExitView.OpenExitScreen(ads_removed,
                        FastSave.getInstance().getBoolean("EEA_USER",false),
                        FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false),
                        FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false),
                        eu_consent_Helper.ad_mob_native_ad_id);
            }else {
                // When offline, or when ads are removed, the plain exit dialog is used.
                eu_consent_Class.ExitDialog(HomeActivity.this, home_activity);
            }
        }else {
            eu_consent_Class.ExitDialog(HomeActivity.this, home_activity);
        }
    }

    /**
     * Schedules a daily alarm at the next 10:00 local time. Example: at 11:30 the first trigger is
     * tomorrow at 10:00, and at 09:00 it is today at 10:00. At exactly 10:00:00.000, after() is
     * false, so the first trigger is the current moment.
     */
    public void MorningTask(){

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar now = Calendar.getInstance();
        if (now.after(cal)) {
            cal.add(Calendar.DATE, 1); // Add 1 day
        }

        Intent intent1 = new Intent(this, MorningReceiver.class);
        // An equal PendingIntent replaces the earlier alarm, so calling this again reschedules it
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 10000, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


    }

    /**
     * Same scheme as MorningTask, but for 18:00. Example: at 20:00 the first trigger is tomorrow
     * at 18:00; at 17:00 it is today at 18:00.
     */
    public void EveningTask(){

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 18);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar now = Calendar.getInstance();
        if (now.after(cal)) {
            cal.add(Calendar.DATE, 1); // Add 1 day
        }

        Intent intent1 = new Intent(this, EveningReceiver.class);
        // This uses the same request code, 10000, as the morning alarm. The intents target
        // different receiver classes, so the two PendingIntents differ and neither alarm replaces
        // the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 10000, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }
}
