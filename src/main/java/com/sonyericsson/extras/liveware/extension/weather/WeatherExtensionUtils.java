/*
 * Static helpers shared by the weather screens, widget and service. They read and delete
 * per-instance preference files named by an instance ID, and they fill a forecast detail view from
 * a CurrentWeather loaded from that instance's preferences. They also format stored temperatures
 * as whole degrees in the unit chosen for the instance. Stored temperatures are treated as
 * Fahrenheit and wind speed as miles per hour, and both are converted only when the instance's
 * format is Celsius. Polls are requested by starting WeatherBackgroundService with the
 * trigger-poll action, and most helpers reach the system through ApplicationData.getAppContext(),
 * so that context must exist before any of them is called.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.weather.eugene.CustomIndicator;
import com.sonyericsson.extras.liveware.extension.weather.provider.CurrentWeather;

import java.io.File;

public final class WeatherExtensionUtils {    
    
    /**
     * Fallback color resource name, tried in DEF_PACKAGE before Lollipop only when the
     * SOMC_THEME_COLOR_LIGHT lookup fails.
     */
    private static final String SEMC_THEME_COLOR = "semc_theme_accent_color";
    
    /**
     * First color resource name looked up in DEF_PACKAGE on systems older than Lollipop.
     */
    private static final String SOMC_THEME_COLOR_LIGHT = "somc_theme_accent_color_light";
    
    /**
     * Package whose resources getAccentColor searches by name; if it holds neither color, the holo
     * default is kept.
     */
    private static final String DEF_PACKAGE = "com.sonyericsson.uxp";
    
    private static final String DEF_TYPE_COLOR = "color"; 
    
    /**
     * Suffix a preferences file has on disk; joined with the instance ID, it rebuilds the file
     * name that getSharedPreferences uses for that ID.
     */
    private static final String SHARED_PREFS_FILE_EXTENSION = ".xml";
    
    /**
     * Private constructor, because the class holds only static helpers.
     */
    private WeatherExtensionUtils() {
    }    


    /**
     * Empties and then deletes the preference file of one instance. The prefs argument is not
     * read; the file is reopened by instanceID through the application context.
     */
    public static void removePreferenceFile(SharedPreferences prefs, String instanceID) {
        SharedPreferences tempPrefs = ApplicationData.getAppContext().getSharedPreferences(instanceID, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the cleared contents are on disk before the file is
        // deleted below.
        tempPrefs.edit().clear().commit();
        String dataDir = ApplicationData.getAppContext().getApplicationInfo().dataDir;
        // The path must match the name passed to getSharedPreferences. For example, instance "abc"
        // maps to <data dir>/shared_prefs/abc.xml.
        File prefsFile = new File(dataDir + WeatherConstants.SHARED_PREF_FOLDER
                + instanceID + SHARED_PREFS_FILE_EXTENSION);
        // Delete the preference file
        if (prefsFile != null) {
            // A failed delete, for example when the file was never written, is only logged and the
            // caller gets no error.
            if (!prefsFile.delete()) {
                LogUtils.d(WeatherExtensionUtils.class.getSimpleName(), "Could not delete");
            }
        }
    }   
    
    /**
     * Returns an ARGB accent color for drawing. The holo light blue read first is returned
     * whenever no themed value is found.
     */
    public static int getAccentColor() {
        Context context = ApplicationData.getAppContext();
        int accentColor = context.getResources().getColor(android.R.color.holo_blue_light);

        // From Lollipop on, the accent is resolved from a fresh device-default light theme, so the
        // result does not depend on the app's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources.Theme theme = context.getResources().newTheme();
            theme.applyStyle(android.R.style.Theme_DeviceDefault_Light, false);
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true);
            accentColor = typedValue.data;
        } else {
            // getIdentifier returns 0 for an unknown name and getColor(0) throws
            // Resources.NotFoundException, which is what moves the lookup on to the next name.
            try {
                accentColor = context.getResources().getColor(context.getResources()
                        .getIdentifier(SOMC_THEME_COLOR_LIGHT, DEF_TYPE_COLOR, DEF_PACKAGE));
            } catch (Resources.NotFoundException e) {
                // Second attempt; if this name is missing too, the exception is swallowed and the
                // default from above is returned.
                try {
                    accentColor = context.getResources().getColor(context.getResources()
                            .getIdentifier(SEMC_THEME_COLOR, DEF_TYPE_COLOR, DEF_PACKAGE));
                } catch (Resources.NotFoundException ex) {
                }
            }
        }

        return accentColor;
    }

    /**
     * Asks for an immediate weather refresh after the unit format changes, using one intent twice:
     * once as a broadcast and once to start WeatherBackgroundService. A null idFromIntent leaves
     * out the instance extra.
     */
    public static void updateUnitFormatData(String idFromIntent) {
        Intent updateIntent = new Intent(WeatherConstants.INTENT_ACTION_TRIGGER_POLL);
        updateIntent.putExtra(WeatherConstants.EXTRA_UPDATE_NOW, true);
        if (idFromIntent != null) {
            updateIntent.putExtra("control_instance_id", idFromIntent);
        }
        // The broadcast is sent before setClass, so it is matched by its action alone; the class
        // set afterwards only directs the service start.
        ApplicationData.getAppContext().sendBroadcast(updateIntent);
        updateIntent.setClass(ApplicationData.getAppContext(), WeatherBackgroundService.class);
        ApplicationData.getAppContext().startService(updateIntent);
    }
    
    // Check if the shared preference file exists.
    public static boolean sharedPreferencesExists(String instanceID) {
        // Rebuilds the same path as removePreferenceFile; isFile() is false both when nothing
        // exists there and when the path is a directory.
        String dataDir = ApplicationData.getAppContext().getApplicationInfo().dataDir;
        File prefsFile = new File(dataDir + WeatherConstants.SHARED_PREF_FOLDER
                + instanceID + SHARED_PREFS_FILE_EXTENSION);
        if (prefsFile.isFile()) {
            return true;
        } else {
            return false;
        }
    }
    
 // show the forecasted weather screen view (detail view)
    @SuppressLint("NewApi")
    public static void showWeather(int currentDay, String instanceID, View view){
         
        
        // Each call reloads the instance's stored conditions, and every per-day array read below
        // is indexed by currentDay, so currentDay must lie inside those arrays.
        CurrentWeather cw = new CurrentWeather(ApplicationData.getAppContext().getSharedPreferences(instanceID, Context.MODE_PRIVATE));        
        cw.loadStoredWeatherConditions();

        CustomIndicator dotIndicator = (CustomIndicator) view.findViewById(R.id.preference_indicator);
        // The dot indicator marks which forecast day is shown.
        dotIndicator.setIndex(currentDay);

        // The shown date is now plus whole days; for example, day 2 adds 172,800,000 ms.
        long currentTime = System.currentTimeMillis();
        // one day in milliseconds per forecast day
        long time = currentTime + currentDay * DateUtils.DAY_IN_MILLIS;

        String dateString = DateUtils.formatDateTime(ApplicationData.getAppContext(),
                time,
                DateUtils.FORMAT_ABBREV_ALL);                 
        
        TextView cityTextView = (TextView) view.findViewById(R.id.city); 

        // A null city leaves the view's existing text unchanged.
        final String selectedCity = WeatherDataStore.getSelectedCitySkipState(ApplicationData.getAppContext(), instanceID);
        if(selectedCity != null){cityTextView.setText(selectedCity);}
        
        // Both strings are already in the instance's unit and end with a degree sign.
        String maxTemperature = WeatherExtensionUtils.getMaxTemperatureString(currentDay, cw, instanceID);
        String minTemperature = WeatherExtensionUtils.getMinTemperatureString(currentDay, cw, instanceID);              
        
        TextView maxTempView = (TextView) view.findViewById(R.id.max);
        if(maxTemperature  != null){maxTempView.setText(maxTemperature);}
        TextView minTempView = (TextView) view.findViewById(R.id.min);
        if(minTemperature  != null){minTempView.setText(minTemperature);}
         
        // The condition image is chosen from the stored weather type of the shown day.
        Bitmap bitmap = WeatherDataStore.getEugeneWeatherImage(cw.getWeatherType()[currentDay], null);
        
        Drawable d = new BitmapDrawable(ApplicationData.getAppContext().getResources(), bitmap);
        ImageView image = (ImageView) view.findViewById(R.id.condition);
        if(d != null){
            image.setBackground(d);
        }       
        
        
        // Wind and current temperature describe only the present moment, so they are filled in
        // only on the first page.
        if(currentDay == 0){
            addTodayScreenValues(cw, view, instanceID);
        }
          
        TextView dayOfMonthView = (TextView) view.findViewById(R.id.day_of_month);
        if(dateString != null){
            // Day 0 shows the today label, day 1 the tomorrow label, and any later day the
            // abbreviated date, for example today's date plus three days for day 3.
            switch (currentDay) {
            case 0:
                dayOfMonthView.setText(ApplicationData
                        .getAppContext()
                        .getString(R.string.eugene_today));
                break;
            case 1:
                dayOfMonthView.setText(ApplicationData
                        .getAppContext()
                        .getString(R.string.eugene_tomorrow));
                break;
            default:
                dayOfMonthView.setText(dateString);
                break;
            }
        }
         
    }    
    
    /**
     * Fills the wind direction image, wind speed and current temperature of the today page.
     * Without a network connection both texts stay empty, so those views are cleared instead of
     * showing stored values.
     */
    @SuppressLint("NewApi")
    private static void addTodayScreenValues(CurrentWeather cw, View view, String instanceID){
        
        String windDirection = cw.getWindDirection();
        // The wind image comes from the stored wind direction and is set even when there is no
        // network.
        Bitmap bitmap = WeatherDataStore.getWindDirectionEugeneImage(ApplicationData.getAppContext(), windDirection, null);        
        Drawable d = new BitmapDrawable(ApplicationData.getAppContext().getResources(), bitmap);
        ImageView image = (ImageView) view.findViewById(R.id.wind_speed_image);
        
               
        StringBuilder windSpeed = new StringBuilder();
        String currTemperature="";
        
        if(d != null){
            image.setBackground(d);
        }
        
        TextView windSpeedView = (TextView) view.findViewById(R.id.wind_speed_text);
        // Units follow the instance's format: Celsius pairs metres per second with degrees
        // Celsius, and any other format keeps miles per hour and the stored degrees.
        if (isNetworkAvailable()) {        
            if(WeatherConstants.VALUE_CELSIUS.equals(WeatherDataStore.getTemperatureFormat(ApplicationData.getAppContext(), instanceID))){
                // The stored speed is in miles per hour; it is scaled by the conversion constant
                // and rounded to a whole number.
                windSpeed.append(Math.round(cw.getWindspeed() * WeatherConstants.MILES_PER_HOUR_TO_METERS_PER_SECOND));
                windSpeed.append(" ");
                windSpeed.append(ApplicationData.getAppContext().getString(R.string.eugene_meters_per_second));
                 
                // fahrenheitToCelsius has already rounded the value, so the cast only drops the
                // fractional zero.
                currTemperature = (int) WeatherExtensionUtils.fahrenheitToCelsius(cw.getTemperature()) + Character.toString('\u00B0');
            }else {
                // Math.round gives a whole number, for example a stored 12.6 shows as 13.
                windSpeed.append(Math.round(cw.getWindspeed()));
                windSpeed.append(" ");
                windSpeed.append(ApplicationData.getAppContext().getString(R.string.eugene_miles_per_hour));
                // Here the cast truncates, so a stored 71.8 shows as 71.
                currTemperature = (int) cw.getTemperature() + Character.toString('\u00B0');
            }
        }
        
        TextView  currTempView = (TextView) view.findViewById(R.id.temperature);
        if(currTemperature != null){currTempView.setText(currTemperature);}
        if(windSpeed != null){windSpeedView.setText(windSpeed);}
        
    }

        
    // create a text at the defined place on the canvas
    public static void setTextPaint(Context context, TextPaint paint, boolean fakeBold, Paint.Align align, int textSize, int color, Canvas canvas, String text, int x, int y, int maxLength) {
        // Works on a copy so the caller's paint keeps its settings. textSize is a dimension
        // resource ID and color is a color resource ID, and both are resolved through the given
        // context.
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(fakeBold);
        textPaint.setTextAlign(align);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(textSize));
        textPaint.setColor(context.getResources().getColor(color));
        // Placement and the maxLength handling are left to ExtensionUtils.drawText.
        ExtensionUtils.drawText(canvas, text, x, y, textPaint, maxLength);   
    }
    
    // test if a network connection is available.
    public static boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable, just like a network that is not yet connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationData.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
        
    /** Converts Fahrenheit to Celsius, rounded to a whole degree. */
    public static double fahrenheitToCelsius(double valueF) {
        //(valueF - 32) × 5/9
        double value =(valueF - 32) / 1.8;
        // Rounds half up to a whole degree but keeps the double type; for example 50 gives 10.0,
        // and 71.8 gives 22.0 from 22.11.
        return  Math.round(value);
    }   
    
    // get the current temperature as string with a degree sign, in the unit chosen for the instance
    public static String getCurrentTemperatureString(CurrentWeather cw, String id) {
        String temperatureString;

        // The stored value is taken as Fahrenheit and converted only when the instance's format
        // equals the Celsius value; any other value, including null, shows it unconverted and
        // truncated by the cast.
        if (WeatherConstants.VALUE_CELSIUS.equals(WeatherDataStore.getTemperatureFormat(ApplicationData.getAppContext(), id))) {
            temperatureString = (int) fahrenheitToCelsius(cw.getTemperature()) + Character.toString('\u00B0');
        } else {
            temperatureString = (int) cw.getTemperature() +  Character.toString('\u00B0');
        }

        return temperatureString;
    } 
    
    // get the minimum temperature of the day as string with a degree sign, in the unit chosen for the instance
    public static String getMinTemperatureString(int day, CurrentWeather cw, String id) {

        String minTemperatureString;

        if (WeatherConstants.VALUE_CELSIUS.equals(WeatherDataStore.getTemperatureFormat(ApplicationData.getAppContext(), id))) {
            // day indexes the stored minimum array and must be inside its bounds; for example a
            // stored 41 at that index shows as 5° in Celsius.
            minTemperatureString = (int) fahrenheitToCelsius(cw.getMinTemperature()[day]) + Character.toString('\u00B0');
        } else {
            minTemperatureString = (int) cw.getMinTemperature()[day] + Character.toString('\u00B0');
        }
        
        return minTemperatureString;
    
    }
    
    // get the maximum temperature of the day as string with a degree sign, in the unit chosen for the instance
    public static String getMaxTemperatureString(int day, CurrentWeather cw, String id) {
        String maxTemperatureString;
        if (WeatherConstants.VALUE_CELSIUS.equals(WeatherDataStore.getTemperatureFormat(ApplicationData.getAppContext(), id))) {
            // Same conversion as for the minimum, read from the stored maximum array; for example
            // 212 becomes 100°.
            maxTemperatureString = (int) fahrenheitToCelsius(cw.getMaxTemperature()[day]) + Character.toString('\u00B0');
        } else {
            maxTemperatureString = (int) cw.getMaxTemperature()[day] + Character.toString('\u00B0');
        }

        return maxTemperatureString;
    
    }
    
    /**
     * Function to show settings alert dialog On pressing Settings button will
     * lauch Settings Options
     */
    public static void showSettingsAlert(final Context context) {
        // Builds and shows a two-button dialog on the given context. The positive button opens the
        // system Settings screen from that same context, and the negative button only cancels.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle(context.getResources().getString(R.string.network_dialog_title));

        // Setting Dialog Message
        alertDialog.setMessage(context.getResources().getString(R.string.network_connection_dialog_message));

        // On pressing Settings button
        alertDialog.setPositiveButton(context.getResources().
                getString(R.string.network_dialog_settings_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent().setAction(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton(context.getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }   
    
    // method is used to retrieve Information
    public static void startSearchInformation(Context context, String id, boolean updateNow) {

        // Starts WeatherBackgroundService with the trigger-poll action. id is stored as the
        // instance extra even when null, and updateNow is passed on as given.
        Intent intent = new Intent(WeatherConstants.INTENT_ACTION_TRIGGER_POLL);
        intent.putExtra(WeatherConstants.EXTRA_UPDATE_NOW, updateNow);
        intent.putExtra("control_instance_id", id);

        intent.setClass(context, WeatherBackgroundService.class);
        context.startService(intent);
    }
    
    // to get the prefs based on the control id
    public static SharedPreferences initializePrefs(Context context, String id) {
        SharedPreferences prefs;
        // A null id selects the app's default preferences; otherwise it selects the private file
        // named after the id, the same file that removePreferenceFile and sharedPreferencesExists
        // work on.
        if (id != null) {
            prefs = context
                    .getSharedPreferences(id, Context.MODE_PRIVATE);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }
    
    // to get the  editor based on the control id
    public static SharedPreferences.Editor initializeEditor(String id) {
        SharedPreferences.Editor editor;
        // Chooses the file the same way as initializePrefs but always through the application
        // context; the caller must commit or apply the returned editor.
        if (id != null) {
            editor = ApplicationData
                    .getAppContext()
                    .getSharedPreferences(id, Context.MODE_PRIVATE).edit();
        } else {
            editor = PreferenceManager.getDefaultSharedPreferences(ApplicationData
                    .getAppContext()).edit();
        }
        return editor;
    }
    
    // to check if it is first run
    public static boolean isFirstRun() {
        // Reads the default preferences, where a missing key counts as a first run, so the result
        // stays true until false is stored under KEY_FIRST_RUN.
        SharedPreferences prefs = initializePrefs(ApplicationData.getAppContext(), null);
        return prefs.getBoolean(WeatherConstants.KEY_FIRST_RUN, true);
    }     
    
}
