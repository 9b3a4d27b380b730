/*
 * Shows the weather screen. The first Weather from ModelQueries.getWeathers fills a current-day
 * panel, and the rest feed a WeatherListAdapter list whose header is the Weather Underground
 * banner. onAttach obtains the hosting listener, onCreateView inflates the banner apart from the
 * root layout, and onViewCreated wires clicks, fills the panel and builds the list. onClick
 * forwards banner clicks to the listener, so onAttach must have run before a click arrives.
 */
package com.bridania.master.weather;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.FragmentUtils;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Weather;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseFragment {

    private static final String TAG = WeatherFragment.class.getSimpleName();

    private ListView listView;
    /**
     * Holds every forecast as returned by the query, including the current day that is left out of
     * the list.
     */
    List<Weather> forecasts;

    private WeatherListAdapter adapter;

    private WeatherUndergroundListener listener;
    private View bannerView;

    // callback for clicks on the Weather Underground banner
    public interface WeatherUndergroundListener {
        void onClickWeatherUnderground(View view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(WeatherUndergroundListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The banner is inflated without a parent so it can later be added to the ListView as a
        // header row.
        bannerView = inflater.inflate(AppResources.LayoutIds.weather_underground_banner, null);
        View rootView = inflater.inflate(AppResources.LayoutIds.weather_activity, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentUtils.setOnClickListeners(this, new View[]{bannerView});

        forecasts = ModelQueries.getWeathers();
        // The first forecast becomes the current day and the rest go to the list; for example
        // [Mon, Tue, Wed] gives current Mon and list [Tue, Wed], while an empty result leaves the
        // panel as laid out and the list empty.
        List<Weather> forecastsCopy = new ArrayList<Weather>();
        Weather currentDayWeather = null;
        for (Weather w : forecasts) {
            if (currentDayWeather == null) {
                currentDayWeather = w;
            } else {
                forecastsCopy.add(w);
            }
        }

        final TextView locationTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_location_txt);
        final TextView dayTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_day_txt);
        final TextView dateTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_date_txt);
        final TextView currentTemperatureTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_temperature_txt);
        final ImageView conditionImage = (ImageView) getView().findViewById(AppResources.IdRes.weather_current_day_condition_img);
        final TextView conditionTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_condition_txt);
        final TextView rainChanceTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_rain_chance_txt);
        final TextView highTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_temp_high_txt);
        final TextView lowTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_temp_low_txt);
        final TextView currentTemperatureFarTxt = (TextView) getView().findViewById(AppResources.IdRes.weather_current_day_temperature_far);

        if (currentDayWeather != null)  {
            dayTxt.setText(AppUtils.formatDayOfWeekFestZone(currentDayWeather.date).toUpperCase());
            dateTxt.setText(AppUtils.formatWeatherDate(currentDayWeather.date, getActivity()));
            Drawable WeatherUndergroundPoweredByImage = WeatherUtils.getConditionIcon(currentDayWeather.icon, getActivity());
            conditionImage.setImageDrawable(WeatherUndergroundPoweredByImage);
            conditionTxt.setText(currentDayWeather.conditions);
            rainChanceTxt.setText(currentDayWeather.rainChance + "% " + getResources().getString(AppResources.StringRes.weather_chance));

            // The decimal temperature is truncated toward zero before any conversion, so 72.9
            // shows as 72.
            int currentTemperature = (int) currentDayWeather.temperature.doubleValue();
            int hi = currentDayWeather.high;
            int lo = currentDayWeather.low;
            // The Celsius preference converts the current, high and low values together; the unit
            // label is changed only in this case, otherwise the layout's own text stays.
            if(AppSettings.getPreferences().useCelsius()) {
                currentTemperatureFarTxt.setText("C");
                currentTemperature = WeatherUtils.toCelsius(currentTemperature);
                hi = WeatherUtils.toCelsius(hi);
                lo = WeatherUtils.toCelsius(lo);
            }
            locationTxt.setText(currentDayWeather.location);

            // The degree mark is a small raised "o" followed by the unit letter, so a high of 75
            // renders as 75, a superscript o and F.
            String deg = AppSettings.getPreferences().useCelsius() ? "<sup><small>o</small></sup>C" : "<sup><small>o</small></sup>F";
            currentTemperatureTxt.setText(String.valueOf(currentTemperature));
            highTxt.setText(Html.fromHtml(hi + deg));
            lowTxt.setText(Html.fromHtml(lo + deg));
        }

        adapter = new WeatherListAdapter(getActivity(), forecastsCopy);
        listView = (ListView) getView().findViewById(AppResources.IdRes.weather_list);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(bannerView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, and only the banner is forwarded to the listener.
        if (v.getId() == AppResources.IdRes.weather_underground_banner) {
            listener.onClickWeatherUnderground(v);
        }
    }

}
