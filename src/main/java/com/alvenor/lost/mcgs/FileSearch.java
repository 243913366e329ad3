package com.alvenor.lost.mcgs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Collects the absolute paths of the files under a folder whose name matches.
 * A name starting with "*" matches any file name that ends with the rest.
 */
public class FileSearch {
    /**
     * Results build up across calls, so a second search on the same object adds to the paths
     * already found.
     */
    private List<String> result = new ArrayList<>();

    public List<String> getResult() {
        return result;
    }

    public void searchDirectory(File directory, String fileNameToSearch) {
        File[] files = directory.listFiles();
        // listFiles gives null for a path that is not a folder or cannot be read; such a path adds
        // nothing instead of failing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                searchDirectory(file, fileNameToSearch);
            } else if (matches(file.getName(), fileNameToSearch)) {
                result.add(file.getAbsolutePath());
            }
        }
    }

    private boolean matches(String fileName, String fileNameToSearch) {
        if (fileNameToSearch.startsWith("*")) {
            // "*.zip" matches "World.zip" but not "World.ZIP"; the comparison is case-sensitive.
            return fileName.endsWith(fileNameToSearch.substring(1));
        }
        return fileName.equals(fileNameToSearch);
    }
}
