package com.mimefen.smartdevices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.utils.LoginUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's start in Robolectric the way Android would: each activity the app starts is
 * built (Robolectric.buildActivity(cls, intent).setup()), a result goes back to the activity that
 * asked for it, main-looper tasks run as they fall due, and the clock moves on in small steps while
 * the app waits for delays or background replies.
 * Shared by the start runner (AppStart) and the tests.
 */
public final class StartFlow {

    /**
     * Controllers in build order. The last open entry is the top activity. Entries stay after they
     * finish, so find can still return them, until closeAll or resetApp clears the list.
     */
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Built activities that are in the background (paused and stopped) or gone (destroyed). */
    private static final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /**
     * Makes destroy run once per controller, however often it is reached.
     */
    private static final Set<ActivityController<? extends Activity>> destroyed = new HashSet<>();
    /** Started intents that name no activity class (choosers, other apps). */
    public static final List<Intent> otherIntents = new ArrayList<>();
    /** Each activity started for a result, with the activity that asked and the intent it used. */
    private static final Map<Activity, Map.Entry<Activity, Intent>> resultRequests = new HashMap<>();

    private StartFlow() {
    }

    /** Starts the backend stand-in on its fixed port, waiting while another run still holds it. */
    public static void startBackend() throws IOException, InterruptedException {
        // Retries every 500 ms for up to 120 s. Any IOException other than BindException is thrown
        // at once.
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                BackendServer.start(BackendServer.DEFAULT_PORT);
                return;
            } catch (BindException e) {
                // Once the time is up, the last BindException is rethrown.
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    /**
     * The app keeps the signed-in user, the login guard and its preference cache in statics, which
     * outlive Robolectric's per-test application; a new test starts them afresh. The package gets
     * the signing certificate an installed app always has (the "identifier" header CCGlide and the
     * API calls send is made from it).
     */
    public static void resetApp() throws Exception {
        // The package record is edited in place, so the app sees this signature when it asks the
        // package manager.
        PackageInfo info = shadowOf(App.getInstance().getPackageManager())
                .getInternalMutablePackageInfo(App.getInstance().getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x01})};
        // The flow's own bookkeeping is static too, so activities and result requests from a
        // previous run are dropped here.
        controllers.clear();
        stopped.clear();
        destroyed.clear();
        otherIntents.clear();
        resultRequests.clear();
        ProfileDetailsVM.clearProfileDetails();
        ProfileDetailsVM.profileListener = null;
        ProfileDetailsVM.imageShared = false;
        LoginUtils.requestStatus = LoginUtils.RequestStatus.NOT_REQUESTING;
        // preferencesMap is private and static, so it is set through reflection with a null target
        // object.
        Field preferences = PreferenceHelper.class.getDeclaredField("preferencesMap");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    /** Closes every activity the flow built, so none stays subscribed to the app's event bus. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : controllers) {
            // destroy skips controllers that are already destroyed, so activities that finished
            // earlier are not torn down again.
            destroy(controller);
        }
        controllers.clear();
        resultRequests.clear();
    }

    private static void moveToBackground(ActivityController<? extends Activity> controller) {
        // add returns false for a controller already in the background, so pause and stop run once
        // per stay there. resumeTop and the reorder path remove it when it comes back.
        if (stopped.add(controller)) {
            controller.pause().stop();
        }
    }

    private static void destroy(ActivityController<? extends Activity> controller) {
        // An activity still on screen is paused and stopped before it is destroyed, keeping the
        // lifecycle order.
        if (destroyed.add(controller)) {
            moveToBackground(controller);
            controller.destroy();
        }
    }

    /**
     * As Android does: the activities on screen go to the background when a new one starts, and
     * finished ones are destroyed.
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Every built controller goes to the background, including finished ones not yet
        // destroyed. The stopped set makes repeat calls harmless.
        for (ActivityController<? extends Activity> open : new ArrayList<>(controllers)) {
            moveToBackground(open);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // already resumed.
        return controller.setup().get();
    }

    private static void destroyFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                // The result is handed over before destroy, while the finished activity still
                // holds its result code and data.
                handResult(controller.get());
                destroy(controller);
            }
        }
    }

    /**
     * As Android does, an activity started for a result hands its result code and data, once it
     * finishes, to the activity that started it (before that one resumes).
     */
    private static void handResult(Activity finished) {
        Map.Entry<Activity, Intent> request = resultRequests.remove(finished);
        // With no recorded request, or a requester that is finishing or destroyed, the result is
        // dropped.
        if (request == null || request.getKey().isFinishing() || request.getKey().isDestroyed()) return;
        shadowOf(request.getKey()).receiveResult(request.getValue(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Whether the caller started intent for a result; Robolectric's record of that start is taken. */
    private static boolean startedForResult(Activity caller, Intent intent) {
        if (caller == null) return false;
        // The record is taken only when it belongs to this same intent object (identity, not
        // equality). A record for another start is left for later.
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        if (started == null || started.intent != intent) return false;
        shadowOf(caller).getNextStartedActivityForResult();
        // A negative request code is a plain start, as with startActivityForResult(intent, -1) on
        // a device.
        return started.requestCode >= 0;
    }

    /** As Android does, the activity that comes back on top when the one above it closes is resumed. */
    private static void resumeTop() {
        // Only the topmost open controller is checked. It is restarted and resumed only if it was
        // in the background, and lower ones stay stopped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) continue;
            if (stopped.remove(controller)) controller.restart().resume();
            return;
        }
    }

    /** The activity started last that is still open, or null. */
    public static Activity current() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T current(Class<T> cls) {
        Activity activity = current();
        return cls.isInstance(activity) ? (T) activity : null;
    }

    /** The activity of this class built last, open or not, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T find(Class<T> cls) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (cls.isInstance(activity)) return (T) activity;
        }
        return null;
    }

    /** Builds the next activity the app started, if any. */
    @SuppressWarnings("unchecked")
    private static boolean startNext() {
        // Robolectric records starts on the application. Each call takes one of them, in start
        // order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return false;
        // The caller is taken to be the current activity. The for-result record is consumed before
        // the early returns below, so chooser starts and starts of unknown classes do not leave it
        // behind.
        Activity caller = current();
        boolean forResult = startedForResult(caller, next);
        // Intents without a component are only recorded; nothing is built for them.
        if (next.getComponent() == null) {
            otherIntents.add(next);
            return true;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            otherIntents.add(next);
            return true;
        }
        // With REORDER_TO_FRONT, the first open instance of the class gets the intent through
        // newIntent instead of a new instance being built. Every other controller goes to the
        // background.
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> controller : controllers) {
                Activity open = controller.get();
                if (open.getClass() == cls && !open.isFinishing() && !open.isDestroyed()) {
                    for (ActivityController<? extends Activity> other : new ArrayList<>(controllers)) {
                        if (other != controller) moveToBackground(other);
                    }
                    controller.newIntent(next);
                    if (stopped.remove(controller)) {
                        controller.restart().resume();
                    }
                    return true;
                }
            }
        }
        // The started activity gets its own copy, as on a device, so the caller's intent stays the
        // key its result comes back under.
        Activity started = launch(cls, new Intent(next));
        // Keyed by the new activity, which handResult looks up when that activity finishes.
        if (forResult) resultRequests.put(started, Map.entry(caller, next));
        return true;
    }

    /**
     * Lets the app run on until done holds or timeoutMillis of real time pass: started
     * activities are built, due tasks run, and otherwise the clock moves 50 ms while background
     * threads get a moment.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each pass works in this order. First, finished activities are destroyed and hand
            // back their results. Then one pending start is built. Only when no start is pending
            // is the top resumed and done checked. One main-looper task runs per pass, so any
            // start it makes is built before the next task.
            destroyFinished();
            if (startNext()) continue;
            resumeTop();
            if (done.getAsBoolean()) return true;
            if (!main.isIdle()) {
                main.runOneTask();
                continue;
            }
            // With the looper idle, the Robolectric clock moves 50 ms and runs delayed tasks that
            // fall due. The 10 ms real sleep gives background threads time to reply.
            main.idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and false is returned without a final check.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // A last check after the deadline, so a condition met during the final step still counts.
        return done.getAsBoolean();
    }

    /** Runs until an activity of this class is the open one. */
    public static <T extends Activity> T runUntilAt(Class<T> cls, long timeoutMillis) {
        // Returns null if the activity is not on top when the time runs out.
        runUntil(() -> current(cls) != null, timeoutMillis);
        return current(cls);
    }

    /** Runs until a dialog is showing, and returns it. */
    public static Dialog runUntilDialog(long timeoutMillis) {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), timeoutMillis);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing by the deadline.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Lets the app run for a while of real time (bounded), building what it starts. */
    public static void settle(long millis) {
        // done never holds, so this always runs for the full time.
        runUntil(() -> false, millis);
    }

    /**
     * Signs a user in through the app's own login (LoginUtils against the backend stand-in), as a
     * previous run of the app would have left it. Returns the stored profile.
     */
    public static UserDetails signIn(String countryCode, String number, String password) {
        // The number goes in once alone and once with the country code in front; for example, "1"
        // and "5550100" give "15550100". The status callback is ignored, and the wait below
        // decides when login is done.
        LoginUtils.login(status -> { }, number, countryCode + number, password);
        // Waits up to 10 s for a stored profile and for the login guard to return to
        // NOT_REQUESTING. Returns null if no profile is stored by then.
        runUntil(() -> ProfileDetailsVM.getProfileDetails() != null && LoginUtils.requestStatus == LoginUtils.RequestStatus.NOT_REQUESTING, 10_000);
        return ProfileDetailsVM.getProfileDetails();
    }

    /** The texts shown on screen under view, in order (editable fields show their hint when empty). */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (view instanceof EditText && textView.getHint() != null && textView.getHint().length() > 0) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        // Depth-first: a view's own text comes before its children's, and children in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
