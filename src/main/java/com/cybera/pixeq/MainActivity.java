/*
 * Builds the single screen: onCreate looks up the toolbar, drawer, progress bar and bottom bar,
 * wires every click, creates the LUT loader and the filter presets that depend on it, and requests
 * an interstitial ad. Fragments are swapped into R.id.content only through showFragment, and each
 * one gets just the node id under "data". scanFlag is shared with HashLoader and raised in
 * onDestroy so background work can stop. Demo mode, the slideshow flag and the window's
 * keep-screen-on flag are kept in step through setSlideshowRunning and onUserTouch.
 */
package com.cybera.pixeq;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import com.cybera.pixeq.cache.HashLoader;
import com.cybera.pixeq.curve.ActivityHolder;
import com.cybera.pixeq.curve.FilterPresets;
import com.cybera.pixeq.curve.LutLoader;
import com.cybera.pixeq.free.R;
import com.cybera.pixeq.fx.EffectFragment;
import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.ScanCancelFlag;
import com.cybera.pixeq.media.ZoomProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * The one activity: toolbar, drawer, the fragment area, the scan progress and the pager's zoom
 * bar. On create it scans storage in the background and shows all files.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    Toolbar toolbar;
    View progressView;
    ObjectAnimator progressAnimator;
    /**
     * The last scan count passed to updateProgress.
     */
    int processedCount;
    /**
     * Handed to HashLoader in onCreate; onDestroy sets cancelled so work that holds this flag can
     * stop.
     */
    final ScanCancelFlag scanFlag = new ScanCancelFlag();
    /**
     * Set to a ScanSummaryUpdater in onCreate, before the scan thread starts.
     */
    Runnable scanDoneCallback;
    public InterstitialAd interstitialAd;
    public boolean demoMode;
    public FilterPresets filterPresets;
    public LutLoader lutLoader;
    public Runnable postSaveTask;
    /**
     * Change it through setSlideshowRunning so the window's keep-screen-on flag stays in step.
     */
    public boolean slideshowRunning;
    private DrawerLayout drawer;
    private View bottomBar;
    private ZoomController zoomController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressView = findViewById(R.id.progress);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomBar = findViewById(R.id.bottom_bar);
        // The zoom bar controller is built once over bottomBar; a zoom provider is attached later
        // in setBottomBarVisible.
        zoomController = new ZoomController(bottomBar);
        findViewById(R.id.action_button).setOnClickListener(new ActionClickListener(this));
        // The drawer entries, the demo button and the view-mode button all route to onClick below.
        for (int id : new int[]{R.id.view_mode, R.id.nav_all_files, R.id.nav_folders, R.id.nav_similar, R.id.demo}) {
            findViewById(id).setOnClickListener(this);
        }
        // The LutLoader must exist first, because FilterPresets takes it in its constructor.
        lutLoader = new LutLoader(new ActivityHolder(this));
        filterPresets = new FilterPresets(lutLoader);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new AdCloseListener(this));
        // loadAd starts the first request; afterAdClosed issues the same request again.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        scanDoneCallback = new ScanSummaryUpdater(this);
        // After a save the storage is scanned again, so the new file shows.
        postSaveTask = new StorageScanner(this);
        // Fades the progress view from transparent to opaque as the scan starts.
        progressAnimator = ObjectAnimator.ofFloat(progressView, "alpha", 0f, 1f);
        progressAnimator.start();
        // Handed over before the scan thread starts, so the flag is in place before any scan work
        // runs.
        HashLoader.setCancelFlag(scanFlag);
        // A separate thread rather than the single background executor, so the scan neither queues
        // behind nor blocks tasks sent through runInBackground.
        new Thread(new StorageScanner(this)).start();
        // Only on a fresh start; after recreation the fragment manager restores the earlier
        // fragment, and running action 0 again would replace it.
        if (savedInstanceState == null) {
            new DrawerItemAction(this, 0).run();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Preferences sync on the UI thread, while the image database save is queued on the single
        // background executor after any earlier task.
        PixeqApplication.getPreferences().sync();
        PixeqApplication.runInBackground(PixeqApplication.getImageDatabase()::save);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing here waits for background work to end; work only sees the raised flag.
        scanFlag.cancelled = true;
    }

    @Override
    public void onClick(View view) {
        // view_mode opens a popup menu; every other registered id is a navigation choice handled
        // by DrawerItemAction.
        if (view.getId() == R.id.view_mode) {
            PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.view_modes);
            popup.setOnMenuItemClickListener(new ViewModeMenuListener(this));
            popup.show();
        } else {
            new DrawerItemAction(this, view.getId()).run();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // Order matters: an open drawer closes first; then the current fragment may consume Back
        // by returning true; only otherwise does the activity pop the back stack or finish.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers();
        } else if (!(fragment instanceof BackHandler) || !((BackHandler) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    public Fragment getCurrentFragment() {
        // Returns null until a fragment has been committed into R.id.content.
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The fragment receives only the node's id string under "data", not the node object.
     */
    static Bundle arguments(MediaNode node) {
        Bundle arguments = new Bundle();
        arguments.putString("data", node.id);
        return arguments;
    }

    void showFragment(Fragment fragment, Bundle arguments, boolean addToBackStack) {
        fragment.setArguments(arguments);
        // replace removes whatever sits in R.id.content; with addToBackStack, Back restores the
        // removed fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit is asynchronous, so getCurrentFragment keeps returning the old fragment until the
        // main looper runs the transaction.
        transaction.commit();
    }

    public void showMedia(MediaNode node, boolean addToBackStack) {
        showFragment(new GalleryFragment(), arguments(node), addToBackStack);
    }

    public void editMedia(MediaNode node, boolean addToBackStack) {
        showFragment(new EffectFragment(), arguments(node), addToBackStack);
    }

    /**
     * Opens the editor on a random scanned image in demo mode.
     */
    public void startDemo(boolean start) {
        // Picks from the root's direct children; when the scan has found none, demoMode stays
        // false even if start is true.
        MediaNode[] files = PixeqApplication.getMediaRoot().getChildren();
        demoMode = start && files.length > 0;
        setSlideshowRunning(demoMode);
        if (demoMode) {
            // The random index lies in [0, length); with 3 files it is 0, 1 or 2.
            editMedia(files[new Random().nextInt(files.length)], true);
        }
    }

    public void setSlideshowRunning(boolean running) {
        slideshowRunning = running;
        if (running) {
            // Keep-screen-on follows the slideshow so the device does not sleep while it runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A touch of the user ends the demo.
     */
    public void onUserTouch() {
        // Acts only while the demo runs; other touches leave slideshowRunning as it is.
        if (demoMode) {
            demoMode = false;
            setSlideshowRunning(false);
        }
    }

    void updateProgress(int count, int total) {
        // The max is set before the progress because ProgressBar clamps progress to the current
        // max; count 50 of total 200 shows a quarter.
        processedCount = count;
        ((ProgressBar) progressView).setMax(total);
        ((ProgressBar) progressView).setProgress(count);
    }

    void setTopBarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The provider is bound each time the bar is shown, so the bar reloads the current
        // fragment's zoom values.
        if (visible && getCurrentFragment() instanceof ZoomProvider) {
            zoomController.setZoomProvider((ZoomProvider) getCurrentFragment());
        }
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The drawer is locked while hidden, so drags reach the screen below.
     */
    public void setNavigationVisible(boolean visible) {
        drawer.setDrawerLockMode(visible ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    void afterAdClosed() {
        // Requests a new interstitial the same way onCreate does.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
