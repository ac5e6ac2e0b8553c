package com.norbetra.antiradar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbetra.stub.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part of running the app under Robolectric. It starts the stand-in
 * server and points the app's server settings at it, gives the device a location fix and storage,
 * launches the launcher activity as Android would (StartActivity, then the activity it starts),
 * saves a screenshot to target/app-start.png and prints what the screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-port-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = AppHost.startServer();
        AppHost.grantPermissionsAndStorage();
        AppHost.enableGps();
        // Built now but sent only after the map screen and its surface exist.
        Location fix = AppHost.fix(41.3111, 69.2797, System.currentTimeMillis());
        // Location speeds are in metres per second: 16 m/s is 57.6 km/h.
        fix.setSpeed(16);

        ActivityController<StartActivity> start = AppHost.launchFromLauncher();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        System.out.println("StartActivity started: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next == null)
            return;

        ActivityController<?> main = AppHost.open(next);
        AppHost.createMapSurface(main.get());
        AppHost.sendFix(fix);
        // Moves the main looper's clock on two seconds and runs what falls due, so the fix has
        // reached the screen before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View decor = main.get().getWindow().getDecorView();
        // The qualifiers above give 411 x 820 dp at xhdpi's 2 px per dp, a 822 x 1640 px screen; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory, the module root under mvn; target/ must already exist
        // or the stream cannot be opened.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + main.get().getClass().getSimpleName() + ", screenshot " + png.getAbsolutePath());
        printVisible(decor, "");
        server.stop();
    }

    /** Prints the visible views that show something: their id and, for texts, the text. */
    private static void printVisible(View view, String indent) {
        // A view that is not VISIBLE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids made at run time have no resource entry and throw here; those are printed as
                // their number.
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text is not printed, but its children are still walked.
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printVisible(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
