/*
 * Exercises chat media and related screens against the fake server and chat client. The media
 * covered are album and camera photos, voice messages, paging back through older messages,
 * forwarding a photo, the notification tone and vibration, the guess-you-like offers and the chat
 * details screen. Each test creates server roles, launches the app signed in as one of them and
 * opens a chat to another. It then uses asOtherDevice to act as, or inspect, the other account.
 * Media is checked end to end by comparing the bytes the receiver stored with the bytes that were
 * sent. Platform pieces Robolectric does not drive are stubbed, mostly through shadows and
 * reflection; these include the camera, the microphone, the ringtone player and the swipe-refresh
 * animation.
 */
package com.selbevia.qzc.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.discover.activity.PInfoActivity;
import com.selbevia.qzc.ui.common.info.activity.ConversationActivity;
import com.selbevia.qzc.ui.common.info.activity.SingleMoreActivity;
import com.selbevia.qzc.ui.common.tehui.activity.TehuiDetailsActivity;
import com.selbevia.qzc.util.AreaManager;
import com.selbevia.qzc.util.EaseNotifier;
import com.selbevia.qzc.widget.conversation.EaseChatMessageList;
import com.selbevia.qzc.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Scanner;

import apiserver.ServerData;

/** Chat media: photos, voice, older messages, forwarding, the tone, guess-you-like, details. */
public class ChatMediaTest extends ChatSteps {

    @Test
    public void photosFromTheAlbumAndTheCameraReachTheOtherSide() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        // Different widths give two images with different bytes, so the receiver's copies can be
        // told apart.
        byte[] garden = jpeg(40), lake = jpeg(50);
        // The album lists the public pictures directory, so the photo is written there before the
        // chat opens.
        File onPhone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "garden.jpg");
        onPhone.getParentFile().mkdirs();
        Files.write(onPhone.toPath(), garden);
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);

        chat.findViewById(R.id.moreBtn).performClick();
        chat.findViewById(R.id.sendPhoto).performClick();
        Activity album = next();
        GridView photos = album.findViewById(R.id.gf_photo_grid);
        // The grid is searched for the item whose value equals the file's path, so the test does
        // not depend on the file's position in the grid.
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            if (onPhone.getAbsolutePath().equals(photos.getAdapter().getItem(i))) {
                photos.performItemClick(null, i, 0);
            }
        }
        album.findViewById(R.id.gf_done).performClick();
        // Waiting for SUCCESS means the photo was uploaded, not just added to the list.
        waitFor(() -> messages(chat).getCount() == 1 && last(chat).status() == EMMessage.Status.SUCCESS);

        // The camera writes its photo into the media store entry the app hands it.
        chat.findViewById(R.id.sendPaiPhoto).performClick();
        Activity camera = next();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Registering bytes for the output URI stands in for the camera writing its picture there
        // before returning RESULT_OK.
        shadowOf(camera.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(lake));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> messages(chat).getCount() == 2 && last(chat).status() == EMMessage.Status.SUCCESS);
        assertEquals(EMMessage.Type.IMAGE, last(chat).getType());

        asOtherDevice(bob, () -> {
            // The receiver's messages arrive in send order, so the album photo is at index 0 and
            // the camera photo at index 1.
            java.util.List<EMMessage> got = conversation(ann).getAllMessages();
            assertArrayEquals(garden, bytes(((EMImageMessageBody) got.get(0).getBody()).getLocalUrl()));
            assertArrayEquals(lake, bytes(((EMImageMessageBody) got.get(1).getBody()).getLocalUrl()));
        });
    }

    /** The microphone: what it records is written to the recorder's file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * These fixed bytes make up the whole recording, and the receiver's downloaded voice file
         * must match them exactly.
         */
        static final byte[] SOUND = "#!AMR\n recorded".getBytes(StandardCharsets.US_ASCII);

        @Implementation
        @Override
        protected void stop() {
            // The base stop runs first; the file is then written at the recorder's output path,
            // replacing what a real microphone would leave there. An IO failure is rethrown
            // unchecked because stop() declares no checked exceptions.
            super.stop();
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(SOUND);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aVoiceMessageIsRecordedWhileHeldAndPlays() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);
        // This button switches the input to hold-to-talk, whose press area is the voice view.
        chat.findViewById(R.id.voiceBtn).performClick();
        View talk = chat.findViewById(R.id.voice);
        assertEquals(View.VISIBLE, talk.getVisibility());

        // Without the microphone permission a press only asks for it.
        touch(talk, MotionEvent.ACTION_DOWN);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, chat.findViewById(R.id.voice_recorder).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        touch(talk, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_recorder).getVisibility());
        // The finger is held for a little over a second of real time, which the message reports as
        // a length of 1.
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP);
        waitFor(() -> messages(chat).getCount() == 1 && last(chat).status() == EMMessage.Status.SUCCESS);
        EMVoiceMessageBody voice = (EMVoiceMessageBody) last(chat).getBody();
        assertEquals(1, voice.getLength());

        // Tapping it plays it on the speaker until its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getLocalUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View row = messages(chat).getView(0, null, null);
        assertEquals("1\"", ((TextView) row.findViewById(R.id.tv_length)).getText().toString());
        row.findViewById(R.id.bubble).performClick();
        ImageView icon = row.findViewById(R.id.iv_voice);
        // While the message plays, the bubble shows the pause icon. Advancing the main looper by
        // 1100 ms, past the 1000 ms duration, lets completion put the play icon back.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(android.R.drawable.ic_media_play, shadowOf(icon.getDrawable()).getCreatedFromResId());

        asOtherDevice(bob, () -> assertArrayEquals(Microphone.SOUND,
                bytes(((EMVoiceMessageBody) conversation(ann).getLastMessage().getBody()).getLocalUrl())));
    }

    @Test
    public void pullingLoadsOlderMessagesUntilTheFirst() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        asOtherDevice(bob, () -> {
            // Twenty-five texts are sent, which is more than the first page holds.
            for (int i = 1; i <= 25; i++) {
                send(ann, "第" + i + "条");
            }
        });
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);
        // The first page holds the newest 20, so messages 6 to 25 are shown and the oldest visible
        // is 第6条.
        assertEquals(20, messages(chat).getCount());
        assertEquals("第6条", body((EMMessage) messages(chat).getItem(0)));

        // One pull loads the remaining five, which brings the total to 25 with 第1条 first.
        pull(chat);
        waitFor(() -> messages(chat).getCount() == 25);
        assertEquals("第1条", body((EMMessage) messages(chat).getItem(0)));
        pull(chat);
        // A second pull finds nothing older; it shows the no-more toast and leaves the count
        // unchanged.
        waitFor(() -> chat.getString(R.string.no_more_messages).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, messages(chat).getCount());
    }

    @Test
    public void aPhotoIsSentOnToAFriendFromTheImageViewer() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON),
                carl = role("陈晨", ServerData.PERSON);
        // Carl is added to Ann's contact map on the server, so the friend picker lists exactly one
        // friend.
        server.contacts.contacts.computeIfAbsent(ann.getIntValue("uid"), k -> new HashMap<>()).put(carl.getIntValue("uid"), "");
        byte[] photo = jpeg(30);
        asOtherDevice(bob, () -> {
            try {
                File file = File.createTempFile("beach", ".jpg");
                Files.write(file.toPath(), photo);
                EMClient.getInstance().chatManager().sendMessage(
                        EMMessage.createImageSendMessage(file.getPath(), false, "qzc" + ann.getString("uid")));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);
        // Tapping the image bubble opens the viewer, whose long press offers the send-to-friend
        // menu.
        messages(chat).getView(0, null, null).findViewById(R.id.bubble).performClick();
        chat.findViewById(R.id.pv).performLongClick();
        menuItem("发送给朋友").performClick();

        Activity pick = next();
        ListView friends = pick.findViewById(R.id.contacts_lv);
        waitFor(() -> friends.getCount() == 1);
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        find(pick.getWindow().getDecorView(), "确定").performClick();
        // The picker's result code and intent are delivered to the chat by hand, as the system
        // would when the picker finishes.
        shadowOf(chat).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        asOtherDevice(carl, () -> assertArrayEquals(photo,
                bytes(((EMImageMessageBody) conversation(ann).getLastMessage().getBody()).getLocalUrl())));
    }

    @Test
    public void aMessageRingsUnlessItsChatIsOpen() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON),
                carl = role("陈晨", ServerData.PERSON);
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);
        // The vibrator's last pattern shows whether the notifier reacted.
        ShadowVibrator vibrator = shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE));
        // The phone's notification sound, and its ringer volume up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        // Bob's message lands in the open chat, which must neither vibrate nor ring.
        asOtherDevice(bob, () -> send(ann, "在吗"));
        waitFor(() -> messages(chat).getCount() == 1);
        assertNull(vibrator.getPattern());

        // Carl has no open chat, so his message must vibrate with this pattern and start the tone.
        // The open chat still lists only Bob's one message.
        asOtherDevice(carl, () -> send(ann, "晚上聚餐"));
        waitFor(() -> vibrator.getPattern() != null);
        assertArrayEquals(new long[]{0, 180, 80, 120}, vibrator.getPattern());
        waitFor(() -> shadowOf(playerOf(ringtone())).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(1, messages(chat).getCount());
    }

    @Test
    public void guessYouLikeListsOffersOfTheCityAndOpensThem() throws Exception {
        // The offer is approved for the app's current city, which is why it appears in
        // guess-you-like.
        int city = AreaManager.getInstance().getCurrentArea().getId();
        int circleId = offer("好又多超市", "周末全场八折", city);
        Activity main = launchAs(role("安娜", ServerData.PERSON));
        View tab = main.getFragmentManager().findFragmentByTag("tab0").getView();
        // Guess-you-like is shown only after switching the first tab to its third option.
        tab.findViewById(R.id.radio2).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.guessYouLike).getVisibility());
        ListView offers = ((PullToRefreshListView) tab.findViewById(R.id.lv)).getRefreshableView();
        // Header and footer rows are excluded from the count, and the first offer is read at the
        // position just after the headers.
        waitFor(() -> offers.getCount() - offers.getHeaderViewsCount() - offers.getFooterViewsCount() == 1);
        View row = offers.getAdapter().getView(offers.getHeaderViewsCount(), null, offers);
        assertEquals("周末全场八折", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("好又多超市", ((TextView) row.findViewById(R.id.name)).getText().toString());

        offers.performItemClick(row, offers.getHeaderViewsCount(), 0);
        TehuiDetailsActivity details = (TehuiDetailsActivity) next();
        // The details screen receives the offer's circleId, the id the server returned when the
        // offer was posted.
        assertEquals(circleId, details.getIntent().getIntExtra("circleId", 0));
        waitFor(() -> "周末全场八折".equals(((TextView) details.findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void chatDetailsShowThePersonAndOpenTheirProfile() throws Exception {
        JSONObject ann = role("安娜", ServerData.PERSON), bob = role("博文", ServerData.PERSON);
        // The signature is set on the server role, so the details screen must fetch it rather than
        // take it from the chat's extras.
        bob.put("signer", "天天向上");
        ConversationActivity chat = openChat(launchAs(ann), "P", bob);
        // The chat details screen is reached through the title-bar image drawn with the "more"
        // drawable.
        barImage(chat.getWindow().getDecorView(), R.drawable.more).performClick();
        SingleMoreActivity more = (SingleMoreActivity) next();
        waitFor(() -> "天天向上".equals(((TextView) more.findViewById(R.id.info)).getText().toString()));
        assertEquals("博文", ((TextView) more.findViewById(R.id.name)).getText().toString());

        more.findViewById(R.id.goDetails).performClick();
        Activity profile = next();
        assertEquals(PInfoActivity.class, profile.getClass());
        // The profile opens for the chat partner, identified by the uid extra.
        assertEquals(bob.getString("uid"), profile.getIntent().getStringExtra("uid"));
    }

    // ---- helpers ----

    /** The tone the notifier made (the system's notification sound), and the player that plays it. */
    private static Ringtone ringtone() throws Exception {
        // The notifier keeps its tone in a private field, which is read through reflection from
        // the notifier's application-wide instance.
        Field ringtone = EaseNotifier.class.getDeclaredField("ringtone");
        ringtone.setAccessible(true);
        return (Ringtone) ringtone.get(EaseNotifier.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static MediaPlayer playerOf(Ringtone ringtone) throws Exception {
        // A Ringtone plays through a private MediaPlayer, which is read so the test can wait for
        // its shadow to reach STARTED.
        Field player = Ringtone.class.getDeclaredField("mLocalPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(ringtone);
    }

    /**
     * Returns a blank width-by-30 ARGB bitmap encoded as JPEG at quality 90; only the width varies
     * between callers.
     */
    private static byte[] jpeg(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * A read failure is turned into an AssertionError, so the test fails instead of the caller
     * having to declare IOException.
     */
    private static byte[] bytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a single-pointer event at (10, 10), with both its down time and event time set to now.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Scrolls to the first message and pulls the list down past the refresh mark, as a finger does. */
    private static void pull(ConversationActivity chat) throws Exception {
        // The list is scrolled to its top and the looper idled first, because the swipe layout
        // takes a pull only when its list cannot scroll further up.
        EaseChatMessageList list = chat.findViewById(R.id.message_list);
        list.getListView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View swipe = list.getSwipeRefreshLayout();
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The finger moves down in 40-pixel steps from y=30 to y=790 and lifts at 800, far past
        // the distance that triggers a refresh.
        for (int y = 30; y <= 800; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        // The spinner settles by an animation that Robolectric never draws; its end starts the refresh.
        Field settled = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        settled.setAccessible(true);
        ((android.view.animation.Animation.AnimationListener) settled.get(swipe)).onAnimationEnd(null);
        // One second of main-looper time lets the load of older messages run and the list update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** A company posts to the promotions column (as its publish screen does), approved for the city. */
    private static int offer(String company, String title, int city) throws Exception {
        JSONObject role = role(company, ServerData.COMPANY);
        // The title is sent as both content and title, URL-encoded, with the company role's uid
        // and token as credentials.
        String form = "uid=" + role.getString("uid") + "&token=" + role.getString("token") + "&content="
                + URLEncoder.encode(title, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8") + "&adCategoryCodes=2";
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "Friendcircle/sendMsg").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes the scanner return the whole response body, whose "info" field
        // is the new offer's id.
        int circleId = JSON.parseObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getIntValue("info");
        // Offers show only after approval, which here is given for the one city passed in.
        server.push.approveAd(circleId, city);
        return circleId;
    }
}
