/*
 * Scan result that pairs a file with a media type and a checked flag. It is built through a fluent
 * Builder and passed between components as a Parcelable. Only the checked flag and the absolute
 * path cross a parcel; the reading side fixes the type to Image and leaves the inherited size at
 * 0.
 */
package com.ralmerex.imagerecovery.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralmerex.imagerecovery.ui.ResultActivity;

import java.io.File;

public class Item extends ScanResult implements Parcelable {
    ResultActivity.MediaType type;
    File file;
    public boolean checked;

    /**
     * Each setter returns the builder for chaining. Fields left unset stay null, 0 or false in the
     * built Item.
     */
    public static final class Builder {
        private ResultActivity.MediaType type;
        private File file;
        private long size;
        private boolean checked;

        public Builder setType(ResultActivity.MediaType type) {
            this.type = type;
            return this;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Item build() {
            return new Item(this);
        }
    }

    private Item(Builder builder) {
        type = builder.type;
        file = builder.file;
        size = builder.size;
        checked = builder.checked;
    }


    /**
     * Reads in the same order that writeToParcel writes: one byte, then the path string.
     */
    protected Item(Parcel in) {
        // Example: a Video item of size 5000 comes back from a parcel as an Image of size 0.
        this.type = ResultActivity.MediaType.Image;
        this.checked = in.readByte() != 0;
        this.file = new File(in.readString());
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.file.getAbsolutePath());
    }
}
