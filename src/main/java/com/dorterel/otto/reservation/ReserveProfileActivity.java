/*
 * Shows the profile of one contact, whose serial comes from preferences, and lets the user open
 * the conversation screen, the contact's comments, a trip reservation or a Facebook web view.
 * onCreate resets shared state, reads a fees extra, wires the views, shows a progress dialog and
 * starts the recipient request. Results arrive as EventBus events on the main thread while the
 * activity is registered, between onResume and onPause. The recipient result stores the serial,
 * fills the views from the local provider row in QueryRecipient, and asks for a comment count that
 * shows or hides the comments button.
 */
package com.dorterel.otto.reservation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.SettingsActivity;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.modelinterfaces.ApiFacebookQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiGetUserCommentsQueryResponse;
import com.dorterel.otto.modelinterfaces.ApiRecipientQueryResponse_GetRecipient;
import com.dorterel.otto.modelinterfaces.ApiTripOwnerQueryResp_GetUsrFromTripmaps;
import com.dorterel.otto.models.RecipientPostData;
import com.dorterel.otto.ui.ContactDorteRelActivity;
import com.dorterel.otto.ui.ViewCommentsActivity;
import com.dorterel.otto.ui.ViewConversationContactActivity;
import com.dorterel.otto.ui.WebViewActivity;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.Utils;
import com.dorterel.otto.util.eventbus.ApiFacebookQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiGetUserCommentsQueryResponseDone;
import com.dorterel.otto.util.eventbus.ApiPartnerQueryRespDone_GetMyTrips;
import com.dorterel.otto.util.eventbus.ApiRecipientQueryRespDone;
import com.dorterel.otto.util.eventbus.ApiTripOwnerQueryRespDone_GetUsrFromTripmap;
import com.dorterel.otto.util.eventbus.VolleyReturnEvent;
import com.dorterel.otto.zmainapp.MainActivity;
import com.dorterel.otto.zmainapp.MyActionBarActivity;
import com.dorterel.otto.zmainapp.VolleyApplication;
import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class ReserveProfileActivity extends MyActionBarActivity
	implements View.OnClickListener {

	private static final String TAG = ReserveProfileActivity.class
			.getSimpleName();
	private TextView tv_gender;
	private TextView tv_first_name;
	private TextView tv_membersince;
	private TextView tv_introduce_yourself;
	private TextView tv_rating;
	private TextView tv_smoker;
	private TextView tv_licplate;
	private TextView tv_destination_type; // shows the "comments" column (Driver / Rider type)

	private Toolbar toolbar;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerList;
	private View ib_contact_fix;
	private View fab_home;
	private ImageView iv_driver_photo;
	/**
	 * Starts as the partner serial read from preferences, then is replaced by the serial in
	 * ApiRecipientQueryRespDone. It is the provider query argument and the extra passed to the
	 * comments and reserve screens.
	 */
	private String recipientserial = "";

	private Button btn_contact;
	private Button btn_viewcomments;
	private Button btn_reservetrip;
	private Button btn_facebook;
	/**
	 * Both the comments and reserve-trip click handlers check this flag and launch their screens
	 * only while it is false.
	 */
	private Boolean ignore_btn_viewcomments = false;
	private Boolean partnerQueried = false;
	private Boolean isWebMember = false;
	private Button fabButton;
	private ProgressDialog progress;

	public static final String RESERVE_TRIP = "Reserve Trip";
	public static final String WHICH = "which";
	public static final String USERSERIAL = "userserial";
	public static final String FACEBOOK = "facebook";
	public static final String HTTP = "http";

	private Bundle extras;
	private String activity_mode;
	public static final String DRIVER = "Driver";
	public static final String RIDER = "Rider";
	private boolean pref_bug_issue;
	public static final String OFFER_RIDE = "Offer Ride";
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	private Activity activity;
	private Integer partnerCount = 0;
	/**
	 * Set by requestAPIfbProfileQueryResponse; when true, the Facebook response handler opens the
	 * web view once and then clears it.
	 */
	private Boolean callFacebookProfile = false;
	public static final String YOUR_CONTACT = "Your Contact";
	/**
	 * Copied from the fees extra in onCreate. It becomes empty when that extra is missing or
	 * contains the str_free text. QueryRecipient treats it as a fee only when it contains "$".
	 */
	private String fees = "";
	
	/**
	 * Attached to btn_contact in onCreate: logs the click when bug logging is on, then opens the
	 * conversation screen.
	 */
	View.OnClickListener fabContractFixClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EspressoButtonClicked(v);

			isViewConversationCallable();
		}
	};

	/**
	 * Attached to fab_home in onCreate; it takes the same steps as the contact listener, so this
	 * button also opens the conversation screen.
	 */
	View.OnClickListener fabHomeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EspressoButtonClicked(v);

			isViewConversationCallable();
		}
	};

	View.OnClickListener contactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EspressoButtonClicked(v);

			isViewConversationCallable();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(TAG);

		// Read before anything else so the Espresso logging helpers used during setup see the
		// current preference.
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		activity = activity;
		partnerQueried = false;
		partnerCount = 0;
		// Blanks the stored Facebook URL and ID before any response for this contact arrives.
		PrefUtils.setPrefFacebookURL(getBaseContext(), "");
		PrefUtils.setPrefFacebookID(getBaseContext(), "");
		// Empties the cached user-comment rows before comments for this contact are requested.
		clearUserComments();

		recipientserial = "";

		// to get the bundle that has the fees stuffed in it!
		{
			// activity_mode keeps the raw extra, and fees is derived from it. For example, an
			// extra of "$5" leaves fees as "$5", and a value containing the str_free text becomes
			// "". A missing key makes getString return null, which also ends as "".
			extras = getIntent().getExtras();
			if (extras == null) {
				activity_mode = "";
			} else {
				activity_mode = extras
						.getString(getString(R.string.str_fees));
				fees = activity_mode;
				if (fees != null && fees.contains(getString(R.string.str_free)))
					fees = "";
				if (fees == null)
					fees = "";
			}
		}

		// Overwrites the earlier blank value; this serial is what requestRecipientQueryResponse
		// sends.
		recipientserial = PrefUtils
				.getPrefSmsPartnerSerial(getBaseContext());

		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_oncreate_setcontentview));
		}

		// Must come before every findViewById call below, which return null until the layout is
		// set.
		setContentView(R.layout.activity_contact_reserve);

		// Created here because requestRecipientQueryResponse, called further down, shows it
		// immediately.
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.str_loading_selected_profile));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.str_view_profile);

		iv_driver_photo = (ImageView) findViewById(R.id.iv_driver_photo);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_membersince = (TextView) findViewById(R.id.tv_membersince);
		tv_introduce_yourself = (TextView) findViewById(R.id.tv_trip_fee);
		tv_rating = (TextView) findViewById(R.id.tv_rating);
		tv_smoker = (TextView) findViewById(R.id.tv_smoker);
		tv_first_name = (TextView) findViewById(R.id.tv_first_name);
		tv_destination_type = (TextView) findViewById(R.id.tv_destination_type);
		tv_licplate = (TextView) findViewById(R.id.tv_licplate);

		// Shows the stored partner name until QueryRecipient replaces it with the provider row.
		tv_first_name.setText(PrefUtils
				.getPrefSmsPartnerName(getBaseContext()));

		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(fabContractFixClickListener);

		btn_viewcomments = (Button) findViewById(R.id.btn_viewcomments);
		btn_viewcomments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoButtonClicked(v);
				if (!ignore_btn_viewcomments) {
					Intent i = new Intent(getApplicationContext(),
							ViewCommentsActivity.class);
					i.putExtra(WHICH, USERSERIAL);
					i.putExtra(USERSERIAL, recipientserial);
					startActivity(i);
					overridePendingTransition(R.anim.open_next, R.anim.close_main);
				}
			}
		});

		btn_reservetrip = (Button) findViewById(R.id.btn_reservetrip);
		btn_reservetrip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoButtonClicked(v);
				if (!ignore_btn_viewcomments) {
					Intent i = new Intent(getApplicationContext(),
									ReserveTripActivity.class);
					i.putExtra(WHICH, USERSERIAL);
					i.putExtra(USERSERIAL, recipientserial);
					startActivity(i);
					overridePendingTransition(R.anim.open_next, R.anim.close_main);
				}
			}
		});


		// The Facebook button starts hidden with the no-Facebook text. Its click opens the web
		// view only when its text equals str_facebook, which the Facebook response handler sets.
		// QueryRecipient makes it visible when there is no fee.
		btn_facebook = (Button) findViewById(R.id.btn_facebook);
		btn_facebook.setText(R.string.str_no_fb);
		btn_facebook.setVisibility(View.INVISIBLE);
		btn_facebook.setClickable(true);
		btn_facebook.setEnabled(true);
		btn_facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoButtonClicked(v);
				
				if (btn_facebook.getText().toString().equals(getString(R.string.str_facebook))) {
					Intent i = new Intent(getApplicationContext(),
							WebViewActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.open_next, R.anim.close_main);
				}
			}
		});


		// Must run before the settings icon lookup below, because it assigns mDrawerList.
		CreateDrawerList();
		
		ImageView iv2 = (ImageView) mDrawerList
				.findViewById(R.id.drawer_settings_icon);
		iv2.setImageDrawable(new IconDrawable(this, Iconify.IconValue.fa_github).colorRes(R.color.secondary).actionBarSize());

		fabButton = (Button) findViewById(R.id.fab_button);

		// The hit rectangle is only valid after layout, so the change is posted to the parent.
		// Growing it by 25 px each way turns, for example, top 100 and bottom 148 into 75 and 173.
		View parent = (View) fabButton.getParent();
		parent.post(new Runnable() {
			public void run() {
				Rect rect = new Rect();
				fabButton.getHitRect(rect);
				rect.top -= 25; // increase top hit area
				rect.bottom += 25; // increase bottom hit area
				parent.setTouchDelegate(new TouchDelegate(rect,
						fabButton));
			}
		});

		fabButton.setVisibility(View.INVISIBLE);

		// Started before onResume registers this activity on the bus; the handlers below run only
		// while it is registered.
		requestRecipientQueryResponse(recipientserial);

		fab_home = findViewById(R.id.fab_home);
		fab_home.setOnClickListener(fabHomeClickListener);
		Utils.configureFab(fab_home);

	}

	/**
	 * Deletes through the application context's resolver with no selection, so the provider
	 * receives no row filter.
	 */
	private void clearUserComments() {
		ContentResolver cr = VolleyApplication.getMyContext()
                .getContentResolver();
		cr.delete(HONKDBProvider.CONTENT_URI_USERCOMMENTS_CLEAR, null,
				null);
	}

	/**
	 * Remembers whether the response should open the web view, then starts the request with an
	 * empty argument.
	 */
	private void requestAPIfbProfileQueryResponse(Boolean _callIntent) {
		callFacebookProfile = _callIntent;
		ApiFacebookQueryResponse afacebook;
		afacebook = new ApiFacebookQueryResponse();
		afacebook.apiFacebookQueryResponse("");

	}

	/**
	 * Any message containing two adjacent double quotes is treated as no Facebook profile, and the
	 * button is hidden again. Otherwise the button is enabled and its text switched to
	 * str_facebook, which its click handler checks. Visibility is left unchanged in that branch.
	 */
	public void onEventMainThread(ApiFacebookQueryResponseDone event) {
		if (progress != null && progress.isShowing())
			progress.dismiss();

		if (event.message.contains("\"\"")) {
			btn_facebook.setText(R.string.str_no_fb);
			btn_facebook.setVisibility(View.INVISIBLE);
		}
		else {
			btn_facebook.setClickable(true);
			btn_facebook.setEnabled(true);
			btn_facebook.setText(R.string.str_facebook);
		}

		if (callFacebookProfile) {
			// Inside this branch the flag is true, so the expression always yields false; a later
			// response will not reopen the web view.
			callFacebookProfile = (callFacebookProfile) ? false : true;
			Intent i = new Intent(getApplicationContext(),
					WebViewActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.open_next, R.anim.close_main);
		}
	}

	/**
	 * Binds the drawer toggle to the toolbar and wires the four drawer entries. Each entry first
	 * resets the Facebook button to its hidden no-Facebook state and then leaves this screen.
	 */
	private void CreateDrawerList() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		actionBarDrawerToggle = new ActionBarDrawerToggle(ReserveProfileActivity.this, mDrawerLayout,
				toolbar, R.string.drawer_open, R.string.drawer_close);
		// Aligns the toggle icon with the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();

		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

		mDrawerList = (LinearLayout) findViewById(R.id.drawerList);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				ReserveProfileActivity.this);

		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		View v = null;
		v = mDrawerList.findViewById(R.id.drawer_home);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				btn_facebook.setText(R.string.str_no_fb);
				btn_facebook.setVisibility(View.INVISIBLE);
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				
				// to see only the activity on the screen
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		// Finishes only this activity; the rest of the back stack stays.
		v = mDrawerList.findViewById(R.id.drawer_exit);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				btn_facebook.setText(R.string.str_no_fb);
				btn_facebook.setVisibility(View.INVISIBLE);
				finish();
			}
		});

		v = mDrawerList.findViewById(R.id.drawer_settings);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				btn_facebook.setText(R.string.str_no_fb);
				btn_facebook.setVisibility(View.INVISIBLE);
				Intent i = new Intent(getApplicationContext(),
						SettingsActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

		v = mDrawerList.findViewById(R.id.drawer_mail);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EspressoDrawerButtonClicked(v);
				btn_facebook.setText(R.string.str_no_fb);
				btn_facebook.setVisibility(View.INVISIBLE);
				Intent i = new Intent(getApplicationContext(),
						ContactDorteRelActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.open_next, R.anim.close_main);
			}
		});

	}

	// opens the conversation screen for the current contact
	private void isViewConversationCallable() {
		Intent i = new Intent(getApplicationContext(), ViewConversationContactActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		super.onSaveInstanceState(outState);
		// Only the Facebook button text is kept across recreation; its visibility and the loaded
		// profile are not saved.
		outState.putCharSequence(FACEBOOK,btn_facebook.getText());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		// Restore UI state from the savedInstanceState.
		super.onRestoreInstanceState(savedState);
		btn_facebook.setText(savedState.getCharSequence(FACEBOOK));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posts an analytics event named "photo" plus the class name on every resume.
		EventBus.getDefault().post(new FabricLogEvent("photo"+TAG));
		// Re-read on every resume, so the logging helpers follow the current preference value.
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
		if (pref_bug_issue) {
			EspressoResume();
		}

		try {
			// registerSticky also delivers the latest sticky event of each subscribed type at
			// once. The try block covers the exception that greenrobot EventBus throws when the
			// same subscriber registers twice.
			EventBus.getDefault().registerSticky(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the session ID and stored tripmap serial; its response handler below only dismisses
	 * the progress dialog.
	 */
	private void requestGetUserFromTripmaps() {

		ApiTripOwnerQueryResp_GetUsrFromTripmaps aTripmapSerial = new ApiTripOwnerQueryResp_GetUsrFromTripmaps();
		aTripmapSerial.apiTripOwnerResponse(
				PrefUtils.getprefSessionID(getBaseContext()),
				PrefUtils.getPrefTripmapserial(getBaseContext()));
	}

	public void onEventMainThread(ApiTripOwnerQueryRespDone_GetUsrFromTripmap event) {
		if (progress != null && progress.isShowing())
			progress.dismiss();

	}

	/**
	 * Shows the dialog first; every response handler dismisses it. The post data holds sender
	 * session, recipient serial and tripmap serial. It is posted sticky before the call starts, so
	 * the latest copy stays on the bus for subscribers that register later.
	 */
	private void requestRecipientQueryResponse(String _partnerserial) {
		progress.show();

		ApiRecipientQueryResponse_GetRecipient aRecipient = new ApiRecipientQueryResponse_GetRecipient();
			RecipientPostData recipientPostData = new RecipientPostData();
			recipientPostData.addRecipientPostData(
					PrefUtils.getprefSessionID(getBaseContext()), // sender
					_partnerserial,// recipient
					PrefUtils.getPrefTripmapserial(this));// tripmapserial
			EventBus.getDefault().postSticky(recipientPostData);
		aRecipient.apiRecipientResponse();
	}

	/**
	 * The message is taken as the recipient serial. The local row is then read with it, and the
	 * comment count is requested for the same serial.
	 */
	public void onEventMainThread(ApiRecipientQueryRespDone event) {

		if (progress != null && progress.isShowing())
			progress.dismiss();

		// got a serial from recipient, so show her information!
		recipientserial = event.message;

		QueryRecipient();
		requestGetUserCommentsQueryResponse();
	}

	/**
	 * Reads at most the first row whose userserial matches recipientserial and maps it onto the
	 * views. If no row matches, the views keep their current values.
	 */
	private void QueryRecipient() {
		ContentResolver cr = getContentResolver();
		String[] projection = { "image_url", "userserial", "reservationstatus",
				"userstatus", "gender", "memberdate",
				"rating", "fulldescription", "comments",
				"firstname", "lastinitial", "smokes", "phoneconf",
		};

		String which_state = "userserial = ?";
		String[] which_args = { String.valueOf(recipientserial) };

		Cursor query = cr.query(HONKDBProvider.CONTENT_URI_RECIPIENT, projection,
				which_state, which_args, null);
		try {
		if (query.getCount() > 0) {
			query.moveToFirst();

			// Runs first because isWebMember decides the photo choice at the end of this method.
			Check4WebMember(query, query.getString(query.getColumnIndex("image_url")));

			// Only the exact spellings "driver", "Driver" and "DRIVER" mark a driver. For a driver
			// the button text stays OFFER_RIDE even when a fee exists. For a rider it becomes
			// RESERVE_TRIP, and a fee such as "$5" is appended to give "Reserve Trip $5".
			String reserveTripLiteral = OFFER_RIDE;
			
			if (query.getString(query.getColumnIndex("comments")).contains(
					"driver")
					|| query.getString(query.getColumnIndex("comments"))
							.contains("Driver")
					|| query.getString(query.getColumnIndex("comments"))
							.contains("DRIVER")) {
				tv_licplate.setText(DRIVER);

				if (fees != null && fees.length() > 0 && fees.contains("$")) {
					reserveTripLiteral = OFFER_RIDE;
				}

			}
			else {
				reserveTripLiteral = RESERVE_TRIP;
				tv_licplate.setText(RIDER);

				if (fees != null && fees.length() > 0 && fees.contains("$")) {
					reserveTripLiteral += " " + fees;
				}
			}
		
			// Shows the chosen button text as a toast on every load.
			alert(reserveTripLiteral);

			// to choose Facebook or Reserve Trip

			if (fees != null && fees.length() > 0 && fees.contains("$")) {

				btn_facebook.setVisibility(View.GONE);

				btn_reservetrip.setVisibility(View.VISIBLE);
				btn_reservetrip.setText(reserveTripLiteral);
				getSupportActionBar().setTitle(R.string.str_view_profile);
			} else {
                alert(getString(R.string.str_no_fee));
                btn_facebook.setVisibility(View.VISIBLE);
                btn_reservetrip.setVisibility(View.INVISIBLE);
            }

			// Null columns here and below are shown as a single space, so old text is overwritten.
			if (query.getString(query.getColumnIndex("gender")) != null)
				tv_gender.setText(query.getString(query.getColumnIndex("gender")));
			else
				tv_gender.setText(" ");

			if (query.getString(query.getColumnIndex("memberdate")) != null)
				tv_membersince.setText(query.getString(query.getColumnIndex("memberdate")));
			else
				tv_membersince.setText(" ");

			if (query.getString(query.getColumnIndex("fulldescription")) != null)
				tv_introduce_yourself
						.setText(query.getString(query.getColumnIndex("fulldescription")));
			else
				tv_introduce_yourself.setText(" ");

			// A null rating leaves the view's current text unchanged.
			if (query.getString(query.getColumnIndex("rating")) != null)
				tv_rating.setText(getString(R.string.str_feedback_colon)
						+ query.getString(query.getColumnIndex("rating")));
						
			// Shown with its label only when the value is neither empty nor a single space;
			// otherwise cleared.
			if (query.getString(query.getColumnIndex("smokes")).length() > 0
					&& (!query.getString(query.getColumnIndex("smokes")).equals(" ")))
				tv_smoker.setText(getString(R.string.str_smokes_colon)
						+ query.getString(query.getColumnIndex("smokes")));
			else
			  tv_smoker.setText("");

			// Sets the first name first, then overwrites it with first name plus last initial when
			// both are non-null. For example, X and Y become "X Y".
			if (query.getString(query.getColumnIndex("firstname")) != null && !query.getString(query.getColumnIndex("firstname")).equals(" ")) {
				tv_first_name.setText(query.getString(query.getColumnIndex("firstname")));
			}

			if (query.getString(query.getColumnIndex("firstname")) != null &&
					query.getString(query.getColumnIndex("lastinitial")) != null) {
				tv_first_name.setText(query.getString(query.getColumnIndex("firstname")) + " " + query.getString(query.getColumnIndex("lastinitial")));
			}

			// The displayed name is saved as the partner name unless it is empty or equals
			// YOUR_CONTACT.
			if (tv_first_name.getText() != null && tv_first_name.length() > 0 && (!tv_first_name.getText().toString().equals(YOUR_CONTACT))) {
				PrefUtils.setPrefSmsPartnerName(getBaseContext(),
						tv_first_name.getText().toString());
			}

			if (query.getString(query.getColumnIndex("comments")) != null)
				tv_destination_type
						.setText(query.getString(query.getColumnIndex("comments")));
			else
				tv_destination_type.setText(" ");

			// WEB MEMBERS DON'T USUALLY HAVE PHOTO, so main default image will
			// suffice.

			if ((isWebMember && !tv_first_name.getText().toString()
					.equals(getString(R.string.str_otto))) ||
					query.getString(query.getColumnIndex("firstname")).equals("")) {
				Picasso.with(getBaseContext())
						.load(R.drawable.photo_webuser)
						.into(iv_driver_photo);
			} else {
				if ((query.getString(query.getColumnIndex("image_url")) != null)
						&& query.getString(query.getColumnIndex("image_url")).length() > 10
						&& query.getString(query.getColumnIndex("image_url")).contains(HTTP)) {

					PrefUtils.setPrefSmsPartnerURL(getBaseContext(),
							query.getString(query.getColumnIndex("image_url")));

                    Picasso.with(getBaseContext())
                            .load(query.getString(query.getColumnIndex("image_url"))
                                    .replace(" ", "%20")).into(iv_driver_photo);
                }
			}
		}
		} finally {
			// Closed in finally, so the cursor is released even if a column read throws.
			query.close();
		}

		// Dismissed here too because QueryRecipient is also called from the GetMyTrips handler.
		if (progress != null && progress.isShowing())
			progress.dismiss();
		
	}

	private void requestGetUserCommentsQueryResponse() {
		ApiGetUserCommentsQueryResponse apigetusercommentsQueryResponse = new ApiGetUserCommentsQueryResponse();
		apigetusercommentsQueryResponse.apiGetUserCommentsResponse("",
				recipientserial);
	}

	public void onEventMainThread(ApiGetUserCommentsQueryResponseDone event) {

		// Exactly "0" hides the comments button; any other message shows it.
		if (event.message.equals("0"))
			btn_viewcomments.setVisibility(View.INVISIBLE);
		else
			btn_viewcomments.setVisibility(View.VISIBLE);
	}

	/**
	 * The result depends only on the phoneconf column: "1" gives false, and any other value,
	 * including null, gives true. The image_url checks before it do not change the outcome.
	 */
	private void Check4WebMember(Cursor _query, String _image_url) {
		isWebMember = false;
		if (_image_url.contains("--"))
			_image_url = "";
		if (_image_url.equals(" "))
			isWebMember = false;

		String photo_conf = _query.getString(_query.getColumnIndex("phoneconf"));

		if (photo_conf != null && photo_conf.equals("1"))
			isWebMember = false;
		else
			isWebMember = true;
	}

	/**
	 * A network error whose message contains the no-connection text is toasted and closes this
	 * screen; other errors only dismiss the dialog.
	 */
	public void onEventMainThread(VolleyReturnEvent event) {
		if (progress != null && progress.isShowing())
			progress.dismiss();

		if (event.message.contains(getString(R.string.str_internet_connection_unavailable))) {
			alert(event.message);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Unregistering stops event delivery while paused; onResume registers again.
		EventBus.getDefault().unregister(this); // Unregister from EventBus
		super.onPause();
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onpause));
		}
	}

	/**
	 * Logs the matching Espresso toast check, then shows a long toast.
	 */
	public void alert(String toastmsg) {
		EspressoAlert(toastmsg);
		Toast.makeText(getApplicationContext(), toastmsg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		EspressoBack();
		
		btn_facebook.setText(R.string.str_no_fb);
		btn_facebook.setVisibility(View.INVISIBLE);
		super.onBackPressed();
		
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	@Override
	public void onClick(View v) {
		EspressoButtonClicked(v);
	}

	/**
	 * These helpers write equivalent Espresso steps to the Crashlytics log only when
	 * pref_bug_issue is set. The resource name loses its package prefix, so
	 * "com.dorterel.otto:id/btn_contact" becomes "btn_contact".
	 */
	private void EspressoDrawerButtonClicked(View v) {
		// Logs an open-drawer step followed by a click on the tapped entry. getResourceName throws
		// if the view's id has no resource name.
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,
			"-                               :Espresso: "
					+ " onView(withId(R.id.drawer)).perform(actionOpenDrawer());");
		}
		if (pref_bug_issue) {
			String IdAsString = v.getResources().getResourceName(
					v.getId());
			IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");
			Crashlytics.log(Log.ERROR, TAG,
			"-                               :Espresso: " + "onView(withId(R.id."
					+ IdAsString + ")).perform(click());");
		}
	}

	private void EspressoButtonClicked(View v) {
		if (pref_bug_issue) {
			String IdAsString = v.getResources().getResourceName(
					v.getId());
			IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");
			Crashlytics.log(Log.ERROR, TAG,
			"-                               :Espresso: "
					+ "onView(allOf(withContentDescription(\""
					+ TAG + "\"),withId(R.id." + IdAsString
					+ "))).perform(click());");
		}
	}

	/**
	 * Logs a typeText step containing the field's current text.
	 */
	private void EspressoEditText(EditText _edittext) {
		if (pref_bug_issue) {
			String IdAsString = _edittext.getResources().getResourceName(
					_edittext.getId());
			IdAsString = IdAsString.replace("com.dorterel.otto:id/", "");
			Crashlytics.log(Log.ERROR, TAG,
			"-                               :Espresso: " + "onView(withId(R.id."
					+ IdAsString + ")).perform(typeText(\""
					+ _edittext.getText().toString() + "\"));");
		}
	}

	/**
	 * Logs a back press followed by a one-second sleep step.
	 */
	private void EspressoBack() {
		if (pref_bug_issue) {
			Crashlytics.log(Log.ERROR, TAG,
			"-                               :Espresso: "
					+ "pressBack();");
		}

		if (pref_bug_issue) {
			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso: "
									+ "SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));");
		}
	}

	private void EspressoResume() {
		if (pref_bug_issue) {
			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso: "
									+ "// onResume "
									+ TAG);
		}
	}


	private void EspressoAlert(String toastmsg) {
		if (pref_bug_issue) {
			Crashlytics
					.log(Log.ERROR,
							TAG,
							"-                               :Espresso: "
									+ "isToastMessageDisplayed(\""
									+ toastmsg + "\");");
		}

	}

	/**
	 * Reloads the profile from the provider using the current recipientserial.
	 */
	public void onEventMainThread(ApiPartnerQueryRespDone_GetMyTrips event) {
		if (progress != null && progress.isShowing())
			progress.dismiss();

		QueryRecipient();
	}

}
