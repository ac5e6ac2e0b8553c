/*
 * Keeps one shared message for a launcher session. The start and stop methods store the message
 * before opening or closing the session, and broadcastState sends location, speedometer and
 * speed-camera data in a hazard broadcast, but only while that message is non-empty.
 */
package agama;

import android.content.Context;
import android.location.Location;

import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.integration.launcher.Launcher;

import java.util.List;

public abstract class AgamaLauncher extends Launcher {

    static String message = "";

    public static void setMessageAndStart(Context context, String msg) {
        message = msg;
        Launcher.startSession(context);
    }

    public static void setMessageAndStop(Context context, String msg) {
        message = msg;
        Launcher.endSession(context);
    }

    public static void broadcastState(Context context, Location location, SpeedometerState speedometerState,
                                      List speedCameras, int distanceToNextSpeedCamera, int speedCamerasAlert) {
        // An empty message, which is also the initial value, suppresses every broadcast.
        if (message.length() == 0) return;

        Launcher.sendHazardBroadcast(context, "com.norbetra.antiradar.AGAMA_BROAD", message, location,
                speedometerState, speedCameras, distanceToNextSpeedCamera, speedCamerasAlert);
    }

}
