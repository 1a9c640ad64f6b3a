/*
 * Maps fixed emoticon codes to drawables and marks each occurrence in a Spannable with an
 * ImageSpan. The table is built once in a static block, and each code is compiled as a quoted
 * literal pattern so its brackets match themselves. getSmiledText wraps plain text in a Spannable
 * and runs addSmiles on it.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.brilanex.heartbeat.app.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情：文字里的表情码(如"[微笑]")显示成表情图片
 */
public class SmileUtils {
    /**
     * LinkedHashMap keeps the codes in insertion order, which is the order in which addSmiles
     * scans them.
     */
    private static final Map<Pattern, Integer> emoticons = new LinkedHashMap<Pattern, Integer>();

    static {
        add("[微笑]", R.drawable.smile_1);
        add("[大笑]", R.drawable.smile_2);
        add("[害羞]", R.drawable.smile_3);
        add("[爱心]", R.drawable.smile_4);
        add("[鼓掌]", R.drawable.smile_5);
        add("[流泪]", R.drawable.smile_6);
        add("[生气]", R.drawable.smile_7);
        add("[再见]", R.drawable.smile_8);
    }

    private static void add(String smile, int resource) {
        emoticons.put(Pattern.compile(Pattern.quote(smile)), resource);
    }

    /**
     * 把表情码替换成图片；已有图片的位置不重复替换。有替换时返回true
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // ImageSpans lying wholly inside the match are removed and replaced, while any
                // span reaching outside the match leaves this occurrence untouched. Example: a
                // span covering exactly "[微笑]" is swapped for a new one and still counts as a
                // change.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    hasChanges = true;
                    spannable.setSpan(new ImageSpan(context, entry.getValue()), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return hasChanges;
    }

    /**
     * 文字转成带表情图片的Spannable(null按空串)
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
        addSmiles(context, spannable);
        return spannable;
    }
}
