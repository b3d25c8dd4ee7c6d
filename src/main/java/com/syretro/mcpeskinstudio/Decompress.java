package com.syretro.mcpeskinstudio;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file bundled in the app's assets into a folder.
 */
public class Decompress {

    private static final String TAG = "Decompress";

    /**
     * Unzips every entry of the asset into destDir, creating the folders it needs. Entries whose
     * path would lead outside destDir are skipped. Errors are logged, not thrown.
     */
    public static void unzipFromAssets(Context context, String assetPath, String destDir) {
        try {
            File destination = new File(destDir).getCanonicalFile();
            if (!destination.isDirectory() && !destination.mkdirs()) {
                throw new IOException("Cannot create " + destination);
            }
            String destinationPrefix = destination.getPath() + File.separator;
            InputStream in = context.getAssets().open(assetPath);
            ZipInputStream zip = new ZipInputStream(in);
            try {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File target = new File(destination, entry.getName()).getCanonicalFile();
                    if (!target.getPath().startsWith(destinationPrefix)) {
                        if (!target.equals(destination)) {
                            Log.w(TAG, "Skipping entry outside the destination: " + entry.getName());
                        }
                        continue;
                    }
                    if (entry.isDirectory()) {
                        if (!target.isDirectory() && !target.mkdirs()) {
                            throw new IOException("Cannot create " + target);
                        }
                        continue;
                    }
                    File parent = target.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Cannot create " + parent);
                    }
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int count;
                        while ((count = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not unzip " + assetPath + " into " + destDir, e);
        }
    }
}
