/*
 * parseJsonFormat replaces the stored list on each call, and getmPreviewSizes hands out that list
 * itself, so a list obtained earlier keeps its old contents after a new parse.
 */
package com.tony.molink.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the camera's frame sizes from the JSON that the camera handler gives:
 * {"sizes":[{"width":640,"height":480},…]}. Malformed or empty input gives no sizes.
 */
public class FormatParser {
    private ArrayList<PreviewSize> mPreviewSizes = new ArrayList<>();

    public static class PreviewSize {
        public final int width;
        public final int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public void parseJsonFormat(String json) {
        ArrayList<PreviewSize> sizes = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("sizes");
            for (int i = 0; i < array.length(); i++) {
                JSONObject size = array.getJSONObject(i);
                sizes.add(new PreviewSize(size.getInt("width"), size.getInt("height")));
            }
        } catch (JSONException e) {
            // A single entry lacking width or height drops every size, not just that entry.
            sizes.clear();
        }
        // Assigned even after a failure, so old sizes never survive a bad parse.
        mPreviewSizes = sizes;
    }

    public ArrayList<PreviewSize> getmPreviewSizes() {
        return mPreviewSizes;
    }
}
