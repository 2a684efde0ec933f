// Stand-in for Glide (not served here): the chainable options of a load (cache, placeholder, error, size, signature, transformation).
package com.bumptech.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> implements Cloneable {
    private static final int SIZE_MULTIPLIER = 1;
    private static final int UNLIMITED_POOL = 1 << 1;
    private static final int DISK_CACHE_STRATEGY = 1 << 2;
    private static final int PRIORITY = 1 << 3;
    private static final int PLACEHOLDER = 1 << 4;
    private static final int ERROR = 1 << 5;
    private static final int SKIP_MEMORY_CACHE = 1 << 6;
    private static final int OVERRIDE = 1 << 7;
    private static final int SIGNATURE = 1 << 8;
    private static final int RESOURCE_CLASS = 1 << 9;
    private static final int DOWNSAMPLE = 1 << 10;
    private static final int TRANSFORMATION = 1 << 11;
    private static final int DONT_ANIMATE = 1 << 12;

    private int fields;
    private float sizeMultiplier = 1f;
    private boolean useUnlimitedSourceGeneratorsPool;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    private Priority priority = Priority.NORMAL;
    private Drawable placeholderDrawable;
    private Drawable errorPlaceholder;
    private boolean skipMemoryCache;
    private int overrideWidth = Target.SIZE_ORIGINAL;
    private int overrideHeight = Target.SIZE_ORIGINAL;
    private Key signature;
    private Class<?> resourceClass = Object.class;
    private DownsampleStrategy downsampleStrategy = DownsampleStrategy.DEFAULT;
    private Transformation<Bitmap> transformation;
    private String transformationName = "";
    private boolean dontAnimate;
    private Map<Option<?>, Object> options = new HashMap<>();

    public T sizeMultiplier(float sizeMultiplier) {
        if (sizeMultiplier < 0f || sizeMultiplier > 1f) {
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        }
        this.sizeMultiplier = sizeMultiplier;
        return set(SIZE_MULTIPLIER);
    }

    public T useUnlimitedSourceGeneratorsPool(boolean flag) {
        this.useUnlimitedSourceGeneratorsPool = flag;
        return set(UNLIMITED_POOL);
    }

    public T diskCacheStrategy(DiskCacheStrategy strategy) {
        if (strategy == null) {
            throw new NullPointerException("strategy must not be null");
        }
        this.diskCacheStrategy = strategy;
        return set(DISK_CACHE_STRATEGY);
    }

    public T priority(Priority priority) {
        if (priority == null) {
            throw new NullPointerException("priority must not be null");
        }
        this.priority = priority;
        return set(PRIORITY);
    }

    public T placeholder(Drawable drawable) {
        this.placeholderDrawable = drawable;
        return set(PLACEHOLDER);
    }

    public T error(Drawable drawable) {
        this.errorPlaceholder = drawable;
        return set(ERROR);
    }

    public T skipMemoryCache(boolean skip) {
        this.skipMemoryCache = skip;
        return set(SKIP_MEMORY_CACHE);
    }

    public T override(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return set(OVERRIDE);
    }

    public T signature(Key signature) {
        if (signature == null) {
            throw new NullPointerException("signature must not be null");
        }
        this.signature = signature;
        return set(SIGNATURE);
    }

    public T decode(Class<?> resourceClass) {
        if (resourceClass == null) {
            throw new NullPointerException("resourceClass must not be null");
        }
        this.resourceClass = resourceClass;
        return set(RESOURCE_CLASS);
    }

    public <Y> T set(Option<Y> option, Y value) {
        if (option == null || value == null) {
            throw new NullPointerException("option and value must not be null");
        }
        options.put(option, value);
        return (T) this;
    }

    public T downsample(DownsampleStrategy strategy) {
        if (strategy == null) {
            throw new NullPointerException("strategy must not be null");
        }
        this.downsampleStrategy = strategy;
        return set(DOWNSAMPLE);
    }

    public T transform(Transformation<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("transformation must not be null");
        }
        // Distinct but equal transformation objects get different names here, so they never share
        // a cache entry; in Glide a transformation is a Key, and equal ones are treated as the
        // same.
        return transform(transformation, transformation.getClass().getName() + "@" + System.identityHashCode(transformation));
    }

    /** Scales the image so it fills the target and crops the overflow in the middle. */
    public T centerCrop() {
        return transform(BaseRequestOptions::centerCrop, "centerCrop");
    }

    /** Scales the image so it fits inside the target, keeping its aspect ratio. */
    public T fitCenter() {
        return transform((c, b, w, h) -> fit(b, w, h, true), "fitCenter");
    }

    /** Like fitCenter, but never enlarges the image. */
    public T centerInside() {
        return transform((c, b, w, h) -> fit(b, w, h, false), "centerInside");
    }

    /** Centre-crops the image to a square and masks it to a circle. */
    public T circleCrop() {
        return transform(BaseRequestOptions::circleCrop, "circleCrop");
    }

    public T dontTransform() {
        this.transformation = null;
        this.transformationName = "";
        return set(TRANSFORMATION);
    }

    public T dontAnimate() {
        this.dontAnimate = true;
        return set(DONT_ANIMATE);
    }

    /** Copies every option the other object has set onto this one. */
    public T apply(BaseRequestOptions<?> o) {
        if (has(o, SIZE_MULTIPLIER)) sizeMultiplier = o.sizeMultiplier;
        if (has(o, UNLIMITED_POOL)) useUnlimitedSourceGeneratorsPool = o.useUnlimitedSourceGeneratorsPool;
        if (has(o, DISK_CACHE_STRATEGY)) diskCacheStrategy = o.diskCacheStrategy;
        if (has(o, PRIORITY)) priority = o.priority;
        if (has(o, PLACEHOLDER)) placeholderDrawable = o.placeholderDrawable;
        if (has(o, ERROR)) errorPlaceholder = o.errorPlaceholder;
        if (has(o, SKIP_MEMORY_CACHE)) skipMemoryCache = o.skipMemoryCache;
        if (has(o, OVERRIDE)) {
            overrideWidth = o.overrideWidth;
            overrideHeight = o.overrideHeight;
        }
        if (has(o, SIGNATURE)) signature = o.signature;
        if (has(o, RESOURCE_CLASS)) resourceClass = o.resourceClass;
        if (has(o, DOWNSAMPLE)) downsampleStrategy = o.downsampleStrategy;
        if (has(o, TRANSFORMATION)) {
            transformation = o.transformation;
            transformationName = o.transformationName;
        }
        if (has(o, DONT_ANIMATE)) dontAnimate = o.dontAnimate;
        options.putAll(o.options);
        fields |= o.fields;
        return (T) this;
    }

    @Override
    public T clone() {
        try {
            BaseRequestOptions<?> result = (BaseRequestOptions<?>) super.clone();
            result.options = new HashMap<>(options);
            return (T) result;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public final float getSizeMultiplier() {
        return sizeMultiplier;
    }

    public final DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public final Priority getPriority() {
        return priority;
    }

    public final Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public final Drawable getErrorPlaceholder() {
        return errorPlaceholder;
    }

    public final boolean isMemoryCacheable() {
        return !skipMemoryCache;
    }

    public final int getOverrideWidth() {
        return overrideWidth;
    }

    public final int getOverrideHeight() {
        return overrideHeight;
    }

    public final Key getSignature() {
        return signature;
    }

    public final Class<?> getResourceClass() {
        return resourceClass;
    }

    public final DownsampleStrategy getDownsampleStrategy() {
        return downsampleStrategy;
    }

    public final Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    /** A name for the transformation, part of the memory cache key. */
    protected final String getTransformationName() {
        return transformationName;
    }

    private T transform(Transformation<Bitmap> transformation, String name) {
        this.transformation = transformation;
        this.transformationName = name;
        return set(TRANSFORMATION);
    }

    private T set(int field) {
        fields |= field;
        return (T) this;
    }

    private static boolean has(BaseRequestOptions<?> o, int field) {
        return (o.fields & field) != 0;
    }

    private static Bitmap centerCrop(Context context, Bitmap in, int width, int height) {
        // Any non-positive side returns the bitmap unchanged here; Glide treats SIZE_ORIGINAL as
        // the bitmap's own side and throws for other non-positive sizes.
        if (width <= 0 || height <= 0 || (in.getWidth() == width && in.getHeight() == height)) {
            return in;
        }
        float scale;
        float dx = 0, dy = 0;
        if (in.getWidth() * height > width * in.getHeight()) {
            scale = (float) height / (float) in.getHeight();
            dx = (width - in.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) width / (float) in.getWidth();
            dy = (height - in.getHeight() * scale) * 0.5f;
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        Bitmap out = Bitmap.createBitmap(width, height, config(in));
        new Canvas(out).drawBitmap(in, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return out;
    }

    private static Bitmap fit(Bitmap in, int width, int height, boolean mayEnlarge) {
        if (width <= 0 || height <= 0) {
            return in;
        }
        float scale = Math.min((float) width / in.getWidth(), (float) height / in.getHeight());
        if (!mayEnlarge && scale >= 1f) {
            return in;
        }
        int w = Math.max(1, Math.round(in.getWidth() * scale));
        int h = Math.max(1, Math.round(in.getHeight() * scale));
        if (w == in.getWidth() && h == in.getHeight()) {
            return in;
        }
        return Bitmap.createScaledBitmap(in, w, h, true);
    }

    private static Bitmap circleCrop(Context context, Bitmap in, int width, int height) {
        int size = Math.min(in.getWidth(), in.getHeight());
        if (width > 0 && height > 0) {
            // The output is capped at the bitmap's shorter side, so a small image is never
            // enlarged; Glide scales the image so the circle fills the smaller requested side.
            size = Math.min(size, Math.min(width, height));
        }
        Bitmap square = centerCrop(context, in, size, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        new Canvas(out).drawCircle(r, r, r, paint);
        return out;
    }

    private static Bitmap.Config config(Bitmap in) {
        return in.getConfig() != null ? in.getConfig() : Bitmap.Config.ARGB_8888;
    }
}
