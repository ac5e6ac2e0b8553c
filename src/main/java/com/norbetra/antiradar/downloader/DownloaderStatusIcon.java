/*
 * Shows one of two views in a downloader row: while the unit downloads or verifies, the progress
 * circle; otherwise an icon chosen by the unit's state. The caller sets the two click listeners
 * once and calls update whenever the unit changes.
 */
package com.norbetra.antiradar.downloader;

import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.CircleProgress;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The status icon of a downloader row: a state icon, or a progress circle that cancels on tap
 * while the unit is downloading or verifying.
 */
public class DownloaderStatusIcon
{
  protected final ImageView mIcon;
  private final CircleProgress mProgress;

  public DownloaderStatusIcon(View frame)
  {
    mIcon = (ImageView) frame.findViewById(R.id.downloader_status);
    mProgress = (CircleProgress) frame.findViewById(R.id.downloader_progress_circle);
  }

  public DownloaderStatusIcon setOnIconClickListener(View.OnClickListener listener)
  {
    mIcon.setOnClickListener(listener);
    return this;
  }

  public DownloaderStatusIcon setOnCancelClickListener(View.OnClickListener listener)
  {
    mProgress.setOnClickListener(listener);
    return this;
  }

  /**
   * Returns the theme attribute of the icon for the unit's state.
   */
  protected int selectIcon(WebAssetUnit unit)
  {
    // Both queue states share one icon, and any state not listed here, including not downloaded,
    // gets the download icon.
    switch (unit.getState())
    {
      case StateDownloaded:
        return R.attr.downloader_checkmark;
      case StateDownloadedNeedUpdate:
        return R.attr.downloader_reload;
      case StateQueue:
      case StateUpdateQueue:
        return R.attr.downloader_queue;
      default:
        return R.attr.downloader_download;
    }
  }

  protected void updateIcon(WebAssetUnit unit)
  {
    // selectIcon gives a theme attribute, so it is resolved through the icon's theme into a
    // drawable resource before use.
    mIcon.setImageResource(ThemeUtils.resolveThemeResourceId(mIcon.getContext(), selectIcon(unit)));
  }

  public void update(WebAssetUnit unit)
  {
    boolean running = unit.isDownloadingState() || unit.isVerifying();
    // Exactly one of the two views is visible after this, so the cancel target and the state icon
    // never show together.
    UIHelper.setVisibleOrGone(running, mProgress);
    UIHelper.setVisibleOrGone(!running, mIcon);
    // The cast truncates: a progress of 0.425 sets the circle to 42.
    if (running)
      mProgress.setProgress((int) (unit.progress * 100.0));
    else
      updateIcon(unit);
  }
}
