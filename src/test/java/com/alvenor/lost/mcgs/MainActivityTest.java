/*
 * Checks how the main screen's buttons follow the installed game and the Minecraft_GameSaver
 * folder on external storage.
 */
package com.alvenor.lost.mcgs;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsFollowTheGameAndTheSaveFolder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the game package is installed, both buttons are expected to be disabled.
        assertFalse(button(main, R.id.saveGameButton).isEnabled());
        assertFalse(button(main, R.id.restoreGameButton).isEnabled());

        LaunchApp.installGame();
        File folder = new File(Environment.getExternalStorageDirectory(), "Minecraft_GameSaver");
        // A fresh activity is built after each change, so the checks run on a screen set up with
        // the new state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(folder.isDirectory());
        // Once the game is installed, restore stays disabled while the save folder holds no
        // archive, but save starts the next screen with extra "ButtonClick" set to "Save".
        assertFalse(button(main, R.id.restoreGameButton).isEnabled());
        assertEquals("Save", click(main, R.id.saveGameButton).getStringExtra("ButtonClick"));

        // An empty file named World.zip is enough to enable restore; createNewFile must return
        // true, so the folder did not hold it before.
        assertTrue(new File(folder, "World.zip").createNewFile());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(button(main, R.id.saveGameButton).isEnabled());
        assertEquals("Save", click(main, R.id.saveGameButton).getStringExtra("ButtonClick"));
        Intent restore = click(main, R.id.restoreGameButton);
        assertEquals(WorldSelectionActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals("Restore", restore.getStringExtra("ButtonClick"));
    }

    private static Button button(MainActivity main, int id) {
        return (Button) main.findViewById(id);
    }

    private static Intent click(MainActivity main, int id) {
        button(main, id).performClick();
        // Robolectric records started activities instead of launching them; this returns that
        // intent, or null if none was started.
        return shadowOf(main).getNextStartedActivity();
    }
}
