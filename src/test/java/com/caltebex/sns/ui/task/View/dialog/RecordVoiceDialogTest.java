/*
 * Drives RecordVoiceDialog as MyRecordActivity opens it, under Robolectric, with a StubServer
 * listening on the port of api_base_url so the app's Retrofit calls reach it. setUp fixes the
 * media length at 6.5 s and feeds the microphone at real-time pace. open() waits for the dialog's
 * first load, await() polls while idling the main looper, and advance() moves the looper clock in
 * one-second steps to drive timers. Tests read dialog fields and CircularProgressView's private
 * fields directly. tearDown stops any recording, drops sticky events and stops the server, so no
 * test leaks into the next.
 */
package com.caltebex.sns.ui.task.View.dialog;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltebex.sns.R;
import com.caltebex.sns.data.model.RecordBean;
import com.caltebex.sns.event.RecordRenameEvent;
import com.caltebex.sns.event.SelectRecordEvent;
import com.caltebex.sns.ui.me.record.MyRecordActivity;
import com.caltebex.sns.utils.MD5Util;
import com.google.gson.JsonObject;
import com.zlw.main.recorderlib.RecordManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Each job of the dialog, opened from MyRecordActivity as the app does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RecordVoiceDialogTest {
    /**
     * Fresh for each test; tests empty its lists before open() to steer the dialog, and read back
     * what it saved or uploaded.
     */
    private StubServer server;
    private Activity activity;
    private RecordVoiceDialog dialog;
    /**
     * Set by onRecordRename while this test is registered on EventBus.
     */
    private boolean renamed;

    @Before
    public void setUp() throws Exception {
        // Taking the port from the same resource SnsRepository uses keeps the two in step if it
        // changes.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        server = new StubServer(port, new FileReader("stubs/server/data.json", UTF_8));
        // The device: a decoder that finds 6.5 s in every file, and a microphone read in real time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6500, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // At 16 kHz, 16-bit mono is 32 bytes per millisecond, so a 3200-byte read
                    // sleeps 100 ms, as a real microphone would.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // Reports a full buffer on every read; the untouched bytes still count as audio,
                // so the WAV grows with time.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // RecordManager is one instance for the process; a recording left running would keep its
        // thread reading into the next test, and stop() does nothing when idle.
        RecordManager.getInstance().stop();
        // Keeps the SelectRecordEvent of aStickyRecordChosenElsewhereShowsItsPlayback from
        // reaching dialogs in later tests.
        EventBus.getDefault().removeAllStickyEvents();
        // Frees the port so the next setUp can listen on it again.
        server.stop();
    }

    private void open() throws Exception {
        activity = Robolectric.setupActivity(MyRecordActivity.class);
        dialog = (RecordVoiceDialog) ShadowDialog.getLatestDialog();
        // Error paths close the dialog instead of hiding the loading view, so either one ends the
        // wait.
        await(() -> dialog.ll_loading.getVisibility() == View.GONE || !dialog.isShowing());
    }

    private static void await(BooleanSupplier done) throws Exception {
        // At most 250 rounds of 20 ms, about 5 s. The real sleep lets network threads answer, and
        // idle() then runs the callbacks Retrofit posts to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition never held in time.
        assertTrue(done.getAsBoolean());
    }

    private void tap(int id) {
        dialog.findViewById(id).performClick();
    }

    private void startRecording() {
        // Granted first, since refusedPermissionsRecordNothing shows that the record tap does
        // nothing without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        tap(R.id.ivRecord);
    }

    private void advance(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Moves only the main looper's clock, not real time, so the recorder thread still
            // needs real sleeps, as in record().
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void record() throws Exception {
        open();
        startRecording();
        // Gives the recorder thread real time to start reading before the clock jumps.
        Thread.sleep(200);
        // Six seconds clears the five-second minimum that recordingsLastFiveToFortyFiveSeconds
        // checks.
        advance(6);
        // Tapping the timer ring stops the recording and shows playback.
        tap(R.id.c_timer);
    }

    private int ringColor() {
        // progColor holds a resolved colour int, so tests compare it with getColor.
        return ReflectionHelpers.getField(dialog.findViewById(R.id.cpv_voice_progress), "progColor");
    }

    @Test
    public void openingCountsTheUsersNotYetGreeted() throws Exception {
        open();
        // The count in the title comes from the users StubServer lists from data.json.
        assertTrue(dialog.tvTitle.getText().toString().startsWith("同时向最新进入的3个用户打招呼"));
        assertEquals(View.GONE, dialog.ll_loading.getVisibility());
    }

    @Test
    public void noUsersOrAServerErrorClosesTheDialog() throws Exception {
        // With no users to list, the dialog closes with a toast.
        while (server.users.size() > 0) {
            server.users.remove(0);
        }
        open();
        assertFalse(dialog.isShowing());
        assertEquals("暂未可打招呼用户", ShadowToast.getTextOfLatestToast());
        // A stopped server makes the request fail outright, an error path that also closes the
        // dialog.
        server.stop();
        open();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recordingSixSecondsLeavesAWavFileAndShowsPlayback() throws Exception {
        open();
        startRecording();
        Thread.sleep(200);
        advance(3);
        // At 3 s the ring is still red; by 6 s, past the minimum length, it has turned green.
        assertEquals(activity.getColor(R.color.red), ringColor());
        advance(3);
        assertEquals(activity.getColor(R.color.color_5AC391), ringColor());
        tap(R.id.c_timer);
        assertEquals(View.VISIBLE, dialog.layoutInfo.getVisibility());
        // One file here means the single recording was written where the dialog pointed
        // RecordManager.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Record/com.zlw.main").listFiles();
        assertEquals(1, files.length);
        byte[] wav = Files.readAllBytes(files[0].toPath());
        assertEquals("RIFF", new String(wav, 0, 4, UTF_8));
        // RIFF opens the 44-byte header RecordManager writes, so more than 44 bytes means PCM data
        // followed it.
        assertTrue(wav.length > 44);
    }

    @Test
    public void refusedPermissionsRecordNothing() throws Exception {
        open();
        tap(R.id.ivRecord);
        assertEquals("录制音频需同意相关权限", ShadowToast.getTextOfLatestToast());
        // The record button stays visible, so recording never began.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivRecord).getVisibility());
    }

    @Test
    public void recordingsLastFiveToFortyFiveSeconds() throws Exception {
        open();
        startRecording();
        advance(2);
        // Stopping after 2 s is refused with the length toast, and no playback appears.
        tap(R.id.c_timer);
        assertEquals("录音时间长度为5秒-45秒", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.layoutInfo.getVisibility());
        // Two plus 43 is 45 s; strFilePath gets set without a tap, so the recording ends by itself
        // at the maximum.
        advance(43);
        assertNotNull(dialog.strFilePath);
    }

    @Test
    public void playStartsAndASecondTapStops() throws Exception {
        record();
        ImageView play = dialog.findViewById(R.id.ivPlay);
        play.performClick();
        assertTrue(dialog.mPlayer.isPlaying());
        assertEquals(R.mipmap.icon_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        advance(2);
        Object ring = dialog.findViewById(R.id.cpv_progress);
        // Two seconds of playback move the playback ring to 2.
        assertEquals(2, (int) ReflectionHelpers.getField(ring, "progress"));
        // The second tap stops playback, swaps the icon back and resets the ring to 0.
        play.performClick();
        assertFalse(dialog.mPlayer.isPlaying());
        assertEquals(R.mipmap.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(0, (int) ReflectionHelpers.getField(ring, "progress"));
    }

    @Test
    public void cancelBringsTheRecordPartBack() throws Exception {
        record();
        tap(R.id.ivPlay);
        tap(R.id.tvCancel);
        // Progress still at 0 after 2 s shows that cancel also stopped the playback timer.
        advance(2);
        assertEquals(0, (int) ReflectionHelpers.getField(dialog.findViewById(R.id.cpv_progress), "progress"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivRecord).getVisibility());
        assertEquals(View.VISIBLE, dialog.llSelect.getVisibility());
        assertEquals(View.GONE, dialog.layoutInfo.getVisibility());
        // The title returns to its recording prompt.
        assertTrue(dialog.tvTitle.getText().toString().endsWith("请录制打招呼语音"));
    }

    @Test
    public void noVoiceMessagesOffersToAddOne() throws Exception {
        // With no messages, the list tap offers a CommonDialog with cancel shown, and its OK
        // starts MyRecordActivity.
        while (server.messages.size() > 0) {
            server.messages.remove(0);
        }
        open();
        tap(R.id.ll_my_record);
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        CommonDialog common = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("暂无录音文件，是否前往添加", ((TextView) common.findViewById(R.id.tvContent)).getText());
        assertEquals(View.VISIBLE, common.findViewById(R.id.tvCancel).getVisibility());
        common.findViewById(R.id.tvOk).performClick();
        assertEquals(MyRecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesInReviewCannotBeChosen() throws Exception {
        // With every message under review, choosing one gives a toast and no list.
        server.messages.forEach(m -> m.getAsJsonObject().addProperty("status", 0));
        open();
        tap(R.id.ll_my_record);
        await(() -> "录音文件尚未通过审核，请通过审核后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void chooseApprovedMessage() throws Exception {
        open();
        tap(R.id.ll_my_record);
        // The selection list is a new dialog, so the wait ends when the latest dialog differs.
        await(() -> ShadowDialog.getLatestDialog() != dialog);
        // SelectRecordDialog sets a bare ListView as content, so it is child 0 of
        // android.R.id.content.
        ListView list = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The row text follows SelectRecordDialog's format: name, two spaces, length and 秒.
        assertEquals(1, list.getCount());
        assertEquals("早上好  8秒", list.getItemAtPosition(0));
        // Calls the listener that setOnSelectRecordPosition installed, with position 0.
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void choosingAnApprovedMessageShowsItsPlayback() throws Exception {
        chooseApprovedMessage();
        assertEquals(View.VISIBLE, dialog.layoutInfo.getVisibility());
        assertEquals("发送", dialog.tvSubmit.getText());
    }

    @Test
    public void sendingAChosenMessageFetchesTheUsersAgain() throws Exception {
        chooseApprovedMessage();
        tap(R.id.tvSubmit);
        // Sending shows the loading view at once; it hides after the users are fetched again.
        assertEquals(View.VISIBLE, dialog.ll_loading.getVisibility());
        await(() -> dialog.ll_loading.getVisibility() == View.GONE);
    }

    @Subscribe
    public void onRecordRename(RecordRenameEvent event) {
        renamed = true;
    }

    @Test
    public void submittingUploadsTheRecordingAndSavesItForReview() throws Exception {
        EventBus.getDefault().register(this);
        record();
        File wav = new File(dialog.strFilePath);
        tap(R.id.ivPlay);
        shadowOf(dialog.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(R.id.tvSubmit);
        // Upload and save both done: the dialog closes after a success toast and a
        // RecordRenameEvent.
        await(() -> !dialog.isShowing());
        EventBus.getDefault().unregister(this);
        assertEquals("录音上传成功, 审核通过后就能使用了", ShadowToast.getTextOfLatestToast());
        assertTrue(renamed);
        // The newest saved message is the last in the server's list, and its voiceUrl is the
        // upload key.
        JsonObject saved = server.messages.get(server.messages.size() - 1).getAsJsonObject();
        String key = saved.get("voiceUrl").getAsString();
        assertArrayEquals(Files.readAllBytes(wav.toPath()), server.files.get(key));
        assertTrue(key.endsWith(".wav"));
        assertEquals(6, saved.get("recordDuration").getAsInt());
        assertEquals(MD5Util.getFileMD5(wav), saved.get("md5").getAsString());
        // Status 0 means the message still waits for review.
        assertEquals(0, saved.get("status").getAsInt());
    }

    @Test
    public void aStickyRecordChosenElsewhereShowsItsPlayback() throws Exception {
        RecordBean bean = new RecordBean();
        bean.setRecordPath("/sdcard/a.wav");
        bean.setRecordDuration(9);
        // Posted sticky before open(), so the dialog finds it as it starts; the path need not
        // exist.
        EventBus.getDefault().postSticky(new SelectRecordEvent(bean));
        open();
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutRecord).getVisibility());
        assertEquals(View.VISIBLE, dialog.layoutInfo.getVisibility());
        // The playback ring's maximum comes from the bean's 9 s length.
        assertEquals(9, (int) ReflectionHelpers.getField(dialog.findViewById(R.id.cpv_progress), "maxProgress"));
    }

    @Test
    public void listsTheWavFilesOfAFolder() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "records");
        // A folder that doesn't exist gives null, not an empty list.
        assertNull(RecordVoiceDialog.getFilesAllName(folder.getPath()));
        folder.mkdirs();
        // 44 zero bytes; the length comes from the shadow decoder, not from the file.
        Files.write(new File(folder, "hello.wav").toPath(), new byte[44]);
        List<RecordBean> beans = RecordVoiceDialog.getFilesAllName(folder.getPath());
        assertEquals(1, beans.size());
        assertEquals("hello", beans.get(0).getRecordName());
        assertEquals(new File(folder, "hello.wav").getPath(), beans.get(0).getRecordPath());
        // The decoder's 6500 ms becomes 6 whole seconds, so the length is cut down, not rounded.
        assertEquals(6, beans.get(0).getRecordDuration());
    }
}
