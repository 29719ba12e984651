/*
 * Base for dialog fragments shown through IHybridDialogFragment. showDialog asks the subclass for
 * a fresh instance through newInstance, gives it the bundle as arguments and adds it at once under
 * a tag, and onAttach then reads the GmuConfig from those arguments.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellebex.gmubase.manager.GmuConfig;

public abstract class GMUDialogFragment extends DialogFragment implements IHybridDialogFragment{

    protected GmuConfig gmuConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments must be set before attach, as showDialog does; the config is null when the key
        // is absent.
        gmuConfig = getArguments().getParcelable("bundle_key_gmu_config");
    }

    /**
     * @param bundle Dialog的bundle参数
     * @return Dialog的实例
     */
    @Override
    public DialogFragment showDialog(FragmentActivity ctx, Bundle bundle) {
        GMUDialogFragment dialogFragment = newInstance();
        dialogFragment.setArguments(bundle);
        // The tag defaults to "GMUDialogFragment" when dialogName is missing; the bundle itself
        // must be non-null.
        String dialogTag = bundle.getString("dialogName", "GMUDialogFragment");
        dialogFragment.showNowAllowingStateLoss(ctx.getSupportFragmentManager(), dialogTag);
        return dialogFragment;
    }

    public void showNowAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Runs the add synchronously and tolerates an already saved state, so the returned
        // fragment is attached even after onSaveInstanceState.
        transaction.commitNowAllowingStateLoss();
    }

    protected abstract GMUDialogFragment newInstance();
}
