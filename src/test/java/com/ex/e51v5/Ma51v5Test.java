/*
 * Drives the activity under Robolectric against an in-memory SMS inbox. Each test inserts messages
 * through a helper that advances a fake clock, starts the activity, and lets its polling run by
 * advancing the main looper in ten-second steps. It then checks views, toasts, sent texts,
 * vibration and the archive file in app storage. Clicks and dialog answers go through helpers that
 * also flush the looper, so assertions see what the handlers did.
 */
package com.ex.e51v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.ex.stubs.SmsInbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Ma51v5Test {

    static final String PHONE = "+79991234567", OTHER = "+79997654321";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fake message clock in milliseconds; each sms call adds one minute, so later rows sort
     * strictly newer and no two rows tie.
     */
    private long date = 1_700_000_000_000L;

    /**
     * Registers a new stub under authority sms before each test, so each test begins with an empty
     * inbox.
     */
    @Before
    public void inbox() { Robolectric.setupContentProvider(SmsInbox.class, "sms"); }

    /** A message arriving now, a minute after the one before; returns its date as the app writes it. */
    private String sms(String address, String body) {
        date += 60_000;
        ContentValues row = new ContentValues();
        row.put("address", address);
        row.put("body", body);
        row.put("date", date);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
        // SimpleDateFormat with no pattern uses the default locale's form; the tests compare this
        // with text the app writes, so both sides must format alike.
        return new SimpleDateFormat().format(new Date(date));
    }

    private static Ma51v5 start() { return Robolectric.buildActivity(Ma51v5.class).setup().get(); }

    /**
     * One n is ten seconds of looper time; ticks(1) moves the counter in mDi3 from 1. to 2.
     */
    private static void ticks(int n) { ShadowLooper.idleMainLooper(10L * n, TimeUnit.SECONDS); }

    private List<String> arxiv() throws Exception {
        return Files.readAllLines(new File(context.getFilesDir(), "arxiv").toPath(), StandardCharsets.UTF_8);
    }

    /**
     * performClick returns false when no click listener is set, so this also checks that the
     * button is wired.
     */
    private static void click(Ma51v5 app, int id) { assertTrue(app.findViewById(id).performClick()); }

    /**
     * Drains the looper after the click, so work the handler posts is done before the next
     * assertion.
     */
    private static void dialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Throws ClassCastException if the background is not a plain colour drawable.
     */
    private static int color(View view) { return ((ColorDrawable) view.getBackground()).getColor(); }

    @Test
    public void firstStartCreatesArchiveAndRunsClock() throws Exception {
        Ma51v5 app = start();
        assertEquals("1 ВХОД", app.mCh1.getText().toString());
        assertEquals("16 ВХОД", app.mCh16.getText().toString());
        assertEquals("АРХИВ СОЗДАН", ShadowToast.getTextOfLatestToast());
        assertNotNull(new SimpleDateFormat().parse(app.mDi2.getText().toString()));
        assertEquals("1.", app.mDi3.getText().toString());
        ticks(1);
        assertEquals("2.", app.mDi3.getText().toString());
        List<String> lines = arxiv();
        assertEquals(45, lines.size());
        lines.set(1, "ДВЕРЬ");
        Files.write(new File(context.getFilesDir(), "arxiv").toPath(), lines, StandardCharsets.UTF_8);
        assertEquals("ДВЕРЬ", start().mCh1.getText().toString());
    }

    @Test
    public void pollShowsNewestMessageInputsAndRelays() {
        sms(OTHER, ".00000000000000004");
        // This row is newer, so it is shown as device 1 and read into the boxes.
        sms(PHONE, "*10100000000000015");
        Ma51v5 app = start();
        ticks(1);
        assertEquals("1.) " + PHONE + "*10100000000000015", app.mDi.getText().toString());
        // Each of the sixteen digits after the lead character sets one box in order; digits 1, 3
        // and 16 are 1 here.
        assertTrue(app.mCh1.isChecked() && app.mCh3.isChecked() && app.mCh16.isChecked());
        assertFalse(app.mCh2.isChecked() || app.mCh15.isChecked());
        assertEquals(View.VISIBLE, app.mTb1.getVisibility());
        assertEquals(View.VISIBLE, app.mTb2.getVisibility());
        assertEquals(0xFFFE0101, color(app.mTb1));
        // Only the last character changes; the red mark moves from the first indicator to the
        // second, and the first turns white.
        sms(PHONE, "*10100000000000016");
        ticks(1);
        assertEquals(0xFFFFFFFF, color(app.mTb1));
        assertEquals(0xFFFE0101, color(app.mTb2));
    }

    @Test
    public void raisedInputAndLostPowerGoToArchive() throws Exception {
        sms(PHONE, "*10000000000000004");
        Ma51v5 app = start();
        ticks(1);
        String day = sms(PHONE, "*11000000000000004");
        ticks(1);
        assertEquals(day + "_2 ВХОД", app.mDi2.getText().toString());
        assertEquals(day + "_2 ВХОД", arxiv().get(20));
        assertEquals("АРХИВ ЗАПИСАН ", ShadowToast.getTextOfLatestToast());
        assertEquals(1600, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());
        // With only the last character now 0, the newest entry becomes the power message instead.
        day = sms(PHONE, "*11000000000000000");
        ticks(1);
        assertEquals(day + "_ ПИТАНИЕ от 12 ВОЛЬТ", arxiv().get(20));
    }

    @Test
    public void chosenDeviceIsShown() {
        sms(OTHER, ".00000000000000104");
        sms(PHONE, "*00000000000000004");
        Ma51v5 app = start();
        ticks(1);
        // The first click opens the chooser, listing distinct senders newest first, joined by CR
        // LF.
        click(app, R.id.imageButton3);
        assertEquals(View.VISIBLE, app.mEt.getVisibility());
        assertTrue(app.mDi2.getText().toString().startsWith(
                "1) " + PHONE + "*00000000000000004\r\n2) " + OTHER + ".00000000000000104\r\n"));
        app.mEt.setText("2");
        // The second click takes the number typed in mEt and shows that device's newest message,
        // here with digit 15 set.
        click(app, R.id.imageButton3);
        assertEquals("2.) " + OTHER + ".00000000000000104", app.mDi.getText().toString());
        assertTrue(app.mCh15.isChecked());
        click(app, R.id.imageButton3);
        app.mEt.setText("");
        // Confirming with an empty field falls back to device 1.
        click(app, R.id.imageButton3);
        assertEquals("1.) " + PHONE + "*00000000000000004", app.mDi.getText().toString());
    }

    @Test
    public void relayDialogsSendCommands() {
        sms(PHONE, "*00000000000000004");
        Ma51v5 app = start();
        ticks(1);
        ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
        // Button 7 answered yes sends *1R, and answered no sends *2R; button 8 answered yes sends
        // *3R, each to the shown device.
        click(app, R.id.imageButton7);
        dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(PHONE, sent.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("*1R", sent.getLastSentTextMessageParams().getText());
        assertEquals("CMC: " + PHONE + " *1R", app.mDi.getText().toString());
        click(app, R.id.imageButton8);
        dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("*3R", sent.getLastSentTextMessageParams().getText());
        click(app, R.id.imageButton7);
        dialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("*2R", sent.getLastSentTextMessageParams().getText());
    }

    @Test
    public void inboxFilterTakesOnlyDeviceMessages() {
        // Read newest first, three rows are skipped: one digit short, a # lead, and a 2 at digit
        // 15. That leaves the oldest row, from a short number.
        sms("900", "*00000000000000014");
        sms(PHONE, "*0000000000000001");
        sms(PHONE, "#00000000000000014");
        sms(PHONE, "*00000000000000204");
        Ma51v5 app = start();
        ticks(1);
        assertEquals("1.) 900*00000000000000014", app.mDi.getText().toString());
        assertEquals(View.INVISIBLE, app.mTb1.getVisibility());
    }

    @Test
    public void inputNamesAreRenamedAndKept() throws Exception {
        Ma51v5 app = start();
        // Edit mode starts the name field on input 16, and imageButton6 steps on to input 1.
        click(app, R.id.imageButton);
        EditText name = app.findViewById(R.id.editText2);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.imageButton5).getVisibility());
        assertEquals("16 ВХОД", name.getText().toString());
        click(app, R.id.imageButton6);
        assertEquals("1 ВХОД", name.getText().toString());
        name.setText("ДВЕРЬ");
        click(app, R.id.imageButton5);
        assertEquals("ДВЕРЬ", app.mCh1.getText().toString());
        assertEquals("ФАЙЛ ЗАПИСАН", ShadowToast.getTextOfLatestToast());
        assertEquals("ДВЕРЬ", arxiv().get(1));
        click(app, R.id.imageButton);
        assertEquals(View.INVISIBLE, name.getVisibility());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.imageButton6).getVisibility());
    }

    @Test
    public void archiveIsShownAndCleared() throws Exception {
        Ma51v5 app = start();
        String started = app.mDi2.getText().toString();
        // A second press restores the start text alone.
        click(app, R.id.imageButton4);
        assertTrue(app.mDi2.getText().toString().startsWith(started + "\r\n"));
        click(app, R.id.imageButton4);
        assertEquals(started, app.mDi2.getText().toString());
        click(app, R.id.imageButton2);
        dialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(List.of(""), arxiv().subList(20, 45).stream().distinct().toList());
    }

    @Test
    public void exitAsksAndStopsClock() {
        Ma51v5 app = start();
        click(app, R.id.imageButton2);
        dialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(app.isFinishing());
        click(app, R.id.imageButton2);
        dialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
        // Twenty seconds later the counter is still 1., so the clock stops once the activity
        // finishes.
        ticks(2);
        assertEquals("1.", app.mDi3.getText().toString());
        // The same holds when leaving with back and destroying through the controller.
        ActivityController<Ma51v5> back = Robolectric.buildActivity(Ma51v5.class).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        ticks(2);
        assertEquals("1.", back.get().mDi3.getText().toString());
    }
}
