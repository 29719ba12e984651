/*
 * Callback taking the clicked item view and its position.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.transfer;

import android.view.View;

public interface ItemClickListener {
    void onItemViewClicked(View view, int position);
}
