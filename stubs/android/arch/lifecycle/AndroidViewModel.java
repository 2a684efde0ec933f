// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

import android.app.Application;

/** A ViewModel that knows the application. */
public class AndroidViewModel extends ViewModel {

    private final Application application;

    public AndroidViewModel(Application application) {
        this.application = application;
    }

    @SuppressWarnings("unchecked")
    public <T extends Application> T getApplication() {
        return (T) application;
    }
}
