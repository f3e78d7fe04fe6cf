/*
 * Shows a bottom sheet that streams audio from a URL with MediaPlayer, with a play/pause button, a
 * seek bar and an elapsed/total time label. The constructor builds the views and starts an
 * asynchronous prepare. onPrepared then starts playback and a once-per-second TimerTask. That task
 * runs on the timer thread and sends an empty message to a main-looper Handler, which moves the
 * seek bar and time text to the player's position. Dragging the bar pauses the polling and seeks
 * on release. Dismissing cancels the Timer for good and releases the player.
 */
package com.yz.yzoa.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.yz.yzoa.R;
import com.yz.yzoa.manager.LogManager;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayDialog extends BottomSheetDialog implements DialogInterface.OnDismissListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * A single Timer serves the dialog's whole life. onDismiss cancels it, after which it cannot
     * schedule new tasks.
     */
    private Timer timer = new Timer();
    /**
     * Holds the periodic task currently scheduled, or null once stopped.
     */
    private TimerTask progressTask;
    private MediaPlayer mediaPlayer;
    /**
     * Becomes true only in onPrepared. It gates starting playback from the play button and after a
     * seek.
     */
    private boolean prepared = false;
    private String title;
    private String url;
    private SeekBar progressBar;
    /**
     * Whole seconds, from getDuration()/1000 (95400 ms becomes 95). The seek bar max stays in
     * milliseconds.
     */
    private int duration;
    private TextView timeText;
    private ImageView playButton;
    /**
     * Every message, whatever its code, refreshes the seek bar from the current position in ms and
     * the label from that position in seconds. Once onDismiss has nulled mediaPlayer, a late
     * message throws, and the catch absorbs it.
     */
    protected Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int currentPosition = mediaPlayer.getCurrentPosition();
                progressBar.setProgress(currentPosition);
                timeText.setText(CommonUtil.formatProgressTime(currentPosition / 1000, duration));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public AudioPlayDialog(Context context, String title, String url) {
        super(context);
        this.title = title;
        this.url = url;
        // The views must exist before the player, because the player's callbacks write to
        // playButton, progressBar and timeText.
        initViews();
        initPlayer();
    }

    private void initViews() {
        try {
            setContentView(R.layout.dialog_audio_play);
            TextView titleText = findViewById(R.id.tv_name);
            playButton = findViewById(R.id.button_play);
            progressBar = findViewById(R.id.progress_bar);
            timeText = findViewById(R.id.tv_time);
            titleText.setText(title);
            playButton.setOnClickListener(this);
            findViewById(R.id.button_close).setOnClickListener(this);
            progressBar.setOnSeekBarChangeListener(this);
            setOnDismissListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset puts the new player in the Idle state before setDataSource, and prepareAsync returns
     * at once, with onPrepared following later. Only IOException is caught here and turned into a
     * failure toast.
     */
    private void initPlayer() {
        try {
            LogManager.logMessage("initMediaPlayer--url：" + url);
            mediaPlayer = new MediaPlayer();
            //重置mediaplayer
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(getContext().getString(R.string.text_audio_play_fail));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.button_play:
                    togglePlay();
                    break;
                case R.id.button_close:
                    dismiss();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While playing, the button pauses playback and stops the timer. Otherwise it starts playback,
     * but only after preparation, so taps before then do nothing.
     */
    private void togglePlay() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.icon_audio_play);
                    mediaPlayer.pause();
                    stopProgressTimer();
                } else if (prepared) {
                    playButton.setImageResource(R.drawable.icon_audio_pause);
                    mediaPlayer.start();
                    startProgressTimer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            prepared = true;
            duration = mediaPlayer.getDuration() / 1000;
            LogManager.logMessage("准备播放--allTime:" + duration);
            // The view updates go through the main-looper handler, while start() and the timer
            // begin straight away.
            progressHandler.post(() -> showPrepared());
            mediaPlayer.start();
            startProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备完成后初始化时间、进度条和播放按钮
     */
    private void showPrepared() {
        timeText.setText(CommonUtil.formatProgressTime(0, duration));
        progressBar.setProgress(0);
        // The max is in milliseconds, so getCurrentPosition values can go into setProgress without
        // conversion.
        progressBar.setMax(mediaPlayer.getDuration());
        playButton.setImageResource(R.drawable.icon_audio_pause);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        try {
            // Turns the buffered percentage into the bar's millisecond scale, for example max
            // 200000 and 40% give 80000.
            progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the UI to the start and stops polling. The player stays prepared, so the play button
     * can start it again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            playButton.setImageResource(R.drawable.icon_audio_play);
            progressBar.setProgress(0);
            timeText.setText(CommonUtil.formatProgressTime(0, duration));
            stopProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the three known error codes and shows a toast. Returning false makes MediaPlayer call
     * onCompletion next, which resets the controls.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        ToastUtil.showToast(getContext().getString(R.string.text_audio_play_fail));
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user update the label here. Timer-driven progress updates the label in
        // progressHandler.
        if (fromUser) {
            try {
                LogManager.logMessage("onProgressChanged--progress:" + progress + "--fromUser:" + fromUser);
                timeText.setText(CommonUtil.formatProgressTime(progressBar.getProgress() / 1000, duration));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops while the thumb is held so the timer does not pull it back to the playing
        // position.
        stopProgressTimer();
    }

    /**
     * Polling restarts, the player seeks to the bar's millisecond position, and a paused, prepared
     * player resumes. The timer task itself skips updates while the player is not playing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            startProgressTimer();
            mediaPlayer.seekTo(progressBar.getProgress());
            timeText.setText(CommonUtil.formatProgressTime(progressBar.getProgress() / 1000, duration));
            if (!mediaPlayer.isPlaying() && prepared) {
                playButton.setImageResource(R.drawable.icon_audio_pause);
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The task first runs at once and then every 1000 ms. It only posts while playing and while
     * the bar is not pressed. progressTask holds just the newest task, so each start is paired
     * with a stopProgressTimer. After timer.cancel(), schedule throws, and the catch absorbs it.
     */
    private void startProgressTimer() {
        try {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (mediaPlayer.isPlaying() && !progressBar.isPressed()) {
                        progressHandler.sendEmptyMessage(0);
                    }
                }
            };
            timer.schedule(progressTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the task, which leaves the shared Timer usable for a later start.
     */
    private void stopProgressTimer() {
        try {
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole Timer is cancelled before the player is released. The player is only stopped while
     * it is playing, then it is released and set to null, so later timer runs return early.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            stopProgressTimer();
            timer.cancel();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
