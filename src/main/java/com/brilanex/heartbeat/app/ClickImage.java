/*
 * Event payload carrying a tapped image view, the gallery photo models and the tapped index.
 */
package com.brilanex.heartbeat.app;

import android.widget.ImageView;

import gallery.demo.com.gallery.model.GalleryPhotoModel;

import java.util.List;

public class ClickImage extends EventBase {
    public int positon;
    public List<GalleryPhotoModel> models;

    public ImageView imageView;
}
