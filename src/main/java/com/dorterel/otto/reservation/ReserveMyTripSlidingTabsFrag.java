/*
 * Shows the user's trips from the local mytrips table as swipeable pages. onViewCreated opens one
 * cursor on the table and hands it to an inline PagerAdapter. The adapter moves that shared cursor
 * to a page's position before each read, so the page count, titles and page text all come from the
 * same rows. The cursor stays open while the view exists, and onDestroyView closes it, so the
 * adapter must not read after that.
 */
package com.dorterel.otto.reservation;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorterel.otto.R;
import com.dorterel.otto.io.HONKDBProvider;

/**
 * The user's trips in sliding tabs, one tab a trip, titled with its departure. Each page shows
 * the trip's type, its origin city and state and its pickup address, read from the mytrips table.
 */
public class ReserveMyTripSlidingTabsFrag extends Fragment {

    private Cursor mTrips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reserve_mytrips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The page code looks columns up by name, so their order here does not matter; _id is
        // fetched but never read.
        String[] projection = {"_id", "expdisplay", "type", "ocity", "ostate", "pickupaddress1"};
        mTrips = getActivity().getContentResolver().query(HONKDBProvider.CONTENT_URI_MYTRIPS,
                projection, null, null, null);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_mytrips);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mTrips.getCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Every read must follow a move, because the pager may ask for titles and pages in
                // any order. With an empty table, getCount returns 0 and no position is requested.
                mTrips.moveToPosition(position);
                return mTrips.getString(mTrips.getColumnIndexOrThrow("expdisplay"));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                mTrips.moveToPosition(position);
                TextView page = (TextView) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.page_reserve_mytrip, container, false);
                // A page lists the type, then "city, state", then the pickup address. For example,
                // type T, city C, state S and address A give "T\nC, S\nA". A null column is
                // printed as the word null by string concatenation.
                page.setText(mTrips.getString(mTrips.getColumnIndexOrThrow("type")) + "\n"
                        + mTrips.getString(mTrips.getColumnIndexOrThrow("ocity")) + ", "
                        + mTrips.getString(mTrips.getColumnIndexOrThrow("ostate")) + "\n"
                        + mTrips.getString(mTrips.getColumnIndexOrThrow("pickupaddress1")));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the TextView itself, so identity is the whole match.
                return view == object;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTrips.close();
    }
}
