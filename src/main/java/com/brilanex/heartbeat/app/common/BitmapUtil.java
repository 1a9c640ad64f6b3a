/*
 * Loads network images into views through Glide and processes bitmaps locally. The image-loading
 * helpers share sized(), which applies a decode size only when both dimensions are positive.
 * autoPlaceHead turns a relative path into a full address using the root_url resource, and shows a
 * default drawable chosen by sex while loading, on failure or when there is no path. savePhoto
 * writes to disk, while toRoundBitmap and drawCenterLable each draw onto a newly created ARGB_8888
 * bitmap and return it.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.jsonbean.IBaseUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：用Glide把网络图片放进控件，位图保存、圆形裁剪、水印
 */
public class BitmapUtil {
    /**
     * Corner radius in pixels handed to Glide's RoundedCorners for autoPlaceImageRound.
     */
    private static final int ROUND_RADIUS = 16;

    /**
     * 加载url到imageView；w、h大于0时按该尺寸解码
     */
    public static void autoPlaceImage(Context context, ImageView imageView, String url, int w, int h) {
        sized(Glide.with(context).load(url), w, h).into(imageView);
    }

    /**
     * 同autoPlaceImage，图片带圆角
     */
    public static void autoPlaceImageRound(ImageView imageView, String url, Context context, int w, int h) {
        sized(Glide.with(context).load(url), w, h)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(ROUND_RADIUS)))
                .into(imageView);
    }

    /**
     * 圆形头像。path是服务器返回的相对路径(已是完整网址的原样用)；加载中和失败时按性别显示默认头像("M"男，其余女)
     */
    public static void autoPlaceHead(Context context, ImageView imageView, String path, String sex) {
        // Any value other than "M" (ignoring case), including null, picks the female default.
        int def = "M".equalsIgnoreCase(sex) ? R.drawable.head_m_r : R.drawable.head_w_r;
        if (TextUtils.isEmpty(path)) {
            // Clearing first cancels any Glide load still pending for this view, so a recycled
            // view cannot later be overwritten by an earlier user's image.
            Glide.with(context).clear(imageView);
            imageView.setImageResource(def);
            return;
        }
        // 与 AddrUtils.getRootURL_Domain() 同一配置 root_url
        String url = path.startsWith("http") ? path : context.getString(R.string.root_url) + path;
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(def).error(def))
                .into(imageView);
    }

    public static void autoPlaceHead(Context context, ImageView imageView, IBaseUser user) {
        autoPlaceHead(context, imageView, user.getHeadIconPath(), user.getSex());
    }

    private static RequestBuilder<android.graphics.drawable.Drawable> sized(
            RequestBuilder<android.graphics.drawable.Drawable> builder, int w, int h) {
        // Example: with w=0 or h=0 the builder is returned unchanged, so Glide sizes the image
        // from the target view.
        return w > 0 && h > 0 ? builder.override(w, h) : builder;
    }

    /**
     * 存到dir/name(.png或.jpg，带透明的用png)，返回文件路径；失败返回null
     */
    public static String savePhoto(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // A bitmap without alpha goes to JPEG; for PNG the quality value 90 is ignored because PNG
        // is lossless.
        boolean png = bitmap.hasAlpha();
        // The extension is appended here, so name should not carry one, and an existing file of
        // the same name is overwritten.
        File file = new File(folder, name + (png ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 裁成圆形(以短边为直径，居中)，四角透明。uri是位图的来源，这里不用
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, Uri uri) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        // Shifts the source so its centre square lands in the circle. Example: 300x200 gives size
        // 200 and a shift of -50 horizontally and 0 vertically.
        m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /**
     * 在图片正中画半透明白色文字(水印)，返回新图
     */
    public static Bitmap drawCenterLable(Context context, Bitmap bitmap, String text) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(160, 255, 255, 255));
        // Text size scales with width; a 600 px wide image gets 50 px text.
        paint.setTextSize(out.getWidth() / 12f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // until the glyphs sit centred on the vertical midpoint.
        float y = out.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, out.getWidth() / 2f, y, paint);
        return out;
    }
}
