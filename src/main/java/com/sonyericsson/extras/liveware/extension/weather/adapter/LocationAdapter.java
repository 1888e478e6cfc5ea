/*
 * Shows weather locations as rows with the city name, the state and a fixed search-hit icon on a
 * white background. The adapter keeps the very list object it hands to the superclass, so
 * setLocations refills that list in place and notifies observers, and getLocations returns the
 * live list. Its filter does no narrowing: every query yields the full current list, and a chosen
 * result is rendered as its city name.
 */
package com.sonyericsson.extras.liveware.extension.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherLocation;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<WeatherLocation> {

    private final List<WeatherLocation> mWeatherLocations;

    public LocationAdapter(final Context context, final List<WeatherLocation> weatherLocations) {
        super(context, R.layout.location_result_item, weatherLocations);
        // Held by reference, not copied, so setLocations also changes the caller's list; the
        // superclass sees the change because it holds the same object.
        mWeatherLocations = weatherLocations;
    }

    private final Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(final Object resultValue) {
            WeatherLocation weatherLocation = (WeatherLocation) resultValue;
            // A chosen entry is turned into text as the city alone, without the state.
            return weatherLocation.getCity();
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // The constraint is ignored, and the result is the whole list at its current size.
            filterResults.values = mWeatherLocations;
            filterResults.count = mWeatherLocations.size();
            return filterResults;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {

        }
    };

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A fresh row is inflated on each call, and convertView is not reused.
        View listItem = inflater.inflate(R.layout.location_result_item, parent, false);

        WeatherLocation weatherLocation = getItem(position);
        final TextView cityNameView = (TextView) listItem.findViewById(R.id.cityName);
        final TextView countryNameView = (TextView) listItem.findViewById(R.id.countryName);
        final ImageView icon = (ImageView) listItem.findViewById(R.id.image);

        // set title and description
        cityNameView.setText(weatherLocation.getCity());
        // The second text line shows getState(), although its view id names a country.
        countryNameView.setText(weatherLocation.getState());
        icon.setImageResource(R.drawable.location_search_hit);
        listItem.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));

        return listItem;
    }

    public void setLocations(final List<WeatherLocation> locations) {
        // Clearing and then calling addAll leaves exactly the given entries, in their order;
        // notifyDataSetChanged then redraws any attached list.
        mWeatherLocations.clear();
        mWeatherLocations.addAll(locations);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    public List<WeatherLocation> getLocations() {
        return mWeatherLocations;
    }

}
