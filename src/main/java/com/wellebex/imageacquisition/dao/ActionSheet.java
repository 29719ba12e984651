/*
 * Builds and shows a dialog anchored to the bottom of the screen. It lists caller-supplied
 * buttons, an optional title and a fixed cancel button. Callers add ActionItem entries, may set a
 * title and a dismiss listener, then call show(). show() builds every view from scratch from the
 * current state, so changes made before it take effect and changes made after it wait for the next
 * show(). The most recently created dialog is kept so dismiss(), isShowing() and later listener
 * changes reach it.
 */
package com.wellebex.imageacquisition.dao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Action sheet
 */
public class ActionSheet {

    private Context mContext;
    /**
     * Null until the first show(). Each show() replaces it with a new dialog, so dismiss() and
     * isShowing() act only on the latest one.
     */
    private AlertDialog mPopupWindow;
    private String mTitle;
    /**
     * The container of all the items
     */
    private ArrayList<ActionItem> mItems;
    /**
     * Kept apart from the dialog so a listener set before show() is still applied when the dialog
     * is created.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Entity class ActionItem
     */
    public static class ActionItem {
        private String text;
        /**
         * Becomes the button's view id, so one click listener can tell items apart through the
         * View it receives.
         */
        private int id;
        /**
         * Receives the click. The sheet does not dismiss itself when an item is tapped, so the
         * listener has to call dismiss() if that is wanted.
         */
        private View.OnClickListener onClickListener;

        /**
         * constructor
         *
         * @param text            title
         * @param id              item id
         * @param onClickListener item click listener
         */
        public ActionItem(String text, int id, View.OnClickListener onClickListener) {
            this.text = text;
            this.id = id;
            this.onClickListener = onClickListener;
        }

        public String getName() {
            return this.text;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * @param context Context
     */
    public ActionSheet(Context context) {
        mContext = context;
        this.mItems = new ArrayList<>();
    }

    /**
     * Get the items
     */
    public List<ActionItem> getItems() {
        // Returns the live list, not a copy, so edits made through it change what the next show()
        // renders.
        return mItems;
    }

    /**
     * Add subItem Button
     */
    public void addActionItem(ActionItem actionItem) {
        // Duplicates are allowed and each gets its own button. A null item fails only later, when
        // show() reads its fields.
        mItems.add(actionItem);
    }

    /**
     * set title text
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * create subItem in the menu
     *
     * @param actionItem entity class ActionItem
     */
    private Button createItemButton(ActionItem actionItem) {
        Button menuItem = new Button(mContext);
        menuItem.setId(actionItem.id);
        menuItem.setText(actionItem.text);
        menuItem.setTextSize(18);
        menuItem.setTextColor(0xFF2484EF);
        // Fully transparent so the rounded background of the enclosing group shows through.
        menuItem.setBackgroundColor(0x00000000);
        menuItem.setPadding(0, 10, 0, 10);
        // Height is 45dp converted to pixels, the same height as the cancel button.
        menuItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 45)));
        menuItem.setOnClickListener(actionItem.onClickListener);
        return menuItem;
    }

    public void show() {
        // Builder.show() creates and displays an empty dialog first. The content view and window
        // attributes below are applied to the already visible dialog.
        mPopupWindow = new AlertDialog.Builder(mContext).show();
        // Reapplied here because each show() builds a new dialog.
        mPopupWindow.setOnDismissListener(mOnDismissListener);
        LinearLayout linearLayoutContainer = new LinearLayout(mContext);
        linearLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        //Set the style of the popWin
        mPopupWindow.setContentView(linearLayoutContainer);
        //Initialize the menu
        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layout.setLayoutParams(layoutParams);
        // The item group and the cancel button each get this rounded background, so they appear as
        // two separate stacked blocks.
        layout.setBackgroundResource(R.drawable.hlig_action_sheet_corners_bg);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The title and its divider are added only when the title is neither null nor empty.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView textView = new TextView(mContext);
            textView.setText(mTitle);
            textView.setTextColor(0xffdcdcdc);
            textView.setTextSize(12);
            textView.setBackgroundColor(0x00000000);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 30)));
            layout.addView(textView);

            View divider = new View(mContext);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 1)));
            divider.setBackgroundResource(R.drawable.hlig_qii_list_divider);
            layout.addView(divider);
        }
        // Dividers go only between items. Three items give item, divider, item, divider, item,
        // with nothing after the last. Zero items leave the group empty, or holding only the
        // title.
        for (int i = 0; i < mItems.size(); i++) {
            layout.addView(createItemButton(mItems.get(i)));
            if (i != mItems.size() - 1) {
                View divider = new View(mContext);
                divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 1)));
                divider.setBackgroundResource(R.drawable.hlig_qii_list_divider);
                layout.addView(divider);
            }
        }
        linearLayoutContainer.addView(layout);

        //Add cancel button
        Button cancleButton = new Button(mContext);
        cancleButton.setText("取消");
        cancleButton.setTextSize(18);
        cancleButton.setTextColor(0xFF2484EF);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only closes the dialog and invokes no item listener. The stored dismiss listener
                // still fires.
                mPopupWindow.dismiss();
            }
        });
        cancleButton.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(mContext, 45));
        layoutParam1.setMargins(0, 0, 0, 0);
        cancleButton.setLayoutParams(layoutParam1);
        cancleButton.setBackgroundResource(R.drawable.hlig_action_sheet_corners_bg);
        linearLayoutContainer.addView(cancleButton);
        // The attributes are read, edited and written back so the sheet spans the full width,
        // sizes to its content and sits at the bottom. Clearing the decor padding lets it reach
        // the screen edges.
        WindowManager.LayoutParams attributes = mPopupWindow.getWindow().getAttributes();
        mPopupWindow.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        mPopupWindow.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        mPopupWindow.getWindow().setAttributes(attributes);
    }

    public void dismiss() {
        // Does nothing before the first show().
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        // When a dialog already exists the new listener takes effect at once; otherwise the next
        // show() applies it.
        if (mPopupWindow != null) {
            mPopupWindow.setOnDismissListener(listener);
        }
    }

    public boolean isShowing() {
        // False until show() has been called at least once.
        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }
        return false;
    }
}
