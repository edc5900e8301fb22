package com.dorterel.otto;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dorterel.otto.io.HONKDBProvider;

import org.robolectric.RuntimeEnvironment;

/** The user's trips table, as ApiMyTripsQueryResponse leaves it after the backend's answer. */
public final class MyTrips {

    private MyTrips() {
    }

    /** Puts one trip in mytrips: the columns named hold the values given, every other column "1". */
    public static void insert(String... columnsAndValues) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor all = resolver.query(HONKDBProvider.CONTENT_URI_MYTRIPS, null, null, null, null);
        ContentValues trip = new ContentValues();
        for (String column : all.getColumnNames()) {
            trip.put(column, "1");
        }
        all.close();
        trip.remove("_id");
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            trip.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        resolver.insert(HONKDBProvider.CONTENT_URI_MYTRIPS, trip);
    }
}
