/*
 * Builds a list of usable storages (an optional override, the current writable folder, the app
 * data directory and the mount points), tracks which of them is selected, and moves the map.dat
 * files between their maps folders. A move runs on a pool thread behind a spinner dialog, then
 * reports through a MovingListener and rescans the list. register must run first, because it
 * stores the activity used for dialogs and installs a media receiver that rescans and notifies the
 * list listener. optimizeStorage uses the same move path to leave an unusable writable folder.
 */
package com.norbetra.antiradar.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import app.threads.BackgroundExecutor;
import app.threads.ThreadPools;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.MovingListener;
import com.norbetra.antiradar.downloader.AssetType;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Manages the storages that can hold the map files and moves the maps between them.
 */
public class StorageManager
{
  /**
   * Result codes from moveMapFiles, passed on to MovingListener.movingFailed;
   * ERR_OPTIMIZE_NOT_ENOUGH_FREE_SPACE comes only from relocateIfNeeded.
   */
  public static final int OPERATION_SUCCESS = 0;
  public static final int ERR_FILE_IN_USE = 2;
  public static final int ERR_NOT_ENOUGH_FILES = 4;
  public static final int ERR_OPTIMIZE_NOT_ENOUGH_FREE_SPACE = 6;

  private BroadcastReceiver mediaReceiver;
  private Activity m_activity;
  private OnStorageListChangedListener listener;
  /**
   * Stays -1 when the current writable folder was not usable in the last scan; selectStorage then
   * moves with a null source.
   */
  private int m_selectedStorageIndex = -1;
  private final List<StorageInfo> m_storages = new ArrayList<StorageInfo>();
  private MovingListener movingObserver;

  public interface OnStorageListChangedListener {
    public void onStorageListChanged(List<StorageInfo> storages, int selectedIndex);
  }

  public String resolvePath(String path) {
    return path;
  }

  private void addStorage(StorageInfo s)
  {
    // contains relies on StorageInfo.equals, so a path reached twice (for example a mount point
    // that is also the data directory) keeps only its first, earlier-ordered entry.
    if (s != null && !m_storages.contains(s))
      m_storages.add(s);
  }

  /**
   * Returns null for a missing, non-directory, unwritable or unusable folder, for zero free bytes,
   * or when a probe throws IllegalArgumentException; addStorage drops the null.
   */
  private static StorageInfo createStorage(String path)
  {
    try
    {
      final File p = new File(path + '/');
      if (p.exists() && p.isDirectory() && p.canWrite() && StorageUtils.isStorageUsable(path))
      {
        final long availableBytes = StorageUtils.getFreeBytes(path);
        if (availableBytes > 0)
          return new StorageInfo(path, availableBytes);
      }
    }
    catch (final IllegalArgumentException ignored)
    {
    }

    return null;
  }

  /**
   * Only files named exactly map.dat are collected for moving; anything else in the maps folder
   * stays where it is.
   */
  static final FilenameFilter mapFileFilter = new FilenameFilter() {
	  @Override
	public boolean accept(File dir, String filename) {
		return filename.equals("map.dat");
	}
  };

  /**
   * A null source fails with ERR_NOT_ENOUGH_FILES before any file is touched. Otherwise every
   * map.dat is copied first, and the source files are deleted only after all copies succeed.
   */
  private static int moveMapFiles(StorageInfo dest, StorageInfo source)
  {
    final String destDir = dest.getMapsFolder();

    if (source == null)
      return ERR_NOT_ENOUGH_FILES;

    WebAssetManager.nativeRemoveAllImages();

    File srcDir = new File(source.getMapsFolder());
    File dstDir = new File(destDir);
    // mkdir creates only the last folder level; the per-file parents are created with mkdirs in
    // the copy loop.
    if (!(dstDir.exists()))
      dstDir.mkdir();
    List<String> srcFilesRet = new ArrayList<String>();;
    StorageUtils.collectFiles(srcDir, "", mapFileFilter, srcFilesRet);

    File[] srcFilesList = new File[srcFilesRet.size()];
    File[] dstFilesList = new File[srcFilesRet.size()];

    // Each collected entry is joined to both folders, so an entry "a/map.dat" maps
    // srcDir/a/map.dat to dstDir/a/map.dat.
    for (int n=0;n<srcFilesRet.size();n++) {
        srcFilesList[n] = new File(srcDir.getAbsolutePath() + File.separator+ srcFilesRet.get(n));
        dstFilesList[n] = new File(dstDir.getAbsolutePath() + File.separator+ srcFilesRet.get(n));
    }


    final int srcLen = srcFilesList.length;
    try
    {
      for (int i = 0; i < srcLen; i++) {
          // Copying file 'srcFilesList[i]' to 'dstFilesList[i]'
          File pp = dstFilesList[i].getParentFile();
          if (pp != null)
              pp.mkdirs();
          StorageUtils.copyFile(srcFilesList[i], dstFilesList[i]);
      }
    }
    catch (final IOException e)
    {
      e.printStackTrace();
      // Rollback removes only the destination copies; the source files and the writable folder
      // setting are left as they were.
      StorageUtils.deleteFiles(dstDir, dstFilesList);
      return ERR_FILE_IN_USE;
    }

    // Now when all files are copied, switch to the new folder and delete the old files.
    Runnable task = new Runnable() {
      @Override
      public void run() {
        // The saved setting and the native engine switch to the new folder before the map assets
        // are rescanned there.
        Setting.setWritableFolder(destDir);
        NavigationEngine.nativeSetWritableFolder(destDir);
        WebAssetManager.INSTANCE.scanFolder(AssetType.assetMap, true);
      }
    };
    BackgroundExecutor.post(task);

    StorageUtils.deleteFiles(srcDir, srcFilesList);
    return OPERATION_SUCCESS;
  }

  /**
   * Rescans with the current storage path as primary and no override; no listener is notified
   * here.
   */
  private void refreshStorages()
  {	  
    scanStorages(StorageUtils.getCurrentStoragePath(), null);
  }
  
  /**
   * Relocation runs only when the writable folder differs from the resource folder and is not
   * usable. The first listed storage with more free space wins: with 100 MB free now and storages
   * of 50 MB and 200 MB, the 200 MB one is chosen. If nothing qualifies, movingFailed is reported;
   * if no move is needed, the observer is never called.
   */
  private void relocateIfNeeded(final Context ctx, final MovingListener observer)
  {
    String resourceFolder = NavigationEngine.nativeGetResourceFolder();
    String writableFolder = NavigationEngine.nativeGetWritableFolder();

    if (!resourceFolder.equals(writableFolder) && !StorageUtils.isStorageUsable(writableFolder))
    {
      long free = StorageUtils.getCurrentFreeBytes();
      refreshStorages();

      for (StorageInfo s : m_storages)
      {
        if (s.freeBytes > free)
        {
          // The source's free byte count of 0 does not matter, because moveMapFiles reads only its
          // maps folder.
          moveWithProgress(ctx, observer, s, new StorageInfo(StorageUtils.getCurrentStoragePath(), 0), R.string.android_storage_optimization_in_progress);
          return;
        }
      }
      observer.movingFailed(ERR_OPTIMIZE_NOT_ENOUGH_FREE_SPACE);
    }
  }

  private static IntentFilter createMediaFilter()
  {
    final IntentFilter filter = new IntentFilter();

    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    filter.addAction(Intent.ACTION_MEDIA_EJECT);
    filter.addAction(Intent.ACTION_MEDIA_SHARED);
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
    filter.addAction(Intent.ACTION_MEDIA_CHECKING);
    filter.addAction(Intent.ACTION_MEDIA_NOFS);
    // Media broadcasts carry file: data URIs, and a filter without this scheme would not match
    // them.
    filter.addDataScheme("file");
    return filter;
  }

  /**
   * The list order is override, current folder, data directory, then mount points in HashSet
   * order, which is unspecified.
   */
  private void scanStorages(final String curWritableDir, final String writableDirOverride)
  {
    Set<String> storages = new HashSet<String>();
    StorageUtils.collectMountPoints(storages);

    m_storages.clear();

    if (writableDirOverride != null)
      addStorage(createStorage(writableDirOverride));

    final StorageInfo primaryStorage = createStorage(curWritableDir);
    addStorage(primaryStorage);
    addStorage(createStorage(SystemHelper.getDataDirPath()));

    for (final String path : storages)
      addStorage(createStorage(path));

    // Selection is matched by path, so it follows the current writable folder across rescans.
    m_selectedStorageIndex = m_storages.indexOf(primaryStorage);

    if (m_selectedStorageIndex == -1)
    {
      for (StorageInfo s : m_storages)
      {
      }
    }
  }

  private void moveMapsToStorage(final StorageInfo from, final StorageInfo to)
  {
    // Rescans before forwarding the result, so movingObserver sees the updated list.
    MovingListener observer = new MovingListener()
    {
      @Override
      public void movingCompleted(String localPath)
      {
        refreshStorages();
        if (movingObserver != null)
          movingObserver.movingCompleted(localPath);
      }

      @Override
      public void movingFailed(int reason)
      {
        refreshStorages();
        if (movingObserver != null)
          movingObserver.movingFailed(reason);
      }
    };

    // Note the argument order: the destination comes before the source.
    moveWithProgress(m_activity, observer, to, from, R.string.mm_need_time);
  }

  private void moveWithProgress(Context ctx, final MovingListener observer, final StorageInfo to, final StorageInfo from, int message)
  {
    final ProgressDialog dialog = new ProgressDialog(ctx);
    dialog.setMessage(ctx.getString(message));
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);
    dialog.show();

    // Move maps in background thread.
    ThreadPools.getExecutor().execute(new Runnable()
    {
      @Override
      public void run()
      {
        final int result = moveMapFiles(to, from);
        BackgroundExecutor.post(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              // Errors while dismissing are swallowed so that the observer is still notified.
              if (dialog.isShowing())
                dialog.dismiss();
            }
            catch (Exception ignored)
            {
            }

            if (result == OPERATION_SUCCESS)
              observer.movingCompleted(to.getRootPath());
            else
              observer.movingFailed(result);

            refreshStorages();
          }
        });
      }
    });
  }

  /**
   * index refers to the list from the last scan. If the maps folder cannot be created, the method
   * returns without moving or reporting anything. When needScanAndReload is set, a confirmation is
   * shown first, and Cancel closes it without moving.
   */
  public void selectStorage(int index, boolean needScanAndReload)
  {
    final StorageInfo oldStorage = (m_selectedStorageIndex != -1 ? m_storages.get(m_selectedStorageIndex) : null);
    final StorageInfo newStorage = m_storages.get(index);

    // create dir if it doesn't exist already
    final File p = new File(newStorage.getMapsFolder());
    if (!p.exists() && !p.mkdirs())
      return;

    if (needScanAndReload)
    {
      new AlertDialog.Builder(m_activity)
          .setCancelable(false)
          .setTitle(R.string.mm_move_maps_q)
          .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              moveMapsToStorage(oldStorage, newStorage);
            }
          })
          .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              dialog.dismiss();
            }
          })
          .create().show();
    }
    else
      moveMapsToStorage(oldStorage, newStorage);
  }

  /**
   * setStorageOptimization is recorded only on success, so after a failure the next call tries
   * again.
   */
  public void optimizeStorage(final Activity activity) {
    if (Setting.isStorageOptimization())
      return;

    relocateIfNeeded(activity, new MovingListener() {
      @Override
      public void movingCompleted(String newMapsPath) {
        Setting.setStorageOptimization();

        UIHelper.showMessageDialog(activity, R.string.android_storage_optimization_complete,"");
      }

      @Override
      public void movingFailed(int errorCode) {
        UIHelper.showMessageDialog(activity,R.string.android_storage_optimization_failed,"");
      }
    });
  }

  public boolean hasMultipleStorages()
  {
    return (m_storages.size() > 1);
  }

  public int getSelectedIndex()
  {
    return m_selectedStorageIndex;
  }

  /**
   * Returns the live list, which every rescan clears and refills.
   */
  public List getStorages()
  {
    return m_storages;
  }

  /**
   * The initial scan does not call the list listener; only later media broadcasts do.
   */
  public void register(Activity a, OnStorageListChangedListener l, MovingListener movingListener)
  {
    m_activity = a;
    listener = l;
    movingObserver = movingListener;

    mediaReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        refreshStorages();
        if (listener != null)
          listener.onStorageListChanged(m_storages, m_selectedStorageIndex);
      }
    };

    m_activity.registerReceiver(mediaReceiver, createMediaFilter());

    // Initialize storages list
    refreshStorages();
  }

  /**
   * Only the first call after register unregisters; m_activity and movingObserver are kept.
   */
  public void unregister()
  {
    if (mediaReceiver != null)
    {
      m_activity.unregisterReceiver(mediaReceiver);

      mediaReceiver = null;
      listener = null;
    }
  }
}
