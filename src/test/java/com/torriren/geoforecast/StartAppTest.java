/*
 * Launches the app as the launcher would and follows it from Main through the splash screen to the
 * map with its buttons. Then it prints the visible texts and buttons and saves a PNG of the
 * screen. Native graphics mode and the fixed 360x640 dp screen give real layout and drawing, which
 * the isShown checks and the bitmap need.
 */
package com.torriren.geoforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the launcher intent to Main, as the device gives it, with the OWM stand-in
 * serving the weather. Prints what the first screen shows and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    @Test
    public void launcherStartsMainWithSplashServiceAndMap() throws Exception {
        World.startServer();
        World.deviceAt(48.8566, 2.3522);
        // Resolves to the activity the manifest marks for the launcher, which the next line
        // expects to be Main.
        Intent launch = World.app().getPackageManager().getLaunchIntentForPackage(World.app().getPackageName());
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch).setup();
        Main main = controller.get();
        // Lets Main's posted work run, and that work starts the splash screen.
        World.idle(2000);

        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(PreloaderActivity.class.getName(), splash.getComponent().getClassName());
        PreloaderActivity preloader = Robolectric.buildActivity(PreloaderActivity.class, splash).setup().get();
        World.idle(2000);
        // The preloader has to finish on its own within the two idle seconds.
        assertTrue(preloader.isFinishing());
        assertEquals(GEOService.class.getName(), shadowOf(World.app()).getNextStartedService().getComponent().getClassName());

        World.waitFor(() -> main.myMarker != null); // the weather where the device is, as a marker
        World.idle(1000);
        View root = main.getWindow().getDecorView();
        assertTrue(main.findViewById(R.id.map).isShown());
        for (int id : new int[]{R.id.ibDrawer, R.id.ibTools, R.id.ibGPS, R.id.ibMLFavorites, R.id.ibMLWeatherStations, R.id.ibMLMapBG})
            assertTrue(main.findViewById(id).isShown());

        System.out.println("== What Main shows:");
        print(root);
        // Uses the decor view's laid-out size; createBitmap throws when the width or height is 0,
        // so layout must be complete.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, leaving out hidden views; a hidden parent makes all its children
     * report not shown, so that whole branch is dropped.
     */
    private static void print(View v) {
        if (!v.isShown()) return;
        // TextViews with empty text are skipped; ImageButtons have no text, so their content
        // description is printed in its place.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("text:   " + ((TextView) v).getText());
        else if (v instanceof ImageButton)
            System.out.println("button: " + v.getContentDescription());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
