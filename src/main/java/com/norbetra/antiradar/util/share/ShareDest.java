/*
 * Records one share target app, keyed by package name, with the number of times it was used. Only
 * the two annotated fields reach JSON.
 */
package com.norbetra.antiradar.util.share;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.norbetra.antiradar.util.Gsonable;

public class ShareDest implements Gsonable, Comparable<ShareDest> {
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("usage_count")
    public int usageCount;

    /**
     * Transient fields are skipped by Gson, so after a reload they stay null until filled from the
     * package manager.
     */
    public transient String label;
    public transient Drawable icon;
    public transient String className;

    public ShareDest() {}

    public ShareDest(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int compareTo(ShareDest another) {
        // Higher counts sort first; for example, counts 5 and 2 give 2 - 5 = -3, so the count of 5
        // comes before.
        return another.usageCount - usageCount;
    }
}
