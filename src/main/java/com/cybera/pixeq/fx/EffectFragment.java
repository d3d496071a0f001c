/*
 * Loads an image through the Fresco pipeline, shows it in a GLSurfaceView and lets the user drag
 * one control point for each effect in the renderer's primary chain. Each drag goes through
 * setPosition into the renderer's pending queue, and onDrawFrame turns those entries into curve
 * settings before drawing. Rendering happens only on demand: the preview bitmap is uploaded as a
 * texture only when texturesReady is false, while the 3D LUT texture is refreshed on every frame.
 * Saving starts a TileProcessor on its own thread and shrinks the GL view to the tile size. Each
 * frame then renders one tile and pastes it, minus its margin, into the exporter's source bitmap,
 * then requests the next frame. The arrays positions, savedPositions and modified share their
 * indexing with primaryChain.order and selectedIndex.
 */
package com.cybera.pixeq.fx;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.effect.EffectContext;
import android.net.Uri;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybera.pixeq.CustomView;
import com.cybera.pixeq.MainActivity;
import com.cybera.pixeq.PixeqApplication;
import com.cybera.pixeq.BackHandler;
import com.cybera.pixeq.cache.HashLoader;
import com.cybera.pixeq.curve.Curve;
import com.cybera.pixeq.curve.Lut3D;
import com.cybera.pixeq.curve.PixelUtils;
import com.cybera.pixeq.curve.WeightedSource;
import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.MediaRoot;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

/**
 * Image filter engine and interface
 */
public final class EffectFragment extends Fragment
        implements GLSurfaceView.Renderer, BackHandler, TileCallback {
    LayoutInflater layoutInflater;
    MainActivity mainActivity;
    /**
     * Non-null from the moment saveImage starts an export; while it is set, onDrawFrame renders
     * tiles instead of the preview, and saveImage refuses to start a second export.
     */
    TileProcessor exporter;
    private String filePath;
    Uri imageUri;
    File outputFile;
    boolean grabbed;
    LinearLayout fxModeLayout;
    int surfaceWidth, surfaceHeight; // Use for image export screen resolution
    /**
     * When true, onDestroyView shows the activity's interstitial ad if one is loaded.
     */
    boolean interstitialPending;
    Cropper cropper;
    View cropperGroup;
    TextView cropInfo;
    private View toolsGroup;
    int previewState;
    /**
     * Non-null only while the demo-mode animation runs; every path that stops it also sets it back
     * to null, so a null check is enough to tell whether it is active.
     */
    private ObjectAnimator previewAnimator;
    private DataSource<CloseableReference<CloseableImage>> dataSource;
    CloseableReference<CloseableImage> closeable;
    Dialog progressDialog;
    boolean exportStarted;
    /**
     * Read-back buffer for one export tile, 4 bytes per pixel; a 512x512 tile gives 1,048,576
     * bytes. It is passed to the renderer only when a tile is drawn.
     */
    private ByteBuffer pixelBuffer;
    GLSurfaceView glView;
    LutEffect effectRenderer;
    /**
     * Size of the bitmap last uploaded to textures[0].
     */
    int textureWidth, textureHeight;
    /**
     * sourceBitmap is the full decoded image and renderBitmap is whatever is uploaded next (the
     * preview or the current export tile). previewBitmap is a surface-sized letterboxed copy of
     * the source, smallBitmap is the source at 1/32 scale, and exportBitmap is the square tile
     * buffer.
     */
    Bitmap sourceBitmap;
    Bitmap renderBitmap;
    private Bitmap previewBitmap;
    Bitmap smallBitmap;
    private Bitmap exportBitmap;
    Bitmap targetBitmap;
    PointF[] positions; // X,Y position of control point
    private PointF[] savedPositions; // Temporary store current position toggle center/position
    boolean[] modified; // User modified fxMode or not
    CustomView positionView;
    float handleSize; // Size of the handle, 32dp in pixels
    private PreviewTask thumbnailUpdater;
    boolean toolsVisible;
    View overlayView;
    /**
     * Slots 0 and 1 hold 2D textures and slot 2 holds the 3D LUT, matching the glGenTextures calls
     * in onDrawFrame.
     */
    private int[] textures = new int[3];
    /**
     * Clearing this makes the next onDrawFrame recreate the effect context, re-init the renderer
     * and upload the textures again.
     */
    boolean texturesReady = false;
    /**
     * Selects the texture to draw from: R.id.none uses textures[0], and any other menu id uses
     * textures[1].
     */
    private int filterId = 200;
    int selectedIndex = 0;
    /**
     * Shared paint for all rendering tasks
     */
    Paint paint = new Paint();
    boolean previewEnabled = true;
    private View.OnTouchListener touchListener;
    private Runnable startPreviewTask;
    RectF previewRect;
    /**
     * Set to the rectangle the source image covers inside previewBitmap after letterboxing.
     */
    final Rect cropRect;
    Runnable updateTask;
    private Runnable onThumbnailReady;
    boolean untouched = true;
    Runnable slideshow;

    /**
     * Every runnable and listener is built once here and holds this fragment, so the same
     * instances can be posted or attached again and again.
     */
    public EffectFragment() {
        slideshow = new FrameAdvanceRunnable(new EditorHolder(this));
        touchListener = new DragTouchListener(this);
        startPreviewTask = new OnboardRunnable(this);
        previewRect = new RectF();
        cropRect = new Rect();
        updateTask = new InvalidateRunnable(this);
        onThumbnailReady = new ScrollToSelectedRunnable(this);
    }

    /**
     * Forces a full texture re-upload on the next frame; it always returns false.
     */
    static boolean invalidateTextures(EffectFragment fragment) {
        fragment.texturesReady = false;
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Before this method returns, the renderer exists, every cell and control-point array is
        // filled, and loading has started if the argument names a media file.
        super.onCreate(savedInstanceState);
        layoutInflater = inflater;

        mainActivity = (MainActivity) getActivity();
        mainActivity.setFullscreen(true);
        mainActivity.setNavigationVisible(false);

        // The renderer must exist before anything reads primaryChain.order, which fixes the length
        // of every per-effect array below.
        effectRenderer = new LutEffect(this, getContext());
        String[] fxNames = effectRenderer.primaryChain.order;

        if (mainActivity.demoMode) {
            // In demo mode the starting effect is a random index between 0 and fxNames.length - 1.
            selectedIndex = Math.abs(new Random().nextInt()) % fxNames.length;
        }


        View view = inflater.inflate(R.layout.fragment_fx, container, false);
        positionView = (CustomView) view.findViewById(R.id.position_view);
        positionView.decorator = new HandleDrawer(this);
        view.findViewById(R.id.share).setOnClickListener(new ShareClickListener(this));
        view.findViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
        cropperGroup = view.findViewById(R.id.cropper_group);
        cropperGroup.bringToFront();
        if (Build.VERSION.SDK_INT >= 21) {
            cropperGroup.setTranslationZ(100);
        }
        cropper = (Cropper) view.findViewById(R.id.cropper);
        cropper.editor = this;
        cropInfo = (TextView) view.findViewById(R.id.crop_info);
        cropperGroup.findViewById(R.id.cancel_action).setOnClickListener(new HideCropperClickListener(this));
        cropperGroup.findViewById(R.id.crop_action).setOnClickListener(new CropSaveClickListener(this));
        view.findViewById(R.id.crop).setOnClickListener(new ShowCropperClickListener(this));
        cropper.sizeUpdater = new CropSizeUpdater(this);
        cropInfo.setText(null);
        // 32dp converted to pixels; at a density of 2.0 this gives 64px.
        handleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getActivity().getResources().getDisplayMetrics());
        paint.setFilterBitmap(true);


        glView = (GLSurfaceView) view.findViewById(R.id.gl_view);
        // OpenGL ES 3 context; with RENDERMODE_WHEN_DIRTY a frame is drawn only after
        // requestRender.
        glView.setEGLContextClientVersion(3);
        glView.setRenderer(EffectFragment.this);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);


        filterId = R.id.none;

        // The "data" argument is a media id. If it does not resolve to a MediaFile, no load
        // starts, sourceBitmap stays null and onDrawFrame has nothing to upload.
        MediaNode mediaNode = MediaRoot.findById(getArguments().getString("data"));

        if (mediaNode instanceof MediaFile) {
            MediaFile mediaFile = (MediaFile) mediaNode;
            imageUri = mediaFile.uri;
            filePath = imageUri.getPath();
            FragmentActivity context = getActivity();
            if (context != null) {
                progressDialog = new Dialog(context);
                progressDialog.setContentView(R.layout.dlg_progress);
                ((TextView) progressDialog.findViewById(R.id.title)).setText("Please Wait");
                ((TextView) progressDialog.findViewById(R.id.text)).setText("Loading full image...");
                progressDialog.show();
                ImageRequestBuilder imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri);
                imageRequest.setRequestPriority(Priority.MEDIUM);
                imageRequest.setProgressiveRenderingEnabled(true);

                ImageRequest request = imageRequest.build();
                // The decoded image is delivered to ImageLoadSubscriber on HashLoader.executor.
                // The progress dialog shown above stays up until dismissDialog runs.
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, PixeqApplication.getContext());
                ImageLoadSubscriber subscriber = new ImageLoadSubscriber(this);
                dataSource.subscribe(subscriber, HashLoader.executor);
            }
        }

        glView.setOnTouchListener(touchListener);
        // positions, savedPositions and modified are all indexed the same way as
        // primaryChain.order.
        positions = new PointF[fxNames.length];
        savedPositions = new PointF[fxNames.length];
        fxModeLayout = (LinearLayout) view.findViewById(R.id.fx_mode);
        for (int j = 0; j < fxNames.length; j++) {
            View cell = inflater.inflate(R.layout.cell_fx_mode, fxModeLayout, false);
            ((TextView) cell.findViewById(R.id.name)).setText(fxNames[j]);
            ImageView imageView = (ImageView) cell.findViewById(R.id.preview);
            fxModeLayout.addView(cell);
            // Only the first cell gets the selected state, while the accent background below
            // follows selectedIndex, which can differ in demo mode.
            if (j == 0) {
                cell.setSelected(true);
            }

            imageView.setBackgroundResource(j == selectedIndex ? R.color.colorAccent : android.R.color.white);
            cell.setOnClickListener(new IndexClickListener(this, j));
            // Saved positions start at the center, so the first toggle of an untouched effect
            // leaves it centered.
            savedPositions[j] = new PointF(0.5f, 0.5f);
        }
        targetBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.target);
        for (int j = 0; j < positions.length; j++) {
            positions[j] = new PointF(0.5f, 0.5f); // center
        }
        // Every entry starts false; setPosition sets an entry only for user actions, and
        // collectEdits reports only those effects.
        modified = new boolean[fxNames.length];
        // Renders the cell thumbnails with the secondary chain once onDrawFrame hands it a 128x128
        // source, then runs onThumbnailReady.
        thumbnailUpdater = new PreviewTask(fxModeLayout, effectRenderer.secondaryChain, onThumbnailReady);
        previewState = 1;
        if (selectedIndex != 0) {
            // Delayed by 10ms so that the cells have been laid out before their x offset is read.
            PixeqApplication.postDelayed(new ScrollToSelectedRunnable(this), 10);
        }
        toolsGroup = view.findViewById(R.id.tools_group);
        view.findViewById(R.id.tools_button).setOnClickListener(new ToggleClickListener(this));


        // Starts the onboarding task 1.5 seconds after the view is created.
        PixeqApplication.postDelayed(startPreviewTask, 1500);
        return view;
    }

    @Override
    public final void onBitmap(Bitmap bitmap) {
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);

        for (Effect fx : effectRenderer.primaryChain.getPasses()) {
            if (!fx.isIdentity()) {
                Params params = fx.appliedParams;
                fx.reset();
                fx.setParams(params);
                fx.draw(canvas, rect, true);
            }
        }
    }

    /**
     * Setter for the animator's "previewAnimation" property; it turns an angle into a point on a
     * wobbling circle. At 0° the radius is 0.7+sin(π)·0.3=0.7, giving (0.85, 0.5). At 180° the
     * radius is 0.4, giving (0.3, 0.5). At 540° the radius is 1.0, giving (0, 0.5). Because the
     * radius uses angle/2, it completes one cycle over the 0 to 720° run.
     */
    public final void setPreviewAnimation(float degree) {
        float angle = (float) Math.toRadians(degree);
        float radius = (float) (0.7f + Math.sin(Math.PI + angle / 2) * 0.3f);
        float x = (float) Math.min(1, Math.cos(angle) * radius) / 2 + 0.5f;
        float y = (float) Math.min(1, radius * Math.sin(angle)) / 2 + 0.5f;
        setPosition(x, y, false); // false: this is an animation
    }

    /**
     * Moves the selected control point to the center, or back to its saved position
     * when it is already centered.
     */
    final void toggleCenter() {
        PointF pos = positions[selectedIndex];
        PointF saved = savedPositions[selectedIndex];
        // A distance of less than 0.01 from 0.5 on both axes counts as centered.
        if (Math.abs(pos.x - 0.5f) < 0.01 && Math.abs(pos.y - 0.5f) < 0.01) {
            setPosition(saved.x, saved.y, true);
        } else {
            // The current point is stored before centering so that the next toggle can restore it.
            saved.x = pos.x;
            saved.y = pos.y;
            setPosition(0.5f, 0.5f, true);
        }
    }

    /**
     * Tapping the selected effect toggles it between center and its saved point; tapping another
     * effect selects it and restarts the demo animation.
     */
    final void selectFx(int index) {
        // A running demo animation is stopped, and the effect it was moving is put back to the
        // center with its indicator hidden before the selection changes.
        if (previewAnimator != null) {
            previewAnimator.cancel();
            previewAnimator = null;
            effectRenderer.addParams(selectedIndex, 0.5f, 0.5f);
            PointF pos = positions[selectedIndex];
            pos.y = 0.5f;
            pos.x = 0.5f;
            setEnabledIndicator(selectedIndex, false);
        }
        if (selectedIndex == index) {
            toggleCenter();
        } else {
            selectedIndex = index;
            FlurryAgent.logEvent("fx_selected_" + effectRenderer.primaryChain.order[selectedIndex]);
            positionView.invalidate();
            View view = getView();
            if (view != null) {
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.fx_mode);
                int childCount = layout.getChildCount();
                // Highlights only the tapped cell and recomputes the indicator of every cell.
                for (int j = 0; j < childCount; j++) {
                    layout.getChildAt(j).findViewById(R.id.preview)
                            .setBackgroundResource(index == j ? R.color.colorAccent : android.R.color.white);
                    updateIndicator(j);
                }
                startPreviewAnimation();
            }
        }
    }

    final void startPreviewAnimation() {
        // Only demo mode animates. The point is first placed at angle 0, (0.85, 0.5), and then
        // swept from 0 to 720° every 12 seconds without end through setPreviewAnimation.
        if (mainActivity.demoMode) {
            setPreviewAnimation(0);
            previewAnimator = ObjectAnimator.ofFloat(this, "previewAnimation", new float[]{0f, 720f});
            previewAnimator.setDuration(12000L);
            previewAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            previewAnimator.addListener(new PreviewAnimatorListener(this));
            previewAnimator.start();
        }
    }

    public final void scrollToItem(final int position) {
        // The parent of fxModeLayout must be a HorizontalScrollView, or the cast fails; scrolling
        // itself only happens in demo mode.
        final HorizontalScrollView scrollView = (HorizontalScrollView) fxModeLayout.getParent();
        if (mainActivity.demoMode) {
            scrollView.smoothScrollTo((int) fxModeLayout.getChildAt(position).getX(), 0);
        }
    }

    @Override public final void onDestroyView() {
        // Restores the activity chrome, stops the thumbnail task, releases the Fresco references
        // held for the image and, if flagged, shows the interstitial.
        super.onDestroyView();
        mainActivity.setFullscreen(false);
        mainActivity.setNavigationVisible(true);
        thumbnailUpdater.cancelled = true;
        dismissDialog();

        if (previewAnimator != null) {
            previewAnimator.cancel();
            previewAnimator = null;
        }
        if (closeable != null) {
            closeable.close();
        }
        if (dataSource != null) {
            CloseableReference.closeSafely(dataSource.getResult());
        }


        if (interstitialPending) {
            MainActivity activity = mainActivity;

            if (activity.interstitialAd != null && activity.interstitialAd.isLoaded()) {
                activity.interstitialAd.show();
            }
        }
    }

    @Override public final void onStop() {
        // Nothing in onStart restarts the animation, so after a stop it resumes only through
        // another startPreviewAnimation call.
        super.onStop();
        if (previewAnimator != null) {
            previewAnimator.cancel();
            previewAnimator = null;
        }
    }

    @Override public final void onPause() {
        // As in onStop, the animator is stopped and dropped so that it no longer calls
        // setPosition.
        super.onPause();
        if (previewAnimator != null) {
            previewAnimator.cancel();
            previewAnimator = null;
        }
    }

    /**
     * Clamps the point into [0,1] (x=1.3 becomes 1, y=-0.2 becomes 0), queues it for the GL thread
     * and redraws the handle and the frame. A user action marks the effect modified, logs that
     * event only the first time, and ends the demo animation.
     */
    final void setPosition(float x, float y, boolean userAction) {
        PointF pos = positions[selectedIndex];
        pos.x = x < 0 ? 0 : x > 1 ? 1 : x;
        pos.y = y < 0 ? 0 : y > 1 ? 1 : y;
        effectRenderer.addParams(selectedIndex, pos.x, pos.y);
        positionView.invalidate();
        glView.requestRender();
        if (userAction) {
            if (!modified[selectedIndex]) {
                FlurryAgent.logEvent(
                        "userModified_" + effectRenderer.primaryChain.order[selectedIndex]);
            }
            modified[selectedIndex] = true;
            if (previewAnimator != null) {
                previewAnimator.cancel();
                previewAnimator = null;
            }
        }
    }

    /**
     * Canvas counterpart of the GL path: it draws each non-identity effect with false, unlike the
     * export call in onBitmap.
     */
    final void drawEffects(Canvas canvas, Rect rect) {
        for (Effect fx : effectRenderer.primaryChain.getPasses()) {
            if (!fx.isIdentity()) {
                fx.draw(canvas, rect, false);
            }
        }
    }

    /**
     * Runs on the GL thread. It applies queued params, picks preview or export-tile mode, uploads
     * textures when needed, draws, and in export mode stores the tile and schedules the next
     * frame.
     */
    @Override public final void onDrawFrame(GL10 gl) {
        // Apply the control point positions queued since the last frame
        LutEffect renderer = effectRenderer;
        // The pending list is locked by its own monitor, so entries cannot be added while it is
        // drained and cleared.
        synchronized (renderer.pending) {
            for (EffectParams update : (ArrayList<EffectParams>) renderer.pending) {
                float x = update.x;
                float y = update.y;
                int mode = update.mode;
                Curve filter = (Curve) renderer.primaryChain.nodes.get(renderer.primaryChain.order[mode]);
                float scale = 1.0f;
                WeightedSource settings = renderer.primaryChain.sourceSet.getSource(renderer.primaryChain.order[mode]);
                if (settings != null) {
                    scale = settings.weight;
                }
                // Maps [0,1] to [-scale, scale] on each axis: x=0.75, y=0.5 with weight 1 gives
                // setPolar(0.5, 0), and with weight 0.5 it gives setPolar(0.25, 0).
                filter.setPolar((x - 0.5f) * 2.0f * scale, scale * ((y - 0.5f) * 2.0f));
            }
            // Cleared inside the lock, so each queued update is applied exactly once.
            renderer.pending.clear();
        }

        Tile processingTile;

        if (exporter != null) {
            // The layout change made in saveImage takes effect later, so tiles are only rendered
            // once the view matches the tile size; until then another frame is requested and
            // nothing is exported.
            if (exportBitmap != null
                    && exportBitmap.getWidth() == glView.getWidth()
                    && exportBitmap.getHeight() == glView.getHeight()) {
                effectRenderer.setViewSize(exportBitmap.getWidth(),
                                           exportBitmap.getHeight());
                processingTile = exporter.nextTile();
                if (processingTile != null) {
                    renderBitmap = processingTile.bitmap;
                } else {
                    // When the exporter has no more tiles, the preview bitmap becomes the upload
                    // source again.
                    renderBitmap = previewBitmap;
                }
            } else {
                this.glView.requestRender();
                processingTile = null;
            }
        } else {
            processingTile = null;
        }

        // Uploads happen for every export tile, or when texturesReady has been cleared.
        if (processingTile != null || !texturesReady) {
            EffectContext.createWithCurrentGlContext();
            effectRenderer.init();
            upload:
            {
                if (renderBitmap == null) {
                    if (sourceBitmap == null) {
                        // With no source yet, the block is left with nothing uploaded;
                        // texturesReady is still set below, so only invalidateTextures makes a
                        // later frame try again.
                        break upload;
                    }
                    int w = this.surfaceWidth;
                    int h = this.surfaceHeight;

                    // A preview bitmap that no longer matches the surface size is recycled and
                    // rebuilt.
                    if (this.previewBitmap != null &&
                            (this.previewBitmap.getWidth() != w
                            || this.previewBitmap.getHeight() != h)) {
                        // different size
                        this.previewBitmap.recycle();
                        this.previewBitmap = null;
                    }
                    if (this.previewBitmap == null) {
                        this.previewBitmap = PixeqApplication.tryCreateBitmap(w, h);
                        // One thirty-second of the source in each dimension; a 4000x3000 source
                        // gives 125x93.
                        this.smallBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() / 32,
                                                               sourceBitmap.getHeight() / 32,
                                                               Bitmap.Config.ARGB_8888);
                    }

                    Canvas canvas = new Canvas(previewBitmap);
                    previewBitmap.eraseColor(0);
                    float ratio = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
                    float viewRatio = this.previewBitmap.getWidth() / (float) this.previewBitmap.getHeight();
                    canvas.drawColor(0);
                    // Letterboxes the source into the preview. For a 1080x1920 surface and a
                    // 4000x3000 image (ratio 1.333), the else branch gives a height of
                    // round(1080/1.333)=810 and top=(1920-810)/2=555, so dstRect is
                    // (0,555,1080,1365).
                    if (viewRatio > ratio) {
                        // view is wider
                        int thisWidth = Math.round(ratio * this.previewBitmap.getHeight());
                        int left = (this.previewBitmap.getWidth() - thisWidth) / 2;
                        Rect dstRect = new Rect(left, 0, left + thisWidth, this.previewBitmap.getHeight());
                        Rect srcRect = new Rect(0, 0, sourceBitmap.getWidth(),
                                                sourceBitmap.getHeight());
                        canvas.drawBitmap(sourceBitmap,
                                          srcRect, dstRect,
                                          paint);
                        cropRect.set(dstRect);
                    } else {
                        int thisHeight = Math.round((float) this.previewBitmap.getWidth()
                                                    / ratio);
                        int top = (this.previewBitmap.getHeight() - thisHeight) / 2;
                        Rect dstRect = new Rect(0, top, this.previewBitmap.getWidth(), top + thisHeight);

                        Rect srcRect = new Rect(0,
                                                0,
                                                sourceBitmap.getWidth(),
                                                sourceBitmap.getHeight());
                        canvas.drawBitmap(sourceBitmap,
                                          srcRect, dstRect,
                                          paint);
                        cropRect.set(dstRect);
                    }

                    if (sourceBitmap != null) {
                        Canvas smallCanvas = new Canvas(this.smallBitmap);
                        smallCanvas.drawBitmap(sourceBitmap, null,
                                               new Rect(0, 0, smallBitmap.getWidth(), smallBitmap.getHeight()),
                                               this.paint);
                    }

                    // A 128x128 center crop of the source is handed to the thumbnail task, which
                    // runs in the background.
                    Bitmap bitmap = PixeqApplication.tryCreateBitmap(128, 128);
                    Canvas tmpCanvas = new Canvas(bitmap);
                    PixelUtils.drawCenterCrop(tmpCanvas, sourceBitmap);
                    thumbnailUpdater.sourceBitmap = bitmap;
                    PixeqApplication.runInBackground(thumbnailUpdater);
                    renderBitmap = previewBitmap;
                }

                textureWidth = renderBitmap.getWidth();
                textureHeight = renderBitmap.getHeight();

                // Generate frame buffer texture; the ones from the last upload are deleted first
                GLES30.glDeleteTextures(3, textures, 0);
                GLES30.glGenTextures(2, textures, 0);
                GLES30.glGenTextures(1, textures, 2); // 3D LUT Texture

                effectRenderer.imageWidth = textureWidth;
                effectRenderer.imageHeight = textureHeight;
                // updateQuad runs after the image size is set so that the quad uses the new
                // texture dimensions.
                effectRenderer.updateQuad();
                // Select texture 0
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);

                GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, renderBitmap, 0);

                GlHelper.checkGlError("texImage2D");
                // Filtering options and stuff
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30
                        .GL_LINEAR);
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30
                        .GL_LINEAR);
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30
                        .GL_CLAMP_TO_EDGE);
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30
                        .GL_CLAMP_TO_EDGE);

                Lut3D lut3D = effectRenderer.getLut();

                if (lut3D != null) {
                    uploadTexture3D(lut3D);
                }

                // Rebinds the image texture, since uploadTexture3D left the 3D target bound in its
                // place.
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
            }

            texturesReady = true;
        }

        // recover lut3D texture if necessary
        if (textures[2] != 0) {
            Lut3D lut3D = effectRenderer.getLut();
            if (lut3D != null) {
                uploadTexture3D(lut3D);
            }
        }



        if (renderBitmap != null) {
            ByteBuffer pixels;

            // A read-back buffer is passed only when an export tile is drawn; preview frames get
            // null.
            if (processingTile != null) {
                pixels = pixelBuffer;
            } else {
                pixels = null;
            }

            if (filterId == R.id.none) {
                effectRenderer.draw(textures[0], textures[2], pixels);
            } else {
                effectRenderer.draw(textures[1], textures[2], pixels);
            }
            if (processingTile != null) {
                try {
                    // The tile bitmap is filled while holding the buffer's lock.
                    synchronized (pixels) {
                        processingTile.bitmap.copyPixelsFromBuffer(pixels);
                    }
                    TileProcessor exporter = this.exporter;
                    exporter.doneTiles.add(processingTile);

                    Canvas canvas = new Canvas(exporter.source);
                    // The margin is cut off each side of the rendered tile. With a 512px tile and
                    // a margin of 16, srcRect is (16,16,496,496), and the 480x480 result is placed
                    // at the tile's x and y in the exporter's source.
                    Rect srcRect = new Rect(exporter.margin,
                                            exporter.margin,
                                            processingTile.bitmap.getWidth() - exporter.margin,
                                            processingTile.bitmap.getHeight() - exporter.margin);
                    Rect dstRect = new Rect(processingTile.x,
                                            processingTile.y,
                                            processingTile.x
                                            + exporter.tileBitmap.getWidth() - (exporter.margin << 1),
                                            processingTile.y
                                            + exporter.tileBitmap.getHeight() - (exporter.margin << 1));

                    canvas.drawBitmap(processingTile.bitmap, srcRect, dstRect, null);

                    // Reports progress as tiles done out of totalTiles.
                    exporter.callback.onProgress("Processing Image...",
                                                 exporter.totalTiles - exporter.remainingTiles,
                                                 exporter.totalTiles);
                    // Each tile requests the next frame, so the loop goes on until nextTile
                    // returns null.
                    glView.requestRender();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void uploadTexture3D(Lut3D lut3D) {
        // Packs each 16-bit sample into one byte by keeping its high 8 bits (32640 becomes 127).
        // The data must hold at least size³·3 samples for the RGB upload.
        short[] lutData = lut3D.data;

        ByteBuffer lutBytes = ByteBuffer.allocateDirect(lutData.length);
        ((Buffer) lutBytes).rewind();
        for (short value : lutData) {
            lutBytes.put((byte) (value >> 8));
        }
        ((Buffer) lutBytes).rewind();

        GLES30.glBindTexture(GLES30.GL_TEXTURE_3D, textures[2]);
        GlHelper.checkGlError("glBindTexture");
        GLES30.glTexImage3D(GLES30.GL_TEXTURE_3D, 0,
                            GLES30.GL_RGB, lut3D.size, lut3D.size, lut3D.size, 0, GLES30.GL_RGB, GLES30
                            .GL_UNSIGNED_BYTE, lutBytes);

        GlHelper.checkGlError("glTexImage3D");
        GlHelper.setLutFiltering();
    }

    /**
     * During an export the surface shrinks to the tile size, but surfaceWidth and surfaceHeight
     * keep the screen size used for the preview and for choosing the tile size.
     */
    @Override public final void onSurfaceChanged(GL10 gl, int width, int height) {
        if (effectRenderer != null) {
            effectRenderer.setViewSize(width, height);
            if (!exportStarted) {
                surfaceWidth = width;
                surfaceHeight = height;

            }
        }
    }

    @Override public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Do nothing
    }

    /**
     * The menu item id becomes filterId, which picks the source texture on the next frame.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        filterId = item.getItemId();
        this.glView.requestRender();
        return true;
    }

    /**
     * Sets the bitmap through SetBitmapRunnable on the UI thread; does nothing when the fragment
     * is detached.
     */
    final void showBitmap(final Bitmap bitmap) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SetBitmapRunnable(this, bitmap));
        }
    }

    final void dismissDialog() {
        mainActivity.runOnUiThread(new DismissDialogRunnable(this));
    }

    /**
     * Ignored while an export is running or when there is no source. The output name comes from
     * the file name with its extension cut off, plus ".pixeq" and ".jpg". For example, "IMG_1.jpg"
     * becomes "IMG_1.pixeq.jpg", and "a.pixeq.jpg" keeps the name "a.pixeq.jpg".
     */
    public final void saveImage(boolean share) {
        if (exporter == null) {
            if (previewAnimator != null) {
                previewAnimator.cancel();
                previewAnimator = null;
            }

            if (sourceBitmap != null) {
                File saveFile = null;
                try {
                    String name = new File(filePath).getName();
                    int index = name.lastIndexOf('.');
                    if (index > 0) {
                        name = name.substring(0, index);
                    }
                    if (!name.contains(".pixeq"))
                        name += ".pixeq";

                    name += ".jpg";

                    saveFile = new File(PixeqApplication.getOutputDir(), name);
                } catch (Exception ignored) {
                }
                // Any failure while building the name, such as a null filePath, leaves saveFile
                // null and shows a toast.
                if (saveFile == null) {
                    Toast.makeText(PixeqApplication.getContext(), "Can't save file", Toast.LENGTH_LONG)
                         .show();
                } else {
                    exportStarted = true;
                    saveFile.getParentFile().mkdirs();
                    outputFile = saveFile;
                    // The tile size is the largest of 1024, 512, 256 or 128 that is below the
                    // shorter screen side. A 1080x1920 screen gives 512.
                    int screenLength = Math.min(surfaceWidth, surfaceHeight);
                    int exportSize;
                    if (screenLength > 1024) {
                        exportSize = 1024;
                    } else if (screenLength > 512) {
                        exportSize = 512;
                    } else if (screenLength > 256) {
                        exportSize = 256;
                    } else {
                        exportSize = 128;
                    }
                    exportBitmap = PixeqApplication.tryCreateBitmap(exportSize, exportSize);

                    exporter = new TileProcessor(sourceBitmap, exportBitmap,
                                                 saveFile, share, this);

                    // The GL view is resized to the tile and given alpha 0.01, and onDrawFrame
                    // waits until its size matches before rendering tiles.
                    ViewGroup.LayoutParams layoutParams = this.glView.getLayoutParams();
                    layoutParams.width = exportBitmap.getWidth();
                    layoutParams.height = exportBitmap.getHeight();
                    this.glView.setLayoutParams(layoutParams);
                    this.glView.setAlpha(0.01f);

                    pixelBuffer = ByteBuffer.allocate(
                            exportBitmap.getWidth() * exportBitmap.getHeight() <<
                                    2);
                    // The exporter runs on its own thread while the GL thread takes its tiles
                    // through nextTile.
                    Thread thread = new Thread(exporter);

                    thread.setName("Exporter");
                    thread.start();

                    FlurryAgent.logEvent(
                            share ? "share" : "save",
                            collectEdits());
                }
            }
        }
    }

    /**
     * Exporter progress callback; the message is shown on the UI thread and cannot be cancelled.
     */
    @Override public final void onProgress(String title, int current, int max) {
        showMessageOnUi(title, false, current, max);
    }

    final void showMessageOnUi(String title, final boolean cancelable, int current,
                               final int max) {
        PixeqApplication.post(new ShowProgressRunnable(this, cancelable, max, current, title));
    }

    /**
     * Finishes the save on the UI thread, or does nothing if the fragment is detached.
     */
    @Override public final void onFinished(boolean share) {
        final Activity activity = getActivity();
        if (activity != null) {
            mainActivity.runOnUiThread(new FinishSaveRunnable(this, share));
        }
    }

    /**
     * The indicator is shown only when no demo animation is running and the point is more than
     * 0.01 from the center on either axis; (0.505, 0.5) stays hidden.
     */
    final void updateIndicator(int position) {
        boolean enabled = position < positions.length
                && (previewAnimator == null || !previewAnimator.isRunning())
                && positions[position] != null &&
                (Math.abs(positions[position].x - .5f) > 0.01 ||
                        Math.abs(positions[position].y - .5f) > 0.01);
        setEnabledIndicator(position, enabled);
    }

    private void setEnabledIndicator(int position, boolean enabled) {
        fxModeLayout.getChildAt(position).findViewById(R.id.enabled).setVisibility(
                enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Maps each modified effect's name to JSON such as {"x":0.7,"y":0.5}; if an error occurs, the
     * entries added so far are returned.
     */
    private Map<String, String> collectEdits() {
        Map<String, String> edits = new HashMap<>();
        try {
            String[] names = effectRenderer.primaryChain.order;
            for (int j = 0; j < names.length; j++) {
                if (modified[j]) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("x", positions[j].x);
                    jsonObject.put("y", positions[j].y);
                    edits.put(names[j], jsonObject.toString());
                }
            }
        } catch (Exception ignored) {
        }
        return edits;
    }

    /**
     * Shows the result through ShowResultRunnable, posted only while the fragment is attached.
     */
    public final void setPreviewBitmap(final Bitmap bitmap) {
        final Activity activity = getActivity();
        if (activity != null) {
            PixeqApplication.post(new ShowResultRunnable(this, bitmap));
        }
    }

    /**
     * Closes the cropper first, then any overlay; returning false lets the activity handle back
     * itself.
     */
    @Override
    public final boolean onBackPressed() {
        boolean handled;
        if (cropperGroup.getVisibility() == View.VISIBLE) {
            cropperGroup.setVisibility(View.GONE);
            handled = true;
        } else if (overlayView != null) {
            removeOverlay();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Releases the decoded image reference and drops sourceBitmap, after which saveImage and
     * preview uploads have no source.
     */
    final synchronized void cancelExport() {
        if (closeable != null && closeable.isValid()) {
            closeable.close();
        }
        sourceBitmap = null;
    }

    /**
     * The tools view is touched only when visibility actually changes.
     */
    public final void setToolsVisible(boolean visible) {
        if (visible != toolsVisible) {
            toolsGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
            toolsVisible = visible;
        }
    }

    /**
     * Requires overlayView to be non-null, which onBackPressed checks. The parent is allowed to
     * intercept touches again before the overlay is removed.
     */
    public final void removeOverlay() {
        ViewGroup layout = (ViewGroup) getView();
        overlayView.getParent().requestDisallowInterceptTouchEvent(false);
        layout.removeView(overlayView);
        overlayView = null;
    }
}
