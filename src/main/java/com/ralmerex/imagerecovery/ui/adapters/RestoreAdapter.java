/*
 * Displays image thumbnails for restore: each row inflates item_restore, and Glide loads the file
 * at the item's getPath() into its one ImageView. The adapter keeps the caller's list reference
 * rather than a copy, so the caller must notify it after changing that list.
 */
package com.ralmerex.imagerecovery.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.model.FileItem;

import java.io.File;
import java.util.ArrayList;

public class RestoreAdapter extends RecyclerView.Adapter {

    private ArrayList<FileItem> items;
    private Context context;

    public RestoreAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restore, parent, false);
        return new RestoreHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String model = items.get(position).getPath();
        ((RestoreHolder) holder).bindPath(model);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class RestoreHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public RestoreHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        /**
         * Glide loads from a File built from the path and clears any earlier request on the same
         * ImageView, so a recycled holder shows only its latest binding.
         */
        private void bindPath(String path) {
            Glide.with(context)
                    .load(new File(path))
                    .into(imageView);
        }
    }
}
