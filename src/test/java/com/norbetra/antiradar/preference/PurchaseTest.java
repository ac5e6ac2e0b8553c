package com.norbetra.antiradar.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.billing.IapBilling;
import com.norbetra.antiradar.util.billing.internal.google.IapBillingGoogle;
import com.norbetra.stub.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The purchase screen and the premium checks. Under Robolectric there is no Play store, so the
 * real billing library answers "billing unavailable" and the app stays unpaid; a purchase happens
 * only where a test hands the app's Play listener a purchase, as Play would after a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Product id the premium check matches; the tests also feed a purchase with a different id to
     * show that it is ignored.
     */
    private static final String SKU = "com.norbetra.antiradar.russiaspeedcams";
    /**
     * Robolectric's application, used to reach the alarm service and to build the intents that
     * open the settings activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new server is started before each test and stopped after it, so no test sees another's
     * server.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // The server comes first, and the core's start-up result is asserted, so a failed start
        // stops the test here instead of inside a later settings screen.
        server = AppHost.startServer();
        // As MainActivity does on start; the radar-detector settings need the core.
        assertTrue(NavApplication.get().initPlatformAndCore());
    }

    @After
    public void stop() {
        // JUnit runs this after every test, including failed ones, so the server does not outlive
        // the test.
        server.stop();
    }

    @Test
    public void purchaseScreenWithoutStoreStaysUnpaidUntilPlayReportsPurchase() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The count is taken before any purchase, so the empty list checked later shows that the
        // purchase itself removed the reminder.
        assertEquals("the unpaid app schedules the weekly reminder", 1, shadowOf(alarms).getScheduledAlarms().size());

        // The purchase nag opens settings on the purchase screen.
        PrefActivity activity = openPurchaseScreen().get();
        // The fragment is looked up by its class name as tag; every settings screen in this file
        // is found the same way.
        PrefIABFragment iab = (PrefIABFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrefIABFragment.class.getName());
        View screen = iab.getView();
        // With no store answering, the progress indicator and both store buttons end up hidden
        // instead of waiting for a product list.
        assertEquals(View.GONE, screen.findViewById(R.id.fetch_product_progress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button_purchase).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button_restore).getVisibility());
        assertEquals("You are using the limited version.", text(screen, R.id.iap_limited_version));
        // Both dialogs are expected, in this order: the unsupported-area message first, then the
        // billing-unavailable error. A change in the order of the screen's start-up checks fails
        // this assertion.
        assertEquals(List.of("Sorry. Purchase in that area is not supported",
                "Error start purchase service: Billing service unavailable on device."), dialogMessages());
        assertFalse(AppPreferences.isRussianSpeedcamsEnabled());

        // Play reports the bought product to the listener the app gave the billing client; the
        // fragment's connector is what IapBillingGoogle.setPurchaseCallback keeps once the store
        // has listed the product.
        Object billing = field(IapBilling.class, "billing").get(null);
        // The store never listed the product, so the Google billing object holds no purchase
        // callback until the fragment's listener is copied in. The fields are private and are
        // found by name, so renaming one breaks this line when the test runs, not when it
        // compiles.
        field(IapBillingGoogle.class, "purchaseListener").set(billing, field(PrefIABFragment.class, "purchaseListener").get(iab));
        // Purchase state 0 with acknowledged true is the only shape the tests accept as the
        // premium purchase; a pending state, an unacknowledged purchase or another product are
        // shown below to be ignored.
        play(billing, BillingResponseCode.OK, purchase(SKU, 0, true));

        assertTrue(AppPreferences.isRussianSpeedcamsEnabled());
        // The reminder scheduled for the unpaid app is gone once the purchase is recorded.
        assertTrue("the weekly reminder is cancelled", shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("Premium is purchased. Thank you!", text(screen, R.id.iap_premium_title));
        assertEquals(View.GONE, screen.findViewById(R.id.iap_premium_description).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button_purchase).getVisibility());
        // After a successful purchase, the latest dialog asks whether to activate the premium
        // features.
        assertEquals("Activate the premium features now?", lastDialogMessage());

        // The paid settings now take the user's choice.
        PrefHazardProfileFragment hazard = openHazardCategory(activity, 2);
        // Category 2 is the paid category; the unpaid test shows the same click being refused.
        TwoStatePreference enabled = hazard.findPreference(activity.getString(R.string.settings_hazard_enabled));
        boolean before = enabled.isChecked();
        // Once premium is set, the click flips the switch instead of raising the offer.
        enabled.performClick();
        assertEquals(!before, enabled.isChecked());
        activity.openFragment(PrefRadarDetectorFragment.class, "Radar detector", null);
        idle();
        PrefRadarDetectorFragment radar = (PrefRadarDetectorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrefRadarDetectorFragment.class.getName());
        ListPreference period = radar.findPreference(activity.getString(R.string.settings_update_hazards_period));
        // callChangeListener runs the app's change listener directly, without opening the list
        // dialog; true means the listener accepted the value.
        assertTrue(period.callChangeListener("2"));
        // The accepted period is stored in the asset manager, so 2 reads back as 2.
        assertEquals(2, WebAssetManager.INSTANCE.getUpdatePeriod());

        // Opened again, the purchase screen shows the purchase without asking the store.
        int dialogs = ShadowDialog.getShownDialogs().size();
        View again = ((PrefIABFragment) openPurchaseScreen().get().getSupportFragmentManager()
                .findFragmentByTag(PrefIABFragment.class.getName())).getView();
        assertEquals("Premium is purchased. Thank you!", text(again, R.id.iap_premium_title));
        // The progress indicator stays hidden because the screen does not wait on the store.
        assertEquals(View.GONE, again.findViewById(R.id.fetch_product_progress).getVisibility());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unpaidAppRefusesPaidSettingsAndOffersThePurchase() {
        // Built without the purchase extra, so the root settings are shown and the purchase screen
        // appears only when the offer below opens it.
        PrefActivity activity = Robolectric.buildActivity(PrefActivity.class, new Intent(app, PrefActivity.class)).setup().get();

        // Category 1 is free; category 2 needs the purchase.
        TwoStatePreference free = openHazardCategory(activity, 1)
                .findPreference(activity.getString(R.string.settings_hazard_enabled));
        boolean freeBefore = free.isChecked();
        free.performClick();
        // The free category takes the click, which shows that refusing is limited to the paid
        // category.
        assertEquals(!freeBefore, free.isChecked());

        TwoStatePreference paid = openHazardCategory(activity, 2)
                .findPreference(activity.getString(R.string.settings_hazard_enabled));
        boolean paidBefore = paid.isChecked();
        // The refused click leaves the switch as it was; the offer dialog is visible only after
        // the looper is idled.
        paid.performClick();
        idle();
        assertEquals(paidBefore, paid.isChecked());
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());

        // Update period 3 is free, the others need the purchase.
        activity.openFragment(PrefRadarDetectorFragment.class, "Radar detector", null);
        idle();
        PrefRadarDetectorFragment radar = (PrefRadarDetectorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrefRadarDetectorFragment.class.getName());
        ListPreference period = radar.findPreference(activity.getString(R.string.settings_update_hazards_period));
        // 3 is accepted and stored; 1 and 4 are then refused and the stored period stays 3.
        assertTrue(period.callChangeListener("3"));
        assertEquals(3, WebAssetManager.INSTANCE.getUpdatePeriod());
        assertFalse(period.callChangeListener("1"));
        assertFalse(period.callChangeListener("4"));
        assertEquals(3, WebAssetManager.INSTANCE.getUpdatePeriod());
        ListPreference quick = radar.findPreference(activity.getString(R.string.settings_quick_settings));
        // The quick-settings list is gated as well: value 0 is refused while the app is unpaid.
        assertFalse(quick.callChangeListener("0"));

        // The offer's only item opens the purchase screen, which finds no store.
        idle();
        buy = (AlertDialog) ShadowDialog.getLatestDialog();
        buy.getListView().performItemClick(null, 0, 0);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PrefIABFragment.class.getName()));
        // The purchase screen opened from the offer reaches the same billing-unavailable error as
        // a direct opening.
        assertEquals("Error start purchase service: Billing service unavailable on device.", lastDialogMessage());
        assertFalse(AppPreferences.isRussianSpeedcamsEnabled());
    }

    @Test
    public void playFailuresAndResultCodesLeaveTheAppUnpaid() throws Exception {
        // The controller is kept so the activity can be paused and resumed later, which makes the
        // screen act on a stored result code.
        ActivityController<PrefActivity> controller = openPurchaseScreen();
        PrefActivity activity = controller.get();
        PrefIABFragment iab = (PrefIABFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrefIABFragment.class.getName());
        Object billing = field(IapBilling.class, "billing").get(null);
        // The same listener injection as in the first test, so Play's answers reach this fragment.
        field(IapBillingGoogle.class, "purchaseListener").set(billing, field(PrefIABFragment.class, "purchaseListener").get(iab));

        // With no purchases passed, the helper hands the listener a null list.
        play(billing, BillingResponseCode.USER_CANCELED);
        assertEquals("Purchase is cancelled", ShadowToast.getTextOfLatestToast());
        play(billing, BillingResponseCode.ITEM_ALREADY_OWNED);
        assertEquals("You have already owned the product", ShadowToast.getTextOfLatestToast());
        // Toasts and dialogs are counted here, so the next five answers can be shown to raise
        // neither.
        int toasts = ShadowToast.shownToastCount();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A generic error is expected to be silent: no toast and no dialog.
        play(billing, BillingResponseCode.ERROR);
        // Another product, a pending payment, and a purchase that can't be acknowledged without
        // the store are not the premium purchase.
        play(billing, BillingResponseCode.OK, purchase("other.product", 0, true));
        play(billing, BillingResponseCode.OK, purchase(SKU, 4, true));
        play(billing, BillingResponseCode.OK, purchase(SKU, 0, false));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Result codes from the store activity: 60054 says the area is unsupported, 0 makes the
        // screen ask the store again when it comes back, any other code does nothing.
        activity.onActivityResult(2001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 60054));
        assertEquals("Purchase in that area is not supported", lastDialogMessage());
        // An intent without a response code: after the pause and resume below, the count is still
        // only the one dialog added above, dialogs + 1, so the store was not asked again.
        activity.onActivityResult(2001, Activity.RESULT_OK, new Intent());
        controller.pause().resume();
        idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Code 0 makes the screen ask the store again on resume. That brings two new dialogs, as
        // when the screen first opened, taking the count from dialogs + 1 to dialogs + 3, and the
        // last one is the billing-unavailable error.
        activity.onActivityResult(2001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        controller.pause().resume();
        idle();
        assertEquals(dialogs + 3, ShadowDialog.getShownDialogs().size());
        assertEquals("Error start purchase service: Billing service unavailable on device.", lastDialogMessage());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertFalse(AppPreferences.isRussianSpeedcamsEnabled());
        // The reminder is still scheduled, because none of the answers above counted as a
        // purchase.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * The SettingsShowPurchase extra makes the activity open on the purchase screen. The looper is
     * idled so the billing start-up has run and its dialogs are shown before the caller inspects
     * the view.
     */
    private ActivityController<PrefActivity> openPurchaseScreen() {
        ActivityController<PrefActivity> controller = Robolectric.buildActivity(PrefActivity.class,
                new Intent(app, PrefActivity.class).putExtra("SettingsShowPurchase", true)).setup();
        idle();
        return controller;
    }

    /** Opens a hazard category's settings as the hazard list does for the city profile. */
    private static PrefHazardProfileFragment openHazardCategory(PrefActivity activity, int category) {
        // Camera mode, type 0 and the category number are the arguments the fragment reads; only
        // the category differs between the calls in these tests.
        Bundle args = new Bundle();
        args.putInt("hazardProfileMode", PrefHazardProfileFragment.HazardProfileListMode.HAZARD_PROFILE_CAMERA.getValue());
        args.putInt("hazardProfileType", 0);
        args.putInt("hazardProfileCategory", category);
        activity.openFragment(PrefHazardProfileFragment.class, "Category " + category, args);
        idle();
        return (PrefHazardProfileFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrefHazardProfileFragment.class.getName());
    }

    /** Play's answer to a purchase flow, handed to the listener the app built its client with. */
    private static void play(Object billing, int responseCode, Purchase... purchases) throws Exception {
        // The listener is the one held by the Google billing object, so the call reaches the code
        // path Play would use.
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener)
                field(IapBillingGoogle.class, "purchasesUpdatedListener").get(billing);
        // A call without purchases passes null instead of an empty list, so the failure codes are
        // delivered with no purchase list at all.
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(),
                purchases.length == 0 ? null : List.of(purchases));
        // The looper is idled so the toasts, dialogs and view updates the answer causes are in
        // place when the helper returns.
        idle();
    }

    /** A purchase as Play's JSON gives it; purchase state 4 is a pending payment. */
    private static Purchase purchase(String product, int state, boolean acknowledged) throws Exception {
        // The Purchase constructor parses this JSON and can throw, hence the throws clause. Only
        // productId, purchaseState and acknowledged vary between calls; the token and the other
        // fields stay fixed.
        return new Purchase("{\"orderId\":\"GPA.1234-5678\",\"packageName\":\"uz.radaraniqlovchi.azizbek\","
                + "\"productId\":\"" + product + "\",\"purchaseTime\":1765670400000,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-1\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    /**
     * Opens a private field by name. A renamed field fails with NoSuchFieldException when the test
     * runs.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Messages come in the order the dialogs were shown; a dialog without a message view would
     * make getText throw a NullPointerException.
     */
    private static List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return messages;
    }

    /**
     * Reads the message of the most recent dialog, whether or not it is still showing.
     */
    private static String lastDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task due on the paused main looper without moving the clock forward; tests that
     * need time to pass use idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
