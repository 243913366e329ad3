/*
 * Packs files and folders into a zip archive and unpacks an archive onto disk, with one private
 * 4096-byte copy loop feeding both directions. addDirToZipArchive walks a folder tree depth-first
 * and names each entry by its path from the top folder, joined with "/". The caller owns the
 * ZipOutputStream and must finish and close it after the last call. unzip reads entries in stream
 * order and makes any folders it needs as it goes.
 */
package com.alvenor.lost.mcgs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipFunctions {

    /*
     * Adds a file, or a folder with all it holds, to the archive under
     * "<parentDirectoryName>/<name>" ("<name>" when there is no parent).
     */
    public static void addDirToZipArchive(ZipOutputStream zos, File fileToZip, String parentDirectoryName) throws IOException {
        String zipEntryName = fileToZip.getName();
        if (parentDirectoryName != null) {
            zipEntryName = parentDirectoryName + "/" + zipEntryName;
        }
        if (fileToZip.isDirectory()) {
            // A folder gets its own entry ending in "/" so empty folders survive; for folder B
            // with no parent this writes "B/", then its file levelname.txt becomes
            // "B/levelname.txt".
            zos.putNextEntry(new ZipEntry(zipEntryName + "/"));
            zos.closeEntry();
            for (File file : fileToZip.listFiles()) {
                addDirToZipArchive(zos, file, zipEntryName);
            }
        } else {
            // The file stream is closed in the finally block, so it is released even when
            // putNextEntry or copy throws.
            InputStream in = new FileInputStream(fileToZip);
            try {
                zos.putNextEntry(new ZipEntry(zipEntryName));
                copy(in, zos);
                zos.closeEntry();
            } finally {
                in.close();
            }
        }
    }

    /*
     * Writes each entry of the archive under destDirectory, making the folders on the way.
     */
    public static void unzip(String zipFilePath, String destDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(destDirectory, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // A file entry may come before its folder's entry or have none at all, so its
                    // parent folders are made here first.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // Reading zis stops at the end of the current entry, so copy writes just
                        // this entry's bytes; only out is closed, because zis still has entries to
                        // read.
                        copy(zis, out);
                    } finally {
                        out.close();
                    }
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
    }
}
