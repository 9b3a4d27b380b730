/*
 * Adapter for the forecast ListView. Each row shows one Weather's day, date, high and low,
 * condition icon and rain chance. Row views are recycled through a ViewHolder kept in each view's
 * tag. Rows read from the list given to the constructor, and item ids come from each Weather's
 * date.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AbstractAdapter;
import com.bridania.master.model.Weather;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.util.List;

public final class WeatherListAdapter extends AbstractAdapter {

    /**
     * Kept as the caller's list reference, so later changes to that list appear after the adapter
     * is notified.
     */
    private List<Weather> forecasts;
    private LayoutInflater inflater;
    private Context context;

    public WeatherListAdapter(Context context, List<Weather> forecasts) {
        this.forecasts = forecasts;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return forecasts.size();
    }

    @Override
    public final Object getItem(int arg0) {
        return forecasts.get(arg0);
    }

    @Override
    public final long getItemId(int arg0) {
        // The date value doubles as the row id, so two forecasts with the same date share an id.
        return forecasts.get(arg0).date;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Weather weather = forecasts.get(position);
        ViewHolder viewHolder;

        // A new row is inflated and its child views looked up once; a recycled row reuses the
        // holder from its tag and skips the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutIds.weather_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // day and date
        String day = AppUtils.formatDayOfWeekFestZone(weather.date);
        viewHolder.dayText.setText(day.toUpperCase());

        String date = AppUtils.formatWeatherDate(weather.date, context);
        viewHolder.dateText.setText(date);

        // temp
        int hi = weather.high;
        int lo = weather.low;
        // The Celsius preference is read for each row; unlike the current-day panel, row
        // temperatures get only the degree mark, with no unit letter.
        if(AppSettings.getPreferences().useCelsius()) {
            hi = WeatherUtils.toCelsius(hi);
            lo = WeatherUtils.toCelsius(lo);
        }
        viewHolder.highTempText.setText(Html.fromHtml(hi +"<sup><small>o</small></sup>"));
        viewHolder.lowTempText.setText(Html.fromHtml(lo +"<sup><small>o</small></sup>"));

        // icon
        Drawable iconDrawable = WeatherUtils.getConditionIcon(weather.icon, context);
        viewHolder.iconImage.setImageDrawable(iconDrawable);

        // percent chance
        viewHolder.rainChanceText.setText(weather.rainChance+"%");

        return convertView;
    }

    /**
     * Caches a row's child views so that binding a recycled row only sets values.
     */
    public final class ViewHolder {
        public TextView dayText;
        public TextView dateText;
        public TextView highTempText;
        public TextView lowTempText;
        public ImageView iconImage;
        public TextView rainChanceText;

        public ViewHolder(View v) {
            dayText = (TextView)v.findViewById(AppResources.IdRes.weather_list_item_date_day_txt);
            dateText = (TextView)v.findViewById(AppResources.IdRes.weather_list_item_date_txt);
            highTempText = (TextView)v.findViewById(AppResources.IdRes.weather_list_item_temperature_high_txt);
            lowTempText = (TextView)v.findViewById(AppResources.IdRes.weather_list_item_temperature_low_txt);
            iconImage = (ImageView)v.findViewById(AppResources.IdRes.weather_list_item_temperature_img);
            rainChanceText = (TextView)v.findViewById(AppResources.IdRes.weather_list_item_rain_chance_txt);
        }
    }
}
