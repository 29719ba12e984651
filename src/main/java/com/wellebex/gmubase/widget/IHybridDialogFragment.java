/*
 * Declares one call that takes a FragmentActivity and a Bundle and returns a DialogFragment.
 */
package com.wellebex.gmubase.widget;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public interface IHybridDialogFragment {

    DialogFragment showDialog(FragmentActivity activity, Bundle arg);
}
