/*
 * Records speech, uploads it to a translation service, and shows the original and translated text
 * as a chat list stored in a greenDAO database. Recording can be started from the speech button, a
 * StartTranslateEvent, a HeadsetTranslateEvent or a Bluetooth SCO connection. It ends through a
 * second press, an SCO disconnect, the back key or switching to text input. The static recording
 * flag is shared by all of these paths and decides whether startVoiceInput starts or stops a
 * capture. The language pair picked in the popup is saved as "from_to" and read back in initViews.
 * onCreate must run readIntent before initViews because the refresh listener and the upload
 * callback use translateDao.
 */
package com.pelledor.geshang.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model2.HeadsetTranslateEvent;
import com.pelledor.geshang.model2.StartTranslateEvent;
import com.pelledor.geshang.model2.Toggle;
import com.pelledor.geshang.model2.VolumeChangeEvent;
import com.pelledor.geshang.bluetooth.BluetoothScoBroadcastReceiver;
import com.pelledor.geshang.model.ChatMessage;
import com.pelledor.geshang.model.DaoMaster;
import com.pelledor.geshang.model.DaoSession;
import com.pelledor.geshang.model.LanguageItem;
import com.pelledor.geshang.model.TranslateDao;
import com.pelledor.geshang.net.ActivityLauncher;
import com.pelledor.geshang.net.HttpHelper;
import com.pelledor.geshang.net.PermissionHelper;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.net.StartSoundPlayer;
import com.pelledor.geshang.net.ToastUtils;
import com.pelledor.geshang.speech.AudioRecorder;
import com.pelledor.geshang.speech.SpeechHelper;
import com.pelledor.geshang.speech.SpeechRecognizerManager;
import com.pelledor.geshang.storage.PreferenceStore;
import com.pelledor.geshang.view.customView.MenuPopup;
import com.pelledor.geshang.view.customView.MyTitleBar;
import com.pelledor.geshang.view.customView.VoiceDialog;
import com.pelledor.geshang.view.holder.TranslateAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on EventBus from onCreate until onDestroy, and its subscribers run on the main
 * thread, so they touch views directly.
 */
public class TranslateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so that showBluetoothInactiveDialog can see whether its dialog is still on screen and
     * not stack a second one.
     */
    private AlertDialog alertDialog;
    /**
     * Created once on first use and reused, so each call only resets the message and button before
     * showing.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * A new recorder is made in each startRecord. It stays null until the first capture, and
     * stopRecord returns early in that case.
     */
    private AudioRecorder recorder;
    private ImageView textInputButton;
    private ImageView speechButton;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageView voiceInputButton;
    private Button sendButton;
    private EditText editText;
    /**
     * The spinner shown while an upload is pending. Each showUploadDialog replaces it, and
     * onDestroy sets it to null, so most callbacks null-check it before dismissing.
     */
    private Dialog uploadDialog;
    /**
     * Language codes produced by toLangCode and sent with every upload. They stay empty until a
     * saved or chosen pair is applied.
     */
    private String fromLang = "";
    private String toLang = "";
    private MyTitleBar titleBar;
    /**
     * File for the capture in progress, named after the start time in milliseconds with a .pcm
     * suffix. outputFile uses the same name without the suffix, and both are handed to the upload.
     */
    private File pcmFile;
    private File outputFile;
    private ImageView arrowImage;
    private TextView speakText;
    /* 是否正在录音 */
    private static boolean recording = false;
    private RecyclerView messageList;
    private TranslateAdapter messageAdapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and then
     * notifyDataSetChanged is called. It is ordered oldest first. onDestroy sets it to null so
     * that a late upload callback skips the UI update.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private TranslateDao translateDao;
    /**
     * Singleton recording dialog from VoiceDialog.getInstance. onVolumeChangeEvent drives its
     * voice_volume image, and onDestroy clears the singleton.
     */
    private VoiceDialog loadingDialog;


    /**
     * Returns early while a dialog from an earlier call is still showing, so repeated headset
     * events without logging enabled produce one dialog.
     */
    private void showBluetoothInactiveDialog() {
        if (alertDialog != null && alertDialog.isShowing())
            return;
        if (dialogBuilder == null)
            dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("蓝牙设备未激活，无法控制手机");
        // The listener does nothing, so pressing the button only closes the dialog through
        // AlertDialog's default dismissal.
        dialogBuilder.setPositiveButton("",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Because the dialog is not cancelable, the back key and outside taps do not close it;
        // only the button does. show() on the next line builds and shows the dialog that is
        // stored.
        dialogBuilder.setCancelable(false).create();
        alertDialog = dialogBuilder.show();
    }

    /* 点击翻译图标或者按键 */
    private void startVoiceInput() {
        /* 请求权限 */
        PermissionHelper.requestPermissionIfDenied(Manifest.permission.RECORD_AUDIO);

        // Outside navigation mode, another TranslateActivity is started before the recording logic
        // runs. The static recording flag is what lets the new instance see the same state.
        if (!AppConfig.isNavigating) {
            Intent translateIntent = new Intent(this, TranslateActivity.class);
            startActivity(translateIntent);
        }
        // A call made while recording acts as stop. The recording UI is hidden, the flag is
        // cleared and the upload spinner is created. stopRecord runs last, so the callbacks find
        // uploadDialog already set when they dismiss it.
        if (recording) {
            loadingDialog.dismiss();
            arrowImage.setVisibility(View.GONE);
            speakText.setVisibility(View.GONE);
            recording = false;
            showUploadDialog();
            stopRecord();
        } else {
            // In wake-up mode this path only posts a Toggle with flag false. No listening or
            // recording is started here.
            if (AppConfig.shouldWakeUp) {
                Toggle toggle = new Toggle();
                toggle.setFlag(false);
                EventBus.getDefault().post(toggle);
            } else {
                // The recognizer is used only to detect the start of speech. onSpeechStart cancels
                // it, shows the recording UI, sets the flag, and pauses the player when it is
                // running and not suspended. It then captures with AudioRecorder. onSpeechError
                // resets nothing, so the UI stays as it was.
                SpeechRecognizerManager.getInstance().setListener(new SpeechRecognizerManager.RecognizerEventListener() {
                    @Override
                    public void onSpeechStart() {
                        SpeechRecognizerManager.getInstance().cancelListening();
                        loadingDialog.show();
                        arrowImage.setVisibility(View.VISIBLE);
                        speakText.setVisibility(View.VISIBLE);
                        recording = true;
                        if (AppConfig.isRunning && !PlaybackController.suspended)
                            PlaybackController.pause();
                        startRecord();
                    }

                    @Override
                    public void onSpeechError() {

                    }
                });
                // The listener is set before listening starts, so the first speech-start callback
                // reaches it.
                SpeechRecognizerManager.getInstance().startListening();
            }
        }
    }


    /**
     * Maps a language display name to a service code. Each branch compares the String hash first
     * as a cheap filter and then uses equals to rule out hash collisions. A name that matches no
     * branch falls to the final else. lang must not be null, since hashCode is called on it.
     */
    private String toLangCode(String lang) {
        String code = "";
        // 按语言名称的哈希值匹配
        int hash = lang.hashCode();
        if (hash == 646394 && lang.equals("")) {
            code = "";
        } else if (hash == 1065142 && lang.equals("")) {
            code = "";
        } else if (hash == 834626 && lang.equals("")) {
            code = "";
        } else if (hash == 1231550 && lang.equals("")) {
            code = "";
        } else {
            code = "";
        }

        return code;
    }

    /**
     * Posts a Toggle only in wake-up mode. stopRecord calls it with true after capture ends, the
     * counterpart of the false posted when startVoiceInput runs in that mode.
     */
    private void postRecordingState(boolean flag) {
        if (AppConfig.shouldWakeUp) {
            Toggle toggle = new Toggle();
            toggle.setFlag(flag);
            EventBus.getDefault().post(toggle);
        }
    }

    /**
     * Gets the shared VoiceDialog and opens Translate.db through greenDAO's
     * DropAndCreateOpenHelper, which drops and recreates the tables when the schema version
     * changes. The resulting translateDao is used for every later query and insert.
     */
    @Override
    protected void readIntent() {
        loadingDialog = VoiceDialog.getInstance(this);

        final DaoMaster.DropAndCreateOpenHelper helper = new DaoMaster.DropAndCreateOpenHelper(AppConfig.appContext, "Translate.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        translateDao = daoSession.getTranslateDao();
    }


    /**
     * Wires the title bar, the input-mode buttons, pull-to-refresh history and the RecyclerView.
     * The adapter starts empty; history appears only when the user pulls to refresh.
     */
    @Override
    protected void initViews() {
        titleBar = (MyTitleBar) findViewById(R.id.translate_title_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        speakText = (TextView) findViewById(R.id.tv_speak);

        setSupportActionBar(titleBar.getToolbar());
        titleBar.getmTranslate().setVisibility(View.VISIBLE);
        titleBar.getTitle().setVisibility(View.GONE);
        titleBar.getRightButton().setBackgroundResource(R.drawable.clean);
        titleBar.setOnRightButtonClickListener(this);
        // The navigation icon finishes the activity without stopping a capture in progress.
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTranslateOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagePopup();
            }
        });

        // The saved pair has the form "from_to". Split with limit -1 keeps trailing empty pieces,
        // so only exactly two pieces are applied. With no saved value, "" splits into one piece,
        // and a name containing "_" gives three; in both cases the labels and codes keep their
        // defaults.
        String translate = PreferenceStore.getString("TRANSLATE", "");
        String[] items = translate.split("_", -1);
        if (items.length == 2) {
            titleBar.getmOriginalText().setText(items[0]);
            titleBar.getmTranslationText().setText(items[1]);
            fromLang = toLangCode(items[0]);
            toLang = toLangCode(items[1]);
        }

        textInputButton = (ImageView) findViewById(R.id.text_input);
        textInputButton.setOnClickListener(this);
        speechButton = (ImageView) findViewById(R.id.speech_button);
        speechButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit_text);
        voiceInputButton = (ImageView) findViewById(R.id.voice_input);
        voiceInputButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.send_text);
        sendButton.setOnClickListener(this);

        // 下拉加载消息历史记录
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                List<ChatMessage> olderMessages;
                // With nothing shown, the query takes the 10 newest rows created before now.
                // Otherwise it takes the 10 rows just older than the oldest message shown, which
                // is messages.get(0) because the list runs oldest first. The comparison is strict,
                // so a row with exactly that timestamp is not fetched again.
                if (messages.isEmpty()) {
                    olderMessages = translateDao.queryBuilder().orderDesc(TranslateDao.Properties.createTime)
                            .where(TranslateDao.Properties.createTime.lt(System.currentTimeMillis()))
                            .limit(10)
                            .list();
                } else {
                    olderMessages = translateDao.queryBuilder().orderDesc(TranslateDao.Properties.createTime)
                            .where(TranslateDao.Properties.createTime.lt(messages.get(0).getTimestamp()))
                            .limit(10)
                            .list();
                }

                // The query returns newest first. Reversing it and inserting at index 0 keeps the
                // list oldest first. For example, rows at 4100 to 5000 come back as 5000 down to
                // 4100, are reversed, and are placed ahead of the row at 5100.
                if (olderMessages.size() > 0) {
                    Collections.reverse(olderMessages);
                    messages.addAll(0, olderMessages);
                    messageAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(TranslateActivity.this, "已经没有更多消息记录", Toast.LENGTH_SHORT).show();
                }
                // Stops the refresh spinner whether or not rows were found.
                swipeRefreshLayout.setRefreshing(false);
            }

        });

        messageList = (RecyclerView) findViewById(R.id.msg_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new TranslateAdapter(messages);
        messageList.setAdapter(messageAdapter);

    }

    /**
     * Pauses any playback, then creates a fresh recorder and a new file pair. Both files are named
     * after the same millisecond start time under the translate folder.
     */
    public void startRecord() {
        Log.e("", "startRecord");
        if (PlaybackController.isPlaying()) {
            PlaybackController.pause();
        }
        recorder = new AudioRecorder();
        final long startTime = System.currentTimeMillis();
        File folder = new File(AppConfig.rootDirName + "translate");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String folderPath = folder.getAbsolutePath() + "/";
        pcmFile = new File(folderPath + startTime + ".pcm");
        outputFile= new File(folderPath + startTime + "");
        // A leftover file with the same name is deleted so that createNewFile starts from an empty
        // file.
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        try {
            pcmFile.createNewFile();
            recorder.startRecording(pcmFile);
        } catch (IOException e1) {
            Log.e("", pcmFile.toString());
            if (uploadDialog != null)
                uploadDialog.dismiss();
            ToastUtils.showToast("", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns when no capture was ever started. Otherwise it stops the recorder, posts the Toggle
     * with true, and uploads the PCM with the current language codes.
     */
    public void stopRecord(){
        Log.e("", "stopRecord");
        if (recorder == null) {
            return;
        }
        recorder.stopRecording();
        postRecordingState(true);
        // Captured as a final local so the callback links the message to this capture even if a
        // new startRecord replaces pcmFile before the response arrives.
        final File recordedFile = pcmFile;
        HttpHelper.uploadAudio("http://translate-service.example/trans/",
                fromLang, toLang, pcmFile, outputFile, new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        try {
                            JSONObject obj = new JSONObject(json);
                            // optInt gives 0 when "code" is absent, so a body without it also
                            // enters the success branch.
                            final int code = obj.optInt("code");
                            if (code == 0) {
                                // 成功
                                String originText = obj.optString("origin_info", "");
                                String translatedText = obj.optString("trans_info", "");
                                if (originText.endsWith("")) {
                                    originText = originText.substring(0, originText.length() - 1);
                                }
                                if (translatedText.endsWith("")) {
                                    translatedText = translatedText.substring(0, translatedText.length() - 1);
                                }

                                // The translated speech arrives as Base64 in file_content. It is
                                // decoded and written to a new file in the translate folder, named
                                // after the current time in milliseconds.
                                String res = obj.optString("file_content", "");
                                byte[] bytes = Base64.decode(res, Base64.DEFAULT);
                                String audioPath = AppConfig.rootDirName + "translate/" + System.currentTimeMillis() + "";
                                FileOutputStream fileOutputStream = new FileOutputStream(audioPath);
                                fileOutputStream.write(bytes);
                                fileOutputStream.close();


                                // The original text is stored with the path of the recorded PCM,
                                // and the translation further down is stored with the path of the
                                // decoded audio. Both are written with insertOrReplace.
                                final ChatMessage originMessage = new ChatMessage(1, originText, recordedFile.getAbsolutePath());
                                translateDao.insertOrReplace(originMessage);
                                // Blocks this callback thread for one second between the two
                                // inserts. An interrupt here is handled by the
                                // InterruptedException branch below.
                                Thread.sleep(1000);
                                final ChatMessage translatedMessage = new ChatMessage(0, translatedText, audioPath);
                                translateDao.insertOrReplace(translatedMessage);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // messages is null once onDestroy has run. The rows are
                                        // already saved, but the list, spinner and playback are
                                        // then skipped.
                                        if (messages == null)
                                            return;
                                        messages.add(originMessage);
                                        messages.add(translatedMessage);
                                        messageAdapter.notifyDataSetChanged();
                                        // Scrolls to the last item so the new pair is visible,
                                        // then hides the spinner and plays the translated audio.
                                        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                                        uploadDialog.dismiss();
                                        PlaybackController.playUrlAsync(audioPath);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (uploadDialog != null)
                                            uploadDialog.dismiss();
                                    }
                                });
                                // Playback that recording paused resumes only when the player
                                // runs, is paused, is not suspended, and neither isStarted nor
                                // isSpeaking is set. The same check is repeated in every failure
                                // branch.
                                if (AppConfig.isRunning) {
                                    if (PlaybackController.isPaused()
                                            && !PlaybackController.suspended
                                            && !AppConfig.isStarted
                                            && !AppConfig.isSpeaking) {
                                        PlaybackController.play();
                                    }
                                }
                                ToastUtils.showToast("", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (uploadDialog != null)
                                        uploadDialog.dismiss();
                                }
                            });
                            if (AppConfig.isRunning) {
                                if (PlaybackController.isPaused()
                                        && !PlaybackController.suspended
                                        && !AppConfig.isStarted
                                        && !AppConfig.isSpeaking) {
                                    PlaybackController.play();
                                }
                            }
                            ToastUtils.showToast("", Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (uploadDialog != null)
                                        uploadDialog.dismiss();
                                }
                            });
                            if (AppConfig.isRunning) {
                                if (PlaybackController.isPaused()
                                        && !PlaybackController.suspended
                                        && !AppConfig.isStarted
                                        && !AppConfig.isSpeaking) {
                                    PlaybackController.play();
                                }
                            }
                            ToastUtils.showToast("", Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    arrowImage.setVisibility(View.GONE);
                                    speakText.setVisibility(View.GONE);
                                }
                                if (uploadDialog != null)
                                    uploadDialog.dismiss();
                            }
                        });
                        if (AppConfig.isRunning) {
                            if (PlaybackController.isPaused()
                                    && !PlaybackController.suspended
                                    && !AppConfig.isStarted
                                    && !AppConfig.isSpeaking) {
                                PlaybackController.play();
                            }
                        }
                        ToastUtils.showToast("", Toast.LENGTH_SHORT);
                    }
                });

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Ids without a case are ignored.
        switch (view.getId()) {
            case R.id.text_input: // 输入文字翻译
                // Switching to text mode while recording stops the recorder directly rather than
                // through stopRecord, so nothing is uploaded and no Toggle is posted.
                if (recording) {
                    loadingDialog.dismiss();
                    arrowImage.setVisibility(View.GONE);
                    speakText.setVisibility(View.GONE);
                    recording = false;
                    recorder.stopRecording();
                }
                sendButton.setVisibility(View.VISIBLE);
                textInputButton.setVisibility(View.GONE);
                speechButton.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                voiceInputButton.setVisibility(View.VISIBLE);
                break;
            // Returns to voice mode by showing the speech and text-input buttons and hiding the
            // edit field and send button.
            case R.id.voice_input: // 语音输入翻译
                sendButton.setVisibility(View.GONE);
                textInputButton.setVisibility(View.VISIBLE);
                speechButton.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                voiceInputButton.setVisibility(View.GONE);
                break;
            case R.id.speech_button: // 开始翻译

                startVoiceInput();
                break;
            // Asks for confirmation before clearing history. The dialog is not cancelable, so the
            // user must pick confirm or cancel.
            case R.id.menu_button: // 清空消息记录

                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.dialog_clean_translate, null);
                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(layout)
                        .setCancelable(false)
                        .create();
                layout.findViewById(R.id.clean_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        clearMessages();
                    }
                });
                layout.findViewById(R.id.clean_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;
        }
    }

    /**
     * Registers with EventBus and sets isVoiceWakeEnabled before setting up, which enables the SCO
     * auto-recording in onStart's listener. readIntent must come before initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        EventBus.getDefault().register(this);
        AppConfig.isVoiceWakeEnabled = true;
        readIntent();
        initViews();
    }

    /**
     * Nulling messages and uploadDialog changes how a pending upload callback behaves: the success
     * path returns early, and the failure paths skip dismissal. The VoiceDialog singleton and the
     * recognizer listener are released so they do not keep this activity alive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        outputFile = null;
        pcmFile = null;
        fromLang = null;
        toLang = null;
        messages = null;
        uploadDialog = null;
        VoiceDialog.clearInstance();
        SpeechRecognizerManager.getInstance().clearListener();
        EventBus.getDefault().unregister(this);
        AppConfig.isVoiceWakeEnabled = false;
    }

    /**
     * Back while recording stops capture without uploading and keeps the activity open. Back
     * otherwise finishes it. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recording) {
                recording = false;
                recorder.stopRecording();
                loadingDialog.dismiss();
                arrowImage.setVisibility(View.GONE);
                speakText.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Installs the SCO listener on each start, so headset connections can begin and end recordings
     * while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BluetoothScoBroadcastReceiver
                .setScoStateListener(new BluetoothScoBroadcastReceiver.ScoStateListener() {

                    @Override
                    public void onScoConnected() {
                        // Starts a capture only when a headset is connected and isNotified is set.
                        // isNotified is set by the HeadsetTranslateEvent handler. Voice wake must
                        // also be enabled and no upload spinner may be showing. Clearing
                        // isNotified afterwards makes one notification yield one recording.
                        if (SpeechHelper.isHeadsetConnected()) {
                            if (AppConfig.isNotified && AppConfig.isVoiceWakeEnabled) {
                                if (uploadDialog == null || !uploadDialog.isShowing()) {
                                    StartSoundPlayer.playStartSound();
                                    loadingDialog.show();
                                    arrowImage.setVisibility(View.VISIBLE);
                                    speakText.setVisibility(View.VISIBLE);
                                    recording = true;
                                    startRecord();
                                    AppConfig.isNotified = false;
                                }
                            }
                        }
                    }

                    @Override
                    public void onScoDisconnected() {
                        loadingDialog.dismiss();
                        arrowImage.setVisibility(View.GONE);
                        speakText.setVisibility(View.GONE);
                        if (recording) {
                            recording = false;
                            stopRecord();
                            showUploadDialog();
                        }
                        AppConfig.isNotified = false;
                    }
                });

    }

    /**
     * Maps the reported volume onto the level of the dialog's volume drawable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChangeEvent(VolumeChangeEvent scale) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            ImageView volume = (ImageView) loadingDialog.findViewById(R.id.voice_volume);
            // The cast applies to getScale alone, so the fraction is dropped before scaling. For
            // example, 2.7 becomes 2, giving level 400.
            volume.getDrawable().setLevel((int)scale.getScale() * 200);
        }
    }

    /**
     * Deletes every stored message, empties the list, and wipes the translate folder, which holds
     * both recordings and translated audio. All of this runs synchronously on the main thread, so
     * the spinning dialog is dismissed within the same call.
     */
    public void clearMessages() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_cleaning_translate, null);
        ImageView cleaning = (ImageView) layout.findViewById(R.id.translate_cleaning_icon);
        // Rotates about the icon's centre, one turn every 2000 ms, repeating without end while the
        // dialog exists.
        RotateAnimation circle_anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        circle_anim.setDuration(2000);
        circle_anim.setFillAfter(true);
        circle_anim.setRepeatCount(Animation.INFINITE);
        cleaning.setAnimation(circle_anim);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setView(layout)
                .setCancelable(true)
                .create();
        dialog.show();
        translateDao.deleteAll();
        messages.clear();
        messageAdapter.notifyDataSetChanged();
        ActivityLauncher.clearDirectory(new File(AppConfig.rootDirName + "translate/"));
        dialog.dismiss();
    }

    /**
     * Clears isNotified so that an SCO connection arriving during the upload does not start a new
     * capture. A new full-screen dialog is built on each call and stored in uploadDialog. It is
     * cancelable, so back closes it without affecting the upload.
     */
    public void showUploadDialog() {
        AppConfig.isNotified = false;
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_uploader_translate, null);
        ImageView loading = (ImageView) layout.findViewById(R.id.loading);
        final RotateAnimation circle_anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f); //参数:开始角度,结束角度,相对X轴X方向类型,相对X轴Y方向刻度,相对Y轴X方向类型....
        circle_anim.setDuration(2000); //设置动画持续时间
        circle_anim.setFillAfter(true); //动画执行完后是否停留在执行完的状态
        circle_anim.setRepeatCount(Animation.INFINITE);
        loading.setAnimation(circle_anim);
        uploadDialog = new Dialog(this, R.style.ContactDialog);
        uploadDialog.setCancelable(true);
        uploadDialog.setContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        uploadDialog.show();
    }

    /**
     * Offers six language pairs. Choosing one updates the title labels and icon, recomputes both
     * codes, and saves the pair as "from_to", the format initViews parses.
     */
    public void showLanguagePopup() {
        final MenuPopup menuPopup = new MenuPopup(this);
        final List<LanguageItem> languages = new ArrayList<LanguageItem>();
        languages.add(new LanguageItem("", getResources().getDrawable(R.drawable.conversion_1c), ""));
        languages.add(new LanguageItem("", getResources().getDrawable(R.drawable.conversion_1c), ""));
        languages.add(new LanguageItem("", getResources().getDrawable(R.drawable.conversion_1c), ""));
        languages.add(new LanguageItem("", getResources().getDrawable(R.drawable.conversion_1c), ""));
        languages.add(new LanguageItem("", getResources().getDrawable(R.drawable.conversion_1c), ""));
        languages.add(new LanguageItem("", getResources().getDrawable(R.drawable.conversion_1c), ""));
        menuPopup.setItems(languages);
        menuPopup.setItemClickListener(new MenuPopup.OnMenuItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                titleBar.getmOriginalText().setText(languages.get(position).getOriginalText());
                titleBar.getmTranslateIcon().setImageResource(R.drawable.conversion_1);
                titleBar.getmTranslationText().setText(languages.get(position).getTranslationText());
                fromLang = toLangCode(languages.get(position).getOriginalText());
                toLang = toLangCode(languages.get(position).getTranslationText());
                PreferenceStore.putString("TRANSLATE", languages.get(position).getOriginalText() + "_" + languages.get(position).getTranslationText());
            }
        });
        menuPopup.showAtAnchor(titleBar.getmTranslate());
    }

    /**
     * Stops recognition that is active without a headset. Otherwise it installs the same
     * speech-start listener as startVoiceInput and begins listening. The recording flag is not
     * consulted first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startTranslate(StartTranslateEvent event) {
        if (SpeechHelper.isRecognitionActive() && !SpeechHelper.isHeadsetConnected()) {
            SpeechHelper.stopRecognition();
        } else {
            SpeechRecognizerManager.getInstance().setListener(new SpeechRecognizerManager.RecognizerEventListener() {
                @Override
                public void onSpeechStart() {
                    SpeechRecognizerManager.getInstance().cancelListening();
                    loadingDialog.show();
                    arrowImage.setVisibility(View.VISIBLE);
                    speakText.setVisibility(View.VISIBLE);
                    recording = true;
                    if (AppConfig.isRunning && !PlaybackController.suspended)
                        PlaybackController.pause();
                    startRecord();
                }

                @Override
                public void onSpeechError() {

                }
            });
            SpeechRecognizerManager.getInstance().startListening();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void translate(HeadsetTranslateEvent event) {

        AppConfig.isNotified = true;
        if (AppConfig.isLogEnabled) {
            startVoiceInput();
        } else {
            showBluetoothInactiveDialog();
        }
    }

}
