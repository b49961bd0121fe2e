/*
 * Holds the chat history as a static in-memory list mirrored into a greenDAO table, and announces
 * changes over EventBus. init opens the database. The add, replace and load methods use dao and
 * messages directly, so init must run first; getMessages calls it on demand. The timed addMessage
 * overloads add a blank separator Reply after a gap of more than three minutes, stamp the reply
 * and post a SpeechRequest. indexOfTime's binary search assumes ascending timestamps: new replies
 * are appended and older pages are prepended.
 */
package com.pelledor.geshang.storage;

import android.database.sqlite.SQLiteDatabase;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.model2.MessageAddedEvent;
import com.pelledor.geshang.model2.MessagesClearedEvent;
import com.pelledor.geshang.model2.OlderMessagesLoadedEvent;
import com.pelledor.geshang.model2.SpeechRequest;
import com.pelledor.geshang.model2.TextHolder;
import com.pelledor.geshang.model.DaoMaster;
import com.pelledor.geshang.model.MsgDao;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.net.DateUtils;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.TtsPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageCache {

    private static List<Reply> messages;

    /**
     * This stays 0 until the first timed addMessage, so that first call always adds a separator.
     */
    private static long lastMessageTime;

    private static boolean initialized;

    private static MsgDao dao;

    /**
     * Returns null when the list is not loaded or no reply has exactly this timestamp.
     */
    public static Reply findByTime(long timestamp) {
        if (messages == null) return null;
        int idx = indexOfTime(timestamp);
        if (idx != -1) return messages.get(idx);
        return null;
    }

    public static void init() {
        if (!initialized) {
            DateUtils.refreshToday();
            SQLiteDatabase db = new DaoMaster.DropAndCreateOpenHelper(AppConfig.appContext, "MsgRecords.db").getWritableDatabase();
            dao = new DaoMaster(db).newSession().getMsgDao();
            // Each init starts with an empty list. Stored records come in only through
            // loadOlderMessages.
            messages = new ArrayList<>();
            Collections.reverse(messages);
            if (messages.size() > 0)
                lastMessageTime = messages.get(messages.size() - 1).getTimestamp();
            initialized = true;
        }
    }

    public static void addMessage(Reply reply, TtsPlayer.Callback callback) {
        long currentTime = System.currentTimeMillis();
        // 3 * 60 * 1000 = 180000 ms. A longer gap adds a separator Reply before this one, both in
        // the list and in the database.
        if (currentTime - lastMessageTime > 3 * 60 * 1000) {
            //超过一段时间，需要增加一个时间分割记录
            Reply timeReply = new Reply();
            messages.add(timeReply);
            dao.insertOrReplace(timeReply);
        }
        lastMessageTime = currentTime;
        reply.setTimestamp(System.currentTimeMillis() + 1);
        // A muted reply is still spoken but is neither listed nor stored, although the separator
        // and the lastMessageTime update above still happen. Clearing the flag limits muting to
        // this one message.
        if (AppConfig.isMuted) {
            //标志置位时，文本不计入缓存中
            EventBus.getDefault().post(new SpeechRequest(reply.getText(), callback));
            //将静音标志清除
            AppConfig.isMuted = false;
            return;
        }
        messages.add(reply);
        EventBus.getDefault().post(new SpeechRequest(reply.getText(), callback));
        dao.insertOrReplace(reply);
    }

    /**
     * Same flow as the TtsPlayer overload, with the other callback type passed to SpeechRequest.
     */
    public static void addMessage(Reply reply, SpeechSynthesizerManager.SpeakCompletionCallback callback) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastMessageTime > 3 * 60 * 1000) {
            //超过一段时间，需要增加一个时间分割记录
            Reply timeReply = new Reply();
            messages.add(timeReply);
            dao.insertOrReplace(timeReply);
        }
        lastMessageTime = currentTime;
        reply.setTimestamp(System.currentTimeMillis() + 1);
        if (AppConfig.isMuted) {
            //标志置位时，文本不计入缓存中
            EventBus.getDefault().post(new SpeechRequest(reply.getText(), callback));
            //将静音标志清除
            AppConfig.isMuted = false;
            return;
        }
        messages.add(reply);
        EventBus.getDefault().post(new SpeechRequest(reply.getText(), callback));
        dao.insertOrReplace(reply);
    }

    /**
     * Appends and stores the reply as it is, with no separator, timestamp or lastMessageTime
     * change, and posts a MessageAddedEvent instead of a speech request.
     */
    public static void addMessage(Reply reply, String place) {
        messages.add(reply);
        EventBus.getDefault().post(new MessageAddedEvent());
        dao.insertOrReplace(reply);
    }

    /**
     * params are positional: silent, offline, wakeUp, then continuous. Missing trailing values keep
     * their defaults. For example, addMessage(r, false) changes only silent.
     */
    public static void addMessage(Reply reply, boolean... params) {
        // Reading stops at the first missing index, so with two values only silent and offline
        // change. Unlike the callback overloads, this one ignores the muted flag.
        boolean continuous = reply.getType() > 0;
        boolean silent = true;
        boolean offline = true;
        boolean wakeUp = true;
        try {
            silent = params[0];
            offline = params[1];
            wakeUp = params[2];
            continuous = params[3];
        } catch (IndexOutOfBoundsException ignored) {
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastMessageTime > 3 * 60 * 1000) {
            //超过一段时间，需要增加一个时间分割记录
            Reply timeReply = new Reply();
            messages.add(timeReply);
            dao.insertOrReplace(timeReply);
        }
        lastMessageTime = currentTime;
        reply.setTimestamp(System.currentTimeMillis() + 1);
        messages.add(reply);
        EventBus.getDefault().post(new SpeechRequest(reply.getText(), continuous, silent, offline, wakeUp));
        dao.insertOrReplace(reply);
    }

    public static void replaceLastText(String newText, String lastText) {
        // Every occurrence of lastText in the newest reply is replaced and its row updated. An
        // empty list throws IndexOutOfBoundsException.
        Reply lastReply = messages.get(messages.size() - 1);
        lastReply.setText(lastReply.getText().replace(lastText, newText));
        messages.set(messages.size() - 1, lastReply);
        dao.update(lastReply);
    }

    public static int indexOfTime(long timestamp) {
        // Binary search: for stamps [10,20,30] and target 30, mid 1 holds 20, so low becomes 2,
        // and mid 2 matches and is returned. If stamps repeat, any match may come back; -1 means
        // absent.
        int mid = messages.size() / 2, high = messages.size() - 1, low = 0;
        while (low <= high) {
            long midVal = messages.get(mid).getTimestamp();

            if (midVal < timestamp) {
                low = mid + 1;
            } else if (midVal > timestamp) {
                high = mid - 1;
            } else {
                return mid;
            }
            mid = (low + high) / 2;
        }

        return -1;
    }

    public static List<Reply> getMessages() {
        if (messages == null) init();
        return messages;
    }

    public static void loadOlderMessages() {
        List<Reply> others;
        // Pages backwards, taking the ten newest rows whose createTime is below the oldest loaded
        // timestamp, or below now when nothing is loaded.
        if (messages.isEmpty())
            others = dao.queryBuilder().orderDesc(
                    MsgDao.Properties.createTime)
                    .where(MsgDao.Properties.createTime.lt(System.currentTimeMillis()))
                    .limit(10).list();
        else
            others = dao.queryBuilder().orderDesc(
                    MsgDao.Properties.createTime)
                    .where(MsgDao.Properties.createTime.lt(messages.get(0).getTimestamp()))
                    .limit(10).list();
        if (others.size() > 0) {
            // Rows arrive newest first, so they are reversed before being prepended to keep the
            // order ascending.
            Collections.reverse(others);
            messages.addAll(0, others);
            EventBus.getDefault().post(OlderMessagesLoadedEvent.obtain(true, others.size()));
        } else EventBus.getDefault().post(OlderMessagesLoadedEvent.obtain(false, 0));
    }

    public static void clearMessages() {
        // Clears memory only; the stored rows remain and can be paged back in.
        if (messages != null) {
            messages.clear();
            EventBus.getDefault().post(new TextHolder("show hint list"));
        }
    }

    public static void clearAll() {
        clearMessages();
        EventBus.getDefault().post(new MessagesClearedEvent(true));
        if (dao != null) dao.deleteAll();
    }

    public static int countMessages() {
        // Counts stored rows, not the in-memory list, and gives 0 before init.
        return (int) (dao != null ? dao.queryBuilder().count() : 0);
    }
}
