// Part of the stand-in for the in-house audio recorder library (see AudioRecorder.java): the recording screen.
// It records from the microphone with Android's MediaRecorder (AAC in an .m4a file in the given folder), shows
// the elapsed time, stops by itself at the maximum length, refuses recordings shorter than the minimum, lets
// the user listen to the recording, record again, cancel, or finish; finishing returns RESULT_OK with "path"
// and "time" (seconds).
package com.yz.audiorecoder.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioRecorderActivity extends Activity {

    private static final int IDLE = 0;
    private static final int RECORDING = 1;
    private static final int RECORDED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String directory;
    private int themeColor;
    private boolean cancelable;
    private long minLength;
    private long maxLength;

    private int state = IDLE;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File file;
    private long startTime;
    private long recordedMs;

    private TextView timeText;
    private TextView hintText;
    private Button recordButton;
    private Button playButton;
    private Button doneButton;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (state == RECORDING) {
                showTime(SystemClock.elapsedRealtime() - startTime);
                handler.postDelayed(this, 200);
            }
        }
    };

    private final Runnable maxReached = this::stopRecording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        directory = intent.getStringExtra(AudioRecorder.EXTRA_DIRECTORY);
        themeColor = intent.getIntExtra(AudioRecorder.EXTRA_COLOR, 0xFF3F51B5);
        cancelable = intent.getBooleanExtra(AudioRecorder.EXTRA_CANCELABLE, true);
        minLength = intent.getLongExtra(AudioRecorder.EXTRA_MIN_LENGTH, 0);
        maxLength = intent.getLongExtra(AudioRecorder.EXTRA_MAX_LENGTH, 0);
        setFinishOnTouchOutside(cancelable);
        setContentView(buildContent());
        showState();
        if (intent.getBooleanExtra(AudioRecorder.EXTRA_AUTO_PLAY, false)) {
            startRecording();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private Button button(String text, boolean filled) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(20));
        if (filled) {
            bg.setColor(themeColor);
            b.setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.WHITE);
            bg.setStroke(dp(1), themeColor);
            b.setTextColor(themeColor);
        }
        b.setBackground(bg);
        return b;
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setText("录音");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(themeColor);
        title.setPadding(0, dp(14), 0, dp(14));
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout center = new LinearLayout(this);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        timeText = new TextView(this);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        timeText.setTextColor(themeColor);
        timeText.setGravity(Gravity.CENTER);
        center.addView(timeText);
        hintText = new TextView(this);
        hintText.setTextColor(Color.GRAY);
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(0, dp(8), 0, dp(24));
        center.addView(hintText);
        recordButton = button("开始录音", true);
        recordButton.setOnClickListener(v -> onRecordClick());
        center.addView(recordButton, new LinearLayout.LayoutParams(dp(160), dp(44)));
        playButton = button("播放", false);
        playButton.setOnClickListener(v -> onPlayClick());
        LinearLayout.LayoutParams playLp = new LinearLayout.LayoutParams(dp(160), dp(44));
        playLp.topMargin = dp(12);
        center.addView(playButton, playLp);
        root.addView(center, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setPadding(dp(16), dp(12), dp(16), dp(16));
        Button cancel = button("取消", false);
        cancel.setOnClickListener(v -> cancel());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(44), 1f);
        lp.rightMargin = dp(8);
        bottom.addView(cancel, lp);
        doneButton = button("完成", true);
        doneButton.setOnClickListener(v -> done());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, dp(44), 1f);
        lp2.leftMargin = dp(8);
        bottom.addView(doneButton, lp2);
        root.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void showTime(long ms) {
        long seconds = ms / 1000;
        timeText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    private void showState() {
        switch (state) {
            case RECORDING:
                recordButton.setText("停止");
                hintText.setText("正在录音…");
                break;
            case RECORDED:
                recordButton.setText("重新录音");
                hintText.setText("录音完成");
                showTime(recordedMs);
                break;
            default:
                recordButton.setText("开始录音");
                hintText.setText(maxLength > 0 ? "最长可录 " + (maxLength / 1000) + " 秒" : "点击开始录音");
                showTime(0);
                break;
        }
        playButton.setVisibility(state == RECORDED ? View.VISIBLE : View.INVISIBLE);
        playButton.setText(player != null ? "停止播放" : "播放");
        doneButton.setEnabled(state == RECORDED);
        doneButton.setAlpha(state == RECORDED ? 1f : 0.5f);
    }

    private void onRecordClick() {
        if (state == RECORDING) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        stopPlaying();
        deleteFile();
        File dir = new File(directory != null ? directory : getCacheDir().getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".m4a");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            deleteFile();
            Toast.makeText(this, "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startTime = SystemClock.elapsedRealtime();
        state = RECORDING;
        handler.post(ticker);
        if (maxLength > 0) {
            handler.postDelayed(maxReached, maxLength);
        }
        showState();
    }

    private void stopRecording() {
        if (state != RECORDING) {
            return;
        }
        handler.removeCallbacks(ticker);
        handler.removeCallbacks(maxReached);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recordedMs = SystemClock.elapsedRealtime() - startTime;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false; // stopped before any audio was written
        }
        releaseRecorder();
        if (!ok || recordedMs < minLength) {
            deleteFile();
            state = IDLE;
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
        } else {
            state = RECORDED;
        }
        showState();
    }

    private void onPlayClick() {
        if (player != null) {
            stopPlaying();
            showState();
            return;
        }
        if (file == null || !file.exists()) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(mp -> {
                stopPlaying();
                showState();
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlaying();
        }
        showState();
    }

    private void stopPlaying() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            player.release();
            player = null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void deleteFile() {
        if (file != null && file.exists()) {
            file.delete();
        }
        file = null;
    }

    private void cancel() {
        if (state == RECORDING) {
            stopRecording();
        }
        stopPlaying();
        deleteFile();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void done() {
        if (state != RECORDED || file == null) {
            return;
        }
        stopPlaying();
        Intent data = new Intent();
        data.putExtra(AudioRecorder.RESULT_PATH, file.getAbsolutePath());
        data.putExtra(AudioRecorder.RESULT_TIME, (int) Math.max(1, Math.round(recordedMs / 1000.0)));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (state == RECORDING) {
            stopRecording();
        }
        stopPlaying();
        if (state == RECORDED) {
            showState();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        releaseRecorder();
        stopPlaying();
        super.onDestroy();
    }
}
