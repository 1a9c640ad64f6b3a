/*
 * Shows a photo gallery in a transparent full-width dialog and closes the dialog when the gallery
 * asks to hide. The constructor hands the starting position, the photo list and the source
 * ImageView to the gallery view. initEvents then wires the gallery's hide callback to dismiss.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brilanex.heartbeat.app.R;

import gallery.demo.com.gallery.model.GalleryPhotoModel;
import gallery.demo.com.gallery.view.GalleryView;

import java.util.List;

public class ImageLookDialog extends Dialog implements View.OnClickListener {


    private Context mContext;

    private GalleryView photoGalleryView;

    private View.OnClickListener onPayClickListener;

    public ImageLookDialog(Context context, int position, List<GalleryPhotoModel> list, ImageView imageView) {
        // The TransparentDialog style, together with zero padding, full width and BOTTOM gravity,
        // lets the gallery span the screen width.
        super(context, R.style.TransparentDialog);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(lp);

        mContext = context;
        setContentView(R.layout.dialog_look_img);
        photoGalleryView = findViewById(R.id.photo_gallery_view);
        photoGalleryView.showPhotoGallery(position,list,imageView);

        initEvents();

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }



    private void initEvents() {
        // Hiding is driven by the gallery, so the dialog closes when the gallery finishes its
        // hide, as well as on back press or a touch outside.
        photoGalleryView.setOnHideView(new GalleryView.HideBackCall() {
            @Override
            public void onHide() {
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    public void setOnPayClickListener(View.OnClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }



}
