package com.norbetra.antiradar.downloader;

/**
 * The kinds of downloadable assets. The index file numbers them from 1 in this order.
 */
public enum AssetType
{
  /**
   * Order matters: ordinal + 1 is the number in the index file, so new types go at the end.
   */
  assetMap,
  assetVoice;

  /**
   * Returns the type whose enum name is given, or assetMap for an unknown or null name.
   */
  public static AssetType fromName(String name)
  {
    for (AssetType type : values())
      if (type.name().equals(name))
        return type;
    return assetMap;
  }
}
