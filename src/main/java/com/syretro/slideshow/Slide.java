package com.syretro.slideshow;

/**
 * One slide of the featured feed: a link slide opens its url, a pack slide opens its skin pack.
 */
public class Slide {

    private int id;
    private String name;
    private String imageUrl;
    private boolean link;
    /**
     * openSlide reads url only for link slides and packName only for pack slides.
     */
    private String url;
    private String packName;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The slide image's file name inside the unpacked featured skins folder.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * True for a link slide (feed type 1), false for a pack slide.
     */
    public boolean isLink() {
        return link;
    }

    /**
     * Only the flag is stored; url and packName keep whatever was set, whichever type this makes.
     */
    public void setType(boolean isLink) {
        this.link = isLink;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
