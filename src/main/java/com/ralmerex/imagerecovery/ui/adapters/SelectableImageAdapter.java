/*
 * Shows selectable image thumbnails and keeps a running count of selected items that drives a set
 * of outside views. The owner passes its list and must call setViews before any tap reaches a
 * holder, because the click handler writes to those views without checks. On bind, each FileItem's
 * isSelected flag sets the check icon, while selectedCount changes by one on each tap and can be
 * overwritten through setSelectedCount. Taps do nothing until ResultActivity.scanFinished is true.
 */
package com.ralmerex.imagerecovery.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.model.FileItem;
import com.ralmerex.imagerecovery.ui.ResultActivity;

import java.io.File;
import java.util.ArrayList;

public class SelectableImageAdapter extends RecyclerView.Adapter {
    private ArrayList<FileItem> images;
    /**
     * Never recomputed from the list: taps move it by one and setSelectedCount overwrites it.
     */
    private int selectedCount = 0;
    private Context context;

    private TextView countText;
    private View emptyHint;
    private View selectHint;
    private View restoreButton;
    private View deleteButton;
    private ImageView selectAllButton;

    public SelectableImageAdapter(Context context, ArrayList<FileItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_images, parent, false);
        return new ImageHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String model = images.get(position).getPath();
        ((ImageHolder) holder).bindItem(model, position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setViews(TextView countText, View emptyHint, View selectHint,
                         ImageView selectAllButton, View restoreButton, View deleteButton) {
        this.countText = countText;
        this.emptyHint = emptyHint;
        this.selectHint = selectHint;
        this.selectAllButton = selectAllButton;
        this.restoreButton = restoreButton;
        this.deleteButton = deleteButton;
    }

    /**
     * A caller that changes many isSelected flags at once must pass the matching count here, or
     * the next tap starts from a stale value; after marking all 12 items selected, for example,
     * the count should be 12.
     */
    public void setSelectedCount(int count){
        this.selectedCount = count;
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView, checkView;
        private TextView numberText;

        public ImageHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image_item);
            checkView = v.findViewById(R.id.img_check);
            numberText = v.findViewById(R.id.tv_number);
            v.setOnClickListener(this);
        }

        private void bindItem(String path, int position) {
            Glide.with(context)
                    .load(new File(path))
                    .into(imageView);
            // The number label shows position + 1, so position 0 reads "Selected 1 file." and
            // position 2 reads "Selected 3 files.".
            if (position > 0) {
                numberText.setText("Selected " + (position + 1) + " files.");
            } else {
                numberText.setText("Selected " + (position + 1) + " file.");
            }

            // The icon is set on every bind from the item's flag, so a recycled holder never keeps
            // the icon of the row it showed before.
            if (images.get(position).isSelected()) {
                checkView.setImageResource(R.drawable.selected_bg);
                images.get(position).setSelected(true);
            } else {
                checkView.setImageResource(R.drawable.bg_select);
                images.get(position).setSelected(false);
            }
        }

        @Override
        public void onClick(View v) {

            if (ResultActivity.scanFinished) {

                // The position is read at tap time because the holder may have been rebound to
                // another row since it was built.
                int pos = getAdapterPosition();

                if (images.get(pos).isSelected()) {
                    checkView.setImageResource(R.drawable.bg_select);
                    images.get(pos).setSelected(false);
                    // Stops the count at zero, so a deselect when the count is already 0 leaves it
                    // at 0.
                    if (selectedCount >= 1) {
                        selectedCount--;
                    }
                } else {
                    checkView.setImageResource(R.drawable.selected_bg);
                    images.get(pos).setSelected(true);
                    selectedCount++;
                }

                // Update UI
                if (selectedCount > 1) {
                    countText.setText("Selected " + String.valueOf(selectedCount) + " images");
                } else {
                    countText.setText("Selected " + String.valueOf(selectedCount) + " image");
                }

                // With nothing selected, restore and delete are hidden and disabled and the empty
                // hint replaces the select hint; any count of 1 or more reverses all of these.
                if (selectedCount == 0) {
                    restoreButton.setEnabled(false);
                    restoreButton.setVisibility(View.GONE);
                    deleteButton.setEnabled(false);
                    deleteButton.setVisibility(View.GONE);
                    emptyHint.setVisibility(View.VISIBLE);
                    selectHint.setVisibility(View.GONE);
                } else {
                    restoreButton.setVisibility(View.VISIBLE);
                    restoreButton.setEnabled(true);
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(true);
                    emptyHint.setVisibility(View.GONE);
                    selectHint.setVisibility(View.VISIBLE);
                }

                // Runs after the label is set, so selecting every item replaces it: with 5 items a
                // count of 5 reads "All", while 4 keeps "Selected 4 images".
                if (selectedCount == images.size()) {
                    countText.setText("All");
                    selectAllButton.setImageResource(R.drawable.selected_bg);
                } else {
                    selectAllButton.setImageResource(R.drawable.bg_select);
                }
            }
        }
    }
}
