/*
 * Builds a search-box header from a JSON config and installs it as the navigation bar's custom
 * title view. init reads the icon, background colour, placeholder text and colour, type and action
 * from the JSON, inflates the header layout and styles it. When type is not "input", the field is
 * a tap target: it reports "click" to the callback and opens the action, guarded by a flag that is
 * reset when the window regains focus. In "input" mode, each text change is passed to the callback
 * instead.
 */
package com.wellebex.webgmu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.NavBarLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class CustomSearchView {

    private EditText searchInitEditText = null;
    private View customSerachInitHeader = null;
    /**
     * Static, so the callback is shared by every instance; a later init with a non-null callback
     * replaces it for all of them, while a null callback keeps the previous one.
     */
    private static ISearchHeaderCallBack iSearchHeaderCallBack;
    /**
     * Tap guard: the first tap clears it, so further taps do nothing until the window regains
     * focus, which opens the action only once per visit.
     */
    private boolean clickable = true;

    public void init(final Context context, NavBarLayout hlnb_navigation_bar, JSONObject iconObj, ISearchHeaderCallBack callBack) {

        // Returns before anything is built or stored, including the callback, so the bar keeps its
        // previous title view.
        if(context == null || hlnb_navigation_bar == null){
            return ;
        }
        if(callBack!=null) {
            iSearchHeaderCallBack = callBack;
        }

        String icon = null;
        String backgroundColor = null;
        String placeholderText = "";
        String placeholderTextColor = null;
        String type = "";
        String actionString = null;

        // With a null iconObj, icon stays null and the icon view is hidden, while type stays "" so
        // the field works in tap mode.
        if(iconObj != null){
            // isNull is true for both a missing key and a JSON null, so either case, like a blank
            // value, falls back to "default".
            if (iconObj.isNull("icon")) {
                icon = "default";
            } else {
                icon = iconObj.optString("icon", "default").trim();
                if (TextUtils.isEmpty(icon)) {
                    icon = "default";
                }
            }
            if (iconObj.isNull("backgroundColor")) {
                backgroundColor = "";
            } else {
                backgroundColor = iconObj.optString("backgroundColor", "");
                backgroundColor = backgroundColor.trim();
            }
            if (iconObj.isNull("placeholderText")) {
                placeholderText = "";
            } else {
                placeholderText = iconObj.optString("placeholderText", "");
                placeholderText = placeholderText.trim();
            }
            if (iconObj.isNull("placeholderTextColor")) {
                placeholderTextColor = "";
            } else {
                placeholderTextColor = iconObj.optString("placeholderTextColor", "");
                placeholderTextColor = placeholderTextColor.trim();
            }
            if (iconObj.isNull("type")) {
                type = "";
            } else {
                type = iconObj.optString("type", "").trim();
            }
            actionString = iconObj.optString("action", "").trim();
        }

        customSerachInitHeader = View.inflate(context, R.layout.hlwg_search_custom_init_header, null);
        searchInitEditText = (EditText)customSerachInitHeader.findViewById(R.id.searchInitEditText);
        ImageView searchInitImageView = (ImageView)customSerachInitHeader.findViewById(R.id.searchInitImageView);
        // Making the field non-focusable keeps the keyboard from opening and lets the tap reach
        // the click listener.
        if(!"input".equalsIgnoreCase(type)) {//不是input模式
            searchInitEditText.setFocusable(false);
            searchInitEditText.setFocusableInTouchMode(false);
        }
        // A custom name maps to a PNG in the gmu_icon asset folder, for example icon "scan" opens
        // "scan.png" there; if opening fails, the trace is printed and the layout's own image
        // stays.
        if(!TextUtils.isEmpty(icon) && !"default".equals(icon)) {
            try {
                InputStream inputStream = context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon")+"/%s.png", icon));
                if(inputStream != null) {
                    BitmapDrawable drawable = new BitmapDrawable(null, BitmapFactory.decodeStream(inputStream));
                    searchInitImageView.setImageDrawable(drawable);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else if("default".equals(icon)){
            searchInitImageView.setImageResource(R.drawable.hlwg_custom_header_search);
        } else {
            // Reached only when icon is null, which happens only when iconObj was null.
            searchInitImageView.setVisibility(View.GONE);
        }

        // Color.parseColor throws on malformed input, so an invalid or empty colour falls back to
        // white behind the 8-pixel rounded corners.
        GradientDrawable bgDraw = new GradientDrawable();
        bgDraw.setCornerRadius(8);
        if(!TextUtils.isEmpty(backgroundColor)) {
            try {
                bgDraw.setColor(Color.parseColor(backgroundColor));
            } catch (Exception e) {
                bgDraw.setColor(Color.parseColor("#ffffff"));
            }
        } else {
            bgDraw.setColor(Color.parseColor("#ffffff"));
        }
        customSerachInitHeader.setBackgroundDrawable(bgDraw);
        // In tap mode the placeholder is set as the real text with a grey default colour; input
        // mode uses it as a hint, so typing replaces it.
        if(!"input".equalsIgnoreCase(type)) {//不是input模式
            searchInitEditText.setText(placeholderText);
            if(!TextUtils.isEmpty(placeholderTextColor)) {
                try {
                    searchInitEditText.setTextColor(Color.parseColor(placeholderTextColor));
                } catch (Exception e) {
                    searchInitEditText.setTextColor(Color.parseColor("#a9a9a9"));
                }
            } else {
                searchInitEditText.setTextColor(Color.parseColor("#a9a9a9"));
            }

        } else {
            searchInitEditText.setHint(placeholderText);
            if(!TextUtils.isEmpty(placeholderTextColor)) {
                try {
                    searchInitEditText.setHintTextColor(Color.parseColor(placeholderTextColor));
                } catch (Exception e) {
                    searchInitEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
                }
            } else {
                searchInitEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
            }
        }

        if(!"input".equalsIgnoreCase(type)) {
            // Copied into a final local so the anonymous listener can capture it.
            final String action = actionString;
            searchInitEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickable) {
                        clickable = false;
                        // Tap mode sends the literal "click" through the same method that input
                        // mode uses for typed text, so the receiver must tell them apart by value.
                        if (iSearchHeaderCallBack != null) {
                            iSearchHeaderCallBack.searchOnClick("click");
                        }
                        if(!TextUtils.isEmpty(action)) {
                            // An empty action still reports the tap to the callback but opens
                            // nothing.
                            GmuManager.getInstance().openGmu(context, action);
                        }
                    }
                }
            });
            // Focus returns to the window, for example after the opened page closes, and that
            // re-enables the tap.
            searchInitEditText.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // 回到本页面后可再次点击
                    if (hasFocus) {
                        clickable = true;
                    }
                }
            });
        } else {
            searchInitEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, including deletions, and passes the whole current
                    // text; clearing the field passes an empty string.
                    if (iSearchHeaderCallBack != null) {
                        iSearchHeaderCallBack.searchOnClick(s.toString());
                    }
                }
            });


        }


        // The header is attached only after it is fully styled and wired.
        hlnb_navigation_bar.setCustomTitleView(customSerachInitHeader);

    }

}
