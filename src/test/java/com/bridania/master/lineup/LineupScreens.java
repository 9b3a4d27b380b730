package com.bridania.master.lineup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the lineup's screens and waits for their background loads, which ModelCore runs on its
 * pool and hands back on the main looper.
 */
public final class LineupScreens {

    private LineupScreens() {
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds; fails after five seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting for the screen to load");
    }

    /**
     * The items of the given type in the adapter's rows, in order; section headers are skipped.
     */
    public static <T> List<T> items(ListAdapter adapter, Class<T> type) {
        final List<T> items = new ArrayList<T>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final Object item = adapter.getItem(i);
            if (type.isInstance(item)) {
                items.add(type.cast(item));
            }
        }
        return items;
    }
}
