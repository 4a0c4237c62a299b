/*
 * Turns the touches of a press-to-speak button into an AMR voice file and a length in seconds.
 * onPressToSpeakBtnTouch drives everything: a down starts the MediaRecorder through
 * startRecording, moves only change the hint text, and an up either hands the file and its length
 * to the callback or deletes the file. The recorder field serves as both the recording flag and
 * the handle. stopRecording clears it and returns -1 when it was already null, which lets
 * discardRecording delete a file only for a recording that really ran. The view is visible only
 * between a successful start and the stop.
 */
package com.selbevia.qzc.widget.conversation;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.util.ToastUtils;

import java.io.File;

/**
 * Records a voice message while the press-to-speak button is held, showing itself as the
 * recording hint. Sliding the finger up off the button and releasing cancels; releasing on it
 * sends, unless the recording is shorter than a second. The file is AMR in the app's files dir
 * (voice/).
 */
public class EaseVoiceRecorderView extends LinearLayout {

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    /**
     * Text under the mic icon, telling the user whether releasing now sends or cancels.
     */
    private final TextView hint;
    /**
     * Non-null only while recording; it is assigned after start() succeeds, so a failed start
     * leaves it null and isRecording false.
     */
    private MediaRecorder recorder;
    /**
     * Path of the current or last recording; it is kept after the stop so the up handler can pass
     * it on or delete it.
     */
    private File file;
    private long startTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.voice_recorder_background);
        // 16dp in pixels, e.g. 32 px at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        ImageView mic = new ImageView(context);
        mic.setImageResource(android.R.drawable.ic_btn_speak_now);
        addView(mic);
        hint = new TextView(context);
        hint.setTextColor(0xFFFFFFFF);
        addView(hint);
        setVisibility(View.GONE);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** Feed it the touches of the press-to-speak button; always consumes them. */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the button, so a negative value means the finger is above its
                // top edge.
                hint.setText(event.getY() < 0 ? R.string.voice_recorder_release_to_cancel
                        : R.string.voice_recorder_move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Released above the button: the recording is deleted and the callback is not
                // called.
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    // -1 here means nothing was recording (for example the start failed), so
                    // neither the callback nor the toast runs.
                    int seconds = stopRecording();
                    if (seconds > 0) {
                        callback.onVoiceRecordComplete(file.getAbsolutePath(), seconds);
                    } else if (seconds == 0) {
                        file.delete();
                        ToastUtils.showShort(R.string.voice_recorder_too_short);
                    }
                }
                return true;
            // ACTION_CANCEL and any other action end the press and delete the recording.
            default:
                v.setPressed(false);
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        // Clears any recording left over from an earlier press, so only one recorder and one file
        // are live.
        discardRecording();
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        // The name is the start time in milliseconds, which gives each recording its own file.
        file = new File(dir, System.currentTimeMillis() + ".amr");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            ToastUtils.showShort(R.string.voice_recorder_failed);
            return;
        }
        recorder = mediaRecorder;
        // Taken after start() returns, so setup time is not counted in the length.
        startTime = System.currentTimeMillis();
        hint.setText(R.string.voice_recorder_move_up_to_cancel);
        setVisibility(View.VISIBLE);
    }

    /** Ends the recording; its length in whole seconds, or -1 if nothing was recording. */
    private int stopRecording() {
        if (recorder == null) {
            return -1;
        }
        setVisibility(View.GONE);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped right after starting: no valid data was written.
            startTime = System.currentTimeMillis();
        }
        recorder.release();
        recorder = null;
        // Integer division truncates: 1999 ms gives 1 and 999 ms gives 0; after the catch above
        // startTime is now, so the result is 0 and the file is treated as too short.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    private void discardRecording() {
        // Only a recording that actually ran (result 0 or more) has a file to delete.
        if (stopRecording() >= 0) {
            file.delete();
        }
    }
}
