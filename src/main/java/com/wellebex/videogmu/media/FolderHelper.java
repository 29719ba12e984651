package com.wellebex.videogmu.media;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 目录切换面板：folderLayout 是盖在网格上的半透明层，folderRv 是其中的目录列表
 */
public class FolderHelper {

    private static final long ANIM_DURATION = 200;

    private final View folderLayout;
    private final RecyclerView folderRv;
    private final FolderAdapter adapter;
    private boolean open;

    public FolderHelper(Activity activity, View folderLayout, RecyclerView folderRv, List<MediaFolder> folders) {
        this.folderLayout = folderLayout;
        this.folderRv = folderRv;
        adapter = new FolderAdapter(activity, folders);
        folderRv.setLayoutManager(new LinearLayoutManager(activity));
        folderRv.setAdapter(adapter);
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setOnAdapterItemClickListener(FolderAdapter.OnAdapterItemClickListener listener) {
        adapter.setOnAdapterItemClickListener(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void show() {
        open = true;
        folderLayout.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIM_DURATION);
        folderRv.startAnimation(animation);
    }

    public void hide() {
        open = false;
        folderLayout.setVisibility(View.GONE);
    }
}
