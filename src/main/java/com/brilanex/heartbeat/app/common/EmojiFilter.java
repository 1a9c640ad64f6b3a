/*
 * Scans a string one code point at a time and reports whether any of them falls in the
 * emoji-related ranges that isEmoji lists; null counts as containing no emoji.
 */
package com.brilanex.heartbeat.app.common;

/**
 * 表情符号检测：输入框不接受表情
 */
public class EmojiFilter {
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            // Advancing by charCount steps over both halves of a surrogate pair; U+1F600, for
            // example, takes two chars.
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)      // 表情、符号、国旗等
                || (cp >= 0x2600 && cp <= 0x27BF)    // 杂项符号、装饰符号
                || (cp >= 0x2300 && cp <= 0x23FF)    // 技术符号(⌚⏰等)
                || (cp >= 0x2B00 && cp <= 0x2BFF)    // 箭头、星形(⭐等)
                || (cp >= 0xFE00 && cp <= 0xFE0F)    // 变体选择符
                || cp == 0x200D || cp == 0x20E3;     // 连接符、键帽
    }
}
