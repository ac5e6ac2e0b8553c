/*
 * Defines the actions a downloader row can offer for a WebAssetUnit. Each constant carries an icon
 * and a title resource and has its own invoke body that acts on the unit and on the
 * WebAssetAdapter that owns it. Download and update entries hand the unit to
 * WebAssetManager.requestDownload with the owner's activity. Delete and cancel entries call the
 * unit directly. The two voice entries change the unit's selection flag and the AudioEngine voice,
 * then reload the adapter.
 */
package com.norbetra.antiradar.downloader;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.core.MapPoint;

import uz.radaraniqlovchi.azizbek.R;

public enum MenuItem {
	DOWNLOAD(R.drawable.bt_menu_additional, R.string.mm_download) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			WebAssetManager.INSTANCE.requestDownload(unit, owner.activity);
		}
	},
	DELETE_MAP(R.drawable.bt_menu_additional, R.string.mm_delete_map) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			deleteNode(unit);
		}

		private void deleteNode(final WebAssetUnit node) {
			node.deleteAsset();
		}
	},
	DELETE_VOICE(R.drawable.bt_menu_additional, R.string.op_delete_voice) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			unit.deleteAsset();
		}
	},
	CANCEL_MAP(R.drawable.bt_menu_additional, R.string.mm_cancel_download) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			unit.cancelDownload();
		}
	},
	CANCEL_VOICE(R.drawable.bt_menu_additional, R.string.op_cancel_downloading_voice) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			unit.cancelDownload();
		}
	},
	/**
	 * Opens MainActivity on a ShowMapPointTask at the center of the unit's bounding box, passing
	 * longitude before latitude. The activity that invoked it is finished unless it is
	 * MainActivity itself, so a separate list screen does not stay on the back stack.
	 */
	EXPLORE_MAP(R.drawable.bt_menu_additional, R.string.mm_show_on_map) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			MapPoint boundBoxCenter = unit.getBoundBox().getCenter();
			Intent intent = new Intent(owner.activity, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			intent.putExtra("show_on_map", new MainActivity.ShowMapPointTask(boundBoxCenter.getLon(), boundBoxCenter.getLat(), true));

			owner.activity.startActivity(intent);
			if (!(owner.activity instanceof MainActivity)) {
				owner.activity.finish();
			}
		}
	},
	UPDATE_MAP(R.drawable.bt_menu_additional, R.string.mm_update) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			WebAssetManager.INSTANCE.requestDownload(unit, owner.activity);
		}
	},
	UPDATE_VOICE(R.drawable.bt_menu_additional, R.string.op_update_voice) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			WebAssetManager.INSTANCE.requestDownload(unit, owner.activity);
		}
	},
	USE_VOICE(R.drawable.bt_menu_additional, R.string.op_use_voice) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			// The flag is set and the engine updated before reloadUnits, so the rebuilt rows
			// already show this voice as selected.
			unit.setVoiceSelected(true);
			AudioEngine.INSTANCE.selectVoice(unit.getLanguage(), unit.key);
			owner.reloadUnits();
		}
	},
	DO_NOT_USE_VOICE(R.drawable.bt_menu_additional, R.string.op_do_not_use_voice) {
		@Override
		void invoke(final WebAssetUnit unit, final WebAssetAdapter owner) {
			unit.setVoiceSelected(false);
			// Clears the engine's voice rather than selecting another, then reloads so no row
			// shows as selected.
			AudioEngine.INSTANCE.resetVoice();
			owner.reloadUnits();
		}
	};

	/**
	 * Read directly by other code in this package when a menu is built; every constant uses the
	 * same drawable.
	 */
	@DrawableRes
	final int icon;
	@StringRes
	final
	int title;

	MenuItem(final int icon, final int title) {
		this.icon = icon;
		this.title = title;
	}

	/**
	 * Each constant must override this; the adapter passed in supplies both the activity and the
	 * reload.
	 */
	abstract void invoke(WebAssetUnit unit, WebAssetAdapter owner);
}
