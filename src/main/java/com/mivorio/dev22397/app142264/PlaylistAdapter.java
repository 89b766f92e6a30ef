/*
 * Binds each index of a Playlist to a row inflated from the layout the caller supplies, and passes
 * taps and long-press menus to the screen's listeners with the row's adapter position. Each row
 * takes its title, bold current row and play or pause icon from the playlist, and its download
 * label, progress bar and saved position from the CacheSnapshot. setPlaylist and setCacheSnapshot
 * swap either source and redraw every row; apart from these references the adapter keeps no state
 * of its own.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of a podcast's episode list: title, date, download state and saved position from the
 * audio cache, and the player's state on the current episode.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    public interface EpisodeClickListener {
        void onEpisodeClick(int index);
    }

    public interface TrackContextMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int index);
    }

    /**
     * Looks up the row's views once per inflated row, so binding a recycled row does no further
     * view lookups.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView nowPlaying;
        final TextView title;
        final TextView date;
        final TextView status;
        final TextView position;
        final ProgressBar downloadProgress;

        RowHolder(View row) {
            super(row);
            nowPlaying = row.findViewById(R.id.now_playing);
            title = row.findViewById(R.id.title_text);
            date = row.findViewById(R.id.date_text);
            status = row.findViewById(R.id.status_text);
            position = row.findViewById(R.id.position_text);
            downloadProgress = row.findViewById(R.id.download_progress);
        }
    }

    private final Context context;
    private final EpisodeClickListener clickListener;
    private final TrackContextMenuListener menuListener;
    private final int rowLayout;
    /**
     * May be null, which gives an empty list. RecyclerView binds rows only while getItemCount is
     * above 0, so onBindViewHolder reads the playlist without a null check.
     */
    private Playlist playlist;
    private CacheSnapshot cache;

    public PlaylistAdapter(Context context, EpisodeClickListener clickListener, TrackContextMenuListener menuListener,
            Playlist playlist, CacheSnapshot cache, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.cache = cache;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** Null while no cache is bound: the rows then show no download state. */
    public void setCacheSnapshot(CacheSnapshot cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    public Object getItem(int index) {
        return playlist != null ? playlist.getItem(index) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached to it, since
        // RecyclerView attaches the row itself.
        final RowHolder holder = new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than at bind time, so a recycled row
                // reports its current index. RecyclerView gives NO_POSITION (-1) while the row has
                // no bound position.
                clickListener.onEpisodeClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                menuListener.onCreateTrackContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int index) {
        AudioItem item = playlist.getItem(index);
        // The current row gets a bold title and is the only row that can show the now-playing
        // icon.
        boolean current = playlist.isCurrentIndex(index);
        holder.title.setText(item.title);
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);

        Date date = DateParser.parse(item.date);
        holder.date.setText(date != null ? DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE) : "");
        // A null result from DateParser hides the date view instead of leaving an empty gap.
        holder.date.setVisibility(date != null ? View.VISIBLE : View.GONE);

        AudioService.PlaybackState state = playlist.playbackState;
        // Example: the current row while Paused shows the pause icon, while playing it shows the
        // play icon, and while Stopped the icon is hidden even on the current row.
        holder.nowPlaying.setVisibility(current && state != AudioService.PlaybackState.Stopped ? View.VISIBLE : View.GONE);
        holder.nowPlaying.setImageResource(state == AudioService.PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);

        CacheItem.CacheState cacheState = cache != null ? cache.getStatus(item.uri) : CacheItem.CacheState.NONE;
        // A label appears only when a cache is bound and the item is downloadable; an empty label
        // hides the status view.
        String label = cache != null && item.isDownloadable() ? cacheState.getLabel(context) : "";
        holder.status.setText(label);
        holder.status.setVisibility(label.length() > 0 ? View.VISIBLE : View.GONE);
        // Follows cacheState, which is NONE when no cache is bound, so the progress bar is then
        // always hidden.
        holder.downloadProgress.setVisibility(cacheState == CacheItem.CacheState.DOWNLOADING ? View.VISIBLE : View.GONE);

        // -1 when no cache is bound. Only a value above 0 is formatted and shown, so 0 and -1 both
        // hide the position view.
        int savedPosition = cache != null ? cache.getProgress(item.uri) : -1;
        holder.position.setText(savedPosition > 0 ? TimeFormatter.formatTime(savedPosition) : "");
        holder.position.setVisibility(savedPosition > 0 ? View.VISIBLE : View.GONE);
    }
}
