/*
 * Fills the SMS inbox from the sms system property and starts the activity once. It then advances
 * twenty seconds of main-looper time and prints what the three text views and the sixteen check
 * boxes show, for a manual look rather than assertions.
 */
package com.ex.e51v5;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.CheckBox;

import com.ex.stubs.SmsInbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: mvn -q test -Dtest=Ma51v5Start -Dsms="<number> <message>;<number> <message>" */
@RunWith(RobolectricTestRunner.class)
public class Ma51v5Start {

    @Test
    public void start() {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        // An absent or empty property gives one empty item, which the length check below skips, so
        // the activity starts with an empty inbox.
        String[] list = System.getProperty("sms", "").split(";");
        for (int i = list.length - 1; i >= 0; i--) { // the first given is the newest, as the inbox lists them
            // Splits at the first space only, so the message may hold spaces; "+7999 *101 x" gives
            // number "+7999" and body "*101 x".
            String[] part = list[i].trim().split(" ", 2);
            if (part.length < 2) { continue; }
            ContentValues row = new ContentValues();
            row.put("address", part[0]);
            row.put("body", part[1]);
            // Rows inserted within one millisecond share a date; the stub's stable newest-first
            // sort then keeps the later insert, the earlier item, on top.
            row.put("date", System.currentTimeMillis());
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
        }
        Ma51v5 app = Robolectric.buildActivity(Ma51v5.class).setup().get();
        // Lets delayed work that the activity posted within twenty seconds run before the views
        // are read.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        System.out.println("textView:  " + app.mDi.getText());
        System.out.println("textView2: " + app.mDi2.getText());
        System.out.println("textView3: " + app.mDi3.getText());
        for (CheckBox box : new CheckBox[] {app.mCh1, app.mCh2, app.mCh3, app.mCh4, app.mCh5, app.mCh6, app.mCh7,
                app.mCh8, app.mCh9, app.mCh10, app.mCh11, app.mCh12, app.mCh13, app.mCh14, app.mCh15, app.mCh16}) {
            System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
        }
    }
}
