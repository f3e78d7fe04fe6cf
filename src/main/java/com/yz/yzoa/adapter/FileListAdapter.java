/*
 * Binds each downloaded-file entry to a row that shows only its name. A null entry leaves the
 * recycled row's old text in place.
 */
package com.yz.yzoa.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.model.FileLocalInfo;

import java.util.ArrayList;

/**
 * 我的文件（已下载的附件）列表
 */
public class FileListAdapter extends BaseQuickAdapter<FileLocalInfo, BaseViewHolder> {

    public FileListAdapter(Context context) {
        // The list starts empty; entries arrive through BaseQuickAdapter's data methods.
        super(R.layout.item_file_list, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FileLocalInfo fileLocalInfo) {
        if (fileLocalInfo != null) {
            try {
                baseViewHolder.setText(R.id.tv_name, fileLocalInfo.getFileName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
