/*
 * Binds local audio MediaModel rows with a play or pause toggle and a second tappable text, both
 * reported to the host through Listener. The host owns playback and calls updatePlayPosition with
 * the row now playing, or -1, so that the icons follow it.
 */
package com.valdavel.audio.editing.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.valdavel.audio.editing.R;
import com.valdavel.audio.editing.entity.MediaModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class LocalAudioAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * Playing row index; -1 means no row shows pause.
     */
    private int playPosition = -1;
    private Listener mListener;

    public LocalAudioAdapter(List<MediaModel> data) {
        super(R.layout.item_local_audio, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        final ImageView iv_item = helper.getView(R.id.iv_item);
        // This index is kept in the row's click lambda, so it reflects the list as it was when the
        // row was bound.
        final int position = getItemPosition(item);
        if (position == playPosition) {
            iv_item.setImageResource(R.mipmap.ic_pause);
        } else {
            iv_item.setImageResource(R.mipmap.ic_play);
        }
        helper.setText(R.id.tv_item1, item.getName());
        helper.setText(R.id.tv_item2, item.getDuration() + "  " + item.getSize() + "  " + item.getMimeType());
        // Without a listener at bind time no handlers are set on tv_item3 or the icon.
        if (mListener != null) {
            helper.getView(R.id.tv_item3).setOnClickListener(v -> mListener.onClick(item));
            // oldPosition is read from the field at tap time, not at bind time.
            iv_item.setOnClickListener(v -> mListener.onPlay(item, playPosition, position));
        }
    }

    public void updatePlayPosition(int newPosition) {
        int oldPosition = playPosition;
        playPosition = newPosition;
        // Both the previous and the new row must be redrawn so that exactly one pause icon
        // remains; a value of -1 means there is no row to refresh.
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (playPosition != -1) {
            notifyItemChanged(playPosition);
        }
    }

    public LocalAudioAdapter setListener(Listener listener) {
        this.mListener = listener;
        return this;
    }

    public interface Listener {
        void onClick(MediaModel item);

        void onPlay(MediaModel item, int oldPosition, int position);
    }
}
