/*
 * Screen for reserving a trip. The user picks a departure date and time through a shared date-time
 * picker, and the chosen values are shown on two buttons and written to preferences through
 * PrefUtils. A single callback, DateTimeSet, serves both pickers, so last_picker_btn records which
 * button opened it and is kept across recreation. The proceed button opens
 * ReserveVerifyAddressMapActivity with fixed coordinates in the extras, and so does the dialog
 * action callback after first filling in any date or time that was never picked. A navigation
 * drawer and two floating buttons lead to other screens. When the bug-issue preference is on,
 * lifecycle events, clicks and toasts are logged to Crashlytics as lines written in the form of
 * Espresso test statements.
 */
package com.dorterel.otto.reservation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.LoginActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.widget.DateTimePicker;
import com.dorterel.otto.widget.SimpleDateTimePicker;
import com.dorterel.otto.zmainapp.AlertDialogGeoFragment;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements the geo alert dialog callback, the date-time picker callback and the touch and focus
 * listeners; the touch and focus handlers do nothing.
 */
public class ReserveTripActivity extends MyActionBarActivity implements
        AlertDialogGeoFragment.OnAlertDialogActionSelectedListener,
        View.OnTouchListener, View.OnFocusChangeListener, DateTimePicker.OnDateTimeSetListener {

    /**
     * Extra keys and the mode value put on the intent that opens ReserveVerifyAddressMapActivity;
     * LAT and LON carry doubles.
     */
    public final static String ACTIVITY_MODE = "activity_mode";
    public final static String RESERVETRIP = "reservetrip";
    public final static String LAT = "lat";
    public final static String LON = "lon";
    /**
     * Written as both the user serial and the session id when the drawer's log-off row is tapped.
     */
    public final static String DEMO = "demo";

    public final static String Y = "Y";
    /**
     * Values stored in last_picker_btn to tell DateTimeSet which button opened the picker; 0 means
     * neither has been opened yet.
     */
    public final static Integer BTN_DATE = 1;
    public final static Integer BTN_TIME = 3;
    public final static String DIALOG_OK = "Yes";
    public final static String DIALOG_CANCEL = "No";
    /**
     * Compared with the time and date button labels by CheckTime and CheckDate to tell whether a
     * value was ever set.
     */
    public final static String TIME = "Time";
    public final static String DATE = "Date";
    /**
     * Folder segment placed between the external storage root and the file name in Kotobaba; its
     * slashes supply both separators.
     */
    public final static String DOWNLOAD = "/Download/";
    /**
     * Three-letter labels returned by FormattedMonth for months 1 through 12.
     */
    public final static String JAN = "Jan";
    public final static String FEB = "Feb";
    public final static String MAR = "Mar";
    public final static String APR = "Apr";
    public final static String MAY = "May";
    public final static String JUN = "Jun";
    public final static String JUL = "Jul";
    public final static String AUG = "Aug";
    public final static String SEP = "Sep";
    public final static String OCT = "Oct";
    public final static String NOV = "Nov";
    public final static String DEC = "Dec";

    static final int maxResults = 4;

    String daddress = "", dcity = "", dstate = "";
    String city = "", state = "";
    String departureDate = "";
    String depatureHour = "";
    String departureMinute = "";
    String myAddress = "";
    Button btn_search;
    private String str_where;
    private TextView tv_trip_title;
    private String recurringValue;
    private Toolbar toolbar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    CheckBox cb_recurring;
    List<Address> locationList;
    List<String> locationNameList;
    private String locationName;
    private Location location;
    String degrees_of;
    private Double myDistance;
    private double old_latitude;
    private double old_longitude;
    private double bounding_lowLeft_lat;
    private double bounding_lowLeft_long;
    private double bounding_upperRight_lat;
    private double bounding_upperRight_long;
    private Double dest_lat;
    private Double dest_long;
    private Bundle extras;
    /**
     * Gates all Crashlytics logging in this class; read in onCreate and again in each onResume.
     */
    private boolean pref_bug_issue;

    AlertDialogGeoFragment dialog;
    private SharedPreferences preferences;

    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

    private static final String TAG = ReserveTripActivity.class.getSimpleName();

    private String mySerial;

    private Button btn_proceed;
    private DrawerLayout mDrawerLayout;
    private ProgressDialog progress;
    Context context;
    private Button btn_time, btn_date;
    /**
     * Which picker was opened last: BTN_DATE, BTN_TIME, or 0 before either. It is saved in
     * onSaveInstanceState and restored in onCreate, so a picker result that arrives after
     * recreation still goes to the right button.
     */
    private int last_picker_btn = 0;
    /**
     * Today's date, filled in by OnDateFromat with a 1-based month so it can be compared with the
     * picked month.
     */
    private int mDay = 0, mMonth = 0, mYear = 0;
    private Calendar now;
    Activity activity;
    private SharedPreferences.Editor editor = null;
    final CharSequence[] itemsOK =
            {DIALOG_OK, DIALOG_CANCEL};

    private boolean destSearchDone = false;
    private Double currentPoint = 0d;
    Integer newLocLen = 0;
    String hintPrefix = "'Airport', 'Supermarket', '25th St', etc.<br />";

    private LinearLayout mDrawerList;
    private View fabButton, fab_home;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window feature has to be requested before setContentView adds the content.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        // Restores the picker marker so DateTimeSet still knows which button to fill.
        if (savedInstanceState != null) last_picker_btn = savedInstanceState.getInt("last_picker_btn");

        FlurryAgent.logEvent(TAG);

        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        // Clears the stored destination and marks the address as verified each time the screen is
        // created.
        daddress = "";
        PrefUtils.setPrefDestination(getBaseContext(), daddress);
        PrefUtils.setPrefAddressVerified(getBaseContext(), Y);


        // When Play services are missing or unusable, the platform error dialog is shown with
        // request code 10; the setup below runs either way.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (status != ConnectionResult.SUCCESS) {

            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil
                    .getErrorDialog(status, this, requestCode);
            dialog.show();

        }


        if (pref_bug_issue) {
            /**
             * set our Crashlytics Log Message
             * ReportingPriority, Tag, Message
             **/
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }
        setContentView(R.layout.activity_reserve_trip);

        btn_proceed = (Button) findViewById(R.id.btn_proceed);
        tv_trip_title = (TextView) findViewById(R.id.tv_trip_title);

        Kotobaba();
        context = this;
        btn_time = (Button) findViewById(R.id.btn_origin_time);
        btn_date = (Button) findViewById(R.id.btn_date_origin);

        // Both buttons open the same picker; the two helpers differ only in the title and in the
        // value they leave in last_picker_btn.
        btn_time.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NowOrTimePicker();
            }
        });

        btn_date.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NowOrDatePicker();
            }
        });

        /** TOOLBAR */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_reserve_trip);

        locationNameList = new ArrayList<String>();


        // Opens the map screen with fixed coordinates; CLEAR_TOP removes any activities above an
        // existing instance of that screen in the task instead of stacking a new one.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ReserveVerifyAddressMapActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(ACTIVITY_MODE, RESERVETRIP);
                i.putExtra(LAT, 40.862906);
                i.putExtra(LON, -74.021255);
                startActivity(i);
                overridePendingTransition(R.anim.open_next1, R.anim.close_main);
            }
        });

        // Must follow setSupportActionBar, because the drawer toggle is bound to the toolbar. It
        // must also come before the icon lookup below, which reads mDrawerList, a field set inside
        // this call.
        CreateDrawerList();

        ImageView ivGithub = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        // Draws a font icon as the settings row icon, tinted with the secondary color and sized
        // for the action bar.
        ivGithub.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github)
                .colorRes(R.color.secondary)
                .actionBarSize());

        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // enlarge the FAB's touch area vertically
        parent.post(new Runnable() {
            // Posting defers this until after layout, when getHitRect returns the button's real
            // bounds rather than an empty rectangle.
            public void run() {
                final Rect r = new Rect();

                fabButton.getHitRect(r);

                // Grows the hit rectangle by 25 pixels up and 25 down, so a button 56 pixels tall
                // answers touches across 106 pixels. A parent holds one TouchDelegate, so this
                // replaces any earlier one.
                r.top -= 25;
                r.bottom += 25;

                parent.setTouchDelegate(new TouchDelegate(r, fabButton));
            }
        });

        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);

        /**
         * FAB HOME
         */

        fab_home = findViewById(R.id.fab_home);

        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);

    }



    private void Kotobaba() {
        // The path is the external storage root, then /Download/, then the str_bako string; new
        // File only builds the path object and touches no storage.
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileName = getString(R.string.str_bako);
        new File(baseDir + DOWNLOAD + fileName);
    }

    private void NowOrDatePicker() {
        // Set before the picker is shown because the shared DateTimeSet callback branches on it.
        last_picker_btn = BTN_DATE;
        // The picker opens on the current moment and reports back to this activity through
        // DateTimeSet.
        SimpleDateTimePicker simpleDateTimePicker =
                SimpleDateTimePicker.make(
                        getString(R.string.str_select_a_date),
                        new Date(),
                        this,
                        getSupportFragmentManager()
                );
        simpleDateTimePicker.show();
    }

    private void NowOrTimePicker() {
        last_picker_btn = BTN_TIME;
        SimpleDateTimePicker simpleDateTimePicker =
                SimpleDateTimePicker.make(
                        getString(R.string.str_select_a_time),
                        new Date(),
                        this,
                        getSupportFragmentManager()
                );
        simpleDateTimePicker.show();
    }

    /**
     * Returns to MainActivity; CLEAR_TOP drops any activities above an existing MainActivity in
     * the task.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EspressoButtonClicked(v);

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.open_next1, R.anim.close_main);

        }
    };

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EspressoButtonClicked(v);

            FindAndSave();

        }
    };

    private void FindAndSave() {
        saveData();
    }

    private void CreateDrawerList() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        // syncState sets the toolbar's drawer indicator to match whether the drawer is currently
        // open.
        actionBarDrawerToggle.syncState();

        // The toggle listens to drawer slides so the indicator follows the drawer.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        mDrawerList = (LinearLayout) findViewById(R.id.drawerList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Each drawer row is a child view with its own click handler, and each handler logs the
        // click before acting.
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(
                new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
        );

        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
        );

        // Log-off writes DEMO into the stored user serial and session id and stays on this screen.
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                        PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
                    }
                }
        );

        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        // Exit closes only this activity, not the whole task.
                        finish();
                    }
                }
        );

        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
        );

        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoDrawerButtonClicked(v);
                        Intent i = new Intent(getApplicationContext(),
                                ContactDorteRelActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));

        // Re-read on every resume so a change made in settings takes effect when the user comes
        // back; onPause uses the value read here.
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

        if (pref_bug_issue) {
            EspressoResume();
        }

        // Records this screen as the last one shown.
        PrefUtils.setPrefLastActivity(getBaseContext(),
                ReserveTripActivity.class.getSimpleName());

        // The trip title comes from preferences, so it is refreshed each time the screen returns.
        tv_trip_title.setText(PrefUtils.getPrefReserveTripDesc(this));

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (pref_bug_issue) {
            /**  onPause */
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the picker marker across recreation; onCreate reads it back.
        outState.putInt("last_picker_btn", last_picker_btn);
    }

    /**
     * Shows a long toast, while alerts is the same with a short duration; both log the message
     * first when bug logging is on.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }

    public void alerts(String toastmsg) {
        EspressoAlert(toastmsg);

        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returning false leaves the event unconsumed, so the view goes on handling it.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }



    /**
     * Copies the first noOfItems entries of moveItems, or one more when the first entry contains
     * the str_text_only string, and shows them in an AlertDialogGeoFragment. moveItems must be
     * non-empty and hold that many entries or get throws; for example noOfItems 3 with the marker
     * in the first entry needs at least 4 entries.
     */
    void showDialog(String title, List<String> moveItems, int noOfItems) {
        String[] dialogArr;

        if (moveItems.get(0).contains(
                getString(R.string.str_text_only))) {

            noOfItems = noOfItems + 1;
        }

        dialogArr = new String[noOfItems];

        for (int i = 0; i < noOfItems; i++) {
            dialogArr[i] = moveItems.get(i);
        }
        // Title and items are stored under keys taken from string resources, so the fragment must
        // read them with the same keys.
        Bundle args = new Bundle();
        args.putString(getString(R.string.str_alerttitle), title);
        args.putStringArray(getResources().getString(R.string.str_alertitems), dialogArr);

        AlertDialogGeoFragment dialog = new AlertDialogGeoFragment();
        dialog.setArguments(args);

        // Shown through the platform fragment manager, not the support one used by the date-time
        // picker.
        dialog.show(getFragmentManager(), getString(R.string.str_dialog_camelcase));
    }

    @Override
    public void OnAlertDialogActionSelected(int which) {

        buttonUIconfig();

        // fill in date and time when the buttons still show their default labels
        CheckDateTime();

        FindAndSave();

        // Unlike the proceed button, this intent sets no CLEAR_TOP flag and uses the open_next
        // animation.
        Intent i = new Intent(getApplicationContext(), ReserveVerifyAddressMapActivity.class);
        i.putExtra(ACTIVITY_MODE, RESERVETRIP);
        i.putExtra(LAT, 40.862906);
        i.putExtra(LON, -74.021255);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    @Override
    public void DateTimeSet(Date date) {

        if (last_picker_btn == BTN_DATE) {

            // DateFormat yields zero-padded text that is parsed back to numbers: month "03"
            // becomes 3, so the month passed on is 1-based.
            String DOB_MONTH = (String) DateFormat.format("MM", date);
            String DOB_YEAR = (String) DateFormat.format("yyyy", date);
            String DOB_DAY = (String) DateFormat.format("dd", date);

            OnDateFromat(Integer.parseInt(DOB_YEAR), Integer.parseInt(
                    DOB_MONTH), Integer.parseInt(DOB_DAY));

        } else {

            // HH is the 24-hour hour, 0 to 23, which OnTimeFormat turns into a 12-hour label.
            String DOB_HOUR = (String) DateFormat.format("HH", date);
            String DOB_MINUTE = (String) DateFormat.format("mm", date);

            OnTimeFormat(Integer.parseInt(DOB_HOUR), Integer.parseInt(DOB_MINUTE));

        }

    }

    private void CheckDateTime() {
        // Each check sets last_picker_btn itself before calling DateTimeSet, so the order of the
        // two calls does not change either result.
        CheckDate();
        CheckTime();
    }

    private void CheckDate() {
        // Text equal to DATE means no date was picked. The current date is then run through
        // DateTimeSet, which gives the same label and preferences as picking today.
        boolean itsDate = btn_date.getText().toString().equals(DATE);
        if (itsDate) {
            // Must be set before DateTimeSet, which branches on it.
            last_picker_btn = BTN_DATE;
            DateTimeSet(new Date());
        }
    }

    private void CheckTime() {
        // Same check for the time button: a TIME label means no time was picked, so the current
        // time is formatted and stored as if it had been picked.
        boolean itsTime = btn_time.getText().toString().equals(TIME);
        if (itsTime) {
            last_picker_btn = BTN_TIME;
            new GregorianCalendar();
            DateTimeSet(new Date());
        }
    }

    /**
     * Builds a 12-hour label for the time button and stores the hour and minute in preferences,
     * only when last_picker_btn is BTN_TIME. The calendar is used just to get the AM/PM half and
     * the 12-hour hour. For hourOfDay 14 and minute 5, HOUR is 2 and the half is PM, giving "2 :
     * 05 PM".
     */
    private void OnTimeFormat(int hourOfDay, int minute) {

        String AM_PM = "";
        String formatMM;
        String formatTime;
        String formatHH;

        Calendar datetime = Calendar.getInstance();

        datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        datetime.set(Calendar.MINUTE, minute);

        if (datetime.get(Calendar.AM_PM) == Calendar.AM) {
            AM_PM = "AM";
        } else if (datetime.get(Calendar.AM_PM) == Calendar.PM) {
            AM_PM = "PM";
        }
        // Calendar.HOUR is 0 at noon and midnight, so 0 is shown as 12; other hours are 1 to 11
        // with no padding.
        String s = datetime.get(Calendar.HOUR) == 0 ? "12" : datetime.get(Calendar.HOUR) + "";

        if (last_picker_btn == BTN_TIME) {

            formatMM = formatMinute(minute);
            formatHH = formatHour(s);

            // A zero minute becomes "0", which the replacements strip: hourOfDay 0, minute 0 gives
            // "12 : 0 AM", and replacing ": 0 AM" leaves "12 AM". Minutes 1 to 59 do not match,
            // since they are padded or have two digits.
            formatTime = (formatHH + " : " + formatMM + " " + AM_PM).replace(
                    ": 0 : AM", "AM").replace(
                    ": 0 : PM", "PM").replace(
                    ": 0 AM", "AM").replace(
                    ": 0 PM", "PM");

            btn_time.setText(formatTime);

            formatMM = formatMinute(minute);
            formatHH = formatHour(s);

            String departureTime = (formatHH + " : " + formatMM + " " + AM_PM).replace(
                    ": 0 : AM", "AM").replace(
                    ": 0 : PM", "PM").replace(
                    ": 0 AM", "AM").replace(
                    ": 0 PM", "PM");

            // The stored hour is the 12-hour value without the AM/PM half and the stored minute is
            // unpadded, so 14:05 is saved as "2" and "5".
            depatureHour = String.valueOf(s);
            departureMinute = String.valueOf(minute);
            PrefUtils.setPrefDepartureHour(getBaseContext(), depatureHour);
            PrefUtils.setPrefDepartureMinute(getBaseContext(), departureMinute);
        }
    }

    /**
     * Pads 1 to 9 with a leading zero, so 7 becomes "07", and leaves 10 and above as they are. 0
     * stays "0" so the replacements in OnTimeFormat can drop it.
     */
    private String formatMinute(int _minute) {

        String formatMM;

        if (_minute == 0) {
            formatMM = "0";
        } else if (_minute == 1) {
            formatMM = "01";
        } else if (_minute == 2) {
            formatMM = "02";
        } else if (_minute == 3) {
            formatMM = "03";
        } else if (_minute == 4) {
            formatMM = "04";
        } else if (_minute == 5) {
            formatMM = "05";
        } else if (_minute == 6) {
            formatMM = "06";
        } else if (_minute == 7) {
            formatMM = "07";
        } else if (_minute == 8) {
            formatMM = "08";
        } else if (_minute == 9) {
            formatMM = "09";
        } else {
            formatMM = _minute + "";
        }

        return formatMM;

    }

    /**
     * Turns a zero-padded hour "00" to "09" into "12" or "1" to "9"; any other string, such as "7"
     * or "11", comes back unchanged.
     */
    private String formatHour(String _hour) {

        String formatHH;

        if (_hour.equals("00")) {
            formatHH = "12";
        } else if (_hour.equals("01")) {
            formatHH = "1";
        } else if (_hour.equals("02")) {
            formatHH = "2";
        } else if (_hour.equals("03")) {
            formatHH = "3";
        } else if (_hour.equals("04")) {
            formatHH = "4";
        } else if (_hour.equals("05")) {
            formatHH = "5";
        } else if (_hour.equals("06")) {
            formatHH = "6";
        } else if (_hour.equals("07")) {
            formatHH = "7";
        } else if (_hour.equals("08")) {
            formatHH = "8";
        } else if (_hour.equals("09")) {
            formatHH = "9";
        } else {
            formatHH = _hour;
        }

        return formatHH;

    }

    /**
     * Labels the date button, stores the date as year-month-day without padding, and sets the trip
     * level. Month 3, day 7 gives the label "Mar 7" and a stored date ending in "-3-7".
     */
    private void OnDateFromat(int year, int month, int day) {

        btn_date.setText(FormattedMonth(month) + " " + day);

        departureDate = year + "-" + month + "-" + day;
        PrefUtils.setPrefDepartureDate(getBaseContext(), departureDate);

        // Trip levels set here:
        // 5   default, same day, or "now"
        // 2   recurring
        // 1   any other date

        PrefUtils.setPrefLevel(getBaseContext(), "5");

        // Calendar months are 0-based, hence the +1 to match the 1-based month passed in.
        now = Calendar.getInstance();
        mYear = now.get(Calendar.YEAR);
        mMonth = now.get(Calendar.MONTH) + 1;
        mDay = now.get(Calendar.DAY_OF_MONTH);

        // Today takes priority over recurrence. A later date counts as recurring only when
        // recurringValue is "Y", and that branch also stores the recurring flag.
        if (year == mYear && month == mMonth && day == mDay) {
            PrefUtils.setPrefLevel(getBaseContext(), "5");
        } else if (recurringValue!= null && recurringValue.equals("Y")) {
            PrefUtils.setPrefLevel(getBaseContext(), "2");
            PrefUtils.setPrefRecurringValue(getBaseContext(), "Y");
        } else {
            PrefUtils.setPrefLevel(getBaseContext(), "1");
        }

        if(departureDate.equals("now")){
            PrefUtils.setPrefLevel(getBaseContext(), "5");
        }
    }

    /**
     * Returns an empty string for a month outside 1 to 12.
     */
    private String FormattedMonth(Integer _month) {

        String month = "";
        // _month is an Integer compared with int literals, so a null argument throws when it is
        // unboxed.
        if (_month == 1) {
            month = JAN;
        } else if (_month == 2) {
            month = FEB;
        } else if (_month == 3) {
            month = MAR;
        } else if (_month == 4) {
            month = APR;
        } else if (_month == 5) {
            month = MAY;
        } else if (_month == 6) {
            month = JUN;
        } else if (_month == 7) {
            month = JUL;
        } else if (_month == 8) {
            month = AUG;
        } else if (_month == 9) {
            month = SEP;
        } else if (_month == 10) {
            month = OCT;
        } else if (_month == 11) {
            month = NOV;
        } else if (_month == 12) {
            month = DEC;
        }

        return month;
    }

    /**
     * Great-circle distance in kilometres, using the haversine formula on a sphere of radius 6371
     * km. For two points on the equator one degree of longitude apart, dLng is 0.017453 rad and a
     * is about 7.615e-5. That makes c about 0.017453, so the result is about 111.19 km.
     */
    private double getDistance(double from_latitude, double from_longitude,
                               double to_latitude, double to_longitude) {
        double radius = 6371; // radius of earth in Km
        double lat1 = from_latitude;
        double lat2 = to_latitude;
        double lng1 = from_longitude;
        double lng2 = to_longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLng / 2) * Math.sin(dLng / 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        // atan2 of the two square roots keeps c accurate when a is near 0 or near 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = radius * c;

        return distance;
    }

    private void saveData() {

    }

    private void insertData() {

    }



    private void checkSwitchValues() {

       // After this, recurringValue is never null, and OnDateFromat treats any value other than
       // "Y" as not recurring.
       if(recurringValue == null || recurringValue.length() == 0){
           recurringValue = "N";
       }
    }

    private void buttonUIconfig() {

    }

    @Override
    public void onBackPressed() {

        // Logs before the activity finishes; the transition is set after super.onBackPressed so it
        // applies to the finish that call starts.
        EspressoBack();

        super.onBackPressed();

        overridePendingTransition(R.anim.open_main1, R.anim.close_next1);
    }

    /**
     * Writes two log entries, opening the drawer and then clicking the row, so the log follows the
     * drawer path.
     */
    private void EspressoDrawerButtonClicked(
            View view) {
        // CLICK DRAWER
        if (pref_bug_issue) {
            /**
             * set our Crashlytics Log Message
             * ReportingPriority, Tag, Message
             **/
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        }

        if (pref_bug_issue) {

            // getResourceName returns "package:id/name". Stripping the prefix leaves the bare id:
            // "com.dorterel.otto:id/btn_proceed" becomes "btn_proceed". A view without a
            // resource id makes getResourceName throw.
            String IdAsString = view.getResources()
                    .getResourceName(view.getId()).replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                " +
                    "               :Espresso: onView(withId(R.id."
                    + IdAsString + ")).perform(click());");
        }
    }

    /**
     * The logged line matches the view by both the TAG content description and the id; as in the
     * drawer version, a view with no id makes getResourceName throw.
     */
    private void EspressoButtonClicked(View view) {

        if (pref_bug_issue) {

            String IdAsString = view.getResources()
                    .getResourceName(view.getId()).replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                " +
                    "               :Espresso: onView(allOf(withContentDescription(\"" + TAG +
                    "\"),withId(R.id." + IdAsString + "))).perform(click());");

        }
    }

    /**
     * Puts the field's current text into the typed-text call exactly as it stands.
     */
    private void EspressoEditText(EditText view) {

        if (pref_bug_issue) {
            String IdAsString = view.getResources()
                    .getResourceName(view.getId()).replace("com.dorterel.otto:id/", "");

            Crashlytics.log(Log.ERROR, TAG, "-                " +
                    "               :Espresso: onView(withId(R.id."
                    + IdAsString + ")).perform(typeText(\"" + view.getText().toString() + "\"));");

        }
    }

    /**
     * Logs a back press followed by a one-second sleep line.
     */
    private void EspressoBack() {

        if (pref_bug_issue) {
            /**
             * set our Crashlytics Log Message
             * ReportingPriority, Tag, Message
             **/
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: pressBack();");
        }

        if (pref_bug_issue) {
            /**
             * set our Crashlytics Log Message
             * ReportingPriority, Tag, Message
             **/
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    /**
     * Writes a comment line naming this screen into the log.
     */
    private void EspressoResume() {
        if (pref_bug_issue) {
            /** ON RESUME */
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: // onResume " + TAG);
        }
    }

    /**
     * Logs the toast text inside an isToastMessageDisplayed call; alert and alerts call this
     * before showing the toast.
     */
    private void EspressoAlert(String toastmsg) {

        if (pref_bug_issue) {
            /**
             * set our Crashlytics Log Message
             * ReportingPriority, Tag, Message
             **/
            Crashlytics.log(Log.ERROR, TAG, "-                               " +
                    ":Espresso: isToastMessageDisplayed(\"" + toastmsg  + "\");");
        }
    }
}
