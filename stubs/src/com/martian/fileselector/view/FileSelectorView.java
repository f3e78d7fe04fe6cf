// Part of the stand-in for the file selector library (com.martian.fileselector), which is not served. Written for
// the app's activity/FileSelectorActivity, whose layout (activity_file_selector) holds this view: it lists the
// folders and files of the device's shared storage, lets the user open folders, go up, and tick files into
// Constant.files (at most Constant.fileCountMax, none larger than Constant.fileSizeMax MB when that is set), and its
// confirm button sends ReceiverSendFileHandler.FILE through OperateReceiveHandlerUtilSync.
package com.martian.fileselector.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.martian.fileselector.base.Constant;
import com.martian.fileselector.bean.FileInfo;
import com.martian.fileselector.receivehandler.ReceiverSendFileHandler;
import com.martian.fileselector.utils.OperateReceiveHandlerUtilSync;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileSelectorView extends LinearLayout {

    private final File root = Environment.getExternalStorageDirectory();
    private File currentDir = root;
    private final List<FileInfo> items = new ArrayList<>();
    private final TextView pathText;
    private final TextView upButton;
    private final Button confirmButton;
    private final FileAdapter adapter = new FileAdapter();

    public FileSelectorView(Context context) {
        this(context, null);
    }

    public FileSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(12);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        pathText = new TextView(context);
        pathText.setSingleLine(true);
        pathText.setEllipsize(TextUtils.TruncateAt.START);
        pathText.setTextColor(Color.DKGRAY);
        bar.addView(pathText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        upButton = new TextView(context);
        upButton.setText("上一级");
        upButton.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        upButton.setPadding(pad, pad / 2, 0, pad / 2);
        upButton.setOnClickListener(v -> goUp());
        bar.addView(upButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(items.get(position)));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        confirmButton = new Button(context);
        confirmButton.setOnClickListener(v ->
                OperateReceiveHandlerUtilSync.getInstance().sendMessage(ReceiverSendFileHandler.FILE));
        addView(confirmButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        load(root);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateConfirm(); // the activity sets the limits after inflating its layout
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Lists a folder: folders first, then files, each by name; hidden entries are left out. */
    private void load(File dir) {
        currentDir = dir;
        items.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            List<File> list = new ArrayList<>(Arrays.asList(files));
            Collections.sort(list, (a, b) -> {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            });
            for (File f : list) {
                if (!f.getName().startsWith(".")) items.add(new FileInfo(f));
            }
        }
        pathText.setText(dir.getAbsolutePath());
        upButton.setVisibility(dir.equals(root) ? View.INVISIBLE : View.VISIBLE);
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void goUp() {
        File parent = currentDir.getParentFile();
        if (parent != null && !currentDir.equals(root)) {
            load(parent);
        }
    }

    private void onItemClick(FileInfo info) {
        if (info.isDirectory()) {
            load(new File(info.getFilePath()));
            return;
        }
        if (Constant.files.containsKey(info.getFilePath())) {
            Constant.files.remove(info.getFilePath());
        } else if (Constant.files.size() >= Constant.fileCountMax) {
            Toast.makeText(getContext(), "最多只能选择" + Constant.fileCountMax + "个文件", Toast.LENGTH_SHORT).show();
            return;
        } else if (Constant.fileSizeMax > 0 && info.getFileSize() > Constant.fileSizeMax * 1024 * 1024) {
            Toast.makeText(getContext(), "单个文件不能超过" + Constant.fileSizeMax + "M", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Constant.files.put(info.getFilePath(), info);
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        confirmButton.setText("确定(" + Constant.files.size() + "/" + Constant.fileCountMax + ")");
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.bind(items.get(position));
            return row;
        }
    }

    private class Row extends LinearLayout {
        private final CheckBox check;
        private final TextView name;
        private final TextView detail;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(12);
            setPadding(pad, pad / 2, pad, pad / 2);
            check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            addView(check);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            name = new TextView(context);
            name.setTextColor(Color.BLACK);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            detail = new TextView(context);
            detail.setTextColor(Color.GRAY);
            detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(name);
            texts.addView(detail);
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        void bind(FileInfo info) {
            boolean dir = info.isDirectory();
            check.setVisibility(dir ? View.INVISIBLE : View.VISIBLE);
            check.setChecked(Constant.files.containsKey(info.getFilePath()));
            name.setText(dir ? info.getFileName() + "/" : info.getFileName());
            String time = DateFormat.format("yyyy-MM-dd HH:mm", info.getTime()).toString();
            detail.setText(dir ? time : Formatter.formatFileSize(getContext(), info.getFileSize()) + "  " + time);
        }
    }
}
