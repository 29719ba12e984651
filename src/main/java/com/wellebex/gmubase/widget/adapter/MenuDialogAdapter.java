/*
 * Adapter for a menu dialog's list: buildMenuItems turns a JSON array of icon, title and action
 * fields into MenuItem rows, plus optional red-point badges keyed by row position. getView draws
 * each row with given colors or, for the "top" position, colors from the main GMU config's
 * navigationbar style. Clicking a row sends an analytics event and opens the row's action through
 * GmuManager on a new thread, hides the menu through the callback and drops that row's badge.
 * buildMenuItems must run before the list asks for a count, since the item list stays null until
 * then, and setMenuCallback before any click.
 */
package com.wellebex.gmubase.widget.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.IMenuCallback;
import com.wellebex.gmubase.widget.bean.MenuItem;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuDialogAdapter extends BaseAdapter {

    /**
     * getCount returns the smaller of the item count and this cap, e.g. 14 items show 10 rows.
     */
    private static final int MAX_ITEM_COUNT = 10;

    /**
     * Held weakly, so get() returns null once the context has been collected.
     */
    private WeakReference<Context> mContext;

    private ArrayList<MenuItem> mMenuItems;

    /**
     * Badge values keyed by row position; set only by the five-argument buildMenuItems.
     */
    private SparseParcelableArray mRedPoints;

    private IMenuCallback mMenuCallback;

    private String mBgColor;
    private String mTextColor;
    /**
     * Only the value "top" enables config colors and badges.
     */
    private String mPosition;

    public MenuDialogAdapter(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public int getCount() {
        return (mMenuItems.size() < MAX_ITEM_COUNT) ? mMenuItems.size() : MAX_ITEM_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        String iconPrefix = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext.get()).inflate(R.layout.hlgb_menu_dialog_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.redPoint = (TextView) convertView.findViewById(R.id.item_red_point);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position < mMenuItems.size()) {
            // An explicit color wins and goes through Color.parseColor, which throws on an
            // unrecognized string; otherwise only "top" reads the config, treating
            // Integer.MIN_VALUE as unset and falling back to red.
            if (!TextUtils.isEmpty(mBgColor)) {
                convertView.setBackgroundColor(Color.parseColor(mBgColor));
            } else if ("top".equals(mPosition)) {
                GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
                if (gmuConfig != null) {
                    int backgroundColor = gmuConfig.getStyleColor("navigationbar", "backgroundColor");
                    convertView.setBackgroundColor((backgroundColor == Integer.MIN_VALUE) ? Color.RED : backgroundColor);
                }
            }

            // Same order as the background: explicit color, else the config title color for "top"
            // with white as the fallback.
            if (!TextUtils.isEmpty(mTextColor)) {
                viewHolder.title.setTextColor(Color.parseColor(mTextColor));
            } else if ("top".equals(mPosition)) {
                GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
                if (gmuConfig != null) {
                    int titleColor = gmuConfig.getStyleColor("navigationbar", "titleColor");
                    titleColor = (titleColor == Integer.MIN_VALUE) ? Color.WHITE : titleColor;
                    viewHolder.title.setTextColor(titleColor);
                }
            }

            // The icon name selects an asset: a name n opens the prefix from
            // GmuUtils.constructAssetName plus "/n.png"; a missing file throws IOException and the
            // icon is hidden.
            if (!TextUtils.isEmpty(mMenuItems.get(position).getIcon())) {
                try {
                    iconPrefix = GmuUtils.constructAssetName("gmu/gmu_icon");
                    InputStream inputStream = mContext.get().getAssets().open(String.format(iconPrefix + "/%s.png", mMenuItems.get(position).getIcon()));
                    BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
                    viewHolder.icon.setBackgroundDrawable(bd);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }

            viewHolder.title.setText(mMenuItems.get(position).getTitle());

            // 处理红点
            if (mRedPoints != null && mRedPoints.size() > 0 && "top".equals(mPosition)) {
                if (mRedPoints.get(position) != null) {
                    viewHolder.redPoint.setText(mRedPoints.get(position).toString());
                    viewHolder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.redPoint.setVisibility(View.GONE);
                }
            }

            // A new listener is set on every bind so it captures this row's position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking and openGmu run on a new thread that prepares its own Looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            try {
                                if (InformationCollection.getInstance() != null) {
                                    HashMap map = new HashMap<>();
                                    // Event data marks the row, e.g. row 2 gives
                                    // "pop_menus_right2".
                                    map.put("position", "pop_menus_right" + position);
                                    if (mMenuItems.get(position).getAction() != null && mMenuItems.get(position).getAction().startsWith("http")) {
                                        map.put("startpage", mMenuItems.get(position).getAction());
                                        InformationCollection.getInstance().sendEvent("enter_web_external", map);
                                    } else {
                                        URI menuActionUri = URI.create(mMenuItems.get(position).getAction());
                                        String authority = menuActionUri.getAuthority();
                                        String path = menuActionUri.getFragment();
                                        if (path == null || TextUtils.isEmpty(path)) {
                                            InformationCollection.getInstance().sendEvent("enter_" + authority, map);
                                        } else {
                                            InformationCollection.getInstance().sendEvent("enter_" + authority + "_" + path, map);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A tracking failure, including a malformed action URI, is only
                                // printed, so the row's action still opens below.
                                e.printStackTrace();
                            }
                            GmuManager.getInstance().openGmu(mContext.get(), mMenuItems.get(position).getAction());
                            // quitSafely before loop lets loop handle messages already due and
                            // then return, so the thread ends.
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }).start();

                    // Runs on the click thread right after the worker starts, without waiting for
                    // openGmu.
                    mMenuCallback.hide();
                    if (mRedPoints != null && mRedPoints.size() > 0) {
                        // Drops the clicked row's badge so a later redraw hides it.
                        mRedPoints.remove(position);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Sets the badges, then builds the rows; the four-argument form leaves earlier badges in
     * place.
     */
    public void buildMenuItems(String position, String bgColor, String textColor, JSONArray items, SparseParcelableArray redPoints) {
        mRedPoints = redPoints;

        buildMenuItems(position, bgColor, textColor, items);
    }

    public void buildMenuItems(String position, String bgColor, String textColor, JSONArray items) {
        mPosition = position;
        mBgColor = bgColor;
        mTextColor = textColor;
        // Replaces the whole list on each call; missing keys become empty strings through
        // optString, and an empty icon skips loading.
        mMenuItems = new ArrayList<MenuItem>();
        for (int i = 0, len = items.length(); i < len; i++) {
            JSONObject jo = items.optJSONObject(i);
            MenuItem item = new MenuItem();
            item.setIcon(jo.optString("icon"));
            item.setTitle(jo.optString("title"));
            item.setAction(jo.optString("action"));
            mMenuItems.add(item);
        }

        // Tells the attached list to redraw from the new items.
        this.notifyDataSetChanged();
    }

    public void setMenuCallback(IMenuCallback menuCallback) {
        mMenuCallback = menuCallback;
    }

    /**
     * Holds a row's view lookups in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView redPoint;
        ImageView icon;
        TextView title;
    }
}
