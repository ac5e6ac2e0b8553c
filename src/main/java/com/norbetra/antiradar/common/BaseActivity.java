package com.norbetra.antiradar.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norbetra.antiradar.util.ThemeUtils;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Base of the app's activities: applies the day or night app theme before the views are made and
 * hands creation to safeOnCreate.
 */
public class BaseActivity extends AppCompatActivity implements FragmentHost {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, so the window and the views are built with
        // it.
        setTheme(ThemeUtils.isNightMode() ? R.style.NavAppTheme_Night : R.style.NavAppTheme);
        super.onCreate(savedInstanceState);
        safeOnCreate(savedInstanceState);
    }

    /**
     * Subclasses build their screen here; the theme is already applied.
     */
    protected void safeOnCreate(Bundle savedInstanceState) {
    }

    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * The view the fragments of replaceFragment go into.
     */
    protected int getFragmentContentResId() {
        return R.id.fragment_container;
    }

    /**
     * Replaces the fragment in getFragmentContentResId with a new one, tagged with its class name,
     * on the back stack.
     */
    @Override
    public void replaceFragment(@NonNull Class<? extends Fragment> fragmentClass, @Nullable Bundle args, @Nullable Runnable onComplete) {
        // Makes a new instance on every call, even when a fragment of that class is already shown.
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
        // commitAllowingStateLoss lets this run after the state is saved; such a change can be
        // lost if the activity is then recreated.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(getFragmentContentResId(), fragment, fragmentClass.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
        // Runs the transaction now, so onComplete finds the new fragment already in place.
        getSupportFragmentManager().executePendingTransactions();

        if (onComplete != null)
            onComplete.run();
    }
}
