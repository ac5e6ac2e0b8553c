package storagedialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Explains why the app needs storage access; the positive button asks the system for it with the
 * request code the dialog was shown with. Subclasses name the layout, texts and buttons.
 */
public abstract class PermissionDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_REQUEST_CODE = "requestCode";

    /**
     * Shows the dialog of the given class tagged with its class name, or returns the one already
     * shown; null when the fragment manager is destroyed.
     */
    public static DialogFragment createAndShow(FragmentActivity activity, int requestCode,
                                               Class<? extends PermissionDialogFragment> dialogClass) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Nothing can be shown on a destroyed manager, so callers get null instead.
        if (fragmentManager.isDestroyed()) {
            return null;
        }

        // The class name is the tag, so there is one dialog per class. A second call gets the
        // dialog already shown, which keeps its first request code.
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(dialogClass.getName());
        if (fragment != null) {
            return fragment;
        }

        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        // Built by class name with arguments, so the system can recreate it with the same request
        // code; subclasses need a public no-argument constructor.
        fragment = (DialogFragment) Fragment.instantiate(activity, dialogClass.getName(), args);
        fragment.show(fragmentManager, dialogClass.getName());

        return fragment;
    }

    protected abstract int getPositiveButtonId();

    /**
     * 0 when the dialog has no negative button.
     */
    protected abstract int getNegativeButtonId();

    protected abstract int getIconRes();

    protected abstract int getMessageRes();

    protected abstract int getTitleRes();

    protected abstract int getLayoutRes();

    /**
     * Runs after the common views are filled, for views of the subclass's own.
     */
    protected abstract void setupViews();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = View.inflate(getActivity(), getLayoutRes(), null);
        dialog.setContentView(content);

        ((ImageView) content.findViewById(R.id.iv__image)).setImageResource(getIconRes());
        ((TextView) content.findViewById(R.id.tv__title)).setText(getTitleRes());
        ((TextView) content.findViewById(R.id.tv__subtitle1)).setText(getMessageRes());
        // Both buttons go to onClick, which tells them apart by view id.
        content.findViewById(getPositiveButtonId()).setOnClickListener(this);
        if (getNegativeButtonId() != 0) {
            content.findViewById(getNegativeButtonId()).setOnClickListener(this);
        }

        setupViews();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the positive button counts as declining.
        if (v.getId() == getPositiveButtonId()) {
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    getArguments().getInt(ARG_REQUEST_CODE));
            // Dismissed at once; the permission result goes to the activity, not to this dialog.
            dismiss();
        } else {
            // The negative button declines, as cancelling does.
            getDialog().cancel();
        }
    }
}
