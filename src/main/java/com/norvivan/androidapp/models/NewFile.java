package com.norvivan.androidapp.models;

import android.net.Uri;

/** A file picked on this device that is not uploaded yet; its id is negative. */
public class NewFile {
    public final int id;
    public final Uri uri;
    public final String name;

    public NewFile(int id, Uri uri, String name) {
        this.id = id;
        this.uri = uri;
        this.name = name;
    }
}
