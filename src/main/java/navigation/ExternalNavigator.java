/*
 * Keeps the choice of an external navigation app to open on start-up. getInstalledApps checks a
 * fixed list of known navigation package names against SystemHelper.isAppEnabled. The lookup
 * methods search that freshly built list by display name or by package, ignoring case. The chosen
 * package is stored in AppPreferences, where an empty string means none, and each change is
 * followed by a general-settings download on AppProfile. launchSelectedOnce starts the chosen app
 * through its launcher intent at most once while the static launched flag stays set.
 */
package navigation;

import android.content.Context;
import android.content.Intent;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExternalNavigator {
    /**
     * Display label; packageForName matches on it case-insensitively.
     */
    private String name;
    private String packageName;
    private boolean recommended;
    /**
     * Shared by all instances; it is set only in launchSelectedOnce and never cleared here, so it
     * stays set for the life of the loaded class.
     */
    private static boolean launched;

    public ExternalNavigator(String name, String packageName, boolean recommended) {
        this.name = name;
        this.packageName = packageName;
        this.recommended = recommended;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public static boolean isLaunched() {
        return launched;
    }

    /**
     * Rebuilt on every call, with one SystemHelper query per known package. The raw list holds
     * ExternalNavigator entries in the fixed order below, each with recommended false, and it is
     * empty when none is enabled.
     */
    public static List getInstalledApps() {
        List installedApps = new ArrayList();

        ExternalNavigator googleMaps = new ExternalNavigator("GoogleMaps", "com.google.android.apps.maps", false);
        if (SystemHelper.isAppEnabled(googleMaps.getPackageName())) {
            installedApps.add(googleMaps);
        }
        ExternalNavigator yandexNavigator = new ExternalNavigator("YandexNavigator", "ru.yandex.yandexnavi", false);
        if (SystemHelper.isAppEnabled(yandexNavigator.getPackageName())) {
            installedApps.add(yandexNavigator);
        }
        ExternalNavigator yandexMaps = new ExternalNavigator("YandexMaps", "ru.yandex.yandexmaps", false);
        if (SystemHelper.isAppEnabled(yandexMaps.getPackageName())) {
            installedApps.add(yandexMaps);
        }
        ExternalNavigator yandexTaximeter = new ExternalNavigator("YandexTaximeter", "ru.yandex.taximeter", false);
        if (SystemHelper.isAppEnabled(yandexTaximeter.getPackageName())) {
            installedApps.add(yandexTaximeter);
        }
        ExternalNavigator doubleGIS = new ExternalNavigator("DoubleGIS", "ru.dublgis.dgismobile", false);
        if (SystemHelper.isAppEnabled(doubleGIS.getPackageName())) {
            installedApps.add(doubleGIS);
        }
        ExternalNavigator navitel = new ExternalNavigator("Navitel", "com.navitel", false);
        if (SystemHelper.isAppEnabled(navitel.getPackageName())) {
            installedApps.add(navitel);
        }
        ExternalNavigator osmAnd = new ExternalNavigator("OsmAnd", "net.osmand", false);
        if (SystemHelper.isAppEnabled(osmAnd.getPackageName())) {
            installedApps.add(osmAnd);
        }
        ExternalNavigator osmAndPlus = new ExternalNavigator("OsmAndPlus", "net.osmand.plus", false);
        if (SystemHelper.isAppEnabled(osmAndPlus.getPackageName())) {
            installedApps.add(osmAndPlus);
        }
        ExternalNavigator mapsme = new ExternalNavigator("Mapsme", "com.mapswithme.maps.pro", false);
        if (SystemHelper.isAppEnabled(mapsme.getPackageName())) {
            installedApps.add(mapsme);
        }
        ExternalNavigator waze = new ExternalNavigator("Waze", "com.waze", false);
        if (SystemHelper.isAppEnabled(waze.getPackageName())) {
            installedApps.add(waze);
        }
        ExternalNavigator sygic = new ExternalNavigator("Sygic", "com.sygic.aura", false);
        if (SystemHelper.isAppEnabled(sygic.getPackageName())) {
            installedApps.add(sygic);
        }
        ExternalNavigator navmii = new ExternalNavigator("Navmii", "com.navfree.android.OSM.ALL", false);
        if (SystemHelper.isAppEnabled(navmii.getPackageName())) {
            installedApps.add(navmii);
        }
        ExternalNavigator cityGuide = new ExternalNavigator("CityGuide", "cityguide.probki.net", false);
        if (SystemHelper.isAppEnabled(cityGuide.getPackageName())) {
            installedApps.add(cityGuide);
        }
        ExternalNavigator igo = new ExternalNavigator("iGo", "com.nng.igo.primong.igoworld", false);
        if (SystemHelper.isAppEnabled(igo.getPackageName())) {
            installedApps.add(igo);
        }
        ExternalNavigator geonet = new ExternalNavigator("GeoNet", "net.probki.geonet", false);
        if (SystemHelper.isAppEnabled(geonet.getPackageName())) {
            installedApps.add(geonet);
        }
        ExternalNavigator hereMaps = new ExternalNavigator("HereMaps", "com.here.app.maps", false);
        if (SystemHelper.isAppEnabled(hereMaps.getPackageName())) {
            installedApps.add(hereMaps);
        }
        ExternalNavigator tomTom = new ExternalNavigator("TomTom", "com.tomtom.gplay.navapp", false);
        if (SystemHelper.isAppEnabled(tomTom.getPackageName())) {
            installedApps.add(tomTom);
        }
        ExternalNavigator guruMaps = new ExternalNavigator("GuruMaps", "com.bodunov.galileo", false);
        if (SystemHelper.isAppEnabled(guruMaps.getPackageName())) {
            installedApps.add(guruMaps);
        }
        ExternalNavigator guruMapsPro = new ExternalNavigator("GuruMapsPro", "com.bodunov.GalileoPro", false);
        if (SystemHelper.isAppEnabled(guruMapsPro.getPackageName())) {
            installedApps.add(guruMapsPro);
        }

        return installedApps;
    }

    public static String nameForPackage(String packageName) {
        // Only enabled apps are searched, so a known package that is disabled yields "" just as an
        // unknown one does; a package that differs only in letter case still matches.
        List installedApps = getInstalledApps();

        Iterator iterator = installedApps.iterator();
        while(iterator.hasNext()) {
            ExternalNavigator navigator = (ExternalNavigator) iterator.next();
            if (navigator.getPackageName().equalsIgnoreCase(packageName)) {
                return navigator.getName();
            }
        }
        return "";
    }

    public static String packageForName(String name) {
        // Same search keyed by display name; returns "" when no enabled entry matches.
        List installedApps = getInstalledApps();

        Iterator iterator = installedApps.iterator();
        while(iterator.hasNext()) {
            ExternalNavigator navigator = (ExternalNavigator) iterator.next();
            if (navigator.getName().equalsIgnoreCase(name)) {
                return navigator.getPackageName();
            }
        }
        return "";
    }

    public static void resetSelection() {
        // The empty string is the no-selection value that hasSelection checks for.
        AppPreferences.setActiveStartUpAppScheme("");
        AppPreferences.setActiveStartUpAppRequiredLocation(false);
        // Runs only after both preferences are written, here and in setSelection.
        AppProfile.INSTANCE.downloadGeneralSettings();
    }

    public static void setSelection(String packageName, boolean locationRequired) {
        AppPreferences.setActiveStartUpAppScheme(packageName);
        AppPreferences.setActiveStartUpAppRequiredLocation(locationRequired);
        AppProfile.INSTANCE.downloadGeneralSettings();
    }

    public static String getSelectedPackage() {
        return AppPreferences.getActiveStartUpAppScheme();
    }

    public static boolean hasSelection() {
        // True for any non-empty stored package, whether or not it is installed or among the known
        // apps.
        return !ExternalNavigator.getSelectedPackage().equalsIgnoreCase("");
    }

    public static boolean isSelectedInstalled() {
        return SystemHelper.isAppEnabled(ExternalNavigator.getSelectedPackage());
    }

    public static boolean isReady() {
        // Requires both a stored package and that SystemHelper reports it enabled.
        return hasSelection() && isSelectedInstalled();
    }

    /**
     * Returns null when nothing is selected, when the selected app is not enabled, or when it is
     * enabled but not in the known list, so callers get a display name only for a listed app.
     */
    public static String getInstalledSelectedName() {
        String packageName = getSelectedPackage();
        if (packageName.equalsIgnoreCase("")) {
            return null;
        }
        if (!SystemHelper.isAppEnabled(packageName)) {
            return null;
        }
        List installed = ExternalNavigator.getInstalledApps();
        for (Object obj : installed) {
            ExternalNavigator navigator = (ExternalNavigator) obj;
            if (navigator.getPackageName().equalsIgnoreCase(packageName)) {
                return navigator.getName();
            }
        }
        return null;
    }

    public static void launchPackage(String packageName, boolean requireLocation) {
        Context context = NavApplication.get();
        // Null when the package has no launcher activity or is not present, in which case nothing
        // is started.
        Intent mapIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (mapIntent != null) {
            // Started from the application context, so it needs a task of its own
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mapIntent);
        }
    }

    /**
     * Checks run in order: a stored "" returns at once, and a stored but disabled package returns
     * without setting the flag, so a later call can still launch it once it is enabled.
     */
    public static void launchSelectedOnce() {
        String packageName = getSelectedPackage();
        if (packageName.equalsIgnoreCase("")) {
            return;
        }
        if (!SystemHelper.isAppEnabled(packageName)) {
            return;
        }
        if (isLaunched()) {
            return;
        }
        // The flag is set before launching, so a package whose launch intent is null still counts
        // as launched and later calls return early.
        launched = true;
        launchPackage(packageName, false);
    }
}
