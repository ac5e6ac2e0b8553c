/*
 * Shares one file by attaching it as the stream extra of a send intent, with a MIME type fixed at
 * construction and reported through getType so the base builder sets it on the intent.
 */
package com.norbetra.antiradar.util.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileShareBuilder extends ShareIntentBuilder {
    private final String filePath;
    private final String mimeType;

    public FileShareBuilder(Activity activity, String filePath, String mimeType) {
        super(activity);
        this.filePath = filePath;
        this.mimeType = mimeType;
    }

    @Override
    public String getType() {
        return this.mimeType;
    }

    @Override
    protected void configureIntent(Intent intent, ShareDest dest) {
        super.configureIntent(intent, dest);
        // The base setup runs first, so text, subject and type are already set. The stream is a
        // file scheme URI built directly from the stored path.
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.filePath)));
    }
}
