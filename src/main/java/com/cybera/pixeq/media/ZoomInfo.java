/*
 * Carries a zoom mode, a width and height and a zoom level, and converts them to and from a JSON
 * object whose keys are "mode", "width", "height" and "zoom".
 */
package com.cybera.pixeq.media;

import org.json.JSONObject;

// Zoom mode, size and zoom level, stored as JSON

public final class ZoomInfo {

    public static ZoomInfo fromJson(JSONObject json) {
        ZoomInfo info = null;
        // A null object, or a missing or unknown mode name, throws inside the try and yields null;
        // missing numbers become 0.
        try {
            info = new ZoomInfo(ZoomMode.valueOf(json.optString("mode")), json.optInt("width"), json.optInt("height"), json.optInt("zoom"));
        } catch (Exception e) {}
        return info;
    }
    public ZoomMode mode;
    public int width;
    public int height;
    public int zoomLevel;

    public ZoomInfo(ZoomMode mode, int width, int height, int zoomLevel) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.zoomLevel = zoomLevel;
    }

    // Copies all values from another ZoomInfo

    public final void copyFrom(ZoomInfo previous) {
        // Throws NullPointerException if previous is null.
        mode = previous.mode;
        zoomLevel = previous.zoomLevel;
        width = previous.width;
        height = previous.height;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null mode throws here before any key is written, so the object comes back empty.
            json.put("mode", mode.name());
            json.put("width", width);
            json.put("height", height);
            json.put("zoom", zoomLevel);
        } catch (Exception e) {
        }
        return json;
    }

    public final String toString() {
        return "ZoomInfo{" + mode + ", " + width + "x" + height + ", zoom=" + zoomLevel + '}';
    }
}
