package com.alvenor.lost.mcgs;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/*
 * Starts the app on the host here and writes a picture of its main screen to
 * target/main-screen.png. Not a test: run it alone with mvn -q test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    // The game is a host program that is not rebuilt here: its installed package stands in for it
    static void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        // The package stays installed in this shadow package manager for the rest of the test,
        // where the app can look it up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
    }

    @Test
    public void start() throws Exception {
        installGame();
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // decor view is laid out and has a size.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // This draws real pixels only because of native graphics mode on the class; otherwise the
        // picture comes out blank.
        screen.draw(new Canvas(picture));
        // The path is relative to the working folder, which Maven sets to the module root, where
        // target already exists.
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        // PNG is lossless, so the quality of 100 is ignored.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
