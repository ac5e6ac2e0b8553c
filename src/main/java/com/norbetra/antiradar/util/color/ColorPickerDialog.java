/*
 * Builds the dialog's view in code: a vertical layout, padded 16 dp, with a 48 dp preview strip
 * above three sliders ranging 0–255. The sliders themselves hold the colour. getColor reads their
 * progress on every change to repaint the preview, and once more when OK is pressed. The dialog is
 * created in the constructor, and show displays it.
 */
package com.norbetra.antiradar.util.color;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.util.SystemHelper;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Picks an opaque colour with one slider each for red, green and blue over a preview swatch. The
 * observer hears the colour only when OK is pressed; the alpha of the initial colour is ignored.
 */
public class ColorPickerDialog {

    public interface OnColorChangedObserver {
        void colorChanged(int color);
    }

    private final AlertDialog dialog;
    private final View preview;
    private final SeekBar[] channels = new SeekBar[3];

    public ColorPickerDialog(Context context, final OnColorChangedObserver observer, int initialColor) {
        Resources res = context.getResources();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) SystemHelper.dpToPx(res, 16);
        layout.setPadding(padding, padding, padding, padding);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) SystemHelper.dpToPx(res, 48)));

        // Splits the initial colour into channels: for 0x80FF8000 this gives 255, 128 and 0. The
        // 0x80 alpha is dropped, because Color.rgb later makes the colour fully opaque.
        int[] values = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        int[] tints = {Color.RED, Color.GREEN, Color.BLUE};
        // One listener serves all three sliders, since any change repaints the preview from every
        // channel; the touch-tracking callbacks do nothing.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < channels.length; i++) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress(values[i]);
            bar.setProgressTintList(ColorStateList.valueOf(tints[i]));
            bar.setThumbTintList(ColorStateList.valueOf(tints[i]));
            // Attached only after setProgress: a listener set earlier would fire on the initial
            // progress, and getColor would then read channel slots not yet filled.
            bar.setOnSeekBarChangeListener(listener);
            layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            channels[i] = bar;
        }
        // Paints the first preview once all three sliders exist, since setting their progress
        // triggered no repaint.
        preview.setBackgroundColor(getColor());

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the sliders at click time, so the observer gets only the final
                        // choice and none of the values passed through while dragging.
                        observer.colorChanged(getColor());
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    private int getColor() {
        // Each progress stays within 0–255 because of setMax(255), and the result always has full
        // alpha.
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }
}
