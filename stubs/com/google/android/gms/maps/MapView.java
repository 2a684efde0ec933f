// Stand-in for Google Maps (not served here): the map view, drawing markers around the camera target.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A FrameLayout with the map's lifecycle methods. No tiles: it draws a plain background, the
 * markers (Web Mercator around the camera target) and its built-in controls in a RelativeLayout:
 * id 1 the compass, id 2 the my-location button (shown once my-location is enabled), id 4 the zoom
 * controls. A tap on the map reaches the map-click listener.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View myLocationButton;
    private boolean destroyed;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        map = new GoogleMap(this);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);

        RelativeLayout controls = new RelativeLayout(context);

        View compass = new View(context);
        compass.setId(1);
        RelativeLayout.LayoutParams compassParams = new RelativeLayout.LayoutParams(size, size);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        compass.setVisibility(View.INVISIBLE);
        controls.addView(compass, compassParams);

        Button locationButton = new Button(context);
        locationButton.setId(2);
        locationButton.setText("\u25CE");
        locationButton.setContentDescription("My Location");
        locationButton.setVisibility(View.GONE);
        locationButton.setOnClickListener(v -> map.performMyLocationButtonClick());
        RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(size, size);
        locationParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        locationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(locationButton, locationParams);
        myLocationButton = locationButton;

        LinearLayout zoom = new LinearLayout(context);
        zoom.setId(4);
        zoom.setOrientation(LinearLayout.VERTICAL);
        zoom.addView(zoomButton(context, "+", 1f), new LinearLayout.LayoutParams(size, size));
        zoom.addView(zoomButton(context, "\u2212", -1f), new LinearLayout.LayoutParams(size, size));
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(size, 2 * size);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(zoom, zoomParams);

        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP));

        markerPaint.setColor(Color.rgb(0xDB, 0x44, 0x37));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
    }

    private Button zoomButton(Context context, String label, float delta) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(v -> {
            CameraPosition now = map.getCameraPosition();
            float z = Math.max(2f, Math.min(21f, now.zoom + delta));
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(now.target).zoom(z).build()));
        });
        return button;
    }

    void showMyLocationButton(boolean show) {
        myLocationButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    /** The callback gets this view's map on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    private double worldSize() {
        return 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private LatLng toLatLng(float x, float y) {
        LatLng target = map.getCameraPosition().target;
        double world = worldSize();
        double mx = mercatorX(target.longitude) + (x - getWidth() / 2.0) / world;
        double my = mercatorY(target.latitude) + (y - getHeight() / 2.0) / world;
        double longitude = mx * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng target = map.getCameraPosition().target;
        double world = worldSize();
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            float x = (float) (getWidth() / 2.0 + (mercatorX(marker.getPosition().longitude) - mercatorX(target.longitude)) * world);
            float y = (float) (getHeight() / 2.0 + (mercatorY(marker.getPosition().latitude) - mercatorY(target.latitude)) * world);
            canvas.drawCircle(x, y, radius, markerPaint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + radius * 1.5f, y + radius / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    map.performMapClick(toLatLng(event.getX(), event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
