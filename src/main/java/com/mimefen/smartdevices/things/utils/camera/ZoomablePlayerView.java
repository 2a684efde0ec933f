/*
 * Pans and pinch-zooms the first child of a stream player view, and turns a one-finger swipe made
 * at normal zoom into a camera pan-tilt command. init installs a touch listener that tracks the
 * gesture mode and passes each event to a ScaleGestureDetector, whose onScale callback updates the
 * shared scale. The listener then clamps the offset and applies scale and offset to the child. A
 * swipe is acted on when the finger lifts with the mode still NONE, which happens when the view
 * was at 1x and no second finger came down. setUpData must have been called before such a swipe,
 * because the command path reads thingData.
 */
package com.mimefen.smartdevices.things.utils.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.nodemedia.NodePlayerView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.utils.ThingCameraCommands;
import com.mimefen.smartdevices.things.utils.ThingCache;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

public class ZoomablePlayerView extends NodePlayerView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "ZoomablePlayerView";

    /**
     * Zoom is held between 1x, the child's own size where it cannot be panned, and 4x.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;


    // region Class Variables
    private Mode mode = Mode.NONE;
    private float scale = 1F;
    /**
     * Factor from the previous onScale step, or 0 after a reset; onScale compares signs against
     * it.
     */
    private float lastScaleFactor = 0f;

    // Where the finger first  touches the screen
    private float startX = 0f;
    /**
     * Stored minus the previous offset, so dx = touch - start continues from where the last drag
     * left the child; e.g. prevDx 100 and a touch at 300 give startX 200, and moving to 350 gives
     * dx 150.
     */
    private float startY = 0f;

    // How much to translate the canvas
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Offset saved at the end of the last gesture; ACTION_DOWN subtracts it from the touch point
     * so a new drag does not snap the child back.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;

    /**
     * Touch-down and lift points of one finger and their differences, which ACTION_UP uses to pick
     * a swipe direction.
     */
    float initialX, initialY, finalX, finalY, xDiff, yDiff;
    // endregion

    private ThingStatus thingStatus;
    /**
     * Device targeted by swipe commands; set by setUpData.
     */
    private Thing thingData;


    // region Constructor

    public ZoomablePlayerView(Context context) {
        super(context);
    }

    /**
     * Neither constructor installs touch handling; init has to be called afterwards.
     */
    public ZoomablePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // endregion



    public void init(Context context) {
        // Detects the pinch gestures
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);

        // Called for every touch event
        setOnTouchListener((view, event) -> {
            // Masking strips the pointer index bits, so second-finger events match
            // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
            switch(event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "ACTION_DOWN");

                    // Dragging only starts once zoomed in; at 1x the mode stays NONE so the lift
                    // can count as a swipe.
                    if (scale > MIN_ZOOM) {
                        mode = Mode.DRAG;
                        startX = event.getX() - prevDx;
                        startY = event.getY() - prevDy;
                    }
                    initialX = event.getX();
                    initialY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "ACTION_MOVE");

                    // dx and dy are only the requested offset here; they are clamped further down
                    // before being applied.
                    if (mode == Mode.DRAG) {
                        dx = event.getX() - startX;
                        dy = event.getY() - startY;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "ACTION_POINTER_DOWN");

                    // A second finger switches to ZOOM, so the later ACTION_UP finds a mode other
                    // than NONE, resets it and sends no swipe command.
                    mode = Mode.ZOOM;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "ACTION_UP");

                    //All fingers went up ; so we reset state:
                    prevDx = dx;
                    prevDy = dy;

                    // A drag or pinch ends here; a touch that left the mode at NONE falls through
                    // to swipe detection.
                    if (mode != Mode.NONE) {
                        mode = Mode.NONE;
                        break;
                    }

                    finalX = event.getX();
                    finalY = event.getY();
                    xDiff = finalX - initialX;
                    yDiff = finalY - initialY;
                    AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "Zoom Event " + lastScaleFactor);

                    String direction = "";
                    // The axis with the larger movement wins and a tie counts as vertical; e.g.
                    // from (100,100) to (130,300) yDiff 200 beats xDiff 30, giving "down". With no
                    // movement at all the direction stays empty.
                    if (Math.abs(yDiff) >= Math.abs(xDiff)) {

                        if (initialY < finalY) {
                            AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "Up to Down swipe performed " + yDiff + " initialY " + initialY + " finalY " + finalY);
                            direction = "down";
                        } else if (initialY > finalY) {
                            AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "Down to Up swipe performed " + yDiff + " initialY " + initialY + " finalY " + finalY);
                            direction = "up";
                        }
                    } else {
                        if (initialX < finalX) {
                            AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "Left to Right swipe performed " + xDiff + " initialX " + initialX + " finalX " + finalX);
                            direction = "right";
                        } else if (initialX > finalX) {
                            AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "Right to Left swipe performed " + xDiff + " initialX " + initialX + " finalX " + finalX);
                            direction = "left";
                        }
                    }

                    // No command is sent for an empty direction. The device counts as online when
                    // ThingCache holds an entry for its MAC id, and the second entry of the
                    // ptzMovingMethods array is passed as the moving method.
                    if (!direction.isEmpty()) {
                        ThingCache thingCache = ThingCache.getInstance();
                        boolean isOnline = (thingCache.get(thingData.getMacId()) != null);
                        ThingCameraCommands.getInstance()
                                .setPtzMovement(thingData,
                                        direction,
                                        App.getInstance().getResources().getStringArray(R.array.ptzMovingMethods)[1],
                                        isOnline);

                    }
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "ACTION_POINTER_UP");
                    // Lifting one of two fingers hands control back to the remaining finger as a
                    // drag.
                    mode = Mode.DRAG;
                    break;
                }

            }
            // Delegating touch event to scale detector
            scaleDetector.onTouchEvent(event);


            // Scale and translation are applied only while dragging or zooming
            if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                // Do not allow parent to intercept touch events if the canvas is being dragged or scaled up
                getParent().requestDisallowInterceptTouchEvent(true);

                // You cannot drag the view more than half of its length
                float maxDx = ( (child().getWidth() - (child().getWidth() / scale)) / 2 ) * scale;
                // Both limits reduce to size × (scale − 1) / 2; e.g. width 1000 at scale 2 gives
                // (1000 − 500) / 2 × 2 = 500, so dx is kept within −500..500, and at 1x the limit
                // is 0 and the child cannot move.
                float maxDy = ( (child().getHeight() - (child().getHeight() / scale)) / 2 ) * scale;
                dx = Math.min(Math.max(dx, -maxDx), maxDx);
                dy = Math.min(Math.max(dy, -maxDy), maxDy);

                AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "Width: " + child().getWidth() + ", " + "scale " + scale + ", dx " + dx + ", max " + maxDx);
                applyScaleAndTranslation();
            }

            return true;
        });
    }

    public void setUpData(String macId){
         thingData = ThingsVM.getThing(macId);
    }




    // region ScaleGestureDetector

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleBegin");
        // Returning true lets the detector go on delivering onScale for this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Each step multiplies the running scale by the detector's ratio and clamps it; e.g. scale
        // 3.5 with factor 1.2 gives 4.2, held at 4.
        float scaleFactor = detector.getScaleFactor();

        // When the factor's sign differs from the previous step's, this step is skipped and the
        // memory reset to 0, so the following step applies normally.
        if (lastScaleFactor != 0 && Math.signum(scaleFactor) != Math.signum(lastScaleFactor)) {
            lastScaleFactor = 0;
        } else {
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        }

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        AppLogger.getInstance(App.getInstance()).logTagged("ZoomablePlayerView", "onScaleEnd");
    }

    // endregion

    // region Private Methods

    private void applyScaleAndTranslation() {
        // Scale and offset go on the child, not on this view, so the player view's own bounds stay
        // fixed.
        child().setScaleX(scale);
        child().setScaleY(scale);
        child().setTranslationX(dx);
        child().setTranslationY(dy);
    }

    private View child() {
        // The content that moves is child index 0; clamping and applying both go through this.
        return getChildAt(0);
    }

    // endregion

    // region Inner Classes

    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    // endregion
}
