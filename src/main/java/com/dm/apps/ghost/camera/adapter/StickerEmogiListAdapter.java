/*
 * Shows an array of sticker bitmaps in a RecyclerView, one rv_item_sticker row per element,
 * setting each bitmap directly on the row's image view.
 */
package com.dm.apps.ghost.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dm.apps.ghost.camera.R;

public class StickerEmogiListAdapter extends RecyclerView.Adapter<StickerEmogiListAdapter.ItemViewHolder> {
    Context context;
    private Bitmap[] sticker_list;

    public StickerEmogiListAdapter(Context context, Bitmap[] sticker_list) {
        this.context = context;
        this.sticker_list = sticker_list;

    }

    @Override
    public int getItemCount() {
        return sticker_list.length;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_sticker, viewGroup, false);
        ItemViewHolder pvh = new ItemViewHolder(itemView);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // The bitmap at this index is set as is, with no scaling or loading step, so the array
        // needs an element for every bound position.
        holder.sticker_img.setImageBitmap(sticker_list[position]);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never reuses a
        // holder from one position for another and creates one holder per sticker shown.
        return position;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView sticker_img;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            sticker_img = itemView.findViewById(R.id.sticker_img);


        }
    }
}
