/*
 * Lets the user pick a world and either pack its folder into a zip in Minecraft_GameSaver or
 * unpack a chosen zip back into the worlds folder, replacing the world of the same name. onCreate
 * reads the "ButtonClick" extra, fills the spinner from getSavedWorlds or getRestoreWorlds, and
 * attaches the matching confirm-dialog handler. Both lookups leave their FileSearch in the shared
 * fileSearch field. The dialog handlers walk that same result list again to map the selected
 * display name back to a file. After a successful save or restore the user is sent to a fresh
 * MainActivity.
 */
package com.alvenor.lost.mcgs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class WorldSelectionActivity extends ActionBarActivity {
    /**
     * Root of the worlds; used both to search for levelname.txt files and as the unzip target on
     * restore.
     */
    private final String gamesFolder = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds";
    private Spinner worldSelectionSpinner = null;
    /**
     * Spinner contents, filled slot by slot in the same order as fileSearch.getResult().
     */
    private String[] worldSelections = null;
    /**
     * Written in onCreate and read again in the dialog handlers, so the handlers see the search
     * made when the screen opened.
     */
    private FileSearch fileSearch = null;
    private Button mButton = null;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_selection);

        // Need this to pass over value from Intent
        Bundle extras = getIntent().getExtras();
		mButton =(Button) findViewById(R.id.functionsButton);
        if (extras != null) {
            String buttonPressed = extras.getString("ButtonClick");

            // The case labels must match the extra values that MainActivity puts.
            switch (buttonPressed) {
                case "Save":
                    mButton.setText("Save World");
                    worldSelections = getSavedWorlds(worldSelections);
                    saveButtonFunction(mButton);
                    break;
                case "Restore":
                    mButton.setText("Restore World");
                    worldSelections = getRestoreWorlds(worldSelections);
                    // This will call restore .zip function
                    restoreButtonFunction(mButton);
                    break;
                case "Export":
                    mButton.setText("Export World");
                    worldSelections = new String[]{"ExportWorld 1", "ExportWorld 2", "ExportWorld 3"};
                    break;
                default:
                    mButton.setText("Error in Coding");
                    worldSelections = new String[]{"NoWorld 1", "NoWorld 2", "NoWorld 3"};
                    break;
            }
        }

		worldSelectionSpinner = (Spinner) findViewById(R.id.worldSelectionSpinner);
		
		// Adapter to change Array into Spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, worldSelections);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter is built after the switch, so it takes whatever array the chosen case
		// assigned.
		worldSelectionSpinner.setAdapter(adapter);
	}
	
	/* Below methods apply to only save and restore.
	 * Export is self explanatory */

    /*
     * Returns the world names read from each world's levelname.txt.
     */
    private String[] getSavedWorlds(String[] worldSelections) {
        // The incoming parameter is ignored and replaced by a new array sized to the number of
        // levelname.txt matches.
        fileSearch = new FileSearch();
        fileSearch.searchDirectory(new File(gamesFolder), "levelname.txt");
        int count = fileSearch.getResult().size();
        worldSelections = new String[count];
        int i = 0;
        // Reads each levelname.txt in full and keeps its last line as the display name. A read
        // error leaves that slot null, while i still advances so the slots stay aligned with the
        // search results.
        for (String matched : fileSearch.getResult()) {
            File file = new File(matched);
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) !=null) {
					worldSelections[i] = line;
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            i++;
        }
        return worldSelections;
    }

    /*
     * Returns the worlds to restore
     */

    private String[] getRestoreWorlds(String[] worldSelections) {
        fileSearch = new FileSearch();
        // Archives are searched in the same folder that MainActivity checks and that the save
        // handler writes to.
        fileSearch.searchDirectory(new File(Environment.getExternalStorageDirectory() + "/Minecraft_GameSaver"), "*.zip");
        int count = fileSearch.getResult().size();
        worldSelections = new String[count];
        int i = 0;
        for (String matched : fileSearch.getResult()) {
            File file = new File(matched);
            try {
				// replace strips every ".zip" in the name, so Castle.zip is listed as Castle. The
				// restore handler appends ".zip" again to find the file.
				worldSelections[i] = file.getName().replace(".zip", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        return worldSelections;
    }

    private void saveButtonFunction(Button saveButton) {
        saveButton.setOnClickListener(new View.OnClickListener() {
            // Alert Dialog that this is going to happen and such
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage("Are you sure you want to save this world?");
                alert.setTitle("Confirm");
                alert.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            // If you click yes..
                            public void onClick(DialogInterface dialog, int which) {
								String nameOfWorldToSave = String.valueOf(worldSelectionSpinner.getSelectedItem());
                                // Re-reads each levelname.txt and takes the last line as
                                // worldName, the same rule getSavedWorlds used, so the spinner
                                // text can match. If two worlds share a name, both are zipped to
                                // the same path, and the one later in the results replaces the
                                // earlier archive.
                                for (String matched : fileSearch.getResult()) {
                                    File file = new File(matched);
                                    try {
                                        BufferedReader br = new BufferedReader(new FileReader(file));
                                        String worldName = "";
                                        String line;
                                        while ((line = br.readLine()) !=null) {
                                            worldName = line;
                                        }
                                        br.close();
                                        // When the line is a match, basically.
                                        if (worldName.equals(nameOfWorldToSave)) {
                                            // Stripping the file name gives the world folder,
                                            // which is the directory that gets archived.
                                            String fixedworldPath = file.toString().replace("/levelname.txt", "");
                                            String saveFolder = Environment.getExternalStorageDirectory() + "/Minecraft_GameSaver/";
                                            String zipFilepath = saveFolder + worldName + ".zip";
                                            // Canonical paths resolve parts such as ../ inside a
                                            // world name, so a name that would land outside the
                                            // save folder throws. The catch below reports it with
                                            // a toast.
                                            if (!isInsideFolder(new File(zipFilepath), new File(saveFolder))) {
                                                throw new IOException("Invalid world name: " + worldName);
                                            }
                                            ZipOutputStream zos;
                                            // Removes any earlier archive of the same name before
                                            // writing, so a save replaces the previous one.
                                            deleteExistingFile(new File(zipFilepath));
                                            zos = new ZipOutputStream(new FileOutputStream(zipFilepath));
                                            try {
												ZipFunctions.addDirToZipArchive(zos, new File(fixedworldPath), null);
                                                zos.flush();
                                                zos.close();
                                            } catch (IOException ex) {
                                                // Leave no partial archive behind
                                                try {
                                                    zos.close();
                                                } finally {
                                                    deleteExistingFile(new File(zipFilepath));
                                                }
                                                throw ex;
                                            }
                                        }
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(context, "Could not save the world", Toast.LENGTH_LONG).show();
                                        // Returning here skips the navigation below, so a failed
                                        // save keeps the user on this screen.
                                        return;
                                    }
                                }
                                 dialog.dismiss();
                                 // Finally, go back to main activity.
                                 Intent i = new Intent(context.getApplicationContext(), MainActivity.class);
                                 startActivity(i);
                            }
                        });
                // If you hit no in the dialog
                alert.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        });
    }

    private void restoreButtonFunction(Button restoreButton) {
        restoreButton.setOnClickListener(new View.OnClickListener() {
            // Alert Dialog that this is going to happen and such
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage("Are you sure you want to restore this world?");
                alert.setTitle("Confirm");
                alert.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            // If you click yes..
                            public void onClick(DialogInterface dialog, int which) {
								// To get the name of the file
                                String nameOfWorldToRestore = String.valueOf(worldSelectionSpinner.getSelectedItem());
                                    // Here fileSearch still holds the zip results from
                                    // getRestoreWorlds.
                                    for (String matched : fileSearch.getResult()) {
                                        File file = new File(matched);
                                        try {
											if (file.getName().equals(nameOfWorldToRestore + ".zip")){
                                                // An archive that can't be read leaves the world in place
                                                new ZipFile(file).close();
                                                // Deleting first keeps the old world's files from
                                                // mixing with the unpacked ones. This call replaces
                                                // the fileSearch field, but the for-each keeps
                                                // iterating the list it obtained when the loop
                                                // began.
                                                worldToFolderNameLookupAndDelete(nameOfWorldToRestore);
                                                ZipFunctions.unzip(file.getAbsolutePath(), gamesFolder);
                                            }
    									} catch (Exception e) {
    										e.printStackTrace();
    										Toast.makeText(context, "Could not restore the world", Toast.LENGTH_LONG).show();
    										return;
    									} 
                                    }
                                // Reached only when no archive raised an error, including the case
                                // where no file name matched.
                                dialog.dismiss();
                                // Finally, go back to main activity.
                                Intent i = new Intent(context.getApplicationContext(), MainActivity.class);
                                startActivity(i);
                            }
                        });

                // If you hit no in the dialog
                alert.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        });
    }

    // Checks that a file resolves to a location within the given folder
    private boolean isInsideFolder(File file, File folder) throws IOException {
        // The trailing separator stops a sibling such as /Minecraft_GameSaverX/a.zip from passing
        // the prefix test for /Minecraft_GameSaver.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    // Handy method to delete Exisiting files
    private void deleteExistingFile(File existingFile) {
        // The result of delete is not checked; if deletion fails, the FileOutputStream opened
        // afterwards still overwrites the file.
        if (existingFile.exists()) {
            existingFile.delete();
        }
    }

    // Method to delete existing world folders and recursively delete files if it contains any
    private void deleteExistingWorldFolder(File directory) {
        // Depth-first: children go before their parent, because File.delete does not remove a
        // directory that still has entries.
        if (directory.isDirectory()) {
            for (File fileInFolder : directory.listFiles()) {
                deleteExistingWorldFolder(fileInFolder);
            }
        }
        directory.delete();
    }

    /**
     * Unlike the save path, this matches a name on any line of levelname.txt, not only the last.
     * Every world folder whose file contains that line is deleted.
     */
    private void worldToFolderNameLookupAndDelete(String worldSaveGameName) {
        fileSearch = new FileSearch();
        fileSearch.searchDirectory(new File(gamesFolder), "levelname.txt");
        for (String matched : fileSearch.getResult()) {
            File file = new File(matched);
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    // When the line is a match, basically.
                    if (line.equals(worldSaveGameName)) {
                        // Removing the file name gives the world folder to delete, the same way
                        // the save handler derives the folder to archive.
                        String parentFolder = file.getAbsolutePath().replace("/levelname.txt", "");
                        deleteExistingWorldFolder(new File(parentFolder));
                    }
                }
                br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
