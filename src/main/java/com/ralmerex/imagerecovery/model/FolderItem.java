package com.ralmerex.imagerecovery.model;

import java.util.ArrayList;

/**
 * Both fields stay null until set. getPaths returns the very list passed to setPaths.
 */
public class FolderItem {
    String name;
    ArrayList<String> paths;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
