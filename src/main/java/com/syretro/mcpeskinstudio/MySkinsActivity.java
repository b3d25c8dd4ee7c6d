/*
 * Loads the saved custom skins and applies the single change requested by the launch extras,
 * saving the result. It then fills a grid from the resulting list; a tap sends that skin's bitmap
 * and ID to ViewSkinActivity. In the create path, the editor is started after the new skin is
 * saved, and this activity still builds its grid, with the new skin included, underneath it.
 */
package com.syretro.mcpeskinstudio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's custom skins. The extras sent by ViewSkinActivity are applied first:
 * "CREATE_SKIN" adds a copy of a skin and opens the editor on it, "SKIN" with "SKIN_ID" saves an
 * edited skin (renamed too with "RENAME_SKIN"), and "DELETE_SKIN" with "SKIN_ID" deletes one.
 */
public class MySkinsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_skins);
        setTitle("My Skins");

        final List<CustomSkin> customSkins = CustomSkinsFile.getSkins();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // CREATE_SKIN is checked first, so when it is present any SKIN_ID extra is ignored.
            if (extras.containsKey("CREATE_SKIN")) {
                Bitmap bitmap = (Bitmap) extras.get("CREATE_SKIN");
                // The new skin's ID also forms its name, so ID 7 gives "Skin 7". The third
                // argument is the negation of SkinRender.isSteveSkin for the bitmap.
                int id = CustomSkinsFile.getCurrentID();
                customSkins.add(new CustomSkin("Skin " + id, bitmap, !SkinRender.isSteveSkin(bitmap), id));
                CustomSkinsFile.saveSkins(customSkins);
                Intent intent = new Intent(this, EditSkinActivity.class);
                intent.putExtra("SKIN", bitmap);
                intent.putExtra("SKIN_ID", id);
                startActivity(intent);
            } else if (extras.containsKey("SKIN_ID")) {
                int id = extras.getInt("SKIN_ID");
                // If no saved skin has the requested ID, the list is left unchanged and nothing is
                // saved.
                for (CustomSkin customSkin : customSkins) {
                    if (customSkin.getCustomID() == id) {
                        if (extras.containsKey("DELETE_SKIN")) {
                            // Removing from the list during a for-each is only allowed because of
                            // the break below; another iteration would throw
                            // ConcurrentModificationException.
                            customSkins.remove(customSkin);
                            CustomSkinsFile.saveSkins(customSkins);
                        } else {
                            customSkin.setSkin((Bitmap) extras.get("SKIN"));
                            if (extras.containsKey("RENAME_SKIN")) {
                                customSkin.setName(extras.getString("RENAME_SKIN"));
                            }
                            // Edits are saved through updateSkins with the changed skin, while
                            // deletes and creations write the whole list with saveSkins.
                            CustomSkinsFile.updateSkins(customSkins, customSkin);
                        }
                        break;
                    }
                }
            }
        }

        // These three lists are filled in the same order, so one grid position indexes the bitmap,
        // the name and the ID alike.
        List<Bitmap> bitmaps = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (CustomSkin customSkin : customSkins) {
            bitmaps.add(customSkin.getSkin());
            names.add(customSkin.getName());
            ids.add(customSkin.getCustomID());
        }
        final GridAdapter gridAdapter = new GridAdapter(this, bitmaps, names, ids, getLayoutInflater(), null, null);
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MySkinsActivity.this, ViewSkinActivity.class);
                // getItem on this adapter returns the skin bitmap, hence the cast; getSkinID
                // returns the ID from the ids list at that position.
                intent.putExtra("CUSTOM_SKIN", (Bitmap) gridAdapter.getItem(position));
                intent.putExtra("CUSTOM_SKIN_ID", gridAdapter.getSkinID(position));
                startActivity(intent);
            }
        });
    }
}
