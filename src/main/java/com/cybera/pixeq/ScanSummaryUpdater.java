/*
 * Writes a scan summary into the activity's text view: the image count, a folder phrase, a line
 * break, then the total in megabytes. It also sends the file and folder counts to Flurry
 * analytics, once per instance.
 */
package com.cybera.pixeq;

import android.widget.TextView;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.MediaRoot;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

final class ScanSummaryUpdater implements Runnable {
    private MainActivity activity;
    private boolean statsLogged;

    ScanSummaryUpdater(MainActivity activity) {
        this.activity = activity;
        this.statsLogged = false;
    }

    @Override
    public final void run() {
        String folderText;
        TextView textView = (TextView) this.activity.findViewById(R.id.textView);
        if (textView != null) {
            int folderCount = PixeqApplication.getMediaRoot().folders.getChildren().length;
            // With one folder or none, no folder phrase is added.
            if (folderCount > 1) {
                folderText = " in " + folderCount + " folders";
            } else {
                folderText = "";
            }
            // Megabytes use integer division by 1,048,576, so 1,500,000 bytes reads '1 MB total'.
            textView.setText(PixeqApplication.getMediaRoot().getChildren().length + " images " + folderText + "\r\n" + (PixeqApplication.getMediaRoot().getSize() / 1048576) + " MB total");
        }
        // The flag keeps the event to a single send even when this runnable is posted again.
        if (!this.statsLogged) {
            MediaRoot root = PixeqApplication.getMediaRoot();
            HashMap<String, String> params = new HashMap<>();
            params.put("files", Integer.toString(root.getChildren().length));
            params.put("folders", Integer.toString(root.folders.getChildren().length));
            FlurryAgent.logEvent("disk_scan", params);
            this.statsLogged = true;
        }
    }
}
