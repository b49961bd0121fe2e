/*
 * Runs the chat screen: it builds the message list over MessageCache's rows, the hint list, the
 * input row and the quick functions panel, and sends typed text, quick-function labels and voice
 * input towards the bot. Once created it subscribes to the event bus, and its main-thread handlers
 * redraw the rows, speak replies, stop playback, show notices and swap the voice icon. showRows is
 * the shared redraw: it refreshes the adapter, scrolls to the last row and shows the hints only
 * while the cache is empty.
 */
package com.pelledor.geshang.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.botbackend.BotMessageHandler;
import com.pelledor.geshang.model2.ContactsNotUploadedEvent;
import com.pelledor.geshang.model2.InputPanelEvent;
import com.pelledor.geshang.model2.ListeningEvent;
import com.pelledor.geshang.model2.MessageAddedEvent;
import com.pelledor.geshang.model2.MessagesClearedEvent;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.model2.OlderMessagesLoadedEvent;
import com.pelledor.geshang.model2.SpeechRequest;
import com.pelledor.geshang.model2.TextHolder;
import com.pelledor.geshang.net.HttpHelper;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.speech.SpeechHelper;
import com.pelledor.geshang.speech.SpeechRecognizerManager;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.TtsPlayer;
import com.pelledor.geshang.storage.MessageCache;
import com.pelledor.geshang.storage.PreferenceStore;
import com.pelledor.geshang.view.customView.HintList;
import com.pelledor.geshang.view.customView.MyTitleBar;
import com.pelledor.geshang.view.customView.QuickFunctionsPanel;
import com.pelledor.geshang.view.fragment.QuickFunctionsFragment;
import com.pelledor.geshang.view.holder.DeviceListAdapter;
import com.pelledor.geshang.view.holder.MessageAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen: the conversation with the bot, the input row, the hints and the quick
 * functions.
 */
public class MainActivity extends BaseActivity implements QuickFunctionsFragment.OnQuickFunctionItemClickListener {
    private RecyclerView messageList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MessageAdapter adapter;
    private HintList hintList;
    private EditText inputText;
    private ImageView voiceButton;
    private QuickFunctionsPanel quickPanel;

    /**
     * This screen takes no extras; the empty body only fills the BaseActivity hook that onCreate
     * calls before initViews.
     */
    @Override
    protected void readIntent() {

    }

    @Override
    protected void initViews() {
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This activity is also the click listener for the title bar's right button, so those
        // clicks land in onClick.
        titleBar.setOnRightButtonClickListener(this);
        titleBar.setOnActiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivationDialog();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pulling down asks MessageCache for older rows; the spinner stops in onOlderRowsLoaded,
        // not here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MessageCache.loadOlderMessages();
            }
        });
        messageList = (RecyclerView) findViewById(R.id.message_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given MessageCache's message list, and every handler below redraws with
        // notifyDataSetChanged rather than passing new data.
        adapter = new MessageAdapter(MessageCache.getMessages());
        messageList.setAdapter(adapter);
        hintList = (HintList) findViewById(R.id.hint_list_view);
        hintList.setHintList(AppConfig.tips.toArray(new String[0]));
        inputText = (EditText) findViewById(R.id.input_text);
        voiceButton = (ImageView) findViewById(R.id.voice_button);
        voiceButton.setOnClickListener(this);
        findViewById(R.id.send_button).setOnClickListener(this);
        findViewById(R.id.more_button).setOnClickListener(this);
        quickPanel = (QuickFunctionsPanel) findViewById(R.id.quick_panel);
        quickPanel.setLockLayout(findViewById(R.id.content_layout));
        // The first draw lets a chat restored from the cache open at its last row, or shows the
        // hints when the cache is empty.
        showRows();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                // The field is cleared before sending, and the text goes out exactly as typed,
                // including an empty string.
                String text = inputText.getText().toString();
                inputText.setText("");
                BotMessageHandler.sendMessage(text);
                break;
            case R.id.voice_button:
                SpeechRecognizerManager.getInstance().startListening();
                break;
            case R.id.more_button:
                quickPanel.togglePanel();
                break;
            case R.id.menu_button:
                MessageCache.clearAll();
                break;
        }
    }

    /**
     * The screens of the app open from here; every other entry is said to the bot.
     */
    @Override
    public void onQuickFunctionClick(TextView label) {
        // Entries are matched by label text against the same string resources that
        // AppConfig.initQuickFunctions used as keys, so renaming a resource changes both sides
        // together.
        String text = label.getText().toString();
        // The panel closes before any action, including when the label is sent to the bot.
        quickPanel.hidePanel();
        if (text.equals(getString(R.string.quick_translate))) {
            startActivity(new Intent(this, TranslateActivity.class));
        } else if (text.equals(getString(R.string.quick_help))) {
            HelpActivity.start(this);
        } else if (text.equals(getString(R.string.quick_feedback))) {
            FeedbackActivity.start(this);
        } else if (text.equals(getString(R.string.quick_about))) {
            AboutActivity.start(this);
        } else if (text.equals(getString(R.string.quick_switch_server))) {
            // This toggles the address: from the main address it switches to the test one, and
            // from the test one, or from any other value, back to the main one. The toast then
            // shows the address now in use.
            boolean onMain = AppConfig.mainUrl.equals(getString(R.string.bot_url));
            AppConfig.mainUrl = getString(onMain ? R.string.bot_url_test : R.string.bot_url);
            Toast.makeText(this, AppConfig.mainUrl, Toast.LENGTH_SHORT).show();
        } else {
            // Labels with no screen of their own, such as weather or news, are sent as chat
            // messages.
            BotMessageHandler.sendMessage(text);
        }
    }

    /**
     * A new row: it is spoken, with the engine in use, when it asks for it, and shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechRequest(SpeechRequest request) {
        // When the iFlytek quota is spent for today, speech goes to TtsPlayer with the request's
        // callback; otherwise SpeechSynthesizerManager speaks it with the request's listener.
        if (AppConfig.xfNoEnoughDay) {
            if (request.getCallback() != null) {
                TtsPlayer.getInstance().speak(request.getText(), request.getCallback());
            } else if (request.getContinuous()) {
                TtsPlayer.getInstance().speakAndNotify(request.getText(), true);
            }
        } else {
            if (request.getListener() != null) {
                SpeechSynthesizerManager.getInstance().speak(request.getText(), request.getListener());
            } else if (request.getContinuous()) {
                SpeechSynthesizerManager.getInstance().speakOrFallback(request.getText(), false);
            }
        }
        // The row is shown whichever engine was chosen, and also when nothing was spoken.
        showRows();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRowsChanged(MessageAddedEvent event) {
        showRows();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRowsChanged(MessagesClearedEvent event) {
        showRows();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOlderRowsLoaded(OlderMessagesLoadedEvent loaded) {
        // The spinner stops on every result, even when no older rows came back.
        swipeRefreshLayout.setRefreshing(false);
        if (loaded.getFlag()) {
            adapter.notifyDataSetChanged();
            // Only when the flag is set is the list redrawn and moved to the position the event
            // carries as its level, instead of to the bottom.
            messageList.scrollToPosition(loaded.getLevel());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onText(TextHolder holder) {
        // Plain text events act as commands: "MediaStop" stops playback, and "show hint list"
        // redraws, which shows the hints if the cache is empty. Any other text is ignored.
        if (holder.getText().equals("MediaStop")) {
            PlaybackController.stop();
        } else if (holder.getText().equals("show hint list")) {
            showRows();
        }
    }

    /**
     * A call waits while the contact names have never reached the recognizer: they are uploaded,
     * the time is recorded, and the call goes on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsNotUploaded(ContactsNotUploadedEvent event) {
        // The order matters: the contacts go to the recognizer first, then the upload time is
        // stored, and only then is the waiting call placed.
        SpeechRecognizerManager.getInstance().uploadContacts();
        PreferenceStore.putLong("LAST_CONTACT_UPDATE_TIME", System.currentTimeMillis());
        BotMessageHandler.SystemActions.dialPending();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotice(NoticeEvent notice) {
        Toast.makeText(this, notice.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListening(ListeningEvent listening) {
        // True shows the listening icon, false the idle one.
        voiceButton.setImageResource(listening.getFlag() ? R.drawable.main_voice_listening : R.drawable.main_voice);
    }

    /**
     * The keyboard or the quick functions opened below the chat: its last row stays in sight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPanel(InputPanelEvent opened) {
        if (opened.getFlag()) {
            // Only an opening panel scrolls; a closing one leaves the position as it is.
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Device activation: the paired Bluetooth devices and the serial code; choosing a device sends
     * both to the activation server.
     */
    private void showActivationDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_activate, null);
        final EditText codeText = (EditText) layout.findViewById(R.id.serial_code);
        // The bonded devices are copied into a list so that a clicked row's position can index
        // them.
        final List<BluetoothDevice> devices = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        DeviceListAdapter deviceAdapter = new DeviceListAdapter(devices);
        RecyclerView deviceList = (RecyclerView) layout.findViewById(R.id.device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(deviceAdapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        deviceAdapter.setClickListener(new DeviceListAdapter.DeviceClickListener() {
            @Override
            public void onItemClick(View itemView, int dataPosition) {
                // The chosen device's name and address are stored in SpeechHelper before the
                // serial code typed in the dialog is reported.
                SpeechHelper.name = devices.get(dataPosition).getName();
                SpeechHelper.address = devices.get(dataPosition).getAddress();
                HttpHelper.reportDevice(codeText.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showRows() {
        adapter.notifyDataSetChanged();
        messageList.scrollToPosition(adapter.getItemCount() - 1);
        // The hints are visible only while the cache holds no message, and the first row hides
        // them.
        hintList.setVisibility(MessageCache.getMessages().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before readIntent and initViews, whose findViewById calls need
        // it. The bus is joined last, so no handler runs before the views exist.
        setContentView(R.layout.activity_main);
        readIntent();
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the bus stops events from reaching a destroyed screen; the adapter then lets go
        // of its holders.
        EventBus.getDefault().unregister(this);
        adapter.unregisterHolders();
    }
}
