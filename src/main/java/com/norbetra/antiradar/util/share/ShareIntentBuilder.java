/*
 * Holds the pieces of one send intent and merges them into a single reusable Intent. Callers set
 * subject and text, then call createIntent. That copies the non-empty values into extras, applies
 * the subclass's type, and finally runs configureIntent so subclasses can add or override extras.
 */
package com.norbetra.antiradar.util.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

abstract class ShareIntentBuilder {
    private final Activity activity;
    /**
     * This one Intent is mutated and returned on every createIntent call, so extras from earlier
     * calls stay in place unless they are overwritten.
     */
    protected Intent intent;
    protected String subject;
    protected String text;

    public abstract String getType();

    public ShareIntentBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent("android.intent.action.SEND");
    }

    public Activity getActivity() {
        return this.activity;
    }

    protected Intent getIntent() {
        return this.intent;
    }

    /**
     * Null or empty text, subject and type are skipped rather than stored as empty extras. The
     * subclass hook runs last, so its extras win.
     */
    public Intent createIntent(ShareDest dest) {
        Intent intent = getIntent();
        if (!TextUtils.isEmpty(this.text)) {
            intent.putExtra("android.intent.extra.TEXT", this.text);
        }
        if (!TextUtils.isEmpty(this.subject)) {
            intent.putExtra("android.intent.extra.SUBJECT", this.subject);
        }
        String type = getType();
        if (!TextUtils.isEmpty(type)) {
            intent.setType(type);
        }
        configureIntent(intent, dest);
        return intent;
    }

    protected void configureIntent(Intent intent, ShareDest dest) {
    }

    /**
     * Replaces the target intent. Later createIntent calls write into the new one.
     */
    public ShareIntentBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public ShareIntentBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareIntentBuilder setText(String text) {
        this.text = text;
        return this;
    }
}
