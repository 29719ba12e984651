/*
 * Runs a media picker screen. It asks MediaHelper for the folder list, shows the first folder's
 * items in a four-column grid, and loads more items when the grid is scrolled to its last item.
 * Picks are kept in two structures that must change together: a map from Uri to pick number and a
 * list in pick order, plus a running count capped by the configured maximum. Folder switching goes
 * through a FolderHelper panel, and the preview, back and confirm actions read the same pick
 * state. Confirming renumbers the picks, returns them with an original-size flag as the activity
 * result, and closes the cached activities.
 */
package com.wellebex.videogmu.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.imageacquisition.mutilimagechoose.activity.CacheActivity;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyToast;
import com.wellebex.videogmu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MediaContentActivity extends AppCompatActivity implements MediaCallback, FolderAdapter.OnAdapterItemClickListener, MediaView.OnMediaViewClickListener {
    private RelativeLayout headerRl;
    private Button selectFolderBt;
    private ImageView cancelIv;
    private TextView previewTv;
    private Button confirmBt;
    private CheckBox originCheckBox;
    private RecyclerView mediaRv;
    private TextView mediaEmptyTv;

    private MediaAdapter mediaAdapter;
    private FolderHelper folderHelper;

    /**
     * Keyed by Uri, so a pick survives folder switches and grid list rebuilds. The value is the
     * 1-based pick number shown on the item.
     */
    private Map<Uri, Integer> choseMedias;   //当前选中位置的map
    /**
     * Holds the picked Media objects in pick order. ensure() returns this list, so it must change
     * together with choseMedias.
     */
    private ArrayList<Media> choseMediaList;
    /**
     * Null until mediaFolderCallback delivers a non-empty list. Index 0 serves as the source for
     * getAllMedias whenever another folder is on screen.
     */
    private List<MediaFolder> folders;
    /**
     * Guards the scroll listener so only one page request is pending at a time. It is cleared when
     * a page arrives or a folder is opened.
     */
    private boolean isLoading;
    /**
     * The default of 9 is replaced from ConfigManager in onCreate.
     */
    private int maxCount = 9;
    private int curSelectIndex = 0;
    private int choseCount = 0;              //选中的数量
    /**
     * Index into folders of the folder on screen. mediasCallback refreshes the grid only for pages
     * that belong to this folder.
     */
    private int currFolderPos = 0;
    private ArrayList<String> sizeTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hlvd_activity_media_album);
        maxCount = ConfigManager.getInstance().getMaxCount();
        sizeTypeList = ConfigManager.getInstance().getSizeTypeList();
        // Registers this screen in the shared list so cancel and confirm can finish every
        // registered screen through CacheActivity.finishActivity. The contains check keeps a
        // second entry out.
        if (CacheActivity.activityList == null) {
            CacheActivity.activityList = new LinkedList<>();
        }
        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
        // Order matters: initData and initEvent use the views that initView finds.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        headerRl = (RelativeLayout) findViewById(R.id.media_header_rl);
        selectFolderBt = (Button) findViewById(R.id.media_select_folder_bt);
        cancelIv = (ImageView) findViewById(R.id.media_cancel_iv);
        previewTv = (TextView) findViewById(R.id.media_preview_tv);
        confirmBt = (Button) findViewById(R.id.media_confirm_bt);
        originCheckBox = (CheckBox) findViewById(R.id.media_origin_cb);
        mediaRv = (RecyclerView) findViewById(R.id.media_rv);
        mediaEmptyTv = (TextView) findViewById(R.id.media_empty_tv);
        // The original-size checkbox appears only when both sizes are allowed and the selection
        // mode is not 1. In every other case, ensure decides the flag from sizeTypeList alone.
        if(sizeTypeList != null && sizeTypeList.contains("original") && sizeTypeList.contains("compressed") && ConfigManager.getInstance().getSelectionMode() != 1) {
            originCheckBox.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        mediaAdapter = new MediaAdapter(this, new ArrayList<>());
        mediaAdapter.setOnMediaViewClickListener(this);
        mediaRv.setLayoutManager(new GridLayoutManager(this, 4));
        mediaRv.setAdapter(mediaAdapter);
        choseMedias = new HashMap<>();
        choseMediaList = new ArrayList<>();

        // Runs asynchronously. Results come back through mediaFolderCallback and then
        // mediasCallback, with this activity as the callback.
        MediaHelper.loadFolder(this, ConfigManager.getInstance().getSelectionMode(), this);
        mediaRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    // GridLayoutManager extends LinearLayoutManager, so this cast holds after the
                    // instanceof check.
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    // The next page is requested only when the last adapter item is visible, the
                    // folder reports more, and no request is pending. For example, with 40 items
                    // loaded, reaching position 39 requests page getPage() of the current folder.
                    if (manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
                        if (!isLoading && folders != null && folders.get(currFolderPos).hasMore()) {
                            isLoading = true;
                            MediaHelper.loadMedia(MediaContentActivity.this, folders.get(currFolderPos).getBucketId(),
                                    folders.get(currFolderPos).getPage(), ConfigManager.getInstance().getSelectionMode(),
                                    MediaContentActivity.this);
                        }
                    }
                }
            }
        });

        // Shows the zero-count confirm and preview texts before any media arrives.
        refreshBtStatus();
    }

    @Override
    public void mediaFolderCallback(List<MediaFolder> folders) {
        // A null or empty result leaves folders null, so showHideFolders and the scroll listener
        // do nothing.
        if (folders == null || folders.size() == 0) {
            mediaEmptyTv.setVisibility(View.VISIBLE);
            return;
        }
        this.folders = folders;
        initMediaFolder(folders.get(0));
    }

    @Override
    public void mediasCallback(long bucketId, int page, List<Media> medias) {
        // The flag is cleared before the null check so a failed load does not block later page
        // requests.
        isLoading = false;
        if (medias == null) {
            mediaEmptyTv.setVisibility(View.VISIBLE);
            return;
        }
        MediaFolder mediaFolder = null;
        for (MediaFolder item : folders) {
            if (item.getBucketId() != bucketId) {
                continue;
            }
            // Page 0 means a fresh load, so cached items are dropped before appending. The stored
            // page becomes page + 1, which is the index for the next request.
            if (item.getPage() == 0) {
                item.getMedias().clear();
            }
            item.setPage((page + 1));
            item.getMedias().addAll(medias);
            mediaFolder = item;
            break;
        }
        // A page for a folder the user has left is cached in that folder but not shown. The grid
        // list is rebuilt with the current picks applied.
        if (mediaFolder != null && mediaFolder == folders.get(currFolderPos)) {
            mediaAdapter.setData(MediaUtil.generateNewList(mediaFolder, choseMedias));
        }
    }

    private void initMediaFolder(MediaFolder folder) {
        isLoading = false;
        selectFolderBt.setText(folder.getBucketName());
        // An empty folder triggers a load of its current page. A folder that already has items is
        // shown from its cache without a request.
        if (folder.getMedias().size() == 0) {
            MediaHelper.loadMedia(this, folder.getBucketId(), folder.getPage(), ConfigManager.getInstance().getSelectionMode(), this);
        } else {
            mediaAdapter.setData(MediaUtil.generateNewList(folder, choseMedias));
        }
    }

    private void initEvent() {
        selectFolderBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideFolders();
            }
        });

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Finishes the registered activities without setting a result here.
               CacheActivity.finishActivity();
            }
        });

        previewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments false and 0 open the preview on the picks. The grid tap path
                // passes true with the tapped position instead.
                MediaUtil.showPreviewFragment(MediaContentActivity.this, false, 0);
            }
        });

        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ensure();
            }
        });
    }

    private void showHideFolders() {
        if (folders == null) {
            return;
        }
        // The panel is built on first use, with the folder list as it is at that moment.
        if (folderHelper == null) {
            RecyclerView folderRv = findViewById(R.id.media_folder_list);
            folderHelper = new FolderHelper(this, findViewById(R.id.layout_media_folder), folderRv, folders);
        }
        // Acts as a toggle: an open panel is hidden and a closed one is shown.
        boolean show = !folderHelper.isOpen();
        folderHelper.setOnAdapterItemClickListener(this);
        if (show) {
            folderHelper.show();
        } else {
            folderHelper.hide();
        }
    }

    @Override
    public void onAdapterItemClicked(View view, MediaFolder mediaFolder, int position) {
        // Closes the panel before switching to the chosen folder.
        showHideFolders();
        currFolderPos = position;
        initMediaFolder(mediaFolder);
    }

    private void refreshBtStatus() {
        MediaUtil.dealEnsureText(confirmBt, choseCount, maxCount);
        MediaUtil.dealPreviewText(previewTv, choseCount);
    }

    @Override
    public void onMediaViewClicked(View view, int type, Media item, int position) {
        // Type 1 opens the preview at the tapped position and type 2 toggles the pick. Any other
        // type is ignored.
        if (type == 1) {
            MediaUtil.showPreviewFragment(MediaContentActivity.this, true, position);
        } else if (type == 2) {
            itemSelect(item, position);
        }
    }

    /**
     * 选中一项
     */
    private boolean itemSelect(Media item, int position) {
        // An unpicked item can be added only while the count is below maxCount. In selection mode
        // 2, its MIME top-level type (the text before "/") must also match the first pick's, so
        // "video/mp4" cannot join "image/jpeg". Unpicking lowers the count, and MediaUtil then
        // updates the map, the list and the adapter.
        if (!isItemChose(item)) {
            if (choseCount >= maxCount) {
                String toast = String.format(getResources().getString(R.string.text_max_count), maxCount);
                MyToast.showTextToast(MediaContentActivity.this, toast);
                return false;
            }
            if (ConfigManager.getInstance().getSelectionMode() == 2) {
                List<Media> choseMedias = getChoseMedias();
                if (choseMedias.size() > 0) {
                    if (!choseMedias.get(0).getMimeType().substring(0, choseMedias.get(0).getMimeType().indexOf("/")).equals(item.getMimeType().substring(0, item.getMimeType().indexOf("/")))) {
                        MyToast.showTextToast(MediaContentActivity.this, getResources().getString(R.string.text_mutex_info));
                        return false;
                    }
                }
            }
            choseCount++;
            MediaUtil.chooseItem(mediaAdapter, choseMedias, choseMediaList, position, choseCount);
        } else {
            choseCount--;
            MediaUtil.cancelItem(mediaAdapter, choseMedias, choseMediaList, position);
        }
        MediaUtil.dealEnsureText(confirmBt, choseCount, maxCount);
        MediaUtil.dealPreviewText(previewTv, choseCount);
        return true;
    }

    /**
     * Applies the same checks as itemSelect for the preview path, but edits the item, map and list
     * directly instead of going through the adapter.
     */
    private boolean itemSelectPreview(Media item, int position) {
        if (!isItemChose(item)) {
            if (choseCount >= maxCount) {
                String toast = String.format(getResources().getString(R.string.text_max_count), maxCount);
                MyToast.showTextToast(MediaContentActivity.this, toast);
                return false;
            }

            if (ConfigManager.getInstance().getSelectionMode() == 2) {
                List<Media> choseMedias = getChoseMedias();
                if (choseMedias.size() > 0) {
                    if (!choseMedias.get(0).getMimeType().substring(0, choseMedias.get(0).getMimeType().indexOf("/")).equals(item.getMimeType().substring(0, item.getMimeType().indexOf("/")))) {
                        MyToast.showTextToast(MediaContentActivity.this, getResources().getString(R.string.text_mutex_info));
                        return false;
                    }
                }
            }
            choseCount++;
            // The new pick gets the next number; for example, the third pick gets 3.
            item.setChoseNum(choseCount);
            choseMedias.put(item.getUri(), item.getChoseNum());
            choseMediaList.add(item);
        } else {
            choseCount--;
            //选中编号后面的-1
            for (Uri key : choseMedias.keySet()) {
                Integer val = choseMedias.get(key);
                if (val != null && val > item.getChoseNum()) {
                    choseMedias.put(key, val - 1);
                }
            }
            choseMedias.remove(item.getUri());
            choseMediaList.remove(item);
        }
        MediaUtil.dealEnsureText(confirmBt, choseCount, maxCount);
        MediaUtil.dealPreviewText(previewTv, choseCount);
        return true;
    }
    
    public boolean isSelectOriginalImage(){
        return originCheckBox.isChecked();
    }
    
    public void originalImageClicked(){
        originCheckBox.setChecked(!originCheckBox.isChecked());
    }

    /**
     * Membership is tested by Uri, not by object identity, so a clone of a picked media also
     * counts as picked.
     */
    public boolean isItemChose(Media item) {
        return choseMedias.containsKey(item.getUri());
    }

    public List<Media> getPreviewMedias(boolean isAll) {
        if(isAll){
            // When isAll is true, the whole current grid list is previewed; otherwise only the
            // picks are previewed, in pick order.
            return mediaAdapter.getItems();
        }
        return getChoseMedias();
    }

    public List<Media> getAllMedias() {
        // When folder 0 is on screen, its adapter list is used. Otherwise folder 0's cached items
        // are rebuilt with the current picks, so picks are always looked up in folder 0.
        return currFolderPos == 0 ? mediaAdapter.getItems() : MediaUtil.generateNewList(folders.get(0), choseMedias);
    }

    public List<Media> getChoseMedias() {
        List<Media> allMedias = getAllMedias();
        List<Media> medias = new ArrayList<>();
        for (Media item : allMedias) {
            if (choseMedias.containsKey(item.getUri())) {
                medias.add(item);
            }
        }
        // Sorts the picks by ascending pick number so the result follows pick order.
        Collections.sort(medias, new Comparator<Media>() {
            @Override
            public int compare(Media o1, Media o2) {
                if (o1.getChoseNum() > o2.getChoseNum()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        return medias;
    }

    public boolean choseItem(Media item, int position) {
        // A position of -1 means the caller did not know the grid position, so it is looked up by
        // Uri in getAllMedias. It stays -1 when no match is found.
        if (position == -1) {
            List<Media> allMedias = getAllMedias();
            int index = 0;
            for (Media im : allMedias) {
                if (item.getUri().equals(im.getUri())) {
                    position = index;
                    break;
                }
                index++;
            }
        }
        return itemSelectPreview(item, position);
    }

    public void refreshChooseNum(List<Media> medias) {
        // Rebuilds the grid from clones so the numbers in medias replace the adapter's numbers.
        // Items that are not in medias get 0.
        List<Media> allMedias = mediaAdapter.getItems();
        List<Media> newAllMedias = new ArrayList<>();
        for (Media im1 : allMedias) {
            Media im2 = im1.clone();
            im2.setChoseNum(0);
            for (Media item : medias) {
                if (item.getUri().equals(im1.getUri())) {
                    im2.setChoseNum(item.getChoseNum());
                    break;
                }
            }
            newAllMedias.add(im2);
        }
        mediaAdapter.setData(newAllMedias);
    }

    public void ensure() {
        // With no picks, nothing happens and the screen stays open.
        if (choseMediaList.size() == 0) {
            return;
        }
        //按列表顺序重新编号
        for(int i = 0; i < choseMediaList.size();i++){
            choseMediaList.get(i).setChoseNum(i + 1);
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("backMedia", choseMediaList);
        // When both sizes are allowed, the checkbox decides the flag; when only one is allowed,
        // the flag is fixed. A null list, or one with neither entry, sends no "originalImage"
        // extra.
        if(sizeTypeList != null) {
            if (sizeTypeList.contains("original") && sizeTypeList.contains("compressed")) {
                intent.putExtra("originalImage", originCheckBox.isChecked());
            } else if (sizeTypeList.contains("original")) {
                intent.putExtra("originalImage", true);
            } else if (sizeTypeList.contains("compressed")) {
                intent.putExtra("originalImage", false);
            }
        }
        setResult(RESULT_OK,intent);
        CacheActivity.finishActivity();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder panel. Next it stops if MediaUtil.isShowPreviewFragment
        // returns true. Only after both checks does it set RESULT_CANCELED and leave the screen.
        if (folderHelper != null && folderHelper.isOpen()) {
            showHideFolders();
            return;
        }
        if (MediaUtil.isShowPreviewFragment(this)) {
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
