/*
 * A single callback with no arguments and no return value.
 */
package com.selmerel.interfaces;

public interface OnLoadMoreListener {

    void onLoadMore();
}
