/*
 * Shows a Google map with a red pin for each stored trip row that has a nonzero offer coordinate,
 * and lets the user switch the map type from an action-bar dropdown. onCreate inflates the layout,
 * takes the map from the fragment and fills the dropdown. Each onResume reopens the
 * content-provider cursor held in mCursor, walks every row and passes offer coordinates to
 * addMarker. That cursor stays open for the activity's life and is closed before the next query
 * and in onDestroy, which also starts TripsActivity unless the activity is only being recreated.
 */
package com.dorterel.otto.map;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.ui.TripsActivity;
import com.dorterel.otto.util.PrefUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

/**
 * This shows how to create a custom marker using an bitmap image.
 *
 **/
public class CustomMapMarker extends AbstractMapActivity
        implements ActionBar.OnNavigationListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener {

    /**
     * TAG serves as the Flurry event name, the Crashlytics log tag and part of the EventBus event
     * text.
     */
    private static final String TAG = CustomMapMarker.class.getSimpleName();
    private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
    /**
     * Bundle key for the selected dropdown index, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String STATE_NAV = "nav";
    /**
     * Parallel to MAP_TYPES: the label at index i selects MAP_TYPES[i], so position 2 shows the
     * satellite map.
     */
    private static final int[] MAP_TYPE_NAMES = new int[]{

            R.string.normal,
            R.string.hybrid,
            R.string.satellite,
            R.string.terrain
    };
    /**
     * Indexed directly by the dropdown position, so it must keep the same length and order as
     * MAP_TYPE_NAMES or a selection picks the wrong type or throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] MAP_TYPES = new int[]{

            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN
    };
    /**
     * Set in onCreate only when readyToGo returns true, otherwise it stays null.
     */
    private GoogleMap map = null;

    Geocoder geocoder;
    private String provider;
    private LocationManager locationManager;
    private Location location;
    private Context context;
    private Marker marker;
    private double old_latitude, old_longitude;
    private GoogleMap mMap;
    /**
     * Cursor from the latest onResume query; getDBMarkerRow walks the same cursor, so it needs
     * onResume to have run first.
     */
    private Cursor mCursor = null;
	private ContentResolver mCr = null;

	/**
	 * Re-read from preferences in onCreate and onResume; it decides whether lifecycle steps are
	 * logged to Crashlytics.
	 */
	private boolean pref_bug_issue;

	@Override
	protected void onDestroy() {
		// Always call the superclass method first
		super.onDestroy();
		if (pref_bug_issue) {
			// crashlytics
			Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_ondestroy));
		}
		if (null != mCursor) {
			mCursor.close();
		}
		// opening new activity
		Intent i = new Intent(getApplicationContext(), TripsActivity.class);
		// TripsActivity is started whenever the map activity goes away, but not when it is only
		// recreated for a configuration change such as a rotation.
		if (!isChangingConfigurations()) {
			startActivity(i);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(TAG);		
		pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());

		context = this;
		setContentView(R.layout.activity_map);
		if (readyToGo()) {
			// The fragment lookup works only after setContentView has inflated the view with
			// R.id.map.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			map.setOnInfoWindowClickListener(this);
			// The action bar lists the map types in MAP_TYPE_NAMES order; onNavigationItemSelected
			// shows the chosen one, and the selection is saved across a rotation.
			ArrayAdapter<String> types = new ArrayAdapter<String>(getActionBar().getThemedContext(),
					android.R.layout.simple_spinner_dropdown_item);
			for (int name : MAP_TYPE_NAMES) {
				types.add(getString(name));
			}
			// List navigation shows the adapter as a dropdown, and choosing an entry calls
			// onNavigationItemSelected with its position.
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			getActionBar().setListNavigationCallbacks(types, this);
		}
	}
	
	@Override
	protected void onResume() {
	        super.onResume();
			// The posted event text is "photo" followed by TAG, that is "photoCustomMapMarker".
			EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));
			pref_bug_issue = PrefUtils.getPrefBugIssue(getBaseContext());
			if (pref_bug_issue) {
				// crashlytics
				Crashlytics.log(Log.ERROR, TAG, getString(R.string.str_onresume));
			}
	     	    		 
            // Query for mCursor List of Data
            ContentResolver cr = getContentResolver();
            mCr = cr;
            final String[] projection = new String[] {
            		"ids",
            		"userserial",
            		"serial",
            		"sessionid",
            		"trip_status",
            		"dcity",
            		"dest",
            		"dlat",
            		"dlon",
            		"dstate",
            		"fee",
            		"istoday",
            		"ocity",
            		"olat",
            		"olon",
            		"ostate",
            		"titleonmap",
            		"subtitle",
            		"_id",
             };
       
            // With no selection and no sort order, every row comes back in provider order. A new
            // query runs on each resume and replaces mCursor, so the previous one is closed first.
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = cr.query(HONKDBProvider.CONTENT_URI, projection, null, null,
                    null);
            // Overwritten for each row, so after the loop they hold only the last row's values.
            Double deliverylat = 0.0;
            Double deliverylon = 0.0;
            Double offerlat = 0.0;
            Double offerlon = 0.0;
            String titleonmap = null;
            String subtitle = null;
            // An empty result skips the loop and adds no markers.
            if (mCursor.getCount() > 0) { // cursor has results        		
        		mCursor.moveToFirst();
        		while (mCursor.isAfterLast() == false) {
        			deliverylat  = mCursor.getDouble(mCursor.getColumnIndexOrThrow("dlat"));
        			deliverylon  = mCursor.getDouble(mCursor.getColumnIndexOrThrow("dlon")); 
        			
        			offerlat  = mCursor.getDouble(mCursor.getColumnIndexOrThrow("olat"));
        			offerlon  = mCursor.getDouble(mCursor.getColumnIndexOrThrow("olon")); 
        			titleonmap  = mCursor.getString(mCursor.getColumnIndexOrThrow("titleonmap"));
        			subtitle  = mCursor.getString(mCursor.getColumnIndexOrThrow("subtitle"));
        			// A row with olat 0 and olon 0 gets no pin, while olat 0 and olon 12.5 still
        			// gets one. The pin sits at the offer point, and the cursor position is
        			// appended to the texts, so "Trip" at position 3 becomes "Trip3"; a null title
        			// becomes "null3".
        			if (0 != offerlat || 0 != offerlon) {
        				addMarker(map, offerlat, offerlon,
        					    titleonmap + String.valueOf(mCursor.getPosition()), subtitle + String.valueOf(mCursor.getPosition()));
        			}
        			mCursor.moveToNext();
        		} // end while
            } // end if cursor has results
	        
	}

	/**
	 * Walks every row of mCursor from first to last, leaving the cursor after the last row. For
	 * rows with a nonzero offer coordinate it compares the offer values with the arguments using
	 * Double.compare, which treats 0.0 and -0.0 as different and NaN as equal to NaN.
	 */
	private void getDBMarkerRow(final Double deliverylat, final Double deliverylon, String mID) {
		Double deliverylat_cur = 0.0;
        Double deliverylon_cur = 0.0;
        Double offerlat = 0.0;
        Double offerlon = 0.0;
        String titleonmap = null;
        String subtitle = null;
        if (mCursor.getCount() > 0) { // cursor has results        		
    		mCursor.moveToFirst();
    		while (mCursor.isAfterLast() == false) {
    			deliverylat_cur  = mCursor.getDouble(mCursor.getColumnIndexOrThrow("dlat"));
    			deliverylon_cur  = mCursor.getDouble(mCursor.getColumnIndexOrThrow("dlon")); 
    			
    			offerlat  = mCursor.getDouble(mCursor.getColumnIndexOrThrow("olat"));
    			offerlon  = mCursor.getDouble(mCursor.getColumnIndexOrThrow("olon"));
    			titleonmap = mCursor.getString(mCursor.getColumnIndexOrThrow("titleonmap"));
    			subtitle = mCursor.getString(mCursor.getColumnIndexOrThrow("subtitle"));
    			if (0 != offerlat || 0 != offerlon) {
    				if (Double.compare(offerlat, deliverylat) == 0 && Double.compare(offerlon, deliverylon) != 0) {
    					// matching row: nothing is done with it
    				}
    			}
  
    			mCursor.moveToNext();
    		} // end while
        } // end if cursor has results
	}
	
	
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning true tells the action bar that the selection was handled.
        map.setMapType(MAP_TYPES[itemPosition]);
        return (true);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putInt(STATE_NAV, getActionBar().getSelectedNavigationIndex());
    }
    
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        
        getActionBar().setSelectedNavigationItem(state.getInt(STATE_NAV));
    }
    
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Shows the marker title, for example "Trip3" from the resume loop.
        Toast.makeText(this, marker.getTitle(), Toast.LENGTH_LONG).show();
    }

	@Override
	public void onMyLocationChange(Location lastKnownLocation) {
		// Hands the fix to getCurrentLocation, which keeps its coordinates in old_latitude and
		// old_longitude.
		getCurrentLocation(lastKnownLocation);
	}
 
    /**
     * Each call adds a new marker with the redpin drawable as its icon. The returned Marker is not
     * kept, so pins from earlier resumes stay on the map.
     */
    private void addMarker(GoogleMap map, double lat, double lon,
            String title, String snippet) {
 
        //Add a new marker to the map
         
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.redpin);
        BitmapDrawable bitmapdraw = new BitmapDrawable(getResources(), b);
        Marker deliverymarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon))
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin))
                .snippet(snippet));
    }
    
    public void alert(String toastmsg)
    {
        Toast.makeText(getApplicationContext(),toastmsg,Toast.LENGTH_LONG).show();
    }
    
    private void getCurrentLocation(Location location) {
    	// Getting latitude of the current location
		old_latitude = location.getLatitude();
		old_longitude = location
				.getLongitude();
		SetLatLon();
    	
    }
    
    private void SetLatLon() {
    }
        
    
	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		String mID = clickedMarker.getId();
		return false;
	}
	
	
	
	
    /**
     * Draws a view into a bitmap: the view is measured and laid out against the display size in
     * pixels, then painted onto a canvas backed by an ARGB_8888 bitmap of its measured size, at
     * four bytes per pixel. The context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
     
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
     
        return bitmap;
    }


}
