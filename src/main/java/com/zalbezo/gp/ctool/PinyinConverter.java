package com.zalbezo.gp.ctool;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Writes a name in latin letters (Chinese characters as pinyin, kana as romaji) so that it can be
 * sorted by letter. Latin text, and any text before Android 10, is returned as it is.
 */
public class PinyinConverter {

    public String toPinyin(String text) {
        if (text == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        return Transliterator.getInstance("Any-Latin; Latin-ASCII").transliterate(text);
    }
}
