/*
 * Tracks one downloadable map or voice asset through queueing, download, checksum verification,
 * installation and deletion, and tells registered callbacks of status and progress. A transfer
 * runs either through the unit's own WebAssetDownload or through the system DownloadManager, whose
 * id is saved under the asset key so a new instance can resume or clear it. When DownloadManager
 * is used, a completion broadcast receiver and a file observer on download.dat drive startInstall
 * and throttled progress reports. Installation verifies, then renames or copies download.dat into
 * map.dat or package.vpk on a worker thread, then refreshes version info and state. Listener
 * notifications from the worker thread are posted through BackgroundExecutor.
 */
package com.norbetra.antiradar.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.audio.LanguageState;
import com.norbetra.antiradar.core.IntVoicePhrase;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFormat;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.storage.StorageUtils;
import com.norbetra.antiradar.util.DeferredChangeSet;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

/**
 * Ordering is by sortIndex and then key, and equality and hashing use only key, so two units with
 * the same group and name are equal even if their other fields differ.
 */
public class WebAssetUnit implements Comparable
{
    /**
     * Shared application instance, used for system services and for registering and unregistering
     * the broadcast receivers.
     */
    private static final NavApplication app = NavApplication.get();

    /**
     * Lifecycle of a unit: the Update variants mark an asset that is already installed and is
     * being refreshed, so a failed or cancelled update falls back to StateDownloadedNeedUpdate
     * instead of StateNone.
     */
    public static enum WebAssetState
    {
        StateNone,
        StateFailed,
        StateDownloading,
        StateUpdateDownloading,
        StateDownloaded,
        StateDownloadedNeedUpdate,
        StateQueue,
        StateUpdateQueue
    };

    /**
     * Group followed directly by name, for example group "g" and name "n" give "gn"; it is the
     * settings key for the saved download id, the voice id and the region id passed to the native
     * engine.
     */
    public String    key;
    public int       sortIndex;
    /**
     * Fraction of the transfer done, from 0 to 1, written by updateProgress and set to 1 during
     * checksum checks.
     */
    public float     progress;
    public int       retryCount;
    public String    title;
    public String label;

    /**
     * Set once DownloadManager refuses the asset directory with a SecurityException; from then on
     * download.dat lives in the cache directory and installation copies it instead of renaming it.
     */
    private boolean  copyFallback = false;
    /**
     * When true, startDownload uses WebAssetDownload directly instead of DownloadManager; the
     * constructor sets it from canUseDownloadManager.
     */
    private boolean  direct;
    /**
     * Counts failures and cancels; toggleDirectMode flips direct on each third one.
     */
    private int      toggleCount;

    private boolean            sticky;
    private boolean            active;
    private boolean            downloaded;
    /**
     * True while an install worker thread is running; each exit path of that thread sets it back
     * to false.
     */
    private boolean            working = false;
    private boolean            paused;
    /**
     * True only while a checksum check runs, and cancelDownload does nothing during that time.
     */
    private boolean            verifying;
    /**
     * When set, a successful install shows the cam-base-updated toast.
     */
    private boolean            notify;
    private WebAssetState      state;
    private String             name;
    private String             group;
    private String             baseDir;
    private AssetType          assetType;
    /**
     * Part counters of a multi-file download, only stored and returned here.
     */
    private int                doneParts;
    private int                totalParts;
    private long               fileSize;
    private long               creationDate;
    /**
     * Version published by the server; 0.0 means unknown, and hasUpdate then reports no update.
     */
    private int                remoteMajor;
    private int                remoteMinor;

    /**
     * Version of the installed file, filled by loadVersionInfo and compared with the remote
     * version in hasUpdate.
     */
    private int majorVersion;
    private int minorVersion;
    private int formatMajor;
    private int formatMinor;
    private boolean voiceSelected = false;

    /**
     * AssetCallback listeners, iterated by notifyListeners and notifyProgress.
     */
    private final DeferredChangeSet listeners = new DeferredChangeSet();

    private WebAssetDownload download;
    /**
     * DownloadManager id of the current transfer; 0 means none, matching what enqueueDownload
     * returns on failure and the value cleared from settings.
     */
    private long downloadId;
    private BroadcastReceiver downloadReceiver;
    private BroadcastReceiver extraReceiver;
    private FileObserver fileObserver;

    private static final String TAG = DownloadsObserver.class.getSimpleName();

    /**
     * key must be built before isCurrentVoice and Setting.getLong, which both read it. A saved id
     * means a DownloadManager transfer from an earlier instance may still exist, and its status
     * decides what happens now.
     */
    public WebAssetUnit(AssetType type, String grp, String name, String baseDir)
    {
        this.assetType = type;
        this.direct = false;
        this.toggleCount = 0;

        if (canUseDownloadManager())
            this.direct = true;

        this.group = grp;
        this.name = name;
        this.baseDir = baseDir;

        key = grp + name;

        voiceSelected = isCurrentVoice();

        state = WebAssetState.StateNone;

        downloadId = Setting.getLong(key);

        if (downloadId != 0)
        {
            // An empty status string, returned when the query finds no row, matches none of the
            // branches, so the saved id is kept as is.
            String statusString = queryStatus(false);
            boolean successful = statusString.equalsIgnoreCase("STATUS_SUCCESSFUL");
            // A finished transfer is installed only if map.dat is missing under the asset
            // directory; the saved id is cleared first so it is not acted on again.
            if (successful)
            {
                Setting.setLong(key, 0);
                if (!new File(getMapFilePath()).exists())
                    startInstall();
            }
            else if (statusString.equalsIgnoreCase("STATUS_RUNNING"))
            {
                registerCompletionReceiver();
                startObserving();
                state = WebAssetState.StateDownloading;
                notifyListeners();
            }
            else if (statusString.equalsIgnoreCase("STATUS_FAILED"))
            {
                Setting.setLong(key, 0);
                getDownloadManager().remove(downloadId);
            }
            else if (statusString.equalsIgnoreCase("STATUS_PENDING"))
            {
                Setting.setLong(key, 0);
                getDownloadManager().remove(downloadId);
            }
            else if (statusString.equalsIgnoreCase("STATUS_PAUSED"))
            {
                Setting.setLong(key, 0);
                getDownloadManager().remove(downloadId);
            }
        }
    }

    /**
     * Creates the group directory and then the asset directory under baseDir, in that order so the
     * parent exists first; an IOException is ignored.
     */
    private void removeFiles()
    {
        File grpDir = new File(SystemHelper.withTrailingSlash(baseDir) +
            group);

        File nameDir = new File(SystemHelper.withTrailingSlash(baseDir) +
                SystemHelper.withTrailingSlash(group) + name);

        try
        {
            SystemHelper.ensureDirectory(grpDir);
            SystemHelper.ensureDirectory(nameDir);
        }
        catch (IOException e)
        {}
    }

    /**
     * Maps the DownloadManager status column to the string compared elsewhere; a status outside
     * the five handled ones gives "".
     */
    private String getStatusText(Cursor c)
    {
        String statusText = "";
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        switch (status)
        {
            case DownloadManager.STATUS_PAUSED:
            statusText = "STATUS_PAUSED";
            break;
            case DownloadManager.STATUS_PENDING:
            statusText = "STATUS_PENDING";
            break;
            case DownloadManager.STATUS_RUNNING:
            statusText = "STATUS_RUNNING";
            break;
            case DownloadManager.STATUS_SUCCESSFUL:
            statusText = "STATUS_SUCCESSFUL";
            break;
            case DownloadManager.STATUS_FAILED:
            statusText = "STATUS_FAILED";
            break;
        }
        return statusText;
    }

    /**
     * Directory holding download.dat: the asset directory baseDir/group/name/ normally, or the
     * cache directory after copyFallback is set; the file observer watches this path.
     */
    private String getDownloadDirectory()
    {
        if (copyFallback) {
            String cacheDir = SystemHelper.getCacheDirPath();
            return String.format(Locale.US, "%s", cacheDir);
        }
        else {
            return String.format(Locale.US, "%s%s/%s/",
                    baseDir,
                    group,
                    name);
        }
    }

    /**
     * Only voice assets have this setting; it clears the ImonaVoice flag stored under assetVoice's
     * name plus "ImonaVoice".
     */
    public static void resetImonaFlag(AssetType assetType)
    {
        if (assetType != AssetType.assetVoice)
            return;

        String settingName = AssetType.assetVoice.name() + "ImonaVoice";
        Setting.setBoolean(settingName, false);
    }

    /**
     * baseDir is joined to group with no separator, so it must end in one; for example "/x/" with
     * group "g" and name "n" gives "/x/g/n/map.dat".
     */
    private String getMapFilePath()
    {
        return String.format(Locale.US, "%s%s/%s/%s",
                baseDir,
                group,
                name,
                "map.dat");
    }

    /**
     * Clears the voice setting stored under assetVoice's name plus "03"; other asset types return
     * at once.
     */
    public static void resetVoiceFlag(AssetType assetType)
    {
        if (assetType != AssetType.assetVoice)
            return;

        String settingName = AssetType.assetVoice.name() + "03";
        Setting.setBoolean(settingName, false);
    }

    private DownloadManager getDownloadManager()
    {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Always returns true, so the constructor always sets direct and toggleDirectMode always
     * returns early.
     */
    private boolean canUseDownloadManager()
    {
        return true;
    }

    /**
     * Registers an application-wide receiver for DownloadManager completion broadcasts; each
     * broadcast carries an id, and only one equal to downloadId is acted on.
     */
    private void registerCompletionReceiver()
    {
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // -1 is the default when the extra is missing; it never equals a valid id, so such
                // a broadcast is ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == id)
                {
                    // The status is read again because the broadcast fires for failures as well as
                    // successes.
                    String statusString = queryStatus(false);
                    if (statusString.equalsIgnoreCase("STATUS_SUCCESSFUL"))
                    {
                        // On success the finished file is handed to startInstall, which may start
                        // the next part of a multi-part download instead.
                        startInstall();
                    }
                    else if (statusString.equalsIgnoreCase("STATUS_FAILED"))
                    {
                        getDownloadManager().remove(downloadId);
                        onDownloadFailed(false);
                    }
                    else if (statusString.equalsIgnoreCase("STATUS_PENDING"))
                    {
                        getDownloadManager().remove(downloadId);
                        onDownloadFailed(false);
                    }
                    else if (statusString.equalsIgnoreCase("STATUS_PAUSED"))
                    {
                        getDownloadManager().remove(downloadId);
                        onDownloadFailed(false);
                    }
                    else
                        getDownloadManager().remove(downloadId);

                    // The saved id is cleared on every outcome so a later constructor does not act
                    // on this transfer again.
                    Setting.setLong(key, 0);

                    // Runs only for this unit's own completion broadcast, which ends tracking of
                    // its transfer.
                    unregisterReceivers();
                    stopObserving();
                }
            }
        };
        app.registerReceiver(downloadReceiver, completeFilter);
    }

    /**
     * Voice packages install to package.vpk in the same asset directory as map.dat, built with the
     * same separator rule.
     */
    private String getPackageFilePath()
    {
        return String.format(Locale.US, "%s%s/%s/%s",
                baseDir,
                group,
                name,
                "package.vpk");
    }

    /**
     * Watches the download directory so growth of download.dat can be turned into progress
     * reports.
     */
    private void startObserving()
    {
        String path = getDownloadDirectory();
        fileObserver = new DownloadsObserver(path);
        fileObserver.startWatching();
    }

    /**
     * Each receiver is nulled after unregistering, so a second call does nothing for it.
     */
    private void unregisterReceivers()
    {
        if (downloadReceiver != null)
        {
            app.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        if (extraReceiver != null)
        {
            app.unregisterReceiver(extraReceiver);
            extraReceiver = null;
        }
    }

    /**
     * Installed size comes from map.dat's length for maps and from the native package size for
     * voices; nothing changes before the asset is downloaded or when map.dat is absent.
     */
    private void refreshFileSize()
    {
        if (!downloaded)
            return;

        if (assetType == AssetType.assetMap)
        {
            File file = new File(getMapFilePath());
            if (file.exists())
                setFileSize(file.length());
        }
        else if(assetType == AssetType.assetVoice)
            setFileSize(WebAssetManager.nativeGetPackageFilesSize(getPackageFilePath()));

    }

    private void stopObserving()
    {
        if (fileObserver != null)
        {
            fileObserver.stopWatching();
            fileObserver = null;
        }
    }
    
    /**
     * toggleCount counts up on each call past the guard; for example at 3, 6 and 9 direct flips,
     * so it alternates every third failure or cancel.
     */
    private void toggleDirectMode()
    {
        if (canUseDownloadManager())
            return;
        
        if (++toggleCount % 3 == 0)
            direct = !direct;
    }

    /**
     * Static, so every unit's observer shares one counter and the every-50-events throttle counts
     * MODIFY events from all of them together.
     */
    static long eventCounter = 0L;

    /**
     * Same file name in both places, so the observer's "download.dat" check matches whichever
     * directory is in use.
     */
    private String getDownloadFilePath()
    {
        if (copyFallback) {
            String cacheDir = SystemHelper.getCacheDirPath();
            return String.format(
                    Locale.US,
                    "%s%s",
                    cacheDir,
                    "download.dat"
            );
        }
        else {
            return String.format(Locale.US, "%s%s/%s/%s",
                    baseDir,
                    group,
                    name,
                    "download.dat");
        }
    }

    private class DownloadsObserver extends FileObserver
    {
        /**
         * MODIFY is the only event acted on in onEvent; the others in this mask reach it and fall
         * through to the default case.
         */
        private static final int flags = FileObserver.MODIFY
            | FileObserver.CLOSE_WRITE
            | FileObserver.OPEN
            | FileObserver.MOVED_FROM
            | FileObserver.DELETE;

        public DownloadsObserver(String path)
        {
            super(path, DownloadsObserver.flags);
        }

        @Override
        public void onEvent(int event, String file)
        {
            // FileObserver passes the changed name relative to the watched directory, and may pass
            // null, which is ignored.
            if (file == null)
                return;

            boolean downloadFileNoty = file.equalsIgnoreCase("download.dat");
            if (!downloadFileNoty)
                return;

            switch (event)
            {
                case MODIFY:
                    // For example the 50th, 100th and 150th modify events query DownloadManager;
                    // the 49 in between return at once to keep queries rare.
                    eventCounter ++;
                    if (eventCounter % 50 != 0)
                        return;
                    // queryStatus(true) stores the new fraction in progress before it is sent to
                    // listeners on the BackgroundExecutor.
                    queryStatus(true);
                    BackgroundExecutor.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyProgress(progress);
                        }
                    });
                    break;
                default:
                break;
            }
        }
    }

    /**
     * Iterating a DeferredChangeSet and then calling finishIterate2 lets listeners add or remove
     * themselves during a callback without disturbing the loop.
     */
    private void notifyListeners()
    {
        // The cast is needed because DeferredChangeSet is iterated as a raw Iterable here.
        for (final WebAssetManager.AssetCallback listener : (Iterable<WebAssetManager.AssetCallback>) listeners)
        {
            listener.onStatusChanged(state, key);
        }
        listeners.finishIterate2();
    }

    /**
     * Returns the new DownloadManager id, or 0 when enqueueing failed; a non-zero id is also saved
     * under key so a later instance can find it.
     */
    private long enqueueDownload(Context context)
    {
        long ref = 0;
        // A leftover download.dat is removed first so the transfer does not start from an old
        // partial file.
        deleteDownloadFile();
        // nextFile supplies the URL of the part to fetch next from the WebAssetDownload set in
        // startDownload.
        Uri urlUri = Uri.parse(download.nextFile());

        DownloadManager.Request request = new DownloadManager.Request(urlUri);
        request.setTitle("download.dat");
        request.setVisibleInDownloadsUi(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setDescription(context.getString(R.string.app_name) + " - maps" +
        " and data.");
        Uri file_uri = Uri.fromFile(new File(getDownloadFilePath()));
        request.setDestinationUri(file_uri);

        try {
            DownloadManager manager = getDownloadManager();
            if (manager != null) {
                ref = manager.enqueue(request);
                Setting.setLong(key, ref);
            }
        }
        catch (SecurityException se) {
            copyFallback = true;

            deleteDownloadFile();
            Uri urlUri_fallback = Uri.parse(download.nextFile());

            DownloadManager.Request request_fallback = new DownloadManager.Request(urlUri_fallback);
            request_fallback.setTitle("download.dat");
            request_fallback.setVisibleInDownloadsUi(true);
            request_fallback.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request_fallback.setDescription(context.getString(R.string.app_name) + " - maps" +
                    " and data.");
            Uri fallback_file_uri = Uri.fromFile(new File(getDownloadFilePath()));
            request_fallback.setDestinationUri(fallback_file_uri);

            try {
                DownloadManager manager = getDownloadManager();
                if (manager != null) {
                    ref = manager.enqueue(request_fallback);
                    Setting.setLong(key, ref);
                }
            }
            catch (SecurityException ex) {
                UIHelper.showLongToast(context, se.toString());
            }
            catch (IllegalArgumentException ex) {
                UIHelper.showLongToast(context, se.toString());
            }
        }
        catch (IllegalArgumentException se) {
            UIHelper.showLongToast(context, se.toString());
        }

        return ref;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public static boolean isVoiceFlagSet(AssetType assetType)
    {
        if (assetType != AssetType.assetVoice)
            return false;

        String settingName = AssetType.assetVoice.name() + "03";
        return Setting.isSettingEnabled(settingName);
    }

    /**
     * True only for an installed asset in StateDownloaded whose remote version is known and
     * differs; for example local 2.1 against remote 2.3 gives true, and remote 0.0 gives false.
     */
    private boolean hasUpdate()
    {
        if (!downloaded || state != WebAssetState.StateDownloaded)
            return false;

        if (remoteMajor == 0 && remoteMinor == 0)
            return false;

        return (majorVersion != remoteMajor || minorVersion != remoteMinor);
    }
    
    /**
     * Map assets only store the flag; voice assets also make this key, or no voice when false, the
     * engine's voice and reload the audio voice.
     */
    public void setVoiceSelected(boolean value)
    {
        voiceSelected = value;
        if (assetType == AssetType.assetMap)
            return;

        if (assetType == AssetType.assetVoice)
        {
            NavigationEngine.nativeSetUseVoiceId(value ? key : "");
            AudioEngine.INSTANCE.reloadVoice();
            // Choosing a voice also turns voice output on in settings.
            if (value)
                Setting.setVoiceEnabled(true);
        }
    }

    /**
     * Installs a finished map download on a new thread: verify the checksum, check the format,
     * swap the old map for the new one, then reload versions and state.
     */
    private void installMap()
    {
        working = true;

        Runnable task = new Runnable()
        {
            public void run()
            {
                verifying = true;
                // Progress is shown full while the checksum runs; the reported progress is reset
                // to 0 afterwards on every path.
                progress = 1.0f;

                // Listeners are told through BackgroundExecutor so they see the verifying step
                // before the checksum check starts.
                BackgroundExecutor.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyListeners();
                    }
                });

                boolean result = WebAssetManager.nativeVerifyImageChecksum(getDownloadFilePath());

                progress = 0;
                verifying = false;

                if (!result)
                {
                    BackgroundExecutor.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDownloadFailed(false);
                        }
                    });
                    working = false;
                    return;
                }

                MapFormat fmt = WebAssetManager.nativeGetMapFormatVersion(getDownloadFilePath());
                WebAssetManager dl = WebAssetManager.INSTANCE;
                // A file whose format major is above the supported map version is rejected; for
                // example a supported version of 3 and a file major of 4 fail the install.
                if (dl.getVersion(AssetType.assetMap) < fmt.getMajor())
                {
                    BackgroundExecutor.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDownloadFailed(false);
                        }
                    });
                    working = false;
                    return;
                }

                // The old image is detached from the engine before map.dat is deleted and
                // replaced, and the new one is attached only after the file is in place.
                WebAssetManager.nativeRemoveImage(group, name, getMapFilePath());
                // The RussiaSpeedcams asset has its speedcam date set to 0 while it is replaced
                // and set to the new creation date once installed.
                if (name.equalsIgnoreCase("RussiaSpeedcams"))
                    dl.setSpeedcamsDate(0);

                deleteMapFile();
                File downloadFile = new File(getDownloadFilePath());
                File unpackedFile = new File(getMapFilePath());

                boolean renamed = true;
                // In cache-directory mode the file is copied, since it may sit on another
                // filesystem, and download.dat is deleted whether or not the copy worked.
                if (copyFallback) {
                    try {
                        StorageUtils.copyFile(downloadFile, unpackedFile);
                    }
                    catch (IOException e) {
                        renamed = false;
                    }
                    finally {
                        deleteDownloadFile();
                    }
                }
                else {
                    renamed = downloadFile.renameTo(unpackedFile);
                }

                if (renamed)
                {
                    WebAssetManager.nativeAddImage(group, name, getMapFilePath());
                    // markDownloaded must come before refreshState, because hasUpdate only reports
                    // an update in StateDownloaded.
                    markDownloaded();
                    loadVersionInfo();
                    refreshState();

                    if (name.equalsIgnoreCase("RussiaSpeedcams"))
                        WebAssetManager.INSTANCE.setSpeedcamsDate(creationDate);

                    BackgroundExecutor.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (notify)
                                showUpdatedToast();
                            WebAssetManager dl = WebAssetManager.INSTANCE;
                            dl.updateReadyCount();
                            dl.resumePendingDownloads();
                            notifyListeners();
                        }
                    });
                }
                else
                {
                    BackgroundExecutor.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // true makes onDownloadFailed also clear downloaded, since the old
                            // map.dat was already deleted.
                            onDownloadFailed(true);
                        }
                    });
                }

                working = false;
            }
        };
        (new Thread(task)).start();
    }

    /**
     * Same flow as installMap for voice assets: verify the package, replace the old package and
     * phrase files, unpack, then reload the voice.
     */
    private void installPackage()
    {
        working = true;

        Runnable task = new Runnable()
        {
            public void run()
            {
                verifying = true;
                progress = 1.0f;

                BackgroundExecutor.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyListeners();
                    }
                });

                boolean result = WebAssetManager.nativeVerifyPackageChecksum(getDownloadFilePath());

                progress = 0;
                verifying = false;

                if (!result)
                {
                    BackgroundExecutor.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDownloadFailed(false);
                        }
                    });
                    working = false;
                    return;
                }

                // Old phrase files and package.vpk are removed before the new package is moved in
                // and unpacked, so no stale files remain.
                deletePhraseFiles();
                deletePackageFile();

                File downloadFile = new File(getDownloadFilePath());
                File unpackedFile = new File(getPackageFilePath());

                boolean renamed = true;
                if (copyFallback) {
                    try {
                        StorageUtils.copyFile(downloadFile, unpackedFile);
                    }
                    catch (IOException e) {
                        renamed = false;
                    }
                    finally {
                        deleteDownloadFile();
                    }
                }
                else {
                    renamed = downloadFile.renameTo(unpackedFile);
                }

                if (renamed)
                {
                    // A package that moved in but fails to unpack is also treated as an
                    // installation error, which clears downloaded.
                    if (WebAssetManager.nativeUnpackPackage(getPackageFilePath()))
                    {
                        markDownloaded();
                        loadVersionInfo();
                        refreshState();

                        // A new voice package clears the "03" voice flag, and the ImonaVoice asset
                        // also clears its own flag.
                        resetVoiceFlag(AssetType.assetVoice);

                        if (name.equalsIgnoreCase("ImonaVoice"))
                            resetImonaFlag(AssetType.assetVoice);

                        BackgroundExecutor.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                WebAssetManager dl = WebAssetManager.INSTANCE;
                                dl.updateReadyCount();
                                dl.resumePendingDownloads();

                                notifyListeners();
                            }
                        });

                        // The audio engine is reset and loads this package for the language its
                        // group gives.
                        AudioEngine.INSTANCE.reset();
                        AudioEngine.INSTANCE.loadVoice(getLanguage(), key);

                        BackgroundExecutor.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (notify)
                                    showUpdatedToast();
                                WebAssetManager dl = WebAssetManager.INSTANCE;
                                dl.updateReadyCount();
                                dl.resumePendingDownloads();

                                notifyListeners();
                            }
                        });
                    }
                    else
                    {
                        BackgroundExecutor.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onDownloadFailed(true);
                            }
                        });
                    }
                }
                else
                {
                    BackgroundExecutor.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDownloadFailed(true);
                        }
                    });
                }

                working = false;
            }
        };
        (new Thread(task)).start();
    }

    private void deleteDownloadFile()
    {
        File downloadFile = new File(getDownloadFilePath());
        if (downloadFile.exists())
            downloadFile.delete();
    }

    /**
     * Clears progress and the saved DownloadManager id; an interrupted update returns to
     * StateDownloadedNeedUpdate because the older files are still installed, and any other state
     * returns to StateNone.
     */
    private void resetState()
    {
        progress = 0.0f;
        Setting.setLong(key, 0);
        switch (state)
        {
            case StateUpdateDownloading:
            case StateUpdateQueue:
                state = WebAssetState.StateDownloadedNeedUpdate;
                break;
            case StateDownloading:
            case StateQueue:
                state = WebAssetState.StateNone;
                break;
            default:
                state = WebAssetState.StateNone;
                break;
        }
        refreshState();
    }

    private void showUpdatedToast()
    {
        UIHelper.showLongToast(NavApplication.get().getApplicationContext(),
        NavApplication.get().getApplicationContext().getString(R.string.cam_base_is_updated));
    }

    /**
     * Fraction of bytes done; for example 2,500,000 of 10,000,000 gives 0.25. A total of 0 or
     * less, given while the size is still unknown, is replaced by the known file size.
     */
    private void updateProgress(Cursor c)
    {
        long soFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        if (total <= 0)
            total = getFileSize();

        progress = (float) soFar / total;
    }

    /**
     * Reads the status row for downloadId and, when asked, updates progress too; a null cursor or
     * no row gives "", and the cursor is closed once a row was checked.
     */
    private String queryStatus(boolean needProgress)
    {
        String statusString = "";
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = getDownloadManager().query(query);
        if (c == null)
            return statusString;

        if (c.moveToFirst())
        {
            statusString = getStatusText(c);
            if (needProgress)
                updateProgress(c);
        }
        c.close();

        return statusString;
    }

    public AssetType getAssetType()
    {
        return assetType;
    }

    public String getBaseDir()
    {
        return baseDir;
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isStarted()
    {
        return (state != WebAssetState.StateNone);
    }

    boolean isDownloadingState()
    {
        return (state == WebAssetState.StateDownloading || state == WebAssetState.StateUpdateDownloading);
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public WebAssetState getState()
    {
        return state;
    }

    public boolean isNotify()
    {
        return notify;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }

    public boolean isWorking()
    {
        return working;
    }

    public String getGroup()
    {
        return group;
    }

    public String getName()
    {
        return name;
    }

    public int getDoneParts()
    {
        return doneParts;
    }

    public int getTotalParts()
    {
        return totalParts;
    }

    public int getFormatMajor()
    {
        return  formatMajor;
    }

    public int getFormatMinor()
    {
        return  formatMinor;
    }

    public long getCreationDate()
    {
        return  creationDate;
    }

    /**
     * Language for loading the voice, chosen from the group name without regard to case; any group
     * not listed gets English.
     */
    public LanguageState getLanguage()
    {
        if (group.equalsIgnoreCase("RussianVoice"))
            return new LanguageState("ru", "Русский");
        else if (group.equalsIgnoreCase("EnglishVoice"))
            return new LanguageState("en", "English");
        else if (group.equalsIgnoreCase("DeutschVoice"))
            return new LanguageState("de", "Deutsch");
        else if (group.equalsIgnoreCase("UkrainianVoice"))
            return new LanguageState("uk", "Українська мова");
        else if (group.equalsIgnoreCase("UzbekVoice"))
            return new LanguageState("uz", "O'zbek ovozi");
        else if (group.equalsIgnoreCase("TurkeyVoice"))
            return new LanguageState("tr", "Türkçe ses");
        else
            return new LanguageState("en", "English");
    }

    boolean isQueued()
    {
        return (state == WebAssetState.StateQueue || state == WebAssetState.StateUpdateQueue);
    }

    boolean needsUpdate()
    {
        return (downloaded && state == WebAssetState.StateDownloadedNeedUpdate);
    }

    /**
     * Asks the native engine whether the region registered under key holds the point, passing
     * longitude before latitude.
     */
    boolean containsPoint(MapPoint point)
    {
        return NavigationEngine.nativeIsRegionContainsPoint(group + name,
            point.getLon(), point.getLat());
    }
    public MapBoundBox getBoundBox()
    {
        return NavigationEngine.nativeGetRegionBBox(group + name);
    }

    /**
     * Only promotes StateDownloaded to StateDownloadedNeedUpdate; every other state is left
     * unchanged.
     */
    public void refreshState()
    {
        if (hasUpdate())
            state = WebAssetState.StateDownloadedNeedUpdate;
    }
    
    void addListener(WebAssetManager.AssetCallback listener)
    {
        listeners.add(listener);
    }
    
    void removeListener(WebAssetManager.AssetCallback cb)
    {
        listeners.remove(cb);
    }

    public boolean isCurrentVoice()
    {
        if (assetType == AssetType.assetVoice)
            return key.equalsIgnoreCase(NavigationEngine.nativeGetUseVoiceId());
        
        return false;
    }
    
    public boolean isSticky()
    {
        return sticky;
    }
    
    public void setSticky(boolean stickyPreselect) 
    {
        sticky = stickyPreselect;
    }
    
    public boolean isVerifying()
    {
        return verifying;
    }
    
    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }
    
    public void setNotify(boolean notify)
    {
        this.notify = notify;
    }
    
    public void setFileSize(long size)
    {
        fileSize = size;
    }
    
    public void setBaseDir(String baseDir) 
    {
        this.baseDir = baseDir;
    }
    
    public void setDoneParts(int doneParts)
    {
        this.doneParts = doneParts;
    }
    
    public void setTotalParts(int totalParts)
    {
        this.totalParts = totalParts;
    }
    
    public void setRemoteMajor(int remoteMajor)
    {
        this.remoteMajor = remoteMajor;
    }
    
    public void setRemoteMinor(int remoteMinor)
    {
        this.remoteMinor = remoteMinor;
    }
    
    /**
     * For example sortIndex 3 against 5 gives -2; equal indexes fall back to comparing keys, so
     * distinct keys never compare as equal.
     */
    public int compareByIndex(WebAssetUnit another)
    {
        int cmp = sortIndex - another.sortIndex;
        return (cmp != 0) ? cmp : key.compareTo(another.key);
    }

    void markDownloaded()
    {
        downloaded = true;
        state = WebAssetState.StateDownloaded;
        refreshFileSize();
    }

    /**
     * Common failure path: drop the partial file, reset the state, switch server and maybe toggle
     * direct mode; an installation error also forgets the installed copy.
     */
    protected void onDownloadFailed(boolean installationError)
    {
        deleteDownloadFile();
        resetState();
        WebAssetManager dl = WebAssetManager.INSTANCE;
        dl.switchServer();
        toggleDirectMode();
        if (installationError)
        {
            downloaded = false;
            state = WebAssetState.StateNone;
        }
        dl.updateReadyCount();
        notifyListeners();
    }

    /**
     * A multi-part WebAssetDownload that is not complete starts its next part instead of
     * installing; any other asset type than map or voice does nothing.
     */
    protected void startInstall()
    {
        // download is only assigned in startDownload, so when no startDownload ran in this
        // process the finished transfer is installed directly.
        if (download != null && !download.isComplete())
        {
            download.start();
            return;
        }

        if (assetType == AssetType.assetMap)
            installMap();
        else if (assetType == AssetType.assetVoice)
            installPackage();
    }

    /**
     * Only a new asset or one needing an update can be queued; for other states the state stays
     * the same but listeners are still notified.
     */
    public void queueDownload()
    {
        if (state == WebAssetState.StateNone)
            state = WebAssetState.StateQueue;
        else if (needsUpdate())
            state = WebAssetState.StateUpdateQueue;
        notifyListeners();
    }

    /**
     * Creates the asset directories and a new WebAssetDownload, then starts the transfer directly
     * or through DownloadManager.
     */
    public void startDownload()
    {
        removeFiles();
        download = new WebAssetDownload(this);
        if (direct)
            download.start();
        else
        {
            downloadId = enqueueDownload(NavApplication.get().getApplicationContext());
            // An id of 0 means enqueueDownload failed, so the state is not changed.
            if (downloadId == 0)
                return;

            String statusString = queryStatus(false);
            // A transfer that is already failed or paused right after enqueueing is dropped at
            // once and the state is not changed.
            if (statusString.equalsIgnoreCase("STATUS_FAILED") ||
                statusString.equalsIgnoreCase("STATUS_PAUSED"))
            {
                getDownloadManager().remove(downloadId);
                Setting.setLong(key, 0);
                return;
            }
            registerCompletionReceiver();
            startObserving();
        }
        // Each not-yet-started state moves to its downloading form: None and Queue to
        // StateDownloading, and NeedUpdate and UpdateQueue to StateUpdateDownloading.
        if (state == WebAssetState.StateNone)
            state = WebAssetState.StateDownloading;
        else if (state == WebAssetState.StateDownloadedNeedUpdate)
            state = WebAssetState.StateUpdateDownloading;
        else if (state == WebAssetState.StateQueue)
            state = WebAssetState.StateDownloading;
        else if (state == WebAssetState.StateUpdateQueue)
            state = WebAssetState.StateUpdateDownloading;
        notifyListeners();
    }

    /**
     * Ignored while verifying, since the install thread is then working with the downloaded file.
     */
    public void cancelDownload()
    {
        if (verifying)
            return;
        if (direct)
        {
            if (download != null)
                download.cancel();
        }
        else
        {
            getDownloadManager().remove(downloadId);
            unregisterReceivers();
            stopObserving();
        }

        resetState();
        notifyListeners();
        WebAssetManager dl = WebAssetManager.INSTANCE;
        dl.switchServer();
        toggleDirectMode();
    }
    
    /**
     * Removes an installed asset's files and sets it back to StateNone; a map is detached from the
     * engine first, and a voice is deselected if it is current.
     */
    public void deleteAsset()
    {
        if (assetType == AssetType.assetMap)
        {
            WebAssetManager.nativeRemoveImage(group, name, getMapFilePath());
            deleteFiles();
            state = WebAssetState.StateNone;
            downloaded = false;
            WebAssetManager dl = WebAssetManager.INSTANCE;
            dl.updateReadyCount();
            notifyListeners();
        }
        else if (assetType == AssetType.assetVoice)
        {
            deleteFiles();
            // Deselecting the current voice reloads the engine's voice before the reset and reload
            // below.
            if (isCurrentVoice())
                setVoiceSelected(false);
            state = WebAssetState.StateNone;
            downloaded = false;
            WebAssetManager dl = WebAssetManager.INSTANCE;
            dl.updateReadyCount();
            notifyListeners();
            // The audio engine is reset and reloaded after the files are gone, so it no longer
            // uses the deleted package.
            AudioEngine.INSTANCE.reset();
            AudioEngine.INSTANCE.reloadVoice();
        }
    }

    public void deleteFiles()
    {
        if (assetType == AssetType.assetMap)
            deleteMapFile();
        else if (assetType == AssetType.assetVoice)
        {
            deletePackageFile();
            deletePhraseFiles();
        }
    }

    public void deleteMapFile()
    {
        File mapFile = new File(getMapFilePath());
        if (mapFile.exists())
            mapFile.delete();
    }

    public void deletePackageFile()
    {
        File packageFile = new File(getPackageFilePath());
        if (packageFile.exists())
            packageFile.delete();
    }

    /**
     * One .m4a file per phrase value in IntVoicePhrase, named by its id string, in the asset
     * directory; missing files are skipped.
     */
    public void deletePhraseFiles()
    {
        IntVoicePhrase[] phrases = IntVoicePhrase.values();
        for (IntVoicePhrase id: phrases)
        {
            String voicePhraseFilePath = String.format(Locale.US, "%s%s/%s/%s", baseDir, group, name, id.getIdString() + ".m4a");
            File packageFile = new File(voicePhraseFilePath);
            if (packageFile.exists())
                packageFile.delete();
        }
    }

    /**
     * Sends the progress fraction to each listener with this unit's key.
     */
    protected void notifyProgress(final float progress)
    {
        for (final WebAssetManager.AssetCallback listener : (Iterable<WebAssetManager.AssetCallback>) listeners)
        {
            listener.onProgress(key, progress);
        }
        listeners.finishIterate2();
    }

    /**
     * Reads content version, format version and creation date from the installed map.dat or
     * package.vpk; hasUpdate then compares the content version with the remote one.
     */
    public void loadVersionInfo()
    {
        if (assetType == AssetType.assetMap)
        {
            MapFormat mapVer = WebAssetManager.nativeGetMapVersion(getMapFilePath());
            MapFormat mapFormatVer = WebAssetManager.nativeGetMapFormatVersion(getMapFilePath());

            majorVersion = mapVer.getMajor();
            minorVersion = mapVer.getMinor();
            formatMajor = mapFormatVer.getMajor();
            formatMinor = mapFormatVer.getMinor();
            creationDate = WebAssetManager.nativeGetImageCreationDate(getMapFilePath());
        }
        else if (assetType == AssetType.assetVoice)
        {
            MapFormat packageVer = WebAssetManager.nativeGetPackageVersion(getPackageFilePath());
            MapFormat packageFormatVer = WebAssetManager.nativeGetPackageFormatVersion(getPackageFilePath());

            majorVersion = packageVer.getMajor();
            minorVersion = packageVer.getMinor();
            formatMajor = packageFormatVer.getMajor();
            formatMinor = packageFormatVer.getMinor();
            creationDate = WebAssetManager.nativeGetPackageCreationDate(getPackageFilePath());
        }
    }

    @Override
    public int compareTo(Object obj)
    {
        // Any argument that is not a WebAssetUnit throws ClassCastException here.
        final WebAssetUnit asset = (WebAssetUnit) obj;
        return compareByIndex(asset);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        final WebAssetUnit asset = (WebAssetUnit) obj;

        // Equality uses only key, matching hashCode, so the unit works as a key in hash-based
        // collections.
        return key.equals(asset.key);
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }
}
