/*
 * Counts user clicks and service events per day and type, keeps the counts in UserActionsStore and
 * uploads them to the server. Each record is keyed by a Long made from today's yyyyMMdd digits
 * followed by the type number, and recordClick and recordEvents either raise the count of a stored
 * record with that key or queue a new one in a static list. saveClicks writes recordClick's queue,
 * recordEvents writes its own queue at the end of each call, and uploadClickInfo sends every
 * stored record and empties the store once the server reports success. Holder.getTracker must be
 * called before recording, since it sets the date that all keys are built from.
 */
package com.pelledor.geshang.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.model2.OperationEvent;
import com.pelledor.geshang.model.UserActionInfo;
import com.pelledor.geshang.storage.UserActionsStore;
import com.pelledor.geshang.storage.UserActionsStore.UserActionsStoreHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickStats {
    /**
     * Records created by recordClick that have no stored counterpart yet; saveClicks inserts and
     * clears them. It is static, so every ClickStats instance shares it.
     */
    private static List<UserActionInfo> clickList = new ArrayList<>();
    /**
     * New records collected during one recordEvents call and inserted at its end; a successful
     * upload also clears it.
     */
    private static List<UserActionInfo> newRecords = new ArrayList<>();
    /**
     * Today's date as eight digits yyyyMMdd, set only by Holder.getTracker; while it is null,
     * recordClick and recordEvents throw NullPointerException when building their StringBuilder.
     */
    private static String dateString;

    /**
     * Enum singleton holding the single ClickStats handed out by getTracker.
     */
    public enum Holder {
        INSTANCE;

        private ClickStats tracker;

        Holder() {
            tracker = new ClickStats();
        }

        /**
         * Re-reads today's date on every call, so keys follow the day on which the tracker was
         * last fetched, not the day it was created.
         */
        public ClickStats getTracker() {
            dateString = DateUtils.formatToday();
            return tracker;
        }
    }

    /**
     * Inserts all queued recordClick records in one call; an empty queue returns before the store
     * is looked up.
     */
    public void saveClicks() {
        if (clickList == null || clickList.size() < 1) {
            return;
        }

        UserActionsStore store = UserActionsStoreHolder.INSTANCE.getInstance();
        store.insertActions(clickList);
        // Stored now: a later save must not insert them again.
        clickList.clear();
    }

    /**
     * Raises the click count of the record with that id among those not yet inserted; false when
     * there is none.
     */
    private static boolean raiseWaiting(List<UserActionInfo> waiting, Long id) {
        // id.equals compares Long values, so a match needs the same date-plus-type key, and only
        // the first match is raised.
        for (UserActionInfo info : waiting) {
            if (id.equals(info.getId())) {
                info.setClickNum(info.getClickNum() + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts one click of the given type for today. The key is dateString followed by the type's
     * decimal digits, so type 7 gives the nine-digit key yyyyMMdd7; a negative type would put a
     * minus sign inside the string and make Long.decode throw NumberFormatException.
     */
    public void recordClick(int type, int operation) {
        // Turns yyyyMMdd into yyyy-MM-dd: the first insert at 4 gives yyyy-MMdd and shifts the day
        // one place right, so the second dash goes at 7, not 6.
        StringBuilder builder = new StringBuilder(dateString);
        builder.insert(4, "-");
        builder.insert(7, "-");

        Long idRecord = Long.decode(dateString + type);
        UserActionsStore store = UserActionsStoreHolder.INSTANCE.getInstance();
        List<UserActionInfo> clickInfo_exist_list = store.findActions(idRecord);

        // With no stored record the click is only queued, and the store is not written until
        // saveClicks. The new record gets null operation and service strings, and the int
        // operation goes in the constructor position that recordEvents fills with 1.
        if (clickInfo_exist_list.size() < 1) {

            // A click of a type already waiting in clickList for saveClicks raises that record.
            if (!raiseWaiting(clickList, idRecord))
                clickList.add(new UserActionInfo(Long.decode(dateString + type), AppConfig.deviceSerial, type, null, null, operation, builder.toString(), AppConfig.currentCity));

        } else {

            // A stored record exists: every stored record with this key gets one more click and is
            // written back through saveActions.
            List<UserActionInfo> clickInfo_list = store.findActions(Long.decode(dateString + type));

            if (clickInfo_list == null || clickInfo_list.size() < 1) {
                return;
            }
            for (int i = 0; i < clickInfo_list.size(); i++) {
                clickInfo_list.get(i).setClickNum(clickInfo_list.get(i).getClickNum() + 1);
            }
            store.saveActions(clickInfo_list);
        }
    }


    /**
     * Counts a batch of events for today. Each type is a two-digit service prefix followed by the
     * event code, parsed as an int: IDIOM with code 2 gives "312" and type 312, and any unlisted
     * service uses prefix 99. A non-numeric code, or one too long for an int, makes parseInt throw
     * and stops the batch; records already in newRecords then wait until a later call inserts them
     * or a successful upload clears them.
     */
    public void recordEvents(List<OperationEvent> events) {
        int type;
        String operation;
        String service;
        // The same yyyy-MM-dd string as in recordClick, built once for the whole batch.
        StringBuilder builder = new StringBuilder(dateString);
        builder.insert(4, "-");
        builder.insert(7, "-");

        for (int i = 0; i < events.size(); i++) {
            // events.get(i).getService()将事件 类 换成 对应的int
            switch (events.get(i).getService()) {
                case "CHAT":
                    type = Integer.parseInt("30" + events.get(i).getEventCode());
                    break;
                case "IDIOM":
                    type = Integer.parseInt("31" + events.get(i).getEventCode());
                    break;
                case "STORY":
                    type = Integer.parseInt("32" + events.get(i).getEventCode());
                    break;
                case "JOKE":
                    type = Integer.parseInt("33" + events.get(i).getEventCode());
                    break;
                case "BAIKE":
                    type = Integer.parseInt("34" + events.get(i).getEventCode());
                    break;
                case "SURNAME":
                    type = Integer.parseInt("35" + events.get(i).getEventCode());
                    break;
                case "POETRY":
                    type = Integer.parseInt("36" + events.get(i).getEventCode());
                    break;
                case "COOKBOOK":
                    type = Integer.parseInt("38" + events.get(i).getEventCode());
                    break;
                case "HEALTH":
                    type = Integer.parseInt("39" + events.get(i).getEventCode());
                    break;
                case "APPLICATION":
                    type = Integer.parseInt("40" + events.get(i).getEventCode());
                    break;
                case "WEBSITE":
                    type = Integer.parseInt("41" + events.get(i).getEventCode());
                    break;
                case "SEARCH":
                    type = Integer.parseInt("43" + events.get(i).getEventCode());
                    break;
                case "ALARM":
                    type = Integer.parseInt("44" + events.get(i).getEventCode());
                    break;
                case "SCHEDULE":
                    type = Integer.parseInt("45" + events.get(i).getEventCode());
                    break;
                case "DATETIME":
                    type = Integer.parseInt("46" + events.get(i).getEventCode());
                    break;
                case "TRANSLATION":
                    type = Integer.parseInt("48" + events.get(i).getEventCode());
                    break;
                case "CALC":
                    type = Integer.parseInt("49" + events.get(i).getEventCode());
                    break;
                case "UNITCONVERSIC":
                    type = Integer.parseInt("50" + events.get(i).getEventCode());
                    break;
                case "WEATHER":
                    type = Integer.parseInt("52" + events.get(i).getEventCode());
                    break;
                case "NEWS":
                    type = Integer.parseInt("53" + events.get(i).getEventCode());
                    break;
                case "FINANCE":
                    type = Integer.parseInt("54" + events.get(i).getEventCode());
                    break;
                case "MAP":
                    type = Integer.parseInt("55" + events.get(i).getEventCode());
                    break;
                case "RESTAURANT":
                    type = Integer.parseInt("57" + events.get(i).getEventCode());
                    break;
                case "FLIGHT":
                    type = Integer.parseInt("58" + events.get(i).getEventCode());
                    break;
                case "TRAIN":
                    type = Integer.parseInt("59" + events.get(i).getEventCode());
                    break;
                case "MUSIC":
                    type = Integer.parseInt("60" + events.get(i).getEventCode());
                    break;
                case "CONTACT":
                    type = Integer.parseInt("61" + events.get(i).getEventCode());
                    break;
                case "TELEPHONE":
                    type = Integer.parseInt("62" + events.get(i).getEventCode());
                    break;
                case "MESSAGESEND":
                    type = Integer.parseInt("63" + events.get(i).getEventCode());
                    break;
                default:
                    type = Integer.parseInt("99" + events.get(i).getEventCode());
                    break;


            }
            operation = events.get(i).getOperation();
            service = events.get(i).getService();

            // Uses the same key scheme as recordClick, so recordClick with type 312 and an IDIOM
            // event with code 2 update one record.
            Long idRecord = Long.decode(dateString + type);
            UserActionsStore store = UserActionsStoreHolder.INSTANCE.getInstance();
            List<UserActionInfo> clickInfo_exist_list = store.findActions(idRecord);

            if (clickInfo_exist_list.size() < 1) {
                // New records start at one click and are inserted together after the loop; another
                // event of the same type in this batch raises the waiting record instead.
                if (!raiseWaiting(newRecords, idRecord))
                    newRecords.add(new UserActionInfo(Long.decode(dateString + type), AppConfig.deviceSerial, type, operation, service, 1, builder.toString(), AppConfig.currentCity));
            } else {

                if (clickInfo_exist_list == null || clickInfo_exist_list.size() < 1) {
                    return;
                }
                // Stored records are raised by one and saved right away for each event, while new
                // records wait until the loop ends.
                for (int j = 0; j < clickInfo_exist_list.size(); j++) {
                    clickInfo_exist_list.get(j).setClickNum(clickInfo_exist_list.get(j).getClickNum() + 1);
                }
                store.saveActions(clickInfo_exist_list);
            }

        }
        // One insert per batch; an empty list returns without touching the store.
        if (newRecords == null || newRecords.size() < 1) {
            return;
        }
        UserActionsStore store = UserActionsStoreHolder.INSTANCE.getInstance();
        store.insertActions(newRecords);
        newRecords.clear();
    }


    /**
     * Sends every stored record in one JSON body, with click_info, os and location keys, by POST
     * to serviceUrl plus operation/userclick/. The stored records are deleted only after a reply
     * that contains "success".
     */
    public void uploadClickInfo() {
        try {
            UserActionsStore store = UserActionsStoreHolder.INSTANCE.getInstance();
            List<UserActionInfo> clickInfo_list = store.getActions();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < clickInfo_list.size(); i++) {
                JSONObject clickInfo = new JSONObject();
                // click_nums carries the accumulated count and datetime the yyyy-MM-dd string
                // stored when the record was created.
                clickInfo.put("device_id", clickInfo_list.get(i).getDeviceId());
                clickInfo.put("event_id", clickInfo_list.get(i).getEventId());
                clickInfo.put("operation", clickInfo_list.get(i).getOperation());
                clickInfo.put("service", clickInfo_list.get(i).getService());
                clickInfo.put("click_nums", clickInfo_list.get(i).getClickNum());
                clickInfo.put("datetime", clickInfo_list.get(i).getDateTime());
                jsonArray.put(clickInfo);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("click_info", jsonArray);
            jsonObject.put("os", "Android");
            jsonObject.put("location", AppConfig.currentCity);
            String url = AppConfig.serviceUrl + "operation/userclick/";
            // The outcome is handled in the Callback; on failure the store is left as it is, so
            // the same records are sent again on the next upload.
            HttpHelper.postJson(url, jsonObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.logError("上传数据失败", e);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any body text that contains "success" counts as accepted.
                    String str = response.body().string();
                    if (str.contains("success")) {
                        // Both in-memory queues are emptied along with the store, so queued clicks
                        // that were never inserted are discarded with the uploaded ones.
                        clickList.clear();
                        newRecords.clear();
                        UserActionsStore store = UserActionsStoreHolder.INSTANCE.getInstance();
                        store.deleteAllActions();

                    } else AppLog.logError("上传数据失败", response.code());
                }
            });
        } catch (JSONException e) {
            // Reached only while the JSON is being built, in which case no request is sent.
            e.printStackTrace();
        }
    }
}
