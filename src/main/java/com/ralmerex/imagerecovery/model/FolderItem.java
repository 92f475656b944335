package com.ralmerex.imagerecovery.model;

import java.util.ArrayList;

/**
 * Both fields stay null until set. getTags returns the very list passed to setTags.
 */
public class FolderItem {
    String name;
    ArrayList<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
