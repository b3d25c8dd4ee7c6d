/*
 * Converts the slides array of a parsed JSON object into Slide objects, one per element, in array
 * order.
 */
package com.syretro.slideshow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {

    /**
     * Needs a slides array. A missing key or wrong type throws JSONException, and no partial list
     * is returned.
     */
    public static List<Slide> getHome(JSONObject jsonObject) throws JSONException {

        List<Slide> slides = new ArrayList<Slide>();

		JSONArray res = jsonObject.getJSONArray(TagName.TAG_SLIDES);
		// Looping through the result.
		for (int i = 0; i < res.length(); i++) {

			Slide slide = new Slide();

			JSONObject obj = res.getJSONObject(i);
			slide.setId(obj.getInt(TagName.KEY_ID));
			slide.setName(obj.getString(TagName.KEY_NAME));
            slide.setImageUrl(obj.getString(TagName.KEY_IMAGE_URL));

            // Type 1 marks a link slide that reads url. Any other value reads pack_name instead,
            // so each slide needs only the key for its own kind.
            int type = obj.getInt(TagName.KEY_TYPE);
            if(type == 1){
                slide.setType(true);
                slide.setUrl(obj.getString(TagName.KEY_URL));
            }else{
                slide.setType(false);
                slide.setPackName(obj.getString(TagName.KEY_PACK_NAME));
            }

			slides.add(slide);
		}

		return slides;
	}
}
