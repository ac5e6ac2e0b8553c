/*
 * Drives the suggested-route panel in the main activity. A profile callback delivers the current
 * CameraAlert, and updateRouteInfo switches the panel between a matched-route title and a
 * from/to/distance layout. The action button either reloads a matched route or requests a new
 * assignment while showing a spinner. The panel receives updates only between subscribeRoute and
 * unsubscribeRoute, and it follows the activity's left-track animation by moving its left margin.
 */
package com.norbetra.antiradar.profile;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public class SuggestNewRoute implements MainActivity.LeftAnimationTrackListener {
    private final MainActivity activity;
    private final View routeView;
    private final TextView fromText, toText, startText, finishText, titleText, distanceText;
    private final Button actionButton;
    private final ProgressBar progressBar;
    /**
     * Set only by routeCallback. A null value makes updateRouteInfo hide the whole panel.
     */
    private CameraAlert route;

    /**
     * subscribeRoute registers this with AppProfile. Each status change stores the new route and
     * redraws the panel.
     */
    private final AppProfile.ProfileRouteCallback routeCallback = new AppProfile.ProfileRouteCallback() {
        @Override
        public void onStatusChanged(CameraAlert route) {
            SuggestNewRoute.this.route = route;
            updateRouteInfo();
        }
    };

    /**
     * Looks up every view once. The activity layout must contain these ids, otherwise findViewById
     * returns null and the calls that follow throw.
     */
    public SuggestNewRoute(MainActivity activity) {
        this.activity = activity;
        routeView = activity.findViewById(R.id.suggested_new_route);
        fromText = routeView.findViewById(R.id.new_route_from);
        toText = routeView.findViewById(R.id.new_route_to);
        startText = routeView.findViewById(R.id.new_route_start);
        finishText = routeView.findViewById(R.id.new_route_finish);
        titleText = routeView.findViewById(R.id.new_route_title);
        distanceText = routeView.findViewById(R.id.new_route_distance);

        View controlsFrame = routeView.findViewById(R.id.new_route_controls_frame);
        final Button cancelButton = routeView.findViewById(R.id.new_route_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the panel. The route and the callback remain, so the next
                // status change shows the panel again.
                UIHelper.setGone(routeView);
            }
        });

        progressBar = controlsFrame.findViewById(R.id.new_route_progress);
        // LightingColorFilter multiplies each RGB channel by the mul colour and adds the add
        // colour. Here mul has zero RGB and add has full RGB, so every spinner pixel turns white
        // while alpha is kept.
        progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0x00FFFFFF));
        UIHelper.setGone(progressBar);

        actionButton = controlsFrame.findViewById(R.id.new_route_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A matched route is restored from file. Otherwise a new assignment is requested
                // from the profile.
                if (route.isMatch()) {
                    AppProfile.INSTANCE.reloadRouteFromFile();

                } else {
                    // Blanks the label and shows the spinner until the request reports back.
                    actionButton.setText("");
                    UIHelper.show(progressBar);
                    AppProfile.INSTANCE.refreshAssignment(new AuthService.OnInvokeObserver() {
                        @Override
                        public void onInvokeSuccess() {
                            showGoButton();
                        }

                        @Override
                        public void onInvokeFail(AuthService.AuthErrorCode authErrorCode, String errorMessage) {
                            showGoButton();
                        }
                    });
                }
            }
        });
    }

    /**
     * Both the success and the failure paths end here, so the button always returns to the
     * route_go label and the spinner is hidden, whatever the outcome.
     */
    private void showGoButton() {
        BackgroundExecutor.post(new Runnable() {
            public void run() {
                actionButton.setText(activity.getString(R.string.route_go));
                UIHelper.setGone(progressBar);
            }
        });
    }

    /**
     * A matched route shows only the title with its matched id and sets the button to
     * route_restore. An unmatched route shows the addresses and distance and sets the button to
     * route_go.
     */
    private void updateRouteInfo() {
        boolean showRoute = route != null;
        if (showRoute) {
            boolean isMatch = route.isMatch();
            if (isMatch) {
                UIHelper.setGone(toText);
                UIHelper.setGone(fromText);
                UIHelper.setGone(distanceText);
                UIHelper.setGone(startText);
                UIHelper.setGone(finishText);
                UIHelper.show(titleText);
                titleText.setText(activity.getString(R.string.route_number, String.valueOf(route.getMatchedId())));

            } else {
                UIHelper.show(toText);
                UIHelper.show(fromText);
                UIHelper.show(distanceText);
                UIHelper.show(startText);
                UIHelper.show(finishText);
                UIHelper.setGone(titleText);
                // getDistance is divided by 1000.0 and then passed through UnitFormatter.kmToMiles
                // before being formatted with a unit. For example, 16093 becomes 16.093 before
                // conversion.
                distanceText.setText(UnitFormatter.formatDistanceWithUnit(activity, UnitFormatter.kmToMiles(route.getDistance() / 1000.0), true));
                // The start field shows the route's address, and the finish field shows its name.
                startText.setText(route.getAddress());
                finishText.setText(route.getName());
            }

            if (isMatch)
                actionButton.setText(activity.getString(R.string.route_restore));
            else actionButton.setText(activity.getString(R.string.route_go));
        }

        // Runs even when route is null, which hides the whole panel.
        UIHelper.setVisibleOrGone(showRoute, routeView);
    }

    public void unsubscribeRoute() {
        AppProfile.INSTANCE.setRouteCallback(null);
    }

    /**
     * Pairs with unsubscribeRoute. Only between the two calls do status changes reach this panel.
     */
    public void subscribeRoute() {
        AppProfile.INSTANCE.setRouteCallback(routeCallback);
    }

    @Override
    public void onTrackStarted(boolean mAutohideNavBar) {

    }

    @Override
    public void onTrackLeftAnimation(float x) {
        // Requires the panel's parent to supply MarginLayoutParams, otherwise the cast throws. x
        // is truncated to whole pixels, so 12.7 becomes 12.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) routeView.getLayoutParams();
        layoutParams.leftMargin = (int) x;
        routeView.setLayoutParams(layoutParams);
    }

    @Override
    public void onTrackFinished(boolean mAutohideNavBar) {

    }

}
