package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The start: the host's part of running the app. It opens the manifest's launcher activity (the
 * manifest's application is made by the host), opens every activity of the app that the screen on
 * top starts, hands a finished one's result back to the one below, and prints the visible views
 * with their texts. -Dstart.tap="text,text" taps the views showing those texts in turn ("Allow" or
 * "Deny" answers a permission request); -Dstart.location=LAT,LON is the device's place.
 *
 *     mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    /** What the app asked other apps to open (browser, dialer, mail), in turn. */
    public final List<Intent> outside = new ArrayList<>();
    /** Permission requests the user has answered. */
    private final Set<PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() {
        String place = System.getProperty("start.location", "");
        if (!place.isEmpty()) location(Double.parseDouble(place.split(",")[0]), Double.parseDouble(place.split(",")[1]));
        launch(null);
        System.out.println(screen());
        String taps = System.getProperty("start.tap", "");
        // a comma followed by a space belongs to the text ("Torino, Piemonte")
        for (String text : taps.split(",(?! )")) {
            if (text.isEmpty()) continue;
            tap(text);
            System.out.println("-- tap \"" + text + "\"\n" + screen());
        }
    }

    /** Opens the launcher activity, with a link as its data when one is given. */
    public Activity launch(String link) {
        // background work (AsyncTask) runs when the main thread idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // view animations run as the screen is drawn (see settle), not on a timer of the host's own
        ShadowView.setUseRealViewAnimations(true);
        // a phone's screen is in touch mode: views that aren't focusable by touch (seek bars) take no focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        installProviders();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(link));
        }
        // as the system does: a new activity, or the running singleTask one gets the intent
        if (stack.isEmpty()) open(intent);
        else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** As Android does when the app's process starts: creates the content providers the manifest declares (Firebase's set-up). */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's place: a fix the location service reports, with location on. */
    public static void location(double latitude, double longitude) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The open activity of that type, on screen or below the one on screen. */
    public <T extends Activity> T find(Class<T> type) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (type.isInstance(controller.get())) return type.cast(controller.get());
        }
        return null;
    }

    /** The activity on screen. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs what is queued on the main thread, opening and closing activities until none is left to,
     * and draws the screen frame by frame while it changes (at most a second's frames).
     */
    public Activity settle() {
        for (int i = 0, frames = 0; i < 160; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            if (top != null && top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                Intent request = intents.pop();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    shadowOf(top()).receiveResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    stack.peek().restart().resume().visible();
                }
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                if (frames++ < 60 && frame()) continue;
                break;
            }
            if (!ours(next)) {
                outside.add(next);
                continue;
            }
            ActivityController<? extends Activity> task = singleTask(next);
            if (task != null) {
                // a singleTask activity gets the intent on its own instance, the ones above it close
                boolean onTop = stack.peek() == task;
                while (stack.peek() != task) {
                    intents.pop();
                    stack.pop().pause().stop().destroy();
                }
                if (onTop) task.pause().newIntent(next).resume();
                else task.newIntent(next).restart().resume();
            } else {
                if (top != null) stack.peek().pause().stop();
                open(next);
            }
        }
        return top();
    }

    /** The windows on screen: the top activity's and a showing dialog's. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        if (top() != null) windows.add(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        return windows;
    }

    /** Draws the windows that changed, as the display does, and lets a frame's time pass; false when none changed. */
    private boolean frame() {
        boolean drawn = false;
        for (View window : windows()) {
            if (!window.isDirty() || window.getWidth() == 0 || window.getHeight() == 0) continue;
            // the frame's time, which view animations read (the window's drawing time)
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            drawn = true;
        }
        if (drawn) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return drawn;
    }

    /** The permission request of the screen on top that waits for the user's answer, if any. */
    private PermissionsRequest permissionRequest() {
        PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    /** Taps the first visible view showing the text, then lets the app settle. */
    public Activity tap(String text) {
        PermissionsRequest request = permissionRequest();
        if (request != null && (text.equals("Allow") || text.equals("Deny"))) {
            // as the system does: the answer is kept and handed to the activity that asked as the result
            // of its request (Activity's REQUEST_PERMISSIONS_WHO_PREFIX), which ends the request it waits for
            answered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, text.equals("Allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (text.equals("Allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
            return settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(top().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("nothing shows \"" + text + "\":\n" + screen());
        return tap(view);
    }

    /**
     * Taps the view (one without a text: an icon, a list's row) as a finger does: brings it into
     * sight as a user scrolls to it, then touches (down, up) the centre of its visible part through
     * its window, so the view on top there takes the touch; fails when that is not the view (or a
     * view holding it or held by it), and lets the app settle.
     */
    public Activity tap(View view) {
        return press(view, ViewConfiguration.getTapTimeout());
    }

    /** Long-presses the view as a finger does: touches it as a tap does, resting past the long-press timeout before it lifts. */
    public Activity longPress(View view) {
        return press(view, ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout());
    }

    private Activity press(View view, long rest) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        Rect visible = new Rect();
        View window = view.getRootView();
        if (!view.isShown() || !view.getGlobalVisibleRect(visible)) throw new AssertionError("no finger reaches " + view + ":\n" + screen());
        if (permissionRequest() != null) throw new AssertionError("no finger reaches " + view + ": the permission request on top takes the touch\n" + screen());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (top() != null && window == top().getWindow().getDecorView() && dialog != null && dialog.isShowing() && activityOf(dialog.getContext()) == top()) {
            throw new AssertionError("no finger reaches " + view + ": the dialog on top takes the touch\n" + screen());
        }
        long time = SystemClock.uptimeMillis();
        boolean taken = touch(window, time, MotionEvent.ACTION_DOWN, visible);
        View target = window;
        // the view that took the touch: down the chain of touch targets from the window
        while (target instanceof ViewGroup && ReflectionHelpers.getField(target, "mFirstTouchTarget") != null) {
            target = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mFirstTouchTarget"), "child");
        }
        if (!taken || !(holds(view, target) || holds(target, view))) {
            touch(window, time, MotionEvent.ACTION_CANCEL, visible);
            throw new AssertionError("no finger reaches " + view + ": " + (taken ? target + " takes the touch" : "nothing takes the touch") + "\n" + screen());
        }
        // a finger rests (the view shows itself pressed), lifts, and the press shows a moment more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rest));
        touch(window, time, MotionEvent.ACTION_UP, visible);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        return settle();
    }

    /** A finger's swipe to the left across the row, through its window, then lets the app settle. */
    public Activity swipe(View row) {
        Rect at = new Rect();
        row.getGlobalVisibleRect(at);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? at.right - 1 : at.left + 1;
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, at.exactCenterY(), 0));
        }
        return settle();
    }

    /** Taps the menu item of the screen on top: its icon in the toolbar, or its row in the overflow's popup (More options). */
    public Activity tapMenu(int id) {
        View item = top().findViewById(id);
        if (item == null) {
            ArrayList<View> more = new ArrayList<>();
            top().getWindow().getDecorView().findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            tap(more.get(0));
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ListView rows = (ListView) (popup instanceof ListView ? popup : ((ViewGroup) popup).getChildAt(0));
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((MenuItem) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i)).getItemId() == id) item = rows.getChildAt(i);
            }
        }
        return tap(item);
    }

    /** A finger's touch at the centre of the part of the window, as the screen reports it to the window. */
    private static boolean touch(View window, long downTime, int action, Rect part) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, part.exactCenterX(), part.exactCenterY(), 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return window.dispatchTouchEvent(event);
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    private static boolean holds(View outer, View inner) {
        for (View view = inner; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view == outer) return true;
        }
        return false;
    }

    /** The visible views of the screen on top, one a line, with their ids and texts. */
    public String screen() {
        if (top() == null) return "== no screen opened by the start\n";
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        print(top().getWindow().getDecorView(), 0, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("== dialog\n");
            print(dialog.getWindow().getDecorView(), 0, out);
        }
        PermissionsRequest request = permissionRequest();
        if (request != null) {
            out.append("== permission\n");
            for (String permission : request.requestedPermissions) out.append("  ").append(permission).append('\n');
            out.append("  Allow\n  Deny\n");
        }
        return out.toString();
    }

    private boolean ours(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        // as startActivity does: an implicit intent reaches only filters with CATEGORY_DEFAULT
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    private ActivityController<? extends Activity> singleTask(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info.activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) return null;
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getClass().getName().equals(info.activityInfo.name)) return controller;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            intents.push(intent);
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(shown((TextView) view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text a text view shows: its text, or its hint while it has none. */
    private static CharSequence shown(TextView view) {
        return view.getText().length() > 0 || view.getHint() == null ? view.getText() : view.getHint();
    }

    private static void print(View view, int depth, StringBuilder out) {
        // off screen (a pager's other pages) counts as not shown
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // an id given in code
        }
        String text = view instanceof TextView && shown((TextView) view).length() > 0 ? ": " + shown((TextView) view) : "";
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), depth + 1, out);
        }
    }
}
