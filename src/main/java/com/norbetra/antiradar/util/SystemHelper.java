/*
 * Collects static helpers used across the app: time conversion between text, epoch values and UTC,
 * file paths under the app's files and cache directories, stream and asset copying, launching
 * other apps and web pages through ACTION_VIEW and ACTION_SEND intents, and resetting stored
 * settings together with the live engine objects. Every helper that needs a context without taking
 * one gets it from NavApplication.get(). The path helpers all return strings that end in "/", so
 * callers append bare file names. copyAssetDir creates its target directory through
 * ensureDirectory before copying each listed asset with copyAsset.
 */
package com.norbetra.antiradar.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.audio.LanguageState;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.service.WeeklyAlarmScheduler;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import navigation.ExternalNavigator;
import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public abstract class SystemHelper {

    public static double currentTimeSeconds() {
        return System.currentTimeMillis() / 1000.0;
    }

    /**
     * Treats the "yyyy-MM-dd HH:mm:ss" text as UTC wall-clock time and returns seconds since the
     * epoch. For example, an input one minute after the epoch returns 60.
     */
    public static double parseDateToEpochSeconds(String dateTime) {
        // On API 26 and up, java.time does the parse, and a malformed string throws a
        // DateTimeParseException out of this method. The older branch below returns 0 on a parse
        // failure or a null result.
        if (Build.VERSION.SDK_INT >= 26) {
            // Parse local time
            LocalDateTime local = LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

            // Make local time UTC
            ZonedDateTime utc = OffsetDateTime.of(local, ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault());

            // Return UTC epoch
            return utc.toEpochSecond();
        } else {
            double timeFrom1970Sec = 0;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = sdf.parse(dateTime);
                timeFrom1970Sec = (date.getTime() / 1000.0);
            } catch (ParseException | NullPointerException e){
                timeFrom1970Sec = 0;
            }
            return timeFrom1970Sec;
        }
    }

    /**
     * The cast to long truncates toward zero. For example, 1.9999 s becomes 1999.9 ms, which
     * becomes 1999 ms.
     */
    public static LocalDateTime epochSecondsToLocalDateTime(double epochTimeSec) {
        return epochMillisToLocalDateTime((long)(epochTimeSec*1000.0));
    }

    /**
     * The instant is moved into the default zone and then back to UTC, so the result is the UTC
     * wall-clock time whatever the device zone is.
     */
    public static LocalDateTime epochMillisToLocalDateTime(long epochMillis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), TimeZone.getDefault().toZoneId())
                .atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneId.of("UTC"))
                .toLocalDateTime();
    }

    public static String epochSecondsToIsoString(double epochTimeSec) {
        return epochMillisToIsoString((long)(epochTimeSec*1000.0));
    }

    /**
     * Formats in UTC with no zone suffix and no milliseconds; the millisecond part of the input is
     * dropped from the text.
     */
    public static String epochMillisToIsoString(long epochMillis) {
        Date date = new Date(epochMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * When there is no dot, lastIndexOf returns -1, so the whole name is returned. With several
     * dots only the last part is kept; for example, "a.tar.gz" gives "gz".
     */
    public static String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * Same approach with '/': a string with no slash is returned as it is, and a trailing slash
     * gives an empty string.
     */
    public static String getFileName(String file) {
        return file.substring(file.lastIndexOf("/") + 1);
    }

    public static String getDataDirPath() {
        return getFilesDirPath();
    }

    /**
     * Falls back to a "cache/" folder under the files directory when the system reports no cache
     * directory. Either way the path ends in "/".
     */
    public static String getCacheDirPath() {
        File cacheDir = NavApplication.get().getCacheDir();
        return cacheDir != null ? cacheDir.getAbsolutePath() + "/" : getFilesDirPath() + "cache/";
    }

    /**
     * Reads the media DATA column of the first row. Returns null when the query yields no rows.
     */
    public static String getFilePathFromUri(Activity context, Uri photoUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(photoUri, proj, "", null, "");
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    public static long getAvailableBytes(String path) {
        StatFs stats = new StatFs(path);
        // The cast turns the block count into a long before the multiplication, so the product of
        // block count and block size is computed in 64 bits and does not overflow int on large
        // volumes.
        return (long) stats.getAvailableBlocks() * stats.getBlockSize();
    }

    /**
     * totalMem is in bytes, so dividing by 1048576 gives whole megabytes. The method returns 500
     * when the activity service is unavailable.
     */
    public static long getTotalMemoryMb(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (actManager != null) {
            actManager.getMemoryInfo(memInfo);
            return memInfo.totalMem / (1024 * 1024);
        }
        return 500;
    }

    /**
     * For example, at a display density of 2.0, 16 dp gives 32 px.
     */
    public static float dpToPx(Resources res, float dp) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * getCurrentFocus returns null when no view has focus. The resulting exception is swallowed,
     * so the call then does nothing.
     */
    public static void hideKeyboard(Activity context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * resolveActivity returns null when no installed activity matches the intent. Checking this
     * first lets callers avoid an ActivityNotFoundException.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.resolveActivity(intent, 0) != null;
    }

    /**
     * Returns false both for an installed but disabled app and for a package that is not
     * installed, because getApplicationInfo throws NameNotFoundException in that case.
     */
    public static boolean isAppEnabled(String packageName) {
        NavApplication navApp = NavApplication.get();
        PackageManager packageManager = navApp.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            return appInfo.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both overloads fill a Point with the default display's size in pixels through
     * Display.getSize.
     */
    public static Point getDisplaySize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getDisplaySize(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static boolean isFeatureAvailable() {
        return true;
    }

    /**
     * matches() must consume the whole string. The lookahead forbids any whitespace and .{6,}
     * needs at least six characters, so "abc123" passes, while "abc12" and "abc 1234" count as
     * invalid.
     */
    public static boolean isInvalidPassword(String pass) {
        return !pass.matches("(?=\\S+$).{6,}");
    }

    public static void setKeepScreenOn(boolean on, Window window) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * NavUtils relies on a parent activity declared for this activity; it finishes the current
     * activity and brings up that parent.
     */
    public static void navigateUp(Activity activity) {
        NavUtils.navigateUpFromSameTask(activity);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the social app is not installed, and the
     * catch then opens the web page instead. A failure to start the app intent lands in the same
     * fallback.
     */
    public static void openFacebookPage(Activity context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.facebook.katana", 0);
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
            context.startActivity(facebookIntent);
        } catch (Exception e) {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com"));
            context.startActivity(facebookIntent);
        }
    }

    public static void openUrl(Activity context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(goToMarket);
            } catch (Exception ex) {
                // Just ignore
            }
        }
    }

    /**
     * The fallback URL is tried only when starting the primary one throws, for example with
     * ActivityNotFoundException. A second failure is ignored, so the call may open nothing.
     */
    public static void openUrlWithFallback(Activity context, String urlPrimary, String urlFallback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrimary));
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFallback));
                context.startActivity(goToMarket);
            } catch (Exception ex) {
                // Just ignore
            }
        }
    }

    public static void openTwitter(Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com"));
        context.startActivity(intent);
    }

    /**
     * A null or empty URL returns at once without starting anything.
     */
    public static void openWebsite(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;

        try {
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setData(Uri.parse((url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url));
            context.startActivity(openIntent);
        } catch (ActivityNotFoundException ignored) { }
    }

    /**
     * setPackage limits the intent to that one messaging app. If it is not installed, the
     * exception is caught and nothing opens.
     */
    public static void openWhatsAppGroup(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://chat.whatsapp.com"));
            intent.setPackage("com.whatsapp");
            context.startActivity(intent);
        } catch (Exception e) {
            // Just don't start :)
        }
    }

    /**
     * Tries the video app's own scheme first, and only on ActivityNotFoundException opens the
     * watch page in a browser. That second start has no catch.
     */
    public static void openYoutubeVideo(Activity context, String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(intentBrowser);
        }
    }

    /**
     * Writes each default both to the Setting or AppPreferences store and, where a live object
     * exists, to that object too (LocationAnalyzer, AudioEngine, WebAssetManager), so the running
     * app matches the stored values without a restart. The native reset runs first.
     */
    public static void resetSettings(boolean beforeFirstRun) {
        NavigationEngine.nativeResetSettings(beforeFirstRun);
        // A run before the first start uses update period 3; any later reset uses 1. The same
        // value goes to WebAssetManager on the next line.
        Setting.setAutoUpdatePeriod(beforeFirstRun ? 3 : 1);
        WebAssetManager.INSTANCE.setUpdatePeriod(beforeFirstRun ? 3 : 1);
        MainServiceTrigger.applyServiceMode(false);
        AppPreferences.setWorkBackground(true);
        Setting.setShowZoomButtons(false);
        Setting.setGpsAutoTurnOff(true);
        LocationAnalyzer.INSTANCE.setGpsAutoTurnOff(true);
        Setting.setGpsStatusCheck(false);
        LocationAnalyzer.INSTANCE.setGpsStatusCheck(false);
        Setting.setSoundDucking(true);
        AudioEngine.INSTANCE.setSoundDucking(true);
        Setting.setVoiceVolume(1.0);
        Setting.setSoundVolume(1.0);
        Setting.setVoiceDesiredOutput(0);
        AudioEngine.INSTANCE.setDesiredOutput(0, false);
        ExternalNavigator.resetSelection();
        // The stored voice language is the device language code as it stands.
        // getCurrentLanguageState below maps any code outside its six supported ones to English
        // before it reaches AudioEngine.
        Setting.setVoiceLanguage(Locale.getDefault().getLanguage());
        Setting.setSilentDuringCall(false);
        AudioEngine.INSTANCE.setLanguage(SystemHelper.getCurrentLanguageState(), null);
        Setting.setVoteMode(2);
        Setting.setVoteMobileOnBackgroundWidget(true);
        Setting.setAlertUnlockScreen(false);
        Setting.setBackgroundAlertPosition(0);
        Setting.setBackgroundWidgetSizeType(2);
        Setting.setBackgroundWidgetAllowHazards(1);
        Setting.setBackgroundWidgetTransparency(100);
        Setting.setBackgroundWidgetMainColor("");
        Setting.setBackgroundWidgetMainStartColor("");
        Setting.setBackgroundWidgetMainEndColor("");
        Setting.setBackgroundAlertSize(0);
        Setting.setUseGoogleLocationService(true);
        Setting.setPipWindowType(1);

        // Turns off every automatic start and stop trigger and empties the saved Bluetooth device
        // list.
        AppPreferences.setStartOnBootEnabled(false);
        AppPreferences.setStartOnCharging(false);
        AppPreferences.setStopOnCharging(false);
        AppPreferences.setStartOnBluetooth(false);
        AppPreferences.setStopOnBluetooth(false);
        AppPreferences.setBluetoothAllDevices(true);
        AppPreferences.clearBluetoothDeviceList();
        AppPreferences.setStartOnDock(false);
        AppPreferences.setStopOnDock(false);
        AppPreferences.setStartOnGPS(false);
        AppPreferences.setStopOnGPS(false);

        Setting.setVoiceEnabled(true);
        // Runs last, after all values are written, so the theme recreation sees the reset
        // settings.
        ThemeUtils.recreateForTheme();
    }

    /**
     * NO_HISTORY keeps the opened page out of the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
     * starts it in a separate task. ActivityNotFoundException is ignored.
     */
    public static void openUrlInNewTask(Activity context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Just cannot start :(
        }
    }

    /**
     * Downsamples the image by a power of two and writes it back over the same file in the
     * requested format at quality 100. It returns that file, or null on any failure, including an
     * unsupported format.
     */
    public static File compressImage(File imageToCompress, String toFormat, int finalSize) {
        try {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only reads the image bounds into outWidth and outHeight; it does
            // not allocate pixels.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(imageToCompress);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = finalSize;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            // The loop doubles the scale while both halved sides stay at or above finalSize. For
            // example, with reported bounds of 4000 by 3000 and finalSize 500: 2000x1500 gives
            // scale 2, 1000x750 gives scale 4, then 375 is below 500, so the loop stops at 4.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) { break; }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options optionsDecode = new BitmapFactory.Options();
            optionsDecode.inSampleSize = scale;
            inputStream = new FileInputStream(imageToCompress);
            bitmap = BitmapFactory.decodeStream(inputStream, null, optionsDecode);
            inputStream.close();

            // For an unsupported format or an undecodable image, null is returned before the file
            // is truncated.
            Bitmap.CompressFormat compressFormat;
            // Format names are case-insensitive; "png", "jpg" and "jpeg" are the only ones
            // accepted.
            if (toFormat.equalsIgnoreCase("png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            } else if (toFormat.equalsIgnoreCase("jpg") || toFormat.equalsIgnoreCase("jpeg")) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            } else {
                return null;
            }
            if (bitmap == null) {
                return null;
            }
            // createNewFile does nothing when the file already exists. The FileOutputStream then
            // truncates the file, so the original bytes are gone from this point on.
            imageToCompress.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(imageToCompress);
            try {
                // For PNG the quality argument has no effect, because PNG is lossless.
                bitmap.compress(compressFormat, 100, outputStream);
            } finally {
                outputStream.close();
            }

            return imageToCompress;
        } catch (Exception e) {
            // Just ignore :'(
        }
        return null;
    }

    public static void sendFeedbackEmail(Activity activity) {
        // Posted to the main thread; startActivity is called from there, and NEW_TASK is set on the
        // intent.
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@feedback.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " (4.4.2-Avval) " + activity.getString(R.string.op_feedback_subject));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // The message/rfc822 type makes the chooser offer email-handling apps.
                intent.setType("message/rfc822");
                try {
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // Cannot start activity, never mind
                }
            }
        });
    }

    /**
     * Streams the URL into outFile in 1 KB chunks. Returns true once the input reaches end of
     * stream, and false on a malformed URL, an I/O error or a SecurityException.
     */
    public static boolean downloadFile(String fileUrl, String outFile) {
        try {
            URL url = new URL(fileUrl);
            InputStream urlIStream = url.openStream();
            try {
                @SuppressWarnings("resource") DataInputStream dis = new DataInputStream(urlIStream);
                byte[] buffer = new byte[1024];
                int length;
                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                    // read returns -1 at end of stream. With a non-empty buffer it never returns
                    // 0, so the loop copies everything.
                    while ((length = dis.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                closeQuietly(urlIStream);
            }
            return true;
        } catch (MalformedURLException mue) {
            return false;
        } catch (IOException ie) {
            return false;
        } catch (SecurityException se) {
            return false;
        }
    }

    /**
     * "def" means the system locale, whose string form, such as "en_US", is then cut to its first
     * two letters, lowercased, giving "en". A plain two-letter code such as "uz" is used as it is.
     */
    public static void setAppLocale(Activity activity, String language) {
        if (language.equalsIgnoreCase("def")) {
            language = Resources.getSystem().getConfiguration().locale.toString();
        }
        if (language.length() > 2 && !language.equalsIgnoreCase("def")) {
            // Just extract language (drop country)
            language = language.substring(0, 2).toLowerCase(Locale.ROOT);
        }
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        // Changes the configuration of this activity's Resources object in place.
        resources.updateConfiguration(configuration, null);
    }

    /**
     * Sets the asset update period to 2 and applies radar quick setting 0 natively, then starts
     * the downloads of the general settings and the radar detector data.
     */
    public static void resetRadarDefaults() {
        WebAssetManager.INSTANCE.setUpdatePeriod(2);
        RadarDetectorEngine.nativeApplyRadarDetectorQuickSetting(0, false);
        AppProfile.INSTANCE.downloadGeneralSettings();
        AppProfile.INSTANCE.downloadRadarDetectorNow();
    }

    public static void shareText(Activity activity, @StringRes int format, boolean appFormat) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // With appFormat the string resource is used as a format, and its placeholders receive the
        // app name and then the store link, in that order.
        String msg = appFormat
                ? activity.getString(format, activity.getString(R.string.app_name), "https://play.google.com")
                : activity.getString(format);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // The chooser is titled with the app name, and the subject carries the app name as well.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.app_name)));
    }

    /**
     * Accepts null and swallows an IOException from close, so it can sit in a finally block
     * without hiding an earlier exception.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // Ignore
            }
        }
    }

    /**
     * Reads the last character, so an empty string throws StringIndexOutOfBoundsException.
     */
    public static String withTrailingSlash(String string) {
        return string.charAt(string.length() - 1) != '/' ? string + "/" : string;
    }

    /**
     * Reads the first character, so an empty string throws StringIndexOutOfBoundsException.
     */
    private static String withLeadingSlash(String string) {
        return string.charAt(0) != '/' ? "/" + string : string;
    }

    /**
     * Detaches only when the context is an AppCompatActivity and the app core is not yet
     * initialized; otherwise it does nothing.
     */
    public static void detachFragment(Context context, Fragment fragment) {
        if (context instanceof AppCompatActivity) {
            NavApplication nav = NavApplication.get();
            if (!nav.isCoreInitialized()) {
                FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
                manager.beginTransaction().detach(fragment).commit();
            }
        }
    }

    /**
     * Vibrates for 500 ms. From API 26 this uses a one-shot VibrationEffect at default amplitude,
     * and older devices use the millisecond overload.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //noinspection deprecation
                vibrator.vibrate(500);
            }
        }
    }

    public static String buildCameraFileName(String ext) {
        // Generate file name
        Date now = Calendar.getInstance().getTime();
        //noinspection SpellCheckingInspection
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy(HH-mm)", Locale.ENGLISH);
        // Locale.ENGLISH keeps the digits ASCII. The pattern reaches only minutes, so two calls
        // within the same minute produce the same file name.
        final String timeNow = dateFormat.format(now);
        return "Camera." + timeNow + "." + ext;
    }

    /**
     * Drops the alpha byte and prints the red, green and blue bytes as uppercase hex. For example,
     * 0x80FF8000 gives "#FF8000".
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String colorToHex(int color) {
        return String.format("#%02X%02X%02X", (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }

    /**
     * Expects exactly seven characters, such as "#FF8000", and skips the first. Any other length
     * returns 0 (fully transparent black). Non-hex digits throw NumberFormatException.
     */
    @ColorInt
    public static int hexToColor(String hex) {
        if (hex != null && hex.length() == 7) {
            Paint p = new Paint();
            p.setColor(Color.rgb(
                    (int)Long.parseLong(hex.substring(1, 3), 16),
                    (int)Long.parseLong(hex.substring(3, 5), 16),
                    (int)Long.parseLong(hex.substring(5, 7), 16))
            );
            // Color.rgb sets alpha to 0xFF, so a parsed color is always opaque.
            return p.getColor();
        } else return 0;
    }

    /**
     * Base of every app path here. The trailing "/" lets callers append names directly.
     */
    public static String getFilesDirPath() {
        return NavApplication.get().getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Closes the input stream it was given as well as its own output once copying finishes, so
     * callers must not reuse the input afterwards.
     */
    public static void copyStreamToFile(InputStream input, String destinationPath) throws IOException {
        OutputStream output = new FileOutputStream(destinationPath);
        byte[] data = new byte[1024];
        int len;
        while ((len = input.read(data)) > 0) {
            output.write(data, 0, len);
        }
        input.close();
        output.close();
    }

    public static String getAppFilesDirPath() {
        return getFilesDirPath() + "Radar Aniqlovchi/";
    }

    /**
     * getDataDirPath returns getFilesDirPath, so this yields the same path as getAppFilesDirPath.
     */
    public static String getAppDirPath() {
        return getDataDirPath() + "Radar Aniqlovchi/";
    }

    /**
     * When overwrite is false and the target exists, it returns without opening the asset, which
     * keeps any file already placed there.
     */
    private static void copyAsset(boolean overwrite, String assetPath, String targetPath) throws IOException {
        File dest = new File(targetPath);
        if (!overwrite && dest.exists()) {
            return; // Nothing to do
        }

        InputStream input = NavApplication.get().getApplicationContext().getAssets().open(assetPath);
        OutputStream output = new FileOutputStream(targetPath);

        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) > 0) {
            output.write(buffer, 0, len);
        }

        input.close();
        output.close();
    }

    /**
     * Copies the entries listed directly under assetRelativeDir into a folder below the files
     * directory, creating that folder first. Each entry goes through copyAsset, so the overwrite
     * rule applies per file.
     */
    public static void copyAssetDir(boolean overwrite, String assetRelativeDir, String destRelativeDir) throws IOException {
        final String targetDir = getFilesDirPath() + withLeadingSlash(destRelativeDir);
        ensureDirectory(new File(targetDir));

        AssetManager assetManager = NavApplication.get().getApplicationContext().getAssets();
        String[] files = assetManager.list(assetRelativeDir);
        for (String file : files) {
            copyAsset(overwrite, withTrailingSlash(assetRelativeDir) + file, withTrailingSlash(targetDir) + file);
        }
    }

    /**
     * The mkdirs result is not checked; success is judged by isDirectory afterwards, so a
     * directory created at the same moment by another caller also counts as success. Throws if a
     * plain file already sits at the path.
     */
    @SuppressWarnings("SameParameterValue")
    public static void ensureDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            directory.mkdirs();
            if (!directory.isDirectory()) {
                throw new IOException("Unable to create directory");
            }
        } else if (!directory.isDirectory()) {
            throw new IOException("Can't create directory, a file is in the way");
        }
    }

    /**
     * Uses the device locale's language code, so an unsupported device language yields English.
     */
    public static LanguageState getCurrentLanguageState() {
        String langCode = Locale.getDefault().getLanguage();
        return getLanguageState(langCode);
    }

    /**
     * Matches six codes without regard to case, and any other code falls back to English. For
     * example, "UZ" gives the "uz" state.
     */
    public static LanguageState getLanguageState(String voiceLanguage) {
        LanguageState languageState = null;
        if (voiceLanguage.equalsIgnoreCase("ru")) {
            languageState = new LanguageState("ru", "Русский");
        } else if (voiceLanguage.equalsIgnoreCase("en")) {
            languageState = new LanguageState("en", "English");
        } else if (voiceLanguage.equalsIgnoreCase("de")) {
            languageState = new LanguageState("de", "Deutsch");
        } else if (voiceLanguage.equalsIgnoreCase("uk")) {
            languageState = new LanguageState("uk", "Українська мова");
        } else if (voiceLanguage.equalsIgnoreCase("uz")) {
            languageState = new LanguageState("uz", "O'zbek ovozi");
        } else if (voiceLanguage.equalsIgnoreCase("tr")) {
            languageState = new LanguageState("tr", "Türkçe ses");
        } else {
            languageState = new LanguageState("en", "English");
        }
        return languageState;
    }

    /**
     * The posted task always cancels the weekly reminder and updates the stored preference. The
     * dialog appears only when withQuestion is true, and resetRadarDefaults runs only when its
     * button listener fires.
     */
    public static void resetAppWithConfirm(Activity activity, boolean withQuestion) {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                WeeklyAlarmScheduler.cancelWeeklyReminder(activity);
                AppPreferences.markRussianSpeedcamsPurchased();
                if (!withQuestion) {
                    return;
                }
                UIHelper.showActivatePremiumDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetRadarDefaults();
                    }
                });
            }
        });
    }

}
