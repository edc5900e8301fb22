/*
 * Adapter base over mixed Object items that passes a list or varargs to AbsViewHolderAdapter and
 * makes subclasses supply getItemViewType for each position.
 */
package com.dorterel.otto.adapter;

import java.util.List;

public abstract class HeterogeneousAdapter extends AbsViewHolderAdapter<Object> {

    public HeterogeneousAdapter(final List<Object> objects) {
        super(objects);
    }

    public HeterogeneousAdapter(final Object... objects) {
        super(objects);
    }

    /*
     * (non-Javadoc)
     * @see com.dorterel.otto.adapter.AbsViewHolderAdapter#getItemViewType(int)
     */
    @Override
    public abstract int getItemViewType(int position);
}
