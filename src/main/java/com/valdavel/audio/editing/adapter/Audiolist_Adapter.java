/*
 * Shows audio MediaModel rows where at most one row shows the pause icon as the playing row and
 * the rest show play. Taps go to the host through Listener, and the host reports the new playing
 * row back through updatePlayPosition, which redraws only the rows that changed.
 */
package com.valdavel.audio.editing.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.valdavel.audio.editing.R;
import com.valdavel.audio.editing.entity.MediaModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class Audiolist_Adapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * Index of the row shown as playing, or -1 when nothing plays.
     */
    private int playPosition = -1;
    private Listener mListener;

    public Audiolist_Adapter(List<MediaModel> data) {
        super(R.layout.item_join, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        final ImageView iv_item = helper.getView(R.id.ic_stop);
        final int position = getItemPosition(item);
        if (position == playPosition) {
            iv_item.setImageResource(R.mipmap.ic_pause);
        } else {
            iv_item.setImageResource(R.mipmap.ic_play);
        }
        helper.setText(R.id.tv_item1, item.getName());
        helper.setText(R.id.tv_item2, item.getDuration() + "  " + item.getSize() + "  " + item.getMimeType());
        // Click handlers are set only if a listener exists when the row is bound, so rows bound
        // before setListener stay without handlers until they are rebound.
        if (mListener != null) {
            helper.getView(R.id.tv_item3).setOnClickListener(v -> mListener.onClick(item));
            // playPosition is read when the tap happens, so the host gets the row playing at that
            // moment as oldPosition.
            iv_item.setOnClickListener(v -> mListener.onPlay(item, playPosition, position));
        }
    }

    public void updatePlayPosition(int newPosition) {
        int oldPosition = playPosition;
        playPosition = newPosition;
        // Rebinds the old and new rows and skips -1 on either side; going from 3 to -1 refreshes
        // only row 3.
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (playPosition != -1) {
            notifyItemChanged(playPosition);
        }
    }

    public Audiolist_Adapter setListener(Listener listener) {
        this.mListener = listener;
        return this;
    }

    public interface Listener {
        void onClick(MediaModel item);

        void onPlay(MediaModel item, int oldPosition, int position);
    }
}
