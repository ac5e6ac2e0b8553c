/*
 * Shares a given string as plain text: the constructor passes it to the base builder, and getType
 * reports text/plain.
 */
package com.norbetra.antiradar.util.share;

import android.app.Activity;

public class TextShare extends ShareIntentBuilder {

    public TextShare(final Activity context, final String text) {
        super(context);
        setText(text);
    }

    @Override
    public String getType() {
        return "text/plain";
    }
}
