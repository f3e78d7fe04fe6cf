// Stand-in for com.yz.audiorecoder.recorder.AudioRecorder of the in-house audio recorder library, which is not
// served. Written from the app's callers (WebViewCommonBaseActivity.startAudioRecord,
// web/BaseWebNativeActivity.openAudioRecorder, one vocabulary):
// AudioRecorder.with(activity).setCacheDirectory(dir).setThemeColor(color).setRequestCode(10004)
// .setCancelable(false).setAutoPlay(false).setMinLength(ms).setMaxLength(ms).start() opens the recording screen
// (AudioRecorderActivity, over Android's MediaRecorder); the activity gets RESULT_OK with the extras "path" (the
// recorded file, in the cache directory) and "time" (its length in seconds).
package com.yz.audiorecoder.recorder;

import android.app.Activity;
import android.content.Intent;

public class AudioRecorder {

    static final String EXTRA_DIRECTORY = "audio_recorder_directory";
    static final String EXTRA_COLOR = "audio_recorder_color";
    static final String EXTRA_CANCELABLE = "audio_recorder_cancelable";
    static final String EXTRA_AUTO_PLAY = "audio_recorder_auto_play";
    static final String EXTRA_MIN_LENGTH = "audio_recorder_min_length";
    static final String EXTRA_MAX_LENGTH = "audio_recorder_max_length";
    /** Result extras. */
    public static final String RESULT_PATH = "path";
    public static final String RESULT_TIME = "time";

    private final Activity activity;
    private String cacheDirectory;
    private int themeColor = 0xFF3F51B5;
    private int requestCode = 0;
    private boolean cancelable = true;
    private boolean autoPlay = false;
    private long minLength = 0;
    private long maxLength = 0;

    private AudioRecorder(Activity activity) {
        this.activity = activity;
        this.cacheDirectory = activity.getCacheDir().getAbsolutePath();
    }

    public static AudioRecorder with(Activity activity) {
        return new AudioRecorder(activity);
    }

    /** The folder the recording is saved in. */
    public AudioRecorder setCacheDirectory(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
        return this;
    }

    /** The colour of the recording screen's title bar and buttons. */
    public AudioRecorder setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public AudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Whether the back key leaves the recording screen (false: only its cancel button does). */
    public AudioRecorder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Whether recording begins as soon as the screen opens. */
    public AudioRecorder setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** Shortest recording accepted, in ms (0 = any). */
    public AudioRecorder setMinLength(long minLength) {
        this.minLength = minLength;
        return this;
    }

    /** Recording stops by itself after this many ms (0 = no limit). */
    public AudioRecorder setMaxLength(long maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /** Opens the recording screen for a result. */
    public void start() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        intent.putExtra(EXTRA_DIRECTORY, cacheDirectory);
        intent.putExtra(EXTRA_COLOR, themeColor);
        intent.putExtra(EXTRA_CANCELABLE, cancelable);
        intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
        intent.putExtra(EXTRA_MIN_LENGTH, minLength);
        intent.putExtra(EXTRA_MAX_LENGTH, maxLength);
        activity.startActivityForResult(intent, requestCode);
    }
}
