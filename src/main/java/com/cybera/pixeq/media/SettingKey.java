package com.cybera.pixeq.media;

// Setting keys; each is stored in the settings JSON under its name, with the given value type

public enum SettingKey {

    // Stored zoom settings
    ImageZoom(ValueType.TYPE_ZOOM),

    // Whether folder scans should traverse system folders (Android/data, hidden, .nomedia)
    SearchSystemFolders(ValueType.TYPE_BOOL),

    // Whether imperial units are used
    IsImperial(ValueType.TYPE_BOOL),

    /**
     * Defaults to an empty string through its own case in defaultValue.
     */
    MapTypeId(ValueType.TYPE_STRING),

    SortType(ValueType.TYPE_STRING),

    // Time of the last forced AGPS update
    LastAGPSForceUpdate(ValueType.TYPE_LONG),

    // Interval between automatic AGPS updates (ms)
    AGPSAutoUpdateInterval(ValueType.TYPE_LONG),

    // Whether the default content has been downloaded
    DefaultContentDownloaded(ValueType.TYPE_BOOL),

    // Name of the dashboard
    DashBoardName(ValueType.TYPE_STRING),

    // List view modes of the gallery, folder and file lists
    ListViewModeGallery(ValueType.TYPE_LONG),
    ListViewModeFolders(ValueType.TYPE_LONG),
    ListViewModeFiles(ValueType.TYPE_LONG),

    FileViewMode(ValueType.TYPE_LONG);

    /**
     * One of the ValueType constants; it decides how the setting is read, defaulted and written.
     * Each constant's name is its JSON key, so renaming one orphans its stored value.
     */
    final int valueType;

    SettingKey(int valueType) {
        this.valueType = valueType;
    }
}
