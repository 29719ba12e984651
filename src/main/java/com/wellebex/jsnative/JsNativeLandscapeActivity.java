/*
 * Hosts a page locked to landscape that returns no output parameters. After the base page setup,
 * it writes CommonJsNativeFragment's class name into the launching intent's extras under
 * bundle_key_fragment_class.
 */
package com.wellebex.jsnative;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.wellebex.gmubase.widget.FragmentWrapperActivity;

import java.util.HashMap;
import java.util.Map;

public class JsNativeLandscapeActivity extends FragmentWrapperActivity{
    @Override
    public Map<String, String> outputParams() {
        return new HashMap<>();
    }

    @Override
    public void setScreenOritention() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onInitPage() {
        super.onInitPage();
        Bundle bundle = getIntent().getExtras();
        // When the intent carries no extras, no fragment class is written.
        if (bundle !=null){
            bundle.putString("bundle_key_fragment_class", CommonJsNativeFragment.class.getName());
            getIntent().putExtras(bundle);
        }
    }
}
