// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

/** The view models of one owner, by key. */
public class ViewModelStore {

    private final Map<String, ViewModel> models = new HashMap<>();

    final void put(String key, ViewModel model) {
        ViewModel old = models.put(key, model);
        if (old != null) {
            old.clear();
        }
    }

    final ViewModel get(String key) {
        return models.get(key);
    }

    public final void clear() {
        for (ViewModel model : models.values()) {
            model.clear();
        }
        models.clear();
    }
}
