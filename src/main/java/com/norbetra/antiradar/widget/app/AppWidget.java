/*
 * Home-screen widget provider that shows whether MainService is running, as an on or off icon with
 * matching text, and toggles that service when the icon is tapped. Each tap sends a broadcast
 * carrying ACTION_WIDGET_BROADCAST_SERVICE back to this provider. onReceive then redraws every
 * instance from the current service state, binds the tap again, and stops or starts the service.
 * onUpdate redraws through updateWidget, and requestPinWidget asks the launcher to place the
 * widget.
 */
package com.norbetra.antiradar.widget.app;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norbetra.antiradar.service.MainService;
import com.norbetra.antiradar.service.MainServiceTrigger;

import navigation.ExternalNavigator;
import app.threads.BackgroundExecutor;

import uz.radaraniqlovchi.azizbek.R;

public class AppWidget extends AppWidgetProvider {

    /**
     * Action of the tap broadcast. It is set on the click intent in both onReceive and
     * updateWidget and matched in onReceive, so all three must use this same string.
     */
    private static final String ACTION_WIDGET_BROADCAST_SERVICE = "ACTION_WIDGET_BROADCAST_SERVICE";

    @Override
    public void onEnabled(Context context) {
    }


    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider route its standard widget broadcasts, such as updates, to
        // onUpdate before the custom action is checked.
        super.onReceive(context, intent);

        if (ACTION_WIDGET_BROADCAST_SERVICE.equals(intent.getAction())) {
            RemoteViews views;
            views = new RemoteViews(context.getPackageName(), R.layout.lay_app_widget);
            Intent pendingIntent = new Intent(context, AppWidget.class);

            // Read once, before the toggle below: it picks both the drawn state and whether the
            // service is stopped or started.
            boolean serviceRunning = isServiceRunning(MainService.class,context);
            views.setImageViewResource(R.id.image_widget, serviceRunning ? R.drawable.ic_widget_on: R.drawable.ic_widget_off);
            views.setTextViewText(R.id.widget_text, serviceRunning ? "On" : "Off");
            // The new views replace the old ones, so the tap is bound again.
            pendingIntent.setAction(ACTION_WIDGET_BROADCAST_SERVICE);
            // Request code 0 with the same component and action gives the same PendingIntent that
            // updateWidget creates. The flags are distinct bits, so adding them equals OR-ing
            // them.
            views.setOnClickPendingIntent(R.id.image_widget, PendingIntent.getBroadcast(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE));

            ComponentName thisWidget = new ComponentName(context, AppWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, views);

            // A running service leads to MainServiceTrigger.exitApp. Otherwise the service is
            // started and scheduleServiceStart may queue an ExternalNavigator launch.
            if (serviceRunning) {
                MainServiceTrigger.exitApp(context);
            } else {
                MainServiceTrigger.startMainService(context);
                scheduleServiceStart();
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds the views from the live service state and binds the tap broadcast. The update goes to
     * every instance through the ComponentName, so appWidgetId does not narrow it.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        boolean serviceRunning = isServiceRunning(MainService.class,context);
        Intent clickIntent = new Intent(context, AppWidget.class);
        clickIntent.setAction(ACTION_WIDGET_BROADCAST_SERVICE);


        RemoteViews views;
        views = new RemoteViews(context.getPackageName(), R.layout.lay_app_widget);
        views.setImageViewResource(R.id.image_widget, serviceRunning ? R.drawable.ic_widget_on: R.drawable.ic_widget_off);
        views.setTextViewText(R.id.widget_text, serviceRunning ? "On" : "Off");

        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.image_widget, pendingIntentClick);

        ComponentName thisWidget = new ComponentName(context, AppWidget.class);

        appWidgetManager.updateAppWidget(thisWidget, views);
    }
    /**
     * Does nothing when ExternalNavigator reports that it is already launched or not ready.
     * Otherwise launchSelectedOnce runs on BackgroundExecutor after 1000 ms.
     */
    private void scheduleServiceStart() {
        if (ExternalNavigator.isLaunched()) {
            return;
        }

        if (!ExternalNavigator.isReady()) {
            return;
        }
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExternalNavigator.launchSelectedOnce();
            }
        }, 1000);
    }
    /**
     * Matches the class name against the running-service list and returns false when no entry
     * matches. Integer.MAX_VALUE removes any cap on the list length.
     */
    private static boolean isServiceRunning(Class<?> serviceClass, Context c) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on API 26 or later and only when the launcher supports pinning. The callback
     * intent has no action, so onReceive's toggle branch ignores it. An IllegalStateException from
     * the request is swallowed, and the call then has no effect.
     */
    public static void requestPinWidget(Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            AppWidgetManager mAppWidgetManager = context.getSystemService(AppWidgetManager.class);
            ComponentName myProvider = new ComponentName(context, AppWidget.class);

            if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                Intent pinnedWidgetCallbackIntent = new Intent(context, AppWidget.class);
                PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
                try {
                    mAppWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
                } catch (IllegalStateException ignored) {}
            }
        }
    }
}
