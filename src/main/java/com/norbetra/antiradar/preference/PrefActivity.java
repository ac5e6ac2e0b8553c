/*
 * Hosts the settings fragments in one container and keeps two lists beside the fragment back
 * stack: fragmentClasses for the classes shown and titleStack for the toolbar titles they
 * replaced. openFragment pushes onto both. onBackPressed pops them, switches the home icon between
 * up and power-off, and shuts the application down when back reaches the root with exitOnBack set.
 * Preference callbacks, launch extras and a deep link all enter through openFragment. The activity
 * also holds a map object that drives the share menu, and passes billing, Bluetooth and permission
 * results on to helpers.
 */
package com.norbetra.antiradar.preference;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.leeapk.msg.ads;
import com.norbetra.antiradar.ExitActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonToolbarActivity;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.RequestHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.billing.IapBilling;
import com.norbetra.antiradar.widget.menu.SuggestShareMapObjectActionProvider;

import app.threads.BackgroundExecutor;
import permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

public class PrefActivity extends CommonToolbarActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

	/**
	 * Set on every key down and cleared when back goes down while only the root is listed;
	 * onBackPressed exits only while this is true and one class is listed.
	 */
	private boolean exitOnBack = true;

	/**
	 * Starts with the root class, and onBackPressed never removes that entry, so size 1 means the
	 * root is showing; the last entry is the class currently shown.
	 */
	private ArrayList fragmentClasses = defaultFragmentClasses();

	/**
	 * Each entry is a toolbar title that was visible before an openFragment call; onBackPressed
	 * restores and removes the last one.
	 */
	private List titleStack = new ArrayList();

	/**
	 * onCreateOptionsMenu inflates the action menu only when this is true and a map object is set.
	 */
	private boolean actionMenuVisible;

	private MapObject mapObject;
	private int mapObjectIndex;

	private static ArrayList defaultFragmentClasses() {
		ArrayList<Class> fragmentList = new ArrayList<>();
		fragmentList.add(PrefMainFragment.class);
		return fragmentList;
	}

	private RequestHelper requestHelper;

	@Override
	protected Class getFragmentClass() {
		return PrefMainFragment.class;
	}

	public void openFragment(Class fragmentClass, String title, Bundle args) {
		int fragmentContentId = getFragmentContentResId();
		// Fails fast when the container view is missing, since replace would have nowhere to put
		// the fragment.
		if (fragmentContentId <= 0 || findViewById(fragmentContentId) == null) {
			throw new IllegalStateException("Fragment can't be added, since getFragmentContentResId() isn't implemented or returns wrong resourceId.");
		}

		String tag = fragmentClass.getName();

		Fragment instantiate = Fragment.instantiate(this, fragmentClass.getName(), args);

		// commitAllowingStateLoss lets the transaction run even after state is saved, as the
		// delayed deep-link call may do; executePendingTransactions applies it at once, so the new
		// fragment is in place before the title and icon change.
		getSupportFragmentManager()
		        .beginTransaction()
		        .replace(fragmentContentId, instantiate, tag)
		        .addToBackStack(null)
		        .commitAllowingStateLoss();

		getSupportFragmentManager().executePendingTransactions();

		// A title is pushed only when the toolbar already shows one; a null title leaves both the
		// toolbar text and titleStack unchanged.
		if (title != null) {
			Toolbar tb = getToolbar();
			if (tb != null && tb.getTitle() != null) {
				titleStack.add(tb.getTitle().toString());
				tb.setTitle(title);
			}
		}

		Toolbar tb = getToolbar();
		if (tb != null) {
			UIHelper.setHomeAsUpIcon(tb);
		}

		// Pushed after the transaction, so the last entry matches the fragment now in the
		// container.
		fragmentClasses.add(fragmentClass);
	}

	public void requestBluetoothAccess() {
		// The helper is created on the first request and reused afterwards.
		if (requestHelper == null) {
			requestHelper = new RequestHelper(this);
		}
		requestHelper.requestBluetoothPermission();
	}

	public void setMapObject(MapObject mMapObject, int mapObjectIndex) {
		this.mapObject = mMapObject;
		this.mapObjectIndex = mapObjectIndex;
	}

	/**
	 * invalidateOptionsMenu makes the system call onCreateOptionsMenu again, so the share menu
	 * follows the new flag and object.
	 */
	public void setMapObjectWithMenu(boolean enableMenu, MapObject mMapObject, int mapObjectIndex) {
		actionMenuVisible = enableMenu;
		this.mapObject = mMapObject;
		this.mapObjectIndex = mapObjectIndex;
		invalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are routed by request code: 4002 goes straight to IapBilling, while for 2001 a
		// response code of 0 switches billing to test mode and 60054 shows a message; other codes
		// and a null data intent are ignored.
		if (requestCode == 4002)
			IapBilling.handleIntent(data);

		else if (requestCode == 2001) {
			if (data != null) {
				int resultCode1 = IapBilling.getResponseCode(data);
				if (resultCode1 == 0) {
					IapBilling.setTestMode(true);
				} else if (resultCode1 == 60054) {
					UIHelper.showMessageDialog(this, 0, "Purchase in that area is not supported");
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The shown fragment gets the first chance, and the cast requires it to implement
		// BackPressHandler.
		Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContentResId());
		if (((BackPressHandler) fragment).onBackPressed()) {
			return; // do not execute further on backPressed() if event was handled
		}

		boolean exit = false;

		//КОСТЫЛЬ, чтобы при нажатии Back на корневой фрагмент настройки закрывались, а не переходили в главное меню
		if (fragmentClasses.size() == 1 && exitOnBack) {
			exit = true;
		}

		// Pops the shown class but never the root; for example [main, userData] becomes [main],
		// and the branch below then shows the power-off icon.
		if (fragmentClasses.size() > 1) {
			fragmentClasses.remove(fragmentClasses.size() - 1);
		}

		if (fragmentClasses.size() > 1) {
			Toolbar tb = getToolbar();
			if (tb != null) {
				UIHelper.setHomeAsUpIcon(tb);
			}
		} else {
			Toolbar tb = getToolbar();
			if (tb != null) {
				UIHelper.setPowerOffIcon(tb);
			}
		}

		if (titleStack.size() > 0) {
			Toolbar tb = getToolbar();
			tb.setTitle((CharSequence) titleStack.get(titleStack.size() - 1));
			titleStack.remove(titleStack.size() - 1);
		}

		// Exiting stops the service only when background work is enabled, stops the background
		// tracker, then shuts the application down; otherwise the default handling pops the
		// fragment back stack.
		if (exit) {
			if (AppPreferences.isWorkBackground()) {
				MainServiceTrigger.stopService();
			}
			NavApplication.backgroundTracker().stop();
			ExitActivity.exitApplicationWithSystem(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean useColorStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ads.ShowMyMsg(this);
		super.onCreate(savedInstanceState);
		Toolbar tb = getToolbar();
		if (tb != null) {
			UIHelper.setPowerOffIcon(tb);
		}

		// Launch extras can open a deeper page at once: the user-data flag opens the collections
		// in folder mode with the passed folder id and object index, which getInt gives as 0 when
		// absent. The purchase flag opens the paid-features page, and when both flags are set both
		// pages open in that order.
		BaseBundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("userDataModeAutoExpand")) {
			Bundle bundle = new Bundle();

			bundle.putBoolean("userDataModeAutoExpand", true);
			bundle.putInt("userDataModeFolderId", extras.getInt("userDataModeFolderId"));
			bundle.putInt("userDataModeObjectIndex", extras.getInt("userDataModeObjectIndex"));
			bundle.putInt("userDataMode", PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_FOLDERS.getValue());

			openFragment(PrefUserDataFragment.class, getString(R.string.op_my_collections), bundle);
		}

		if (extras != null && extras.getBoolean("SettingsShowPurchase")) {
			openFragment(PrefIABFragment.class, getString(R.string.iap_paid_features), null);
		}
		
        // A data string starting with the scheme opens the paid-features page, posted through
        // BackgroundExecutor with a 2000 ms delay.
        if (getIntent() != null && getIntent().getDataString() != null && getIntent().getDataString().startsWith("yourappscheme")) {
            BackgroundExecutor.postDelayed(() -> openFragment(PrefIABFragment.class, getString(R.string.iap_paid_features), null), 2000L);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating keeps the menu empty until setMapObjectWithMenu enables
		// it with an object.
		if (!actionMenuVisible) {
			return true;
		}

		if (mapObject == null) {
			return true;
		}

		getMenuInflater().inflate(R.menu.action_menu, menu);

		// Set up the share action provider
		MenuItem shareItem = menu.findItem(R.id.action_share);
		shareItem.setVisible(actionMenuVisible);
		SuggestShareMapObjectActionProvider shareActionProvider = (SuggestShareMapObjectActionProvider) MenuItemCompat.getActionProvider(shareItem);
		// Type 3 gets a single review entry; any other type gets the export formats, with the
		// plain-text option first only for type 2.
		if (mapObject.getType() != 3) {
			shareActionProvider.setActivity(this);
			shareActionProvider.setMapObject(mapObject);
			shareActionProvider.setMapObjectIndex(mapObjectIndex);
			shareActionProvider.setListTitle(getString(R.string.ud_choose));
			List<String> topList = new ArrayList<>();
			if (mapObject != null && mapObject.getType() == 2) {
				topList.add(getString(R.string.ud_save_as_text));
			}
			topList.add(getString(R.string.ud_save_as_gpx_wpt));
			topList.add(getString(R.string.ud_save_as_gpx_trk));
			topList.add(getString(R.string.ud_save_as_kml));
			topList.add(getString(R.string.ud_save_as_csv));
			shareActionProvider.setTopList(topList);
		} else if (mapObject.getType() == 3) {
			shareActionProvider.setActivity(this);
			shareActionProvider.setMapObject(mapObject);
			shareActionProvider.setMapObjectIndex(mapObjectIndex);
			shareActionProvider.setListTitle(getString(R.string.ud_choose));
			List<String> topList = new ArrayList<>();			
			topList.add(getString(R.string.newCameraReview));
			shareActionProvider.setTopList(topList);
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press resets the flag, so a clear from an earlier back press does not carry
		// over to later ones.
		exitOnBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onKeyDown(keyCode, event);
			// With only the root listed, exitOnBack is cleared, so an onBackPressed that runs
			// after this does not exit the application.
			if (fragmentClasses.size() == 1) {
				exitOnBack = false;
			}
			// The back key is reported as consumed; any other key returns false without reaching
			// super.
			return true;
		}
		return false;
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		String title = null;
		// A preference without a title passes null, so openFragment leaves the toolbar title and
		// titleStack alone.
		if (!TextUtils.isEmpty(pref.getTitle())) {
			title = pref.getTitle().toString();
		}
		try {
			// The fragment class is loaded by name; an unknown name is only logged, and true is
			// returned either way.
			openFragment(Class.forName(pref.getFragment()), title, pref.getExtras());
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
		Bundle args = new Bundle();
		// A nested screen reopens the current fragment class with ARG_PREFERENCE_ROOT set to the
		// screen's key, so the new instance shows that subtree and the same class is pushed again
		// onto fragmentClasses.
		args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
		openFragment((Class) fragmentClasses.get(fragmentClasses.size() - 1), pref.getTitle().toString(), args);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the default handling, the results are also passed to PermissionHelper.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.act_preference;
	}
}
