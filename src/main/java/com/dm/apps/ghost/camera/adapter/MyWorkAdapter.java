/*
 * Shows saved image files, given as path strings, as square thumbnails in a RecyclerView, each
 * with tap, share and delete actions. The constructor sets up the shared ImageLoader and a
 * thumbnail side of one third of the screen width, which each ItemViewHolder applies to its image.
 * onBindViewHolder loads each file through the loader and wires three listeners. A tap stores the
 * path in AppHelper and opens SavedImageActivity, share offers the file through a chooser, and
 * delete asks in a dialog before removing the file.
 */
package com.dm.apps.ghost.camera.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dm.apps.ghost.camera.AppHelper;
import com.dm.apps.ghost.camera.MyWorkActivity;
import com.dm.apps.ghost.camera.R;
import com.dm.apps.ghost.camera.SavedImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.ItemViewHolder> {
    Context context;
    ArrayList<String> array_string_mywork = new ArrayList<>();
    ImageLoader imageLoader;
    DisplayImageOptions image_loader_options;
    int screenWidth;

    public MyWorkAdapter(Context context, ArrayList<String> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
        // Every state shows the loader drawable, whether loading, empty or failed; RGB_565 uses
        // two bytes per pixel to keep cached thumbnails small in memory.
        this.image_loader_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The singleton loader is initialised here with a default configuration for this context,
        // before any displayImage call made in binding.
        imageLoader.init(configuration);

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // Side length in pixels of each square thumbnail, so that three fit across the screen; a
        // display 1080 pixels wide gives 360.
        screenWidth = displaymetrics.widthPixels / 3;
    }


    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_mywork, viewGroup, false);
        ItemViewHolder pvh = new ItemViewHolder(itemView);
        return pvh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // The stored path is prefixed with a file scheme so the loader reads it from local
        // storage, using the placeholder and caching options above.
        this.imageLoader.displayImage("file:///" + array_string_mywork.get(position), holder.img_mywork_image, image_loader_options);

        holder.img_mywork_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SavedImageScreen starts the activity with no extras, so the chosen path is
                // passed only through this static field and must be set before the start.
                AppHelper.file_saved_image_path = array_string_mywork.get(position);
                SavedImageScreen();
            }
        });

        holder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareImage(array_string_mywork.get(position));
            }
        });

        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteImage(position);
            }
        });


    }

    public void SavedImageScreen() {
        Intent intent = new Intent(context, SavedImageActivity.class);
        context.startActivity(intent);
    }

    private void ShareImage(String image) {

        Bitmap icon = BitmapFactory.decodeFile(image);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The receiving app gets the image as a file Uri built from the same path, under the
        // image/jpeg type set above.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));

        context.startActivity(Intent.createChooser(share, "Select"));

    }

    private void DeleteImage(final int del_pos) {

        // The confirmation dialog has no title bar and a transparent window background, so only
        // the dialog_save layout shows; its no and yes areas are found by id.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_save);
        RelativeLayout rltv_no = dialog.findViewById(R.id.rltv_btn_no);
        RelativeLayout rltv_yes = dialog.findViewById(R.id.rltv_btn_yes);


        rltv_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rltv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirmation the file at the bound position is deleted. This adapter's list
                // is not changed here, and MyWorkActivity.resetdata() is called before the dialog
                // closes.
                File f = new File(array_string_mywork.get(del_pos));
                f.delete();
                MyWorkActivity.resetdata();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_mywork_image, img_share, img_delete;

        public ItemViewHolder(final View itemView) {
            super(itemView);

            img_mywork_image = itemView.findViewById(R.id.img_mywork_image);
            img_share = itemView.findViewById(R.id.img_share);
            img_delete = itemView.findViewById(R.id.img_delete);


            // The layout params from rv_item_mywork are changed in place before the view is first
            // laid out, making the image a square of screenWidth on each side.
            ViewGroup.LayoutParams layoutParams = img_mywork_image.getLayoutParams();
            layoutParams.height = screenWidth;
            layoutParams.width = screenWidth;
        }
    }
}
