/*
 * Drives the world list screen through Robolectric, from the main screen's button to the
 * confirmation dialog. Each test builds world folders under games/com.mojang/minecraftWorlds,
 * opens the list in save or restore mode, picks a name in the spinner, answers the dialog and then
 * inspects the save folder and the world folders on disk. Save tests check that the archive is
 * named after the world's level name and holds only that world. Restore tests check that the world
 * folder ends up matching the archive exactly, and that declined, empty or unreadable cases change
 * nothing.
 */
package com.alvenor.lost.mcgs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorldSelectionActivityTest {
    private final File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    private final File saveFolder = new File(Environment.getExternalStorageDirectory(), "Minecraft_GameSaver");

    @Test
    public void saveZipsTheChosenWorld() throws Exception {
        world("A", "First");
        world("B", "Second");
        // The archive takes the level name "Second", not the folder name "B", and confirming goes
        // back to MainActivity.
        assertEquals(MainActivity.class.getName(), choose(open(R.id.saveGameButton), "Second", AlertDialog.BUTTON_POSITIVE).getComponent().getClassName());

        ZipFile zip = new ZipFile(new File(saveFolder, "Second.zip"));
        // Entries sit under the world's folder name, so the level name read back from
        // B/levelname.txt proves the right world was packed.
        assertEquals("Second", new BufferedReader(new InputStreamReader(zip.getInputStream(zip.getEntry("B/levelname.txt")))).readLine());
        assertTrue(zip.getEntry("B/db/data.ldb") != null);
        assertNull(zip.getEntry("A/levelname.txt"));
        zip.close();
    }

    @Test
    public void saveWritesNothingWithNoWorldsOnNoOrOutsideTheSaveFolderAndReplacesAnOldArchive() throws Exception {
        // With no worlds the spinner is empty, so null is chosen; saveFolder.list() is not null
        // here because opening the main screen makes the folder.
        choose(open(R.id.saveGameButton), null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, saveFolder.list().length);

        world("B", "Second");
        world("C", "../x");
        WorldSelectionActivity selection = open(R.id.saveGameButton);
        // Answering no starts no activity and writes no archive.
        assertNull(choose(selection, "Second", AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, saveFolder.list().length);

        choose(selection, "../x", AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.zip").exists());
        assertEquals(0, saveFolder.list().length);

        write(new File(saveFolder, "Second.zip"), "old");
        choose(open(R.id.saveGameButton), "Second", AlertDialog.BUTTON_POSITIVE);
        ZipFile zip = new ZipFile(new File(saveFolder, "Second.zip"));
        assertTrue(zip.getEntry("B/levelname.txt") != null);
        zip.close();
    }

    @Test
    public void restoreBringsBackTheArchivedWorld() throws Exception {
        File world = world("B", "Second");
        choose(open(R.id.saveGameButton), "Second", AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(world, "db/data.ldb").delete());
        write(new File(world, "stale.txt"), "stale");

        Intent next = choose(open(R.id.restoreGameButton), "Second", AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("db", "levelname.txt"), sorted(world.list()));
        assertEquals(Arrays.asList("data.ldb"), sorted(new File(world, "db").list()));
        assertEquals("data", new BufferedReader(new FileReader(new File(world, "db/data.ldb"))).readLine());
    }

    @Test
    public void restoreListsArchivesByNameAndChangesNothingWithNoArchivesOnNoOrFromAnUnreadableArchive() throws Exception {
        File world = world("B", "Second");
        // notes.txt does not end in .zip, so the restore list stays empty and null is chosen.
        write(new File(saveFolder, "notes.txt"), "");
        choose(open(R.id.restoreGameButton), null, AlertDialog.BUTTON_POSITIVE);
        // Empty files named .zip are listed by name without the extension, yet cannot be read as
        // archives.
        write(new File(saveFolder, "First.zip"), "");
        write(new File(saveFolder, "Second.zip"), "");
        WorldSelectionActivity selection = open(R.id.restoreGameButton);
        List<String> names = names(selection);
        Collections.sort(names);
        assertEquals(Arrays.asList("First", "Second"), names);

        assertNull(choose(selection, "Second", AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Arrays.asList("db", "levelname.txt"), sorted(world.list()));
        // Confirming on an unreadable archive starts no activity and leaves both world files in
        // place.
        assertNull(choose(selection, "Second", AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("db", "levelname.txt"), sorted(world.list()));
    }

    // A world folder with its name in levelname.txt and a file in a subfolder
    private File world(String folder, String name) throws IOException {
        File world = new File(worlds, folder);
        write(new File(world, "levelname.txt"), name);
        write(new File(world, "db/data.ldb"), "data");
        return world;
    }

    // Opens the world list from the main screen's button, as the app does
    private WorldSelectionActivity open(int mainButton) {
        // The game must be installed before MainActivity is built, since its buttons stay disabled
        // without it.
        LaunchApp.installGame();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(mainButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries the "ButtonClick" extra that puts the list in save or restore mode.
        return Robolectric.buildActivity(WorldSelectionActivity.class, intent).setup().get();
    }

    // Picks a name, presses the button and answers the dialog; returns the activity started next
    private Intent choose(WorldSelectionActivity selection, String name, int answer) {
        Spinner spinner = (Spinner) selection.findViewById(R.id.worldSelectionSpinner);
        // A name that is not listed gives index -1; the next line checks the spinner really holds
        // the wanted name, or null when the list is empty.
        spinner.setSelection(names(selection).indexOf(name));
        assertEquals(name, spinner.getSelectedItem());
        selection.findViewById(R.id.functionsButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(answer).performClick();
        // Runs work queued on the main looper, so anything the dialog's handler posted is done
        // before files and started activities are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the answer started no activity, which the decline cases assert.
        return shadowOf(selection).getNextStartedActivity();
    }

    // The names the spinner lists
    private static List<String> names(WorldSelectionActivity selection) {
        Spinner spinner = (Spinner) selection.findViewById(R.id.worldSelectionSpinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add((String) spinner.getItemAtPosition(i));
        }
        return names;
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are made first, so nested paths such as db/data.ldb can be written.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private static List<String> sorted(String[] names) {
        // File.list gives no fixed order, so names are sorted before comparing; the list is backed
        // by the array and sorts it in place.
        List<String> list = Arrays.asList(names);
        Collections.sort(list);
        return list;
    }
}
