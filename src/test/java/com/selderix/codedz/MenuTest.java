/*
 * Checks the Djezzy and Ooredoo menus. assertMenu inspects a freshly set up menu's language,
 * direction, font, status bar colour and Up arrow. The tile tests tap each tile in turn on one
 * open menu. Each read takes the next started intent off the queue, so every tap is checked
 * against its own intent. Only the dialing tiles need CALL_PHONE granted, while SMS drafts and
 * form screens open without it.
 */
package com.selderix.codedz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.junit.Test;

/** The Djezzy and Ooredoo menus. */
public class MenuTest extends ScreenTest {

    @Test
    public void menusOpenInArabicWithTheAssetFontAndTheirColours() {
        // The root view is used for the direction and font checks, and the credit tile for the
        // text check.
        assertMenu(open(Djezzy.class), R.id.dz_djezzy, R.id.djezzy_credit, R.color.colorDjezzy);
        assertMenu(open(Ooredoo.class), R.id.dz_ooredoo, R.id.ooredoo_credit, R.color.colorOoredoo);
    }

    @Test
    public void fixedCodeTilesDial() {
        grantCallPhone();
        Djezzy djezzy = open(Djezzy.class);
        assertDials(djezzy, R.id.djezzy_credit, "tel:*710%23");
        assertDials(djezzy, R.id.djezzy_myphone, "tel:*99%23");
        assertDials(djezzy, R.id.djezzy_offer, "tel:*720%23");
        Ooredoo ooredoo = open(Ooredoo.class);
        assertDials(ooredoo, R.id.ooredoo_credit, "tel:*200%23");
        assertDials(ooredoo, R.id.ooredoo_myphone, "tel:*113*1*1%23");
        assertDials(ooredoo, R.id.ooredoo_offer, "tel:*151%23");
    }

    @Test
    public void smsTilesOpenDrafts() {
        Djezzy djezzy = open(Djezzy.class);
        assertDraft(djezzy, R.id.c_ranati, "smsto:2020", "QUIT");
        assertDraft(djezzy, R.id.c_scoop, "smsto:404", "QUIT");
        assertDraft(open(Ooredoo.class), R.id.c_ranini, "smsto:5353", "Q");
    }

    @Test
    public void formTilesOpenTheirScreens() {
        Djezzy djezzy = open(Djezzy.class);
        assertOpens(djezzy, R.id.djezzy_add_credit, DjezzyAddCredit.class);
        assertOpens(djezzy, R.id.djezzy_callme, DjezzyCallme.class);
        assertOpens(djezzy, R.id.djezzy_send_credit, DjezzySendCredit.class);
        Ooredoo ooredoo = open(Ooredoo.class);
        assertOpens(ooredoo, R.id.ooredoo_add_credit, OoredooAddCredit.class);
        assertOpens(ooredoo, R.id.ooredoo_callme, OoredooCallme.class);
        assertOpens(ooredoo, R.id.ooredoo_send_credit, OoredooSendCredit.class);
    }

    private static void assertMenu(AppCompatActivity menu, int root, int creditTile, int colour) {
        ViewGroup tile = menu.findViewById(creditTile);
        // The tile's first child is its label, and the Arabic text shows the ar resources were
        // loaded.
        assertEquals("رصيدي", ((TextView) tile.getChildAt(0)).getText().toString());
        // Right-to-left comes from the ar locale being applied before the layout is inflated.
        assertEquals(View.LAYOUT_DIRECTION_RTL, menu.findViewById(root).getLayoutDirection());
        // The expected font is created from fonts/cairo.ttf in the app's assets.
        assertFont(menu.findViewById(root), Typeface.createFromAsset(menu.getAssets(), "fonts/cairo.ttf"));
        assertEquals(ContextCompat.getColor(menu, colour), menu.getWindow().getStatusBarColor());
        // The Up arrow counts as shown when the DISPLAY_HOME_AS_UP bit is set among the display
        // options.
        assertTrue((menu.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    private static void assertFont(View view, Typeface font) {
        // The recursion checks every TextView in the tree, which covers buttons and edit texts
        // too, and passes over views that are neither.
        if (view instanceof TextView) {
            assertEquals(font, ((TextView) view).getTypeface());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertFont(((ViewGroup) view).getChildAt(i), font);
            }
        }
    }

    private static void assertDials(Activity screen, int tile, String data) {
        tap(screen, tile);
        assertEquals(data, dialed(screen));
    }

    private static void assertDraft(Activity menu, int tile, String to, String body) {
        tap(menu, tile);
        // Takes this tap's intent off the queue, so the next assertDraft on the same menu reads
        // its own.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(to, intent.getDataString());
        // The draft's text travels in the "sms_body" extra.
        assertEquals(body, intent.getStringExtra("sms_body"));
    }

}
