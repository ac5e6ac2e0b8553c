package com.norbetra.antiradar.storage;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.util.SystemHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * File and storage helpers used when choosing and moving the map storage.
 */
public class StorageUtils
{
  /**
   * A storage is usable when its folder exists and can be written.
   */
  public static boolean isStorageUsable(String path)
  {
    File dir = new File(path);
    // A missing path is not a directory, so it is not usable.
    return dir.isDirectory() && dir.canWrite();
  }

  public static long getFreeBytes(String path)
  {
    return SystemHelper.getAvailableBytes(path);
  }

  /**
   * The storage holding the current writable folder, which is its maps folder.
   */
  public static String getCurrentStoragePath()
  {
    // One level up from the writable folder: for /a/b/maps this gives /a/b.
    return new File(NavigationEngine.nativeGetWritableFolder()).getParent();
  }

  public static long getCurrentFreeBytes()
  {
    return getFreeBytes(getCurrentStoragePath());
  }

  /**
   * Adds the app's folder on every mounted external storage.
   */
  public static void collectMountPoints(Set<String> storages)
  {
    // Entries are null for a storage that is not mounted now.
    for (File dir : NavApplication.get().getExternalFilesDirs(null))
      if (dir != null)
        storages.add(dir.getAbsolutePath());
  }

  /**
   * Adds the paths, relative to dir and starting with prefix, of the files below dir that the
   * filter accepts.
   */
  public static void collectFiles(File dir, String prefix, FilenameFilter filter, List<String> result)
  {
    // Null when dir is not a directory or cannot be read; nothing is added then.
    File[] files = dir.listFiles();
    if (files == null)
      return;
    for (File file : files)
    {
      if (file.isDirectory())
        collectFiles(file, prefix + file.getName() + File.separator, filter, result);
      else if (filter.accept(dir, file.getName()))
        result.add(prefix + file.getName());
    }
  }

  public static void copyFile(File source, File dest) throws IOException
  {
    InputStream in = new FileInputStream(source);
    try
    {
      // Opened inside the outer try, so the input is closed even when dest cannot be created.
      OutputStream out = new FileOutputStream(dest);
      try
      {
        // Copies in 64 KiB chunks until read reports the end.
        byte[] buffer = new byte[65536];
        int len;
        while ((len = in.read(buffer)) > 0)
          out.write(buffer, 0, len);
      }
      finally
      {
        out.close();
      }
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Deletes the given files, which lie below dir.
   */
  public static void deleteFiles(File dir, File[] files)
  {
    // Null entries are skipped; a file that cannot be deleted is left without notice.
    for (File file : files)
      if (file != null)
        file.delete();
  }

  /**
   * The size of the map files in the current writable folder, which a move has to copy.
   */
  public static long getDataSize()
  {
    File mapsDir = new File(NavigationEngine.nativeGetWritableFolder());
    List<String> files = new ArrayList<String>();
    collectFiles(mapsDir, "", StorageManager.mapFileFilter, files);
    long size = 0;
    for (String file : files)
      size += new File(mapsDir, file).length();
    return size;
  }
}
