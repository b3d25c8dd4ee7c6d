/*
 * Holds a pack name and its list of featured skins, set together by the constructor and
 * replaceable by the setters; the getter returns the stored list itself.
 */
package com.syretro.mcpeskinstudio;

import java.util.List;

public class SkinPack {
    private String packName;
    private List<FeaturedSkin> featuredSkins;

    public SkinPack(String packName, List<FeaturedSkin> featuredSkins) {
        this.packName = packName;
        this.featuredSkins = featuredSkins;
    }

    public String getSkinPackName() {
        return this.packName;
    }

    public void setSkinPackName(String skinPackName) {
        this.packName = skinPackName;
    }

    public List<FeaturedSkin> getFeaturedSkins() {
        return this.featuredSkins;
    }

    public void setFeaturedSkins(List<FeaturedSkin> featuredSkins) {
        this.featuredSkins = featuredSkins;
    }
}
