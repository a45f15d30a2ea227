/*
 * Lets the user place ghost stickers over the photo stored at AppHelper.file_saved_image_path,
 * adjust the selected sticker's opacity and save the result as a JPEG. findID wires the views and
 * loads the photo, staticData loads the sticker bitmaps and picks the output folder, and
 * addStickerView stacks stickers in sticker_layout while stickerView_rb_main tracks the one being
 * edited. Saving goes openSaveDialog, SaveImageData, SaveImage, then an interstitial or
 * BackScreen; the back key goes through openSaveDeleteQuitDialog into that same ad-or-BackScreen
 * step. IsBack is set before an ad is shown and read later in BackScreen, possibly from the ad's
 * close callback, to decide where the activity goes.
 */
package com.dm.apps.ghost.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.ghost.camera.adapter.StickerEmogiListAdapter;
import com.dm.apps.ghost.camera.classes.ProportionalImageView;
import com.dm.apps.ghost.camera.classes.RecyclerItemClickListener;
import com.dm.apps.ghost.camera.classes.StickerView_RB;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class PreviewActivity extends AppCompatActivity{
    RelativeLayout rltv_main;
    ProportionalImageView img_selected;
    RelativeLayout sticker_layout;
    /**
     * Stickers currently on screen, in the order they were added; onDeleteClick removes from it
     * and onTop moves an entry to the end.
     */
    private ArrayList<View> mViews = new ArrayList<>();
    /**
     * The sticker in edit mode and the one the opacity seek bar acts on; it stays null until the
     * first sticker is added.
     */
    StickerView_RB stickerView_rb_main;

    ImageView img_back;
    ImageView img_done;
    boolean isPresent;
    /**
     * Folder that SaveImage writes into, set in staticData to external storage or to a private app
     * directory.
     */
    File destination;
    String savedPath;

    /**
     * Ten slots filled from assets in staticData; a slot stays null if its asset fails to load.
     */
    Bitmap sticker_list_emogi[];
    RecyclerView rv_stickeremogi_list;
    StickerEmogiListAdapter stickerEmogiListAdapter;

    SeekBar seekbar_opacity;
    RelativeLayout rltv_opacity;
    ImageView img_opacity_close;
    RelativeLayout rltv_sticker_opacity;
    /**
     * Chooses BackScreen's route: true means quit without saving, false means a save has just
     * finished.
     */
    boolean IsBack=false;

    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;
    /**
     * Set in onResume to the resumed instance and passed to the consent process in AdMobConsent.
     */
    public static Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_preview);

            findID();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void findID()
    {
        try{

            rltv_main=findViewById(R.id.rltv_main);
            img_selected=findViewById(R.id.img_selected);
            sticker_layout=findViewById(R.id.sticker_layout);

            img_back=findViewById(R.id.img_back);
            img_done=findViewById(R.id.img_done);

            rv_stickeremogi_list = findViewById(R.id.rv_stickeremogi_list);
            rv_stickeremogi_list.hasFixedSize();
            rv_stickeremogi_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            seekbar_opacity=findViewById(R.id.seekbar_opacity);
            rltv_opacity=findViewById(R.id.rltv_opacity);
            img_opacity_close=findViewById(R.id.img_opacity_close);
            rltv_sticker_opacity=findViewById(R.id.rltv_sticker_opacity);

            // BitmapFactory.decodeFile returns null when the file cannot be decoded, so the image
            // view would then show nothing.
            File imgFile = new File(AppHelper.file_saved_image_path);
            Bitmap imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            img_selected.setImageBitmap(imgBitmap);

            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            img_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSaveDialog();
                }
            });

            // Toggles the opacity panel between visible and invisible each time it is tapped.
            rltv_sticker_opacity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(rltv_opacity.getVisibility()==View.INVISIBLE)
                    {
                        rltv_opacity.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rltv_opacity.setVisibility(View.INVISIBLE);
                    }
                }
            });

            img_opacity_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(rltv_opacity.getVisibility()==View.VISIBLE)
                    {
                        rltv_opacity.setVisibility(View.INVISIBLE);
                    }
                }
            });

            staticData();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void staticData()
    {

        mViews=new ArrayList<>();
        // Assets GhostStickers/ghost_1.png to ghost_10.png go into slots 0 to 9; each load has its
        // own try, so one missing file leaves only its slot null.
        sticker_list_emogi=new Bitmap[10];

        for(int i=0;i<sticker_list_emogi.length;i++)
        {
            try {
                sticker_list_emogi[i]=getBitmapFromAssets("GhostStickers/ghost_"+(i+1)+".png");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        stickerEmogiListAdapter = new StickerEmogiListAdapter(PreviewActivity.this,sticker_list_emogi);
        rv_stickeremogi_list.setAdapter(stickerEmogiListAdapter);


        rv_stickeremogi_list.addOnItemTouchListener(
                new RecyclerItemClickListener(PreviewActivity.this, rv_stickeremogi_list, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {

                        // The adapter is built from the same array, so the tapped position indexes
                        // it directly.
                        addStickerView(sticker_list_emogi[pos]);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );

        seekbar_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Progress maps to alpha in tenths, so progress 7 gives 0.7. Before any
                    // sticker exists stickerView_rb_main is null and the exception is caught here.
                    float alpha = (float) progress / 10;
                    stickerView_rb_main.setAlpha(alpha);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // With external storage mounted, files go to a folder named after the app at the storage
        // root, created when absent; otherwise to a private directory of the same name.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!destination.exists()) {
                destination.mkdirs();
            }
        } else {
            destination = getDir(getString(R.string.app_name), MODE_PRIVATE);
        }
    }

    /**
     * Adds a sticker as a full-size child of sticker_layout, makes it the one being edited and
     * opens the opacity panel for it.
     */
    private void addStickerView(final Bitmap bitmap) {
        final StickerView_RB stickerView = new StickerView_RB(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView_RB.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                sticker_layout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView_RB st) {
                stickerView_rb_main.setInEdit(false);
                // Moves edit mode to the sticker that reported the edit, so only one sticker is in
                // edit mode at a time.
                stickerView_rb_main = st;
                stickerView_rb_main.setInEdit(true);
            }

            @Override
            public void onTop(StickerView_RB stickerView) {
                // Only the order in mViews changes here; a sticker already last is left in place.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                mViews.add(mViews.remove(position));
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT makes each sticker view cover the whole sticker area, which onResume sizes
        // to the image.
        sticker_layout.addView(stickerView, lp);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);

        float emoji_opacity=stickerView_rb_main.getAlpha();
        seekbar_opacity.setProgress(((int) emoji_opacity *10));
        rltv_opacity.setVisibility(View.VISIBLE);
    }

    /**
     * Takes edit mode from the previous sticker, if any, before giving it to the new one.
     */
    private void setCurrentEdit(StickerView_RB stickerView) {
        if (stickerView_rb_main != null) {
            stickerView_rb_main.setInEdit(false);
        }
        stickerView_rb_main = stickerView;
        stickerView_rb_main.setInEdit(true);
    }

    /**
     * The file name is a path relative to the assets root; an IOException is thrown when it does
     * not exist.
     */
    public Bitmap getBitmapFromAssets(String fileName) throws IOException
    {
        AssetManager assetManager = getAssets();
        InputStream istr = assetManager.open(fileName);
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        return bitmap;
    }

    /**
     * Confirmation before saving; Yes dismisses the dialog first and then runs the save.
     */
    public void openSaveDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save);

        TextView txt_dilog = dialog.findViewById(R.id.txt_dilog);
        RelativeLayout rltv_btn_no = dialog.findViewById(R.id.rltv_btn_no);
        RelativeLayout rltv_btn_yes = dialog.findViewById(R.id.rltv_btn_yes);

        txt_dilog.setText("Are you sure want to save this image ?");

        rltv_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        rltv_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SaveImageData();
            }
        });

        dialog.show();
    }

    private void SaveImageData()
    {
        // Edit mode is cleared so the capture shows the sticker in its normal, non-editing state.
        if (stickerView_rb_main != null)
            stickerView_rb_main.setInEdit(false);

        // Renders rltv_main, which holds the photo and the stickers, into one bitmap.
        Bitmap bitmap = loadBitmapFromView(rltv_main);
        // The file name is the app name, an underscore, the current epoch milliseconds and .jpg,
        // so saves made in different milliseconds get different names.
        if (!SaveImage(bitmap,getResources().getString(R.string.app_name) + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg")) {
            Toast.makeText(this, "Error saving image", Toast.LENGTH_SHORT).show();
            return;
        }

        // Routes BackScreen to the saved-image screen once the ad closes or is skipped.
        IsBack=false;
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
            ShowInterstitialAd();
        }else{
            BackScreen();
        }
    }


    /**
     * An unmeasured view is measured and laid out at the origin before drawing; a measured one is
     * drawn at its current size. Any exception makes it return null.
     */
    public static Bitmap loadBitmapFromView(View v) {
        try {
            if (v.getMeasuredHeight() <= 0) {
                v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.draw(c);
                return b;
            } else {
                Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                v.draw(c);
                return b;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean SaveImage(Bitmap finalBitmap, String image_name) {
        if (!destination.exists()) {
            destination.mkdirs();
        }
        try {
            // Kept in savedPath so RefreshGallery can announce this exact file after the write.
            savedPath = destination.toString() + "/" + image_name;

            FileOutputStream fileOutputStream = new FileOutputStream(savedPath);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            // Written as JPEG at quality 100, the highest setting.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // Points the shared AppHelper path at the new file.
            AppHelper.file_saved_image_path=destination.toString() + "/" + image_name;
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return false;
        }
        // Runs only once the file is written. RefreshGallery also finishes the activity, and the
        // caller's ad or BackScreen step still runs after it returns.
        RefreshGallery(savedPath);
        return true;
    }

    public void RefreshGallery(String filePath) {
        // From KitKat on, the single file is handed to the media scanner; older versions send a
        // media-mounted broadcast for the file's Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePath);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            this.sendBroadcast(intent);
        } else {
            File file = new File(filePath);
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
        finish();
    }

    private void SavedImageScreen()
    {
        Intent intent=new Intent(PreviewActivity.this,SavedImageActivity.class);
        startActivity(intent);
    }

    /**
     * Quit confirmation shown by the back key and back button; No keeps the user editing and Yes
     * leaves with IsBack set to true.
     */
    public void openSaveDeleteQuitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save);

        TextView txt_dilog = dialog.findViewById(R.id.txt_dilog);
        RelativeLayout rltv_btn_no = dialog.findViewById(R.id.rltv_btn_no);
        RelativeLayout rltv_btn_yes = dialog.findViewById(R.id.rltv_btn_yes);

        txt_dilog.setText("Are you sure want to quit ?");

        rltv_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        rltv_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IsBack=true;
                if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
                    ShowInterstitialAd();
                }else{
                    BackScreen();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            activity = this;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });

            // Size the editing area to match the displayed image once it has been measured
            img_selected.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    img_selected.getViewTreeObserver().removeOnPreDrawListener(this);
                    int img_height = img_selected.getMeasuredHeight();
                    int img_width = img_selected.getMeasuredWidth();

                    ViewGroup.LayoutParams params = rltv_main.getLayoutParams();
                    params.height = img_height;
                    params.width = img_width;

                    ViewGroup.LayoutParams params_sticker_layout = sticker_layout.getLayoutParams();
                    params_sticker_layout.height = img_height;
                    params_sticker_layout.width = img_width;
                    // Returning true lets the current frame be drawn.
                    return true;

                }
            });

        }
        catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Nothing loads when ads are removed or the device is offline. An EEA user without recorded
     * consent starts the consent process instead; otherwise an ad loads only when
     * GOOGLE_PLAY_STORE_USERS_ONLY is true.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(PreviewActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (!(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))) {
                        eu_consent_Class.DoConsentProcess(this, activity);
                    } else {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        }
                    }
                } else {
                    if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)) {
                        LoadAd();
                    }
                }
            }
        }
    }

    private void LoadAd()
    {
        try {
            Bundle bundle = new Bundle();
            // The npa extra asks AdMob for non-personalized ads; the bundle is attached only when
            // SHOW_NON_PERSONALIZE_ADS is true.
            bundle.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            }
            else
            {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // Each call makes a new interstitial and replaces the one from an earlier resume.
            admob_interstitial = new InterstitialAd(PreviewActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int error) {
                }

                // Closing the ad continues the flow, and BackScreen reads IsBack to choose the
                // destination.
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        openSaveDeleteQuitDialog();
    }

    /**
     * Goes straight to BackScreen when no ad was created or it has not finished loading.
     */
    private void ShowInterstitialAd()
    {
        if(admob_interstitial!=null){
            if(admob_interstitial.isLoaded()){
                admob_interstitial.show();
            }else{
                BackScreen();
            }
        }else{
            BackScreen();
        }
    }

    /**
     * For a quit, the activity finishes with no transition animation. After a save it finishes and
     * starts SavedImageActivity; the start still works because finish does not end the activity at
     * once.
     */
    private void BackScreen()
    {
        if(IsBack)
        {
            finish();
            overridePendingTransition(0,0);
        }
        else
        {
            finish();
            SavedImageScreen();
        }
    }
}
