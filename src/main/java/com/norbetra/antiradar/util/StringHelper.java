/*
 * Builds display strings: a mailto Uri with encoded parts, two-part text where each part has its
 * own absolute text size, and a readable storage size. It also offers a do-nothing TextWatcher
 * base. Both size builders lay out the text the same way, first part, one space, second part, and
 * differ only in where the sizes come from: dimension resources resolved through UIHelper, or
 * pixel values given directly.
 */
package com.norbetra.antiradar.util;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;

import com.norbetra.antiradar.NavApplication;

import java.util.Locale;

import uz.radaraniqlovchi.azizbek.R;

public abstract class StringHelper {

    /**
     * Empty implementations of all three TextWatcher callbacks, so a subclass overrides only the
     * one it needs.
     */
    public static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) { }

    }

    /**
     * Each part goes through Uri.encode, so characters such as '&', '?' or spaces in the subject
     * or body cannot end the query early or split it into extra parameters.
     */
    public static Uri buildMailtoUri(String email, String subject, String content) {
        return Uri.parse("mailto:" + Uri.encode(email) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(content));
    }

    public static SpannableStringBuilder buildTwoSizeText(Context context, int sizeFirst, int sizeSecond, String first, String second) {
        SpannableStringBuilder builder = new SpannableStringBuilder(first).append(" ").append(second);
        // The first span covers only the first string. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted later at either edge outside the span, and dip false makes AbsoluteSizeSpan
        // treat the size as pixels.
        builder.setSpan(new AbsoluteSizeSpan(UIHelper.getDimensionFromContext(context, sizeFirst), false), 0, first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span starts at first.length(), so it also covers the separating space and
        // runs to the end of the builder.
        builder.setSpan(new AbsoluteSizeSpan(UIHelper.getDimensionFromContext(context, sizeSecond), false), first.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Same layout as buildTwoSizeText, but both sizes are used as pixel values as given.
     */
    public static SpannableStringBuilder buildTwoPixelSizeText(int sizeFirst, int sizeSecond, String first, String second) {
        SpannableStringBuilder builder = new SpannableStringBuilder(first).append(" ").append(second);
        builder.setSpan(new AbsoluteSizeSpan(sizeFirst, false), 0, first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(sizeSecond, false), first.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    // Formats a byte count as megabytes (at least 1) or gigabytes.
    public static String formatSize(long sizeBytes) {
        // The threshold is 1 GiB; 1024*1024*1024 is 1073741824, which still fits in an int.
        if (sizeBytes < 1024 * 1024 * 1024) {
            // Adding .5 before the int cast rounds half up. For example, 1572864 bytes is 1.5 MB,
            // which becomes 2 MB; 100 bytes gives 0, and the next line raises that to 1.
            int mb = (int) (sizeBytes / (1024 * 1024f) + .5f);
            if (mb == 0) mb = 1;
            return String.format(Locale.US, "%1$d %2$s", mb, NavApplication.get().getString(R.string.MB));
        }
        // One decimal place in Locale.US, so the separator is always a dot. For example,
        // 1610612736 bytes prints as 1.5 with the GB label.
        float gb = sizeBytes / (1024 * 1024 * 1024f);
        return String.format(Locale.US, "%1$.1f %2$s", gb, NavApplication.get().getString(R.string.GB));
    }

}
