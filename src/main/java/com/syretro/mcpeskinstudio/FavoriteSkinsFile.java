/*
 * Stores the user's favourite Skins as a Gson JSON array in favoriteSkins.txt under
 * MCPESkinStudio/FavoriteSkins on external storage. saveSkins overwrites the file and only prints
 * I/O errors. loadFavorites returns an empty list when the file is missing or parses to null, and
 * removes null entries.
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

public class FavoriteSkinsFile {

    public static void saveSkins(List<Skins> skins) {
        Gson gson = new Gson();
        String data = gson.toJson(skins);
        File myFile;
        try {
            File root = new File(Environment.getExternalStorageDirectory() + "/MCPESkinStudio/FavoriteSkins/");
            // Creating the folder on every save lets the first save succeed; the write then
            // replaces the whole file.
            root.mkdirs();
            myFile = new File(root, "favoriteSkins.txt");
            try (FileOutputStream fOut = new FileOutputStream(myFile)) {
                fOut.write(data.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<Skins> loadFavorites() {
        StringBuilder text;
        String json;
        List<Skins> listSkins = new ArrayList<>();

        String pathToFavorites = Environment.getExternalStorageDirectory() + "/MCPESkinStudio/FavoriteSkins/";
        File myFile = new File(pathToFavorites, "favoriteSkins.txt");

        if (myFile.exists()) {
            text = new StringBuilder();

            try (BufferedReader br = new BufferedReader(new FileReader(myFile))) {
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            } catch (IOException e) {
            }

            // A read error above is swallowed, so a partly read file is parsed as it stands.
            json = text.toString();

            Gson gson = new Gson();
            Type skinType = new TypeToken<List<Skins>>(){}.getType();
            listSkins = gson.fromJson(json, skinType);
            // Gson returns null for empty input, for example an empty file.
            if (listSkins == null) {
                listSkins = new ArrayList<>();
            }
        } else {
            listSkins = new ArrayList<>();
        }

        // Drop null entries from the loaded list.
        for (int i = 0; i < listSkins.size(); i++) {
            Skins s = listSkins.get(i);
            if (s == null) {
                listSkins.remove(i);
                // Steps back so the element that shifted into slot i is checked too; [a, null,
                // null, b] becomes [a, b].
                i--;
            }
        }

        return listSkins;
    }

}
