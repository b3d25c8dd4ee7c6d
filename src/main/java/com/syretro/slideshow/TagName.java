package com.syretro.slideshow;

/**
 * Key names for the slideshow JSON: TAG_ keys name the outer response fields and the slides array,
 * and KEY_ keys name the fields of each slide object.
 */
public class TagName {

    public static final String TAG_STATUS = "status";
    public static final String TAG_DATA = "data";
    public static final String TAG_SLIDES = "slides";

    public static final String KEY_ID = "id";
    public static final String KEY_NAME  = "name";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";
    public static final String KEY_PACK_NAME = "pack_name";
}
