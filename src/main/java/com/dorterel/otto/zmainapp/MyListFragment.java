package com.dorterel.otto.zmainapp;

import android.app.ListFragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

public class MyListFragment extends ListFragment {

    private static final String KEY_LIST_VIEW_SCROLL_POS = "MyListFragment.listViewScrollPos";

    /**
     * Per instance, and kept in the saved state bundle so it outlives fragment recreation:
     * each MyListFragment restores only the scroll position it saved itself.
     */
    private Parcelable mListViewScrollPos = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LIST_VIEW_SCROLL_POS)){
            mListViewScrollPos = savedInstanceState.getParcelable(KEY_LIST_VIEW_SCROLL_POS);
        }
        if (mListViewScrollPos != null){
            getListView().onRestoreInstanceState(mListViewScrollPos);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save ListView state
        mListViewScrollPos = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_VIEW_SCROLL_POS, mListViewScrollPos);
    }
}
