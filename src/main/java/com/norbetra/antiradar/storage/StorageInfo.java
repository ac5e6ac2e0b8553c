/*
 * Describes one storage location by its path, stored without a trailing slash, and its free byte
 * count; equality compares the path alone, so two scans of the same mount match whatever their
 * free space.
 */
package com.norbetra.antiradar.storage;

public class StorageInfo
{
  private final String path;
  public final long freeBytes;

  StorageInfo(String path, long freeBytes)
  {
    // Only the last slash is cut, so "/sdcard/" becomes "/sdcard", and getRootPath adds it back.
    if (path.endsWith("/"))
      this.path = path.substring(0, path.lastIndexOf("/"));
    else
      this.path = path;
    this.freeBytes = freeBytes;
  }

  public String getMapsFolder()
  {
    return (path + "/Radar Aniqlovchi/");
  }

  public String getRootPath()
  {
    if (path.endsWith("/"))
      return path;

    return (path + "/");
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == this)
      return true;

    if (o == null || !(o instanceof StorageInfo))
      return false;

    StorageInfo other = (StorageInfo) o;
    return path.equals(other.path);
  }

  @Override
  public String toString()
  {
    return path + ", " + freeBytes;
  }

  @Override
  public int hashCode()
  {
    return 0;
  }
}
