/*
 * Fills a stock row from the reply's stock: name, code, current price, change amount, change rate
 * and time. Tapping anywhere on the row opens the stock's URL in WebActivity.
 */
package com.pelledor.geshang.view.holder;

import android.view.View;
import android.widget.TextView;

import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.WebActivity;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.Stock;
import com.pelledor.geshang.net.TextUtils2;

public class StockHolder extends BaseHolder
{
    private TextView nameView;
    private TextView codeView;
    private TextView priceView;
    private TextView changeAmountView;
    private TextView changeRateView;
    private TextView timeView;

    public StockHolder(View itemView)
    {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        codeView = (TextView) itemView.findViewById(R.id.code);
        priceView = (TextView) itemView.findViewById(R.id.current_price);
        changeAmountView = (TextView) itemView.findViewById(R.id.change_amount);
        changeRateView = (TextView) itemView.findViewById(R.id.change_rate);
        timeView = (TextView) itemView.findViewById(R.id.time);
    }

    @Override
    public void bind(Reply reply)
    {
        final Stock stock = reply.getStock();
        nameView.setText(stock.getName());
        // The code is wrapped in parentheses, so "600000" shows as "(600000)". A null or empty
        // code shows nothing, not "()".
        codeView.setText(TextUtils2.isNullOrEmpty(stock.getCode()) ? "" : "(" + stock.getCode() + ")");
        // The price and the two change values all go through formatDecimal with 2 as the second
        // argument.
        priceView.setText(TextUtils2.formatDecimal(stock.getCurrentPrice(), 2));
        changeAmountView.setText(TextUtils2.formatDecimal(stock.getChangeAmount(), 2));
        // The percent sign is appended after formatting, so the rate value itself is expected
        // without one.
        changeRateView.setText(TextUtils2.formatDecimal(stock.getChangeRate(), 2) + "%");
        timeView.setText(stock.getTime());
        // `stock` is final so the listener opens this bind's URL. Each bind replaces the row's
        // previous listener.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WebActivity.start(itemView.getContext(), stock.getUrl(), true);
            }
        });
    }
}
