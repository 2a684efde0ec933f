// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

import android.app.Application;

/** Hands out one view model of each class per store, making it on first use. */
public class ViewModelProvider {

    private final ViewModelStore store;
    private final Application application;

    public ViewModelProvider(ViewModelStore store, Application application) {
        this.store = store;
        this.application = application;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Local and anonymous classes pass here; the library rejects them.
        String key = modelClass.getCanonicalName();
        ViewModel model = store.get(key);
        if (modelClass.isInstance(model)) {
            return (T) model;
        }
        try {
            if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                model = modelClass.getConstructor(Application.class).newInstance(application);
            } else {
                model = modelClass.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        store.put(key, model);
        return (T) model;
    }
}
