/*
 * Runs a centred dialog that greets a batch of newly arrived users with a voice clip: the user
 * either records a 5–45 second WAV through RecordManager or picks an approved voice message from
 * the server, can play it back, and then submits. onCreate builds the views, registers with
 * EventBus, loads the target users and configures the recorder; every later step arrives through
 * onClick, which branches by view id. The branches share intTime, strFilePath, selectContent,
 * playerIdle and mPlayer, so a recording, a server choice or a SelectRecordEvent decides what play
 * and submit act on. dismiss ends playback and unregisters.
 */
package com.caltebex.sns.ui.task.View.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.caltebex.sns.R;
import com.caltebex.sns.app.SnsApplication;
import com.caltebex.sns.data.SnsRepository;
import com.caltebex.sns.data.http.HttpCallBack;
import com.caltebex.sns.data.http.model.HelloMessageVo;
import com.caltebex.sns.data.http.model.KodoUploadToken;
import com.caltebex.sns.data.http.model.UserInfo;
import com.caltebex.sns.data.kodo.KodoUploadUtils;
import com.caltebex.sns.data.model.RecordBean;
import com.caltebex.sns.event.RecordRenameEvent;
import com.caltebex.sns.event.SelectRecordEvent;
import com.caltebex.sns.ui.me.record.MyRecordActivity;
import com.caltebex.sns.ui.task.View.CircularProgressView;
import com.caltebex.sns.ui.task.View.dialog.selectRecord.SelectRecordDialog;
import com.caltebex.sns.utils.DateUtils;
import com.caltebex.sns.utils.MD5Util;
import com.google.gson.Gson;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.UpProgressHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.goldze.mvvmhabit.utils.KLog;
import me.goldze.mvvmhabit.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class RecordVoiceDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "SNS--" + RecordVoiceDialog.class.getSimpleName();
    private Context context;
    private FragmentActivity activity;
    private LinearLayout layoutRecord;
    LinearLayout layoutInfo;
    private LinearLayout ll_my_record;
    private ImageView ivRecord;
    TextView tvTitle;
    private Chronometer c_timer;
    private TextView tvNotice;
    private ImageView ivPlay;
    private TextView tvCancel;
    TextView tvSubmit;
    private CircularProgressView cpv_progress;
    private CircularProgressView cpv_voice_progress;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Length in whole seconds of the clip in hand: the live recording's seconds while recording,
     * or a chosen message's stored duration. It gates the 5-second minimum and becomes the
     * playback ring's maximum.
     */
    private int intTime = 0;
    /**
     * Seconds of playback elapsed, in the same unit as intTime, so the ring reaches its maximum as
     * a clip of that length ends. It is reset to 0 on completion, on the stop tap and on cancel.
     */
    private int intPlayerProgress;
    /**
     * Process-wide recorder instance; onCreate sets its context, format, directory and result
     * listener before any start() call in onClick.
     */
    final RecordManager recordManager = RecordManager.getInstance();
    /**
     * True when no playback is running, so the next ivPlay tap starts playback; false while
     * playing, so the next tap stops it.
     */
    private boolean playerIdle = true;
    MediaPlayer mPlayer;
    /**
     * Local WAV path used by play and upload. It is null until the recorder reports a file or a
     * SelectRecordEvent supplies one.
     */
    String strFilePath;
    LinearLayout ll_loading;
    /**
     * Count of users returned by getUserList, incremented once per user and shown in the title; it
     * is never reset.
     */
    int intOnlineNum;
    int intSuccess=0,intError=0;
    /**
     * Filled in step with uidList, so index i in both lists refers to the same returned user.
     */
    List<String> userIDList;
    List<Integer> uidList;
    String successUserId = "";
    String failUserId = "";

    LinearLayout llSelect;
    /**
     * Server voice messages with status 1, cleared and refilled on each ll_my_record tap;
     * SelectRecordDialog positions index into this list.
     */
    private List<HelloMessageVo.MessageContent> contents;
    /**
     * Non-null means a server message was chosen, and play and submit then use it instead of
     * strFilePath; starting a new recording sets it back to null.
     */
    HelloMessageVo.MessageContent selectContent;

    /**
     * context is used for child dialogs and starting activities, activity for the permission
     * request; views do not exist until onCreate runs.
     */
    public RecordVoiceDialog(Context context,FragmentActivity activity) {
        super(context);
        this.context = context;
        this.activity=activity;
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the dialog, and
     * the progress runnable touches views on that thread.
     */
    private Handler handler = new Handler();
     /**
      * Advances the playback ring by one step per second and reposts itself. It stops only when
      * removeCallbacks is called: on completion, on the stop tap in ivPlay, on cancel or on dismiss.
      */
     private Runnable runnable = new Runnable() {
         @Override
         public void run() {
             // One step per tick, e.g. a 12-second clip with max 12 fills the ring after about 12
             // ticks.
             intPlayerProgress++;
             KLog.i(TAG, "TAGrun: " + intPlayerProgress);
             cpv_progress.setProgress(intPlayerProgress);
             handler.postDelayed(this,1000);
         }
     };

     /**
      * Resets the playback UI and state when a clip ends on its own, like the stop branch of
      * ivPlay but without calling stop().
      */
     MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener(){

         @Override
         public void onCompletion(MediaPlayer mp) {
             handler.removeCallbacks(runnable);
             ivPlay.setImageResource(R.mipmap.ic_play);
             intPlayerProgress = 0;
             cpv_progress.setProgress(0);
             playerIdle = true;
             KLog.i(TAG, "语音进度：" + mp.getDuration());
         }
     };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView relies on this layout being set first; findViewById returns null for every id
        // otherwise.
        setContentView(R.layout.dialog_record_voice);
        // Only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside taps ignored, the dialog closes only through dismiss(), which is where the
        // EventBus registration is undone.
        setCanceledOnTouchOutside(false);
        initView();
        // Registered after initView because a sticky SelectRecordEvent already posted can be
        // delivered right at registration, and its handler touches layoutRecord and other views.
        EventBus.getDefault().register(this);
        // Created up front so dismiss() and the cancel branch always have a player to stop or
        // release, even before any playback.
        mPlayer = new MediaPlayer();
        userIDList = new ArrayList<>();
        contents = new ArrayList<>();
        uidList=new ArrayList<>();
        // Called after the lists exist because the callback appends to userIDList and uidList.
        getUserList();

        // Recorder setup must finish before any ivRecord tap calls start(): WAV format and the
        // output directory below.
        recordManager.init(SnsApplication.getInstance(), false);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        ivRecord.setOnClickListener(this);
        c_timer.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        ll_my_record.setOnClickListener(this);

        // Output folder under the external storage root; WRITE_EXTERNAL_STORAGE is requested
        // together with RECORD_AUDIO before each recording starts.
        String strFileDir = String.format(Locale.getDefault(), "%s/Record/com.zlw.main/",
                Environment.getExternalStorageDirectory().getAbsolutePath());
        recordManager.changeRecordDir(strFileDir);
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                // The reported file becomes the source for playback and upload; an empty path is
                // kept but flagged with a toast.
                strFilePath = result.getAbsolutePath();
                if (TextUtils.isEmpty(strFilePath)) {
                    KLog.i(TAG, "录音文件保存失败，请重试");
                    ToastUtils.showLong("录音文件保存失败，请重试");
                }
                KLog.i(TAG, "录音文件地址：" + result.getAbsolutePath());
            }
        });
    }

    /**
     * Loads the users to greet, passing the current time in milliseconds. A non-empty list hides
     * the loader and fills both id lists and the count, e.g. three users make intOnlineNum 3; a
     * null or empty list shows a toast and closes the dialog.
     */
    private void getUserList() {
        Call call = SnsRepository.getInstance().getUserListService().unSendMesgUserList(System.currentTimeMillis());
        SnsRepository.getInstance().execute(call, new HttpCallBack<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> data) {
                KLog.i(TAG, "unSendMesgUserList --> data:" + new Gson().toJson(data));
                if (data != null&&data.size()>0) {
                    ll_loading.setVisibility(View.GONE);
                    int listSize = data.size();
                    for (int i = 0; i < listSize; i++) {
                        intOnlineNum++;
                        userIDList.add(data.get(i).getUserId());
                        uidList.add(data.get(i).getId());
                        KLog.i(TAG, "一键打招呼uid:"+data.get(i).getId());
                    }
                }else{
                    ToastUtils.showShort("暂未可打招呼用户");
                    dismiss();
                }
                // Runs on both branches, so after an empty result the title is still set, showing
                // the count unchanged.
                tvTitle.setText("同时向最新进入的" + intOnlineNum + "个用户打招呼\n请录制或选择打招呼语音");
            }

            @Override
            public void onError(int errCode, String message) {
                ToastUtils.showLong(message);
                KLog.i(TAG, message);
                // A failed request closes the dialog, which also unregisters it from EventBus.
                dismiss();
            }
        });

    }

    /**
     * Binds every view field; it must run after setContentView in onCreate and before any listener
     * is attached.
     */
    private void initView() {
        layoutRecord = findViewById(R.id.layoutRecord);
        layoutInfo = findViewById(R.id.layoutInfo);
        ll_my_record = findViewById(R.id.ll_my_record);

        ivRecord = findViewById(R.id.ivRecord);
        tvTitle = findViewById(R.id.tvTitle);
        c_timer = findViewById(R.id.c_timer);
        tvNotice = findViewById(R.id.tvNotice);
        ivPlay = findViewById(R.id.ivPlay);
        tvCancel = findViewById(R.id.tvCancel);
        tvSubmit = findViewById(R.id.tvSubmit);
        cpv_progress = findViewById(R.id.cpv_progress);
        cpv_voice_progress = findViewById(R.id.cpv_voice_progress);

        ll_loading=findViewById(R.id.ll_loading);
        llSelect = findViewById(R.id.ll_select);

    }

    @Override
    public void onClick(View v) {
        // Each tap is handed to Tracker before the branch for the tapped view runs.
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.ivRecord:
                // The request is asynchronous and emits one boolean that is true only when both
                // permissions are granted; recording starts only then.
                new RxPermissions(activity).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {

                        // Clearing the server choice makes play and submit use the new local
                        // recording.
                        selectContent=null;
                        ivPlay.setImageResource(R.mipmap.ic_play);
                        intTime = 0;
                        tvNotice.setText("点击图标停止录制");
                        recordManager.start();
                        ivRecord.setVisibility(View.GONE);
                        ll_my_record.setVisibility(View.GONE);

                        c_timer.setVisibility(View.VISIBLE);
                        // Resetting the base makes the chronometer count from zero for this
                        // recording.
                        c_timer.setBase(SystemClock.elapsedRealtime());// 计时器清零
                        c_timer.start();
                        c_timer.setOnChronometerTickListener(chronometer -> {

                            String content = chronometer.getText().toString();
                            // Reads the seconds field of the chronometer's MM:SS text, e.g.
                            // "00:07" gives 7; the 45-second cap keeps the value below 60, where
                            // the minutes field would be needed.
                            intTime = Integer.parseInt(content.split(":")[1]);
                            cpv_voice_progress.setProgress(intTime);

                            // Red below the 5-second minimum and green from 5 on, e.g. 4 is red
                            // and 5 is green, matching the check on the chronometer tap.
                            if (intTime < 5) {
                                cpv_voice_progress.setProgColor(R.color.red);
                            } else {
                                cpv_voice_progress.setProgColor(R.color.color_5AC391);
                            }

                            if (intTime >= 45) {//录音时长大于45s
                                PictureThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                // At 45 seconds recording ends on its own, and the playback ring's
                                // maximum becomes the recorded length.
                                cpv_progress.setMaxProgress(intTime);
                                c_timer.stop();
                                recordManager.stop();
                            }
                        });

                    } else {
                        ToastUtils.showShort("录制音频需同意相关权限");
                    }
                });
                break;
            case R.id.c_timer:
                // Tapping the chronometer stops recording, but only once at least 5 seconds are
                // recorded; below that a toast is shown and recording continues.
                if (intTime < 5) {
                    ToastUtils.showLong("录音时间长度为5秒-45秒");
                } else {
                    c_timer.stop();
                    llSelect.setVisibility(View.GONE);
                    layoutInfo.setVisibility(View.VISIBLE);
                    cpv_voice_progress.setProgress(0);
                    tvNotice.setText("点击图标进行录制");
                    // The playback ring's maximum is the recorded seconds, e.g. a 12-second take
                    // gives 12, so one runnable step per second fills it at the end.
                    cpv_progress.setMaxProgress(intTime);
                    recordManager.stop();
                }
                break;

            case R.id.ll_my_record:
                // Emptied before each request so repeated taps do not add the same messages twice.
                if(contents!=null){
                    contents.clear();
                }

                Call helloMessages = SnsRepository.getInstance().getAutoHelloService().getHelloMessages(null, null);
                SnsRepository.getInstance().execute(helloMessages, new HttpCallBack<HelloMessageVo>() {

                    @Override
                    public void onSuccess(HelloMessageVo data) {
                        if (data != null) {
                            // With no voice messages at all, a confirmation dialog offers to open
                            // MyRecordActivity to add some.
                            if (data.getVoiceMessages() == null || data.getVoiceMessages().size() == 0) {
                                CommonDialog dialog = new CommonDialog(context, "录音选择", "暂无录音文件，是否前往添加");
                                dialog.isShowCancel();
                                dialog.setOnClickOk(view -> {
                                    Tracker.onClick(view);
                                    Intent intent = new Intent(context, MyRecordActivity.class);
                                    context.startActivity(intent);
                                    dialog.dismiss();
                                });
                                dialog.show();
                            } else {
                                for (HelloMessageVo.MessageContent messageContent: data.getVoiceMessages()) {
                                    // Only messages with status 1 are offered; if none remain
                                    // after filtering, a toast is shown instead of the picker.
                                    if(messageContent.getStatus()==1){
                                        contents.add(messageContent);
                                    }
                                }
                                if(contents.size()>0){
                                    SelectRecordDialog dialog = new SelectRecordDialog(RecordVoiceDialog.this.context, contents);
                                    dialog.setOnSelectRecordPosition(position -> {
                                        // The chosen position indexes the filtered list; its
                                        // stored duration becomes intTime and the ring maximum,
                                        // and the submit label changes.
                                        selectContent=contents.get(position);
                                        intTime = selectContent.getRecordDuration();
                                        llSelect.setVisibility(View.GONE);
                                        layoutInfo.setVisibility(View.VISIBLE);
                                        cpv_progress.setMaxProgress(intTime);
                                        tvSubmit.setText("发送");
                                        dialog.dismiss();
                                    });
                                    dialog.show();
                                }else{
                                    ToastUtils.showLong("录音文件尚未通过审核，请通过审核后重试");
                                }


                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        ToastUtils.showLong(message);
                    }
                });

                break;
            case R.id.tvCancel:
                KLog.i(TAG, "重置录音");
                // Returns the dialog to the record state. playerIdle is set to true so the next
                // play tap starts playback again.
                intPlayerProgress = 0;
                cpv_progress.setProgress(0);
                playerIdle = true;
                // Playback and its progress runnable end here so the reset ring is not advanced
                // again.
                mPlayer.stop();
                handler.removeCallbacks(runnable);
                ivRecord.setVisibility(View.VISIBLE);
                c_timer.setVisibility(View.GONE);
                llSelect.setVisibility(View.VISIBLE);
                layoutInfo.setVisibility(View.GONE);
                tvTitle.setText("同时向最新进入的" + intOnlineNum + "个用户打招呼\n请录制打招呼语音");
                break;
            case R.id.ivPlay:
                // playerIdle true means this tap starts playback. A fresh MediaPlayer is built
                // each time, the old one released, and a chosen server message takes precedence
                // over the local recording.
                if (playerIdle) {
                    playerIdle = false;
                    ivPlay.setImageResource(R.mipmap.icon_stop);
                    try {
                        mPlayer.release();
                        mPlayer = new MediaPlayer();
                        if (selectContent!=null) {
                            // A chosen server message is played from its URL, otherwise the local
                            // file at strFilePath.
                            mPlayer.setDataSource(selectContent.getVoiceUrl());
                        }else if(strFilePath!=null){
                            mPlayer.setDataSource(strFilePath);
                        }
                        mPlayer.setOnCompletionListener(listener);
                        mPlayer.prepare();
                        mPlayer.start();
                        // The first step comes one second after start, so the ring counts whole
                        // seconds played.
                        handler.postDelayed(runnable, 1000);
                    } catch (IOException e) {
                        e.printStackTrace();
                        playerIdle = true;
                        ivPlay.setImageResource(R.mipmap.ic_play);
                    }
                } else {
                    // Tapping during playback stops it and resets the ring and icon, as on natural
                    // completion.
                    ivPlay.setImageResource(R.mipmap.ic_play);
                    intPlayerProgress = 0;
                    cpv_progress.setProgress(0);
                    playerIdle = true;
                    mPlayer.stop();
                    handler.removeCallbacks(runnable);
                }
                break;
            case R.id.tvSubmit:


                // Without a server choice, the local recording is uploaded: an upload token for
                // "voice_hello" and "wav" is fetched first, then the file is sent with it.
                if(selectContent==null){
                    Call uploadToken = SnsRepository.getInstance().getKodoService().getUploadToken("voice_hello", "wav");
                    SnsRepository.getInstance().execute(uploadToken, new HttpCallBack<KodoUploadToken>() {
                        @Override
                        public void onSuccess(KodoUploadToken uploadToken) {
                            Log.d(TAG, "onSuccess: key：" + uploadToken.getKey());


                            File file = new File(strFilePath);
                            KodoUploadUtils.upload(uploadToken, file.getAbsolutePath(), (key, info, response) -> {
                                // Only a 200 status counts as a finished upload; the follow-up UI
                                // work and save request are posted through
                                // PictureThreadUtils.runOnUiThread.
                                if (200 == info.statusCode) {
                                    PictureThreadUtils.runOnUiThread(() -> {
                                        try {
                                            tvSubmit.setText("提交审核");
                                            // Disabled while the save request is pending, and
                                            // enabled again on both its success and its error.
                                            tvSubmit.setEnabled(false);

                                            // A fresh mPlayer is built only to read the file's duration.
                                            // Milliseconds are divided down to whole seconds, e.g.
                                            // 30500 ms becomes 30.
                                            mPlayer.release();
                                            mPlayer = new MediaPlayer();
                                            mPlayer.setDataSource(strFilePath);
                                            mPlayer.prepare();

                                            int recordDuration = mPlayer.getDuration() / 1000;//时长
                                            // The token's key is stored as the message's voice
                                            // URL.
                                            String voiceUrl = uploadToken.getKey();
                                            Log.d(TAG, "run: recordDuration:" + recordDuration + ",voiceUrl:" + voiceUrl);

                                            String strMD5 = MD5Util.getFileMD5(file);//MD5

                                            String currentData = DateUtils.getDate(new Date());

                                            // Saves the uploaded clip's metadata: type value 1,
                                            // today's date string, the key, the duration in
                                            // seconds and the file's MD5, with null for the other
                                            // arguments.
                                            Call call = SnsRepository.getInstance().getAutoHelloService().saveOrUpdateHelloMessage(null, 1, currentData, null, voiceUrl, recordDuration,strMD5 );
                                            SnsRepository.getInstance().execute(call, new HttpCallBack<String>() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    Log.d(TAG, "onSuccess: data:" + data);
                                                    ToastUtils.showLong("录音上传成功, 审核通过后就能使用了");
                                                    // RecordRenameEvent is posted for other subscribers;
                                                    // the dialog then closes on both outcomes.
                                                    EventBus.getDefault().post(new RecordRenameEvent());
                                                    tvSubmit.setEnabled(true);
                                                    dismiss();

                                                }

                                                @Override
                                                public void onError(int errCode, String message) {
                                                    Log.d(TAG, "onSuccess: errCode:" + errCode + ", message:" + message);
                                                    ToastUtils.showLong(message);
                                                    tvSubmit.setEnabled(true);
                                                    dismiss();

                                                }
                                            });

                                        } catch (IOException e) {
                                            throw new RuntimeException(e);
                                        }
                                    });
                                } else {
                                    KLog.i(TAG, "key:" + key + ",info:" + new Gson().toJson(info));
                                    ToastUtils.showShort("上传失败");
                                }
                            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                                @Override
                                public void progress(String key, double percent) {
                                    KLog.i(TAG, "key=" + key + ",percent:" + percent);
                                }
                            }, null));
                        }

                        @Override
                        public void onError(int errCode, String message) {
                            ToastUtils.showLong(message);
                        }
                    });

                }else{

                    // With a server message chosen, no upload is needed; the loader is shown while
                    // the target users are fetched again.
                    Log.d(TAG, "onClick: selectContent:"+selectContent.toJSON());

                    ll_loading.setVisibility(View.VISIBLE);
                    // The send path fetches the user list again. The loader is hidden when the
                    // list is non-null or the request fails.
                    Call call = SnsRepository.getInstance().getUserListService().unSendMesgUserList(System.currentTimeMillis());
                    SnsRepository.getInstance().execute(call, new HttpCallBack<List<UserInfo>>() {
                        @Override
                        public void onSuccess(List<UserInfo> data) {
                            if (data != null) {
                                int listSize = data.size();
                                ll_loading.setVisibility(View.GONE);
                                Log.d(TAG, "onSuccess: listSize:"+listSize);
                            }

                        }

                        @Override
                        public void onError(int errCode, String message) {
                            ll_loading.setVisibility(View.GONE);
                            ToastUtils.showLong(message);
                        }
                    });

                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // Unregister before the dialog closes. setCanceledOnTouchOutside(false) keeps outside taps
        // from closing the dialog; only dismiss() calls in this class unregister. Playback and its
        // progress runnable end here too.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
        // The player is released and not used again, since the dialog is closing.
        mPlayer.release();
        super.dismiss();
    }


    /**
     * Sticky and on the main thread, so an event posted before the dialog registers is still
     * delivered when onCreate registers it. It takes the duration and path from the RecordBean,
     * hides the record area and shows the playback area with the ring's maximum set.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectRecordEvent record) {
        intTime = record.getRecordBean().getRecordDuration();
        strFilePath = record.getRecordBean().getRecordPath();

        layoutRecord.setVisibility(View.GONE);

        ll_my_record.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.VISIBLE);
        cpv_progress.setMaxProgress(intTime);
    }

    /**
     * 获取指定文件夹内所有文件名
     *
     * @param path 文件夹路径
     */
    public static List<RecordBean> getFilesAllName(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            KLog.i(TAG, "空目录");
            return null;
        }
        List<RecordBean> recordBeans = new ArrayList<>();
        MediaPlayer mediaPlayer;
        for (int i = 0; i < files.length; i++) {
            // Names without ".wav" anywhere are skipped before any player is created.
            if (!files[i].getName().contains(".wav")) {
                continue;
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(files[i].getAbsolutePath());
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                continue;
            }

            RecordBean recordBean = new RecordBean();
            // The name is cut at the first ".wav", e.g. "hello.wav" gives "hello".
            recordBean.setRecordName(files[i].getName().substring(0, files[i].getName().indexOf(".wav")));
            recordBean.setRecordPath(files[i].getAbsolutePath());
            // A file that failed setDataSource or prepare above is skipped. Milliseconds are
            // truncated to whole seconds, e.g. 12800 ms becomes 12.
            recordBean.setRecordDuration(mediaPlayer.getDuration() / 1000);
            recordBeans.add(recordBean);
            KLog.i(TAG, "录音文件名称：" + files[i].getName());
            KLog.i(TAG, "录音文件路径：" + files[i].getAbsolutePath());
            KLog.i(TAG, "录音文件时长: " + mediaPlayer.getDuration() / 1000);
            KLog.i(TAG, "录音文件MD5：" + MD5Util.getFileMD5(files[i]));
            // Released at the end of each pass so every file's player is freed before the next
            // file is opened.
            mediaPlayer.release();
        }
        // An empty list, not null, when the folder exists but holds no readable WAV files.
        return recordBeans;
    }
}
