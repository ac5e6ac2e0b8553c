/*
 * Describes the current navigation step: the present and following turn, distances and times,
 * roundabout exits and a destination stop value, all in final fields. Turn kinds arrive as ints
 * and are mapped to TurnType by ordinal. Each TurnType carries a main drawable and a smaller
 * next-turn drawable, which it can place into an ImageView.
 */
package com.norbetra.antiradar.core;

import android.widget.ImageView;

import uz.radaraniqlovchi.azizbek.R;

public class RouteState {

    public final TurnType turnType;
    public final TurnType nextTurnType;
    public final double distance;
    public final double nextDistance;
    public final double totalDistance;
    public final double time;
    public final double totalTime;
    public final int roundaboutExit;
    public final int nextRoundaboutExit;
    public final int destinationStop;

    /**
     * Constants are looked up by position, so their order is part of the input format: 0 is NONE,
     * 1 STRAIGHT, 13 ROUNDABOUT, 14 DESTINATION_STOP and 15 STOP. Inserting or moving a constant
     * changes what every incoming int means.
     */
    public enum TurnType {
        NONE(
                0,
                0
        ),
        STRAIGHT(
                R.drawable.straight,
                R.drawable.straight_s
        ),
        STRAIGHT_FINISH(
                R.drawable.straight_finish,
                R.drawable.straight_finish_s
        ),
        TURN_BACK_LEFT(
                R.drawable.turn_back_left,
                R.drawable.turn_back_left_s
        ),
        TURN_BACK_RIGHT(
                R.drawable.turn_back_right,
                R.drawable.turn_back_right_s
        ),
        TURN_LEFT(
                R.drawable.turn_left,
                R.drawable.turn_left_s
        ),
        TURN_LEFT_SHARP(
                R.drawable.turn_left_sharp,
                R.drawable.turn_left_sharp_s
        ),
        TURN_LEFT_SLIGHT(
                R.drawable.turn_left_slight,
                R.drawable.turn_left_slight_s
        ),
        /**
         * Shares the slight-left images, so keep-left and slight-left look the same on screen.
         */
        TURN_KEEP_LEFT(
                R.drawable.turn_left_slight,
                R.drawable.turn_left_slight_s
        ),
        TURN_RIGHT(
                R.drawable.turn_right,
                R.drawable.turn_right_s
        ),
        TURN_RIGHT_SHARP(
                R.drawable.turn_right_sharp,
                R.drawable.turn_right_sharp_s
        ),
        TURN_RIGHT_SLIGHT(
                R.drawable.turn_right_slight,
                R.drawable.turn_right_slight_s
        ),
        TURN_KEEP_RIGHT(
                R.drawable.turn_right_slight,
                R.drawable.turn_right_slight_s
        ),
        ROUNDABOUT(
                R.drawable.roundabout,
                R.drawable.roundabout_s
        ),
        /**
         * Uses the same two images as STRAIGHT_FINISH.
         */
        DESTINATION_STOP(
                R.drawable.straight_finish,
                R.drawable.straight_finish_s
        ),
        STOP(
                0,
                0
        );

        /**
         * A resource of 0, as given for NONE and STOP, is what hasNextTurn reads as having no
         * next-turn image.
         */
        private final int mRes;
        private final int mNextRes;

        private TurnType(
                int resource,
                int nextResource
        ) {
            mRes = resource;
            mNextRes = nextResource;
        }

        public static boolean isRoundabout(TurnType turnType) {
            return turnType == TurnType.ROUNDABOUT;
        }

        /**
         * False only for NONE and STOP, whose next resource is 0.
         */
        public boolean hasNextTurn() {
            return mNextRes != 0;
        }

        /**
         * Also resets rotation to 0, undoing any rotation applied to the view elsewhere.
         * setNextDrawable leaves rotation as it is.
         */
        public void setDrawable(ImageView imageView) {
            imageView.setImageResource(mRes);
            imageView.setRotation(0);
        }

        public void setNextDrawable(ImageView imageView) {
            imageView.setImageResource(mNextRes);
        }
    }

    public RouteState(
            int turnType,
            int nextTurnType,
            double distance,
            double nextDistance,
            double totalDistance,
            double time,
            double totalTime,
            int roundaboutExit,
            int nextRoundaboutExit,
            int destinationStop
    ) {
        // Throws ArrayIndexOutOfBoundsException for a negative int or for 16 or more. For example,
        // 9 gives TURN_RIGHT.
        this.turnType = TurnType.values()[turnType];
        this.nextTurnType = TurnType.values()[nextTurnType];
        this.distance = distance;
        this.nextDistance = nextDistance;
        this.totalDistance = totalDistance;
        this.time = time;
        this.totalTime = totalTime;
        this.roundaboutExit = roundaboutExit;
        this.nextRoundaboutExit = nextRoundaboutExit;
        this.destinationStop = destinationStop;
    }
}
