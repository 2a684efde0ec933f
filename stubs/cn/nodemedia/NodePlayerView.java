// Stand-in for NodeMediaClient's RTMP player (not served here): the view the player renders into.
package cn.nodemedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class NodePlayerView extends FrameLayout {

    public enum RenderType {
        SURFACEVIEW,
        TEXTUREVIEW
    }

    public enum UIViewContentMode {
        ScaleToFill,
        ScaleAspectFit,
        ScaleAspectFill
    }

    private View renderView;
    /** The player playing into this view, set by NodePlayer.setPlayerView. */
    NodePlayer player;
    private UIViewContentMode contentMode = UIViewContentMode.ScaleAspectFit;

    public NodePlayerView(Context context) {
        super(context);
    }

    public NodePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the render view with a new SurfaceView or TextureView filling this view.
     */
    public void setRenderType(RenderType renderType) {
        if (renderView != null) {
            removeView(renderView);
        }
        renderView = renderType == RenderType.TEXTUREVIEW ? new FrameTextureView(getContext()) : new SurfaceView(getContext());
        addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUIViewContentMode(UIViewContentMode mode) {
        // The mode is stored but never applied to the render view here; the real view scales the
        // video by it.
        contentMode = mode != null ? mode : UIViewContentMode.ScaleAspectFit;
    }

    public View getRenderView() {
        return renderView;
    }

    /**
     * No stream is decoded here: while a player plays into the view, its current frame is a grey
     * picture of the view's size (640x360 before layout) carrying the stream address.
     */
    private final class FrameTextureView extends TextureView {
        FrameTextureView(Context context) {
            super(context);
        }

        @Override
        public Bitmap getBitmap() {
            NodePlayer current = player;
            if (current == null || !current.isPlaying()) {
                return null;
            }
            int width = getWidth() > 0 ? getWidth() : 640;
            int height = getHeight() > 0 ? getHeight() : 360;
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.DKGRAY);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(height / 20f);
            canvas.drawText(String.valueOf(current.inputUrl), width / 20f, height / 2f, paint);
            return frame;
        }
    }
}
