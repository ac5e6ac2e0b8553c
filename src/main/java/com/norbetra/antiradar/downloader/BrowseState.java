package com.norbetra.antiradar.downloader;

/**
 * One saved level of the downloader list: the unit it was entered for and the scroll position to
 * restore when going back.
 */
class BrowseState
{
  /**
   * All fields are final: a saved level never changes, and going back restores position and offset
   * exactly as stored.
   */
  final WebAssetUnit unit;
  final boolean atTopLevel;
  final int position;
  final int offset;

  BrowseState(WebAssetUnit unit, boolean atTopLevel, int position, int offset)
  {
    this.unit = unit;
    this.atTopLevel = atTopLevel;
    this.position = position;
    this.offset = offset;
  }
}
