package com.selderix.codedz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** What the screen tests share: open a screen, tap, type, and read what it did. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void grantCallPhone() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CALL_PHONE);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tel: data of the call the last tap started. */
    static String dialed(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was dialed", intent);
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getDataString();
    }

    static void assertOpens(Activity from, int entry, Class<?> screen) {
        tap(from, entry);
        assertEquals(screen.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fails when any started intent, a permission request's included, is a call. */
    static void assertDialsNothing(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, intent.getAction());
        }
    }

    static String snackbar(Activity activity) {
        // Long enough for an earlier screen's Snackbar to make way, short of this one's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return text(activity, com.google.android.material.R.id.snackbar_text);
    }
}
