package com.cybera.pixeq.media;

import com.cybera.pixeq.PixeqApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

// Application settings and "don't ask" flags, loaded from a JSON file, with typed accessors
// and an in-memory cache of setting values

public final class Preferences {

    // File where the settings and flags are stored
    public static final File PREFS_FILE = new File(PixeqApplication.getContext().getFilesDir(), ".prefs");

    // Parsed form of PREFS_FILE (cached after first load)
    private JSONObject prefsRoot;

    // Subtree holding the "don't ask" flags
    private JSONObject dontAsksPrefs;

    // Subtree holding the typed application settings
    private JSONObject settingsPrefs;

    // In-memory cache of setting values, indexed by SettingKey ordinal
    public Object[] cachedValues = new Object[SettingKey.values().length];

    // Reads PREFS_FILE the first time it is required, falling back to an empty object if it can't be read
    public final JSONObject loadPrefs() {
        // Loaded at most once; later calls return the same object, including any edits made to it.
        if (prefsRoot == null) {
            InputStream stream = null;
            try {
               stream = new FileInputStream(PREFS_FILE);
               byte[] contents = new byte[stream.available()];
               stream.read(contents);
               prefsRoot = new JSONObject(new String(contents));
            } catch (Exception e) {
            }
            // Any failure to open, read or parse leaves an empty object, so a missing or
            // unparsable file behaves like having no settings.
            if (prefsRoot == null)
                prefsRoot = new JSONObject();
            // Closed whether or not parsing succeeded.
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
               }
            }
        }
        return prefsRoot;
    }

    public final JSONObject getDontAsks() {
        JSONObject root = loadPrefs();
        if (dontAsksPrefs == null) {
            // A missing or non-object "dont_asks" entry is replaced by an empty object attached to
            // the root, so edits to it also land in prefsRoot.
            dontAsksPrefs = root.optJSONObject("dont_asks");
            if (dontAsksPrefs == null) {
                dontAsksPrefs = new JSONObject();
                try {
                    root.put("dont_asks", dontAsksPrefs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return dontAsksPrefs;
    }

    public final JSONObject getSettings() {
        JSONObject root = loadPrefs();
        if (settingsPrefs == null) {
            // Same as getDontAsks: a missing or non-object "settings" entry becomes an empty
            // object stored in the root.
            settingsPrefs = root.optJSONObject("settings");
            if (settingsPrefs == null) {
                settingsPrefs = new JSONObject();
                try {
                    root.put("settings", settingsPrefs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return settingsPrefs;
    }

    // Writes the cached settings into the settings JSON and saves it to PREFS_FILE
    public final synchronized void sync() {
        JSONObject settings = getSettings();
        for (SettingKey key : SettingKey.values()) {
            if (cachedValues[key.ordinal()] != null)
                writeSetting(settings, key, cachedValues[key.ordinal()]);
        }
        try (FileOutputStream stream = new FileOutputStream(PREFS_FILE)) {
            stream.write(loadPrefs().toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Default value of each setting

    private static Object defaultValue(SettingKey key) {
        // Per-key overrides come first, then a default chosen by value type.
        Object result;
        switch (key) {
        case IsImperial:
            result = true;
            break;

        case AGPSAutoUpdateInterval: // 12*60*60000 = 12 hours
            result = 43200000L;
            break;

        case MapTypeId:
            result = "";
            break;

        default:
            // A bool key without its own case gets "", which getSetting turns into false.
            switch (key.valueType) {
            case ValueType.TYPE_LONG:
                result = 0L;
                break;
            case ValueType.TYPE_ZOOM:
                result = new ZoomInfo(ZoomMode.FIT_IN, 512, 512, 100);
                break;
            default:
                result = "";
                break;
            }
        }
        return result;
    }

    /**
     * Unlike getSetting, applies no default: returns null when the key is absent and caches only
     * values that were found.
     */
    private synchronized Object readSetting(SettingKey key) {
        Object result = cachedValues[key.ordinal()];
        if (result == null) {
            JSONObject settings = getSettings();
            switch (key.valueType) {
           case ValueType.TYPE_BOOL:
                result = settings.optBoolean(key.name(), false);
                break;

            case ValueType.TYPE_LONG:
                result = settings.opt(key.name());
                if (result != null) {
                    // A stored non-Long number is converted through its string form, so Integer 5
                    // becomes 5L. A non-integer string throws NumberFormatException.
                    result = result instanceof Long ? result : Long.valueOf(result.toString());
                }
                break;

            case ValueType.TYPE_STRING:
                // The null fallback makes an absent key read as null.
                result = settings.optString(key.name(), null);
                break;

            default:
                result = null;
                break;

            case ValueType.TYPE_ZOOM:
                JSONObject zoomJson = settings.optJSONObject(key.name());
                // fromJson returns null for a missing or malformed object, so the key reads as
                // unset.
                result = ZoomInfo.fromJson(zoomJson);
                break;
            }

            if (result != null) {
                putSetting(key, result);
            }
        }
        return result;
    }

    // Reads a typed setting value, falling back to its default
    public final synchronized Object getSetting(SettingKey key) {
        // The first read of a key caches its stored value or default in cachedValues. Later reads use
        // the cache and never consult the JSON again.
        Object result = cachedValues[key.ordinal()];
        if (result == null) {
            JSONObject settings = getSettings();
            switch (key.valueType) {
            case ValueType.TYPE_BOOL:
               boolean defaultBoolean = false;
               Object defaultValue = defaultValue(key);
               if (defaultValue instanceof Boolean)
                   defaultBoolean = ((Boolean) defaultValue).booleanValue();
               // Bool keys with no Boolean default fall back to false.
               result = settings.optBoolean(key.name(), defaultBoolean);
               break;

            case ValueType.TYPE_LONG:
               // Every TYPE_LONG key needs a Long default; defaultValue gives 0L unless a key
               // overrides it.
               result = settings.optLong(key.name(), ((Long) defaultValue(key)).longValue());
               break;

            case ValueType.TYPE_STRING:
               // An absent string setting comes back null here and takes its default below.
               result = settings.optString(key.name(), null);
               break;

            default:
               result = null;
               break;

            case ValueType.TYPE_ZOOM:
               JSONObject zoomJson = settings.optJSONObject(key.name());
               result = ZoomInfo.fromJson(zoomJson);
               break;
            }

            if (result != null) {
                putSetting(key, result);
            } else {
               // Only string and zoom keys can reach this point, because optBoolean and optLong
               // always return a value.
               result = defaultValue(key);
                if (result != null) {
                    putSetting(key, result);
                }
            }
        }
        return result;
    }

    // Writes a value to the in-memory cache only (does not flush to disk)
    public final synchronized void putSetting(SettingKey key, Object value) {
        cachedValues[key.ordinal()] = value;
    }

    // Writes a setting value into the given JSON object

    public static void writeSetting(JSONObject json, SettingKey key, Object value) {
        // Unknown value types write nothing, and any JSON error is swallowed.
        try {
            switch (key.valueType) {
            case ValueType.TYPE_BOOL:
                json.put(key.name(), value);
                break;
            case ValueType.TYPE_LONG:
                json.put(key.name(), value);
                break;
            case ValueType.TYPE_STRING:
                // Stored via toString, so a value of any type is accepted for a string key.
                json.put(key.name(), value.toString());
                break;
            case ValueType.TYPE_ZOOM:
                // The value must be a ZoomInfo; anything else throws a ClassCastException, which
                // is swallowed and writes nothing.
                json.put(key.name(), ((ZoomInfo) value).toJson());
                break;
            }
        } catch (Exception e) {}
    }

    // Reads a Long value
    public final Long getLong(SettingKey key) {
        // Returns null when the key is absent, with no default, so unboxing the result needs a
        // null check.
        return (Long) readSetting(key);
    }
}
