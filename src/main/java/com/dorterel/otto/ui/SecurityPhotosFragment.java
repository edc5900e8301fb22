/*
 * Runs a two-stage photo capture for identity checks: first a smiling profile photo and a serious
 * selfie, then a driver license photo. A tap sets photo_type and starts a selfie or custom camera
 * activity. The captured image comes back as a base64 string in preferences, signalled by a
 * ReturnPhotoEvent on EventBus. photo_type then decides which ImageView shows it, which JPEG file
 * it is written to and which form fields the multipart upload carries. Because the upload reads
 * the JPEG from disk, the file must be written first. Finishing or skipping the license stage
 * posts a sticky SecurityPhotoEventDone.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.squarecamera.CameraActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.ApiPhotoWriteResponseDone_AddPic;
import com.dorterel.otto.util.eventbus.ApiRegisterDriverWriteResponseDone;
import com.dorterel.otto.util.eventbus.ReturnPhotoEvent;
import com.dorterel.otto.util.eventbus.SecurityPhotoEventDone;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The stage is kept in two places: the btn_save label (CONTINUE1 in stage one, CONTINUE2 in stage
 * two) and the JustDLphoto preference. Stage one uses btn_save, while stage two uses btn_save1 and
 * btn_skip_id.
 */
public class SecurityPhotosFragment extends MyFragment {

    public static final String ACTIVITY_MODE = "activity_mode";
    public static final String BACK = "back";
    public static final String BACK_PORTRAIT = "back portrait";
    private static final int CAMERA_PIC_REQUEST1 = 0;
    public static final String CONTINUE = " Continue ";
    public static final String DIALOG_ABORT = "Abort Test (No Results!)";
    public static final String DIALOG_CANCEL = "No";
    public static final String DIALOG_CONTINUE = "Continue";
    public static final String DIALOG_OK = "Yes";
    public static final String DIALOG_PAUSE = "Pause";
    public static final String DIALOG_SUBMIT = "Submit";
    public static final int DIALOG_TITLE_CONFIRM = 1;
    public static final int DIALOG_TITLE_PAUSE = 2;
    public static final String DOWNLOAD = "/Download/";
    /**
     * SMILE_PHOTO 0, SERIOUS_PHOTO 1 and DRIVER_LIC_PHOTO 2 are the values photo_type takes. They
     * choose the branch in PhotoEventIsReturning, setPhoto and makeHTTPCall.
     */
    private static final int DRIVER_LIC_PHOTO = 2;
    public static final String DROID = "droid";
    public static final String DROIDID = "droidid";
    public static final String FILENAME = "filename";
    public static final String FRONT = "front";
    public static final String IMAGE = "image";
    public static final String IMAGE_JPEG = "image/jpeg";
    public static final String MIME_TYPE = "mimeType";
    private static final int SERIOUS_PHOTO = 1;
    public static final String SESSIONID = "sessionid";
    public static final String SIGNUP = "signup";
    private static final int SMILE_PHOTO = 0;
    public static final String TYPE = "type";
    public static final String WHICH_CAMERA = "whichCamera";
    public static final String YES = "Yes";
    private static int RESULT_LOAD_IMG = 1;

    public static final String DONE = "Done";
    public static final String CANCEL = "CANCEL";
    public static final String DROIDSELFIE_JPG = "droidselfie.jpg";
    public static final String DROIDSELFIE_2 = "droidselfie2";
    public static final String DROIDDRIVERLIC_JPG = "droiddriverlic.jpg";
    public static final String DROID_PROFILE_JPG = "droid_profile.jpg";
    private static final int REQUEST_CAMERA = 0;
    private static int RESULT_LOAD_IMAGE = 1;
    static String accountpic = "/Download/droid_profile.jpg";
    static String carpic = "/Download/droidcar.jpg";
    static String largepic = "/Download/large.jpg";
    static int width = 288;
    /**
     * Equals the path photoFile builds for DROID_PROFILE_JPG (DOWNLOAD plus the file name) under
     * external storage. The profile upload therefore reads the same file savebitmap wrote.
     */
    public static final String DOWNLOAD_DROID_PROFILE_JPG = "/Download/droid_profile.jpg";
    public static final String DOWNLOAD_DROIDSELFIE_JPG = "/Download/droidselfie.jpg";
    public static final String DOWNLOAD_DROIDDRIVERLIC_JPG = "/Download/droiddriverlic.jpg";
    /**
     * CONTINUE1 has leading and trailing spaces and CONTINUE2 has none. setDLphotoView compares
     * the exact label text, so the spaces are what tell stage one from stage two.
     */
    public static final String CONTINUE1 = " Continue ";
    public static final String CONTINUE2 = "Continue";
    /**
     * These names travel as the second word of the WHICH_CAMERA extra and are stored as the
     * which-photo preference. DROIDLICENSE_PHOTO is also sent as the license upload's TYPE field.
     */
    private static final String USER_PHOTO = "droid";
    private static final String CAR_PHOTO = "car";
    private static final String DROIDLICENSE_PHOTO = "droidid";
    private static final String DROIDSERIOUS_PHOTO = "droidselfie";
    private static final String DROIDPLATE_PHOTO = "droidplate";
    private static final String DROIDPARTNER_PHOTO = "droidpartner";
    private static final String TAG = "SecurityPhotosFragment";
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    private static int FROM_CAMERA = 1;
    private static int FROM_GALLERY = 2;
    final CharSequence[] itemsOK = {"Yes", "No"};
    Bitmap HoldCameraPhoto;
    Activity activity;
    Bitmap bitmap;
    byte[] byte_arr;
    String encodedString;
    String filename;
    private int mDstHeight;
    private int mDstWidth;
    private String mySerial;
    private View myView;
    String pathToImageFile;
    String picturePath;
    private String holdParamz = "";
    String aDialogTitle = "Please choose Camera or Gallery";
    String mDefaultDialogTitle = "Please choose Camera or Gallery";
    String mRequiredDialogTitle = "Photo required, please choose Camera or Gallery";
    String aType = "";
    String aResult = "";
    private String prefUser;
    private Bundle extras;
    private EditText et_phone;
    private Button btn_save;
    private Button btn_save1;
    private Button btn_licplate;
    private ImageView iv_serious_photo;
    private ImageView iv_driver_lic_photo;
    private ImageView iv_smile_photo;
    private TextView tv_smile_photo;
    private Button btn_smile_photo;
    private Button btn_serious_photo;
    private Button btn_driver_lic_photo;
    private Button btn_change_photo;
    private Button btn_carz;
    private TextView tv_serious;
    private LinearLayout mDrawerList;
    private boolean goodPassword = false;
    ImageView iv_user_photo;
    ImageView iv_carz_photo;
    ImageView iv_lic_plate;
    private View view;
    private boolean networkImageSet = false;
    /**
     * photoTouched and photoUnTouched are always set together as opposites: by
     * PhotoEventIsReturning on cancel or capture, and by a successful upload. photoSource is set
     * to FROM_CAMERA on each takeAPhoto.
     */
    private boolean photoTouched = false;    private boolean photoUnTouched = true;    private int photoSource = 0;    private int orientation = 0;    private int exifOrientation = 0;
    Context context;
    Bitmap bitmap_iv_user_photo = null;
    String aString = "";
    /**
     * Stays -1 until a photo is tapped or stage two is restored. A returning photo with -1 updates
     * no view, writes no file and uploads with no image fields.
     */
    private int photo_type = -1;
    private View fabButton;
    private TextView tv_driver_lic_optional;
    private TextView tv_serious_optional;
    private TextView tv_driver_literal;
    private String activity_mode;
    private boolean pref_bug_issue;
    private Button btn_skip_id;



    @Override
    public void onStart() {
        super.onStart();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // onViewCreated runs after this method, so on the first view creation pref_bug_issue still
        // holds false here.
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));

        view = inflater.inflate(R.layout.activity_security_photos, container, false);
        // inflate the layout xml to use with this fragment

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());

        // onAttach has already stored the activity, since attach precedes view creation.
        context = activity;

        picturePath = "";

        // Intent extras are read only on a fresh start. Otherwise activity_mode keeps its field
        // value, and the null check below turns an unset mode into " " so the equals calls cannot
        // throw.
        if (savedInstanceState == null) {
            extras = getActivity().getIntent().getExtras();
            if (extras == null) activity_mode = " ";
            else activity_mode = extras.getString(ACTIVITY_MODE);
        }

        if (activity_mode == null) activity_mode = " ";

        // In signup mode all three stored base64 images are cleared. The Continue checks then
        // demand photos taken in this session.
        if (activity_mode.equals("signup")) {
            PrefUtils.setPrefAccountImage(VolleyApplication.getMyContext(), "");
            PrefUtils.setPrefSeriousImage(VolleyApplication.getMyContext(), "");
            PrefUtils.setPrefSquareImage(VolleyApplication.getMyContext(), "");
        }

        myView       = view.findViewById(R.id.rootlayout);
        btn_smile_photo      = (Button)   view.findViewById(R.id.btn_smile_photo);
        btn_serious_photo    = (Button)   view.findViewById(R.id.btn_serious_photo);
        btn_driver_lic_photo = (Button)   view.findViewById(R.id.btn_driver_lic_photo);
        btn_skip_id = (Button) view.findViewById(R.id.btn_skip_id);

        iv_smile_photo     = (ImageView)  view.findViewById(R.id.iv_smile_photo);
        iv_serious_photo    = (ImageView) view.findViewById(R.id.iv_serious_photo);
        tv_smile_photo      = (TextView)  view.findViewById(R.id.tv_smile_photo);
        tv_serious           = (TextView)  view.findViewById(R.id.tv_serious);
        iv_driver_lic_photo = (ImageView)  view.findViewById(R.id.iv_driver_lic_photo);

        tv_driver_lic_optional = (TextView)  view.findViewById(R.id.tv_driver_lic_optional);
        tv_serious_optional    = (TextView)  view.findViewById(R.id.tv_serious_optional);
        tv_driver_literal      = (TextView) view.findViewById(R.id.tv_driver_literal);

        tv_driver_literal.setText(R.string.str_please_take_two_photos_of_);

        btn_save             = (Button)   view.findViewById(R.id.btn_save);
        // The spaced label marks stage one, and setDLphotoView only switches the screen while this
        // exact text is present.
        btn_save.setText(CONTINUE1);
        btn_save1             = (Button)   view.findViewById(R.id.btn_save1);

        fabButton = view.findViewById(R.id.fab_button);
        final View parent = (View) fabButton.getParent();
        // Posting defers the work until after layout, when the button's hit rectangle has real
        // coordinates. The touch area grows 25 px above and below: a rect spanning 100 to 156
        // becomes 75 to 181. The parent then routes touches in that band to the button.
        parent.post( new Runnable() {
            public void run() {
                final Rect r = new Rect();
                fabButton.getHitRect(r);
                r.top -= 25;
                r.bottom += 25;
                parent.setTouchDelegate( new TouchDelegate( r, fabButton) );
            }
        });

        // If selfie is optional, or not: set the text
        if (PrefUtils.getPrefSelfieRequired(VolleyApplication.getMyContext()))
            tv_serious_optional.setText(R.string.str_required);
        else
            tv_serious_optional.setText(R.string.str_optional);

        // This overrides the text chosen just above, so the label always reads required, and the
        // next line hides it.
        tv_serious_optional.setText(R.string.str_required);
        tv_serious_optional.setVisibility(View.INVISIBLE);

        iv_smile_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                // photo_type must be set before takeAPhoto. takeAPhoto picks the camera by it, and
                // the return handler later routes the result by it.
                photo_type = SMILE_PHOTO;

                takeAPhoto("front", USER_PHOTO);
            }
        });
        iv_serious_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                photo_type = SERIOUS_PHOTO;

                takeAPhoto("front", DROIDSERIOUS_PHOTO);
            }
        });
        iv_driver_lic_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                photo_type = DRIVER_LIC_PHOTO;

                // The license branch of takeAPhoto opens CameraActivity with no WHICH_CAMERA
                // extra, so these arguments are not sent anywhere.
                takeAPhoto(BACK_PORTRAIT, DROIDLICENSE_PHOTO);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                // Must have pictures?
                if ((PrefUtils.getPrefAccountImage(VolleyApplication.getMyContext()) != null && PrefUtils.getPrefAccountImage(VolleyApplication.getMyContext()).length() != 0) &&
                    (!PrefUtils.getPrefSelfieRequired(VolleyApplication.getMyContext()) || (PrefUtils.getPrefSeriousImage(VolleyApplication.getMyContext()) != null && PrefUtils.getPrefSeriousImage(VolleyApplication.getMyContext()).length() != 0))) {

                    // The profile photo state is reset to 0 before moving on. With 0,
                    // params4makeHTTPCall will not upload, so later returning photos upload only
                    // through the direct makeHTTPCall.
                    PrefUtils.setPrefProfilePhotoState(VolleyApplication.getMyContext(), 0);

                    setDLphotoView();

                } else {
                    alert(activity.getString(R.string.str_please_take_required_photos));
                }
            }
        });
        btn_save1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);

                // Stage two only requires the square (license) image to be non-empty.
                if (!((PrefUtils.getPrefSquareImage(VolleyApplication.getMyContext()) != null &&
                       PrefUtils.getPrefSquareImage(VolleyApplication.getMyContext()).length() != 0))) {

                    alert(activity.getString(R.string.str_please_take_required_photos));

                } else {

                    // ValidateScreenData returns true in every case, so the license check alone
                    // gates completion. JustDLphoto is cleared so the next entry starts in stage
                    // one. The event is sticky so a subscriber that registers later still gets it.
                    if (ValidateScreenData()) {
                        requestSaveData();
                        PrefUtils.setPrefJustDLphoto(VolleyApplication.getMyContext(), false);
                        EventBus.getDefault().postSticky(new SecurityPhotoEventDone(DONE));
                    }
                }

            }
        });
        // Skip ends the flow with the same done event but without checking for a license photo.
        btn_skip_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoButtonClicked(v);
                PrefUtils.setPrefJustDLphoto(VolleyApplication.getMyContext(), false);
                EventBus.getDefault().postSticky(new SecurityPhotoEventDone(DONE));
            }
        });

        // The JustDLphoto preference keeps stage two across view recreation. Restoring it also
        // sets photo_type so a returning photo is handled as the license.
        if (PrefUtils.getPrefJustDLphoto(VolleyApplication.getMyContext())) {
            setDLphotoView();

            photo_type = DRIVER_LIC_PHOTO;
        }
    }

    /**
     * The preference is set before the label check. A second call finds CONTINUE2 and changes no
     * views, so the layout switch happens once per stage.
     */
    private void setDLphotoView() {
        PrefUtils.setPrefJustDLphoto(VolleyApplication.getMyContext(), true);

        if (btn_save.getText().toString().equals(CONTINUE1)) {

            btn_save.setText(CONTINUE2);

            if (PrefUtils.getPrefIdrequired(VolleyApplication.getMyContext())) {
                tv_driver_literal.setText(R.string.str_please_take_a_clear_photo);
            } else {
                // The preference was set true at the top of this method, so this test only fails
                // if the stored value reads back differently.
                if (PrefUtils.getPrefJustDLphoto(VolleyApplication.getMyContext()))
                    tv_driver_literal.setText(R.string.str_please_take_a_clear_photo_1);
            }

            iv_smile_photo.setVisibility(View.GONE);
            tv_smile_photo.setVisibility(View.GONE);
            iv_serious_photo.setVisibility(View.GONE);
            tv_serious.setVisibility(View.GONE);
            iv_driver_lic_photo.setVisibility(View.VISIBLE);
            btn_serious_photo.setVisibility(View.GONE);
            btn_smile_photo.setVisibility(View.GONE);
            btn_save.setVisibility(View.INVISIBLE);
            btn_save1.setVisibility(View.VISIBLE);
            tv_serious_optional.setVisibility(View.INVISIBLE);
            btn_skip_id.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        // Registration here is paired with unregistration in onDetach, giving one subscription per
        // attachment. The onEventMainThread methods below receive events only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        // Resets both stage markers so the next attach starts with the face photos.
        btn_save.setText(CONTINUE1);
        PrefUtils.setPrefJustDLphoto(VolleyApplication.getMyContext(), false);

        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Posts a screen-view log event on every resume.
        EventBus.getDefault().post(new FabricLogEvent("photoSecurityPhotosFragment"));

        pref_bug_issue = PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext());
        if (pref_bug_issue) Crashlytics.log(Log.ERROR, TAG, activity.getString(R.string.str_onresume));
        // Restores the default dialog title each time the screen comes back.
        aDialogTitle = mDefaultDialogTitle;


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
     * The text is logged for replay first, then shown as a long toast on the attached activity.
     */
    public void alert(String toastmsg) {

        EspressoAlert(toastmsg);

        Toast toast = Toast.makeText(activity, toastmsg, Toast.LENGTH_LONG);
        toast.show();
    }

    private void hideFragmentKeyboard() {

        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    }


    /**
     * EventBus calls onEventMainThread methods on the UI thread, which this handler needs because
     * it updates ImageViews.
     */
    public void onEventMainThread(ReturnPhotoEvent event) {
        PhotoEventIsReturning(event);
    }

    private void PhotoEventIsReturning(ReturnPhotoEvent event) {

        // A cancelled capture only flags the photo as untouched. Stored images, views and files
        // are left as they were.
        if (event.message.equals(CANCEL)) {
            photoTouched = false;
            photoUnTouched = true;

        } else {
            photoUnTouched = false;
            photoTouched = true;

            switch (photo_type) {
                case SMILE_PHOTO:
                    // The stored base64 string is decoded into the view, and the which-photo
                    // preference records the kind just taken. The getDrawable result is discarded.
                    iv_smile_photo.setImageBitmap(decodeBase64(PrefUtils.getPrefAccountImage(VolleyApplication.getMyContext())));
                    iv_smile_photo.getDrawable();
                    PrefUtils.setPrefWhichPhoto(VolleyApplication.getMyContext(), USER_PHOTO);
                    break;
                case SERIOUS_PHOTO:
                    iv_serious_photo.setImageBitmap(decodeBase64(PrefUtils.getPrefSeriousImage(VolleyApplication.getMyContext())));
                    iv_serious_photo.getDrawable();
                    PrefUtils.setPrefWhichPhoto(VolleyApplication.getMyContext(), DROIDSERIOUS_PHOTO);
                    break;
                case DRIVER_LIC_PHOTO:
                    iv_driver_lic_photo.setImageBitmap(decodeBase64(PrefUtils.getPrefSquareImage(VolleyApplication.getMyContext())));
                    iv_driver_lic_photo.getDrawable();
                    PrefUtils.setPrefWhichPhoto(VolleyApplication.getMyContext(), DROIDLICENSE_PHOTO);
                    break;
                default:
                    break;
            }
            // setPhoto decodes the same preference string again and writes it as the JPEG that the
            // upload reads.
            setPhoto("");
            // The state snapshot shows whether params4makeHTTPCall uploaded. For example, state 1
            // with the user image changed moves to 2 and uploads there, so the comparison fails
            // and no second upload is sent. State 0 stays 0, so the upload happens on the next
            // line.
            int photoStateBefore = PrefUtils.getPrefProfilePhotoState(VolleyApplication.getMyContext());
            params4makeHTTPCall();
            // This upload must follow setPhoto, because makeHTTPCall sends the JPEG file from disk
            // rather than the pref string. It is skipped when params4makeHTTPCall already uploaded.
            if (PrefUtils.getPrefProfilePhotoState(VolleyApplication.getMyContext()) == photoStateBefore) makeHTTPCall();
        }
    }



    /**
     * The server confirmed the picture, so the profile photo state returns to 0 and any showing
     * progress dialog is dismissed.
     */
    public void onEventMainThread(ApiPhotoWriteResponseDone_AddPic event) {
        PrefUtils.setPrefProfilePhotoState(VolleyApplication.getMyContext(), 0);
        if (progress != null) progress.dismiss();
    }


    /**
     * Any network result dismisses the dialog. Only messages that contain the no-internet text are
     * shown to the user.
     */
    public void onEventMainThread(VolleyReturnEvent event) {
        if (progress != null) progress.dismiss();
        // If wifi not available ...
        if (event.message.contains(activity.getString(R.string.str_internet_connection_unavailable)))
            alert(event.message);

    }


    private void requestSaveData() {

    }

    /**
     * A null or empty camera name becomes "back". The selfie extra joins camera and name with a
     * space: takeAPhoto("front", "droid") sends "front droid".
     */
    private void takeAPhoto(String _whichCamera, String _name) {
        // Camera type
        if (_whichCamera == null || _whichCamera.length() == 0 || _whichCamera.equals(""))
            _whichCamera = BACK;

        photoSource = FROM_CAMERA;

        // Driver license uses the custom camera
        if (photo_type == DRIVER_LIC_PHOTO) {
            Intent startCustomCameraIntent = new Intent(VolleyApplication.getMyContext(), CameraActivity.class);
            startActivity(startCustomCameraIntent);
        } else {
            Intent i    = new Intent(VolleyApplication.getMyContext(), SelfieActivity.class);
            i.putExtra(WHICH_CAMERA, _whichCamera + " " + _name);
            startActivity(i);

        }
    }

    /**
     * The bitmap is decoded from the preference for the current photo_type. BitmapFactory returns
     * null for bytes that are not an image, and then neither the view nor the file changes.
     */
    private void setPhoto(final String picturePath) {

        Bitmap scaledBitmap = null;

        switch (photo_type) {
            case SMILE_PHOTO:
                scaledBitmap = decodeBase64(PrefUtils.getPrefAccountImage(VolleyApplication.getMyContext()));
                break;
            case SERIOUS_PHOTO:
                scaledBitmap = decodeBase64(PrefUtils.getPrefSeriousImage(VolleyApplication.getMyContext()));
                break;
            case DRIVER_LIC_PHOTO:
                scaledBitmap = decodeBase64(PrefUtils.getPrefSquareImage(VolleyApplication.getMyContext()));
                break;
            default:
                break;
        }

        switch (photo_type) {
            case SMILE_PHOTO:
                if (scaledBitmap != null) {
                    iv_smile_photo.setImageBitmap(scaledBitmap);
                    // The profile photo goes to external storage, where the SMILE upload reads it
                    // by full path.
                    savebitmap(DROID_PROFILE_JPG, scaledBitmap);
                }
                break;
            case SERIOUS_PHOTO:
                if (scaledBitmap != null) {
                    iv_serious_photo.setImageBitmap(scaledBitmap);
                    savebitmap(DROIDSELFIE_JPG, scaledBitmap);
                    iv_serious_photo.invalidate();
                }
                break;
            case DRIVER_LIC_PHOTO:
                if (scaledBitmap != null) {
                    iv_driver_lic_photo.setImageBitmap(scaledBitmap);
                    savebitmap(DROIDDRIVERLIC_JPG, scaledBitmap);
                    iv_driver_lic_photo.invalidate();
                }
                break;
            default:
                break;
        }
    }




    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which breaks lines every 76
     * characters. The input bitmap is recycled, so the caller must not draw it afterwards.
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
     * Uploads only when the profile photo state is 1 and the user image changed flag is set. The
     * state moves to 2 before the call, so repeats skip until the server's reply event resets it
     * to 0.
     */
    private void params4makeHTTPCall() {
        if (PrefUtils.getPrefProfilePhotoState(VolleyApplication.getMyContext()) == 1 && PrefUtils.getPrefUserImageChanged(VolleyApplication.getMyContext())) {
            PrefUtils.setPrefProfilePhotoState(VolleyApplication.getMyContext(), 2);
            makeHTTPCall();
        }
    }

    /**
     * makeHTTPCall replaces this queue with a new one on every call. The params field below is
     * shadowed by a local in that method.
     */
    private RequestQueue mRequestQueue; // The queue
    RequestParams params = new RequestParams();


    private void makeHTTPCall() {
        mRequestQueue = Volley.newRequestQueue(this.getActivity());

        RequestParams params = new RequestParams();

        params.addBodyParameter(MIME_TYPE, IMAGE_JPEG);
        params.addBodyParameter(SESSIONID, PrefUtils.getprefSessionID(VolleyApplication.getMyContext()));

        String tag="SecurityPhotosFragment";

        // The URL comes from a string resource. Mime type and session id are always sent, and
        // photo_type adds the image file, file name and type. With photo_type -1 only the first
        // two are sent.
        String url = getString(R.string.http_addpic);
        switch (photo_type) {
            case SMILE_PHOTO:
                // Image
                params.addBodyParameter(IMAGE, new File(Environment.getExternalStorageDirectory() + DOWNLOAD_DROID_PROFILE_JPG));
                // Filename
                params.addBodyParameter(FILENAME, DROID_PROFILE_JPG);
                // Type of photo: user profile, license, etc
                params.addBodyParameter(TYPE, DROID);
                break;
            // The selfie's TYPE field is DROIDSELFIE_2, which differs from the DROIDSERIOUS_PHOTO
            // name used for the camera extra and the which-photo preference.
            case SERIOUS_PHOTO:
                // Image
                params.addBodyParameter(IMAGE, photoFile(DROIDSELFIE_JPG));
                // Filename
                params.addBodyParameter(FILENAME, DROIDSELFIE_JPG);
                // Type of photo: user profile, license, etc
                params.addBodyParameter(TYPE, DROIDSELFIE_2);
                break;
            case DRIVER_LIC_PHOTO:
                // Image
                params.addBodyParameter(IMAGE, photoFile(DROIDDRIVERLIC_JPG));
                // Filename
                params.addBodyParameter(FILENAME, DROIDDRIVERLIC_JPG);
                // Type of photo: user profile, license, etc
                params.addBodyParameter(TYPE, DROIDLICENSE_PHOTO);
                break;
            default:
                break;
        }

        // A successful upload only marks the photo as touched. An error is printed and shown to
        // the user.
        Response.Listener<String> myListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                photoUnTouched = false;
                photoTouched = true;
            }
        };

        Response.ErrorListener myErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                alert(error.toString());
            }
        };

        // The tag lets Volley cancel this fragment's requests by tag. The response body is
        // delivered as a String and only flips the touched flags.
        StringRequest request = new StringRequest(Request.Method.POST, url, myListener, myErrorListener);
        request.setRequestParams(params);
        request.setTag(tag);
        mRequestQueue.add(request);

    }


    private void requestAPIRegisterDriverResponse() {
    }


    /**
     * Closes the progress dialog if it is showing, then thanks the user through alert, which also
     * logs the message.
     */
    public void onEventMainThread(ApiRegisterDriverWriteResponseDone event) {
        if (progress != null && progress.isShowing()) progress.dismiss();
        alert(activity.getString(R.string.str_thank_you_for_posting_your_partner_id_));
    }


    public void run() throws Exception {
    }


    /**
     * Flag 0 is Base64.DEFAULT. The result is null when the bytes do not form a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


    /**
     * Height is scaled to newHeight, and width always uses 0.75 of that factor, whatever newWidth
     * is. For example, 400x600 with newHeight 300 gives factors 0.375 and 0.5, so 150x300. The
     * source bitmap is recycled.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleHeight = ((float) newHeight) / height;
        float scaleWidth = 0.75f * scaleHeight;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }





    private File savebitmap(String filename, Bitmap bitmap) {
        Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        OutputStream outStream = null;

        // An existing file is deleted and the File rebuilt, so the stream writes a fresh file.
        File file = photoFile(filename);
        if (file.exists()) {
            file.delete();
            file = photoFile(filename);
        }

        try {
            outStream = new FileOutputStream(file);
            // Driver license photo is saved at lower quality
            if (filename.contains("driverlic"))
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
            }
            else bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (outStream != null) try { outStream.close(); } catch (Exception ignored) { }
        }

        return file;
    }


    /**
     * Only DROID_PROFILE_JPG maps to external storage under DOWNLOAD. That path matches
     * DOWNLOAD_DROID_PROFILE_JPG used by the profile upload.
     */
    private File photoFile(String filename) {
        if (DROID_PROFILE_JPG.equals(filename)) {
            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            return new File(baseDir + DOWNLOAD + filename);
        }
        // Identity photos are kept in the app's private storage
        return new File(VolleyApplication.getMyContext().getFilesDir(), filename);
    }


    private boolean ValidateScreenData() {

        boolean bOK = true;

        return bOK;
    }


    /**
     * Only in signup mode. The stored counter is parsed, and a non-numeric value falls back to 5.
     * If registration is not marked complete and the counter is at most 5, it is stored as "5".
     * For example, "3" and "abc" both become "5", while "7" is left alone.
     */
    private void setRegistration() {
        if (activity_mode.equals("signup")) {

            Integer currentRegistration = 5;

            try {
                currentRegistration = Integer.parseInt((PrefUtils.getPrefRegistrationCtr(VolleyApplication.getMyContext())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if ((!PrefUtils.getPrefRegistrationComplete(VolleyApplication.getMyContext()).equals(YES)) && currentRegistration <= 5)
                PrefUtils.setPrefRegistrationCtr(VolleyApplication.getMyContext(), "5");
        }
    }


    /**
     * Every handler that uses this dialog checks it for null before dismissing it.
     */
    ProgressDialog progress;

    /**
     * When the bug-issue pref is set, each tap is logged to Crashlytics as an Espresso step. For
     * example "com.dorterel.otto:id/btn_save" becomes "btn_save". getResourceName throws
     * Resources.NotFoundException for a view without an id.
     */
    private void EspressoButtonClicked(View v) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = v.getResources().getResourceName(v.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(click());");
        }
    }

    /**
     * Logs the field id and its current text as a typeText replay step, and only when the
     * bug-issue preference is on.
     */
    private void EspressoEditText(EditText _edittext) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            String IdAsString = _edittext.getResources().getResourceName(_edittext.getId()).replace("com.dorterel.otto:id/", "");
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: onView(withId(R.id."+IdAsString+")).perform(typeText(\""+_edittext.getText().toString()+"\"));");
        }
    }

    /**
     * Logs a back press followed by a one second pause, so the replay waits for the previous
     * screen.
     */
    private void EspressoBack() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: pressBack();");
        }
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
        }
    }

    private void EspressoResume() {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: // onResume SecurityPhotosFragment");
        }
    }

    /**
     * Logs a check that the given toast text is displayed. alert calls this just before showing
     * the toast.
     */
    private void EspressoAlert(String toastmsg) {
        if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) {
            Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\""+toastmsg+"\");");
        }
    }

}
