package com.ralmerex.imagerecovery.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.model.FolderItem;

import java.util.ArrayList;

/**
 * List adapter for folders. Each row shows how many entries getPaths() holds and a thumbnail loaded
 * from the first entry.
 */
public class FolderAdapter extends ArrayAdapter<FolderItem> {

    Context context;
    ArrayList<FolderItem> folders;
    FolderHolder holder;


    public FolderAdapter(Context context, ArrayList<FolderItem> folders) {
        super(context, R.layout.item_folder, folders);
        this.folders = folders;
        this.context = context;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    /**
     * With one view type per position, a row view is only reused for the same index. ListView
     * needs at least one view type, hence 1 for an empty list.
     */
    @Override
    public int getViewTypeCount() {
        if (folders.size() > 0) {
            return folders.size();
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new FolderHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_folder, parent, false);
            this.holder.countText = convertView.findViewById(R.id.tv_folder2);
            this.holder.thumbnail = convertView.findViewById(R.id.iv_image);
            convertView.setTag(this.holder);
        } else {
            this.holder = (FolderHolder) convertView.getTag();
        }
        // The label is the number of entries in getPaths(), not a folder name.
        this.holder.countText.setText("" + this.folders.get(position).getPaths().size());

        // Assumes getPaths() is non-empty; get(0) throws on an empty list. The first entry is
        // treated as a local file path.
        Glide.with(context)
                .load("file://" + this.folders.get(position).getPaths().get(0))
                .into(this.holder.thumbnail);
        return convertView;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class FolderHolder {
        TextView countText;
        ImageView thumbnail;
    }
}
