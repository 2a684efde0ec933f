// Stand-in for Glide (not served here): hands out one RequestManager per Activity and one for the application.
package com.bumptech.glide.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.Map;
import java.util.WeakHashMap;

public class RequestManagerRetriever {

    /** Builds the RequestManager instances (the generated API supplies its own subclass). */
    public interface RequestManagerFactory {
        RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context);
    }

    private static final Lifecycle LIFECYCLE = new Lifecycle() { };
    private static final RequestManagerTreeNode TREE_NODE = new RequestManagerTreeNode() { };

    private final RequestManagerFactory factory;
    private final Map<Activity, RequestManager> activityManagers = new WeakHashMap<>();
    private RequestManager applicationManager;

    public RequestManagerRetriever(RequestManagerFactory factory) {
        this.factory = factory != null ? factory : RequestManager::new;
    }

    public synchronized RequestManager get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        }
        Activity activity = findActivity(context);
        Glide glide = Glide.get(context);
        if (activity == null) {
            if (applicationManager == null) {
                applicationManager = factory.build(glide, LIFECYCLE, TREE_NODE, context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            return applicationManager;
        }
        RequestManager manager = activityManagers.get(activity);
        if (manager == null) {
            // Every manager gets the same empty lifecycle, unlike Glide, which ties an Activity's
            // manager to that Activity's lifecycle through a hidden fragment and pauses or clears
            // its loads along with it.
            manager = factory.build(glide, LIFECYCLE, TREE_NODE, activity);
            activityManagers.put(activity, manager);
        }
        return manager;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return null;
    }
}
