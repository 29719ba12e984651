/*
 * Shows a share-style action sheet as an AlertDialog pinned to the bottom of the screen. Callers
 * add ActionItems and set a title, then call show(). show() inflates a layout with a title, a
 * cancel button and a grid with one icon-and-text cell per item, in the order the items were
 * added. Tapping a cell runs that item's click listener, and the cancel button calls dismiss().
 * The Context is held weakly, so show() only logs and returns when the context has been collected
 * or is not an Activity.
 */
package com.wellebex.share.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.wellebex.gmubase.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionSheetDialog {
    private static final String TAG = ActionSheetDialog.class.getSimpleName();
    /**
     * Held weakly so the sheet does not keep its host alive; show() checks get() before each use.
     */
    private WeakReference<Context>          mContext;
    /**
     * Stays null until show() runs, which is why dismiss() and isShowing() check it first.
     */
    private AlertDialog         mPopupWindow;
    /**
     * List order is grid order, so a clicked cell's position is also its index here.
     */
    private ArrayList<ActionItem> mItems;
    private String              mTitle;

    public ActionSheetDialog(Context context) {
        this.mContext = new WeakReference<>(context);
        mItems = new ArrayList<>();
    }

    /**
     * The grid data is copied from this list inside show(), so items added after show() do not
     * appear in an open sheet.
     */
    public void addActionItem(ActionItem action) {
        mItems.add(action);
    }

    /**
     * title
     * @param title    title
     */
    public void setTitle(String title) {
        // Read only inside show(), so a title set after the sheet is open is not displayed.
        mTitle = title;
    }

    public void show() {

        if (mContext.get() == null || !(mContext.get() instanceof Activity)) {
            Log.e(TAG, "Context must be instance of activity");
            return;
        }

        // The builder shows an empty dialog, and its content is then replaced with the inflated
        // layout through setContentView.
        mPopupWindow = new AlertDialog.Builder(mContext.get()).show();
        LinearLayout layout = (LinearLayout) View.inflate(mContext.get(), R.layout.hlgb_share_dialog, null);

        TextView title = (TextView) layout.findViewById(R.id.share_title);
        title.setText(mTitle);

        TextView cancelBt = (TextView) layout.findViewById(R.id.share_button);
        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Set the AlerterView elements
        mPopupWindow.setContentView(layout);
        GridView gridView = (GridView) layout.findViewById(R.id.share_gridView);

        // Each item becomes a map with the keys "itemImage" and "itemText". For example, two items
        // give two maps and two grid cells.
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("itemImage", mItems.get(i).iconId);
            map.put("itemText", mItems.get(i).text);
            lstImageItem.add(map);
        }

        // The key array and the view-id array pair by index: "itemImage" binds to R.id.itemImage
        // and "itemText" binds to R.id.itemName in each cell layout.
        SimpleAdapter saImageItems = new SimpleAdapter(mContext.get(), lstImageItem, R.layout.hlgb_share_diaglog_gridview_item, new String[]{"itemImage", "itemText"},
                new int[]{R.id.itemImage, R.id.itemName});
        gridView.setAdapter(saImageItems);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Only positions inside the item list are forwarded. The clicked cell view is
                // passed to the item's listener.
                if(position < mItems.size()) {
                    mItems.get(position).onClickListener.onClick(arg1);
                }
            }
        });

        // These window attributes are set after show(), and they give full width, height that
        // wraps the content, and gravity at the bottom edge.
        WindowManager.LayoutParams wmLayoutParams = mPopupWindow.getWindow().getAttributes();
        wmLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmLayoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
        wmLayoutParams.gravity= Gravity.BOTTOM;

        mPopupWindow.getWindow().setAttributes(wmLayoutParams);

    }

    /**
     * Does nothing if show() has never created the dialog.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Inner non-static class, so instances are made through a sheet object, as in sheet.new
     * ActionItem(...). The enclosing class reads its fields directly.
     */
    public class ActionItem {
        private String text;
        private int iconId;
        private View.OnClickListener onClickListener;
        private int id;

        public ActionItem(String text, int iconId, int id, View.OnClickListener onClickListener) {
            this.text = text;
            this.iconId = iconId;
            this.id = id;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * check whether dialog is shown
     * @return  is shown
     */
    public boolean isShowing() {
        // Reports false before the first show().
        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }

        return false;
    }
}
