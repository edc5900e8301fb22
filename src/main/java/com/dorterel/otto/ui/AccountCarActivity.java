/*
 * Shows and edits the vehicle record (plate, state, description and car photo) for the user serial
 * held in preferences. The record is read from the local account content provider through a cursor
 * loader and sent to the server through API wrapper classes. onResume registers on EventBus,
 * starts a car query and restarts the loader. onLoadFinished fills the fields and asks for the
 * photo URL, which Picasso then loads. Saving updates the local row, or inserts one if none
 * matched, then posts a sticky model and starts the add-car API call. A new photo comes back as a
 * ReturnPhotoEvent with a Base64 image in preferences; it is written to a JPEG in the Download
 * folder and uploaded as multipart form data, with a preference photo state (1 requested, 2
 * uploaded, 0 cancelled) ensuring a single upload.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.easyvolley.Request;
import com.android.easyvolley.RequestQueue;
import com.android.easyvolley.Response;
import com.android.easyvolley.VolleyError;
import com.android.easyvolley.toolbox.StringRequest;
import com.android.easyvolley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiAddCarWriteResponse;
import com.dorterel.otto.modelinterfaces.ApiCarQueryResponse_GetCar;
import com.dorterel.otto.modelinterfaces.ApiPhotoURLQueryResponse_GetCarPhoto;
import com.dorterel.otto.modelinterfaces.ApiPhotoWriteResponse_AddPic;
import com.dorterel.otto.models.AddCarWriteDatumModel;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiAddCarWriteResponseDone;
import com.dorterel.otto.util.eventbus.ApiCarQueryResponseDone_GetCar;
import com.dorterel.otto.util.eventbus.ApiPhotoURLQueryRespDone_GetCarPhoto;
import com.dorterel.otto.util.eventbus.ApiPhotoWriteResponseDone_AddPic;
import com.dorterel.otto.util.eventbus.ReturnPhotoEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements LoaderCallbacks so getLoaderManager().restartLoader(0, null, this) calls back into
 * onCreateLoader and onLoadFinished. It implements OnClickListener only to log clicks; the buttons
 * in onCreate set their own anonymous listeners.
 */
public class AccountCarActivity extends MyActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
    /**
     * Used as the Flurry event name, the Crashlytics log tag, the Volley request tag and the
     * content description in the Espresso log lines.
     */
    private static final String TAG = AccountCarActivity.class.getSimpleName();
    public static final String CAMERA = "Camera";
    public static final String BACK = "back";
    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String CONNECTION = "Connection";
    public static final String KEEP_ALIVE = "Keep-Alive";
    public static final String ENCTYPE = "ENCTYPE";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String USER_AGENT = "User-Agent";
    public static final String POST = "POST";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    public static final String MULTIPART_FORM_DATA_BOUNDARY = "multipart/form-data; boundary=";
    public static final String ANDROID_MULTIPART_HTTP_CLIENT_1_0 = "Android Multipart HTTP Client 1.0";
    public static final String CONTENT_DISPOSITION_FORM_DATA_NAME = "Content-Disposition: form-data; name=\"";
    public static final String CONTENT_TYPE_TEXT_PLAIN = "Content-Type: text/plain";
    public static final String CONTENT_TRANSFER_ENCODING_BINARY = "Content-Transfer-Encoding: binary";
    public static final String SESSIONID = "sessionid";
    public static final String TYPE = "type";
    public static final String FILENAME = "filename";
    public static final String PASSWORD = "password";
    public static final String CONTENT_TYPE1 = "Content-Type: ";
    public static final String MIME_TYPE = "mimeType";
    public static final String IMAGE_JPEG = "image/jpeg";
    public static final String IMAGE = "image";
    public static final String DROIDCAR_JPG = "droidcar.jpg";
    public static final String CAR = "car";
    public static final String DEMO = "demo";
    public static final String ET_LICPLATE = "et_licplate";
    public static final String ET_CAR_DESCRIPTION = "et_car_description";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static final int CAMERA_PIC_REQUEST1 = 0;
    /**
     * Spinner position that setInitialState restores; the search-state position preference is
     * reset to 0 at the same time.
     */
    public static final int DEFAULT_POSITION = 1;
    private static final String CAR_PHOTO = "car";
    private static final String DROIDSERIOUS_PHOTO = "droidselfie";
    private static final String USER_PHOTO = "droid";
    private static final String DROIDLICENSE_PHOTO = "droidid";
    private static final String DROIDPLATE_PHOTO = "droidplate";
    private static final String DROIDPARTNER_PHOTO = "droidpartner";
    public static final String DOWNLOAD = "/Download/";
    public static final String DOWNLOAD_DROIDCAR_JPG = "/Download/droidcar.jpg";
    public static final String CANCEL = "CANCEL";
    public static final String NOTDONE = "notdone";
    /**
     * Two-letter value treated as "no state chosen": writeInstanceState clears the search-state
     * preferences for it, and the save paths send two spaces in its place.
     */
    public static final String ST = "St";
    /**
     * activity_mode value in which a valid save also closes the screen straight away.
     */
    public static final String CARREQUIRED = "carrequired";
    public static final String WHICH_CAMERA = "whichCamera";
    /**
     * Adapter over R.array.state_array; getIndex and myOnItemSelectedListener use only the first
     * two characters of each of its items.
     */
    protected ArrayAdapter<CharSequence> mAdapter;
    /**
     * Selected spinner position, written by myOnItemSelectedListener and by readInstanceState, and
     * saved to preferences by writeInstanceState.
     */
    protected int mPos;
    /**
     * Two-letter code of the selected spinner item, for example "NY" for an item starting with
     * "NY".
     */
    protected String mSelection;
    private Bundle extras;
    private EditText et_licplate;
    private EditText et_car_description;
    private ImageView iv_car_photo;
    private String smokeincarValue;
    private String genderValue;
    private Button btn_save;
    private Button btn_change_photo;
    private String mySerial;
    /**
     * Static, so it is shared by every instance of this activity; each user rebuilds it from the
     * current serial right before use.
     */
    private static String str_where;
    /**
     * Replaced by a new, unshown dialog in requestAPIPhotoURLReadResponse, so the dismiss calls
     * made after that point act on the newer dialog.
     */
    private ProgressDialog progress;
    public static final String N = "N";
    private String prefUser;
    private String picturePath;
    private Activity activity;
    Context context;
    /**
     * Form fields for the loopj client, filled in encodeImagetoString's onPostExecute and sent by
     * makeHTTPCall_old.
     */
    RequestParams params = new RequestParams();
    String filename;
    /**
     * Becomes true only when the password dialog accepts input; it is reset to false on each
     * change-photo click and before each dialog is shown.
     */
    private boolean goodPassword = false;
    /**
     * True from onResume's car query until a response or a network-error event arrives, so the
     * query handler can tell that it is answering this resume.
     */
    private boolean multipleRequests = false;
    /**
     * Keeps RetrievingUserPhoto to a single Picasso load of the server photo per activity
     * instance.
     */
    private boolean networkImageSet = false;
    /**
     * photoTouched and photoUnTouched are always set together as opposites: touched once a local
     * photo is shown, untouched after a cancel.
     */
    private boolean photoTouched = false;
    private boolean photoUnTouched = true;
    /**
     * Both load-image codes are 1; onActivityResult compares the request code against
     * RESULT_LOAD_IMG.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private View myView;
    private String pathToImageFile = "";
    private String aType = "";
    private String aResult = "";
    private int exifOrientation = 0;
    /**
     * Same relative path as DOWNLOAD_DROIDCAR_JPG; sendPostRequest appends it to the external
     * storage root.
     */
    private static String carpic = "/Download/droidcar.jpg";
    private static int RESULT_LOAD_IMG = 1;
    byte[] byte_arr;
    private String activity_mode;
    String encodedString;
    /**
     * Bitmap that encodeImagetoString compresses and encodes; onActivityResult sets it from the
     * ImageView drawable.
     */
    Bitmap bitmap_iv_car_photo = null;
    /**
     * Equals 144; getResizedBitmap and calculateInSampleSize declare locals of the same name,
     * which shadow this field.
     */
    private static int width = 144 * 1;
    private String whichPhoto = USER_PHOTO;
    /**
     * Last bitmap shown from the Base64 preference image, taken by postPhoto and
     * PhotoEventIsReturning.
     */
    private Bitmap HoldCameraPhoto;
    /**
     * A new queue is created on every makeHTTPCall rather than reused.
     */
    private RequestQueue mRequestQueue;

    private Toolbar toolbar;
    /**
     * Filled from dimension resources each time myRotate runs.
     */
    private int mDstWidth;
    private int mDstHeight;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerList;
    /**
     * Gates every Crashlytics and Espresso log line; it is read in onCreate and read again in each
     * onResume.
     */
    private boolean pref_bug_issue;
    private View fabButton;
    private View fab_home;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Logs a Flurry event named after this class each time the activity is created.
        FlurryAgent.logEvent(TAG);
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        picturePath = "";
        mySerial = PrefUtils.getprefUserSerial(getBaseContext());
        // Clearing the stored Base64 car image makes onResume's length > 30 test fail until a new
        // photo is stored after this point.
        PrefUtils.setPrefCarImage(getBaseContext(), "");
        // activity_mode is read from the launching intent, which is kept when the activity is
        // recreated from saved state.
        extras = getIntent().getExtras();
        // Without extras the mode is a single space, which never equals CARREQUIRED, so a save
        // leaves the screen open.
        if(extras == null) {
            activity_mode=" ";
        } else {
            activity_mode = extras.getString(ACTIVITY_MODE);
        }

        if( pref_bug_issue) {
            Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
        }

        setContentView(R.layout.activity_account_car);

        myView = findViewById(R.id.rootlayout);
        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
        rootlayout.requestFocus();
        // Built here but not shown; every later dismissal first checks isShowing, so dismissing a
        // dialog that was never shown is skipped.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading_vehicle_info));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        et_licplate=(EditText)findViewById(R.id.et_licplate);
        et_licplate.addTextChangedListener(new EspressoTextWatcher(et_licplate));
        et_car_description=(EditText)findViewById(R.id.et_car_description);
        et_car_description.addTextChangedListener(new EspressoTextWatcher(et_car_description));
        iv_car_photo=(ImageView)findViewById(R.id.iv_smile_photo);
        btn_change_photo=(Button)findViewById(R.id.btn_smile_photo);
        Spinner spinner = (Spinner) findViewById(R.id.spin_state);
        mAdapter = ArrayAdapter.createFromResource(this, R.array.state_array,
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mAdapter);
        // setup item selection listener
        AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this, mAdapter);
        spinner.setOnItemSelectedListener(spinnerListener);
        /*****************************************************************************************/
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.str_account_info_car_paren);
        btn_save=(Button)findViewById(R.id.btn_save);

        btn_change_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                goodPassword = false;
                // Photo state 1 marks that a photo was requested; PhotoEventIsReturning and
                // encodeImagetoString start an upload only while it is 1, and they move it to 2.
                PrefUtils.setPrefCarPhotoState(getBaseContext(), 1);
                // A counter value below 8888 sends the user through the password dialog first; any
                // other value opens the camera screen directly.
                if(PrefUtils.getPrefFirstCarPhoto(getBaseContext()) < 8888) {
                    textDialog(getString(R.string.str_please_enter_your_password), "");
                } else {
                    takeAPhoto(CAR_PHOTO);
                    // Decrements the counter with a floor of 1: 8888 becomes 8887, so the next
                    // click asks for the password; 2 becomes 1; 1 stays 1.
                    PrefUtils.setPrefFirstCarPhoto(getBaseContext(), PrefUtils.getPrefFirstCarPhoto(getBaseContext()) - 1 >= 2 ? PrefUtils.getPrefFirstCarPhoto(getBaseContext()) - 1 : 1);
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EspressoButtonClicked(v);
                // Validation runs twice. In carrequired mode a valid form starts the save and then
                // finishes at once, without waiting for ApiAddCarWriteResponseDone.
                if (ValidateScreenData()) requestSaveData();
                if (ValidateScreenData() && CARREQUIRED.equals(activity_mode)) {
                    finish();
                }
            }
        });
        // Must run before the next line, because it assigns mDrawerList, which the settings icon
        // lookup depends on.
        CreateDrawerList();
        // setup drawer items
        ImageView settings = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
        settings.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());
        /*********************************************************************************/
        fabButton = findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // enlarge the fab's hit area vertically
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                fabButton.getHitRect(rect);
                rect.top -= 25;    // increase top hit area
                rect.bottom += 25; // increase bottom hit area
                // A parent holds one TouchDelegate, so this would replace any delegate that
                // another child had set on the same parent.
                parent.setTouchDelegate(new TouchDelegate(rect, fabButton));
            }
        });
        fabButton.setOnClickListener(fabClickListener);
        Utils.configureFab(fabButton);

        fab_home = findViewById(R.id.fab_home);
        fab_home.setOnClickListener(fabHomeClickListener);
        Utils.configureFab(fab_home);
    }

    private void CreateDrawerList()
    {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Ties the drawer to the toolbar's navigation icon; syncState sets the icon to match the
        // drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,toolbar,R.string.drawer_open,R.string.drawer_close);
        actionBarDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        mDrawerList = (LinearLayout)findViewById(R.id.drawerList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // (this one included) are finished and the existing MainActivity comes to the
                // front.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                AccountCarActivity.this.overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                AccountCarActivity.this.overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EspressoDrawerButtonClicked(v);
                // Log off only overwrites the serial and session id with "demo" and stays on this
                // screen; textDialog rejects "demo" as a password.
                PrefUtils.setPrefUserSerial(getBaseContext(), DEMO);
                PrefUtils.setPrefSessionID(getBaseContext(), DEMO);
            }
        });
        mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EspressoDrawerButtonClicked(v);
                // Closes only this activity; the rest of the back stack remains.
                finish();
            }
        });
        mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                AccountCarActivity.this.overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
        mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EspressoDrawerButtonClicked(v);
                Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
                startActivity(i);
                AccountCarActivity.this.overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Posts a FabricLogEvent named "photo" plus the class name to whichever subscriber handles
        // Fabric logging.
        EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
        pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
        if( pref_bug_issue) {
            EspressoResume();
        }
        PrefUtils.setPrefLastActivity(getBaseContext(), AccountCarActivity.class.getSimpleName());
        try {
            // registerSticky immediately delivers the last sticky event of each subscribed type.
            // Registering an already registered object throws, and the catch absorbs that so
            // onResume continues.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads the origin-state spinner code and position from preferences into mSelection and
        // mPos.
        readInstanceState(this);
        // Set before the request starts, so the response handler finds it true.
        multipleRequests = true;
        requestCarQueryResponse();
        getSupportActionBar().setTitle(getString(R.string.str_otto));
        // Discards the previous loader result and calls onCreateLoader again, so the query uses
        // the serial held now.
        getLoaderManager().restartLoader(0, null, AccountCarActivity.this);
        // A stored Base64 image runs far longer than 30 characters; the empty value written in
        // onCreate fails this test, so only a photo stored after onCreate is shown and posted.
        if(PrefUtils.getPrefCarImage(getBaseContext())!=null && PrefUtils.getPrefCarImage(getBaseContext()).length()>30 ) {
            iv_car_photo.setImageBitmap(decodeBase64(PrefUtils.getPrefCarImage(getBaseContext())));
            postPhoto();
        }
    }

    /**
     * Decodes the Base64 preference image into the ImageView, raises the image-changed flag and
     * keeps the shown bitmap. The cast works because setImageBitmap wraps the bitmap in a
     * BitmapDrawable.
     */
    private void postPhoto()
    {
        /***** PRESERVE CAMERAPHOTO VALUES AFTER ONSAVEINSTANCE, ETC  **/
        photoUnTouched = false;
        photoTouched = true;

        PrefUtils.setPrefCarImageChanged(getBaseContext(),true);
        iv_car_photo.setImageBitmap(decodeBase64(PrefUtils.getPrefCarImage(getBaseContext())));

        Drawable myCameraPhoto = iv_car_photo.getDrawable();
        BitmapDrawable bitmapDrawable = (BitmapDrawable) myCameraPhoto;
        HoldCameraPhoto = bitmapDrawable.getBitmap();
    }
//*******************************************************************************************
    private void requestCarQueryResponse()
    {
        // Only the session id is passed; the ApiCarQueryResponseDone_GetCar handler below clears
        // the multipleRequests flag that onResume set before this call.
        ApiCarQueryResponse_GetCar aCar = new ApiCarQueryResponse_GetCar();
        aCar.apiCarResponse(PrefUtils.getprefSessionID(getBaseContext()));
    }
//*******************************************************************************************
    @Override
    protected void onPause()
    {
        // Spinner state is written before unregistering; unregister pairs with registerSticky in
        // onResume, so no bus events reach this screen while it is paused.
        writeInstanceState(this);
        EventBus.getDefault().unregister(this);
        super.onPause();
        if( pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
    }

    /**
     * Resets the spinner position to 1 and clears the search-state code and position preferences.
     */
    public void setInitialState()
    {
        mPos = DEFAULT_POSITION;
        PrefUtils.setPrefSearchState(getBaseContext(), "");
        PrefUtils.setPrefSearchStatePOS(getBaseContext(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        //call methods to save off your data here
        super.onSaveInstanceState(savedInstanceState);
        // An empty field is saved as "", so onRestoreInstanceState always finds a non-null string
        // for both keys.
        if(et_licplate.getText().length()>0) {
            savedInstanceState.putString(ET_LICPLATE, et_licplate.getText().toString());
        } else savedInstanceState.putString(ET_LICPLATE, "");
        if(et_car_description.getText().length()>0) {
            savedInstanceState.putString(ET_CAR_DESCRIPTION, et_car_description.getText().toString());
        } else savedInstanceState.putString(ET_CAR_DESCRIPTION, "");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        //get the data from savedInstanceState
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState.getString(ET_LICPLATE)!=null){
            et_licplate.setText(savedInstanceState.getString(ET_LICPLATE));}
            if(savedInstanceState.getString(ET_CAR_DESCRIPTION)!=null) {
                et_car_description.setText(savedInstanceState.getString(ET_CAR_DESCRIPTION));
            }
    }

    //saved state -get
    public boolean readInstanceState(Context c)
    {
        // Reads the origin-state pair of preferences; writeInstanceState writes the search-state
        // pair.
        mSelection = PrefUtils.getPrefOriginState(c);
        mPos = PrefUtils.getPrefOriginStatePOS(c);
        return true;
    }

    //saved state -set
    public boolean writeInstanceState(Context c)
    {
        // For mSelection "CA" it writes "CA" and mPos; for "St" it writes "" and 0; a
        // one-character value or null writes nothing. The substring keeps at most two characters.
        if (mSelection != null) {
            if (!mSelection.equals(ST)) {
                if (mSelection.length() > 1) {
                    PrefUtils.setPrefSearchState(c, mSelection.substring(0, 2));
                    PrefUtils.setPrefSearchStatePOS(c, mPos);
                }
            } else {
                PrefUtils.setPrefSearchState(c, "");
                PrefUtils.setPrefSearchStatePOS(c, 0);
            }
        }
        return true;
    }

    // create a getter/setter method for spinner selected item position
    // we need these methods to pull info out of this activity
    public int getSpinnerPosition()
    {
        // These accessors give other code access to the spinner state held in mPos and mSelection.
        return mPos;
    }
    public void setSpinnerPosition(int pos)
    {
        mPos = pos;
    }
    // create a getter/setter method for spinner selected item
    public String getSpinnerSelection()
    {
        return mSelection;
    }
    public void setSpinnerSelection(String selection)
    {
        mSelection = selection;
    }
//*******************************************************************************************
    public void onEventMainThread(ApiCarQueryResponseDone_GetCar event)
    {
        // The dialog is dismissed whatever the outcome of the query.
        if (progress != null) {
            if (progress.isShowing()) progress.dismiss();
        }
        // A "notdone" message skips the reload; any other message restarts the loader so the
        // fields show the row as the query left it.
        if (!event.message.equals(NOTDONE)) {
            getLoaderManager().restartLoader(0, null, AccountCarActivity.this);
            // Only the first response after onResume reads the car-photo path preference; the flag
            // is then cleared on every path.
            if(multipleRequests) {
                picturePath = PrefUtils.getprefCarPhoto(getBaseContext());
                multipleRequests = false;
                if (picturePath!=null && picturePath.length() > 2  &&  !PrefUtils.getPrefCarImageChanged(getBaseContext())) {
                }
            }
        }
        multipleRequests = false;
    }
    public void onEventMainThread(ApiPhotoWriteResponseDone_AddPic event)
    {
        if (progress != null || progress.isShowing()) {
            progress.dismiss();
        }
        // Reports the finished photo write with a long toast.
        alert(getString(R.string.str_photo_has_been_saved));
        multipleRequests = false;
    }
    public void onEventMainThread(VolleyReturnEvent event)
    {
        if (progress != null || progress.isShowing()) {
            progress.dismiss();
        }
        // A message containing the connection-unavailable text is shown as a toast and then closes
        // this screen; any other message only clears the flag.
        if (event.message.contains("Internet connection unavailable.")) {
            alert(event.message);
            this.finish();
        }
        multipleRequests = false;
    }

    public void onEventMainThread(ReturnPhotoEvent event)
    {
        PhotoEventIsReturning(event);
    }
    /**
     * CANCEL resets the photo state to 0, marks the photo untouched and asks the server for the
     * stored photo URL again. Any other message shows the Base64 preference image and, while the
     * state is 1 and the image-changed flag is set, starts one upload.
     */
    private void PhotoEventIsReturning(ReturnPhotoEvent event)
    {
        if (event.message.equals(CANCEL)) {
                PrefUtils.setPrefCarPhotoState(getBaseContext(), 0);
                /***** PRESERVE CAMERAPHOTO VALUES AFTER ONSAVEINSTANCE, ETC  **/
                photoTouched = false;
                photoUnTouched = true;
                requestAPIPhotoURLReadResponse();
        } else {
            /***** PRESERVE CAMERAPHOTO VALUES AFTER ONSAVEINSTANCE, ETC  **/
            photoUnTouched = false;
            photoTouched = true;
            PrefUtils.setPrefCarImageChanged(getBaseContext(), true);
            iv_car_photo.setImageBitmap(decodeBase64(PrefUtils.getPrefCarImage(getBaseContext())));
            Drawable myCameraPhoto = iv_car_photo.getDrawable();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) myCameraPhoto;
            HoldCameraPhoto = bitmapDrawable.getBitmap();
            if (PrefUtils.getPrefCarPhotoState(getBaseContext()) == 1 && PrefUtils.getPrefCarImageChanged(getBaseContext())) {
                // The state moves to 2 before params4makeHTTPCall runs, so that method's
                // state-equals-1 check fails here and the upload starts only from the makeHTTPCall
                // call below.
                PrefUtils.setPrefCarPhotoState(getBaseContext(), 2);
                PrefUtils.setPrefImageSource(getBaseContext(), CAMERA);
                encodedString = PrefUtils.getPrefCarImage(getBaseContext());
                params4makeHTTPCall();
                // An empty path makes setPhoto decode the preference image and write droidcar.jpg,
                // which must exist before makeHTTPCall attaches that file.
                setPhoto("");
                makeHTTPCall();
            }
            // Redraws the root view after the ImageView bitmap has changed.
            myView.invalidate();
        }
    }
//*******************************************************************************************
    public void alert(String toastmsg)
    {
        // Each message is first written to the Espresso log and then shown as a long toast on the
        // application context, so the toast does not depend on this activity.
        EspressoAlert(toastmsg);
        Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
    }
//*******************************************************************************************
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Column names of the account table served by HONKDBProvider; onLoadFinished reads only
        // userserial, licplate, licstate, car_description and car_image_url.
        String[] projection = new String[]{
                "_id",
                "userserial",
                "firstname",
                "lastname",
                "phone",
                "userstatus",
                "cleanrating",
                "courtesyrating",
                "paidrating",
                "email",
                "gender",
                "smokes",
                "comments",
                "emailconf",
                "ccconf",
                "image_url",
                "car_description",
                "validpic",
                "car_image_url",
                "car_validpic",
                "licplate",
                "licstate"
        };
        mySerial = PrefUtils.getprefUserSerial(getBaseContext());
        // The serial is placed inside single quotes: serial demo gives userserial = 'demo', with
        // no selection arguments.
        str_where = "userserial = '" + mySerial + "'";
        CursorLoader loader = new CursorLoader(this,
                HONKDBProvider.CONTENT_URI_ACCOUNT,
                projection,
                str_where,
                null, null);
        return loader;
    }
//*******************************************************************************************
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Only the first matching row is used. With no rows, myState stays "" and the spinner ends
        // on position 0.
        int queryCursorCount = cursor.getCount();
        String myState = "";
        if (queryCursorCount > 0)
        {
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex("userserial"));
            /***********************************************************/
            et_licplate.setText(cursor.getString(cursor.getColumnIndex("licplate")));
            myState = cursor.getString(cursor.getColumnIndex("licstate"));
            et_car_description.setText(cursor.getString(cursor.getColumnIndex("car_description")));
            if (cursor.getString(cursor.getColumnIndex("car_image_url")) != null) {
            }
            /***********************************************************/
            if (progress != null) {
                if (progress.isShowing()) { progress.dismiss(); }
            }
            // This call replaces progress with a new, unshown dialog, so the dismissal just below
            // checks that new dialog.
            requestAPIPhotoURLReadResponse();
        }
        if (progress != null) {
            if (progress.isShowing()) { progress.dismiss(); }
        }
            // if value in spinner is nn then select nn
        int spinnerPOS;
        Spinner restoreSpinner = (Spinner) findViewById(R.id.spin_state);
        // getIndex returns 0 when nothing matches, so an empty or unknown state shows the first
        // spinner item.
        spinnerPOS = getIndex(restoreSpinner, myState);
        restoreSpinner.setSelection(spinnerPOS);
    }
//*******************************************************************************************
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Starts a new load as soon as the old cursor is released.
        loader.forceLoad();
    }
//*******************************************************************************************
// getIndex function for spinner -- takes in a spinner and a string
private int getIndex(Spinner spinner, String myString)
{
    int index = 0;
        for (int i=0;i<spinner.getCount();i++){
    spinner.getItemAtPosition(i).toString();
    if (spinner.getItemAtPosition(i).toString().substring(0,2).equalsIgnoreCase(myString)){
        index = i;
        break;
        }
    }
    return index;
}
//*******************************************************************************************
    private void requestSaveData()
    {
        // The local row is written before the server request starts, so the screen keeps the edits
        // even if the request fails.
        alert(getString(R.string.str_saving_your_vehicle_information));
        saveData();
        requestApiAddCarWriteResponse();
    }
//*******************************************************************************************
    private void requestApiAddCarWriteResponse()
    {
        ApiAddCarWriteResponse aApiAddCarWriteResponse = new ApiAddCarWriteResponse();
        AddCarWriteDatumModel addcarwriteDatumModel = new AddCarWriteDatumModel();
        addcarwriteDatumModel.setSessionid(PrefUtils.getprefSessionID(getBaseContext()));
        addcarwriteDatumModel.setPassword(PrefUtils.getprefPassword(getBaseContext()));
        addcarwriteDatumModel.setPlate(et_licplate.getText().toString());
        // The placeholder "St" is sent as two spaces; any other edit-state value is sent
        // unchanged.
        addcarwriteDatumModel.setState(PrefUtils.getPrefEditState(getBaseContext()).equals("St")?"  ":PrefUtils.getPrefEditState(getBaseContext()));
        addcarwriteDatumModel.setDescr(et_car_description.getText().toString());
        String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        // Always points at the droidcar.jpg file in the Download folder, whether or not a photo
        // has been saved there.
        addcarwriteDatumModel.setPic(baseDir + DOWNLOAD_DROIDCAR_JPG);
        // Posted as a sticky event before the API call starts, so a subscriber that registers
        // later still receives the model.
        EventBus.getDefault().postSticky(addcarwriteDatumModel);
        aApiAddCarWriteResponse.apiAddCarWriteResponse();
    }
//*******************************************************************************************
    public void onEventMainThread(ApiAddCarWriteResponseDone event)
    {
        if ( progress != null ) {
            if (progress.isShowing()) { progress.dismiss();  }
        }
        // The dialog is dismissed, if shown, and the saved message toasted.
        alert(getString(R.string.str_your_vehicle_information_has_been_saved));
    }
//*******************************************************************************************
    private void saveData()
    {
        // Updates the row matching the current serial. car_image_url is reset to a space and
        // car_validpic to N on every save; zero updated rows falls through to insertData.
        ContentResolver cr1 = getContentResolver();
        ContentValues values1 = new ContentValues();
        mySerial = PrefUtils.getprefUserSerial(getBaseContext());
        values1.put("userserial", mySerial);
        values1.put("licplate", et_licplate.getText().toString());
        values1.put("licstate", PrefUtils.getPrefEditState(getBaseContext()).equals("St")?"  ":PrefUtils.getPrefEditState(getBaseContext()));
        values1.put("car_description", et_car_description.getText().toString());
        values1.put("car_image_url", " ");
        values1.put("car_validpic", N);
        str_where = "userserial = '" + mySerial + "'";
        int updateUserCursor = 0;
        updateUserCursor = cr1.update(HONKDBProvider.CONTENT_URI_ACCOUNT_UPDATE, values1, str_where, null);
        if (updateUserCursor == 0) { insertData(); }
    }
//*******************************************************************************************
    private void insertData()
    {
        // Builds a whole account row: text columns default to a single space and numeric ones to
        // 0. Gender and smokes come from fields that only checkSwitchValues fills. The insert goes
        // to CONTENT_URI_ACCOUNT, while the update used the separate _UPDATE URI.
        ContentResolver cr2 = getContentResolver();
        ContentValues values = new ContentValues();
        values.put("userserial", mySerial);
        values.put("ids", 1464);
        values.put("firstname"," ");
        values.put("lastname", " ");
        values.put("phone", " ");
        values.put("userstatus", " ");
        values.put("phoneconf", " ");
        values.put("cleanrating", 0);
        values.put("courtesyrating", 0);
        values.put("paidrating", 0);
        values.put("email", " ");
        values.put("gender", genderValue);
        values.put("smokes", smokeincarValue);
        values.put("comments", " ");
        values.put("emailconf", " ");
        values.put("ccconf", " ");
        values.put("image_url", " ");
        values.put("validpic", N);
        values.put("car_image_url", " ");
        values.put("car_validpic", " ");
        values.put("car_description", et_car_description.getText().toString());
        values.put("licplate", et_licplate.getText().toString());
        values.put("licstate", PrefUtils.getPrefEditState(getBaseContext()).equals("St")?"  ":PrefUtils.getPrefEditState(getBaseContext()));
        values.put("conf", " ");
        values.put("fulldescription", " ");
        values.put("lastinitial", " ");
        values.put("memberdate", " ");
        values.put("olat", 0.000);
        values.put("olon", 0.000);
        values.put("paymentconf", " ");
        values.put("pickupaddress1", " ");
        values.put("pickupcity", " ");
        values.put("pickupstate", " ");
        values.put("profile", " ");
        values.put("rating", " ");
        values.put("reservationstatus", " ");
        str_where = "userserial = '" + mySerial + "'";
        cr2.insert(HONKDBProvider.CONTENT_URI_ACCOUNT, values);
        // Shows a second saving toast, after the one from requestSaveData.
        alert("Saving your vehicle information.");
    }
//*******************************************************************************************

    private void checkSwitchValues() {
        // Fills in "M" and "N" when the values are null or empty, leaving non-empty values as they
        // are.
        if (genderValue == null || genderValue.length()==0) { genderValue = "M";}
        if (smokeincarValue == null || smokeincarValue.length()==0) { smokeincarValue = "N"; }
    }

//*******************************************************************************************
    private void requestAPIPhotoURLReadResponse() {
        // Starts the car photo URL query with the session id and false. The new dialog built below
        // is never shown here; it replaces the field for the later dismiss calls.
        ApiPhotoURLQueryResponse_GetCarPhoto apiphotoURLQueryResponseGetCarPhoto = new ApiPhotoURLQueryResponse_GetCarPhoto();
        apiphotoURLQueryResponseGetCarPhoto.apiPhotoURLQueryCarResponse(PrefUtils.getprefSessionID(getBaseContext()), false);
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_getting_photo));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
    }
//*******************************************************************************************
    public void onEventMainThread(ApiPhotoURLQueryRespDone_GetCarPhoto event)
    {
        // The URL comes from the car-image-URL preference, not from the event object.
        RetrievingUserPhoto(PrefUtils.getPrefCarImageURL(getBaseContext()));

        if (progress != null) {
            if (progress.isShowing()) { progress.dismiss(); }
        }
    }
//*******************************************************************************************
    private void RetrievingUserPhoto(String url) {
        url = url.replace("http:", "https:");
        if (url.contains("--")) {
            url = "";
        }
        if (url != null && url.length()> 5) {
            if (!networkImageSet) {
                // Picasso loads asynchronously, showing the loading drawable first and the
                // missing-photo drawable on failure.
                Picasso.with(getBaseContext()).load(url).placeholder(R.drawable.photo_loading).error(R.drawable.photo_missing).into(iv_car_photo);
                PrefUtils.setPrefCarImageChanged(getBaseContext(),true);
                networkImageSet = true;
            }
            // The dismissal runs on every URL longer than 5 characters, even after the image has
            // been set once.
            progress.dismiss();
        }
    }
//*******************************************************************************************
    private void textDialog(String title, String dialogtext) {
        // Builds a password dialog from alertdialog_pwd. The negative button carries the "OK "
        // label and does the work, while the positive button carries "Cancel" and only closes the
        // dialog.
        Context context = this;
        String btnOk = "OK ";
        String btnCancel = "Cancel";
        final View promptsView = LayoutInflater.from(context).inflate(R.layout.alertdialog_pwd, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.addTextChangedListener(new EspressoTextWatcher(userInput));
        final TextView tv_custom_dialog_title = (TextView) promptsView.findViewById(R.id.tv_custom_dialog_title);
        final TextView tv_text_dialog = (TextView) promptsView.findViewById(R.id.tv_text_dialog);
        tv_custom_dialog_title.setText(title);
        tv_text_dialog.setText(dialogtext);
        // At exactly 8888 the input is hidden and the title changes, since that case takes the
        // photo without a password check.
        if(PrefUtils.getPrefFirstCarPhoto(getBaseContext()) == 8888){
            userInput.setVisibility(View.INVISIBLE);
            tv_custom_dialog_title.setText(R.string.str_take_a_photo);
        }
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton(btnOk, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(btnOk);
                                if (PrefUtils.getPrefFirstCarPhoto(getBaseContext()) < 8888) {
                                    // The typed text must equal the stored password and must not
                                    // be "demo"; on success the counter is decremented with a
                                    // floor of 1 before the camera screen opens.
                                    if (!userInput.getText().toString().equals(DEMO) && userInput.getText().toString().equals(PrefUtils.getprefPassword(getBaseContext()))) {
                                        goodPassword = true;
                                        PrefUtils.setPrefFirstCarPhoto(getBaseContext(), PrefUtils.getPrefFirstCarPhoto(getBaseContext()) - 1 >= 2 ? PrefUtils.getPrefFirstCarPhoto(getBaseContext()) - 1 : 1);
                                        takeAPhoto(CAR_PHOTO);
                                    } else {
                                        alert(getString(R.string.str_password_incorrect));
                                    }
                                } else {
                                    // A counter of 8888 or more skips the password and opens the
                                    // camera screen.
                                    goodPassword = true;
                                    PrefUtils.setPrefFirstCarPhoto(getBaseContext(), PrefUtils.getPrefFirstCarPhoto(getBaseContext()) - 1 >= 2 ? PrefUtils.getPrefFirstCarPhoto(getBaseContext()) - 1 : 1);
                                    takeAPhoto(CAR_PHOTO);
                                }
                            }
                        })
                        .setPositiveButton(btnCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EspressoAlertDialogButtonClicked(btnCancel);
                                // Cancel leaves the counter and the photo state unchanged.
                                dialog.cancel();
                            }
                        });
                final AlertDialog alertDialog = alertDialogBuilder.create();
                // This reset runs before the dialog is shown, so before either button can be pressed.
                goodPassword = false;
                // Dialog buttons only exist once the dialog is shown, so their backgrounds are set
                // in onShow.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        android.widget.Button negativeButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                        android.widget.Button positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                        Drawable negativeButtonDrawable = AccountCarActivity.this.getResources().getDrawable(R.color.btn_background);
                        Drawable positiveButtonDrawable = AccountCarActivity.this.getResources().getDrawable(R.color.btn_background);
                        negativeButton.setBackground(negativeButtonDrawable);
                        positiveButton.setBackground(positiveButtonDrawable);
                    }
                });
                alertDialog.show();
    }
//********************************************************************************************
    @Override
    public void onClick(View v) {
        // Only logs the click; the buttons this class uses have their own listeners.
        EspressoButtonClicked(v);
    }

    private void takeAPhoto(String _name) {
            Intent i = new Intent(getApplicationContext(), SelfieActivity.class);
            // The extra joins BACK, a space and the name, so CAR_PHOTO gives "back car".
            i.putExtra(WHICH_CAMERA,BACK + " " + _name);
            startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The spinner state is reloaded with the application context before the result is handled.
        readInstanceState(VolleyApplication.getMyContext());
        // Only a successful result with data for request code 1 counts as a gallery pick; anything
        // else shows the pick-a-photo toast.
        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data)        {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Resolves the picked URI to a file path through the media store DATA column.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            exifOrientation =  getExifOrientation(picturePath);
            /************************************************************************/
            Bitmap gallerybitmap = BitmapFactory.decodeFile(picturePath);
                final int byteCount = gallerybitmap.getByteCount();
                // getByteCount is width times height times bytes per pixel; a 300x300 ARGB_8888
                // bitmap is 360000 bytes, so it goes through lessResolution, while smaller ones
                // are loaded by Picasso from the URI.
                if(byteCount>340000) {
                gallerybitmap = lessResolution(picturePath);
                // getExifOrientation returns only 0, 90, 180 or 270, so exactly one branch runs.
                if (exifOrientation == 0) {
                    gallerybitmap = RotateBitmap(gallerybitmap, 0);
                    iv_car_photo.setImageBitmap(gallerybitmap);
                } else if (exifOrientation == 90) {
                    gallerybitmap = RotateBitmap(gallerybitmap, 90);
                    iv_car_photo.setImageBitmap(gallerybitmap);
                } else if (exifOrientation == 180) {
                    gallerybitmap = RotateBitmap(gallerybitmap, 180);
                    iv_car_photo.setImageBitmap(gallerybitmap);
                } else if (exifOrientation == 270) {
                    gallerybitmap = RotateBitmap(gallerybitmap, 270);
                    iv_car_photo.setImageBitmap(gallerybitmap);
                }
            } else {
                // Picasso fills the view asynchronously, showing the photo-required drawable until
                // the image arrives.
                Picasso.with(getBaseContext()).load(selectedImage).placeholder(R.drawable.photo_required).error(R.drawable.photo_missing).into(iv_car_photo);
            }
            /************************************************************************/
            iv_car_photo.setBackgroundColor(Color.WHITE);
            String pathseparator = "/";
            // Takes the last path segment: /sdcard/DCIM/a.jpg gives a.jpg.
            String[] filenameSegments = picturePath.split(pathseparator);
            filename = filenameSegments[filenameSegments.length - 1];
            if (picturePath != null && !picturePath.isEmpty()) {
                encodeImagetoString();
            }
        } else {
            alert(getString(R.string.str_please_pick_a_photo));
        }
        // Reads whatever drawable the ImageView holds at this moment and stores it for
        // encodeImagetoString's background step; the cast requires a BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) iv_car_photo.getDrawable();
        bitmap_iv_car_photo = drawable.getBitmap();
        iv_car_photo.setImageBitmap(bitmap_iv_car_photo);
    }
//********************************************************************************************************
    public void encodeImagetoString() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {/****************************************/
                photoUnTouched = false;
                photoTouched = true;/****************************************/ }
//**********************************************************************************************
    @Override
    protected String doInBackground(Void... params) {
        // With no bitmap, nothing is encoded, yet the image-changed flag is still raised below.
        if(bitmap_iv_car_photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap_iv_car_photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte_arr = stream.toByteArray();
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            // The byte count is divided by 1000 and grouped, so 1234567 bytes logs as "1,234k".
            String bitmapsize = formatter.format((bitmap_iv_car_photo.getByteCount()/1000));
            Log.d("AccountInfoActivity", "Image Size: " + bitmapsize + "k");
            /*******************************************************************************************************/
            savebitmap(DROIDCAR_JPG, bitmap_iv_car_photo);
            /*******************************************************************************************************/
            encodedString = Base64.encodeToString(byte_arr, 0);}
        PrefUtils.setPrefCarImageChanged(getBaseContext(),true);
        return "";
    }
//************************************************************************************************************
            @Override
            protected void onPostExecute(String msg) {
               /*****************************************************************/
               params.put(IMAGE, encodedString);
               params.put(SESSIONID, PrefUtils.getprefSessionID(getBaseContext()));
               params.put(PASSWORD, PrefUtils.getprefPassword(getBaseContext()));
               params.put(FILENAME, DROIDCAR_JPG);
               params.put(TYPE, "car");
               params.put("mimeType", "image/jpeg");
               // The state check and the move to 2 ensure this path uploads only once per request.
               if(PrefUtils.getPrefCarPhotoState(getBaseContext())==1 && PrefUtils.getPrefCarImageChanged(getBaseContext())) {
                    PrefUtils.setPrefCarPhotoState(getBaseContext(), 2);
                    makeHTTPCall();
               }
            }
        }.execute(null, null, null);
    }
///**************************************************************************************/
    private void params4makeHTTPCall() {
                // Starts an upload only while the state is 1 and the image-changed flag is set,
                // moving the state to 2 first.
                if(PrefUtils.getPrefCarPhotoState(getBaseContext())==1 && PrefUtils.getPrefCarImageChanged(getBaseContext())) {
                    PrefUtils.setPrefCarPhotoState(getBaseContext(), 2);
                    makeHTTPCall();
                }
    }
///**************************************************************************************/
    private void makeHTTPCall() {
        requestAPIPhotoWriteResponse();
        mRequestQueue = Volley.newRequestQueue(this);
        com.android.easyvolley.RequestParams params = new com.android.easyvolley.RequestParams();
        // The file is read when the request runs, so droidcar.jpg must already have been written
        // by setPhoto or savebitmap.
        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory()+ DOWNLOAD + DROIDCAR_JPG));
        params.addBodyParameter(TYPE, "car");
        params.addBodyParameter("mimeType", "image/jpeg");
        params.addBodyParameter(FILENAME, DROIDCAR_JPG);
        params.addBodyParameter(SESSIONID, PrefUtils.getprefSessionID(getBaseContext()));
        String url = getString(R.string.http_addpic);
        Response.Listener<String> myListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        };
        Response.ErrorListener myErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                alert("Your photo could not be saved.");
            }
        };
        StringRequest request = new StringRequest(Request.Method.POST, url, myListener, myErrorListener);
        request.setRequestParams(params);
        request.setTag(TAG);
        mRequestQueue.add(request);
    }
//**************************************************************************************/
    public void makeHTTPCall_old() {
        // Posts the loopj params field. A 404 or 500 response shows its own toast; any other
        // failure shows the status code appended to a generic message.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://www.carpool.example/ifon/addpic.php", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        alert("Saving your photo.");
                        photoUnTouched = false;
                        photoTouched = true;
                    }
                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          String content) {
                        if (statusCode == 404) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.str_requested_resource_not_found,
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '500'
                        else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.str_something_went_wrong_at_server_end,
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code other than 404, 500
                        else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getString(R.string.str_internet_connection_error_http_status_code)
                                            + statusCode, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
//*******************************************************************************************
    private Bitmap myRotate(Bitmap bitmap)
    {
        // Reads the destination size from dimension resources and crops that area from the
        // top-left corner of the bitmap with the matrix. If createBitmap throws (for example when
        // the size exceeds the source), the input bitmap is returned.
        bitmap.getWidth();
        bitmap.getHeight();

        mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_height);
        Matrix mt = new Matrix();
        mt.postScale(mDstWidth, mDstHeight);
        mt.setRotate(90f);
        Bitmap resizeBmp = bitmap;
        try {
            resizeBmp = Bitmap.createBitmap(bitmap,0, 0, mDstWidth, mDstHeight, mt, true);
        } catch (Exception e) {
        }
        return resizeBmp;
    }
//*******************************************************************************************
    private void setPhoto(String picturePath)
    {

        // An empty path decodes the Base64 preference image. Any other path decodes that file and
        // stores it back to the preference as Base64. A null path leaves the photo unset, so
        // nothing is shown or saved.
        Bitmap mCameraPhoto = null;
        if (picturePath != null) {
            if (picturePath.equals("")) {
                mCameraPhoto = decodeBase64(PrefUtils.getPrefCarImage(getBaseContext()));
            } else {
                mCameraPhoto = BitmapFactory.decodeFile(picturePath);
                PrefUtils.setPrefCarImage(getBaseContext(), encodeTobase64(mCameraPhoto));
            }
        }
        if (mCameraPhoto != null) {
            iv_car_photo.setImageBitmap(mCameraPhoto);
            iv_car_photo.setBackgroundColor(Color.WHITE);
            /************** save bitmap **************************/
            savebitmap(DROIDCAR_JPG, mCameraPhoto);
            /****************************************************/
            alert("Saving your photo.");
        }
    }
//***********************************************************************************************************
    private void requestAPIPhotoWriteResponse()
    {
        // Shows a saving toast before the API wrapper call.
        alert("Saving your photo.");
        ApiPhotoWriteResponse_AddPic aApiPhotoWriteResponse = new ApiPhotoWriteResponse_AddPic();
        aApiPhotoWriteResponse.apiPhotoWriteResponse(CAR_PHOTO);
    }
/***********************************************************************************************************/
    private boolean ValidateScreenData()
    {
        boolean ValidState;
        // A plate needs at least 4 characters and a description at least 2: "AB1" with "Red"
        // fails, while "AB12" with "Re" passes.
        if( (et_licplate.getText().toString().equals(null)
                || et_licplate.getText().toString().length()<=3)
                || (et_car_description.getText().toString().equals(null)
                || et_car_description.getText().toString().length()<=1)) {
            ValidState = false;
        } else {
            ValidState=true;
        }
        return ValidState;
    }
    private void edittextIssues()
    {
        // Shows the complete-all-fields toast.
        alert(getString(R.string.str_please_complete_all_fields));
    }

    public static String encodeTobase64(Bitmap image) {
        Bitmap immage = image;
        // JPEG at quality 70, encoded with Base64.DEFAULT; decodeBase64 uses flag 0, which is the
        // same DEFAULT mode, so the two round-trip.
        Integer quality = 70;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immage.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        // Throws IllegalArgumentException on bad Base64; bytes that are not an image make
        // decodeByteArray return null.
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        int rotate = 0;
        try {
                // Notifies observers of the URI, then reads the EXIF orientation tag; an unknown
                // tag or any exception gives 0.
                context.getContentResolver().notifyChange(imageUri, null);
                File imageFile = new File(imagePath);

                ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }

                Log.i("RotateImage", "Exif orientation: " + orientation);
                Log.i("RotateImage", "Rotate value: " + rotate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }
  /********************************************************************************/
  @Override
  public void onBackPressed() {
      // Logs the back press, then applies the reverse of the forward transition animation.
      EspressoBack();
      super.onBackPressed();
      overridePendingTransition(R.anim.open_main, R.anim.close_next);
  }
  /********************************************************************************/
  public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Both scales derive from the height: a 400x800 bitmap with newHeight 400 gets scaleHeight
        // 0.5 and scaleWidth 0.375, giving 150x400.
        float scaleHeight = ((float) newHeight) / height;
        float scaleWidth = scaleHeight * (float) .75 ;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }
//******************************************************************************************************

    // save bitmap -> file
    private File savebitmap(String filename, Bitmap bitmap)
    {
        // Builds the Download path under external storage, deletes any old file, then writes the
        // bitmap as JPEG at quality 100. Exceptions are only printed, and the File is returned
        // either way.
        Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        OutputStream outStream = null;
        File file = new File(baseDir + DOWNLOAD + filename);
        if (file.exists()) {
            file.delete();
            file = new File(baseDir + DOWNLOAD + filename);
        }
        try {
            outStream = new FileOutputStream(file);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;
            bitmap.compress(format, quality, outStream);
            outStream.flush();
            outStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        file.length();
        return file;
    }
//******************************************************************************************************
    private void sendPostRequest() {
        // Runs multipartRequest off the main thread for the droidcar.jpg file, using the session
        // id, password, type and file names as text fields. Any exception is printed, and a
        // non-null response is kept in aResult.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                pathToImageFile = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + carpic;
                String URL_ADDPIC = VolleyApplication.getMyContext().getString(R.string.http_addpic);
                Map<String, String> paramz = new HashMap<String, String>(2);
                paramz.put(SESSIONID, PrefUtils.getprefSessionID(getBaseContext()));
                paramz.put(PASSWORD, PrefUtils.getprefPassword(getBaseContext()));
                paramz.put(TYPE, CAR);
                paramz.put("fileName", "droidcar.jpg");
                paramz.put("name", "userfile");
                paramz.put(MIME_TYPE, IMAGE_JPEG);
                String encoding = "image/jpeg";
                String result = "";
                try {
                    result = multipartRequest(URL_ADDPIC, paramz, pathToImageFile, "userfile", encoding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result!=null) {
                    aResult=result;
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }
//********************************************************************************************************
    public String multipartRequest(String urlTo, Map<String, String> parmas, String filepath, String filefield, String fileMimeType) throws Exception {

        // The body is one file part named filefield (always with filename droidcar.jpg), then one
        // text/plain part per map entry, then the closing boundary. A non-200 status becomes an
        // exception, and every exception is rethrown wrapped.
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        String twoHyphens = "--";
        // The boundary is five asterisks around the current millisecond count, for example
        // *****1700000000000*****.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        String lineEnd = "\r\n";
        String result = "";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Each chunk is at most 1 MiB and is sized from available(); the loop stops when read
        // returns 0 or -1.
        int maxBufferSize = 1 * 1024 * 1024;
        String[] q = filepath.split("/");
        int idx = q.length - 1;
        try {
            File file = new File(filepath);
            FileInputStream fileInputStream = new FileInputStream(file);
            URL url = new URL(urlTo);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(POST);
            connection.setRequestProperty(CONNECTION, KEEP_ALIVE);
            connection.setRequestProperty(ENCTYPE, MULTIPART_FORM_DATA);
            connection.setRequestProperty(USER_AGENT, ANDROID_MULTIPART_HTTP_CLIENT_1_0);
            connection.setRequestProperty(CONTENT_TYPE, MULTIPART_FORM_DATA_BOUNDARY + boundary);
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes(CONTENT_DISPOSITION_FORM_DATA_NAME + filefield + "\"; filename=\"" + DROIDCAR_JPG + "\"" + lineEnd);
            outputStream.writeBytes(CONTENT_TYPE1 + fileMimeType + lineEnd);
            outputStream.writeBytes(CONTENT_TRANSFER_ENCODING_BINARY + lineEnd);
            outputStream.writeBytes(lineEnd);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            outputStream.writeBytes(lineEnd);
            Iterator<String> keys = parmas.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = parmas.get(key);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes(CONTENT_DISPOSITION_FORM_DATA_NAME + key + "\"" + lineEnd);
                outputStream.writeBytes(CONTENT_TYPE_TEXT_PLAIN + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value);
                outputStream.writeBytes(lineEnd);
            }
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            if (200 != connection.getResponseCode()) {
                throw new Exception(getString(R.string.str_failed_to_upload_code) + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            inputStream = connection.getInputStream();
            result = convertStreamToString(inputStream);
            fileInputStream.close();
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            outputStream = null;
        } catch (Exception e) {
            throw new Exception(e);
        }
        return result; // the response body read from the inputstream
    }

    private String convertStreamToString(InputStream is) {
        // Joins the lines with no separators, so "a\nb" becomes "ab". The stream is closed in
        // finally even after an IOException.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Only a landscape source is changed. At 0 or 180 degrees it crops a centred 3:4 strip: for
     * 4000x3000, 3000/4*3 = 2250 wide, starting at x = (4000-2250)/2 = 875. At 90 or 270 it
     * rotates the whole bitmap. Portrait or square sources come back unchanged.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        /************/
        if(source.getWidth()>source.getHeight()) {
            if(angle==0 || angle==180) {
                source = Bitmap.createBitmap(source, (source.getWidth()-source.getHeight()/4*3)/2, 0, (source.getHeight()/4*3), source.getHeight(), matrix, true);
            } else if(angle==90 || angle==270) {
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            }
        }
        /************/
        return source;
    }

    /**
     * Returns 90, 180 or 270 for those rotation tags and 0 for every other tag, a missing tag or
     * an unreadable file.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    public static Bitmap lessResolution (String filePath) {
        // The first pass reads only the bounds; the second decodes with a sample size aimed at
        // 180x240.
        int reqWidth = 180;
        int reqHeight = 240;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap lessResolution (Bitmap bitmap) {
        int reqWidth = 135;
        int reqHeight = 180;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The result comes from decoding the file at tempPath with a 135x180 target; the bitmap
        // argument is not read.
        String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "droid_profile.jpg";
        BitmapFactory.decodeFile(tempPath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(tempPath, options);
    }
//*******************************************************************************************
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // A 4000x3000 image with a 180x240 target gives round(3000/240) = 13 and round(4000/180) =
        // 22, so the sample size is 13. An image already within the target keeps 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static void closeQuietly(OutputStream input) {
        // A null stream is ignored and any IOException from close is swallowed.
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException ioe) {
        }
    }
//********************************************************************************************************************************
    private void EspressoDrawerButtonClicked(View v) {
        // While the bug-issue preference is on, these helpers write Espresso-style steps to
        // Crashlytics. The package id prefix is stripped from the resource name, so a full button
        // id name becomes just btn_save.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+ IdAsString + ")).perform(click());");
        }
    }
    private void EspressoButtonClicked(View v) {
        if (pref_bug_issue) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(allOf(withContentDescription(\"" + TAG + "\"),withId(R.id."+IdAsString+"))).perform(click());");
        }
    }
    private void EspressoEditText(EditText _edittext) {
        if (pref_bug_issue) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(typeText(\""+_edittext.getText().toString()+"\"));");
        }
    }
    private void EspressoBack() {
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }
    private void EspressoResume() { if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume "+TAG); }
    private void EspressoAlert(String toastmsg) {
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+toastmsg+"\");");
    }
    private void EspressoAlertDialogButtonClicked(String _buttonName) {
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso:  onView(withText(\""+_buttonName+"\")).inRoot(isDialog()).perform(click()); SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }
    /**
     * Returns to MainActivity with CLEAR_TOP, as the drawer's home item does, but with the
     * open_next1 animation.
     */
    View.OnClickListener fabHomeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            EspressoButtonClicked(view);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            AccountCarActivity.this.overridePendingTransition(R.anim.open_next1, R.anim.close_main);
        }
    };
    /**
     * The main fab only closes this screen.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            EspressoButtonClicked(view);
            finish();
        }
    };
    //********************************************************************************************************************************
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        Activity mLocalContext;
        ArrayAdapter<CharSequence> mLocalAdapter;
        public myOnItemSelectedListener(Activity c, ArrayAdapter<CharSequence> ad)
        {
            mLocalContext = c;
            mLocalAdapter = ad;
        }
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
            mPos = pos;
            // Keeps only the first two characters of the item, and stores the same code in the
            // edit-state preference that the save paths read.
            mSelection = parent.getItemAtPosition(pos).toString().substring(0, 2);
            PrefUtils.setPrefEditState(getBaseContext(), parent.getItemAtPosition(pos).toString().substring(0, 2));
        }
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    }//********************************************************************************************************************************

}
