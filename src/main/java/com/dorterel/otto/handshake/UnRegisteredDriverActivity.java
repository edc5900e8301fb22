/*
 * Collects a partner's phone number and three photos (partner, car, licence plate), uploads each
 * photo, and then submits the phone number. Tapping a photo tile records photo_type and opens
 * UnSelfieActivity. On resume, each Base64 image found in the three PrefUtils image slots is
 * decoded, shown, written as a JPEG under the external Download folder and posted as multipart to
 * the http_addpic URL, where a successful reply sets a per-type flag that the save button reads.
 * Submitting validates the phone field and sends it through ApiRegisterDriverWriteResponse, whose
 * completion arrives as an EventBus event that closes the screen. EventBus registration is bound
 * to onResume and onPause, and the three image slots are emptied on a fresh create and on destroy.
 */
package com.dorterel.otto.handshake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.easyvolley.Request;
import com.android.easyvolley.RequestParams;
import com.android.easyvolley.RequestQueue;
import com.android.easyvolley.Response;
import com.android.easyvolley.VolleyError;
import com.android.easyvolley.toolbox.StringRequest;
import com.android.easyvolley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.modelinterfaces.ApiRegisterDriverWriteResponse;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.UnSelfieActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.ValidPhoneNumber;
import com.dorterel.otto.util.eventbus.ApiPhotoWriteResponseDone_AddPic;
import com.dorterel.otto.util.eventbus.ApiRegisterDriverWriteResponseDone;
import com.dorterel.otto.util.eventbus.UnReturnPhotoEvent;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.widget.EspressoTextWatcher;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Implements View.OnClickListener, but its onClick only writes the Espresso log line; every
 * working listener is an anonymous class set up in onCreate.
 */
public class UnRegisteredDriverActivity extends MyActionBarActivity implements View.OnClickListener {

  /**
   * Intent extra key read in onCreate; when the extra or the whole extras bundle is missing,
   * activity_mode falls back to a single space.
   */
  public static final String ACTIVITY_MODE = "activity_mode";
  public static final String BACK = "back";
  /**
   * Compared with UnReturnPhotoEvent.message to tell a cancelled photo from a taken one.
   */
  public static final String CANCEL = "CANCEL";
  public static final String DIALOG_ABORT = "Abort Test (No Results!)";
  public static final String DIALOG_CANCEL = "No";
  public static final String DIALOG_CONTINUE = "Continue";
  public static final String DIALOG_OK = "Yes";
  public static final String DIALOG_PAUSE = "Pause";
  public static final String DIALOG_SUBMIT = "Submit";
  /**
   * savebitmap writes to external storage root + DOWNLOAD + a *_JPG name, and makeHTTPCall reads
   * external storage root + the matching DOWNLOAD_*_JPG path, so each pair must name the same file
   * or the upload sends a different file from the one just written.
   */
  public static final String DOWNLOAD = "/Download/";
  public static final String DOWNLOAD_DROIDCAR_JPG = "/Download/droidcar.jpg";
  public static final String DOWNLOAD_DROIDPARTNER_JPG = "/Download/droidpartner.jpg";
  public static final String DOWNLOAD_DROIDPLATE_JPG = "/Download/droidplate.jpg";
  /**
   * DROIDCAR, DROIDPARTNER and DROIDPLATE are sent as the "type" form value in makeHTTPCall, one
   * per photo type.
   */
  public static final String DROIDCAR = "droidcar";
  public static final String DROIDCAR_JPG = "droidcar.jpg";
  public static final String DROIDPARTNER = "droidpartner";
  public static final String DROIDPARTNER_JPG = "droidpartner.jpg";
  public static final String DROIDPLATE = "droidplate";
  public static final String DROIDPLATE_JPG = "droidplate.jpg";
  public static final String ET_PHONE = "et_phone";
  public static final String FILENAME = "filename";
  public static final String IMAGE = "image";
  public static final String IMAGE_JPEG = "image/jpeg";
  public static final String MIME_TYPE = "mimeType";
  public static final String PHOTO_TYPE = "photo_type";
  public static final String SESSIONID = "sessionid";
  public static final String TYPE = "type";
  public static final String WHICH_CAMERA = "whichCamera";

  /**
   * Suffixes appended to "back " in the whichCamera extra by takeAPhoto; for example the car tile
   * sends "back droidpartnercar".
   */
  private static final String CAR_PHOTO_LIT = "car";
  private static final String DROIDLICENSE_PHOTO = "droidid";
  private static final String DROIDPARTNER_CAR_PHOTO = "droidpartnercar";
  private static final String DROIDPARTNER_PHOTO = "droidpartner";
  private static final String DROIDPLATE_PHOTO = "droidplate";
  private static final String DROIDSERIOUS_PHOTO = "droidselfie";
  private static final String USER_PHOTO = "droid";

  private String holdParamz = "";
  final CharSequence[] itemsOK = { DIALOG_OK, DIALOG_CANCEL };

  public static final int DIALOG_TITLE_CONFIRM = 1;
  public static final int DIALOG_TITLE_PAUSE = 2;

  private static int RESULT_LOAD_IMAGE = 1;
  static String accountpic = "/Download/droid_profile.jpg";
  static String carpic = DOWNLOAD_DROIDCAR_JPG;
  static String largepic = "/Download/large.jpg";
  static int width = 288;

  private Bundle extras;
  private String mySerial;
  private String activity_mode;

  private EditText et_phone;

  private Button btn_change_photo;
  private Button btn_carz;

  private Button btn_licplate;

  ImageView iv_user_photo;
  ImageView iv_carz_photo;
  ImageView iv_lic_plate;

  View v_user_photo;
  View v_carz_photo;
  View v_lic_plate;

  private Button btn_save;

  private View myView;

  private View fabButton;
  private boolean goodPassword = false;

  private boolean networkImageSet = false;

  String aType = "";
  String aResult = "";

  String aDialogTitle = "Please enter your password";
  String mDefaultDialogTitle = "Please enter your password";
  String mRequiredDialogTitle = "Photo required.";

  private boolean photoTouched = false;
  private boolean photoUnTouched = true;
  private int photoSource = 0;

  private Toolbar toolbar;
  private ActionBarDrawerToggle actionBarDrawerToggle;
  private DrawerLayout mDrawerLayout;
  private LinearLayout mDrawerList;
  
  RequestParams params = new RequestParams();
  
  String aString = "";

  Bitmap HoldCameraPhoto;
  

  Activity activity;
  Bitmap bitmap;

  Context context;

  private RequestQueue mRequestQueue;

  String encodedString;

  private int mDstWidth;
  private int mDstHeight;

  String filename;

  String picturePath;

  private int orientation = 0;

  private int exifOrientation = 0;

  byte[] byte_arr;
  String pathToImageFile;

  /**
   * DRIVER_PHOTO, CAR_PHOTO and LIC_PLATE_PHOTO are the values photo_type takes and every photo
   * switch branches on; they must stay distinct because they are switch case labels.
   */
  private static final int CAMERA_PIC_REQUEST1 = 0;
  private static final int CAR_PHOTO = 1;

  private static final int DRIVER_PHOTO = 0;

  private static final int LIC_PLATE_PHOTO = 2;

  private static int FROM_CAMERA = 1;
  private static int FROM_GALLERY = 2;

  Bitmap bitmap_iv_user_photo = null;

  /**
   * Starts at -1, which matches no switch case, so postPhoto, setPhoto and makeHTTPCall do nothing
   * useful until a photo tile has been tapped or a saved photo_type has been restored.
   */
  private int photo_type = -1;

  private String prefUser;

  private String progressTitle = "";

  private static int RESULT_LOAD_IMG = 1;

  private static final String TAG = UnRegisteredDriverActivity.class.getSimpleName();

  /**
   * Dismissed by the completion and error event handlers whenever it is non-null and showing.
   */
  ProgressDialog progress;

  private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";

  /**
   * Read in onCreate and again in each onResume; when true, lifecycle steps and every Espresso*
   * helper write lines to Crashlytics.
   */
  private boolean pref_bug_issue;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FlurryAgent.logEvent(TAG);
    
    pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

    context = activity;
    picturePath = "";

    // Extras are read only on a fresh start; on a restore activity_mode stays null here and the
    // null guard below sets it to a space.
    if (savedInstanceState == null) {
      extras = getIntent().getExtras();
      if (extras == null) {
        activity_mode = " ";
      } else {
        activity_mode = extras.getString(ACTIVITY_MODE);
      }
    }

    // Clearing the three stored images on a fresh start means onResume only re-posts photos taken
    // while this screen is alive.
    if (savedInstanceState == null) {
      PrefUtils.setPrefSecureStartDriverImage(getBaseContext(), "");
      PrefUtils.setPrefSecureStartCarImage(getBaseContext(), "");
      // photos
      PrefUtils.setPrefSecureStartDriverLicImage(getBaseContext(), "");
    }

    if (activity_mode == null) {
      activity_mode = " ";
    }

    if (pref_bug_issue) {
      Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
    }

    setContentView(R.layout.activity_unregistered_driver);

    RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
    // Requesting focus on the root layout keeps the phone field from taking focus when the screen
    // opens.
    rootlayout.requestFocus();
    myView = (View) findViewById(R.id.rootlayout);

    et_phone = (EditText) findViewById(R.id.et_phone);
    et_phone.addTextChangedListener(new EspressoTextWatcher(et_phone));

    btn_change_photo = (Button) findViewById(R.id.btn_smile_photo);

    btn_carz = (Button) findViewById(R.id.btn_driver_lic_photo);

    btn_licplate = (Button) findViewById(R.id.btn_serious_photo);

    iv_user_photo = (ImageView) findViewById(R.id.iv_smile_photo);

    iv_carz_photo = (ImageView) findViewById(R.id.iv_driver_lic_photo);

    iv_lic_plate = (ImageView) findViewById(R.id.iv_serious_photo);

    v_user_photo = (View) findViewById(R.id.iv_smile_photo);

    v_carz_photo = (View) findViewById(R.id.iv_driver_lic_photo);

    v_lic_plate = (View) findViewById(R.id.iv_serious_photo);

    btn_save = (Button) findViewById(R.id.btn_save);

    fabButton = findViewById(R.id.fab_button);

    // enlarge clickable range of floating action button
    final View parent = (View) fabButton.getParent();
    // Posted so it runs after layout, when getHitRect returns real bounds; a hit rect spanning top
    // 100 to bottom 156 becomes 75 to 181, giving 25 extra pixels of touch area above and below
    // the button.
    parent.post(new Runnable() {
      public void run() {
        Rect r = new Rect();
        fabButton.getHitRect(r);
        r.top -= 25;
        r.bottom += 25;
        parent.setTouchDelegate(new TouchDelegate(r, fabButton));
      }
    });

    // v_user_photo is the same view as iv_user_photo (same id), so tapping the image itself sets
    // the photo type and opens the camera screen.
    v_user_photo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EspressoButtonClicked(v);
        photo_type = DRIVER_PHOTO;
        takeAPhoto(DROIDPARTNER);
      }
    });

    v_carz_photo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EspressoButtonClicked(v);
        photo_type = CAR_PHOTO;
        takeAPhoto(DROIDPARTNER_CAR_PHOTO);
      }
    });

    v_lic_plate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EspressoButtonClicked(v);
        photo_type = LIC_PLATE_PHOTO;
        takeAPhoto(DROIDPLATE_PHOTO);
      }
    });

    btn_save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EspressoButtonClicked(v);
        // When validation fails, the message depends on the three upload flags: if none is set,
        // the user is asked to supply photos and fields; if at least one is set, only the phone
        // number is asked for.
        if (ValidateScreenData()) {
          requestSaveData();
        } else {
          if (PrefUtils.getPrefSecureStartCar(getBaseContext()) != true
              && PrefUtils.getPrefSecureStartDriver(getBaseContext()) != true
              && PrefUtils.getPrefSecureStartLicplate(getBaseContext()) != true) {
            alert(getString(R.string.str_please_complete_all_fields_and_supply_photos));
          } else {
            alert(getString(R.string.str_your_photo_s_have_been_uploaded_please_enter_driver_s_phone_number));

          }
        }
      }
    });

    // Get a support ActionBar corresponding to this toolbar
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Enable the Up button
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.str_partner_id);

    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
    // Ties the toolbar's navigation icon to the drawer; syncState shows the icon state that
    // matches the drawer's current open or closed position.
    actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    actionBarDrawerToggle.syncState();
    mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

    mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    // frame 1 - home
    mDrawerList.findViewById(R.id.drawer_home).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EspressoButtonClicked(v);
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP makes an existing MainActivity in the task come to the front, removing the
        // activities above it, instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.open_next1, R.anim.close_main);
      }
    });

    // frame 2 - exit
    mDrawerList.findViewById(R.id.drawer_exit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EspressoButtonClicked(v);
        finish();
      }
    });

    // frame 3 - settings
    mDrawerList.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EspressoButtonClicked(v);
        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_next1, R.anim.close_main);
      }
    });

    // frame 4 - mail
    mDrawerList.findViewById(R.id.drawer_mail).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EspressoButtonClicked(v);
        Intent i = new Intent(getApplicationContext(), ContactDorteRelActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_next1, R.anim.close_main);
      }
    });

    // menu settings button material design
    ImageView ivSettings = (ImageView) mDrawerList.findViewById(R.id.drawer_settings_icon);
    ivSettings.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

    // The same fab view found earlier; its listener only logs, while the hit-rect enlargement
    // above still applies to it.
    fabButton = findViewById(R.id.fab_button);
    fabButton.setOnClickListener(fabClickListener);
    Utils.configureFab(fabButton);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The exception is caught and printed so that a failed registration does not stop the rest of
    // onResume.
    try {
      EventBus.getDefault().register(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

    if (pref_bug_issue) {
      Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onresume));
    }

    aDialogTitle = mDefaultDialogTitle;

    PrefUtils.setPrefLastActivity(getBaseContext(), UnRegisteredDriverActivity.class.getSimpleName());

    progressTitle = "";
    // Only a stored string longer than 30 characters counts as a photo; shorter values, including
    // the empty string set by onCreate and onDestroy, leave the tile unchanged.
    if (PrefUtils.getPrefSecureStartDriverImage(getBaseContext()) != null
        && PrefUtils.getPrefSecureStartDriverImage(getBaseContext()).length() > 30) {
      iv_user_photo.setImageBitmap(decodeBase64(PrefUtils.getPrefSecureStartDriverImage(getBaseContext())));
      progressTitle = "Posted Partner Photo";
      // postPhoto branches on the current photo_type, not on which slot was found, so each call
      // here uploads the photo of the last tapped type; progressTitle ends up as the title of the
      // last slot found.
      postPhoto();
    }
    if (PrefUtils.getPrefSecureStartCarImage(getBaseContext()) != null
        && PrefUtils.getPrefSecureStartCarImage(getBaseContext()).length() > 30) {
      iv_carz_photo.setImageBitmap(decodeBase64(PrefUtils.getPrefSecureStartCarImage(getBaseContext())));
      progressTitle = "Posted Car Photo";
      postPhoto();
    }

    if (PrefUtils.getPrefSecureStartDriverLicImage(getBaseContext()) != null
        && PrefUtils.getPrefSecureStartDriverLicImage(getBaseContext()).length() > 30) {
      iv_lic_plate.setImageBitmap(decodeBase64(PrefUtils.getPrefSecureStartDriverLicImage(getBaseContext())));
      progressTitle = "Posted Lic. Plate Photo";
      postPhoto();
    }    
  }

  /**
   * Reinstalls the phone field and its watcher and fills it from the phone-hold preference when
   * that value has more than 2 characters.
   */
  private void setEditText() {
    et_phone = (EditText) findViewById(R.id.et_phone);
    et_phone.addTextChangedListener(new EspressoTextWatcher(et_phone));
    if (PrefUtils.getPrefPhoneHold(getBaseContext()) != null && PrefUtils.getPrefPhoneHold(getBaseContext()).length() > 2) {
      et_phone.setText(PrefUtils.getPrefPhoneHold(getBaseContext()));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    mySaveInstance(savedInstanceState);
  }

  /**
   * Also copies a non-empty phone number into the phone-hold preference, so the number survives
   * even if the instance bundle is lost; photo_type is saved so uploads after a restore go to the
   * same photo type.
   */
  private void mySaveInstance(Bundle savedInstanceState) {
    if (et_phone.getText().length() > 0) {
      savedInstanceState.putString("et_phone", et_phone.getText().toString());
      PrefUtils.setPrefPhoneHold(getBaseContext(), et_phone.getText().toString());
    } else {
      savedInstanceState.putString("et_phone", "");
    }
    savedInstanceState.putInt("photo_type", photo_type);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      myRestoreInstance(savedInstanceState);
    }
  }

  private void myRestoreInstance(Bundle savedInstanceState) {
    // A restored number of 2 characters or fewer is ignored and the field keeps its current text.
    if (savedInstanceState.getString("et_phone") != null && savedInstanceState.getString("et_phone").length() > 2) {
      et_phone.setText(savedInstanceState.getString("et_phone"));
    }
    // Restores photo_type; getInt returns 0 (DRIVER_PHOTO) if the key is absent.
    photo_type = savedInstanceState.getInt("photo_type");
  }

  private void restoreMyInstanceOfPrefs() {
    if (PrefUtils.getPrefPhoneHold(getBaseContext()).length() > 2) {
      et_phone.setText(PrefUtils.getPrefPhoneHold(getBaseContext()));
    }
  }

  @Override
  public void onPause() {
    // Unregistering here pairs with the register in onResume, so events are handled only while the
    // screen is in the foreground.
    EventBus.getDefault().unregister(this);
    super.onPause();
    if (pref_bug_issue) {
      Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
    }
    if (et_phone.getText().length() > 0) {
      PrefUtils.setPrefPhoneHold(getBaseContext(), et_phone.getText().toString());
    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (pref_bug_issue) {
      Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
    }
    // photos
    PrefUtils.setPrefSecureStartDriverImage(getBaseContext(), "");

    PrefUtils.setPrefSecureStartCarImage(getBaseContext(), "");

    // photos
    PrefUtils.setPrefSecureStartDriverLicImage(getBaseContext(), "");

  }

  /**
   * A CANCEL message marks the photo as untouched; any other message uploads the photo for the
   * current photo_type and toasts progressTitle.
   */
  private void PhotoEventIsReturning(UnReturnPhotoEvent event) {
    if (event.message.equals(CANCEL)) {
      photoTouched = false;
      photoUnTouched = true;

    } else {
      photoUnTouched = false;
      photoTouched = true;

      postPhoto();
      alert(progressTitle);
    }
  }

  /**
   * For the current type the order is: decode the stored image and write it to disk (setPhoto),
   * then the optional extra upload, then the main upload, because makeHTTPCall sends the file
   * setPhoto has just written.
   */
  private void postPhoto() {
    switch (photo_type) {

      case DRIVER_PHOTO:
        iv_user_photo.getDrawable();
        setPhoto("");
        params4makeHTTPCall();
        makeHTTPCall();
        break;
      case CAR_PHOTO:
        iv_carz_photo.getDrawable();
        setPhoto("");
        params4makeHTTPCall();
        makeHTTPCall();
        break;
      case LIC_PLATE_PHOTO:
        iv_lic_plate.getDrawable();
        setPhoto("");
        params4makeHTTPCall();
        makeHTTPCall();
        break;
    }
  }

  /**
   * Delivered on the main thread by EventBus; resets the profile photo state to 0 so
   * params4makeHTTPCall will not repeat its extra upload until that state is set to 1 again.
   */
  public void onEventMainThread(ApiPhotoWriteResponseDone_AddPic event) {
    PrefUtils.setPrefProfilePhotoState(getBaseContext(), 0);
    postPhotoEventDone(event);
  }

  private void postPhotoEventDone(ApiPhotoWriteResponseDone_AddPic event) {
    if (progress != null && progress.isShowing()) {
      progress.dismiss();
    }
    // Show toast of progress
    alert(getString(R.string.str_photo_has_been_saved));
  }
  
  public void onEventMainThread(VolleyReturnEvent event) {
    VolleyIsReturning(event);
  }
  
  /**
   * Any Volley return closes the progress dialog, but the screen finishes only when the message
   * contains the "internet connection unavailable" text.
   */
  private void VolleyIsReturning(VolleyReturnEvent event) {
    if (progress != null && progress.isShowing()) {
      progress.dismiss();
    }
    if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
      alert(event.message);
      finish();
    }
    
  }



  /**
   * Safe to call from any thread because the toast is posted through runOnUiThread; the Espresso
   * log line is written first, on the calling thread.
   */
  public void alert(String toastmsg) {

    EspressoAlert(toastmsg);
    
    final String mymessage = toastmsg;

    // threading
    runOnUiThread(new Runnable() {
      public void run() {
        // alert the result
        Toast.makeText(getApplicationContext(), mymessage, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Toasts a submitting message and starts the register request; the result arrives later as an
   * ApiRegisterDriverWriteResponseDone event.
   */
  private void requestSaveData() {
    alert(getString(R.string.str_submitting_partner_id_info));
    requestAPIRegisterDriverResponse();

  }

  /**
   * on floating action button clicked
   */
  View.OnClickListener fabClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      EspressoButtonClicked(v);

    }
  };

  @Override
  public void onClick(View v) {
    EspressoButtonClicked(v);

  }

  /**
   * Opens UnSelfieActivity with whichCamera set to "back " plus the given name, for example "back
   * droidplate" for the plate tile; the photo is picked up by onResume when this screen returns.
   */
  private void takeAPhoto(String _name) {

    photoSource = FROM_CAMERA;

    // open camera
    Intent i = new Intent(getApplicationContext(), UnSelfieActivity.class);
    i.putExtra("whichCamera", "back " + _name);
    startActivity(i);
  }

  /**
   * Decodes the Base64 image stored for the current photo_type, shows it on a white background and
   * writes it as droidpartner.jpg, droidcar.jpg or droidplate.jpg; when decoding yields null,
   * nothing is shown or written.
   */
  private void setPhoto(String picturePath) {
    Bitmap scaledBitmap = null;

    switch (photo_type) {
      case DRIVER_PHOTO:
        scaledBitmap = decodeBase64(PrefUtils.getPrefSecureStartDriverImage(getBaseContext()));
        break;
      case CAR_PHOTO:
        scaledBitmap = decodeBase64(PrefUtils.getPrefSecureStartCarImage(getBaseContext()));
        break;
      case LIC_PLATE_PHOTO:
        scaledBitmap = decodeBase64(PrefUtils.getPrefSecureStartDriverLicImage(getBaseContext()));
        break;
    }

    if (scaledBitmap != null) {
      switch (photo_type) {
        case DRIVER_PHOTO:
          iv_user_photo.setImageBitmap(scaledBitmap);
          iv_user_photo.setBackgroundColor(Color.WHITE);

          savebitmap(DROIDPARTNER_JPG, scaledBitmap);
          break;
        case CAR_PHOTO:
          iv_carz_photo.setImageBitmap(scaledBitmap);
          iv_carz_photo.setBackgroundColor(Color.WHITE);

          savebitmap(DROIDCAR_JPG, scaledBitmap);
          break;
        case LIC_PLATE_PHOTO:
          iv_lic_plate.setImageBitmap(scaledBitmap);
          iv_lic_plate.setBackgroundColor(Color.WHITE);

          savebitmap(DROIDPLATE_JPG, scaledBitmap);
          break;
      }

    }
  }

	/**
	 * Compresses to JPEG at quality 100 and Base64-encodes with DEFAULT flags, which break the
	 * output into lines; the input bitmap is recycled, so callers must not use it afterwards.
	 */
	public static String encodeTobase64(Bitmap image) {

    Bitmap immage = image;
    Integer quality = 100;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    immage.compress(Bitmap.CompressFormat.JPEG, quality, baos);
    String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

    immage.recycle();
    return imageEncoded;
  }

  /**
   * Makes an extra upload only when the profile photo state is 1 and the user-image-changed flag
   * is set; moving the state to 2 first keeps a later call from repeating it until the state is
   * set to 1 again.
   */
  private void params4makeHTTPCall() {
    if (PrefUtils.getPrefProfilePhotoState(getBaseContext()) == 1) {

      if (PrefUtils.getPrefUserImageChanged(getBaseContext()) == true) {
        PrefUtils.setPrefProfilePhotoState(getBaseContext(), 2);
        makeHTTPCall();
      }

    }
  }

  /**
   * Builds a new request queue on every call and posts a multipart form with the mime type,
   * session id, the JPEG file, its file name and a type tag chosen by photo_type; with photo_type
   * -1 only the first two fields are sent.
   */
  private void makeHTTPCall() {

    mRequestQueue = Volley.newRequestQueue(this);
    RequestParams params = new RequestParams();
    params.addBodyParameter("mimeType", IMAGE_JPEG);
    params.addBodyParameter("sessionid", PrefUtils.getprefSessionID(getBaseContext()));
    String url = getString(R.string.http_addpic);
    switch (photo_type) {
      case DRIVER_PHOTO:
        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory() + DOWNLOAD_DROIDPARTNER_JPG));
        params.addBodyParameter(FILENAME, DROIDPARTNER_JPG);
        params.addBodyParameter(TYPE, DROIDPARTNER);
        break;
      case CAR_PHOTO:
        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory() + DOWNLOAD_DROIDCAR_JPG));
        params.addBodyParameter(FILENAME, DROIDCAR_JPG);
        params.addBodyParameter(TYPE, DROIDCAR);
        break;
      case LIC_PLATE_PHOTO:
        params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory() + DOWNLOAD_DROIDPLATE_JPG));
        params.addBodyParameter(FILENAME, DROIDPLATE_JPG);
        params.addBodyParameter(TYPE, DROIDPLATE);
        break;

    }

    Response.Listener<String> myListener = new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // http response
        switch (photo_type) {
          case DRIVER_PHOTO:
            PrefUtils.setPrefSecureStartDriver(getBaseContext(), true);
            break;
          case CAR_PHOTO:
            PrefUtils.setPrefSecureStartCar(getBaseContext(), true);
            break;
          case LIC_PLATE_PHOTO:
            PrefUtils.setPrefSecureStartLicplate(getBaseContext(), true);
            break;
        }
        photoUnTouched = false;
        photoTouched = true;
      }
    };

    Response.ErrorListener myErrorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // http error
        alert("Photo did not save, Please retry.");
        error.printStackTrace();
      }
    };

    // The success callback receives the response body as a String, which this listener does not
    // inspect.
    StringRequest request1 = new StringRequest(Request.Method.POST, url, myListener, myErrorListener);

    request1.setRequestParams(params);
    request1.setTag(TAG);

    mRequestQueue.add(request1);

  }

  /**
   * Sends the session id and the phone field's current text, with placeholder values for licence
   * and plate.
   */
  private void requestAPIRegisterDriverResponse() {

    alert("Notifying your partner.");
    ApiRegisterDriverWriteResponse apiregisterdriverRequest = new ApiRegisterDriverWriteResponse();

    // When validation passed, isValidatePhoneNumber has already replaced this text with the stored
    // preference phone, so that stored number is what gets sent.
    String _et_phone = et_phone.getText().toString();

    String _licence = " ";
    String _plate = "  ";

    apiregisterdriverRequest.apiRegisterDriverWriteResponse(PrefUtils.getprefSessionID(getBaseContext()), _licence, _et_phone, _plate);
  }

  public void onEventMainThread(ApiRegisterDriverWriteResponseDone event) {
    postApiRegisterDriverEventDone(event);
  }

  /**
   * Dismisses any progress dialog, thanks the user and closes the screen, ending the registration
   * flow.
   */
  private void postApiRegisterDriverEventDone(ApiRegisterDriverWriteResponseDone event) {
    if (progress != null && progress.isShowing()) {
      progress.dismiss();
    }
    alert(getString(R.string.str_thank_you_for_posting_your_partner_id_));
    finish();

  }

  /**
   * input must be non-null because its length is logged first; BitmapFactory returns null when the
   * bytes are not a decodable image, which setPhoto checks for.
   */
  public static Bitmap decodeBase64(String input) {
    Log.e(TAG,"decodeBase64 length" + input.length());
    byte[] decodedByte = Base64.decode(input, 0);
    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
  }

  /**
   * The output height follows newHeight and the width is 0.75 times the height scale: a 1000-wide,
   * 800-high bitmap with newHeight 400 gives scaleHeight 0.5, scaleWidth 0.375, and a 375 by 400
   * result. The source bitmap is recycled.
   */
  public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
    int width = bm.getWidth();

    int height = bm.getHeight();

    float scaleHeight = ((float) newHeight) / height;
    float scaleWidth = scaleHeight * 0.75F;

    // create a matrix for the manipulation
    Matrix matrix = new Matrix();
    // resize the bit map
    matrix.postScale(scaleWidth, scaleHeight);

    // recreate the new Bitmap
    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    bm.recycle();
    return resizedBitmap;
  }

  public void run() throws Exception {

  }

  /**
   * Writes the bitmap as a quality-100 JPEG to the Download folder under external storage and
   * returns the File even when writing failed, since exceptions are only printed.
   */
  private File savebitmap(String filename, Bitmap _bitmap) {

    File file;
    Environment.getExternalStorageDirectory().getAbsolutePath().toString();
    String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    file = new File(baseDir + DOWNLOAD + filename);
    // An existing file is deleted first so the new JPEG fully replaces the old one.
    if (file.exists()) {
      file.delete();
      file = new File(baseDir + DOWNLOAD + filename);
    }
    try {
      OutputStream outStream01 = null;

      outStream01 = new FileOutputStream(file);

      _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream01);
      outStream01.flush();

      outStream01.close();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return file;

  }

  /**
   * Each failed check appends a label to mystring, and the screen is valid only when mystring
   * stays empty (length equals RECORDS, 0).
   */
  private boolean ValidateScreenData() {

    boolean myBoolean = false;
    String mystring = "";
    final int RECORDS = 0;

    // The phone must be longer than 6 characters and pass ValidPhoneNumber: "12345" fails on
    // length before the validator is called.
    if (et_phone.getText().toString() == null || et_phone.getText().length() <= 6 || !isValidatePhoneNumber(et_phone.getText().toString())) {
      mystring = mystring + " Partner  #";
    }

    // phone data is valid
    if (mystring.length() == RECORDS) {
      myBoolean = true;
    }

    return myBoolean;
  }

  /**
   * A valid number causes the field text to be replaced with the stored preference phone as a side
   * effect; the result is computed again on the original argument, so the replacement does not
   * change what is returned.
   */
  public boolean isValidatePhoneNumber(String _phone) {
    ValidPhoneNumber p = new ValidPhoneNumber();
    if (p.isPhoneNumber(_phone)) {
      et_phone.setText(PrefUtils.getPrefPhone(getBaseContext()));
    }
    return p.isPhoneNumber(_phone);
  }

  @Override
  public void onBackPressed() {
    // Espresso
    EspressoBack();
    super.onBackPressed();
  }

  /**
   * Each Espresso* helper writes, only when pref_bug_issue is set, a Crashlytics line shaped as
   * the Espresso statement that would repeat the action, here a click on the view matched by this
   * activity's tag and id.
   */
  private void EspressoButtonClicked(View v) {
    if (pref_bug_issue) {
      // Removes the package id prefix, turning "com.dorterel.otto:id/btn_save" into "btn_save".
      String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
      Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "onView" + "(allOf(withContentDescription(" + "\"" + TAG
          + "\"" + ")," + "withId(R.id." + IdAsString + "))).perform(click());");
    }
  }

  /**
   * Logs typing the field's current text into the field matched by its resource id.
   */
  private void EspressoEditText(EditText _edittext) {
    if (pref_bug_issue) {
      String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
      Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "onView" + "(withId(R.id." + IdAsString + ")).perform"
          + "(typeText(\"" + _edittext.getText().toString() + "\"));");
    }
  }

  /**
   * Logs a pressBack followed by a one-second sleep statement, giving the navigation time to
   * finish when the logged steps are replayed.
   */
  private void EspressoBack() {
    if (pref_bug_issue) {
      Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "pressBack();");
    }
    if (pref_bug_issue) {
      Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: " + "SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
    }

  }

  private void EspressoResume() {
    if (pref_bug_issue) {
      Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume " + TAG);
    }

  }

  /**
   * Logs a toast check for the exact message; alert calls this before showing each toast.
   */
  private void EspressoAlert(String toastmsg) {
    if (pref_bug_issue) {
      Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
    }

  }

}
