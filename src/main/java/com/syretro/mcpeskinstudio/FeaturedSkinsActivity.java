/*
 * Shows a slideshow in a holder frame above a grid of skins, and opens ViewSkinActivity when a
 * grid cell is tapped. Without "PACK_NAME", the grid is fed the Skins enum values, and the options
 * menu can swap them for the saved favourites. With it, the named pack is read from the JSON file
 * on external storage, and its bitmaps and names feed the grid. Whether packSkins is null decides
 * the mode everywhere: in the click handler, in the menu and in which extra is sent. The
 * slideshow's pause and resume follow the activity's.
 */
package com.syretro.mcpeskinstudio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syretro.slideshow.SlideshowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: the featured slideshow above a grid of every built-in skin. Started with the
 * extra "PACK_NAME", the grid shows that featured pack's skins instead.
 */
public class FeaturedSkinsActivity extends AppCompatActivity {

    /**
     * packSkins stays null in built-in mode and is non-null, though possibly empty, in pack mode.
     * shownSkins is only used in built-in mode.
     */
    private SlideshowView slideshowView;
    private GridAdapter gridAdapter;
    private List<Skins> shownSkins;
    private List<FeaturedSkin> packSkins;
    private boolean showingFavorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_skins);

        slideshowView = new SlideshowView(this);
        slideshowView.setActivity(this);
        FrameLayout holder = findViewById(R.id.slideshowHolder);
        // The saved state is passed on so the slideshow can restore itself after recreation. The
        // view it returns is what gets added to the holder.
        holder.addView(slideshowView.setup(getLayoutInflater(), holder, savedInstanceState));

        GridView gridView = findViewById(R.id.gridView);
        String packName = getIntent().getStringExtra("PACK_NAME");
        if (packName == null) {
            shownSkins = Arrays.asList(Skins.values());
            gridAdapter = new GridAdapter(this, shownSkins, getLayoutInflater(), null, null);
        } else {
            setTitle(packName);
            // loadPack returns an empty list rather than null when the pack is not found. The
            // activity then still counts as in pack mode, so the favourites item stays hidden.
            packSkins = loadPack(packName);
            List<Bitmap> bitmaps = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (FeaturedSkin featuredSkin : packSkins) {
                bitmaps.add(featuredSkin.getBitmap());
                names.add(featuredSkin.getSkinName());
            }
            gridAdapter = new GridAdapter(this, bitmaps, names, getLayoutInflater(), null, null);
        }
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FeaturedSkinsActivity.this, ViewSkinActivity.class);
                if (packSkins == null) {
                    // The position indexes shownSkins directly, so shownSkins must always be the
                    // same list the adapter currently holds; the menu handler updates both
                    // together.
                    intent.putExtra("SKIN", shownSkins.get(position));
                } else {
                    // A pack skin is sent as Gson JSON text rather than as an object.
                    intent.putExtra("FEATURED_SKIN", new Gson().toJson(packSkins.get(position)));
                }
                startActivity(intent);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the end of the grid shows the next batch of skins.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    gridAdapter.addMore();
                    // Refreshes only if addMore actually grew the count. Scrolling at the end with
                    // nothing left to add then causes no redraw on every callback.
                    if (gridAdapter.getCount() != totalItemCount) {
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Reads the packs unpacked by SplashActivity and returns the named pack's skins, or an empty
     * list when the file or the pack is missing.
     */
    private List<FeaturedSkin> loadPack(String packName) {
        // A null result is treated as a missing file, and an empty list is returned.
        String json = CustomSkinsFile.getInfoFromFile(Environment.getExternalStorageDirectory()
                + "/ExampleDev/MCPESkinStudio/FeaturedSkins/FeatSkins/feat_skins.txt");
        if (json != null) {
            // The TypeToken keeps the generic element type, so Gson builds SkinPack objects
            // instead of plain maps.
            List<SkinPack> packs = new Gson().fromJson(json, new TypeToken<List<SkinPack>>(){}.getType());
            for (SkinPack pack : packs) {
                // The match is exact and case-sensitive, and the first pack with that name wins.
                if (packName.equals(pack.getSkinPackName())) {
                    return pack.getFeaturedSkins();
                }
            }
        }
        return new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        slideshowView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        slideshowView.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_featured_skins, menu);
        // Favourites are offered only in built-in mode, because the toggle swaps Skins values and
        // pack mode never reads shownSkins.
        menu.findItem(R.id.action_favorites).setVisible(packSkins == null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_favorites) {
            // Switches the grid between every built-in skin and the favourites.
            showingFavorites = !showingFavorites;
            if (showingFavorites) {
                shownSkins = FavoriteSkinsFile.loadFavorites();
                item.setTitle("All Skins");
            } else {
                shownSkins = Arrays.asList(Skins.values());
                item.setTitle("Favorites");
            }
            // update swaps the adapter's data; notifyDataSetChanged is still needed for the grid
            // to redraw.
            gridAdapter.update(shownSkins);
            gridAdapter.notifyDataSetChanged();
            return true;
        }
        if (id == R.id.action_my_skins) {
            startActivity(new Intent(this, MySkinsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
