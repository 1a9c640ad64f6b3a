package com.brilanex.heartbeat.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import com.yalantis.ucrop.UCrop;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone around the app's photo flows, played for tests: permissions granted, a camera app installed, and the
 * camera, gallery, system crop and uCrop screens answering the app's requests as they would.
 */
public final class Device {
    private Device() {
    }

    /** Grants camera and storage and installs a camera app. */
    public static void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo cam = new ResolveInfo();
        cam.activityInfo = new ActivityInfo();
        cam.activityInfo.packageName = "com.android.camera";
        cam.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cam);
    }

    /** The phone's media store, holding no images (pictures picked as files are not found in it). */
    public static void mediaStore() {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public android.database.Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
                return new android.database.MatrixCursor(projection);
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, android.content.ContentValues v) {
                return null;
            }

            public int delete(Uri uri, String sel, String[] args) {
                return 0;
            }

            public int update(Uri uri, android.content.ContentValues v, String sel, String[] args) {
                return 0;
            }
        });
    }

    /** A real small PNG file (rgb is its colour). */
    public static File png(String name, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 24; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Clicks an item (camera or album) of the photo menu the app just popped up. */
    public static void menu(int itemId) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(itemId).performClick();
    }

    /**
     * Answers the activity's latest request for a result as the phone's app for it would, with photo as the picture
     * taken, picked or cropped; returns the request.
     */
    public static ShadowActivity.IntentForResult answer(Activity a, File photo) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        if (r == null) {
            throw new AssertionError("the app asked for no result");
        }
        Intent req = r.intent;
        Intent data = new Intent();
        ComponentName c = req.getComponent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(req.getAction()) || "com.android.camera.action.CROP".equals(req.getAction())) {
            write(req.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photo);
        } else if (Intent.ACTION_PICK.equals(req.getAction())) {
            data.setDataAndType(Uri.fromFile(photo), "image/png");
        } else if (c != null && c.getClassName().endsWith("UCropActivity")) {
            Uri out = req.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            write(out, photo);
            data.putExtra(UCrop.EXTRA_OUTPUT_URI, out);
        } else {
            throw new AssertionError("no phone app for " + req);
        }
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, data);
        return r;
    }

    private static void write(Uri to, File photo) throws Exception {
        if ("file".equals(to.getScheme())) {
            Files.copy(photo.toPath(), new File(to.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        // written through the descriptor the provider hands out (closing its ParcelFileDescriptor fails on the JVM)
        android.os.ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(to, "w");
        try (OutputStream o = new java.io.FileOutputStream(fd.getFileDescriptor())) {
            o.write(Files.readAllBytes(photo.toPath()));
        }
    }
}
