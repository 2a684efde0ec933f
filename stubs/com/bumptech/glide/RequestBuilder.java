// Stand-in for Glide (not served here): one load of a model (resource id, File, Uri, path, URL, GlideUrl with headers) into an ImageView or Target; decodes with BitmapFactory, fetches off the main thread, delivers on it.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class RequestBuilder<TranscodeType> extends BaseRequestOptions<RequestBuilder<TranscodeType>> implements Cloneable {
    /**
     * Connect and read each wait up to ten seconds in this stub, while Glide's own URL fetcher
     * defaults to a 2500 ms timeout.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Glide glide;
    private final RequestManager requestManager;
    private final Class<TranscodeType> transcodeClass;
    private final Context context;
    private Object model;
    private List<RequestListener<TranscodeType>> requestListeners;

    protected RequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        this.glide = glide;
        this.requestManager = requestManager;
        this.transcodeClass = transcodeClass;
        this.context = context;
        apply(requestManager.getDefaultRequestOptions());
    }

    /** Replaces the listeners with this one (null removes them). */
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        this.requestListeners = null;
        return addListener(requestListener);
    }

    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        if (requestListener != null) {
            if (requestListeners == null) {
                requestListeners = new ArrayList<>();
            }
            requestListeners.add(requestListener);
        }
        return this;
    }

    /**
     * Loads a resource id (Integer), File, Uri (content, file, android.resource, http), String
     * (URL, Uri or file path), URL, GlideUrl (URL with headers), byte[], Bitmap or Drawable.
     */
    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        this.model = resourceId;
        return this;
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        RequestBuilder<TranscodeType> result = super.clone();
        if (requestListeners != null) {
            result.requestListeners = new ArrayList<>(requestListeners);
        }
        return result;
    }

    /** Shows the placeholder now and the loaded image (or the error drawable) when the load ends. */
    public ImageViewTarget<TranscodeType> into(ImageView view) {
        // Unlike Glide, the ImageView's scale type adds no center-crop or fit-center
        // transformation here; only a transformation set on the options applies.
        return into(new ImageViewTarget<>(view));
    }

    public <Y extends Target<TranscodeType>> Y into(Y target) {
        if (target == null) {
            throw new IllegalArgumentException("You must pass in a non null Target");
        }
        // No main-thread check is made in this stub, while Glide throws when into is called off
        // the main thread.
        new Load<>(clone(), target).begin();
        return target;
    }

    /** One started load; works on a snapshot of the builder. */
    private static final class Load<R> {
        private final RequestBuilder<R> request;
        private final Target<R> target;
        private final Object targetKey;
        private final Glide glide;

        Load(RequestBuilder<R> request, Target<R> target) {
            this.request = request;
            this.target = target;
            this.targetKey = target instanceof ImageViewTarget ? ((ImageViewTarget<?>) target).getView() : target;
            this.glide = request.glide;
        }

        void begin() {
            // Glide clears a request already running on this target; here the older load keeps
            // fetching, and only its delivery is dropped because isCurrent then fails.
            glide.activeRequests.put(targetKey, this);
            target.onLoadStarted(request.getPlaceholderDrawable());
            Object model = request.model;
            // For a null model Glide shows the fallback drawable first when one is set; here fail
            // goes straight to the error drawable or the placeholder.
            if (model == null) {
                fail(new GlideException("Received null model"));
                return;
            }
            // The size is read once, at start; Glide waits for the view to be laid out before
            // loading, while here a view not yet laid out loads at original size.
            int[] size = targetSize();
            String memoryKey = memoryKey(model, size);
            if (request.isMemoryCacheable()) {
                Bitmap cached = glide.memoryCache.get(memoryKey);
                if (cached != null) {
                    deliverBitmap(cached, DataSource.MEMORY_CACHE);
                    return;
                }
            }
            if (model instanceof Integer || model instanceof Drawable || model instanceof Bitmap) {
                // In-memory and resource models load at once on the calling thread.
                try {
                    loadLocal(model, size, memoryKey);
                } catch (Exception e) {
                    fail(e instanceof GlideException ? (GlideException) e : new GlideException("Failed to load resource", e));
                }
                return;
            }
            glide.sourceExecutor.execute(() -> {
                try {
                    DataSource[] source = new DataSource[1];
                    byte[] data = fetch(model, source);
                    Bitmap bitmap = decode(data, size);
                    Bitmap result = transform(bitmap, size);
                    if (request.isMemoryCacheable()) {
                        glide.memoryCache.put(memoryKey, result);
                    }
                    glide.mainHandler.post(() -> deliverBitmap(result, source[0]));
                } catch (Exception e) {
                    GlideException error = e instanceof GlideException ? (GlideException) e : new GlideException("Fetching data failed", e);
                    glide.mainHandler.post(() -> fail(error));
                }
            });
        }

        private void loadLocal(Object model, int[] size, String memoryKey) throws GlideException {
            if (model instanceof Bitmap) {
                deliverBitmap(transform((Bitmap) model, size), DataSource.LOCAL);
                return;
            }
            Drawable drawable = model instanceof Drawable ? (Drawable) model : resourceDrawable((Integer) model);
            boolean wantsBitmap = Bitmap.class.isAssignableFrom(request.transcodeClass) || request.transcodeClass == GifDrawable.class;
            if (!wantsBitmap && request.getTransformation() == null) {
                deliver((R) drawable, DataSource.LOCAL);
                return;
            }
            Bitmap bitmap = transform(toBitmap(drawable, size), size);
            if (request.isMemoryCacheable() && model instanceof Integer) {
                glide.memoryCache.put(memoryKey, bitmap);
            }
            deliverBitmap(bitmap, DataSource.LOCAL);
        }

        private Drawable resourceDrawable(int resourceId) throws GlideException {
            try {
                Drawable drawable = request.context.getResources().getDrawable(resourceId, request.context.getTheme());
                if (drawable == null) {
                    throw new GlideException("No drawable for resource id " + resourceId);
                }
                return drawable;
            } catch (android.content.res.Resources.NotFoundException e) {
                throw new GlideException("Unable to find resource id " + resourceId, e);
            }
        }

        private byte[] fetch(Object model, DataSource[] source) throws IOException, GlideException {
            source[0] = DataSource.LOCAL;
            if (model instanceof byte[]) {
                return (byte[]) model;
            }
            if (model instanceof URL) {
                model = new GlideUrl((URL) model);
            }
            if (model instanceof String) {
                String s = (String) model;
                if (s.startsWith("http://") || s.startsWith("https://")) {
                    model = new GlideUrl(s);
                } else if (s.contains("://")) {
                    model = Uri.parse(s);
                } else {
                    model = new File(s);
                }
            }
            if (model instanceof Uri && ("http".equals(((Uri) model).getScheme()) || "https".equals(((Uri) model).getScheme()))) {
                model = new GlideUrl(model.toString());
            }
            if (model instanceof File) {
                try (InputStream in = new FileInputStream((File) model)) {
                    return readAll(in);
                }
            }
            if (model instanceof Uri) {
                try (InputStream in = request.context.getContentResolver().openInputStream((Uri) model)) {
                    if (in == null) {
                        throw new GlideException("InputStream is null for " + model);
                    }
                    return readAll(in);
                }
            }
            if (model instanceof GlideUrl) {
                return fetchUrl((GlideUrl) model, source);
            }
            throw new GlideException("No loader for model of " + model.getClass().getName());
        }

        private byte[] fetchUrl(GlideUrl url, DataSource[] source) throws IOException, GlideException {
            boolean cacheable = request.getDiskCacheStrategy().isDataCacheable(DataSource.REMOTE);
            File cacheFile = cacheable ? new File(glide.getDiskCacheDir(), diskKey(url)) : null;
            if (cacheFile != null && cacheFile.isFile()) {
                try (InputStream in = new FileInputStream(cacheFile)) {
                    source[0] = DataSource.DATA_DISK_CACHE;
                    return readAll(in);
                } catch (IOException ignored) {
                    // Fall through to the network.
                }
            }
            HttpURLConnection connection = (HttpURLConnection) url.toURL().openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    throw new GlideException("Http request failed with status code: " + status);
                }
                byte[] data;
                try (InputStream in = connection.getInputStream()) {
                    data = readAll(in);
                }
                source[0] = DataSource.REMOTE;
                if (cacheFile != null) {
                    File dir = cacheFile.getParentFile();
                    if (dir.isDirectory() || dir.mkdirs()) {
                        // Cache files are written with no size limit or eviction, unlike Glide's
                        // disk cache, which is bounded (250 MB by default) and drops least
                        // recently used entries.
                        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                            out.write(data);
                        } catch (IOException e) {
                            cacheFile.delete();
                        }
                    }
                }
                return data;
            } finally {
                connection.disconnect();
            }
        }

        private Bitmap decode(byte[] data, int[] size) throws GlideException {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (bounds.outWidth > 0 && bounds.outHeight > 0 && size[0] > 0 && size[1] > 0) {
                float factor = request.getDownsampleStrategy().getScaleFactor(bounds.outWidth, bounds.outHeight, size[0], size[1]);
                int sample = 1;
                // Only power-of-two sampling is done, with no further scaling to the exact factor
                // as Glide's Downsampler does: a factor of 0.3 gives sample 2, since 0.3*4 exceeds
                // 1, so the decode stays at half the source size.
                while (factor > 0f && factor * sample * 2 <= 1f) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                throw new GlideException("Failed to decode image (" + data.length + " bytes)");
            }
            return bitmap;
        }

        private Bitmap transform(Bitmap bitmap, int[] size) {
            Transformation<Bitmap> transformation = request.getTransformation();
            return transformation == null ? bitmap : transformation.transform(request.context, bitmap, size[0], size[1]);
        }

        private Bitmap toBitmap(Drawable drawable, int[] size) {
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (size[0] > 0 ? size[0] : 1);
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (size[1] > 0 ? size[1] : 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }

        /** The override size, else the laid-out view size, else SIZE_ORIGINAL; times sizeMultiplier. */
        private int[] targetSize() {
            int w = request.getOverrideWidth();
            int h = request.getOverrideHeight();
            if ((w <= 0 || h <= 0) && target instanceof ImageViewTarget) {
                ImageView view = ((ImageViewTarget<?>) target).getView();
                int vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                int vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
                if (vw > 0 && vh > 0) {
                    w = vw;
                    h = vh;
                }
            }
            if (w <= 0 || h <= 0) {
                return new int[]{Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL};
            }
            float m = request.getSizeMultiplier();
            return new int[]{Math.max(1, Math.round(w * m)), Math.max(1, Math.round(h * m))};
        }

        private String memoryKey(Object model, int[] size) {
            Key signature = request.getSignature();
            return (model instanceof GlideUrl ? ((GlideUrl) model).getCacheKey() : String.valueOf(model))
                    + "|" + (model instanceof Bitmap || model instanceof Drawable ? System.identityHashCode(model) : "")
                    + "|" + (signature == null ? "" : signature.toString())
                    + "|" + size[0] + "x" + size[1]
                    + "|" + getTransformationName(request);
        }

        private String diskKey(GlideUrl url) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                url.updateDiskCacheKey(digest);
                if (request.getSignature() != null) {
                    request.getSignature().updateDiskCacheKey(digest);
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : digest.digest()) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString() + ".0";
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }

        private boolean isCurrent() {
            return glide.activeRequests.get(targetKey) == this;
        }

        private void deliverBitmap(Bitmap bitmap, DataSource dataSource) {
            Object resource;
            if (Bitmap.class.isAssignableFrom(request.transcodeClass)) {
                resource = bitmap;
            } else if (request.transcodeClass == GifDrawable.class) {
                // The GifDrawable wraps the one frame BitmapFactory decoded, so a GIF does not
                // animate here as it would in Glide.
                resource = new GifDrawable(request.context.getResources(), bitmap);
            } else {
                resource = new BitmapDrawable(request.context.getResources(), bitmap);
            }
            deliver((R) resource, dataSource);
        }

        private void deliver(R resource, DataSource dataSource) {
            if (!isCurrent()) {
                return;
            }
            glide.activeRequests.remove(targetKey);
            boolean handled = false;
            if (request.requestListeners != null) {
                for (RequestListener<R> listener : request.requestListeners) {
                    handled |= listener.onResourceReady(resource, request.model, target, dataSource, true);
                }
            }
            if (!handled) {
                // A null transition is passed, so the target never animates the change, as Glide
                // may when a transition is set.
                target.onResourceReady(resource, null);
            }
        }

        private void fail(GlideException e) {
            if (!isCurrent()) {
                return;
            }
            glide.activeRequests.remove(targetKey);
            boolean handled = false;
            if (request.requestListeners != null) {
                for (RequestListener<R> listener : request.requestListeners) {
                    handled |= listener.onLoadFailed(e, request.model, target, true);
                }
            }
            if (!handled) {
                Drawable error = request.getErrorPlaceholder();
                target.onLoadFailed(error != null ? error : request.getPlaceholderDrawable());
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String getTransformationName(RequestBuilder<?> request) {
        return request.getTransformationName();
    }
}
