/*
 * Holds one found image: its path, whether it is selected in a grid, and an optional modification
 * time.
 */
package com.ralmerex.imagerecovery.model;

import java.io.Serializable;

/**
 * One found image. Serializable, since the selection travels in the "RestoreData" extra.
 */
public class FileItem implements Serializable {
    private boolean selected;
    private String path;
    /**
     * Stays 0 when the two-argument constructor is used, and no getter here reads it.
     */
    private long lastModified;

    public FileItem(boolean selected, String path) {
        this.selected = selected;
        this.path = path;
    }

    public FileItem(boolean selected, String path, long lastModified) {
        this(selected, path);
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Mutable, so the selection can be toggled on the same objects that later travel to other
     * screens.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
