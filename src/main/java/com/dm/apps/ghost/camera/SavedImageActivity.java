/*
 * Shows the image saved at AppHelper.file_saved_image_path in a square view the width of the
 * screen, and lets the user share it, delete it after a confirmation dialog, or leave. onCreate
 * looks up the views and loads the image; setImageOnScreen also wires the buttons and clears the
 * app's camera folder. Each onResume decides through stored FastSave flags whether to load a
 * native banner ad. The listener fills in an inflated ad unit once the ad arrives.
 */
package com.dm.apps.ghost.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedImageActivity extends AppCompatActivity {

    ImageView img_back, img_saved;
    LinearLayout lnr_share, lnr_home, lnr_delete;
    int screen_width;
    ImageLoader imageLoader;
    DisplayImageOptions image_loader_options;
    /**
     * Static reference set on every onResume; the consent process, the AdChoicesView and the ad
     * binding all use it as their Activity or Context.
     */
    public static Activity activity;
    File savedFile;
    File destination_camera;
    private LinearLayout mAdView;

    private RelativeLayout fb_ad_layout, mAdChoicesContainer;
    NativeBannerAd fb_native_banner_ad;

    LayoutInflater fb_inflater;
    AdChoicesView mAdChoicesView;

    /**
     * Reset to false each time a fresh ad unit is inflated in LoadFBNativeBannerAd.
     */
    private boolean isAdViewAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_image);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Order matters: setImageOnScreen reads img_saved and the lnr_* layouts, which are null
        // until findID has run.
        findID();
        setImageOnScreen();
    }

    private void findID() {

        img_back = findViewById(R.id.img_back);
        img_saved = findViewById(R.id.img_saved);
        lnr_share = findViewById(R.id.lnr_share);
        lnr_home = findViewById(R.id.lnr_home);
        lnr_delete = findViewById(R.id.lnr_delete);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setImageOnScreen() {

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        screen_width = outSize.x;

        // The layout params are changed in place during onCreate, before the first layout pass. On
        // a 1080-pixel-wide screen the view becomes 1080 by 1080.
        ViewGroup.LayoutParams params_square = img_saved.getLayoutParams();
        params_square.width = params_square.height = screen_width;

        imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                SavedImageActivity.this).build();

        image_loader_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader).showImageForEmptyUri(R.drawable.loader).showImageOnFail(R.drawable.loader)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.init(config);

        savedFile = new File(AppHelper.file_saved_image_path);
        // The file scheme prefix makes the loader read from local storage. The loader drawable
        // stays on screen while loading and also replaces a failed or empty image.
        imageLoader.displayImage("file:///" + savedFile, img_saved, image_loader_options);

        lnr_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareImage();
            }
        });

        lnr_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This finishes this screen first. When HomeActivity.myactivity is true, the
                // static MyWorkActivity instance is closed as well.
                onBackPressed();
                if (HomeActivity.myactivity) {
                    MyWorkActivity.myWorkActivity.finish();
                }
            }
        });

        lnr_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSaveDeleteQuitDialog();
            }
        });

        // This resolves to <external storage>/<app name>/<camera string>. The whole folder is
        // deleted every time this screen is built, and the result is ignored.
        destination_camera = new File(Environment
                .getExternalStorageDirectory()
                + "/"
                + getString(R.string.app_name)
                + "/"
                + getString(R.string.camera));

        deleteDir(destination_camera);
    }

    /**
     * Deletes depth-first: each child is removed before its parent, and the first child that fails
     * makes the method return false, leaving the rest in place. A plain file skips the loop and is
     * deleted directly. For a path that does not exist, the result is whatever File.delete returns
     * for it.
     */
    public static boolean deleteDir(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        boolean success = deleteDir(new File(dir, children[i]));
                        if (!success) {
                            return false;
                        }
                    }
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    private void ShareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");

        // The stream is a file Uri built straight from the saved path rather than a content Uri,
        // which is why the VM policy in onCreate is relaxed.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AppHelper.file_saved_image_path)));

        startActivity(Intent.createChooser(shareIntent,
                "My Photo"));
    }

    /**
     * The dialog has no title bar and a transparent window background, so only the dialog_save
     * layout shows.
     */
    public void openSaveDeleteQuitDialog() {
        final Dialog dialog = new Dialog(SavedImageActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save);


        RelativeLayout RltvBtnNo = dialog.findViewById(R.id.rltv_btn_no);
        RelativeLayout RltvBtnYes = dialog.findViewById(R.id.rltv_btn_yes);

        RltvBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RltvBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean from delete is not checked. The screen closes whether or not the
                // file was removed.
                savedFile.delete();

                BackScreen();
            }
        });
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        activity = SavedImageActivity.this;
        // onResume already runs on the UI thread, so runOnUiThread runs the Runnable at once
        // instead of posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobConsent();
            }
        });
    }

    /**
     * Ads load only if ads are not removed, the device is online, and GOOGLE_PLAY_STORE_USERS_ONLY
     * is true. An EEA user must also have ADS_CONSENT_SET. For example, with REMOVE_ADS false,
     * online, EEA_USER true, ADS_CONSENT_SET false, the consent process runs and the ad layout's
     * visibility is left unchanged.
     */
    private void AdMobConsent() {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if(eu_consent_Class.isOnline(SavedImageActivity.this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                        {
                            LoadFBNativeBannerAd();
                        }
                        else
                        {
                            Hide_Ad_Layout();
                        }
                    }
                    else
                    {
                        eu_consent_Class.DoConsentProcess(SavedImageActivity.this, activity);
                    }
                }
                else
                {
                    if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                    {
                        LoadFBNativeBannerAd();
                    }
                    else
                    {
                        Hide_Ad_Layout();
                    }
                }
            }
            else
            {
                Hide_Ad_Layout();
            }
        }
        else
        {
            Hide_Ad_Layout();
        }
    }

    /**
     * INVISIBLE rather than GONE, so the ad area keeps its space in the layout.
     */
    private void Hide_Ad_Layout() {
        fb_ad_layout = findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on every onResume. Each run inflates a new unit and creates a new NativeBannerAd.
     * Because the listener reads the field at callback time, a late load from an older ad is
     * dropped by the identity check.
     */
    private void LoadFBNativeBannerAd() {
        fb_ad_layout = findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.VISIBLE);

        fb_inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout params; attachToRoot is false, so the unit joins
        // fb_ad_layout only in onAdLoaded.
        mAdView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false);
        isAdViewAdded = false;
        mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container);

        fb_native_banner_ad = new NativeBannerAd(SavedImageActivity.this, eu_consent_Helper.fb_native_banner_id);
        fb_native_banner_ad.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore callbacks for any ad other than the current one
                if (fb_native_banner_ad == null || fb_native_banner_ad != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container

                if (!isAdViewAdded){
                    // The flag keeps mAdView from being added to the layout a second time; a newly
                    // inflated one takes the last one's place.
                    isAdViewAdded = true;
                    fb_ad_layout.removeAllViews();
                    fb_ad_layout.addView(mAdView);
                }

                // Clears any earlier view binding before NativeBannerInflateAd registers the views
                // again.
                fb_native_banner_ad.unregisterView();

                // Created at most once per activity instance and placed at index 0 of the
                // container. The container is then set to GONE, so it takes no space.
                if (mAdChoicesView == null) {
                    mAdChoicesView = new AdChoicesView(activity, fb_native_banner_ad, true);
                    mAdChoicesContainer.addView(mAdChoicesView, 0);
                }
                mAdChoicesContainer.setVisibility(View.GONE);

                NativeBannerInflateAd(fb_native_banner_ad, mAdView, activity);

                // Returns false, so the touch is not consumed and normal click handling still
                // runs.
                fb_native_banner_ad.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            switch (v.getId()) {
                            }
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media as part of the load.
        fb_native_banner_ad.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Fills the title, social context and sponsored label from the ad. The call-to-action button
     * stays INVISIBLE, keeping its space, when the ad has none. Only that button goes into
     * clickableViews, so tapping the title or icon does not count as an ad click.
     */
    private void NativeBannerInflateAd(NativeBannerAd ad, View adView, Context ad_context) {

        TextView fb_nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView fb_nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView fb_sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView fb_nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button fb_nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        fb_nativeAdCallToAction.setText(ad.getAdCallToAction());
        fb_nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        fb_nativeAdTitle.setText(ad.getAdvertiserName());
        fb_nativeAdSocialContext.setText(ad.getAdSocialContext());
        fb_sponsoredLabel.setText(ad.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(fb_nativeAdCallToAction);

        ad.registerViewForInteraction(adView,
                fb_nativeAdIconView,
                clickableViews);
    }

    public void BackScreen()
    {
        finish();
    }

    /**
     * Does not call super. Back, the back arrow and the home button all end in finish through
     * BackScreen.
     */
    @Override
    public void onBackPressed() {
        BackScreen();
    }
}
