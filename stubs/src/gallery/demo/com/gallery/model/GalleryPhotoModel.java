// Replacement written for this app (the gallery module is not served): one photo of a GalleryView.
package gallery.demo.com.gallery.model;

public class GalleryPhotoModel {
    public String photoSource;

    public GalleryPhotoModel(String photoSource) {
        this.photoSource = photoSource;
    }
}
