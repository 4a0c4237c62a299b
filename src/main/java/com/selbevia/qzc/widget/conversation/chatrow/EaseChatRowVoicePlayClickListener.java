/*
 * Starts and stops playback of a voice message's local file on tap. The player and the listener
 * that started it are static, so all rows share one playback. onClick first stops whatever is
 * playing through stopVoice, and the completion callback calls the same stopVoice. stopVoice
 * releases the player and puts the play icon back on the row that was playing.
 */
package com.selbevia.qzc.widget.conversation.chatrow;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.selbevia.qzc.R;
import com.selbevia.qzc.util.ToastUtils;

import java.io.File;

/**
 * Plays a voice message's file. One message plays at a time: a tap on another voice message stops
 * the current one first, a tap on the playing one only stops it. The row's icon shows pause while
 * playing.
 */
public class EaseChatRowVoicePlayClickListener implements View.OnClickListener {

    /**
     * Shared by every row; null when nothing is playing.
     */
    private static MediaPlayer player;
    /**
     * Listener of the row now playing; used to reset its icon and to recognise a second tap on the
     * same message.
     */
    private static EaseChatRowVoicePlayClickListener current;

    private final EMMessage message;
    private final ImageView voiceIcon;

    public EaseChatRowVoicePlayClickListener(EMMessage message, ImageView voiceIcon) {
        this.message = message;
        this.voiceIcon = voiceIcon;
    }

    @Override
    public void onClick(View v) {
        if (current != null) {
            // Compared by message id, not by listener instance, so a row rebuilt with a new
            // listener still counts as the same message.
            boolean same = current.message.getMsgId().equals(message.getMsgId());
            stopVoice();
            if (same) {
                return;
            }
        }
        String path = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
        // A missing path and a deleted file produce the same toast.
        if (path == null || !new File(path).exists()) {
            ToastUtils.showShort(R.string.chat_voice_file_missing);
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous, so start() can follow as soon as it returns.
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            ToastUtils.showShort(R.string.chat_voice_file_missing);
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Runs when playback ends by itself and resets this row's icon through the shared
                // state.
                stopVoice();
            }
        });
        // Stored before start() so that a completion or another tap can find and stop it.
        player = mediaPlayer;
        current = this;
        voiceIcon.setImageResource(android.R.drawable.ic_media_pause);
        mediaPlayer.start();
    }

    /** Stops the voice message playing, if any. */
    public static void stopVoice() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (current != null) {
            current.voiceIcon.setImageResource(android.R.drawable.ic_media_play);
            current = null;
        }
    }
}
