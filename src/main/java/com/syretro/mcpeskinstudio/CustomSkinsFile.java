/*
 * Persists the CustomSkin list as one Gson JSON array in skins.txt under
 * MCPESkinStudio/CustomSkins on external storage. updateSkinsFile sets the static path fields and
 * creates the folder. getSkins and saveSkins call it before touching the file. getCurrentID and
 * updateSkins build on those two: the first hands out new ids, the second replaces one entry.
 */
package com.syretro.mcpeskinstudio;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomSkinsFile {

    private static String customSkinsFile = "skins.txt";
    private static String customSkinsFolder = "";

    /**
     * Recomputes the folder from the current external storage directory on each call. The folder
     * is created only when the file is missing, and the result of mkdirs is not checked.
     */
    public static void updateSkinsFile() throws IOException {

        customSkinsFile = "skins.txt";
        customSkinsFolder = Environment.getExternalStorageDirectory() + "/MCPESkinStudio/CustomSkins/";
        File myFile = new File(customSkinsFolder, customSkinsFile);
        if (!myFile.exists()) {
            File folder = new File(myFile.getParent());
            folder.mkdirs();
        }
    }

    /**
     * Returns null when the file is absent. readLine strips line breaks, so the lines are joined
     * directly. A read error returns whatever was read before it.
     */
    public static String getInfoFromFile(String stringFileURL) {

        String json = null;

        File myFile = new File(stringFileURL);

        if (myFile.exists()) {
            StringBuilder text = new StringBuilder();

            try (BufferedReader br = new BufferedReader(new FileReader(myFile))) {
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            json = text.toString();
        }

        return json;
    }

    public static List<CustomSkin> getSkins() {
        try {
            updateSkinsFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();

        String skins = getInfoFromFile(customSkinsFolder + customSkinsFile);
        List<CustomSkin> customSkins = null;
        // A missing or blank file means there are no skins yet; any other content must be valid
        // JSON, or fromJson throws.
        if (skins == null) {
            customSkins = new ArrayList<>();
        } else if (skins.trim().equalsIgnoreCase("")) {
            customSkins = new ArrayList<>();
        } else {
            Type skinType = new TypeToken<ArrayList<CustomSkin>>(){}.getType();
            customSkins = gson.fromJson(skins, skinType);
        }
        return customSkins;
    }

    /**
     * Returns false when the file could not be written.
     */
    public static boolean saveSkins(List<CustomSkin> customSkins) {
        try {
            updateSkinsFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();

        String data = gson.toJson(customSkins);

        File myFile = new File(customSkinsFolder, customSkinsFile);
        // Overwrites the whole file. getBytes and FileReader both use the platform default
        // charset, so what is read matches what was written.
        try (FileOutputStream fOut = new FileOutputStream(myFile)) {
            fOut.write(data.getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getCurrentID() {
        // Starting at 0 means an empty list gives 1 and ids at or below 0 never count; ids 3, 7
        // and 5 give 8.
        int largestNumber = 0;
        //Because of + 1, this is actually the NEXT highest number
        List<CustomSkin> customSkins = getSkins();
        for (CustomSkin customSkin : customSkins) {
            if (customSkin.getCustomID() > largestNumber) {
                largestNumber = customSkin.getCustomID();
            }
        }
        return largestNumber + 1;
    }

    /**
     * Replaces the skin with the same id and saves, returning false if the id is not found or the
     * file could not be written.
     */
    public static boolean updateSkins(List<CustomSkin> customSkins, CustomSkin newSkin) {
        boolean success = false;
        int locationToReplace = -1;
        // Scans every entry, so with duplicate ids the last match wins. indexOf finds that same
        // object, since CustomSkin does not override equals.
        for (CustomSkin customSkin : customSkins) {
            if (customSkin.getCustomID() == newSkin.getCustomID()) {
                locationToReplace = customSkins.indexOf(customSkin);
            }
        }

        if (locationToReplace != -1) {
            // The caller's list is changed before saving, so it stays changed even if the write
            // fails.
            customSkins.set(locationToReplace, newSkin);
            success = saveSkins(customSkins);
        }

        return success;
    }
}
