/*
 * Lists trips from the provider's trips URI, filtered by the level, driver-or-rider and search
 * city/state preferences that TripsActivity keeps. Loader 0 runs the query through a CursorLoader,
 * and onLoadFinished and onLoaderReset swap its cursor into the adapter. The fragment is
 * registered on EventBus only between onResume and onPause. Each SearchRefresh restarts the
 * loader, and onCreateLoader rebuilds the WHERE clause from the preferences as they are at that
 * moment.
 */
package com.dorterel.otto.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorterel.otto.R;
import com.dorterel.otto.eventbus.FabricLogEvent;
import com.dorterel.otto.io.HONKDBProvider;
import com.dorterel.otto.util.PrefUtils;
import com.dorterel.otto.util.eventbus.SearchRefresh;
import com.dorterel.otto.zmainapp.VolleyApplication;

import de.greenrobot.event.EventBus;

public class TripsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	
	/**
	 * Taken from ListFragment, so the tag reads "ListFragment" rather than this class's name.
	 */
	private static final String TAG = ListFragment.class.getSimpleName();
	private static final String PREF_BUG_ISSUE = "PREF_BUG_ISSUE";
	private SharedPreferences preferences; 
	private SharedPreferences.Editor editor=null;
	SimpleCursorAdapter adapter;
	/**
	 * columns holds sixteen cursor column names and viewfields five view ids;
	 * TripsListFragmentAdapter receives both arrays.
	 */
	private String[] columns;
	private String str_where = "";
	private String search_criteria = "";
	private int[] viewfields;
	Handler handler = new Handler();
	
	public static final String DRIVER = "driver";
	public static final String RIDER = "rider";
	public static final String COMMUTER = "commuter";
	public static final String UPCOMING = "upcoming";
	public static final String NOW = "now";

	Activity activity;
	
	
    @Override
    public void onAttach (Activity activity) {
    	super.onAttach(activity);
    	this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);

       //the columns to bind to the row views
       search_criteria = "";
       columns=new String[] {  "ocity", "dcity", "expdisplay", 
       	       "subtitle", "serial", "partnerserial", "tripmapserial", "expdatetime", "pickupaddress1", 
     "pickupaddress2", "pickupcity", "pickupstate", "olat", "olon", "fee",
       		"level"};
       //the fields shown in the view
       viewfields=new int[]{ R.id.tv_from, R.id.tv_to,  R.id.tv_travelby, R.id.tv_traveldate, R.id.tv_travelby_literal };
       
    	// Built once before the adapter exists; onCreateLoader rebuilds it for every load.
    	SelectionCriteriaStrWhere();

			 // Starts with a null cursor, so the list stays empty until the loader delivers.
			 adapter = new TripsListFragmentAdapter(
			        getActivity(),                
			        R.layout.row_trips,             
			        null,                              
			        columns,
			        viewfields);
			
			 
        setListAdapter(adapter);
        
	    ListView listView = getListView();
	    getListView();
	    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
       
	       //loader for the list view
	       getLoaderManager().initLoader(0, null, this);

	 AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
	     @Override
	     public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	     }
	 };

	 //then set listener to your list
	 getListView().setOnItemClickListener(listener);

    }
	 

	@Override
	public void onPause() {
		// Unregistering here, matching the register in onResume, keeps SearchRefresh events from
		// reaching a fragment that is not visible.
		EventBus.getDefault().unregister(this);
		super.onPause();	
	}
	
	@Override	
	public void onResume() {
		super.onResume();		
        EventBus.getDefault().post(new FabricLogEvent("photo" + TAG));      
		EventBus.getDefault().register(this);
	}
	/**
	 * EventBus delivers this method on the main thread because of its name. The restarted loader
	 * rebuilds str_where, search_criteria with it, from the current preferences.
	 */
	public void onEventMainThread(SearchRefresh event) {
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Each clause is quoted by sqlEscapeString, which also doubles single quotes, and compared
	 * case-insensitively: city "O'Hare" gives " AND dcity = 'O''Hare'  COLLATE NOCASE ". An empty
	 * city or state adds nothing.
	 */
	private void SearchCriteria() {
		search_criteria = "";
		if(PrefUtils.getPrefSearchCity(getActivity().getBaseContext()).length() > 0 ) {
       			search_criteria = " AND dcity = " + DatabaseUtils.sqlEscapeString(PrefUtils.getPrefSearchCity(getActivity().getBaseContext())) + "  COLLATE NOCASE "; 				  
		}	
		if(PrefUtils.getPrefSearchState(getActivity().getBaseContext()).length() > 0 ) {
   			search_criteria = search_criteria + " AND dstate = " + DatabaseUtils.sqlEscapeString(PrefUtils.getPrefSearchState(getActivity().getBaseContext())) + "  COLLATE NOCASE "; 				  
		}	
				
			
	} 
		
	@Override
	public void onDestroy() {
	       // Detaches the cursor from the adapter when the fragment is destroyed.
	       super.onDestroy();
	       //release the cursor held by the adapter
	       ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
	}
	   
	/**
	 * The projection includes _id, which cursor adapters need as the row id column; the sort order
	 * passed is a single space.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

	       //the projection list
	       String[] projection={ "ocity" ,
	        		"dcity" , 
	        		"departuredate" , 
	        		"_id" , 
	        		"serial" , 
	        		"trip_status" , 
	        		"type" , 
	        		"level" , 
	        		"ostate" , 
	        		"dstate" , 
	        		"departurehour" , 
	        		"departureminute" , 
	        		"gmtoffset" , 
	        		"olat" , 
	        		"olon" , 
	        		"dlat" , 
	        		"dlon" , 
	        		"subtitle" ,
	        		"expdisplay" , 
	        		"partnerserial" , 
	        		"tripmapserial" , 
	        		"expdatetime" , 
	        		"fee" ,
	        		"pickupaddress1" ,
	        		"pickupaddress2" ,
	        		"pickupcity" ,
	        		"pickupstate" };

		    SelectionCriteriaStrWhere();	

	       //return  cursor loader
	       CursorLoader loader = new CursorLoader(getActivity(),
	                      HONKDBProvider.CONTENT_URI_TRIPS, 
	                      projection, 
	                      str_where, 
	                      null, " ");
		              
	       return loader;
	  }

	/**
	 * Maps the level preference now, upcoming and commuter to "5", "1" and "2", using any other
	 * value as it stands. Substr in SQLite counts from 1, and the commuter level ("2") also
	 * accepts "take t…"/"any t…" types.
	 */
	private void SelectionCriteriaStrWhere() {
		
		    	  String myLevel = PrefUtils.getPrefLevel(getActivity().getBaseContext()).toString();
				  if (PrefUtils.getPrefLevel(getActivity().getBaseContext()).toString().equals(NOW)) 
						  myLevel = "5";
				  if (PrefUtils.getPrefLevel(getActivity().getBaseContext()).toString().equals(UPCOMING)) 
						  myLevel = "1";
				  if (PrefUtils.getPrefLevel(getActivity().getBaseContext()).toString().equals(COMMUTER)) 
						  myLevel = "2";

	 	        if (PrefUtils.getPrefTypeToFind(getActivity().getBaseContext()).toString().equals(DRIVER)) {
	 		    	 // For level "now", driver and city "Austin": "level = '5' AND
	 		    	 // Substr(type,1,6) IN('driver', 'Driver', 'DRIVER')  AND dcity = 'Austin'
	 		    	 // COLLATE NOCASE ".
	 		    	 str_where =  "level = '" + myLevel + "' AND ";
	 		    	 str_where += (myLevel.equals("2") ? "(Substr(type,1,6) IN('driver', 'Driver', 'DRIVER','take t', 'Take T','TAKE T') OR Substr(type,1,5) IN('any t', 'Any t', 'ANY T' )) " : "Substr(type,1,6) IN('driver', 'Driver', 'DRIVER') " ); 
		           } else if (PrefUtils.getPrefTypeToFind(getActivity().getBaseContext()).toString().equals(RIDER)) {
		        	   // This branch puts the unmapped preference string in the level clause,
		        	   // while the type choice below tests the mapped myLevel.
		        	   str_where =  "level = '" + PrefUtils.getPrefLevel(getActivity().getBaseContext()).toString() + "' AND ";
	 		    	 str_where += (myLevel.equals("2") ? "Substr(type,1,5) IN('rider', 'Rider', 'RIDER','take ', 'Take ','TAKE ', 'any t', 'Any t', 'ANY T' ) " : "Substr(type,1,5) IN('rider', 'Rider', 'RIDER') " ); 
		        }	 
		        SearchCriteria();
		        if (search_criteria.length() > 0) {
	 		    	 str_where += search_criteria;
		        }
			    
	} 
	
	   /**
	    * swapCursor returns the previous cursor without closing it; the loader manages the cursors
	    * it produces.
	    */
	   @Override
	   public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
	       //update the data in the adapter
	       ((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
	   }

	    @Override
	    public void onLoaderReset(Loader<Cursor> arg0) {
	        //clear the data in the adapter
	        ((SimpleCursorAdapter) getListAdapter()).swapCursor(null);
	    }
	    
	    /**
	     * Uses getActivity(), so the toast can only be shown while the fragment is attached.
	     */
	    public void alert(String toastmsg) {
		    EspressoAlert(toastmsg);
			Toast.makeText(getActivity(), toastmsg, Toast.LENGTH_LONG).show();
	    }
	    
	    
	    private void EspressoAlert(String toastmsg) { 
		    // Reads the bug-issue flag through the application context on every call instead of
		    // caching it.
		    if (PrefUtils.getPrefBugIssue(VolleyApplication.getMyContext())) { 
		        Crashlytics.log(Log.ERROR, TAG, "-                               :Espresso: isToastMessageDisplayed(\"" + toastmsg + "\");");
		 } 
		} 

}
