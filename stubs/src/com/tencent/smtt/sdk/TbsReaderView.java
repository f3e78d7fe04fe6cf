package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the X5 SDK's TbsReaderView, the X5 engine's document reader. It is a renderer this build cannot have:
 * the served tbssdk refuses to construct it ("Current SDK not support TbsReaderView"). This plain view takes the
 * same calls and shows the opened document's name and size, so the screens that open documents run.
 */
public class TbsReaderView extends FrameLayout {

    /** The reader's callback to its screen. */
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private static final List<String> TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    private final TextView textView;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        textView = new TextView(context);
        addView(textView);
    }

    /** Whether the reader can show files of this type. */
    public boolean preOpen(String fileType, boolean isForceReload) {
        return fileType != null && TYPES.contains(fileType.toLowerCase(Locale.ROOT));
    }

    /** Shows the file named by the bundle's "filePath". */
    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath", ""));
        textView.setText(file.getName() + "\n" + file.length() + " B");
    }

    public void onStop() {
        textView.setText("");
    }
}
