package com.dorterel.otto.zmainapp;

import android.app.ListFragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

public class MyListFragment extends ListFragment {

    /**
     * Static, so it outlives fragment recreation and is shared: every MyListFragment restores
     * whatever scroll position any instance saved last.
     */
    private static Parcelable mListViewScrollPos = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mListViewScrollPos != null){
            getListView().onRestoreInstanceState(mListViewScrollPos);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save ListView state
        mListViewScrollPos = getListView().onSaveInstanceState();
    }
}
