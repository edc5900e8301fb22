/*
 * Base RecyclerView view holder that binds one item of type T and caches child views looked up by
 * id. onBindView casts and stores the item, then passes it to the subclass's updateView with the
 * item view's context. findViewByIdEfficient checks a two-level cache keyed by parent id, then
 * child id, and calls findViewById only on a miss, caching any view it finds. Parent id 0 stands
 * for the root item view; a nonzero parent is itself resolved through the same cache first.
 */
package com.dorterel.otto.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public abstract class AbsViewHolder<T> extends RecyclerView.ViewHolder
{
    private T mObject;
    /**
     * Outer key is the parent view id (0 for the root item view), inner key the child view id.
     */
    private SparseArray<SparseArray<View>> mSparseSparseArrayView = new SparseArray<>();
    private View mView;

    public AbsViewHolder(View itemView)
    {
        super(itemView);
        mView = itemView;
    }

    public void onBindView(Object object)
    {
        // The cast is unchecked, so an item of the wrong type fails later, where the subclass uses
        // it as T, not at this line.
        mObject = (T) object;
        updateView(mView.getContext(), mObject);
    }

    protected abstract void updateView(Context context, T object);

    public void onViewRecycled()
    {
    }

    public void onViewAttachedToWindow()
    {
    }

    public void onViewDetachedFromWindow()
    {
    }

    public boolean isClickable()
    {
        return false;
    }

    public boolean isLongClickable()
    {
        return false;
    }

    public View findViewByIdEfficient(int id)
    {
        return findViewByIdEfficient(0, id);
    }

    public View findViewByIdEfficient(int parentId, int id)
    {
        View viewRetrieve = retrieveFromCache(parentId, id);
        if (viewRetrieve == null)
        {
            // Cache miss: search the view tree; a null result is not cached, so an absent id is
            // searched again on every call.
            viewRetrieve = findViewById(parentId, id);
            if (viewRetrieve != null)
            {
                storeView(parentId, id, viewRetrieve);
            }
        }
        return viewRetrieve;
    }

    /**
     * store a view in the cache of its parent
     *
     * @param parentId  object for store for identification
     * @param id        identitification in the store
     * @param viewRetrieve view to be stored
     */
    private void storeView(int parentId, int id, View viewRetrieve)
    {
        SparseArray<View> sparseArrayViewsParent = mSparseSparseArrayView.get(parentId);
        if (sparseArrayViewsParent == null)
        {
            sparseArrayViewsParent = new SparseArray<>();
            mSparseSparseArrayView.put(parentId, sparseArrayViewsParent);
        }
        sparseArrayViewsParent.put(id, viewRetrieve);
    }

    /**
     * @param parentId  parent id
     * @param id        childId
     * @return returns view
     */
    private View findViewById(int parentId, int id)
    {
        View view;
        if (parentId == 0)
        {
            view = mView.findViewById(id);
        } else
        {
            // A nonzero parent is resolved from the root through the cache, so parentId 5, id 9
            // first finds view 5 under the item view, then searches for 9 inside it.
            View parent = findViewByIdEfficient(parentId);
            view = parent != null ? parent.findViewById(id) : null;
        }
        return view;
    }


    /**
     * try to retrieve from cache by sparsearray
     *
     * @param parentId
     *            parent id
     * @param id
     *            child id
     * @return found view otherwise null
     */
    private View retrieveFromCache(int parentId, int id)
    {
        View view = null;
        SparseArray<View> sparseArrayViewsParent = mSparseSparseArrayView.get(parentId);
        if (sparseArrayViewsParent != null)
        {
            view = sparseArrayViewsParent.get(id);
            if (view != null)
                return view;
            sparseArrayViewsParent.remove(id);
        }
        // For a root lookup, a view already cached under some nonzero parent is returned as well,
        // since that parent was found under the item view.
        if (parentId == 0)
        {
            view = retrieveFromCache(id);
        }
        return view;
    }

    /**
     * try to retrieve from cache by sparsearray from all store availables
     *
     * @param id
     * @return viewcache or null
     */
    private View retrieveFromCache(int id)
    {
        // Scans each nonzero parent bucket in key order and returns the first hit; the root bucket
        // is skipped because the caller already checked it, which also keeps this from recursing
        // back here.
        for (int i = 0; i < mSparseSparseArrayView.size(); i++)
        {
            int parentId = mSparseSparseArrayView.keyAt(i);
            if (parentId != 0)
            {
                View view = retrieveFromCache(parentId, id);
                if (view != null)
                {
                    return view;
                }
            }
        }
        return null;
    }

    public T getObject()
    {
        return mObject;
    }

    public View getView()
    {
        return mView;
    }

    public Context getContext()
    {
        return mView.getContext();
    }

    public Resources getResources()
    {
        return mView.getResources();
    }
}
