package com.wellebex.videogmu.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellebex.videogmu.R;

import java.util.List;

/**
 * 目录列表：封面、目录名、数量，当前目录打勾
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    private final Context context;
    private final List<MediaFolder> folders;
    private int selectedPosition = 0;
    private OnAdapterItemClickListener onAdapterItemClickListener;

    public interface OnAdapterItemClickListener {
        void onAdapterItemClicked(View view, MediaFolder mediaFolder, int position);
    }

    public FolderAdapter(Context context, List<MediaFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.hlvd_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        final MediaFolder folder = folders.get(position);
        holder.nameTv.setText(folder.getBucketName());
        holder.countTv.setText(String.valueOf(folder.getCount()));
        holder.selectIv.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        if (folder.getCoverUri() != null) {
            Glide.with(context).load(folder.getCoverUri()).centerCrop().into(holder.coverIv);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                int old = selectedPosition;
                selectedPosition = pos;
                notifyItemChanged(old);
                notifyItemChanged(pos);
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.onAdapterItemClicked(v, folders.get(pos), pos);
                }
            }
        });
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        ImageView coverIv;
        TextView nameTv;
        TextView countTv;
        ImageView selectIv;

        FolderHolder(View itemView) {
            super(itemView);
            coverIv = itemView.findViewById(R.id.folder_cover_iv);
            nameTv = itemView.findViewById(R.id.folder_name_tv);
            countTv = itemView.findViewById(R.id.folder_count_tv);
            selectIv = itemView.findViewById(R.id.folder_select_iv);
        }
    }
}
