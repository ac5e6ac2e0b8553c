/*
 * Builds and launches Android share intents for map objects, exported files and camera photos, and
 * keeps a usage map of share targets keyed by package. queryShareTargets finds the activities that
 * accept a builder's intent, copies any stored usage count onto them, sorts them by that count,
 * and drops map entries for packages that no longer resolve. The single INSTANCE owns both the
 * "sharing" preferences and the usage map. UsageMapLoader fills that map from the same "items" key
 * that saveUsageMap writes. The file, text and photo methods adjust a builder's intent and open a
 * system chooser.
 */
package com.norbetra.antiradar.util.share;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import uz.radaraniqlovchi.azizbek.R;

public final class ShareHelper {
    /**
     * Created when the class is first initialised. Its constructor calls NavApplication.get(), so
     * that must already return the application by then.
     */
    static final ShareHelper INSTANCE = new ShareHelper();
    final SharedPreferences preferences;
    /**
     * Maps a package name string to its ShareDest. UsageMapLoader fills it, and queryShareTargets
     * reads and prunes it.
     */
    final Map usageMap;

    private ShareHelper() {
        preferences = NavApplication.get().getSharedPreferences(
                "sharing", Activity.MODE_PRIVATE);
        usageMap = new HashMap();
    }

    private List queryShareTargets(final ShareIntentBuilder builder) {
        // Starts as a copy of every remembered package. Each package that still resolves is
        // removed below, so whatever is left is stale.
        final Set set = new HashSet(usageMap.keySet());
        // No destination is passed, so configureIntent in subclasses receives null here.
        final Intent intent = builder.createIntent(null);
        final PackageManager pm = NavApplication.get().getPackageManager();

        final List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
        final List targets = new ArrayList(resolved.size());

        for (final ResolveInfo resolveInfo : resolved) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Results without activity info are skipped and do not clear their package from the
            // stale set.
            if (activityInfo == null) {
                continue;
            }

            set.remove(activityInfo.packageName);

            final ShareDest dest = new ShareDest(activityInfo.packageName);
            dest.label = getAppLabel(pm, resolveInfo);
            dest.className = activityInfo.name;

            // Only the count comes from storage. Label, class name and icon are read fresh,
            // because those fields are transient and are never stored.
            final ShareDest stored = (ShareDest) usageMap.get(activityInfo.packageName);
            if (stored != null) {
                dest.usageCount = stored.usageCount;
            }
            dest.icon = activityInfo.loadIcon(pm);
            targets.add(dest);
        }

        // Sorts in descending usage order, so counts 2, 7, 0 become 7, 2, 0. Collections.sort is
        // stable, so targets with equal counts keep the resolver's order.
        Collections.sort(targets, new Comparator<ShareDest>() {
            @Override
            public int compare(ShareDest shareDest, ShareDest shareDest2) {
                return shareDest.compareTo(shareDest2);
            }

        });
        for (String key : (Set<String>) set)
            usageMap.remove(key);

        // Preferences are written only when something was pruned, so an unchanged map causes no
        // write.
        if (!set.isEmpty())
            saveUsageMap();

        return targets;
    }

    /**
     * Tries the activity's own label, then the resolver's label, and finally falls back to the
     * package name, so the result is never empty.
     */
    private static String getAppLabel(PackageManager pm, ResolveInfo resolveInfo) {
        CharSequence label = resolveInfo.activityInfo.loadLabel(pm);
        if (!TextUtils.isEmpty(label))
            return label.toString();
        label = resolveInfo.loadLabel(pm);
        if (!TextUtils.isEmpty(label))
            return label.toString();
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Returns null both for null or empty input and for any parse failure, so callers must check
     * for null before iterating.
     */
    static ShareDest[] parseShareDests(String shareDests) {
        if (TextUtils.isEmpty(shareDests)) {
            return null;
        }
        try {
            return (ShareDest[]) new Gson().fromJson(shareDests, ShareDest[].class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the map values as a JSON array of package_name and usage_count objects, the shape
     * parseShareDests reads back as ShareDest[]. apply() commits the change asynchronously.
     */
    private void saveUsageMap() {
        Collection dests = usageMap.values();
        Gson gson = new Gson();
        String json = gson.toJson(dests);
        preferences.edit().putString("items", json).apply();
    }

    private static void showTargets(final ShareIntentBuilder builder, final int title, final List targets) {

    }

    /**
     * Has the native engine write the object to a cache file in the chosen format, then shares
     * that file through a chooser whose result comes back under request code 200.
     */
    public static void shareMapObjectFile(Activity activity, MapObject mapObj, int timestamp, int format) {
        boolean list;
        // The object time is in seconds and Date needs milliseconds; for example, 1.5 seconds
        // becomes 1500 milliseconds.
        Date date = new Date((long) (mapObj.getTime() * 1000.0));
        String dateString = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
        String appName = activity.getString(R.string.app_name);
        String filePath = "";


        // Makes sure the export directory exists. mkdir simply returns false if it is already
        // there.
        new File(activity.getCacheDir() + "/files/").mkdir();
        // Format 0 is a waypoint GPX file, 1 a track GPX file, 2 KML and 3 CSV. For example, name
        // "Home" with format 2 gives <cache>/files/Home.<dd.MM.yyyy>.kml.
        switch (format) {
            case 0:
                filePath = activity.getCacheDir() + "/files/" + mapObj.getName() + "." + dateString + ".wpt.gpx";
                list = NavigationEngine.nativeSaveMapObjectAsGPXWPT(timestamp, appName, filePath);
                break;
            case 1:
                filePath = activity.getCacheDir() + "/files/" + mapObj.getName() + "." + dateString + ".trk.gpx";
                list = NavigationEngine.nativeSaveMapObjectAsGPXTRK(timestamp, appName, filePath);
                break;
            case 2:
                filePath = activity.getCacheDir() + "/files/" + mapObj.getName() + "." + dateString + ".kml";
                list = NavigationEngine.nativeSaveMapObjectAsKML(timestamp, appName, filePath);
                break;
            case 3:
                filePath = activity.getCacheDir() + "/files/" + mapObj.getName() + "." + dateString + ".csv";
                list = NavigationEngine.nativeSaveMapObjectAsCSV(timestamp, appName, filePath);
                break;
            default:
                list = false;
        }

        // A failed native write or an unknown format returns here. That is why builder below is
        // always set by one of the four cases.
        if (!list) {
            return;
        }
        String emailText = activity.getString(R.string.share_email_body);
        String emailSubject = activity.getString(R.string.share_email_subject, appName);

        FileShareBuilder builder = null;
        switch (format) {
            case 0:
                builder = new FileShareBuilder(activity, filePath, "application/vnd.google-earth.gpx");
                break;
            case 1:
                builder = new FileShareBuilder(activity, filePath, "application/vnd.google-earth.gpx");
                break;
            case 2:
                builder = new FileShareBuilder(activity, filePath, "application/vnd.google-earth.kml");
                break;
            case 3:
                builder = new FileShareBuilder(activity, filePath, "text/csv");
                break;
        }

        builder.setText(emailText);
        builder.setSubject(emailSubject);
        Intent sharingIntent = builder.createIntent(null);

        // Before Android N, the builder's file scheme stream is kept and only the read grant is
        // added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // setFlags replaces every earlier flag with the read grant. The FileProvider content
            // URI then overwrites the stream extra set by FileShareBuilder.
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity,
                    "com.norbetra.antiradar.util.GenericShareFileProvider", new File(filePath));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // setDataAndType sets the URI and the MIME type together, matching the types chosen
            // for the builder above.
            switch (format) {
                case 0:
                    sharingIntent.setDataAndType(uri, "application/vnd.google-earth.gpx");
                    break;
                case 1:
                    sharingIntent.setDataAndType(uri, "application/vnd.google-earth.gpx");
                    break;
                case 2:
                    sharingIntent.setDataAndType(uri, "application/vnd.google-earth.kml");
                    break;
                case 3:
                    sharingIntent.setDataAndType(uri, "text/csv");
                    break;
            }
        }
        activity.startActivityForResult(Intent.createChooser(sharingIntent, activity.getResources().getText(R.string.op_share)), 200);
    }

    /**
     * Type is set after createIntent because MapObjectShareBuilder reports no type of its own.
     */
    public static void shareMapObjectText(Activity activity, MapObject mapObj, int format) {
        MapObjectShareBuilder builder = new MapObjectShareBuilder(activity, mapObj);
        Intent intent = builder.createIntent(null);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.op_share)));
    }

    public static void share(ShareIntentBuilder builder) {
        share(builder, R.string.op_share);
    }

    /**
     * Resolves the targets through the singleton, already pruned and sorted by usage, and passes
     * them on with the chooser title resource.
     */
    public static void share(ShareIntentBuilder builder, int title) {
        List list = INSTANCE.queryShareTargets(builder);
        showTargets(builder, title, list);
    }

    /**
     * Attaches the object's stored photo, its recipient list and the text built by
     * CameraInfoShare, then opens a chooser. If the photo is missing, a dialog is shown instead.
     */
    public static void sharePhoto(final Activity activity, final MapObject mapObj) {
        CameraInfoShare builder = new CameraInfoShare(activity, mapObj);

        Intent sharingIntent = builder.createIntent(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        boolean send = true;
        // The photo name is relative and is appended straight to the data directory path.
        String imagePath = SystemHelper.getDataDirPath() + mapObj.getPhoto();
        File file = new File(imagePath);
        if ((mapObj.getPhoto() == null || mapObj.getPhoto().equalsIgnoreCase("") || !file.exists())) {
            // неудалось отправить камеру на проверку
            send = false;
            UIHelper.showMessageDialog(activity, R.string.unableSendCameraToReview, "");

        }
        if (send) {
            Uri uri = FileProvider.getUriForFile(activity,
                    "com.norbetra.antiradar.util.GenericShareFileProvider", file);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String[] to = {"support@mail.example"};
            sharingIntent.putExtra(Intent.EXTRA_EMAIL, to);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, builder.buildText());

            // The extension is taken from the last dot, so "a.b.PNG" yields ".PNG".
            String ext = imagePath.substring(imagePath.lastIndexOf("."));

            // The match ignores case. Any extension other than .jpg or .png returns without
            // sharing.
            if (ext.equalsIgnoreCase(".jpg"))
                sharingIntent.setType("image/jpg");
            else if (ext.equalsIgnoreCase(".png"))
                sharingIntent.setType("image/png");
            else
                return;

            activity.startActivity(Intent.createChooser(sharingIntent, activity.getResources().getText(R.string.op_share)));
        }
    }
}
