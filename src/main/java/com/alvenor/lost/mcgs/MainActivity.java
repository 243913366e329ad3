/*
 * Decides which of the two buttons on the start screen can be used, based on whether the package
 * com.mojang.minecraftpe is installed and whether the archive folder on external storage has any
 * entries. onCreate first checks the package, then creates the archive folder if it is absent.
 * Only after that does it attach click handlers through buttonFunction. Each handler opens
 * WorldSelectionActivity with a "ButtonClick" extra that is either "Save" or "Restore", and that
 * activity switches on this value.
 */
package com.alvenor.lost.mcgs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import java.io.File;

public class MainActivity extends ActionBarActivity {
	private Button saveButton = null;
    private Button restoreButton = null;
    private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		saveButton = (Button) findViewById(R.id.saveGameButton);
		restoreButton = (Button) findViewById(R.id.restoreGameButton);
		// Disable buttons if Minecraft isn't installed
		if (!isMinecraftInstalled(this)) {
			// When the package lookup fails, both buttons are disabled and neither gets a handler.
			disableButtons(saveButton, restoreButton);
		} else {
			// Folder holding the saved world archives
			File folder = new File (Environment.getExternalStorageDirectory() + "/Minecraft_GameSaver");
			// If this is true, the folder needs to be created. Disable restore button in this case
			if (!folder.exists()) {
				// A freshly created folder cannot hold any archives, so restore is disabled and
				// only save is wired.
				folder.mkdirs();
				disableButtons(restoreButton);
				buttonFunction(saveButton, "Save");
			} else {
				// Restoring is only possible when the folder has saved games in it
				File [] saveGames = folder.listFiles();
				// listFiles counts every entry in the folder, not only zip archives, so any file
				// at all lets restore be wired.
				if (saveGames.length > 0) {
					buttonFunction(saveButton, "Save");
					buttonFunction(restoreButton, "Restore");
				} else {
					buttonFunction(saveButton, "Save");
				}
			}
		}
	}

    // Check to see if Minecraft is installed
    private boolean isMinecraftInstalled(Context context) {
        // Starts as true, and only a NameNotFoundException from the lookup turns it false.
        boolean installed = true;
        PackageManager pkManager = context.getPackageManager();
        try {
            // The returned PackageInfo is discarded; the check relies only on whether this call
            // throws.
            pkManager.getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    // Disables Both
    private void disableButtons(Button saveButton, Button restoreButton) {
		restoreButton.setEnabled(false);
		saveButton.setEnabled(false);
	}

    private void disableButtons(Button restoreButton) {
        restoreButton.setEnabled(false);
    }


    private void buttonFunction(Button button, String buttonType) {
        // Only the exact strings "Save" and "Restore" attach a listener; any other value leaves
        // the button untouched.
        switch (buttonType) {
            case "Save":
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extra put below must match one of the case labels in
                        // WorldSelectionActivity.onCreate.
                        Intent i = new Intent(v.getContext(), WorldSelectionActivity.class);
                        // Handle clicks for saveButton
                        i.putExtra("ButtonClick", "Save");
                        startActivity(i);
                    }
                });
                break;
            case "Restore":
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(v.getContext(), WorldSelectionActivity.class);
                        // Handle clicks for restoreButton
                        i.putExtra("ButtonClick", "Restore");
                        startActivity(i);
                    }
                });
                break;
        }
    }
}
