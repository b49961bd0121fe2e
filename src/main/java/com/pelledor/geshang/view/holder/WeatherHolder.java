package com.pelledor.geshang.view.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.WebActivity;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.Weather;

/**
 * Fills a weather card from the reply's weather: temperature, condition text, a condition icon,
 * city and date. Tapping the card opens the weather URL in WebActivity.
 */
public class WeatherHolder extends BaseHolder
{
    private LinearLayout weatherLayout;
    private TextView temperatureText;
    private TextView weatherText;
    private ImageView weatherIcon;
    private TextView cityText;
    private TextView dateText;

    public WeatherHolder(View itemView)
    {
        super(itemView);
        // The row's root view itself is the clickable layout, so the inflated layout's root must
        // be a LinearLayout, or this cast fails.
        weatherLayout = (LinearLayout) itemView;
        temperatureText = (TextView) itemView.findViewById(R.id.temperature);
        weatherText = (TextView) itemView.findViewById(R.id.weather);
        weatherIcon = (ImageView) itemView.findViewById(R.id.weather_icon);
        cityText = (TextView) itemView.findViewById(R.id.city);
        dateText = (TextView) itemView.findViewById(R.id.date);
    }

    @Override
    public void bind(Reply reply)
    {
        final Weather weather = reply.getWeather();
        temperatureText.setText(weather.getTemperature());
        String weatherS = weather.getWeather();
        weatherText.setText(weatherS);
        // the icon is chosen by the part before "转" (e.g. "晴转多云" -> "晴", "" -> "")
        String weatherKey = (weatherS + "转").split("转", -1)[0];
        // The icon map in AppConfig is keyed by the first condition word. A key with no entry
        // gives null.
        Integer iconRes = AppConfig.weatherIcons.get(weatherKey);
        // With no icon found, resource 0 is set, which clears any icon left over from an earlier
        // bind.
        weatherIcon.setImageResource(iconRes != null ? iconRes.intValue() : 0);

        cityText.setText(weather.getCity());
        dateText.setText(weather.getDate());
        // `weather` is final so a tap opens the URL of the weather bound here, not that of a later
        // reply.
        weatherLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WebActivity.start(itemView.getContext(), weather.getUrl(), true);
            }
        });
    }
}
