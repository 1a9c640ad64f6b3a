// Replacement written for this app (PhotoPicker is not served): starts PhotoPickerActivity for a number of photos.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    /** Result extra: ArrayList<String> of file paths. */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent intent = new Intent();

        public PhotoPickerBuilder setPhotoCount(int count) {
            intent.putExtra(EXTRA_MAX_COUNT, count);
            return this;
        }

        /** The system picker has its own grid; the column count is left to it. */
        public PhotoPickerBuilder setGridColumnCount(int columns) {
            return this;
        }

        /** Photos already chosen; the new picks are added after them, up to the photo count. */
        public PhotoPickerBuilder setSelected(ArrayList<String> paths) {
            intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, paths);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
