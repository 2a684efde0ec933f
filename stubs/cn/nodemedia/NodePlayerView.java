// Stand-in for NodeMediaClient's RTMP player (not served here): the view the player renders into.
package cn.nodemedia;

import android.content.Context;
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
        renderView = renderType == RenderType.TEXTUREVIEW ? new TextureView(getContext()) : new SurfaceView(getContext());
        addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUIViewContentMode(UIViewContentMode mode) {
        contentMode = mode != null ? mode : UIViewContentMode.ScaleAspectFit;
    }

    public View getRenderView() {
        return renderView;
    }
}
