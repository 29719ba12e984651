/*
 * Binds each Media in a list to the MediaView inside an hlvd_item_media row and forwards that
 * view's clicks to one adapter-level listener. The list is held by reference; setData swaps it and
 * redraws every row, and getItems returns the same list instance.
 */
package com.wellebex.videogmu.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.videogmu.R;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {

    private List<Media> items;

    private Context context;

    private MediaView.OnMediaViewClickListener onMediaViewClickListener;

    public MediaAdapter(Context context, List<Media> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnMediaViewClickListener(MediaView.OnMediaViewClickListener onMediaViewClickListener) {
        this.onMediaViewClickListener = onMediaViewClickListener;
    }

    public List<Media> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<Media> items) {
        this.items = items;
        // Redraws every row, since the change is not described item by item.
        notifyDataSetChanged();
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(context).inflate(R.layout.hlvd_item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, final int position) {
        holder.mediaView.setData(items.get(position), position);
        // A new forwarding listener is attached on every bind. It reads onMediaViewClickListener
        // at click time, so a listener set after binding still receives clicks, and nothing fires
        // while it is null.
        holder.mediaView.setOnMediaViewClickListener(new MediaView.OnMediaViewClickListener() {
            @Override
            public void onMediaViewClicked(View view, int id, Media media, int position) {
                if (onMediaViewClickListener != null) {
                    onMediaViewClickListener.onMediaViewClicked(view, id, media, position);
                }
            }
        });
    }

    static class MediaHolder extends RecyclerView.ViewHolder {

        MediaView mediaView;

        public MediaHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused whenever the row is rebound.
            mediaView = itemView.findViewById(R.id.media_item_view);
        }
    }

}
