/*
 * Audio picker list with two separate states: a playing row, driven from outside through
 * updatePlayPosition, and a single checked row that the adapter toggles itself when a row is
 * tapped. The host reads the choice through getCheckPosition and handles play taps through
 * Listener.onPlay.
 */
package com.valdavel.audio.editing.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.valdavel.audio.editing.R;
import com.valdavel.audio.editing.entity.MediaModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PickerAudioAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    private int playPosition = -1;
    /**
     * Index of the one checked row, or -1 when none is checked.
     */
    private int checkPosition = -1;
    private int size = 0;
    private Listener mListener;

    public PickerAudioAdapter(List<MediaModel> data) {
        super(R.layout.item_pick_audio, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        helper.setText(R.id.tv_item1, item.getName());
        helper.setText(R.id.tv_item2, item.getName());
        helper.setText(R.id.tv_item, item.getDuration());
        final ImageView iv_item = helper.getView(R.id.iv_item);
        final ImageView rb_item = helper.getView(R.id.rb_item);
        final int position = getItemPosition(item);
        if (position == playPosition) {
            iv_item.setImageResource(R.mipmap.ic_pause);
        } else {
            iv_item.setImageResource(R.mipmap.ic_play);
        }
        // The check mark is redrawn from checkPosition on every bind, so notifyItemChanged is
        // enough to update it.
        if (position == checkPosition) {
            rb_item.setImageResource(R.mipmap.ic_picker_audio_check_f);
        } else {
            rb_item.setImageResource(R.mipmap.ic_picker_audio_check);
        }
        // Single selection: tapping the checked row clears it, and tapping another row moves the
        // check there. With row 2 checked, tapping row 5 sets checkPosition to 5 and rebinds rows
        // 2 and 5.
        helper.itemView.setOnClickListener(v -> {
            if (position == checkPosition) {
                checkPosition = -1;
                notifyItemChanged(position);
            } else {
                int oldPosition = checkPosition;
                checkPosition = position;
                if (oldPosition != -1) {
                    notifyItemChanged(oldPosition);
                }
                notifyItemChanged(checkPosition);
            }
        });
        // Only the play icon is given to the listener; a tap on the row itself just toggles the
        // check.
        if (mListener != null) {
            iv_item.setOnClickListener(v -> mListener.onPlay(item, playPosition, position));
        }
    }

    /**
     * Works like the other audio adapters: the old and new playing rows are rebound, and -1 on
     * either side is skipped.
     */
    public void updatePlayPosition(int newPosition) {
        int oldPosition = playPosition;
        playPosition = newPosition;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (playPosition != -1) {
            notifyItemChanged(playPosition);
        }
    }

    /**
     * Returns -1 when nothing is checked, so callers must test for it before indexing the data.
     */
    public int getCheckPosition() {
        return checkPosition;
    }

    public PickerAudioAdapter setListener(Listener listener) {
        this.mListener = listener;
        return this;
    }

    public interface Listener {
        void onPlay(MediaModel item, int oldPosition, int position);
    }
}
