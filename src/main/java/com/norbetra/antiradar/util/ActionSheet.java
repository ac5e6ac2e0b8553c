/*
 * Builds and shows a bottom dialog of buttons from a fragment. The Builder gathers the titles, the
 * cancel title, the outside-touch flag and the listener; show stores the first three in the
 * fragment's arguments, so onCreateDialog can rebuild the buttons after recreation, and sets the
 * listener straight on the instance. Each button click records in cancelled whether an action was
 * picked and then dismisses, so onDismiss reports that flag. For an action button,
 * onOtherButtonClick always comes before onDismiss.
 */
package com.norbetra.antiradar.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

/**
 * A sheet of buttons at the bottom of the screen, one per action and a cancel button last. The
 * look comes from the ActionSheetStyleiOS7 style, or its Night variant in night mode.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        /**
         * isCancel is false only when the sheet closes after an action button was pressed.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";

    /**
     * Not kept across recreation, so a sheet restored after a configuration change reports to
     * nobody.
     */
    private ActionSheetListener listener;
    /**
     * Starts true, so a close that no action button caused (the cancel button, back or an outside
     * touch) reports isCancel as true.
     */
    private boolean cancelled = true;

    /**
     * The context is not needed: the sheet takes its theme from the activity it is shown in.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();

        int style = ThemeUtils.isNightMode() ? R.style.ActionSheetStyleiOS7Night : R.style.ActionSheetStyleiOS7;
        // The theme's actionSheetStyle attribute wins when it is set; only otherwise are the
        // values read from the day or night style chosen above.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, style);
        int background = a.getColor(R.styleable.ActionSheet_actionSheetBackground, Color.WHITE);
        int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
        float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, 0);
        // Integer.MAX_VALUE when the style gives no width, so the Math.min below falls back to the
        // screen width.
        int width = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetWidth, Integer.MAX_VALUE);
        a.recycle();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(background);
        layout.setPadding(padding, padding, padding, padding);
        List<String> titles = args.getStringArrayList(ARG_OTHER_TITLES);
        // The Builder always stores a list, empty by default, so an empty list yields a sheet with
        // only the cancel button.
        for (int i = 0; i < titles.size(); i++) {
            layout.addView(createButton(context, titles.get(i), textSize, i));
        }
        // Index -1 marks the cancel button.
        layout.addView(createButton(context, args.getString(ARG_CANCEL_TITLE), textSize, -1));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The width is capped at the screen: a styled 600 px on a 1080 px wide screen stays 600,
        // while on a 480 px screen it becomes 480.
        window.setLayout(Math.min(width, context.getResources().getDisplayMetrics().widthPixels),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Button createButton(Context context, String title, float textSize, final int index) {
        Button button = new Button(context);
        button.setText(title);
        // A size of 0 means the style set none, so the Button keeps its default size. getDimension
        // already returns pixels, hence COMPLEX_UNIT_PX.
        if (textSize > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index >= 0) {
                    // Cleared before the callback and the dismiss, so the onDismiss that follows
                    // reports false.
                    cancelled = false;
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
                // Runs for every button, including cancel, whose index of -1 skips the callback.
                dismiss();
            }
        });
        return button;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Reports to the listener after the fragment's own dismissal handling. A sheet restored
        // without a listener reports nothing.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private ArrayList<String> otherButtonTitles = new ArrayList<>();
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(List<String> titles) {
            // Copies the caller's list, so later changes to it do not alter the sheet.
            this.otherButtonTitles = new ArrayList<>(titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            // The titles travel in the arguments Bundle, which is kept when the fragment is
            // recreated.
            args.putStringArrayList(ARG_OTHER_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            // Set before show, so the listener is already in place for any click or dismissal.
            sheet.listener = listener;
            // Shows under the tag "actionSheet" through the given FragmentManager.
            sheet.show(fragmentManager, "actionSheet");
        }
    }
}
