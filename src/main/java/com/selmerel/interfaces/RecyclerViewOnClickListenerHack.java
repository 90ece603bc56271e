/*
 * A callback that receives a clicked View together with its int position.
 */
package com.selmerel.interfaces;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {

    void onClickListener(View view, int position);
}
