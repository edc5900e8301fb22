/*
 * Callback interface with one hook for scrolling and one for not scrolling.
 */
package com.dorterel.otto;

public interface MineScrollViewListener {
    void onScrolling();
    void notScrolling();
}
