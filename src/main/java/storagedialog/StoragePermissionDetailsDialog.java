/*
 * Full-screen dialog that explains storage permission and opens this app's page in system
 * settings. findDialog and showDialog look it up under a tag equal to the class name, and
 * showDialog returns a copy already registered there instead of adding another. The view is
 * inflated and wired in onCreateDialog, clicks go to onClick, and cancelling finishes the hosting
 * activity.
 */
package storagedialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norbetra.antiradar.StartActivity;
import com.norbetra.antiradar.common.BaseDialogFragment;

import uz.radaraniqlovchi.azizbek.R;

public class StoragePermissionDetailsDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    protected int getCustomTheme() {
        return R.style.NavAppTheme_DialogFragment_Fullscreen;
    }

    /**
     * Returns null when the manager is destroyed or no fragment holds the tag; the cast assumes
     * that whatever holds the tag is a DialogFragment.
     */
    public static DialogFragment findDialog(StartActivity startActivity) {
        FragmentManager fragmentManager = startActivity.getSupportFragmentManager();

        if (fragmentManager.isDestroyed()) {
            return null;
        }

        return (DialogFragment) fragmentManager.findFragmentByTag(StoragePermissionDetailsDialog.class.getName());
    }

    /**
     * Returns null only when the manager is destroyed, since a destroyed manager cannot show
     * fragments.
     */
    public static DialogFragment showDialog(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (fragmentManager.isDestroyed()) {
            return null;
        }

        DialogFragment fragment = (DialogFragment) fragmentManager
                .findFragmentByTag(StoragePermissionDetailsDialog.class.getName());

        if (fragment != null) {
            return fragment;
        }

        fragment = new StoragePermissionDetailsDialog();
        fragment.show(fragmentManager, StoragePermissionDetailsDialog.class.getName());

        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example with back or a touch outside, ends the host activity rather than
        // just closing the dialog.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Only the settings button is handled; the package: URI built from this app's package name
        // selects its application-details screen.
        if (v.getId() == R.id.btn__settings) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature must be requested before setContentView below, or the framework
        // throws.
        dialog.requestWindowFeature(1);
        View content = View.inflate(getActivity(), R.layout.fgr_storage_permission, null);
        dialog.setContentView(content);
        content.findViewById(R.id.btn__settings).setOnClickListener(this);
        ((ImageView) content.findViewById(R.id.iv__image)).setImageResource(R.drawable.m_icon);
        ((TextView) content.findViewById(R.id.tv__title)).setText(R.string.android_storage_permissions_details_title);
        ((TextView) content.findViewById(R.id.tv__subtitle1)).setText(R.string.android_storage_permissions_details_message);
        return dialog;
    }

}
