/*
 * String helpers: a test for null or the text "null", and a thumbnail size worked out from a
 * width-by-height pattern in photo text.
 */
package com.brilanex.heartbeat.app.common;

import android.graphics.Point;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {
    /**
     * 单张动态图的缩略图边长上限(px)
     */
    private static final int THUMB_MAX = 400;
    private static final Pattern SIZE = Pattern.compile("(\\d+)[xX*](\\d+)");

    /**
     * null、空串或文字"null"都算空
     */
    public static boolean isNull(String str) {
        // Whitespace-only text is not empty by this test, while " NULL " counts as null after
        // trimming.
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 照片信息里带"宽x高"时按比例缩到THUMB_MAX以内，否则为THUMB_MAX见方
     */
    public static Point getThumbSize(String photoInfo) {
        Matcher m = SIZE.matcher(photoInfo == null ? "" : photoInfo);
        int w = 0, h = 0;
        // When several sizes appear, the last one wins.
        while (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        if (w <= 0 || h <= 0) {
            return new Point(THUMB_MAX, THUMB_MAX);
        }
        // scale never exceeds 1, so small images keep their size. Example: "1200x800" gives
        // 400/1200, about 0.333, and 400x267; "300x200" stays 300x200.
        float scale = Math.min(1f, (float) THUMB_MAX / Math.max(w, h));
        return new Point(Math.round(w * scale), Math.round(h * scale));
    }
}
