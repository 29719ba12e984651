/*
 * Shows a drop-down list of album folders below an anchor view and reports the tapped folder's
 * name to a listener. The static show method builds a height-capped list and backs it with
 * FolderAdapter, which is fed from LocalImageHelper's folder map. It then configures and displays
 * the popup. FolderAdapter copies the map's keys once and sorts them by image count, largest
 * first. Each row shows the folder's first thumbnail, a "name(count)" label and a check mark on
 * the current folder.
 */
package com.wellebex.imageacquisition.mutilimagechoose.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ScreenUtils;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.LocalImageHelper;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.MaxHeightListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlbumFolderSelectPopupWindow extends PopupWindow {
    public AlbumFolderSelectPopupWindow(Context context) {
        super(context);
    }

    public interface OnFolderSelectedListener {
        void onSelected(String folderName);
    }

    /**
     * Returns the popup already on screen so the caller can keep or dismiss it. The listener is
     * called on every tap without a null check, so it must be non-null.
     */
    public static AlbumFolderSelectPopupWindow show(Context context, View anchorView, String currentFolder, final OnFolderSelectedListener listener) {

        final AlbumFolderSelectPopupWindow pw = new AlbumFolderSelectPopupWindow(context);

        MaxHeightListView mListView = new MaxHeightListView(context);
        // Caps the list 200 dp, converted by GmuUtils.dip2px, short of the screen height, so a
        // long folder list scrolls inside the popup instead of running off screen.
        mListView.setMaxHeight(ScreenUtils.getScreenHeight(context) - GmuUtils.dip2px(context, 200));
        // Folder names are copied when the adapter is built, so folders added to the map later
        // only appear the next time show is called.
        final FolderAdapter adapter = new FolderAdapter(context, LocalImageHelper.getInstance().getFolderMap(), currentFolder);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismissing first means the popup is already closing when the listener reacts to
                // the chosen folder.
                pw.dismiss();
                listener.onSelected(adapter.getItem(i));
            }
        });


        mListView.setVerticalScrollBarEnabled(false);
        pw.setContentView(mListView);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the non-null background set below, let a
        // tap outside the popup or the back key dismiss it.
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        // Alpha 0x06 gives an almost fully transparent background.
        pw.setBackgroundDrawable(new ColorDrawable(0x06000000));
        pw.showAsDropDown(anchorView, 0, 0);
        return pw;
    }


    public static class FolderAdapter extends BaseAdapter {
        Context context;
        CopyOnWriteArrayList<String> folderNames;

        FolderAdapter(Context context, final Map<String, CopyOnWriteArrayList<ImageBean>> folders, String currentFolder) {
            this.folders = folders;
            this.context = context;
            selectedFolderName = currentFolder;
            // The sort works on this copy, so the shared map is left untouched and the row order
            // stays fixed for the adapter's lifetime.
            folderNames = new CopyOnWriteArrayList<>(folders.keySet());
            // folders with more images come first
            Collections.sort(folderNames, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    // Comparing i2 to i1 reverses the natural order. With A holding 3 images and B
                    // holding 10, B sorts first. Folders with equal counts keep the map's key
                    // order because Collections.sort is stable.
                    Integer i1 = folders.get(o1).size();
                    Integer i2 = folders.get(o2).size();
                    return i2.compareTo(i1);
                }
            });
        }

        Map<String, CopyOnWriteArrayList<ImageBean>> folders;
        String selectedFolderName;

        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public String getItem(int i) {
            return folderNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A recycled row without a holder tag is treated like a missing view and inflated
            // again.
            if (view == null || view.getTag() == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.hlig_item_albumfoler, null);
                holder.imageView = view.findViewById(R.id.imageView);
                holder.textView = view.findViewById(R.id.textview);
                holder.selectIv = view.findViewById(R.id.select_iv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String folderName = getItem(i);
            List<ImageBean> list = folders.get(folderName);
            holder.textView.setText(folderName + "(" + list.size() + ")");
            // Only non-empty folders load a thumbnail, taken from their first image. An empty
            // folder still shows its label with "(0)".
            if (list.size() > 0) {
                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(HybridCore.getInstance().getContext(),list.get(0).getThumbnailUri(), holder.imageView);
            }

            // With no current folder (null or empty), the first row, which is the largest folder
            // after sorting, is marked. INVISIBLE keeps the mark's space, so labels stay aligned.
            boolean isSelected = (TextUtils.isEmpty(selectedFolderName) && i == 0) || folderName.equals(selectedFolderName);
            if(isSelected){
                holder.selectIv.setVisibility(View.VISIBLE);
            }else{
                holder.selectIv.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        private static class ViewHolder {
            ImageView imageView;
            TextView textView;
            ImageView selectIv;
        }
    }


}
