// Stand-in for the phone's SMS provider (authority "sms"), which Robolectric lacks: it keeps the rows
// inserted into content://sms/inbox (address, body, date) and answers the inbox query newest first.
package com.ex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SmsInbox extends ContentProvider {

    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() { return true; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(0, new Object[] {rows.size() + 1, values.getAsString("address"), values.getAsString("body"),
                values.getAsLong("date")});
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "address", "body", "date"});
        if ("/inbox".equals(uri.getPath())) {
            // Projection, selection and sort order are ignored here; the phone's SMS provider
            // applies them.
            rows.sort(Comparator.comparing((Object[] row) -> (Long) row[3]).reversed());
            for (Object[] row : rows) { cursor.addRow(row); }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) { return null; }

    /**
     * Nothing is deleted here, unlike the phone's provider.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
