/*
 * Builds a search box from a JSON settings object and installs it as the custom title view of a
 * navigation bar. init reads icon, background color, placeholder text and color, type and action
 * from the JSON, inflates the header layout, and styles its text field and image. The type value
 * chooses between two modes. With "input" in any case, the field is editable, the placeholder is a
 * hint, and each edit is reported to the callback. With any other value, the field cannot take
 * focus, the placeholder is plain text, and a tap reports "click" and opens the action target. The
 * inflated header and its text field are stored in the two fields, which each call overwrites.
 */
package com.wellebex.jsnative;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
    /**
     * Text field of the most recently inflated header; stays null until init gets past its null
     * checks.
     */
    private EditText searchInitEditText = null;
    /**
     * Root view of the most recently inflated header, later handed to the navigation bar as its
     * title view.
     */
    private View customSerachInitHeader = null;

    /**
     * Returns early and leaves the bar untouched when context or navBarLayout is null; navJson and
     * callback may be null.
     */
    public void init(final Context context,NavBarLayout navBarLayout, JSONObject navJson, final ISearchHeaderCallBack callback) {
        if (context == null || navBarLayout == null) {
            return;
        }
        final String icon;
        final String backgroundColor;
        final String placeholderText;
        final String placeholderTextColor;
        final String type;
        final String action;
        // A key that is absent or JSON null becomes "", and icon also becomes "default" when it is
        // blank after trimming; all values are trimmed. action gets no isNull check. With no JSON
        // at all, icon is null, which hides the image below, and type "" selects tap mode.
        if (navJson != null) {
            if (navJson.isNull("icon") || TextUtils.isEmpty(navJson.optString("icon", "default").trim())) {
                icon = "default";
            } else {
                icon = navJson.optString("icon", "default").trim();
            }
            if (navJson.isNull("backgroundColor")) {
                backgroundColor = "";
            } else {
                backgroundColor = navJson.optString("backgroundColor", "").trim();
            }
            if (navJson.isNull("placeholderText")) {
                placeholderText = "";
            } else {
                placeholderText = navJson.optString("placeholderText", "").trim();
            }
            if (navJson.isNull("placeholderTextColor")) {
                placeholderTextColor = "";
            } else {
                placeholderTextColor = navJson.optString("placeholderTextColor", "").trim();
            }
            if (navJson.isNull("type")) {
                type = "";
            } else {
                type = navJson.optString("type", "").trim();
            }
            action = navJson.optString("action", "").trim();
        } else {
            icon = null;
            backgroundColor = null;
            placeholderText = "";
            placeholderTextColor = null;
            type ="";
            action = null;
        }

        customSerachInitHeader = View.inflate(context, R.layout.hljsn_search_custom_init_header, null);
        searchInitEditText = (EditText) customSerachInitHeader.findViewById(R.id.searchInitEditText);
        ImageView imageView = (ImageView) customSerachInitHeader.findViewById(R.id.searchInitImageView);
        // Any type other than "input" leaves the field without focus, so taps reach the click
        // listener set below instead of starting text entry.
        if(!"input".equalsIgnoreCase(type)){
            searchInitEditText.setFocusable(false);
            searchInitEditText.setFocusableInTouchMode(false);
        }
        // There are three cases. "default" shows the bundled search drawable, and a null or empty
        // icon hides the image. Any other name loads a PNG of that name from the asset folder
        // built by GmuUtils, so icon "scan" reads "<folder>/scan.png". A missing asset throws
        // IOException, which is logged and leaves the layout's own image in place.
        if (TextUtils.isEmpty(icon) || "default".equals(icon)) {
            if ("default".equals(icon)) {
                imageView.setImageResource(R.drawable.hljsn_custom_header_search);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            try {
                InputStream open = context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon));
                if (open != null) {
                    imageView.setImageDrawable(new BitmapDrawable((Resources) null, BitmapFactory.decodeStream(open)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Rounded background with corner radius 8. An empty backgroundColor falls back to white,
        // and so does one that Color.parseColor rejects by throwing.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadius(8);
        if (!TextUtils.isEmpty(backgroundColor)) {
            try {
                myGrad.setColor(Color.parseColor(backgroundColor));
            } catch (Exception e) {
                myGrad.setColor(Color.parseColor("#ffffff"));
            }
        } else {
            myGrad.setColor(Color.parseColor("#ffffff"));
        }

        customSerachInitHeader.setBackgroundDrawable(myGrad);
        // In tap mode the placeholder is real text and is colored with setTextColor; in input mode
        // it is a hint and is colored with setHintTextColor. The same split repeats below, with
        // #a9a9a9 as the fallback for an empty or unparsable color.
        if(!"input".equalsIgnoreCase(type)){
            searchInitEditText.setText(placeholderText);
        }else{
            searchInitEditText.setHint(placeholderText);
        }
        if (!TextUtils.isEmpty(placeholderTextColor)) {
            try {
                if(!"input".equalsIgnoreCase(type)){
                    searchInitEditText.setTextColor(Color.parseColor(placeholderTextColor));
                }else{
                    searchInitEditText.setHintTextColor(Color.parseColor(placeholderTextColor));
                }
            } catch (Exception e) {
                if(!"input".equalsIgnoreCase(type)) {
                    searchInitEditText.setTextColor(Color.parseColor("#a9a9a9"));
                }else{
                    searchInitEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
                }
            }
        } else {
            if(!"input".equalsIgnoreCase(type)){
                searchInitEditText.setTextColor(Color.parseColor("#a9a9a9"));
            }else{
                searchInitEditText.setHintTextColor(Color.parseColor("#a9a9a9"));
            }
        }
        // In tap mode the callback receives the literal "click", and then a non-empty action is
        // passed with the context to GmuManager.openGmu.
        if(!"input".equalsIgnoreCase(type)){
            searchInitEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.searchOnClick("click");
                    }
                    if (!TextUtils.isEmpty(action)) {
                        GmuManager.getInstance().openGmu(context, action);
                    }
                }
            });
        }else {
            // In input mode afterTextChanged sends the whole current text after every edit, so the
            // callback receives "" when the field is cleared.
            searchInitEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    if (callback != null) {
                        callback.searchOnClick(s.toString());
                    }
                }
            });
        }
        // Runs only after all styling and listeners are in place; each init call inflates a fresh
        // header, and the two fields then refer to that one.
        navBarLayout.setCustomTitleView(customSerachInitHeader);
    }
}
