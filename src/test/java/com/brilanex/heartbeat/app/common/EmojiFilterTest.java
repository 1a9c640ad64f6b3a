/*
 * Checks EmojiFilter.containsEmoji on emoji at the start, middle and end of a text, including a
 * skin-tone sequence and a variation-selector heart. It also checks plain Chinese, Latin and
 * punctuation text, the empty string and a supplementary-plane CJK character, none of which may
 * count as emoji.
 */
package com.brilanex.heartbeat.app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Report and moment texts refuse emoji but take Chinese, letters and punctuation. */
public class EmojiFilterTest {
    @Test
    public void emojiAnywhereIsFound() {
        for (String text : new String[]{"你好😀", "☀晴天", "⭐", "❤️", "ok👍🏻", "⌚"}) {
            assertTrue(text, EmojiFilter.containsEmoji(text));
        }
    }

    @Test
    public void plainTextPasses() {
        for (String text : new String[]{"", "他发广告，骚扰我！", "Hello, world? 123", "（备注）《规则》—…", "𠀀"}) {
            assertFalse(text, EmojiFilter.containsEmoji(text));
        }
    }
}
