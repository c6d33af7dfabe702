/*
 * Shows a list of drawable resource ids, one image per row; each Integer item is used directly as
 * the image resource of the row's iv_item.
 */
package com.valdavel.audio.editing.adapter;

import androidx.annotation.NonNull;

import com.valdavel.audio.editing.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public MineAdapter(List<Integer> data) {
        super(R.layout.item_mine, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
    }
}
