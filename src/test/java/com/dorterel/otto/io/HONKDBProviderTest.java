/*
 * Registers the provider under its authority, then inserts two sms rows out of time order. It
 * reads the table back with no sort order given and expects the earlier ddatetime first.
 */
package com.dorterel.otto.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HONKDBProviderTest {

    /**
     * Builds an sms row in which only the message and the timestamp vary; partner, user, sender,
     * name and image columns are fixed.
     */
    private static ContentValues sms(String message, String when) {
        ContentValues v = new ContentValues();
        v.put(HONKDBProvider.COL_PARTNERSERIAL, "p1");
        v.put(HONKDBProvider.COL_USERSERIAL, "u1");
        v.put(HONKDBProvider.COL_FFROMM, "Ann");
        v.put(HONKDBProvider.COL_FULLNAME, "Ann Lee");
        v.put(HONKDBProvider.COL_IMAGE_URL, "");
        v.put(HONKDBProvider.COL_MESSAGE, message);
        v.put(HONKDBProvider.COL_DDATETIME, when);
        return v;
    }

    @Test
    public void smsRowsInsertedThroughTheAuthorityComeBackInDateOrder() {
        // The resolver reaches HONKDBProvider only once it has been set up under this authority.
        Robolectric.setupContentProvider(HONKDBProvider.class, "com.dorterel.honksdbprovider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Uri later = resolver.insert(HONKDBProvider.CONTENT_URI_SMS, sms("see you at 5", "2026-12-17 10:05:00"));
        // Inserted second but earlier in time: "09:55:00" sorts before "10:05:00" as text, so a
        // result ordered by ddatetime puts this row first, while insertion order would not.
        resolver.insert(HONKDBProvider.CONTENT_URI_SMS, sms("on my way", "2026-12-17 09:55:00"));
        assertNotNull(later);

        try (Cursor c = resolver.query(HONKDBProvider.CONTENT_URI_SMS, null, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("on my way", c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_MESSAGE)));
            c.moveToNext();
            assertEquals("see you at 5", c.getString(c.getColumnIndexOrThrow(HONKDBProvider.COL_MESSAGE)));
        }
    }
}
