/*
 * Builds a choice sheet from a JSON description and shows it at the bottom of a full-screen
 * PopupWindow over the current activity. show reads the title, message and items, then stacks text
 * views, divider lines and buttons in a vertical LinearLayout. That layout is wrapped in a
 * RelativeLayout pinned to the bottom. A button tap reports the item's position in the input array
 * and its message to the listener, then dismisses the window held in the window field. A press
 * outside the sheet dismisses it without any listener call.
 */
package com.wellebex.jsnative.extend.module.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.manager.HybridCore;

public class ActionSheet{

    /* 标题的颜色 */
    private static final int COLOR_TITLE = Color.rgb(143, 143, 143);
    /* 危险按钮的颜色 */
    private static final int COLOR_ITEM_ALERT = Color.rgb(255,59, 48);
    /* 分割线的颜色 */
    private static final int COLOR_LINE = Color.rgb(219, 219, 219);
    /* 默认按钮的颜色 */
    private static final int COLOR_ITEM_NORMAL = Color.rgb(0, 122, 252);
    /* 回调接口 */
    private ActionListener listener = null;
    /* 快速创建弹窗的popup window */
    private PopupWindow window = null;

    /**
     * title and message are optional strings; items is an array of objects with an int type and a
     * message.
     */
    public void show(Context context, JSONObject params){
        //create a vertical linear layout
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        String title = params.getString("title");
        String message = params.getString("message");
        JSONArray items = params.getJSONArray("items");
        //set title if not null
        if(!TextUtils.isEmpty(title)){
            TextView titleTextView = new TextView(context);
            container.addView(titleTextView);
            titleTextView.setText(title);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setBackgroundColor(Color.argb(255, 255, 255, 255));
            titleTextView.setTextColor(COLOR_TITLE);
            titleTextView.setTextSize(14);
            // The cast holds only because addView has already given the view LinearLayout params;
            // before addView, getLayoutParams returns null. Margins and padding are pixels, text
            // size is sp.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.setMargins(20, 0, 20, 0);
            titleTextView.setPadding(0, 20, 0, 20);
        }
        //set message if not null
        if(!TextUtils.isEmpty(message)){
            TextView messageTextView = new TextView(context);
            container.addView(messageTextView);
            messageTextView.setText(message);
            messageTextView.setGravity(Gravity.CENTER);
            messageTextView.setBackgroundColor(Color.argb(255, 255, 255, 255));
            messageTextView.setTextColor(COLOR_TITLE);
            messageTextView.setTextSize(14);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.setMargins(20, 0, 20, 0);
            messageTextView.setPadding(0, 10, 0, 20);
        }
        //if title or message is set then join a line
        if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)){
            // One divider separates the header from the first button; it is left out when both
            // title and message are empty.
            addLine(context, container);
        }
        //add buttons
        int cancelCount = 0;
        int cancelIndex = -1;
        // Types 0 and 2 become buttons in input order, each followed by a divider, while the type
        // 1 entry is held back and appended last. Example: types [0, 1, 2] give buttons for index
        // 0, then 2, then 1 at the bottom, and a tap on that last button reports index 1.
        for(int i = 0; i < items.size(); i++){
            JSONObject item = items.getJSONObject(i);
            int type = item.getIntValue("type");
            String msg = item.getString("message");
            switch (type){
                case 0:
                case 2:
                    addItem(context, container, type, msg, i);
                    addLine(context, container);
                    break;
                case 1:
                    cancelCount++;
                    cancelIndex = i;
                    break;
                default:
                    // An unknown type returns before any window exists, so the buttons built so
                    // far are dropped and nothing is shown.
                    listener.onError("Type can only be 0, 1, or 2.");
                    return;
            }
        }
        //ckeck if there's is a button with type = 1
        if(cancelCount == 1){
            //add to container
            JSONObject item = items.getJSONObject(cancelIndex);
            String message2 = item.getString("message");
            addItem(context, container, 1, message2, cancelIndex);
        } else if(cancelCount > 1 && listener != null) {
            // Two or more type 1 entries abort the same way when a listener is set; otherwise the
            // sheet is shown with no type 1 button.
            listener.onError("Can only add most 1 item with type 1");
            return;
        }
        //add to a relative layout container to make container postion to buttom
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // addView with a width and height makes the RelativeLayout generate its own params, so the
        // cast to RelativeLayout.LayoutParams on the next line is valid.
        relativeLayout.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        //set onTouchListener to dismiss popup window
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is checked, and raw coordinates are compared with the sheet's
                // screen rectangle. A press outside it dismisses and consumes the event; inside,
                // false is returned so the buttons still get it. Example: with the sheet spanning
                // y 1400 to 1920, a press at y 600 dismisses.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    final Rect rect = new Rect();
                    container.getGlobalVisibleRect(rect);
                    if(!rect.contains((int)event.getRawX(), (int)event.getRawY())){
                        //raw coordinates are screen based, like the global visible rect
                        window.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // The rule changes the params object already attached to container, so it applies at the
        // next layout pass.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        //create popup window and set relative layout as it's view of the window
        window = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.update();
        //set a outer color
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(125, 126, 126, 126)));
        //show popup window of the bootom of current view
      ViewGroup root = (ViewGroup)HybridCore.getInstance().getPageManager().getCurrentActivity().findViewById(android.R.id.content);
      View contentContainer = root.getChildAt(0);
      window.showAtLocation(contentContainer, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Adds a one-pixel divider inset 20 px on each side, matching the button margins.
     */
    private void addLine(Context context, ViewGroup container){
        View line = new View(context);
        container.addView(line);
        line.setBackgroundColor(COLOR_LINE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = 1;
        lp.setMargins(20, 0, 20, 0);
    }

    /**
     * Builds one white button 150 px tall, with the alert colour for type 2 and the normal colour
     * otherwise. An empty message leaves it without text.
     */
    private void addItem(Context context, ViewGroup container, final int type, final String message, final int index){
        Button button = new Button(context);
        container.addView(button);
        button.setTextSize(16);
        if(!TextUtils.isEmpty(message)){
            button.setText(message);
        }
        if(type == 2){
            button.setTextColor(COLOR_ITEM_ALERT);
        } else {
            button.setTextColor(COLOR_ITEM_NORMAL);
        }
        button.setBackgroundColor(Color.argb(255, 255, 255, 255));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = 150;
        lp.setMargins(20, 0, 20, 0);
        button.setPadding(0, 20, 0, 20);
        // Type 1 also gets 20 px top and bottom margins, setting it apart from the buttons above.
        // In both branches the window is dismissed only when a listener is set.
        if(type == 1){
            lp.setMargins(20, 20, 20, 20);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onSelected(index, message);
                        window.dismiss();
                    }
                }
            });
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onSelected(index, message);
                        window.dismiss();
                    }
                }
            });
        }
    }

    /**
     * onSelected carries the tapped item's position in the input items array and its message;
     * onError carries a text reason.
     */
    public interface ActionListener{
        public void onSelected(int index, String message);
        public void onCancel();
        public void onError(String error);
    }

    /**
     * Set this before show, since button taps and the error paths read this field.
     */
    public void setActionListener(ActionListener listener){
        this.listener = listener;
    }
}
