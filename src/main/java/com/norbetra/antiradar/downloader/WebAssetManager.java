/*
 * Keeps one shared catalog of downloadable map and voice units, grouped by region, and decides
 * when to fetch them. The catalog is filled from two sources: unit folders already on disk, found
 * by scanFolder, and a slash-separated index file downloaded from a server, read by readIndexFile
 * and later readIndexUpdates. initialize fixes the accepted format versions and the server list,
 * scans storage, reads the local index, starts a background thread that replaces and re-reads the
 * index, loads the update period and registers a location observer whose callback runs
 * checkForUpdates. Most queries walk regionIds and look up each region's list in unitsByRegion.
 * Downloads pass through requestDownload, which checks disk space and the two mutually exclusive
 * Crimea units before it starts or queues a unit.
 */
package com.norbetra.antiradar.downloader;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.UpdateStateObserver;
import com.norbetra.antiradar.core.IntVoicePhrase;
import com.norbetra.antiradar.core.MapFormat;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public enum WebAssetManager
{
  /**
   * The only constant; the enum makes the manager one process-wide instance that all callers
   * share.
   */
  INSTANCE;

  /**
   * Region keys in the order every query walks them. addUnit appends keys for new regions, and
   * readIndexFile rebuilds the list from the TreeMap keys, so after an index load the order is
   * sorted and case-sensitive.
   */
  final private List regionIds = new ArrayList();
  /**
   * Candidate base URLs filled by initialize; switchServer moves serverUrl to another entry of
   * this list.
   */
  final private List serverUrls = new ArrayList();
  /**
   * Listeners registered through setStatusCallback; addUnit attaches each of them to units created
   * later, so a listener also hears about units discovered after it registered.
   */
  final private List statusCallbacks = new ArrayList();
  /**
   * Set true by the update thread once its index download ends, whether it succeeded or not;
   * checkForUpdates does nothing until then.
   */
  private boolean updateFinished;
  /**
   * Set by readIndexFile and readIndexUpdates; the update thread uses it to choose between a first
   * load and a refresh.
   */
  private boolean indexLoaded;
  /**
   * Set at the end of scanFolder; loadIndex and refreshIndex return early until the disk scan has
   * run, so units found on disk exist before index lines are matched against them.
   */
  private boolean scanDone;
  private String serverUrl = "";
  /**
   * Highest map format major accepted; getVersion returns it, and units whose format major is
   * higher are skipped in the index or deleted from disk.
   */
  private int mapVersion;
  private int mapMinorVersion;
  /**
   * Highest voice format major accepted, used the same way as mapVersion through getVersion.
   */
  private int voiceVersion;
  private int voiceMinorVersion;
  /**
   * Used in the index URL path and as the exact format version a speedcams unit must carry to be
   * kept.
   */
  private int appMajorVersion;
  private int appMinorVersion;
  /**
   * When true, requestDownload queues a unit behind any running download instead of starting it at
   * once.
   */
  public boolean autoUpdate = true;
  /**
   * Creation date of the speedcams map unit found on disk, or 0 when none was found; each map scan
   * resets it before looking.
   */
  private long speedcamsDate;
  /**
   * Period code read by getUpdatePeriodSeconds; a stored 0 is replaced by 1 in loadSettings.
   */
  private int updatePeriod;
  /**
   * Time in seconds, on the same clock as SystemHelper.currentTimeSeconds, of the last automatic
   * update pass; it is persisted through Setting.
   */
  private double lastUpdateTime;
  private double initTime;
  /**
   * Number of sticky, downloaded units, recomputed by updateReadyCount after each index read.
   */
  private int readyCount;
  boolean downloadFinished;
  boolean downloadRunning;
  /**
   * Incremented by checkForUpdates for each automatic download candidate; the cap in that method
   * is checked against it.
   */
  int startedDownloads;
  /**
   * Maps a region key to an ArrayList of WebAssetUnit. Keys are sorted case-sensitively, while
   * findUnit matches them case-insensitively by scanning every key.
   */
  Map unitsByRegion = new TreeMap();

  /**
   * Engine operations on map images and packages, keyed by a path or by group and name;
   * nativeAddImage and nativeGetImageCreationDate are the ones this class calls.
   */
  public static native void nativeAddImage(String paramString1, String paramString2, String paramString3);

  public static native long nativeGetImageCreationDate(String paramString);

  public static native MapFormat nativeGetMapFormatVersion(String paramString);

  public static native MapFormat nativeGetMapVersion(String paramString);

  public static native long nativeGetPackageCreationDate(String paramString);

  public static native long nativeGetPackageFilesSize(String paramString);

  public static native MapFormat nativeGetPackageFormatVersion(String paramString);

  public static native MapFormat nativeGetPackageVersion(String paramString);

  public static native void nativeRemoveAllImages();

  public static native void nativeRemoveImage(String paramString1, String paramString2, String paramString3);

  public static native boolean nativeUnpackPackage(String paramString);

  public static native boolean nativeVerifyImageChecksum(String paramString);

  public static native boolean nativeVerifyPackageChecksum(String paramString);

  /**
   * Accepts a name only if it is a single path component: not "." or "..", with no platform
   * separator and no '/'. For example "Grp" passes, while ".." and "a\b" on a backslash platform
   * are rejected. readIndexFile applies it so that each index entry names exactly one folder level
   * under the storage root.
   */
  private static boolean isFolderName(String name)
  {
    return (!name.equals(".")) && (!name.equals("..")) && (name.indexOf(File.separatorChar) < 0) && (name.indexOf('/') < 0);
  }

  /**
   * Map units live in the engine's writable folder, and every other asset type lives in the app
   * files folder; scanFolder and new units both take their base folder from here.
   */
  private String getStorageFolder(AssetType paramAssetType)
  {
    if (paramAssetType == AssetType.assetMap)
      return NavigationEngine.nativeGetWritableFolder();
    return SystemHelper.getAppFilesDirPath();
  }

  /**
   * Reads the file line by line and returns true at the first line that contains the speedcams
   * unit name as a substring. A missing file gives false. The update thread uses this to reject a
   * downloaded index that lists no speedcams unit before it replaces the current one.
   */
  final boolean containsSpeedcams(String filePath) {
    Boolean ret = Boolean.valueOf(false);
    File file = new File(filePath);
    Scanner fileScanner = null;
    try {
      fileScanner = new Scanner(file);
      while (fileScanner.hasNextLine()) {
        String currentLine = fileScanner.nextLine();
        if (currentLine.contains("RussiaSpeedcams")) {
          ret = Boolean.valueOf(true);
          break;
        }
      }
      return ret.booleanValue();
    }
    catch (FileNotFoundException f)
    {
    }
    return false;
  }

  /**
   * Performs the first full index read, only after the disk scan and only while no index is loaded
   * yet. Any exception from parsing, such as a line with a short version field or a non-numeric
   * size, moves the manager to another server for the next download.
   */
  private void loadIndex()
  {
    if ((this.indexLoaded) || (!this.scanDone))
      return;
    try
    {
      readIndexFile();
    }
    catch (Exception ex)
    {
      switchServer();
    }
  }

  /**
   * A stored period of 0 is treated as unset: the period becomes 1, which is 1800 seconds, and
   * that value is saved back.
   */
  private void loadSettings()
  {
    this.updatePeriod = Setting.getAutoUpdatePeriod();
    if (this.updatePeriod == 0)
      setUpdatePeriod(1);
    this.lastUpdateTime = Setting.getAutoUpdateTime();
  }

  /**
   * Runs on each location update once the index is loaded and the update thread has finished. For
   * every unit with the notify flag whose area contains the engine's location center, it starts a
   * download when the unit has nothing yet, or when it needs an update and the period has elapsed.
   * For example, with code 1 (1800 s), a last update at 1000 and now at 2900, 1000 + 1800 < 2900,
   * so outdated units are fetched.
   */
  private void checkForUpdates()
  {
    if ((!this.indexLoaded) || (!this.updateFinished))
      return;
    double now = SystemHelper.currentTimeSeconds();
    boolean shouldNotify = this.lastUpdateTime + getUpdatePeriodSeconds() < now;
    MapPoint mapPoint = NavigationEngine.nativeGetLocationCenter();
    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      // Lists are taken without a null check, so every key in regionIds is expected to have a list
      // in unitsByRegion.
      ArrayList iterator2 = (ArrayList)unitsByRegion.get(iterator1.next());
      Iterator iterator3 = iterator2.iterator();
      while (iterator3.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)iterator3.next();
        if ((!unit.isNotify()) || (!unit.containsPoint(mapPoint)))
          continue;

        // Skips the unit unless its state is StateNone, or it is StateDownloadedNeedUpdate and the
        // update period has run out.
        if ((unit.getState() != WebAssetUnit.WebAssetState.StateNone) && ((unit.getState() != WebAssetUnit.WebAssetState.StateDownloadedNeedUpdate) || (!shouldNotify))) {
          continue;
        }
        // The counter grows even when the cap blocks the call, so later candidates still reset the
        // timestamp and clear downloadFinished without being downloaded.
        this.startedDownloads += 1;
        // at most 24 automatic downloads are started
        if (this.startedDownloads <= 24)
          requestDownload(unit, null);

        // Each candidate also moves the last update time to now, so outdated units wait a full
        // period before the next pass.
        this.downloadFinished = false;
        setLastUpdateTime(now);
      }
    }

    // Once the period has run out, the timestamp advances even if no unit qualified, so the next
    // due time becomes now plus the period.
    if (shouldNotify)
    {
      this.downloadFinished = false;
      setLastUpdateTime(now);
    }
  }

  private static void showNoDiskSpaceDialog(Activity paramActivity)
  {
    new AlertDialog.Builder(paramActivity).setTitle(R.string.app_name).setMessage(R.string.no_required_disk_space).setPositiveButton(android.R.string.ok, null).show();
  }

  /**
   * Converts the period code to seconds: 1 gives 1800 (30 minutes), 2 gives 43200 (12 hours), and
   * 3 leaves the switch to return 1,209,600 (14 days). Any other code gives 0, which makes
   * checkForUpdates treat the period as always elapsed.
   */
  private double getUpdatePeriodSeconds()
  {
    switch (this.updatePeriod)
    {
    default:
      return 0.0D;
    case 1:
      return 1800.0D;
    case 2:
      return 43200.0D;
    case 3:
    }
    return 1.2096E+006D;
  }

  /**
   * Sums the file sizes of the sticky, started units in the given unit's group; the group is
   * matched case-insensitively against the region keys.
   */
  public long getRegionSize(WebAssetUnit assetUnit)
  {
    long ret = 0L;
    Iterator j = this.regionIds.iterator();
    while (j.hasNext())
    {
      String key = (String)j.next();
      ArrayList unitsList = (ArrayList)unitsByRegion.get(key);
      if (!key.equalsIgnoreCase(assetUnit.getGroup()))
        continue;

      Iterator i = unitsList.iterator();
      while (i.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)i.next();
        if ((!unit.isSticky()) || (!unit.isStarted()))
          continue;

        ret += unit.getFileSize();
      }
    }
    return ret;
  }

  /**
   * Returns the highest format major accepted for the asset type, 5 for maps and 7 for voices
   * after initialize; any other type gets 0, so its index entries with a positive version are
   * skipped.
   */
  public int getVersion(AssetType paramAssetType)
  {
    switch (paramAssetType)
    {
    case assetMap:
      return this.mapVersion;
    case assetVoice:
      return this.voiceVersion;
    }
    return 0;
  }

  public long getSpeedcamsDate()
  {
    return this.speedcamsDate;
  }

  /**
   * With the versions set in initialize and a server base S, this produces
   * "S/v5.4/prod/maplst.txt". Locale.US keeps the digits ASCII whatever the device locale.
   */
  String getMapListUrl()
  {
    StringBuilder url = new StringBuilder();
    url.append(getServerUrl());
    url.append("/");
    url.append(String.format(Locale.US, "v%d.%d", new Object[] { Integer.valueOf(this.appMajorVersion), Integer.valueOf(this.appMinorVersion)}));
    url.append("/");
    url.append("prod");
    url.append("/");
    url.append("maplst.txt");
    return url.toString();
  }

  /**
   * Finds the first downloaded notify unit with the speedcams key and asks the engine for the
   * creation date of its map.dat, scaled by 1000. It returns 0 when no such unit exists.
   */
  public long getSpeedcamsImageDate()
  {
    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String regionKey = (String)iterator1.next();
      ArrayList units = (ArrayList)unitsByRegion.get(regionKey);
      if (units == null)
        continue;
      Iterator iterator2 = units.iterator();
      while (iterator2.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)iterator2.next();
        if ((unit == null) || (!unit.isDownloaded()) || (!unit.isNotify()) || (!unit.key.equalsIgnoreCase("RussiaRussiaSpeedcams")))
          continue;

        return WebAssetManager.nativeGetImageCreationDate(getMapFilePath(unit.getGroup(), unit.getName())) * 1000L;
      }
    }
    return 0L;
  }

  /**
   * No separator is inserted between the files folder path and the file name, so the result lies
   * inside that folder only if the folder path already ends with one.
   */
  String getMapListPath()
  {
    return String.format(Locale.US, "%s%s", new Object[] { SystemHelper.getFilesDirPath(), "maplst.txt" });
  }

  /**
   * Download target of the update thread; it is renamed over the main list only after the content
   * check passes.
   */
  String getMapListTempPath()
  {
    return String.format(Locale.US, "%s%s", new Object[] { SystemHelper.getFilesDirPath(), "maplst_temp.txt" });
  }

  /**
   * Builds "<writable folder><group>/<name>/map.dat"; as with the list paths, the writable folder
   * is expected to end with a separator.
   */
  String getMapFilePath(String subFolder, String filename)
  {
    return String.format(Locale.US, "%s%s/%s/%s", new Object[] { NavigationEngine.nativeGetWritableFolder(), subFolder, filename, "map.dat" });
  }

  /**
   * Counts sticky units that are either downloading or queued, across all regions.
   */
  public int countUpdatableUnits()
  {
    int ret = 0;

    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String regionKey = (String)iterator1.next();
      ArrayList unitList = (ArrayList)unitsByRegion.get(regionKey);
      Iterator i = unitList.iterator();
      while (i.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)i.next();
        if ((!unit.isSticky()) || ((!unit.isDownloadingState()) && (!unit.isQueued())))
          continue;

        ret++;
      }
    }

    return ret;
  }

  /**
   * Runs only while the engine's detail level is below 14, and returns the first match in region
   * order. A sticky unit with nothing, a download in progress or a queue entry is chosen if it is
   * a map containing the map center, or a voice unit that fits the known country or language while
   * the voice flag is set. It is never chosen if it is a Crimea variant that conflicts with the
   * other one. Returns null when nothing matches.
   */
  public WebAssetUnit findUnitToDownload()
  {
    if (14.0D > NavigationEngine.nativeGetDetailLevel())
    {
      MapPoint localMapPoint = NavigationEngine.nativeGetMapCenter();
      Iterator iterator = this.regionIds.iterator();
      while (iterator.hasNext())
      {
        String regionKey = (String)iterator.next();
        ArrayList unitList = (ArrayList)unitsByRegion.get(regionKey);
        Iterator i = unitList.iterator();
        while (i.hasNext())
        {
          WebAssetUnit unit = (WebAssetUnit)i.next();
          // Units that are not sticky or are in any other state end up here; from this branch only
          // a voice unit that is downloading an update or needs one can be returned, and only
          // while the voice flag is set.
          if ((!unit.isSticky()) || ((unit.getState() != WebAssetUnit.WebAssetState.StateNone) && (unit.getState() != WebAssetUnit.WebAssetState.StateDownloading) && (unit.getState() != WebAssetUnit.WebAssetState.StateQueue)))
          {
            if ((unit.getAssetType() == AssetType.assetVoice) && ((unit.getState() == WebAssetUnit.WebAssetState.StateUpdateDownloading) || (unit.getState() == WebAssetUnit.WebAssetState.StateDownloadedNeedUpdate)))
            {
              if (WebAssetUnit.isVoiceFlagSet(AssetType.assetVoice))
              {
                return unit;
              }
            }
            continue;
          }

          // A Crimea variant is never offered while the other variant is downloaded, downloading
          // or queued.
          if (isCrimeaConflict(unit.getName()))
            continue;

          if ((unit.getAssetType() == AssetType.assetMap) && (unit.containsPoint(localMapPoint)))
            return unit;

          if ((unit.getAssetType() == AssetType.assetVoice) && (isCountryKnown()) && (isVoiceForCountry(unit)) && (WebAssetUnit.isVoiceFlagSet(AssetType.assetVoice)))
            return unit;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first unit of the given type, in region order, that reports itself as the current
   * voice, or null.
   */
  public WebAssetUnit findInstalledUnit(AssetType paramAssetType)
  {
    Iterator iterator1 = this.regionIds.iterator();

    while (iterator1.hasNext())
    {
      String regionKey = (String)iterator1.next();

      if (regionKey == null)
        continue;
      ArrayList localArrayList = (ArrayList)unitsByRegion.get(regionKey);
      if (localArrayList == null)
        continue;
      Iterator iterator2 = localArrayList.iterator();

      while (iterator2.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)iterator2.next();

        if ((unit.getAssetType() != paramAssetType) || (!unit.isCurrentVoice()))
          continue;

        return unit;
      }
    }
    return null;
  }

  /**
   * The order of steps matters: both scans must finish first because loadIndex needs scanDone, and
   * the local index is read before the update thread can replace the file. Settings load after the
   * thread starts, and the observer goes last, so checkForUpdates only runs once this state is
   * set.
   */
  public void initialize()
  {
    this.initTime = SystemHelper.currentTimeSeconds();

    // The first server is chosen by the engine's recent country, and the backup is always added
    // second. A non-empty mirror preference replaces the whole list, so switchServer has no other
    // entry to move to. For example, a recent country of Ukraine gives the list [first mirror,
    // backup] with the first mirror active.
    String country = NavigationEngine.nativeGetRecentCountry();

    if (country.equalsIgnoreCase("Ukraine")) {
      this.serverUrls.add("http://mirror-one.example");
      this.serverUrl = "http://mirror-one.example";
    } else if ((country.equalsIgnoreCase("Kazakhstan")) || (country.equalsIgnoreCase("Uzbekistan"))) {
      this.serverUrls.add("http://mirror-two.example");
      this.serverUrl = "http://mirror-two.example";
    } else {
      this.serverUrls.add("http://primary.example/ftp");
      this.serverUrl = "http://primary.example/ftp";
    }

    this.serverUrls.add("http://backup.example");
    String mirrorUrl = AppPreferences.getDownloadMirrorUrl();
    if (mirrorUrl.length() > 0) {
      this.serverUrls.clear();
      this.serverUrls.add(mirrorUrl);
      this.serverUrl = mirrorUrl;
    }
    this.mapVersion = 5;
    this.mapMinorVersion = 0;
    this.voiceVersion = 7;
    this.voiceMinorVersion = 0;
    this.appMajorVersion = 5;
    this.appMinorVersion = 4;
    // Maps are scanned first; that scan resets and may set the speedcams date.
    scanFolder(AssetType.assetMap, false);
    scanFolder(AssetType.assetVoice, false);
    loadIndex();
    startUpdateThread();
    loadSettings();
    registerLocationObserver();
  }

  /**
   * Scans every region key, matches the group case-insensitively, then returns the first unit in
   * that list whose name matches case-insensitively. Returns null when nothing matches, so callers
   * use it to decide between creating a unit and updating an existing one.
   */
  WebAssetUnit findUnit(String paramString1, String paramString2)
  {
    Set keySet = unitsByRegion.keySet();

    Iterator iterator1 = keySet.iterator();
    while (iterator1.hasNext())
    {
      String localObject = (String)iterator1.next();
      if (localObject.equalsIgnoreCase(paramString1))
      {
        List unitsList = (List) unitsByRegion.get(localObject);
        Iterator iterator2 = unitsList.iterator();
        while (iterator2.hasNext())
        {
          WebAssetUnit unit = (WebAssetUnit) iterator2.next();

          if (!unit.getName().equalsIgnoreCase(paramString2))
            continue;
          return unit;
        }
      }
    }

    return null;
  }

  /**
   * A map unit counts as present when its map.dat exists; a voice unit counts as present when the
   * .m4a file for the radar-zone phrase exists in its folder. Any other type gives false because
   * file stays null.
   */
  boolean unitFileExists(String subFolder, String filename, AssetType type)
  {
    boolean ret = false;
    File file = null;
    if (type == AssetType.assetMap)
    {
      String filePath = getMapFilePath(subFolder, filename);
      file = new File(filePath);
    }
    else if (type == AssetType.assetVoice)
    {
      String filePath = String.format(Locale.US, "%s%s/%s/%s", new Object[] { SystemHelper.getAppFilesDirPath(), subFolder, filename, IntVoicePhrase.PHRASE_YOU_ARE_IN_A_RADAR_ZONE.getIdString() + ".m4a" });
      file = new File(filePath);
    }
    ret = (file != null) && (file.exists());
    return ret;
  }

  /**
   * True when the given unit's group contains at least one sticky, downloaded unit.
   */
  public boolean hasDownloadedInRegion(WebAssetUnit assetUnit)
  {
    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String key = (String)iterator1.next();
      ArrayList unitList = (ArrayList)unitsByRegion.get(key);
      if (!key.equalsIgnoreCase(assetUnit.getGroup()))
        continue;

      Iterator i = unitList.iterator();
      while (i.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)i.next();
        if ((!unit.isSticky()) || (!unit.isDownloaded()))
          continue;

        return true;
      }
    }
    return false;
  }

  /**
   * True when any unit in any region is in a downloading state; regions without a list are
   * skipped.
   */
  public boolean hasUnitDownloading()
  {
    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String regionKey = (String)iterator1.next();
      if (regionKey == null)
        continue;

      ArrayList unitsList = (ArrayList)unitsByRegion.get(regionKey);
      if (unitsList == null)
        continue;

      Iterator unitsListIterator = unitsList.iterator();
      while (unitsListIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitsListIterator.next();
        if (!unit.isDownloadingState())
          continue;

        return true;
      }
    }

    return false;
  }

  /**
   * True when any unit reports isWorking; null keys and regions without a list are skipped.
   */
  public boolean hasUnitWorking()
  {
    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String regionKey = (String)iterator1.next();

      if (regionKey == null)
        continue;

      ArrayList unitsList = (ArrayList)unitsByRegion.get(regionKey);
      if (unitsList == null)
        continue;

      Iterator unitsListIterator = unitsList.iterator();
      while (unitsListIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitsListIterator.next();
        if (!unit.isWorking())
          continue;

        return true;
      }
    }

    return false;
  }

  public boolean hasSpeedcamsDate()
  {
    return this.speedcamsDate != 0L;
  }

  // The UA and RU variants of Crimea exclude each other.
  boolean isCrimeaConflict(String testName)
  {
    // Returns true only when testName is one Crimea variant and a unit named as the other variant
    // is downloaded, downloading or queued; any other name gives false at once.
    if ((testName.equalsIgnoreCase("UARepublicOfCrimea")) || (testName.equalsIgnoreCase("RURepublicOfCrimea")))
    {
      Iterator localIterator1 = this.regionIds.iterator();

      while (localIterator1.hasNext())
      {
        String regionKey = (String)localIterator1.next();
        ArrayList unitsList = (ArrayList)unitsByRegion.get(regionKey);

        if (unitsList == null)
          return false;

        Iterator localIterator3 = unitsList.iterator();

        while (localIterator3.hasNext())
        {
          WebAssetUnit unit = (WebAssetUnit)localIterator3.next();

          if (unit == null)
            continue;
          if ((!unit.isDownloaded()) && ((unit.getState() != WebAssetUnit.WebAssetState.StateDownloading) && (unit.getState() != WebAssetUnit.WebAssetState.StateQueue)))
            continue;

          if ((unit.getName().equalsIgnoreCase("UARepublicOfCrimea")) && (testName.equalsIgnoreCase("RURepublicOfCrimea")))
          {
            return true;
          }

          if ((unit.getName().equalsIgnoreCase("RURepublicOfCrimea")) && (testName.equalsIgnoreCase("UARepublicOfCrimea")))
          {
            return true;
          }
        }
      }

    }

    return false;
  }

  /**
   * False before the core is initialized. The engine's recent country is checked first, pairing
   * the Uzbek, Russian and Turkish voice groups with Uzbekistan, Russia and Turkey, and then the
   * UI language codes "uz", "ru" and "tr". For example, a Russian voice unit matches in any
   * country when the language is "ru".
   */
  boolean isVoiceForCountry(WebAssetUnit unit)
  {
    if (!NavApplication.get().isCoreInitialized()) {
      return false;
    }

    String country = NavigationEngine.nativeGetRecentCountry();

    if ((unit.getGroup().equalsIgnoreCase("UzbekVoice")) && (country.equalsIgnoreCase("Uzbekistan"))) {
      return true;
    }

    if ((unit.getGroup().equalsIgnoreCase("RussianVoice")) && (country.equalsIgnoreCase("Russia"))) {
      return true;
    }

    if ((unit.getGroup().equalsIgnoreCase("TurkeyVoice")) && (country.equalsIgnoreCase("Turkey"))) {
      return true;
    }

    String language = SystemHelper.getCurrentLanguageState().code;

    if ((unit.getGroup().equalsIgnoreCase("RussianVoice")) && (language.equalsIgnoreCase("ru"))) {
      return true;
    }

    if ((unit.getGroup().equalsIgnoreCase("UzbekVoice")) && (language.equalsIgnoreCase("uz"))) {
      return true;
    }

    return (unit.getGroup().equalsIgnoreCase("TurkeyVoice")) && (language.equalsIgnoreCase("tr"));
  }

  /**
   * The country counts as known only after the core is initialized and when the engine reports a
   * non-null, non-empty name.
   */
  boolean isCountryKnown()
  {
    String country = NavigationEngine.nativeGetRecentCountry();

    return (NavApplication.get().isCoreInitialized()) && (country != null) && (!country.isEmpty());
  }

  /**
   * Used after the first load instead of loadIndex; it only refreshes version data of units
   * already known. Any parse exception switches the server, as in loadIndex.
   */
  void refreshIndex()
  {
    if ((!this.indexLoaded) || (!this.scanDone))
      return;
    try
    {
      readIndexUpdates();
    }
    catch (Exception ex)
    {
      switchServer();
    }
  }

  /**
   * Clears the list and adds the sticky units of the given type with sortIndex 2. When a region
   * reaches an active sticky unit, that unit is added and the rest of the region is skipped. For
   * example, a region holding [A sticky, B active sticky, C sticky] contributes A and B.
   */
  public void collectDownloadQueue(AssetType type, List list)
  {
    list.clear();

    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String regionKey = (String)iterator1.next();
      ArrayList unitList = (ArrayList)unitsByRegion.get(regionKey);

      Iterator unitIterator = unitList.iterator();
      while (unitIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        if (unit.getAssetType() != type)
          continue;

        if ((unit.isActive()) && (unit.isSticky()))
        {
          list.add(unit);
          unit.sortIndex = 2;
          break;
        }

        if (!unit.isSticky())
          continue;

        list.add(unit);
        unit.sortIndex = 2;
      }
    }
  }

  /**
   * Clears the list and adds every sticky unit of the given unit's group, marking each with
   * sortIndex 2.
   */
  public void collectRegionUnits(List toList, WebAssetUnit paramWebAssetUnit)
  {
    toList.clear();

    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String regionKey = (String)iterator1.next();
      if (!regionKey.equalsIgnoreCase(paramWebAssetUnit.getGroup()))
        continue;
      ArrayList unitsList = (ArrayList)unitsByRegion.get(regionKey);
      Iterator unitsListIterator = unitsList.iterator();
      while (unitsListIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitsListIterator.next();
        if (!unit.isSticky())
          continue;

        toList.add(unit);
        unit.sortIndex = 2;
      }
    }
  }

  /**
   * Walks "<storage folder>/<group>/<name>/" and treats each name folder that contains a file as a
   * unit. A new unit whose marker file exists is created and its version is read. Its files are
   * deleted if its format is too new, or if it is the speedcams unit and its version differs from
   * the app version; otherwise it is marked downloaded, added, and for maps registered with the
   * engine. When paramBoolean is true, known units are re-registered and every unit is rebased to
   * the writable folder.
   */
  public void scanFolder(AssetType type, boolean paramBoolean)
  {
    File localFile1 = new File(getStorageFolder(type));
    File[] arrayOfFile1 = localFile1.listFiles();
    // The speedcams date is cleared before a map scan so that it stays 0 unless this scan finds a
    // valid speedcams unit.
    if (type == AssetType.assetMap)
      setSpeedcamsDate(0L);
    // listFiles returns null for a missing or unreadable folder; the scan still counts as done,
    // with no units found.
    if (arrayOfFile1 == null)
    {
      this.scanDone = true;
      return;
    }

    for (File file1 : arrayOfFile1)
      if (file1.isDirectory())
      {
        String firstLevelDirName = file1.getName();
        File[] arrayOfFile2 = file1.listFiles();
        if (arrayOfFile2 == null)
          continue;

        for (File file2 : arrayOfFile2)
        {
          String secondLevelDirName = file2.getName();
          if (!file2.isDirectory())
            continue;
          File[] arrayOfFile3 = file2.listFiles();
          if (arrayOfFile3 == null)
            continue;

          // The first file of a new name folder creates the unit; later files in that folder find
          // it through findUnit and take the else branch.
          for (File file3 : arrayOfFile3)
          {
            if (file3.isDirectory())
              continue;

            if (findUnit(firstLevelDirName, secondLevelDirName) == null)
            {
              if (!unitFileExists(firstLevelDirName, secondLevelDirName, type))
                continue;

              WebAssetUnit unit = new WebAssetUnit(type, firstLevelDirName, secondLevelDirName, getStorageFolder(type));
              unit.loadVersionInfo();

              // Format major above the supported version: the unit cannot be used, so its files
              // are removed instead of being listed.
              if (getVersion(type) < unit.getFormatMajor())
              {
                unit.deleteFiles();
              }
              else
              {
                // The speedcams unit must match the app major and minor exactly, for example 5.4;
                // any other version is deleted from disk.
                boolean flag = unit.getName().equalsIgnoreCase("RussiaSpeedcams");
                if ((flag) && ((this.appMajorVersion != unit.getFormatMajor()) || (this.appMinorVersion != unit.getFormatMinor())))
                {
                  unit.deleteFiles();
                }
                else
                {
                  unit.markDownloaded();
                  addUnit(unit);
                  if (type == AssetType.assetMap)
                  {
                    WebAssetManager.nativeAddImage(firstLevelDirName, secondLevelDirName, getMapFilePath(firstLevelDirName, secondLevelDirName));
                  }
                  if (flag)
                  {
                    // Records the speedcams unit's creation date, which getSpeedcamsDate and
                    // hasSpeedcamsDate report.
                    setSpeedcamsDate(unit.getCreationDate());
                  }
                }
              }
            }
            else {
              // Without paramBoolean, a unit that is already known is left as it is.
              if (!paramBoolean) {
                continue;
              }
              WebAssetManager.nativeAddImage(firstLevelDirName, secondLevelDirName, getMapFilePath(firstLevelDirName, secondLevelDirName));
            }
          }
        }
      }
    // Rebases every known unit, voice units included, to the engine's writable folder.
    if (paramBoolean)
    {
      String writableFolder = NavigationEngine.nativeGetWritableFolder();

      Iterator iterator = this.regionIds.iterator();
      while (iterator.hasNext())
      {
        String regionId = (String)iterator.next();

        Iterator unitIterator = ((ArrayList)unitsByRegion.get(regionId)).iterator();

        while (unitIterator.hasNext())
        {
          WebAssetUnit unit = (WebAssetUnit)unitIterator.next();

          unit.setBaseDir(writableFolder);
        }
      }
    }
    this.scanDone = true;
  }

  /**
   * Clears the list and adds the started, sticky units of the type with sortIndex 1. As in
   * collectDownloadQueue, reaching an active one adds it and ends that region.
   */
  public void collectReadyUnits(AssetType type, List toList)
  {
    toList.clear();

    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String key = (String)iterator1.next();
      ArrayList unitsList = (ArrayList)unitsByRegion.get(key);
      Iterator unitsLocalIterator = unitsList.iterator();
      while (unitsLocalIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitsLocalIterator.next();
        if (unit.getAssetType() != type)
          continue;

        if ((unit.isStarted()) && (unit.isActive()) && (unit.isSticky()))
        {
          toList.add(unit);
          unit.sortIndex = 1;
          break;
        }

        if ((!unit.isStarted()) || (!unit.isSticky()))
          continue;

        toList.add(unit);
        unit.sortIndex = 1;
      }
    }
  }

  /**
   * Appends without clearing toList. It adds the started, sticky units of the given unit's group
   * with sortIndex 2, and an active unit does not end the loop here.
   */
  public void collectRegionReadyUnits(List toList, WebAssetUnit assetUnit)
  {
    Iterator iterator1 = this.regionIds.iterator();
    while (iterator1.hasNext())
    {
      String key = (String)iterator1.next();
      if (!key.equalsIgnoreCase(assetUnit.getGroup()))
        continue;
      ArrayList unitsList = (ArrayList)unitsByRegion.get(key);
      Iterator unitsLocalIterator = unitsList.iterator();
      while (unitsLocalIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitsLocalIterator.next();
        if ((unit.isStarted()) && (unit.isActive()) && (unit.isSticky()))
        {
          toList.add(unit);
          unit.sortIndex = 2;
          continue;
        }
        if ((!unit.isStarted()) || (!unit.isSticky()))
          continue;

        toList.add(unit);
        unit.sortIndex = 2;
      }
    }
  }

  /**
   * Parses the downloaded list. Each line holds 8 or 9 slash-separated fields: size, V1 sticky
   * flag, A1 notify flag, E1 active flag, a four-digit remote version, a four-digit version,
   * group, name and an optional 1-based type index. For example,
   * "1200/V1/A1/E0/0102/0504/Grp/Unit" gives size 1200, sticky, notify, inactive, remote 1.2 and
   * parts 5 and 4 for a map unit. Lines with any other field count are ignored.
   */
  void readIndexFile()
  {
    File file = new File(getMapListPath());

    if (!file.exists()) {
      return;
    }

    Scanner s = null;
    try {
      // The count is rebuilt by updateReadyCount once parsing ends.
      this.readyCount = 0;
      s = new Scanner(file);

      while (s.hasNextLine()) {
        String currentLine = s.nextLine();
        String[] elems = currentLine.split("/");
        if ((elems.length == 8) || (elems.length == 9)) {
          int i = 0;
          String fileSize = elems[(i++)];
          String voicesFlag = elems[(i++)];
          String autoUpdateFlag = elems[(i++)];
          String statsFlag = elems[(i++)];
          String remote = elems[(i++)];
          // substring needs at least four characters; a shorter field throws out of this method,
          // so the rest of the file is not read and indexLoaded stays false.
          String remoteNew = remote.substring(0, 2);
          String remoteMinor = remote.substring(2, 4);
          String total = elems[(i++)];
          String totalNew = total.substring(0, 2);
          String totalMinor = total.substring(2, 4);
          String regionKey = elems[(i++)];
          String unitKey = elems[(i++)];
          if ((!isFolderName(regionKey)) || (!isFolderName(unitKey))) {
            continue;
          }
          AssetType assetType = AssetType.assetMap;

          if (elems.length == 9) {
            // The type field is 1-based, so "2" selects AssetType.values()[1].
            assetType = AssetType.values()[(Integer.parseInt(elems[(i++)]) - 1)];
          }

          // The first two digits of the version field are the format major; entries newer than the
          // supported version are ignored, for example "0604" when maps accept 5.
          if (getVersion(assetType) < Integer.parseInt(totalNew)) {
            continue;
          }

          // The speedcams entry is kept only when both halves equal the app version, for example
          // "0504" with app 5.4.
          if ((unitKey.equalsIgnoreCase("RussiaSpeedcams")) && ((this.appMajorVersion != Integer.parseInt(totalNew)) || (this.appMinorVersion != Integer.parseInt(totalMinor))))
          {
            continue;
          }
          WebAssetUnit foundUnit = findUnit(regionKey, unitKey);

          if (foundUnit == null) {
            WebAssetUnit newUnit = new WebAssetUnit(assetType, regionKey, unitKey, getStorageFolder(assetType));

            newUnit.setSticky(voicesFlag.equalsIgnoreCase("V1"));
            newUnit.setNotify(autoUpdateFlag.equalsIgnoreCase("A1"));

            newUnit.setActive(statsFlag.equalsIgnoreCase("E1"));
            // Every listed unit is marked paused, whether it is new or already known.
            newUnit.setPaused(true);
            newUnit.setFileSize(Integer.parseInt(fileSize));
            newUnit.setRemoteMajor(Integer.parseInt(remoteNew));
            newUnit.setRemoteMinor(Integer.parseInt(remoteMinor));
            newUnit.setTotalParts(Integer.parseInt(totalNew));
            newUnit.setDoneParts(Integer.parseInt(totalMinor));
            addUnit(newUnit);
          } else
          {
            foundUnit.setSticky(voicesFlag.equalsIgnoreCase("V1"));
            foundUnit.setNotify(autoUpdateFlag.equalsIgnoreCase("A1"));
            foundUnit.setActive(statsFlag.equalsIgnoreCase("E1"));
            foundUnit.setPaused(true);
            foundUnit.setFileSize(Integer.parseInt(fileSize));
            foundUnit.setRemoteMajor(Integer.parseInt(remoteNew));
            foundUnit.setRemoteMinor(Integer.parseInt(remoteMinor));
            foundUnit.setTotalParts(Integer.parseInt(totalNew));
            foundUnit.setDoneParts(Integer.parseInt(totalMinor));
            // A known unit recomputes its state from the new remote and version numbers.
            foundUnit.refreshState();
          }
        }
      }
    } catch (FileNotFoundException e) {
    }
    // Rebuilt from the map keys, so regionIds follows the TreeMap's sorted order after each full
    // read.
    this.regionIds.clear();
    this.regionIds.addAll(this.unitsByRegion.keySet());
    updateReadyCount();
    this.indexLoaded = true;
  }

  /**
   * Reads the same line format but never adds units or changes flags or sizes; it only updates the
   * remote and version numbers of units that findUnit already knows, then recomputes their state.
   * Lines for unknown units are ignored, as are format and speedcams mismatches.
   */
  void readIndexUpdates()
  {
    File file = new File(getMapListPath());

    if (!file.exists()) {
      return;
    }
    Scanner scanner = null;
    try {
      this.readyCount = 0;
      scanner = new Scanner(file);

      while (scanner.hasNextLine()) {
        String currentLine = scanner.nextLine();
        String[] arrayOfString = currentLine.split("/");

        if ((arrayOfString.length == 8) || (arrayOfString.length == 9)) {
          // Starts at field 4, skipping the size and the three flag fields that only readIndexFile
          // uses.
          int i = 4;
          String versionInfo = arrayOfString[(i++)];
          String remoteMajor = versionInfo.substring(0, 2);
          String remoteMinor = versionInfo.substring(2, 4);
          String totalCount = arrayOfString[(i++)];
          String newTotalCount = totalCount.substring(0, 2);
          String totalParts = totalCount.substring(2, 4);
          String regionName = arrayOfString[(i++)];
          String unitName = arrayOfString[(i++)];
          AssetType assetType = AssetType.assetMap;
          if (arrayOfString.length == 9)
            assetType = AssetType.values()[(Integer.parseInt(arrayOfString[(i++)]) - 1)];

          if (getVersion(assetType) < Integer.parseInt(newTotalCount)) {
            continue;
          }

          if ((unitName.equalsIgnoreCase("RussiaSpeedcams")) && ((this.appMajorVersion != Integer.parseInt(newTotalCount)) || (this.appMinorVersion != Integer.parseInt(totalParts))))
          {
            continue;
          }
          WebAssetUnit unit = findUnit(regionName, unitName);
          if (unit == null) {
            continue;
          }

          unit.setRemoteMajor(Integer.parseInt(remoteMajor));
          unit.setRemoteMinor(Integer.parseInt(remoteMinor));
          unit.setTotalParts(Integer.parseInt(newTotalCount));
          unit.setDoneParts(Integer.parseInt(totalParts));
          unit.refreshState();
        }
      }
    }
    catch (FileNotFoundException e) {
    }
    updateReadyCount();
    this.indexLoaded = true;
  }

  /**
   * Clears the list and adds, at most once per region, the first sticky unit of the type whose
   * area contains the point built from the two coordinates, marking it with sortIndex 0.
   */
  public void collectUnitsAtPoint(AssetType type, List toList, double paramDouble1, double paramDouble2)
  {
    toList.clear();
    MapPoint localMapPoint = new MapPoint(paramDouble1, paramDouble2);

    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext())
    {
      String regionKey = (String)regionIterator.next();
      ArrayList unitList = (ArrayList)unitsByRegion.get(regionKey);

      Iterator localIterator3 = unitList.iterator();
      while (localIterator3.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)localIterator3.next();
        if ((unit.getAssetType() != type) || (!unit.isSticky()) || (!unit.containsPoint(localMapPoint)))
          continue;

        toList.add(unit);
        unit.sortIndex = 0;
        break;
      }
    }
  }

  /**
   * Creates the region's list on its first unit and appends the key to regionIds, so the walk
   * order follows insertion until the next full index read. It does not check for a unit with the
   * same name; scanFolder and readIndexFile call findUnit first. Every registered callback is
   * attached to the new unit.
   */
  void addUnit(WebAssetUnit paramWebAssetUnit)
  {
    ArrayList unitsList = (ArrayList)unitsByRegion.get(paramWebAssetUnit.getGroup());

    if (unitsList == null)
    {
      unitsList = new ArrayList();
      this.unitsByRegion.put(paramWebAssetUnit.getGroup(), unitsList);
      this.regionIds.add(paramWebAssetUnit.getGroup());
    }

    unitsList.add(paramWebAssetUnit);
    Iterator callbackIterator = this.statusCallbacks.iterator();
    while (callbackIterator.hasNext())
      paramWebAssetUnit.addListener((AssetCallback)callbackIterator.next());
  }

  /**
   * Keeps the callback for units added later and attaches it to every unit that exists now.
   */
  public void setStatusCallback(AssetCallback assetCallback)
  {
    this.statusCallbacks.add(assetCallback);
    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext())
    {
      String regionKey = (String)regionIterator.next();
      ArrayList unitsList = (ArrayList)unitsByRegion.get(regionKey);

      Iterator unitIterator = unitsList.iterator();
      while (unitIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        unit.addListener(assetCallback);
      }
    }
  }

  /**
   * List.remove drops only the first stored occurrence; the callback is then detached from every
   * current unit.
   */
  public void removeStatusCallback(AssetCallback assetCallback)
  {
    this.statusCallbacks.remove(assetCallback);
    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext())
    {
      String regionKey = (String)regionIterator.next();
      ArrayList unitsList = (ArrayList)unitsByRegion.get(regionKey);

      Iterator unitIterator = unitsList.iterator();
      while (unitIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        unit.removeListener(assetCallback);
      }
    }
  }

  /**
   * The space needed is the unit's size plus the sizes of every unit already downloading or
   * queued, and it is compared strictly with the free bytes of the engine's writable folder. For
   * example, a unit of 300 with 200 queued needs 500, so exactly 500 free bytes fails. An
   * IllegalArgumentException from the space query counts as not enough. The dialog appears only
   * when an activity is given.
   */
  boolean hasEnoughDiskSpace(WebAssetUnit unit, Activity activity)
  {
    long requiredSpace = 0L;
    requiredSpace = unit.getFileSize();

    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext())
    {
      String regionKey = (String)regionIterator.next();
      ArrayList unitList = (ArrayList)unitsByRegion.get(regionKey);

      Iterator unitIterator = unitList.iterator();
      while (unitIterator.hasNext())
      {
        WebAssetUnit currentUnit = (WebAssetUnit)unitIterator.next();
        if ((!currentUnit.isDownloadingState()) && (!currentUnit.isQueued()))
          continue;

        requiredSpace += currentUnit.getFileSize();
      }
    }
    boolean hasEnoughSpace = false;
    try
    {
      long availableSpace = SystemHelper.getAvailableBytes(NavigationEngine.nativeGetWritableFolder());

      hasEnoughSpace = availableSpace > requiredSpace;
    } catch (IllegalArgumentException localIllegalArgumentException) {
    }
    if ((!hasEnoughSpace) && (activity != null))
      showNoDiskSpaceDialog(activity);
    return hasEnoughSpace;
  }

  /**
   * Stores the code in memory and in settings, so loadSettings restores it after a restart.
   */
  public void setUpdatePeriod(int period)
  {
    this.updatePeriod = period;
    Setting.setAutoUpdatePeriod(period);
  }

  boolean canDownload(WebAssetUnit assetUnit, Activity parentActivity)
  {
    return true;
  }

  /**
   * Persisted so that the period check in checkForUpdates holds across restarts.
   */
  public void setLastUpdateTime(double time)
  {
    this.lastUpdateTime = time;
    Setting.setAutoUpdateTime(this.lastUpdateTime);
  }

  /**
   * Does nothing while a download runs; otherwise it starts only the first queued unit in region
   * order and stops, so at most one download is started per call.
   */
  public void resumePendingDownloads()
  {
    if (hasUnitDownloading())
      return;

    boolean isPendingFound = false;

    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext())
    {
      String regionKey = (String)regionIterator.next();

      ArrayList units = (ArrayList)unitsByRegion.get(regionKey);

      Iterator unitIterator = units.iterator();
      while (unitIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        if (unit.isQueued())
        {
          unit.startDownload();
          isPendingFound = true;
          break;
        }
      }

      if (isPendingFound) {
        break;
      }
    }
  }

  public void setSpeedcamsDate(long paramLong)
  {
    this.speedcamsDate = paramLong;
  }

  /**
   * Counts sticky, downloaded units of any type over all regions.
   */
  public void updateReadyCount()
  {
    this.readyCount = 0;

    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext())
    {
      String regionKey = (String)regionIterator.next();
      ArrayList unitList = (ArrayList)unitsByRegion.get(regionKey);

      Iterator unitListIterator = unitList.iterator();
      while (unitListIterator.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)unitListIterator.next();
        if ((!unit.isSticky()) || (!unit.isDownloaded()))
          continue;

        this.readyCount += 1;
      }
    }
  }

  void showAlreadyDownloadedDialog(Activity activity)
  {
    new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.mm_region_already_downloaded).setPositiveButton(android.R.string.ok, null).show();
  }

  /**
   * On a new thread, downloads the list to the temp path, rejects it if no line names the
   * speedcams unit, and renames it over the main list. Each failure switches the server for the
   * next attempt and sets updateFinished, so checkForUpdates goes on with the index already
   * loaded. This method does not retry.
   */
  void startUpdateThread()
  {
    new Thread(new Runnable()
    {
      @Override
      public void run() {
        String tempListPath = WebAssetManager.this.getMapListTempPath();

        if (!SystemHelper.downloadFile(WebAssetManager.this.getMapListUrl(), tempListPath)) {
          WebAssetManager.this.switchServer();
          WebAssetManager.this.updateFinished = true;
          return;
        }
        // Content check: a fetched list without the speedcams entry is treated like a failed
        // download, and the current list is kept.
        if (!WebAssetManager.this.containsSpeedcams(tempListPath)) {
          WebAssetManager.this.switchServer();
          WebAssetManager.this.updateFinished = true;
          return;
        }
        boolean ret = false;
        File outFile = new File(WebAssetManager.this.getMapListPath());
        File tempFile = new File(tempListPath);
        ret = tempFile.renameTo(outFile);
        if (!ret) {
          WebAssetManager.this.switchServer();
          WebAssetManager.this.updateFinished = true;
          return;
        }
        // Parsing is handed to BackgroundExecutor, and updateFinished is set only after it, so
        // checkForUpdates sees the new data.
        BackgroundExecutor.post(new Runnable()
        {
          @Override
          public void run() {
            if (WebAssetManager.this.indexLoaded)
              WebAssetManager.this.refreshIndex();
            else
              WebAssetManager.this.loadIndex();
            WebAssetManager.this.updateFinished = true;
          }
        });
      }
    }).start();
  }

  /**
   * Counts sticky, downloaded units of the given type, skipping null keys and regions without a
   * list.
   */
  public int countDownloaded(AssetType type)
  {
    int targetUnitsCount = 0;
    Iterator regionIterator = regionIds.iterator();
    while (regionIterator.hasNext())
    {
      String regionKey = (String)regionIterator.next();
      if (regionKey == null)
        continue;

      ArrayList regionUnits = (ArrayList)unitsByRegion.get(regionKey);
      if (regionUnits == null)
        continue;

      Iterator localIterator2 = regionUnits.iterator();
      while (localIterator2.hasNext())
      {
        WebAssetUnit unit = (WebAssetUnit)localIterator2.next();
        if ((unit.getAssetType() != type) || (!unit.isSticky()) || (!unit.isDownloaded()))
          continue;

        targetUnitsCount++;
      }
    }

    return targetUnitsCount;
  }

  /**
   * Checks run in order: canDownload, disk space, which may show a dialog, and the Crimea
   * conflict, which shows a dialog when an activity is given. With a null activity, as from
   * checkForUpdates, failures are silent. With autoUpdate on, a unit waits in the queue while
   * another download runs.
   */
  void requestDownload(WebAssetUnit unit, Activity activity)
  {
    boolean canStart = canDownload(unit, activity);
    if (!canStart)
      return;

    if (!hasEnoughDiskSpace(unit, activity))
      return;

    if (isCrimeaConflict(unit.getName()))
    {
      if (activity != null)
        showAlreadyDownloadedDialog(activity);
      return;
    }

    if (autoUpdate)
      if (hasUnitDownloading())
        unit.queueDownload();
      else
        unit.startDownload();
    else
      unit.startDownload();
  }

  /**
   * With server S and 5, 4 this gives "S/v5.4/prod" with no trailing slash.
   */
  public String getVersionedUrl(int major, int minor) {
    String url = String.format(Locale.US, "%s/v%d.%d/%s", new Object[] { getServerUrl(), Integer.valueOf(major), Integer.valueOf(minor), "prod" });
    return url;
  }

  /**
   * From this call on, location updates drive checkForUpdates through updateObserver.
   */
  public void registerLocationObserver() {
    LocationAnalyzer.INSTANCE.addObserver(this.updateObserver);
  }

  public int getReadyCount()
  {
    return this.readyCount;
  }

  /**
   * Moves to the first URL in the list that differs, ignoring case, from the current one. With [P,
   * B] and P active, a failure selects B, and the next one selects P again. With a single entry
   * the server stays the same.
   */
  void switchServer() {
    Iterator i = this.serverUrls.iterator();
    while (i.hasNext()) {
      String currentServer = (String)i.next();
      if (currentServer.equalsIgnoreCase(this.serverUrl))
        continue;
      this.serverUrl = currentServer;
      return;
    }
  }

  public int getUpdatePeriod()
  {
    return this.updatePeriod;
  }

  /**
   * For each non-sticky map unit with the speedcams key, it starts a download when the unit needs
   * an update and otherwise shows an up-to-date toast, one toast per matching unit.
   */
  public void refreshSpeedcams() {
    Iterator regionIterator = regionIds.iterator();
    while (regionIterator.hasNext()) {
      String regionKey = (String)regionIterator.next();
      if (regionKey == null)
        continue;

      ArrayList regionUnits = (ArrayList)unitsByRegion.get(regionKey);

      if (regionUnits == null)
        continue;

      Iterator unitsIterator = regionUnits.iterator();
      while (unitsIterator.hasNext()) {
        WebAssetUnit unit = (WebAssetUnit)unitsIterator.next();
        if ((unit.getAssetType() != AssetType.assetMap) || (unit.isSticky()) || (!unit.key.equalsIgnoreCase("RussiaRussiaSpeedcams")))
          continue;

        if (unit.needsUpdate()) {
          unit.startDownload();
        }
        else {
          UIHelper.showLongToast(NavApplication.get().getApplicationContext(), NavApplication.get().getApplicationContext().getString(R.string.cam_base_is_up_to_date));
        }
      }
    }
  }

  String getServerUrl()
  {
    return this.serverUrl;
  }

  /**
   * Returns a new list of sticky, started units of the type; later changes to the catalog do not
   * change it.
   */
  public List getDownloadedUnits(AssetType type)
  {
    List units = new ArrayList();
    Iterator regionIterator = regionIds.iterator();
    while (regionIterator.hasNext()) {
      String regionKey = (String)regionIterator.next();
      if (regionKey == null)
        continue;

      ArrayList regionUnits = (ArrayList)unitsByRegion.get(regionKey);
      if (regionUnits == null)
        continue;

      Iterator unitIterator = regionUnits.iterator();
      while (unitIterator.hasNext()) {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        if ((unit.getAssetType() != type) || (!unit.isSticky()) || (!unit.isStarted()))
          continue;

        units.add(unit);
      }
    }

    return units;
  }

  /**
   * Sums the file sizes of sticky, started units of the type across all regions.
   */
  public long getDownloadedSize(AssetType type)
  {
    long fullSize = 0L;
    Iterator regionIterator = regionIds.iterator();
    while (regionIterator.hasNext()) {
      String regionKey = (String)regionIterator.next();
      ArrayList regionUnits = (ArrayList)unitsByRegion.get(regionKey);

      Iterator unitIterator = regionUnits.iterator();
      while (unitIterator.hasNext()) {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        if ((unit.getAssetType() != type) || (!unit.isSticky()) || (!unit.isStarted()))
          continue;

        fullSize += unit.getFileSize();
      }

    }

    return fullSize;
  }

  /**
   * Counts the sticky units in the given unit's group, whatever their state.
   */
  public int countRegionUnits(WebAssetUnit assetUnit)
  {
    int totalCount = 0;
    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext()) {
      String key = (String)regionIterator.next();
      ArrayList units = (ArrayList)unitsByRegion.get(key);
      if (!key.equalsIgnoreCase(assetUnit.getGroup()))
        continue;

      Iterator unitIterator = units.iterator();
      while (unitIterator.hasNext()) {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        if (!unit.isSticky())
          continue;

        totalCount++;
      }
    }

    return totalCount;
  }

  /**
   * Sums the file sizes of every sticky unit in the group, while getRegionSize counts only started
   * ones.
   */
  public long getRegionTotalSize(WebAssetUnit assetUnit)
  {
    long ret = 0L;
    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext()) {
      String key = (String)regionIterator.next();
      ArrayList units = (ArrayList)unitsByRegion.get(key);
      if (!key.equalsIgnoreCase(assetUnit.getGroup()))
        continue;

      Iterator unitIterator = units.iterator();
      while (unitIterator.hasNext()) {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        if (!unit.isSticky())
          continue;

        ret += unit.getFileSize();
      }
    }

    return ret;
  }

  /**
   * Counts the sticky, started units in the given unit's group.
   */
  public int countRegionInstalled(WebAssetUnit assetUnit)
  {
    int totalCount = 0;
    Iterator regionIterator = this.regionIds.iterator();
    while (regionIterator.hasNext()) {
      String key = (String)regionIterator.next();
      ArrayList units = (ArrayList)unitsByRegion.get(key);
      if (!key.equalsIgnoreCase(assetUnit.getGroup()))
        continue;

      Iterator unitIterator = units.iterator();
      while (unitIterator.hasNext()) {
        WebAssetUnit unit = (WebAssetUnit)unitIterator.next();
        if ((!unit.isSticky()) || (!unit.isStarted()))
          continue;

        totalCount++;
      }
    }

    return totalCount;
  }

  /**
   * Kept in a field so that the same instance is registered with LocationAnalyzer; each state
   * update runs checkForUpdates.
   */
  private final UpdateStateObserver updateObserver = new UpdateStateObserver() {
    @Override
    public void updateState() {
      WebAssetManager.this.checkForUpdates();
    }
  };

  /**
   * Pairs a unit state with an asset identifier; both fields are final and set once in the
   * constructor.
   */
  public static class AssetCallbackData
  {
    final public String assetId;

    final public WebAssetUnit.WebAssetState status;

    public AssetCallbackData(WebAssetUnit.WebAssetState paramWebAssetState, String paramString)
    {
      this.assetId = paramString;
      this.status = paramWebAssetState;
    }
  }

  /**
   * Listener attached to every unit through setStatusCallback and addUnit; it receives progress
   * values and state changes.
   */
  public static abstract interface AssetCallback
  {
    public abstract void onProgress(String paramString, float paramFloat);

    public abstract void onStatusChanged(WebAssetUnit.WebAssetState paramWebAssetState, String paramString);
  }
}
