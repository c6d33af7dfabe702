/*
 * Grid picker for images, audio and video that lets the user check up to maxCheckSize items. The
 * adapter handles its own item clicks: a tap toggles the item in checkModels, and once the cap is
 * reached a dialog explains the limit instead. Each bind redraws the radio button from
 * checkModels, so checked state survives recycling.
 */
package com.valdavel.audio.editing.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valdavel.audio.editing.R;
import com.valdavel.audio.editing.entity.MediaModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {
    /**
     * Checked items in the order they were tapped; contains and remove rely on MediaModel
     * equality.
     */
    private final ArrayList<MediaModel> checkModels = new ArrayList<>();
    private final int maxCheckSize;

    public PickerMediaAdapter(List<MediaModel> dataList, int maxCheckSize) {
        super(R.layout.item_picker_media, dataList);
        // Registering itself means taps are handled here, so a host that sets its own item click
        // listener would replace the selection logic.
        setOnItemClickListener(this);
        this.maxCheckSize = maxCheckSize;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        final QMUIRadiusImageView2 qiv2_item = helper.getView(R.id.qiv2_item);
        // Flag 1 shows a fixed audio icon; other flags load the file at getPath as a thumbnail
        // with Glide.
        if (item.getFlag() == 1) {
            qiv2_item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            qiv2_item.setImageResource(R.drawable.icon_audio);
        } else {
            qiv2_item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(qiv2_item);
        }
        final RadioButton rb_item = helper.getView(R.id.rb_item);
        rb_item.clearFocus();
        rb_item.setChecked(checkModels.contains(item));
        final TextView tv_item = helper.getView(R.id.tv_item);
        // Flag 0 items hide the duration text, and all others show it.
        if (item.getFlag() == 0) {
            tv_item.setVisibility(View.GONE);
        } else {
            tv_item.setVisibility(View.VISIBLE);
            tv_item.setText(item.getDuration());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel item = getItem(position);
        // A checked item is always unchecked, even when the cap has been reached.
        if (checkModels.contains(item)) {
            checkModels.remove(item);
            notifyItemChanged(position);
        } else {
            // With maxCheckSize 3 and three items checked, a fourth tap adds nothing and shows the
            // dialog instead.
            if (checkModels.size() < maxCheckSize) {
                checkModels.add(item);
                notifyItemChanged(position);
            } else {
                String type;
                // The dialog wording names the kind of the tapped item: flag 0 images, flag 1
                // audio, and anything else video.
                if (item.getFlag() == 0) {
                    type = "张图片";
                } else if (item.getFlag() == 1) {
                    type = "个音频";
                } else {
                    type = "个视频";
                }
                new QMUIDialog.MessageDialogBuilder(getContext())
                        .setMessage("最多" + maxCheckSize + type + "！")
                        .addAction("确定", (dialog, index) -> dialog.dismiss())
                        .show();
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change what the grid
     * shows as checked on its next bind.
     */
    public ArrayList<MediaModel> getCheckModels() {
        return checkModels;
    }
}
