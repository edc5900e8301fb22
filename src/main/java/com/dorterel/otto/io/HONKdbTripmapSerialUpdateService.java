/*
 * Writes the tripmap serial saved in preferences onto the newest trip row through the content
 * provider. Creation of the service runs the work. getLastTrip asks the trips URI for the highest
 * _id and keeps it in max_id. Only when a row comes back does it call updateTripmapSerial, which
 * builds a where clause from that id and updates the row through the trips-update URI. The
 * isLooping flag and notifyDone do not take part in the update.
 */
package com.dorterel.otto.io;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.widget.Toast;

import com.dorterel.otto.R;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.zmainapp.MainActivity;

public class HONKdbTripmapSerialUpdateService extends Service {
    private boolean isLooping = false;
    private String max_id;
    private String str_where;
    public static final String TAG = HONKdbTripmapSerialUpdateService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loopInForeground();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void onHandleIntent(Intent intent) {
        MainRequests();
    }

    public HONKdbTripmapSerialUpdateService() {
        // Both fields start empty and are overwritten only by getLastTrip and updateTripmapSerial.
        this.max_id = "";
        this.str_where = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MainRequests();

    }

    private void MainRequests() {
        getLastTrip();
    }

    public void alert(String msgtoast) {
        Context context = getApplicationContext();
        CharSequence text = (CharSequence) msgtoast;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    private void getLastTrip() {
        ContentResolver cr = this.getContentResolver();

        // An aggregate projection; if the provider passes it through as SQL, one row comes back
        // even for an empty table, with MAX_ID null.
        String[] projection = new String[]{"MAX(_id) AS MAX_ID"};

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = cr.query(HONKDBProvider.CONTENT_URI_TRIPS,
                projection, selection, selectionArgs, sortOrder);
        // Nothing is updated when the cursor has no rows; the cursor is closed in both cases.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            max_id = cursor.getString(cursor.getColumnIndex("MAX_ID"));
            updateTripmapSerial();
        }
        cursor.close();
    }

    // Stores the current tripmap serial on the most recent trip row
    private void updateTripmapSerial() {
        ContentResolver cr = this.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("tripmapserial", PrefUtils.getPrefTripmapserial(this.getBaseContext()));
        // The id is quoted into the filter, so a max_id of "42" gives _id = '42'; a null max_id
        // would be concatenated as the text null.
        str_where = HONKdb.KEY_ROWID + " = '" + max_id + "'";
        cr.update(HONKDBProvider.CONTENT_URI_TRIPS_UPDATE, values, str_where, null);
    }

    @Override
    public void onDestroy() {
        stop();
    }

    private void loopInForeground() {
        if (!isLooping) {
            isLooping = true;
        }
    }

    private void stop() {
        if (isLooping) {
            // stopForeground runs only once each time loopInForeground has set the flag.
            isLooping = false;
            stopForeground(true);
        }
    }

    void notifyDone() { //simple drawer item to indicate that this is done

        // Shown only when this preference is true; id 2 is the same as in HONKdbLoadService, so
        // either service's notice replaces the other's.
        if (PrefUtils.getPrefSMSlastWho(this.getBaseContext())) { //send the notification
            int NOTIFICATION_REF = 2;
            Intent int11 = new Intent(this, MainActivity.class);
            int flag = 0;
            PendingIntent pendIntent = PendingIntent.getActivity(this, 0, int11, flag);
            Notification noti = new Notification.Builder(this)
                    .setTicker("Notify data loaded")
                    .setContentTitle("Data loaded")
                    .setContentText("Data loaded")
                    .setProgress(100,100,false)
                    .setOnlyAlertOnce(true)
                    .setContentInfo("Content Info")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendIntent)
                    .getNotification();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_REF, noti);
        }
        stop();
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
}
