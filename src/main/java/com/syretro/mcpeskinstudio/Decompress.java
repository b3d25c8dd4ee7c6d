package com.syretro.mcpeskinstudio;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file bundled in the app's assets into a folder.
 */
public class Decompress {

    /**
     * Unzips every entry of the asset into destDir, creating the folders it needs. Errors are
     * logged, not thrown.
     */
    public static void unzipFromAssets(Context context, String assetPath, String destDir) {
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Needed because a file entry can come before its folder's entry, or have none.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    // read() returns -1 at the end of the current entry, not of the archive, so
                    // this loop copies exactly one file.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            // A failure stops at that entry; files already written are left in place.
            Log.e("Decompress", "Could not unzip " + assetPath + " into " + destDir, e);
        }
    }
}
