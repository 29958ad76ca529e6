/*
 * Checks the launcher: the package's launch intent resolves to MainActivity, whose three entries
 * open their screens, and the Djezzy and Ooredoo menus take Up back to it.
 */
package com.selderix.codedz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ScreenTest {

    @Test
    public void launcherOpensEachOperator() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent is resolved from the manifest, so this checks which activity is
        // declared as the launcher.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The Arabic label shows that the ar locale was set before the layout was inflated.
        assertEquals("جازي", text(main, R.id.djezzy));
        assertOpens(main, R.id.djezzy, Djezzy.class);
        assertOpens(main, R.id.ooredoo, Ooredoo.class);
        // Mobilis has no menu, so its entry goes straight to the send credit screen.
        assertOpens(main, R.id.mobilis, MobilisSendCredit.class);
    }

    @Test
    public void upReturnsToTheLauncher() {
        // Robolectric has no task stack to unwind: Up is taken when the arrow's click is handled
        // and goes to the parent that the manifest names.
        for (AppCompatActivity menu : new AppCompatActivity[]{open(Djezzy.class), open(Ooredoo.class)}) {
            // clickMenuItem returns true only when the Up item's click was handled.
            assertTrue(shadowOf(menu).clickMenuItem(android.R.id.home));
            assertEquals(MainActivity.class.getName(),
                    menu.getSupportParentActivityIntent().getComponent().getClassName());
        }
    }
}
