/*
 * Storage-permission prompt built on PermissionDialogFragment, which receives the layout, icon,
 * button ids and text resources from the overrides here. The title and message switch to alternate
 * strings when SystemHelper.isFeatureAvailable() is true, and cancelling finishes the host
 * activity.
 */
package storagedialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norbetra.antiradar.util.SystemHelper;

import uz.radaraniqlovchi.azizbek.R;

public class StoragePermissionDialog extends PermissionDialogFragment {

    /**
     * Returns null when the manager is destroyed or nothing holds this class name as its tag.
     */
    public static DialogFragment findDialog(FragmentActivity fragmentActivity) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

        if (fragmentManager.isDestroyed()) {
            return null;
        }

        return (DialogFragment) fragmentManager.findFragmentByTag(StoragePermissionDialog.class.getName());
    }

    /**
     * Passing this class to createAndShow selects which subclass is shown.
     */
    public static DialogFragment showDialog(FragmentActivity fragmentActivity, int requestCode) {
        return PermissionDialogFragment.createAndShow(
                fragmentActivity,
                requestCode,
                StoragePermissionDialog.class
        );
    }

    @Override
    protected int getPositiveButtonId() {
        return R.id.btn__continue;
    }

    @Override
    protected int getNegativeButtonId() {
        // 0 is not a valid resource id, so no negative button view is named.
        return 0;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.m_icon;
    }

    @Override
    protected int getMessageRes() {
        // Uses the same condition as getTitleRes, so the title and message always change together.
        return SystemHelper.isFeatureAvailable()
                ? R.string.android_storage_permissions_message_r
                : R.string.android_storage_permissions_message;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getTitleRes() {
        return SystemHelper.isFeatureAvailable()
                ? R.string.android_storage_permissions_title_r
                : R.string.android_storage_permissions_title;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frg_permission;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }

}
