/*
 * Drives a banner in MainActivity that offers one downloadable asset. When the observer reports a
 * map update, the asset is picked from WebAssetManager.findUnitToDownload. Every asset callback
 * and button press then funnels into refreshView, which shows or hides the whole banner and
 * switches between a progress circle and the download and later buttons. registerListeners and
 * unregisterListeners must be called in pairs. The asset stays null, and the banner is not
 * refreshed, until the first map update arrives.
 */
package com.norbetra.antiradar.downloader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.downloader.WebAssetUnit.WebAssetState;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.CircleProgress;

import java.util.Locale;

import uz.radaraniqlovchi.azizbek.R;

public class SuggestDownloader implements MainActivity.LeftAnimationTrackListener {
	private final View rootView;
	private final TextView parentText;
	private final TextView titleText;
	private final TextView sizeText;

	private final CircleProgress circleProgress;
	private final TextView downloadButton;
	private final Button laterButton;

	private final MainActivity activity;

	/**
	 * Null means nothing is offered; every handler checks it first, and refreshView then hides the
	 * root view.
	 */
	private WebAssetUnit asset;

	public SuggestDownloader(final MainActivity activity) {
		this.activity = activity;
		rootView = activity.findViewById(R.id.suggested_downloader);
		parentText = rootView.findViewById(R.id.downloader_parent);
		titleText = rootView.findViewById(R.id.downloader_title);
		sizeText = rootView.findViewById(R.id.downloader_size);
		View downloaderControlsView = rootView.findViewById(R.id.downloader_controls_frame);
		circleProgress = downloaderControlsView.findViewById(R.id.circle_downloader_progress);
		downloadButton = downloaderControlsView.findViewById(R.id.download_button);
		laterButton = rootView.findViewById(R.id.later_button);

		circleProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (asset != null) {
					asset.cancelDownload();
				}
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (asset != null) {
					WebAssetManager.INSTANCE.requestDownload(asset, activity);
				}
			}
		});

		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing resets the voice flag for all voice assets. For the asset named
				// ImonaVoice (matched case-insensitively) it also resets the Imona flag. The asset
				// is then dropped, so the banner hides until the next map update picks one again.
				if (asset != null) {
					WebAssetUnit.resetVoiceFlag(AssetType.assetVoice);
					if (asset.getName().equalsIgnoreCase("ImonaVoice")) {
						WebAssetUnit.resetImonaFlag(AssetType.assetVoice);
					}
					asset = null;
					refreshView();
				}
			}
		});
	}

	@SuppressWarnings("RedundantIfStatement")
	private void refreshView() {
		boolean isVisible = asset != null;
		if (isVisible) {
			boolean downloadQueued = asset.getState() == WebAssetState.StateQueue;
			// Despite the name, this is true while bytes are actually being fetched, in either a
			// first download or an update download.
			boolean downloadPaused = (asset.getState() == WebAssetState.StateDownloading || asset.getState() == WebAssetUnit.WebAssetState.StateUpdateDownloading);

			// Only voice assets count as needing an update, so a map asset in
			// StateDownloadedNeedUpdate falls through to hidden.
			boolean needUpdate = (asset.getAssetType() == AssetType.assetVoice &&
					(asset.getState() == WebAssetState.StateUpdateDownloading || asset.getState() == WebAssetState.StateDownloadedNeedUpdate));
			boolean verifying = asset.isVerifying();
			// The banner stays visible when the asset is queued, verifying, downloading, a voice
			// needing an update, or not yet downloaded; every other state hides it. For example, a
			// voice asset in StateDownloadedNeedUpdate is visible with the download button
			// relabelled as update, while the same state on a map asset hides the banner.
			if (downloadQueued || verifying || downloadPaused || needUpdate || asset.getState() == WebAssetState.StateNone) {
				isVisible = true;
			} else {
				isVisible = false;
			}
			if (isVisible) {
				boolean activeItem = asset.isActive();

				// Show circle progress while downloading, queued or verifying
				UIHelper.setVisibleOrGone(downloadPaused || verifying || downloadQueued, circleProgress);
				// Show download button only when not downloading, queued or verifying
				UIHelper.setVisibleOrGone(!downloadPaused && !downloadQueued && !verifying, downloadButton);
				// Show Later button only when not downloading, queued or verifying and it is a voice item
				UIHelper.setVisibleOrGone(!downloadPaused && !downloadQueued && !verifying && asset.getAssetType() == AssetType.assetVoice, laterButton);
				// Show parent item name
				UIHelper.setVisibleOrGone(activeItem, parentText);
				// The parent name comes from a string resource named after the asset. A missing
				// resource (id not above zero) blanks the text instead of failing.
				if (activeItem) {
					int resId = UIHelper.getStringResId(activity.getApplicationContext(), asset.getName());
					if (resId > 0) {
						parentText.setText(activity.getApplicationContext().getString(resId));
					} else {
						parentText.setText("");
					}
				}
				// These items show their own name as title instead of the group name
				if (asset.getName().equalsIgnoreCase("RURepublicOfCrimea") ||
						asset.getName().equalsIgnoreCase("UARepublicOfCrimea")) {
					int resId = UIHelper.getStringResId(activity.getApplicationContext(), asset.getName());
					if (resId > 0) {
						titleText.setText(activity.getApplicationContext().getString(resId));
					} else {
						titleText.setText("");
					}
				} else {
					int resId = UIHelper.getStringResId(activity.getApplicationContext(), asset.getGroup());
					if (resId > 0) {
						titleText.setText(activity.getApplicationContext().getString(resId));
					} else {
						titleText.setText("");
					}
				}

				String sizeString;
				// Progress is a fraction scaled to a whole percent: a progress of 0.37 sets the
				// circle to 37 and the text to the downloading label followed by 37%.
				if (verifying) {
					circleProgress.setProgress((int) (asset.progress * 100.0));
					sizeString = activity.getString(R.string.mm_verifying);
				} else if (downloadPaused) {
					circleProgress.setProgress((int) (asset.progress * 100.0));
					sizeString = String.format(Locale.US, "%1$s %2$d%%", activity.getString(R.string.mm_downloading), (int) (asset.progress * 100.0));
				} else if (downloadQueued) {
					sizeString = activity.getString(R.string.mm_queue);
				} else {
					sizeString = StringHelper.formatSize(asset.getFileSize());
					// The button is relabelled only on this branch, since it is hidden in every
					// other one.
					downloadButton.setText(asset.getState() == WebAssetState.StateDownloadedNeedUpdate ? R.string.op_update_voice : R.string.mm_download);
				}

				sizeText.setText(sizeString);
			}
		}

		UIHelper.setVisibleOrGone(isVisible, rootView);
	}

	private final WebAssetManager.AssetCallback assetCallback = new WebAssetManager.AssetCallback() {
		@Override
		public void onProgress(String id, float downloaded) {
			// Any asset's progress or status triggers a refresh, whatever its id, because the view
			// re-reads its own asset's state each time.
			if (asset != null) {
				refreshView();
			}
		}

		@Override
		public void onStatusChanged(WebAssetState state, String id) {
			if (asset == null) {
				return;
			}
			refreshView();
		}
	};

	private final NavApplication.MapUpdatedObserver mapUpdatedObserver = new NavApplication.MapUpdatedObserver() {
		@Override
		public void mapUpdated() {
			// Each map update replaces the offered asset, even one the user dismissed with the
			// later button.
			asset = WebAssetManager.INSTANCE.findUnitToDownload();
			refreshView();
		}
	};

	public void unregisterListeners() {
		WebAssetManager.INSTANCE.removeStatusCallback(assetCallback);
		NavApplication.get().removeObserver(mapUpdatedObserver);
	}

	public void registerListeners() {
		WebAssetManager.INSTANCE.setStatusCallback(assetCallback);
		NavApplication.get().addObserver(mapUpdatedObserver);
	}

	@Override
	public void onTrackStarted(boolean collapsed) {

	}

	@Override
	public void onTrackLeftAnimation(float offset) {
		// Shifts the banner by the left panel's animation offset; the root view's layout params
		// must be MarginLayoutParams or the cast fails.
		ViewGroup.MarginLayoutParams marginLayoutParams =
				(ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
		marginLayoutParams.leftMargin = (int) offset;
		rootView.setLayoutParams(marginLayoutParams);
	}

	@Override
	public void onTrackFinished(boolean collapsed) {

	}
}
