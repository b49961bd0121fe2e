/*
 * Holds one stock quote read from a JSON object. Each field is copied with optString, so a missing
 * key yields an empty string, and every value stays text, prices included. The object's full text
 * is kept in json, which StockConverter writes to storage and parses back through this same
 * constructor.
 */
package com.pelledor.geshang.model;

import org.json.JSONObject;

public class Stock {
    private String code;        //股票代码
    private String changeRate;  //涨跌幅
    private String name;        //名称
    private String tradingNum;  //交易量
    private String todayMax;    //今日最高
    private String changeAmount;//涨跌
    private String todayMin;    //今日最低
    private String currentPrice;//当前价
    private String todayOpeningPrice;//今日开盘价
    private String time;        //时间
    private String yesterdayClosingPrice;//昨日收盘价
    private String url;         //链接

    private String json;

    /**
     * data must not be null. Any object, even an empty one, gives a Stock, and this is how
     * StockConverter builds its fallback after a parse failure.
     */
    public Stock(JSONObject data) {
        json = data.toString();
        code = data.optString("code");
        changeRate = data.optString("changeRate");
        name = data.optString("name");
        tradingNum = data.optString("tradingNum");
        todayMax = data.optString("todayMax");
        changeAmount = data.optString("changeAmount");
        todayMin = data.optString("todayMin");
        currentPrice = data.optString("currentPrice");
        todayOpeningPrice = data.optString("todayOpeningPrice");
        time = data.optString("time");
        yesterdayClosingPrice = data.optString("yesterdayClosingPrice");
        url = data.optString("url");
    }

    public String getCode() {
        return code;
    }

    public String getChangeRate() {
        return changeRate;
    }

    public String getName() {
        return name;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() {
        return json;
    }
}
