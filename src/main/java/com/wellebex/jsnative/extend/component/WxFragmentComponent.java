/*
 * Weex component that hosts a native fragment inside a LinearLayout. initComponentHostView creates
 * the layout with a generated id. The "fragmentname" property, set through setProperty or the
 * annotated setter, loads a quotation fragment by reflection, gives it gmu config arguments, and
 * places it into that layout by id with a fragment transaction. The "show" property re-attaches
 * the loaded fragment. The host view must exist before setFragment runs, since the transaction and
 * the containerId both use mContent's id.
 */
package com.wellebex.jsnative.extend.component;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.PageBaseFragment;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WxFragmentComponent extends WXComponent {

    protected LinearLayout mContent;

    /**
     * Null until "globalquote" has been loaded successfully; showFragment checks for null before
     * using it.
     */
    protected PageBaseFragment mfragment;

    public WxFragmentComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        Log.e("WxFragmentComponent", "initComponentHostView begin");
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,1f));
        // A generated id is needed because FragmentTransaction.replace locates the container by
        // id, and a fixed id could collide with other views.
        linearLayout.setId(ResUtil.generateId());
        mContent = linearLayout;
        Log.d("WxFragmentComponent", "setFragment end");
        return mContent;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        Log.d("WxFragmentComponent","setProperty, key="+key);
        // The key is compared case-sensitively, and a null fragment name is ignored.
        switch (key) {
            case "fragmentname":
                String fragmentName = WXUtils.getString(param, null);
                if (fragmentName != null) {
                    setFragment(fragmentName);
                }
                return true;
            default:
                return super.setProperty(key, param);
        }
    }

    @WXComponentProp(name = "fragmentname")
    public void setFragment(String name){
        Log.d("WxFragmentComponent", "setFragment=" + name);
                // Only "globalquote" is supported; any other name is just logged.
                if ("globalquote".equals(name)) {
                    GmuConfig gmuConfig = null;
                    try {
                        // Loading by class name lets this module build without the quotation
                        // module; if the class is missing, a toast is shown and mfragment keeps
                        // its previous value.
                        mfragment = (PageBaseFragment) Class
                                .forName("com.wellebex.quotationgmu.QuotationGmuFragment").newInstance();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(),"请编译配置中加载行情组件！",Toast.LENGTH_SHORT).show();
                        return;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return;
                    }
                    JSONObject inputParams = new JSONObject();
                    JSONObject controllerParams = new JSONObject();
                    Bundle bundle = new Bundle();
                    try {
                        // containerId tells the fragment which layout it lives in; pageid names
                        // this embedded page.
                        inputParams.put("containerId", mContent.getId());
                        inputParams.put("pageid", "weex.globalquote");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    gmuConfig = GmuManager.getInstance().parseGmuConfig("globalquote", "weex.globalquote", inputParams);
                    if (!bundle.containsKey("bundle_key_gmu_config")) {
                        bundle.putParcelable("bundle_key_gmu_config", gmuConfig);
                    }
                    // The input params are stored as a JSON string rather than as a JSONObject.
                    bundle.putSerializable("bundle_key_gmu_input_params", gmuConfig.getInputParams().toString());//需要
                    bundle.putBoolean("bundle_key_is_page", false);//需要
                    mfragment.setArguments(bundle);
                    // The context must be a FragmentActivity, or the cast throws
                    // ClassCastException. replace removes any fragment already in the container,
                    // and commitAllowingStateLoss avoids an exception when the activity state has
                    // already been saved.
                    FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    transaction.replace(mContent.getId(), mfragment);
                    transaction.attach(mfragment);
                    transaction.commitAllowingStateLoss();
                } else {
                    Log.e("WxFragmentComponent", "setFragment is error name");
                }
    }

    @WXComponentProp(name = "show")
    public void showFragment(Boolean b){
        Log.d("WxFragmentComponent", "showFragment=" + b.toString());
         // Only true with a loaded fragment does anything; this path uses commit(), which throws
         // IllegalStateException if called after the activity state is saved.
         if(b && mfragment != null){
             FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
             transaction.replace(mContent.getId(), mfragment);
             transaction.attach(mfragment);
             transaction.commit();
         }
    }
}
