/*
 * Drives the go-now trip screen: the user types a destination, picks ride, taxi or either with
 * three radio buttons, and taps connect to save the trip and open GoNowDestinationActivity. When
 * the view is created, the departure time is set to the current moment and written to preferences,
 * and insertData later copies those values into a new trip row through the content provider.
 * PrefUtils preferences are the state shared by the view listeners, the save path and the EventBus
 * handlers, which receive posts on the main thread between onAttach and onDetach. The
 * previous-destinations button builds prevDestinationStr from two provider queries and shows it in
 * a GoNowPrevDialogList. When the bug-issue preference is set, user actions are also written to
 * Crashlytics as Espresso test statements.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.io.HONKdbTripmapSerialUpdateService;
import com.dorterel.otto.modelinterfaces.ApiGoNowDropDownResponse;
import com.dorterel.otto.modelinterfaces.ApiMyTripsQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiTripmapWriteResponse;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiTripmapWriteResponseDone;
import com.dorterel.otto.util.eventbus.BtnConnectClickEvent;
import com.dorterel.otto.util.eventbus.BtnConnectVisibilityEvent;
import com.dorterel.otto.util.eventbus.ChosenDestinationEvent;
import com.dorterel.otto.util.eventbus.PostRideRequestBtnEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps view references, selection flags and departure values in fields so that the listeners made
 * in onViewCreated, the save path and the EventBus handlers can share them; the handlers read
 * activity, so they rely on onAttach having run.
 */
public class GoNowFragment extends MyFragment {

    private String TAG = "GoNowFragment";

    /**
     * Set in onCreateView and returned to the framework; onViewCreated receives the same view as
     * its parameter.
     */
    private View view;
    /**
     * Set in onAttach; used for string resources and as the Toast context in alert and alerts.
     */
    private Activity activity;

    private Button btn_prev_destinations;
    private Button btn_time;
    private Button btn_date;


    /**
     * Goes through the same connectClickedAction path as a BtnConnectClickEvent posted on the
     * EventBus.
     */
    private Button btn_connect;

    private EditText et_destination;

    private RadioButton cb_ride;
    private RadioButton cb_taxi;
    private RadioButton cb_either;

    /**
     * Set to NOW in onViewCreated and passed to when, which ignores its argument.
     */
    private String eventString = "";
    /**
     * Written by onDateFormat as year-month-day without zero padding, then stored in the
     * departuredate column by insertData.
     */
    private String departureDate = "";
    /**
     * Session id from PrefUtils, re-read before each provider call and used as the userserial,
     * serial and sessionid values.
     */
    private String mySerial = "";
    /**
     * Holds the selection of the most recent provider call; each query or update method overwrites
     * it.
     */
    private String str_where = "";
    private boolean flashing_sign = true;
    /**
     * Hour on a 12-hour clock as text, "1" to "12", set by onTimeFormat.
     */
    private String depatureHour = "";
    private String departureMinute = "";
    /**
     * Set to "5" by requestTripmapWriteResponse.
     */
    private String myLevel = "";

    public static final String APP = "app";

    //radio buttons
    public static final String RB_RIDE = "rb_ride";
    /**
     * Radio ids used only to build the Espresso log lines in ChoiceChangeListener.
     */
    public static final String RB_TAXI = "rb_taxi";
    public static final String RB_EITHER = "rb_either";

    /**
     * Payloads for BtnConnectVisibilityEvent; every post in this class sends INVISIBLE.
     */
    public static final String VISIBLE = "VISIBLE";
    public static final String INVISIBLE = "INVISIBLE";

    // preferences
    public static final String DRIVER = "driver";
    /**
     * Compared with the type-to-find and start-vicinity-mode preferences; RIDER hides the now card
     * and lets connect skip the radio check.
     */
    public static final String RIDER = "rider";
    /**
     * Values stored as the now choice; nowChoiceRadioButton treats any other stored value as RIDE.
     */
    public static final String RIDE = "ride";
    public static final String EITHER = "either";
    public static final String TAXI = "taxi";
    /**
     * Intent extra key that carries the typed destination to GoNowDestinationActivity.
     */
    public static final String DESTINATION = "destination";

    /**
     * Mirror the three radio buttons; aggregated_checked records that one choice is set and is
     * what validRadioButton returns.
     */
    private Boolean ride_checked = false;
    private Boolean taxi_checked = false;
    private Boolean either_checked = false;
    private Boolean aggregated_checked = false;


    /**
     * Countdown length in milliseconds, 20000 ms or 20 s, ticking every 1000 ms; onUserInteraction
     * restarts it from the full length.
     */
    private long startTime = 20000;
    private final long interval = 1000;

    private MyCountDownTimer countDownTimer = null;
    /**
     * Fragment tag under which the previous-destinations dialog is shown.
     */
    final String DIALOG_TAG = "Your recent trips";
    /**
     * Five slots: slot 0 for the "Recent" header and slots 1 to 4 for up to four recent trip
     * destinations; queryLine can swap in a longer array.
     */
    String[] prevDestinationStr = new String[]{" "," "," "," "," "};
    /**
     * Row count of the last cursor read; expandPrevDestinationsStr uses it to size the new array.
     */
    private int rows = 0;
    /**
     * Updated by the focus listener on et_destination; the text watcher reacts to typing only
     * while this is true.
     */
    private boolean editTextHASfocus = false;

    /**
     * Cleared while the code sets the destination text itself and set again in onResume, so that
     * only typing in a resumed screen is logged.
     */
    private boolean espressoEditText = true;
    /**
     * Index of the next free slot in prevDestinationStr; reset to 0 on each tap of the
     * previous-destinations button.
     */
    private int posOffset = 0;
    /**
     * True when the last queryLine found at least one line destination.
     */
    private Boolean isLine = false;

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public static final String JAN = "Jan";
    public static final String FEB = "Feb";
    public static final String MAR = "Mar";
    public static final String APR = "Apr";
    public static final String MAY = "May";
    public static final String JUN = "Jun";
    public static final String JUL = "Jul";
    public static final String AUG = "Aug";
    public static final String SEP = "Sep";
    public static final String OCT = "Oct";
    public static final String NOV = "Nov";
    public static final String DEC = "Dec";
    /**
     * Time zone id for the calendar in requestTripmapWriteResponse.
     */
    public static final String GMT = "GMT";


    /**
     * Short codes written to the provider and preferences: A is the trip_status of an inserted
     * trip, R its type, Y marks the address as verified, POSTED replaces Y once the update service
     * has been started, and Z is a SimpleDateFormat pattern for the zone offset.
     */
    public static final String N = "N";
    public static final String R = "R";
    public static final String A = "a";
    public static final String POSTED = "Posted";
    /**
     * Text shown on the time button when the departure is now.
     */
    public static final String NOW1 = "Now";
    public static final String NOW = "now";

    public static final String Y = "Y";
    public static final String Z = "Z";

    public GoNowFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(com.dorterel.otto.R.layout.fragment_gonow,
                container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout rootlayout = (RelativeLayout) view.findViewById(com.dorterel.otto.R.id.rootlayout);
        // The root layout takes the first focus, so et_destination starts unfocused and
        // editTextHASfocus starts false.
        rootlayout.requestFocus();


        // clear the destination flasher text
        PrefUtils.setPrefDestFlasher(VolleyApplication.getMyContext(), "");

        cb_ride = (RadioButton) view.findViewById(com.dorterel.otto.R.id.rb_ride);
        cb_taxi = (RadioButton) view.findViewById(com.dorterel.otto.R.id.rb_taxi);
        cb_either = (RadioButton) view.findViewById(com.dorterel.otto.R.id.rb_either);

        // A user who looks for drivers starts with ride selected, and that choice is saved as the
        // now preference.
        if (PrefUtils.getPrefTypeToFind(VolleyApplication.getMyContext()).equals(DRIVER)) {
            cb_taxi.setChecked(false);
            cb_either.setChecked(false);
            cb_ride.setChecked(true);
            ride_checked = true;
            taxi_checked = false;
            either_checked = false;
            aggregated_checked = true;
            PrefUtils.setPrefNowChoice(VolleyApplication.getMyContext(), RIDE);
        }

        // Created with 20000 ms and 1000 ms but not started here; onUserInteraction starts it.
        countDownTimer = new MyCountDownTimer(startTime, interval);

        // These flags are set whatever the preference, so aggregated_checked is true once the view
        // exists.
        ride_checked = true;
        taxi_checked = false;
        either_checked = false;
        aggregated_checked = true;


        btn_connect = (Button) view.findViewById(com.dorterel.otto.R.id.btn_connect);
        // Connect is visible from the start.
        btn_connect.setVisibility(View.VISIBLE);


        et_destination = (EditText) view.findViewById(com.dorterel.otto.R.id.et_address1);
        // EspressoTextWatcher receives the EditText itself, so it can read the field when the text
        // changes.
        et_destination.addTextChangedListener(new EspressoTextWatcher(et_destination));
        btn_time = (Button) view.findViewById(com.dorterel.otto.R.id.btn_origin_time);
        btn_date = (Button) view.findViewById(com.dorterel.otto.R.id.btn_date_origin);


        et_destination.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The event is non-null only for key events; the check hides the soft keyboard on
                // Enter, and returning false leaves the action to the default handling.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager in = (InputMethodManager)
                            VolleyApplication.getMyContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(et_destination.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });


        // on first run..initialize edittext text
        espressoEditText = false;
        // espressoEditText is false first, so this empty text set by the code is not treated as
        // typing.
        et_destination.setText("");


        // track whether the destination field has focus
        et_destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gainFocus) {
                if (gainFocus) {
                    editTextHASfocus = true;
                } else {
                    editTextHASfocus = false;
                }
            }
        });

        et_destination.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // count is the number of characters inserted, so deletions, which give 0, and
                // changes made while the field is unfocused do not call setBtnConnectVisibility.
                if (editTextHASfocus && count > 0) {
                    setBtnConnectVisibility(false);
                }
            }
        });


        // Blur from keyboard = INVISIBLE.
        et_destination.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and Go from the soft keyboard both post INVISIBLE to other subscribers and
                // keep the local connect button visible; returning false lets the editor finish
                // its default action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    EventBus.getDefault().post(new BtnConnectVisibilityEvent(INVISIBLE));
                    btn_connect.setVisibility(View.VISIBLE);
                }
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    EventBus.getDefault().post(new BtnConnectVisibilityEvent(INVISIBLE));
                    btn_connect.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        btn_connect.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    EspressoButtonClicked(v);
                        //functionality to call when the view is touched
                        postRideRequestButtonAction();
                    }
                }
        );


        btn_prev_destinations = (Button) view.findViewById(com.dorterel.otto.R.id.btn_prev_destinations);

        btn_prev_destinations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            EspressoButtonClicked(v);
                // Each tap builds the list afresh from the five initial slots.
                posOffset = 0;
                prevDestinationStr = new String[]{" "," "," "," "," "};
                // Order matters: queryTrips fills slots from posOffset 0 and advances posOffset,
                // then queryLine appends after it, and may replace the array with a larger one
                // before the dialog gets it.
                queryTrips();
                queryLine();
                String dialogTitle = "Destinations";
                if (prevDestinationStr != null && prevDestinationStr.length > 0) {
                    // The dialog receives the final array, which may be the five-slot one or the
                    // expanded one.
                    GoNowPrevDialogList alertListFragment = GoNowPrevDialogList.newInstance(dialogTitle, prevDestinationStr);
                    alertListFragment.show(getFragmentManager(), DIALOG_TAG);
                } else {
                    alert(activity.getString(com.dorterel.otto.R.string.str_no_previous_trips_found));
                }
            }
        });


        cb_ride.setOnCheckedChangeListener(new ChoiceChangeListener());
        // Each radio button gets a listener that keeps its own flag in step with its checked state
        // and saves its choice as the now preference when it becomes checked.
        cb_ride.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ride_checked = isChecked;
                if (ride_checked) {
                    PrefUtils.setPrefNowChoice(VolleyApplication.getMyContext(), RIDE);
                }
            }
        });

        cb_taxi.setOnCheckedChangeListener(new ChoiceChangeListener());
        cb_taxi.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                taxi_checked = isChecked;
                if (taxi_checked) {
                    PrefUtils.setPrefNowChoice(VolleyApplication.getMyContext(), TAXI);
                }
            }
        });


        cb_either.setOnCheckedChangeListener(new ChoiceChangeListener());
        cb_either.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                either_checked = isChecked;
                if (either_checked) {
                    PrefUtils.setPrefNowChoice(VolleyApplication.getMyContext(), EITHER);

                }
            }
        });


        // Riders do not get the now card.
        if (PrefUtils.getPrefTypeToFind(VolleyApplication.getMyContext()).equals(RIDER)) {
            CardView now_view = (CardView) view.findViewById(com.dorterel.otto.R.id.now_view);
            now_view.setVisibility(View.GONE);
        }

        // Records the current time and date as the departure, fills the time and date buttons,
        // then clears espressoEditText through when.
        eventString = NOW;
        // set date & time to now
        justNOW();
        when(eventString);
    }

    /**
     * Makes the three radio buttons exclusive: checking one unchecks the other two, sets the
     * matching flag, sets aggregated_checked and stores the choice as the now preference.
     */
    class ChoiceChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changing the choice counts as leaving the text field, so later text changes do not
            // hide the connect button.
            editTextHASfocus = false;
            setBtnConnectVisibility(true);
            // Unchecking the other two buttons calls this listener again with isChecked false, so
            // only the true call updates the flags and preference.
            if (isChecked) {
                if (buttonView == cb_ride) {
                    cb_taxi.setChecked(false);
                    cb_either.setChecked(false);
                    ride_checked = true;
                    taxi_checked = false;
                    either_checked = false;
                    aggregated_checked = true;
                    PrefUtils.setPrefNowChoice(VolleyApplication.getMyContext(), RIDE);
                    EspressoCheckboxButtonClicked(RB_RIDE);
                }

                if (buttonView == cb_taxi) {
                    cb_ride.setChecked(false);
                    cb_either.setChecked(false);
                    ride_checked = false;
                    taxi_checked = true;
                    either_checked = false;
                    aggregated_checked = true;
                    PrefUtils.setPrefNowChoice(VolleyApplication.getMyContext(), TAXI);
                    EspressoCheckboxButtonClicked(RB_TAXI);
                }

                if (buttonView == cb_either) {
                    cb_taxi.setChecked(false);
                    cb_ride.setChecked(false);
                    ride_checked = false;
                    taxi_checked = false;
                    either_checked = true;
                    aggregated_checked = true;
                    PrefUtils.setPrefNowChoice(VolleyApplication.getMyContext(), EITHER);
                    EspressoCheckboxButtonClicked(RB_EITHER);
                }
            }
        }

        ////**************** Espresso call for Checkboxes *******************************
        private void EspressoCheckboxButtonClicked(String _buttonName) {
            // Logs a click statement for the radio id only when the bug-issue preference is on.
            if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
                Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + _buttonName + ")).perform(click());");
            }
        }
        //**************** end Espresso call for Checkboxes *******************************
    }


    private void setBtnConnectVisibility(boolean _visible) {
        if (_visible) {
            btn_connect.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new BtnConnectVisibilityEvent(INVISIBLE));
        } else {
            btn_connect.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new BtnConnectVisibilityEvent(INVISIBLE));
        }
    }

    private void postRideRequestButtonAction() {
        connectClickedAction();
    }

    private void connectClickedAction() {
        // A destination needs at least two characters; for example "A" has length 1 and gives the
        // please-enter-a-destination alert.
        if (et_destination.getText().toString().length() > 1) {
            // Stored before saving; requestTripmapWriteResponse, called from saveData, later
            // clears this preference again.
            PrefUtils.setPrefDestination(VolleyApplication.getMyContext(), et_destination.getText().toString());
            // In rider start-vicinity mode the radio choice is not checked, since the now card is
            // hidden for riders.
            if (PrefUtils.getPrefStartVicinityMode(VolleyApplication.getMyContext()).equals(RIDER)) {

                connectionClickedSave();
            } else {
                if (validRadioButton()) {
                    connectionClickedSave();
                } else {
                    alert(activity.getString(com.dorterel.otto.R.string.str_please_enter_a_destination));
                }
            }
        } else {
            alert(activity.getString(com.dorterel.otto.R.string.str_please_enter_a_destination));
        }
    }

    /**
     * saveData runs first, so the account row is updated or the trip inserted before gonow mode is
     * set and the destination activity starts.
     */
    private void connectionClickedSave() {
        saveData();
        PrefUtils.setPrefGonowMode(VolleyApplication.getMyContext(), true);

        Intent i = new Intent(VolleyApplication.getMyContext(), GoNowDestinationActivity.class);
        // The typed destination is passed under the DESTINATION key.
        i.putExtra(DESTINATION, et_destination.getText().toString());
        startActivity(i);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Registration is paired with the unregister in onDetach, so onEventMainThread handlers
        // only run while activity is set.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen name to the FabricLogEvent subscriber each time the fragment
        // resumes.
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
        // Starts the drop-down destinations request and the my-trips request; both use API classes
        // that take no callback here.
        requestGetGoNowDropDownResponse();
        // From now on, text typed by the user is eligible for Espresso logging.
        espressoEditText = true;

        // The stored now choice is restored only when no choice has been recorded in this
        // fragment.
        if (!aggregated_checked) {
            nowChoiceRadioButton();
        }

        requestApiMyTripsQueryResponse();
    }

    /**
     * Restores the radio flags from the saved now choice, "ride", "taxi" or "either"; any other
     * value, including an empty one, falls back to ride and writes RIDE back to preferences.
     */
    private void nowChoiceRadioButton() {
        String nowChoice = PrefUtils.getPrefNowChoice(VolleyApplication.getMyContext());
        // The branches uncheck the other buttons but set no button checked.
        if (nowChoice.equals(RIDE)) {
            cb_taxi.setChecked(false);
            cb_either.setChecked(false);
            ride_checked = true;
            taxi_checked = false;
            either_checked = false;
            aggregated_checked = true;
        } else if (nowChoice.equals(TAXI)) {
            cb_ride.setChecked(false);
            cb_either.setChecked(false);
            ride_checked = false;
            taxi_checked = true;
            either_checked = false;
            aggregated_checked = true;
        } else if (nowChoice.equals(EITHER)) {
            cb_taxi.setChecked(false);
            cb_ride.setChecked(false);
            ride_checked = false;
            taxi_checked = false;
            either_checked = true;
            aggregated_checked = true;
        } else {
            cb_taxi.setChecked(false);
            cb_either.setChecked(false);
            ride_checked = true;
            taxi_checked = false;
            either_checked = false;
            aggregated_checked = true;
            PrefUtils.setPrefNowChoice(VolleyApplication.getMyContext(), RIDE);
        }

        // Asks the three buttons to redraw after their checked states change.
        cb_ride.invalidate();
        cb_taxi.invalidate();
        cb_either.invalidate();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Logs the message as an Espresso toast check when the bug-issue preference is on, then shows
     * it as a long toast.
     */
    public void alert(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(activity, toastmsg,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Same as alert but with a short toast.
     */
    public void alerts(String toastmsg) {
        EspressoAlert(toastmsg);
        Toast.makeText(activity, toastmsg,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the departure to now: the time button shows "Now", onTimeFormat stores the current hour
     * and minute, and dateTimeSet stores today's date and fills the date button.
     */
    private void justNOW() {
        // when and date

        btn_time.setText(NOW1);
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DATE);
        onTimeFormat();
        Date date = new Date();
        dateTimeSet(date);
    }

    private void when(String _event) {
        // Clearing espressoEditText keeps the code's own text changes out of the Espresso log
        // until onResume sets it again.
        espressoEditText = false;
        et_destination.invalidate();
    }

    private void onTimeFormat() {
        Calendar datetime = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so midnight and noon, which give 0, are stored as "12";
        // 3 in the afternoon gives "3".
        depatureHour = String.valueOf(datetime.get(Calendar.HOUR) == 0 ? "12" : "" + datetime.get(Calendar.HOUR));


        // The minute is not zero-padded, so 7 minutes past the hour is stored as "7".
        departureMinute = String.valueOf(datetime.get(Calendar.MINUTE));

        PrefUtils.setPrefDepartureHour(VolleyApplication.getMyContext(), depatureHour);
        PrefUtils.setPrefDepartureMinute(VolleyApplication.getMyContext(), departureMinute);
    }

    private void onDateFormat(int year, int month, int day) {

        btn_date.setText(formattedMonth(month) + " " + String.valueOf(day));
        // Parts are joined without padding; for the fifth of March the date button reads "Mar 5"
        // and departureDate ends in "-3-5".
        departureDate = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
        PrefUtils.setPrefDepartureDate(VolleyApplication.getMyContext(), departureDate);
        // Each date write also resets the level preference to "5", which saveData passes on to
        // requestTripmapWriteResponse.
        PrefUtils.setPrefLevel(VolleyApplication.getMyContext(), "5");
        flashing_sign = true;

    }

    /**
     * Maps a month numbered 1 to 12 to its three-letter name; any other number gives an empty
     * string.
     */
    private String formattedMonth(Integer _month) {
        String month = "";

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

    public void dateTimeSet(Date date) {

        // "MM" yields a two-digit month from 01 to 12, so after parseInt March is 3, which matches
        // the 1-based numbering of formattedMonth.
        String intMonth = (String) DateFormat.format("MM", date);
        String year = (String) DateFormat.format("yyyy", date);
        String day = (String) DateFormat.format("dd", date);


        int currentYear, currentMonth, currentDay;
        currentYear = Integer.parseInt(year);
        currentMonth = Integer.parseInt(intMonth);
        currentDay = Integer.parseInt(day);
        onDateFormat(currentYear, currentMonth, currentDay);
    }

    private void saveData() {
        // Order of the save: remember the destination for the flasher screen, mark the address as
        // verified, run the tripmap write request, then update or insert in the provider.
        mySerial = PrefUtils.getprefSessionID(VolleyApplication.getMyContext());

        // save destination for flasher screen
        PrefUtils.setPrefDestFlasher(VolleyApplication.getMyContext(), String.valueOf(et_destination.getText()));

        // The Y value is what lets the ApiTripmapWriteResponseDone handler start the tripmap
        // serial update service.
        PrefUtils.setPrefAddressVerified(VolleyApplication.getMyContext(), Y);

        requestTripmapWriteResponse(PrefUtils.getPrefLevel(VolleyApplication.getMyContext()));

        // update the account row; insert the trip (trip_status 'a') if nothing was updated
        ContentResolver cr1 = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values1 = new ContentValues();

        // get session id
        mySerial = PrefUtils.getprefSessionID(VolleyApplication.getMyContext());

        values1.put("userserial", mySerial);
        values1.put("licstate", " ");
        str_where = "userserial = ?";
        // The session id is passed as a selection argument for the "?" placeholder; the count
        // returned tells whether any account row matched.
        int updateCount = cr1.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values1, str_where,
                new String[]{String.valueOf(mySerial)});
        // With no matching account row, a new trip row is inserted instead.
        if (updateCount == 0) {

            insertData();
        }
    }

    /**
     * Builds a trip row for the typed destination, with trip_status A, type R, source APP and the
     * departure date, hour and minute recorded by justNOW; most other columns get blank or zero
     * values.
     */
    private void insertData() {
        //insert
        ContentResolver cr2 = VolleyApplication.getMyContext().getContentResolver();
        ContentValues values = new ContentValues();

        values.put("userserial", mySerial);
        values.put("ids", Integer.valueOf(1464));
        values.put("serial", mySerial);
        values.put("sessionid", mySerial);
        values.put("tripmapserial", " ");
        values.put("partnerserial", " ");
        values.put("trip_status", A);
        values.put("message", " ");
        values.put("point", Double.valueOf(0));
        values.put("type", R);
        values.put("level", " ");
        values.put("groupcode", " ");
        values.put("ddatetime", Float.valueOf(0.00f));
        values.put("dcity", " ");
        values.put("dest", String.valueOf(et_destination.getText()));
        values.put("dlat", Double.valueOf(0));
        values.put("dlon", Double.valueOf(0));
        values.put("dstate", " ");
        values.put("exp", " ");
        values.put("expdisplay", " ");
        values.put("expdatetime", " ");
        values.put("expdatetimeraw", " ");
        values.put("fee", "0");
        values.put("istoday", "N");
        values.put("ocity", " ");
        values.put("olat", "0");
        values.put("olon", "0");
        values.put("ostate", " ");
        values.put("source", APP);
        values.put("subtitle", " ");
        values.put("subtitle1", " ");
        values.put("titleonmap", " ");
        values.put("departuredate", departureDate);
        values.put("departurehour", depatureHour);
        values.put("departureminute", departureMinute);

        Calendar mCalendar = new GregorianCalendar();


        // getRawOffset is the zone's standard offset from UTC in milliseconds, without daylight
        // saving.
        values.put("gmtoffset", mCalendar.getTimeZone().getRawOffset());

        values.put("pickupaddress1", " ");
        values.put("pickupaddress2", " ");
        values.put("pickupcity", " ");
        values.put("pickupstate", " ");
        values.put("pickupcomments", " ");
        values.put("recurring", "0");
        values.put("cancelled_timestamp", Float.valueOf(1.00f));
        values.put("deleted_timestamp", Float.valueOf(1.00f));
        values.put("completed_timestamp", Float.valueOf(1.00f));

        // get session id
        mySerial = PrefUtils.getprefSessionID(VolleyApplication.getMyContext());
        str_where = "userserial = '" + mySerial + "'";
        // The last path segment of the URI returned by the insert, usually the new row id, is
        // saved as the reserve trip key.
        PrefUtils.setPrefReserveTripKey(VolleyApplication.getMyContext(), cr2.insert(HONKDBProvider.CONTENT_URI_TRIPS, values).getLastPathSegment());

    }


    private void requestTripmapWriteResponse(String level) {
        Calendar mCalendar = new GregorianCalendar();
        ApiTripmapWriteResponse aTripmapWriteAuth = new ApiTripmapWriteResponse();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        int mGMTOffset = mTimeZone.getRawOffset();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(GMT), Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        java.text.DateFormat date = new SimpleDateFormat(Z);
        String localTime = date.format(currentLocalTime);

        Calendar cal = new GregorianCalendar();

        myLevel = "5";

        // connectClickedAction stores the destination in preferences before saveData, and this
        // line clears it again during the save.
        PrefUtils.setPrefDestination(VolleyApplication.getMyContext(), "");
    }

    /**
     * Called on the main thread when the tripmap write finishes.
     */
    public void onEventMainThread(ApiTripmapWriteResponseDone event) {
        // Check to see if address was verified
        if (PrefUtils.getPrefAddressVerified(VolleyApplication.getMyContext()).equals(Y)) {
            Intent intent = new Intent(VolleyApplication.getMyContext(), HONKdbTripmapSerialUpdateService.class);
            VolleyApplication.getMyContext().startService(intent);
            // mark as posted
            PrefUtils.setPrefAddressVerified(VolleyApplication.getMyContext(), POSTED);
        }
    }

    public void onEventMainThread(PostRideRequestBtnEvent event) {

        // A no-connection message is shown first; the contact-assistance message is shown in every
        // case, so a dropped connection produces two toasts.
        if (event.message.contains(activity.getString(com.dorterel.otto.R.string.str_internet_connection_unavailable))) {
            alert(event.message);
        }
        alert(activity.getString(com.dorterel.otto.R.string.str_your_trip_contact_otto_for_assistance));

    }

    /**
     * Only no-connection messages are shown; other Volley results are ignored here.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if (event.message.contains(activity.getString(com.dorterel.otto.R.string.str_internet_connection_unavailable))) {
            alert(event.message);
        }
    }

    /**
     * Lets another component trigger the same check-and-save path as tapping btn_connect.
     */
    public void onEventMainThread(BtnConnectClickEvent event) {
        connectClickedAction();
    }


    private boolean validRadioButton() {
        // Shows the select-an-option alert, with the keyboard hidden first, when no choice has
        // been recorded.
        if (!aggregated_checked) {
            hideFragmentKeyboard();
            alert(activity.getString(com.dorterel.otto.R.string.str_please_select_offer_a_ride_));
        }
        return aggregated_checked;
    }

    private void hideFragmentKeyboard() {
        // Uses getActivity rather than the stored activity to reach the input method service.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_destination.getWindowToken(), 0);
    }


    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {


        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Cancels the countdown and starts it again from the full 20000 ms.
     */
    public void onUserInteraction() {
        countDownTimer.cancel();
        countDownTimer.start();
    }


    private void requestApiMyTripsQueryResponse() {
        ApiMyTripsQueryResponse aMyTrips = new ApiMyTripsQueryResponse();
        // Requests the user's trips for the current session id.
        aMyTrips.apiMyTripsResponse(PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));
    }

    public void onEventMainThread(ChosenDestinationEvent event) {
        // Fills the destination field from the destination-flasher preference, which onViewCreated
        // clears and saveData sets.
        et_destination.setText(PrefUtils.getPrefDestFlasher(VolleyApplication.getMyContext()));
        et_destination.invalidate();
    }


    private void queryTrips() {
        Cursor query;

        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = new String[]{"distinct type"};
        // Matches flasher trips whose type starts with a rider, take or driver prefix in lower,
        // title or upper case; the first five characters are compared for rider and take and the
        // first six for driver.
        str_where = "Substr(type,1,5) IN('rider', 'Rider', 'RIDER', 'take ', 'Take ','TAKE ') OR Substr(type,1,6) IN('driver', 'Driver', 'DRIVER') ";

        query = cr.query(HONKDBProvider.CONTENT_URI_FLASHERTRIPS, projection, str_where, null, null);

        // Reset so that a query with no rows leaves rows at 0.
        rows = 0;

        if (query.getCount() > 0) {
            rows = query.getCount();

            // Position cursor at first row
            query.moveToFirst();


            // Loop to the last row
            while (!query.isAfterLast()) {

                // Only cursor positions 0 to 3 are copied. Position p goes to slot p + 1, and the
                // "Recent" header goes to slot 0 with the first row. With three rows, slot 0
                // holds the header, slots 1 to 3 hold destinations and posOffset grows by 4.
                if (query.getPosition() < 4) {
                    if (query.getPosition() == 0) {
                        prevDestinationStr[0] = "    ---   ---   ---    Recent    ---   ---   ---    ";
                        posOffset++;
                    }


                    // Removes the role prefix in any of the three cases, so "Rider to Airport"
                    // becomes "Airport".
                    String dest = query.getString(query.getColumnIndex("type"))
                            .replace("Driver to ", "").replace("driver to ", "").replace("DRIVER to ", "")
                            .replace("Rider to ", "").replace("rider to ", "").replace("RIDER to ", "")
                            .replace("Take to ", "").replace("take to ", "").replace("TAKE to ", "");
                    prevDestinationStr[query.getPosition() + 1] = dest;
                    posOffset++;
                }
                query.moveToNext();
            }

        }
        // Closed on every path, including when the query finds no rows.
        query.close();
    }

    // Adds on to previous recent trips (limit 4) items
    private void queryLine() {
        Cursor query1;

        ContentResolver cr2 = getActivity().getContentResolver();
        String[] projection2 = new String[]{"distinct destination"};
        // Reads every distinct line destination from the go-now destinations table, with no
        // selection.
        query1 = cr2.query(HONKDBProvider.CONTENT_URI_GONOWDESTINATIONS, projection2, null, null, null);

        rows = 0;
        isLine = false;

        if (query1.getCount() > 0) {
            rows = query1.getCount();
            isLine = true;

            // expand the array to hold new items
            expandPrevDestinationsStr();

            // If queryTrips found nothing, posOffset is 0, so this header lands in slot 0 and the
            // blank placeholder slots are dropped.
            prevDestinationStr[posOffset] = "    ---   ---   ---    Lines    ---   ---   ---    ";
            posOffset++;

            // Position cursor at first row
            query1.moveToFirst();

            // Loop to the last row
            while (!query1.isAfterLast()) {

                prevDestinationStr[posOffset] = query1.getString(query1.getColumnIndex("destination"));
                posOffset++;
                query1.moveToNext();
            }

        }
        query1.close();
    }

    /**
     * Sizes the list to hold posOffset entries, one header and the new rows. arraycopy copies the
     * posOffset entries filled so far. Slots past the copied ones stay null until queryLine fills
     * them.
     */
    public void expandPrevDestinationsStr() {
        // posOffset + rows + 1 leaves room for the copied entries, the header and one slot per
        // cursor row, so the loop in queryLine ends exactly at the last slot.
        String[] newArray = new String[posOffset + rows + 1];    // add 1 row for the "Lines" header
        System.arraycopy(prevDestinationStr, 0, newArray, 0, posOffset);  // copy the existing entries
        prevDestinationStr = newArray;
    }

    // request the drop-down destinations
    private void requestGetGoNowDropDownResponse() {
        // Starts the request for the drop-down destinations without waiting for a result.
        ApiGoNowDropDownResponse aGetGoNowDropDown = new ApiGoNowDropDownResponse();
        aGetGoNowDropDown.apiGoNowDropDownResponse();
    }


    ////**************** Espresso call for Buttons *******************************
    private void EspressoButtonClicked(View v) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            // Strips the package prefix from the resource name, so
            // "com.dorterel.otto:id/btn_connect" is logged as btn_connect.
            String IdAsString = v.getResources().getResourceName( v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(click());");
        }
    }

    ////**************** Espresso call for EditText *******************************
    private void EspressoEditText(EditText _edittext) {
        // Logs a typeText statement with the field's id and current text only when the bug-issue
        // preference is on and the text was typed after onResume.
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext()) && espressoEditText) {
            String IdAsString = _edittext.getResources().getResourceName( _edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id." + IdAsString + ")).perform(typeText(\"" + _edittext.getText().toString() + "\"));");
        }
    }

    private void EspressoBack() {
        // Logs a back press followed by a one-second sleep statement, each behind its own check of
        // the bug-issue preference.
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }

        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            // Logs a marker comment naming this fragment when the bug-issue preference is on.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
        }
    }

    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            // Logs a toast check with the exact message shown, so the recorded test expects the
            // same text.
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
        }
    }
}
