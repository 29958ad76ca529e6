/*
 * Drives the add credit, call me and send credit forms, plus Mobilis' activate entry, through
 * Robolectric. Each check opens a fresh screen, types (field, text) pairs through tapWith, taps
 * one button, then reads the intents the activity started. assertDials compares the tel: data of
 * the call, assertSays reads the Snackbar and confirms that no call was started, and assertAsks
 * expects a CALL_PHONE request in place of a call. assertPicks sends a contact pick through the
 * Contacts provider. Tests that expect a dial grant CALL_PHONE first, because without it the same
 * buttons ask for the permission and dial nothing.
 */
package com.selderix.codedz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The add credit, call me and send credit screens, and Mobilis' activate service. */
public class FormTest extends ScreenTest {

    @Test
    public void addCreditDialsTheCard() {
        grantCallPhone();
        // The typed card number lands between the operator's prefix and %23, the URL-encoded '#':
        // for Djezzy, "*700*" + "123" + "#".
        assertDials(DjezzyAddCredit.class, R.id.add_credit_btn, "tel:*700*123%23", R.id.credit_card_number, "123");
        assertDials(OoredooAddCredit.class, R.id.add_credit_btn, "tel:*222*123%23", R.id.credit_card_number, "123");
    }

    @Test
    public void callMeDialsTheNumber() {
        grantCallPhone();
        // Both buttons read the same field on one screen, and their codes differ only in the digit
        // before the number.
        assertDials(DjezzyCallme.class, R.id.djezzy_kelmni, "tel:*100*2*1*0555%23", R.id.callme_number, "0555");
        assertDials(DjezzyCallme.class, R.id.djezzy_flexy, "tel:*100*2*2*0555%23", R.id.callme_number, "0555");
        assertDials(OoredooCallme.class, R.id.ooredoo_kelmni, "tel:*100*2*3*1*0555%23", R.id.callme_number, "0555");
        assertDials(OoredooCallme.class, R.id.ooredoo_flexy, "tel:*100*2*3*2*0555%23", R.id.callme_number, "0555");
    }

    @Test
    public void sendCreditDialsNumberAmountAndCode() {
        grantCallPhone();
        // Djezzy's code ends in 00000 after the amount although no code field is typed, while
        // Ooredoo's ends right after the amount.
        assertDials(DjezzySendCredit.class, R.id.send_credit_btn, "tel:*770*0555*100*00000%23",
                R.id.sender_number, "0555", R.id.amount, "100");
        assertDials(OoredooSendCredit.class, R.id.send_credit_btn, "tel:*115*0555*100%23",
                R.id.sender_number, "0555", R.id.amount, "100");
        // Mobilis puts the typed code last, after the number and the amount.
        assertDials(MobilisSendCredit.class, R.id.send_credit_btn, "tel:*610*1*0661*100*1234%23",
                R.id.sender_number, "0661", R.id.amount, "100", R.id.code, "1234");
        // With the code left empty the dial still happens and its slot stays empty, giving
        // "*100*%23", so an empty code is not rejected the way an empty number or amount is.
        assertDials(MobilisSendCredit.class, R.id.send_credit_btn, "tel:*610*1*0661*100*%23",
                R.id.sender_number, "0661", R.id.amount, "100");
    }

    @Test
    public void mobilisActivatesTheService() {
        grantCallPhone();
        // Nothing is typed, and the activate entry dials a fixed code.
        assertDials(MobilisSendCredit.class, R.id.active_send_credit_service, "tel:*610*1*0000%23");
    }

    @Test
    public void anEmptyFieldShowsItsMessageAndDialsNothing() {
        grantCallPhone();
        // Nothing is typed, so the tap must show that screen's message and start no call.
        assertSays(DjezzyAddCredit.class, R.id.add_credit_btn, "أدخل رقم البطاقة");
        assertSays(OoredooAddCredit.class, R.id.add_credit_btn, "أدخل رقم البطاقة");
        assertSays(DjezzyCallme.class, R.id.djezzy_kelmni, "أدخل رقم الهاتف");
        assertSays(DjezzyCallme.class, R.id.djezzy_flexy, "أدخل رقم الهاتف");
        assertSays(OoredooCallme.class, R.id.ooredoo_kelmni, "أدخل رقم الهاتف");
        assertSays(OoredooCallme.class, R.id.ooredoo_flexy, "أدخل رقم الهاتف");
        for (Class<? extends Activity> screen : sendCreditScreens()) {
            // The number is checked before the amount.
            assertSays(screen, R.id.send_credit_btn, "أدخل رقم الهاتف");
            // Once the number is filled the message changes to the amount's, which shows the
            // amount is checked only after the number passes.
            assertSays(screen, R.id.send_credit_btn, "أدخل المبلغ", R.id.sender_number, "0555");
        }
    }

    @Test
    public void withoutCallPhoneEveryDialingButtonAsksAndDialsNothing() {
        // CALL_PHONE is never granted here, so every dialing button, including the menus' fixed
        // tiles, must request it.
        assertAsks(Djezzy.class, R.id.djezzy_credit, R.id.djezzy_myphone, R.id.djezzy_offer);
        assertAsks(Ooredoo.class, R.id.ooredoo_credit, R.id.ooredoo_myphone, R.id.ooredoo_offer);
        assertAsks(DjezzyAddCredit.class, R.id.add_credit_btn);
        assertAsks(OoredooAddCredit.class, R.id.add_credit_btn);
        assertAsks(DjezzyCallme.class, R.id.djezzy_kelmni, R.id.djezzy_flexy);
        assertAsks(OoredooCallme.class, R.id.ooredoo_kelmni, R.id.ooredoo_flexy);
        assertAsks(DjezzySendCredit.class, R.id.send_credit_btn);
        assertAsks(OoredooSendCredit.class, R.id.send_credit_btn);
        assertAsks(MobilisSendCredit.class, R.id.send_credit_btn, R.id.active_send_credit_service);
    }

    @Test
    public void aPickedContactFillsTheNumberAndACancelLeavesIt() {
        // Registers Contacts under the contacts authority so that the URI returned by a pick is
        // answered by it. It must run before assertPicks delivers a result.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertPicks(DjezzyCallme.class, R.id.choose_contact, R.id.callme_number);
        assertPicks(OoredooCallme.class, R.id.choose_contact, R.id.callme_number);
        for (Class<? extends Activity> screen : sendCreditScreens()) {
            assertPicks(screen, R.id.sendernumber, R.id.sender_number);
        }
    }

    /**
     * Shared by the empty-field and contact tests, so each rule is checked on all three send
     * credit screens.
     */
    private static Class<? extends Activity>[] sendCreditScreens() {
        return new Class[]{DjezzySendCredit.class, OoredooSendCredit.class, MobilisSendCredit.class};
    }

    /** Opens the screen, types each (field, text) pair given, and taps the button. */
    private static Activity tapWith(Class<? extends Activity> screen, int button, Object... typed) {
        Activity activity = open(screen);
        // typed alternates an Integer id and its String text. An odd count throws
        // ArrayIndexOutOfBoundsException, and a swapped pair throws ClassCastException.
        for (int i = 0; i < typed.length; i += 2) {
            type(activity, (Integer) typed[i], (String) typed[i + 1]);
        }
        tap(activity, button);
        return activity;
    }

    private static void assertDials(Class<? extends Activity> screen, int button, String data, Object... typed) {
        // dialed fails when the tap started nothing, so a tap that only asks or warns cannot pass
        // here.
        assertEquals(data, dialed(tapWith(screen, button, typed)));
    }

    private static void assertSays(Class<? extends Activity> screen, int button, String message, Object... typed) {
        Activity activity = tapWith(screen, button, typed);
        assertEquals(message, snackbar(activity));
        // Drains every intent still queued, so a call started after a permission request is caught
        // too.
        assertDialsNothing(activity);
    }

    private static void assertAsks(Class<? extends Activity> screen, int... buttons) {
        for (int button : buttons) {
            // Each button gets its own fresh screen, so the last requested permission belongs to
            // that tap alone.
            Activity activity = tapWith(screen, button);
            assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertDialsNothing(activity);
        }
    }

    private static void assertPicks(Class<? extends Activity> screen, int contactField, int number) {
        Activity activity = open(screen);
        // The field is filled first so that a cancel can be shown to leave the text untouched.
        type(activity, number, "0555");
        // The contact picker opens from the end icon of the input layout with contactField's id,
        // not from a button of its own.
        activity.findViewById(contactField)
                .findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());

        // A cancel carries null data and must leave "0555" in place.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("0555", text(activity, number));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        // Contacts returns 0661234567 whatever the URI is, so row "1" only has to be a Phone URI.
        assertEquals("0661234567", text(activity, number));
        // The screen must close the cursor it read the number from.
        assertTrue(Contacts.picked.isClosed());
    }

    /** The phone's contacts, which belong to the host: one phone row. */
    public static class Contacts extends ContentProvider {

        /**
         * Holds the last cursor handed out. It is static because the test reads it from outside
         * the provider instance Robolectric creates.
         */
        static Cursor picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column, Phone.NUMBER, holding one row, whatever projection, selection or order
            // was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER});
            cursor.addRow(new Object[]{"0661234567"});
            return picked = cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query takes part in a pick, so type, insert, delete and update return null or
            // 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
