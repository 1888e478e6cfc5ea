/*
 * Lets the user pick a weather location in three ways: typing into an autocomplete field that runs
 * predictive searches through a WeatherProvider, tapping a stored history row, or tapping the
 * current-location row, which is backed by GPSTracker and a search by coordinates. Choosing a
 * location goes through selectAndClose, which sets the provider's current location, starts a
 * weather search, stores the choice in the history preferences and returns city name, id and state
 * as the activity result. Coordinate searches fill mEstablishedLocation in the background, the
 * broadcast receiver sets locationChanged, and permission results update mHasPermission.
 * initComponents must run before setupAutoCompleteText, which binds the adapter it creates. The
 * receiver is registered in onResume and unregistered in onStop.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.weather.adapter.LocationAdapter;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherLocation;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherProvider;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherProviderFactory;
import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.smartwear.swr30.Dbg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity for searching and selecting a weather location.
 */
public class SearchLocationActivity extends Activity implements WeatherProvider.LocationResultListener {

    /** The logging TAG */
    private static final String LOG_TAG = SearchLocationActivity.class.getSimpleName();

    /**
     * Registered on the application context in onResume for provider changes and
     * INTENT_LOCATION_CHANGED, and set back to null after unregistering in onStop so the next
     * onResume registers a new one.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Recreated on every initComponents call and told to stop using GPS in onStop.
     */
    private GPSTracker mCurrentLocation;

    /**
     * Set to true only by the receiver on INTENT_LOCATION_CHANGED; until then a tap on the GPS row
     * never selects a location.
     */
    private boolean locationChanged = false;

    /** The LocationAdapter holding all the suggestions */
    private LocationAdapter mLocationResultAdapter;

    /** The WeatherProvider used to perform the location searches */
    private WeatherProvider mWeatherProvider;

    /**
     * Spinner inside the GPS row, shown while a fix is awaited with GPS on and the permission
     * granted.
     */
    private ProgressBar mProgressBar;

    private KeyEventAwareAutoCompleteTextView mAutoCompleteText;

    /**
     * Handles MESSAGE_ASK_PERMISSION and MESSAGE_CONTINUE_SETTINGS messages sent from this
     * activity.
     */
    private DialogHandler mDialogHandler;

    /**
     * History store whose keys are "city/state" and whose values are city ids.
     */
    private SharedPreferences mHistoryPreferences;

    /**
     * The GPS row, found as R.id.gpsLocation in initComponents; it carries the click listener set
     * in updateCurrentLocationLayout.
     */
    private View mGpsLayout;

    private PermissionHelper mPermissionHelper;

    /**
     * Read once in initialize and changed afterwards only by onRequestPermissionsResult.
     */
    private boolean mHasPermission;

    private ImageView mIcon;

    private TextView mCityNameView;

    private TextView mCountryNameView;

    /**
     * First result of the latest coordinate search; null until such a search reports back.
     */
    private WeatherLocation mEstablishedLocation;

    /**
     * Called when activity is created
     *
     * @param savedInstanceState the saved instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the restore below, since the adapter and the text field are created
        // here.
        initialize();

        if (savedInstanceState != null) {
            String entered = savedInstanceState.getString(WeatherConstants.KEY_ENTERED_TEXT);
            // Setting the restored text afterwards fires the TextWatcher, which starts a new
            // PREDICT search for that text.
            mLocationResultAdapter
                    .setLocations((List<WeatherLocation>)savedInstanceState
                            .getSerializable(WeatherConstants.KEY_LOCATION_RESULTS));
            mAutoCompleteText
                    .setText(entered);
        }

    }

    private void initialize() {
        // The helper is created first because the DialogHandler is built with it.
        mPermissionHelper = new PermissionHelper(this);
        mDialogHandler = new DialogHandler(this, mPermissionHelper);
        mHasPermission = mPermissionHelper.isPermissionGranted(
                Manifest.permission.ACCESS_FINE_LOCATION);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setContentView(R.layout.search_predict_location);
        } else {
            setContentView(R.layout.search_predict_location_hc);
        }

        // Order matters: initComponents creates mGpsLayout, the adapter and the history
        // preferences that the following setup calls use.
        initComponents();

        setupAutoCompleteText();

        setupHistoryLocations();

        setupCurrentLocation();

    }

    private void searchLocation() {
        // Looks up places for the tracker's coordinates, passing longitude before latitude, and
        // keeps the first match for the GPS row.
        mWeatherProvider.startLocationSearch(mCurrentLocation.getLongitude(),
                mCurrentLocation.getLatitude(),
                new WeatherProvider.LocationResultListener() {
                    @Override
                    public void onLocationsFound(List<WeatherLocation> locations) {
                        Log.d(LOG_TAG, "onLocationsFound (coordinates): " + locations);
                        mEstablishedLocation = locations.get(0);
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the whole screen and rereads the permission, for example after returning from
        // the location settings opened by startSettingsIntent.
        initialize();
    }

    /**
     * Adds one clickable row per history entry; the history layout becomes visible only when at
     * least one entry exists.
     */
    private void setupHistoryLocations() {
        LinearLayout historyLocationsLayout =
                (LinearLayout)findViewById(R.id.historyLocations);
        Map<String, ?> allEntries =
                mHistoryPreferences.getAll();

        for (final Map.Entry<String, ?> entry : allEntries.entrySet()) {
            View icon = getLayoutInflater().inflate(R.layout.location_result_item,
                    historyLocationsLayout, false);
            TextView cityNameView = (TextView)icon.findViewById(R.id.cityName);
            TextView countryNameView = (TextView)icon.findViewById(R.id.countryName);
            ImageView imageView = (ImageView)icon.findViewById(R.id.image);

            // The -1 limit keeps a trailing empty state: "Oslo/" splits into "Oslo" and "", so
            // index 1 exists, whereas a plain split would return only "Oslo".
            countryNameView.setText(entry.getKey().split("/", -1)[1]);
            cityNameView.setText(entry.getKey().split("/")[0]);
            imageView.setImageResource(R.drawable.location_history);

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored value, the city id, becomes the third argument so the chosen
                    // location can be searched again by id.
                    WeatherLocation location = new WeatherLocation(
                            entry.getKey().split("/")[0], entry.getKey().split("/", -1)[1],
                            entry.getValue().toString());
                    selectAndClose(location);
                }
            });
            historyLocationsLayout.addView(icon);
            historyLocationsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupCurrentLocation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The framed dialog background is applied only on Honeycomb and later.
            mGpsLayout.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }
        RelativeLayout gpsAndHistoryLayout =
                (RelativeLayout)findViewById(R.id.gpsLocation);

        // mGpsLayout normally comes from initComponents; a new row is inflated and inserted first
        // only when it is absent.
        if (mGpsLayout == null) {
            mGpsLayout = getLayoutInflater().inflate(
                    R.layout.gps_current_location_item,
                    gpsAndHistoryLayout, false);
            gpsAndHistoryLayout.addView(mGpsLayout, 0);
        }

        updateCurrentLocationLayout(mGpsLayout);

    }

    /**
     * Sets the GPS row's spinner, colours, click action and country line from GPS state,
     * permission and whether a location broadcast has arrived.
     */
    public void updateCurrentLocationLayout(View gpsLayout) {

        mIcon.setImageResource(R.drawable.location_current);

        if (mCurrentLocation.isGPSEnabled()) {
            mProgressBar.setVisibility(
                    mHasPermission ? View.VISIBLE : View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        gpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, a prior refusal outside the first run goes to the dialog
                // handler as MESSAGE_CONTINUE_SETTINGS. Otherwise MESSAGE_ASK_PERMISSION requests
                // it with REQUEST_ASK_PERMISSION_FOR_LOCATION, which onRequestPermissionsResult must
                // match.
                if (mHasPermission) {
                    // With the permission, a tap selects only when a fix has arrived and the
                    // coordinate search found a city; otherwise it does nothing while GPS is on.
                    if (mCurrentLocation.isGPSEnabled()) {
                        if (locationChanged &&
                                mEstablishedLocation != null &&
                                !TextUtils.isEmpty(mEstablishedLocation.getCity())) {
                            selectAndClose(mEstablishedLocation);
                        }
                    } else {
                        // GPS is off, so the tap opens the system location settings instead.
                        startSettingsIntent();
                    }
                } else {
                    if (!shouldShowRequestPermissionRationale(
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            && !WeatherExtensionUtils.isFirstRun()) {
                        // Here obj is the permission name as a String; onRequestPermissionsResult
                        // sends MESSAGE_CONTINUE_SETTINGS with the permissions array instead.
                        Message msg = Message.obtain(mDialogHandler,
                                WeatherConstants.MESSAGE_CONTINUE_SETTINGS,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        mDialogHandler.sendMessage(msg);
                    } else {
                        handlePermissionRequest(
                                WeatherConstants.REQUEST_ASK_PERMISSION_FOR_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }
            }
        });

        // Three states: GPS on after a location change enables the row after 500 ms; GPS on
        // without one dims it unless permission is missing on M or later; GPS off dims it and
        // shows the country line.
        if (mCurrentLocation.isGPSEnabled()) {
            mCountryNameView.setVisibility(View.GONE);
            if (locationChanged) {
                // The delay keeps the spinner visible for half a second before the row is shown as
                // enabled.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mProgressBar.setVisibility(
                                View.INVISIBLE);
                        setIconColor(mIcon, true);
                        mCityNameView.setTextColor(getResources()
                                .getColor(android.R.color.black));
                    }
                }, 500);
            } else {
                // Below M or with the permission, the row stays dimmed while waiting for a fix; on
                // M or later without the permission it looks active so that a tap asks for it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mHasPermission) {
                    mCityNameView.setTextColor(getResources()
                            .getColor(R.color.primary_information_disabled));
                    setIconColor(mIcon, false);
                } else {
                    mCityNameView.setTextColor(getResources()
                            .getColor(android.R.color.black));
                    setIconColor(mIcon, true);
                }
            }
        } else {
            mCountryNameView.setVisibility(View.VISIBLE);
            mCountryNameView.setTextColor(getResources()
                    .getColor(R.color.primary_information_disabled));
            mCityNameView.setTextColor(getResources()
                    .getColor(R.color.primary_information_disabled));

            setIconColor(mIcon, false);
        }
    }

    /**
     * Binds the GPS row views, picks the provider's preferences and creates a new provider,
     * adapter and tracker; it runs from both initialize and onResume.
     */
    private void initComponents() {

        mGpsLayout = findViewById(R.id.gpsLocation);
        mProgressBar = (ProgressBar)mGpsLayout.findViewById(R.id.progress);
        mCityNameView = (TextView)mGpsLayout.findViewById(R.id.cityName);
        mCountryNameView = (TextView)mGpsLayout.findViewById(R.id.countryName);
        mIcon = (ImageView)mGpsLayout.findViewById(R.id.image);

        SharedPreferences preferences;
        String idFromIntent =
                getIntent().getStringExtra(WeatherConstants.EXTRA_INTENT_ID);
        boolean isEugene =
                getIntent().getBooleanExtra(WeatherConstants.EUGENE_ACTIVITY, false);

        // With EUGENE_ACTIVITY set, the provider uses a preference file named by the intent's id;
        // otherwise it uses the default preferences.
        if (isEugene) {
            preferences = getSharedPreferences(idFromIntent,
                    Context.MODE_PRIVATE);
        } else {
            preferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
        }

        WeatherExtensionUtils.startSearchInformation(
                ApplicationData.getAppContext(), idFromIntent, false);

        mHistoryPreferences = getSharedPreferences(WeatherConstants.LOCATION_HISTORY,
                Context.MODE_PRIVATE);
        mWeatherProvider =
                WeatherProviderFactory.createInstance(ApplicationData.getAppContext(),
                        preferences);
        // A resume keeps the suggestions already listed, such as those restored in onCreate.
        mLocationResultAdapter = new LocationAdapter(ApplicationData.getAppContext(),
                mLocationResultAdapter == null ? new ArrayList<WeatherLocation>()
                        : mLocationResultAdapter.getLocations());
        mCurrentLocation = new GPSTracker(this);

        // A coordinate search starts only when the tracker reports that it can supply a location.
        if (mCurrentLocation.canGetLocation()) {
            searchLocation();
        }
    }

    private void startSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Each text change starts a PREDICT search whose results reach onLocationsFound, which
     * replaces the adapter's list.
     */
    private void setupAutoCompleteText() {
        mAutoCompleteText = (KeyEventAwareAutoCompleteTextView)
                findViewById(R.id.autoCompleteTextView);

        mAutoCompleteText.setAdapter(mLocationResultAdapter);
        mAutoCompleteText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mWeatherProvider.startLocationSearch(s.toString().trim(),
                        WeatherProvider.SearchMatch.PREDICT, SearchLocationActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        mAutoCompleteText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                final WeatherLocation location = mLocationResultAdapter.getItem(position);
                // An EXACT search by city id is started before closing, and its result also comes
                // back to this activity's onLocationsFound.
                mWeatherProvider.startLocationSearch(
                        location.getCityId(),
                        WeatherProvider.SearchMatch.EXACT, SearchLocationActivity.this);
                selectAndClose(location);
            }
        });
        // A threshold of 1 lets suggestions appear from the first typed character.
        mAutoCompleteText.setThreshold(1);
        mAutoCompleteText.setOnKeyPreImeListener(
                new KeyEventAwareAutoCompleteTextView.OnKeyPreImeListener() {

                    @Override
                    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                        // On release of the back key before the input method sees it, the keyboard
                        // is hidden; returning false lets the event carry on as usual.
                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP) {
                            InputMethodManager imm =
                                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    mAutoCompleteText.getWindowToken(), 0);
                        }
                        return false;
                    }
                });

    }


    /**
     * Sets the provider's location and starts a weather search, then stores the choice and returns
     * the result; a NoCurrentLocationException is only logged, so the history and result are still
     * written.
     */
    private void selectAndClose(WeatherLocation location) {

        Intent resultIntent = new Intent();

        try {
            mWeatherProvider.setCurrentLocation(location);
            mWeatherProvider.startCurrentWeatherSearch();
        } catch (WeatherProvider.NoCurrentLocationException e) {
            Log.e(LOG_TAG, "Could not found the current location: " + e);
        }

        addToHistoric(location);
        resultIntent.putExtra(WeatherConstants.EXTRA_CITY_NAME, location.getCity());
        resultIntent.putExtra(WeatherConstants.EXTRA_CITY_ID, location.getCityId());
        resultIntent.putExtra(WeatherConstants.EXTRA_STATE, location.getState());
        setResult(WeatherConstants.RESULT_LOCATION_PICKED, resultIntent);

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs again on every resume, replacing the provider and tracker but keeping the adapter's
        // suggestions.
        initComponents();

        // The receiver is created and registered only when none is held, so a resume without a
        // stop in between does not register twice.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    View gpsLayout = findViewById(R.id.gpsLocation);
                    // A provider change only refreshes the row; a location change also sets the
                    // flag and starts a coordinate search from the broadcast Location.
                    if (intent.getAction().equals(WeatherConstants.INTENT_LOCATION_CHANGED)) {
                        locationChanged = true;
                        Location location = intent.getParcelableExtra(
                                WeatherConstants.EXTRA_CURRENT_LOCATION_NAME);

                        mWeatherProvider.startLocationSearch(location.getLongitude(),
                                location.getLatitude(),
                                new WeatherProvider.LocationResultListener() {
                                    @Override
                                    public void onLocationsFound(List<WeatherLocation> locations) {
                                        Log.d(LOG_TAG,
                                                "onLocationsFound (coordinates): "
                                                        + locations);
                                        mEstablishedLocation = locations.get(0);
                                    }
                                });
                    }
                    updateCurrentLocationLayout(gpsLayout);
                }
            };

            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction(WeatherConstants.INTENT_LOCATION_CHANGED);
            ApplicationData.getAppContext().registerReceiver(mReceiver, filter);
        }

        setupAutoCompleteText();
        mAutoCompleteText.requestFocus();
        // Asks for the soft keyboard to be shown with focus on the search field; onPause asks for
        // it to be hidden.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onPause() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onPause();
    }

    /**
     * Method called when there are new locations found
     *
     * @param locations the list of locations found
     */
    @Override
    public void onLocationsFound(List<WeatherLocation> locations) {
        findViewById(R.id.historyScroll).setVisibility(
                TextUtils.isEmpty(mAutoCompleteText.getText().toString().trim())
                        ? View.VISIBLE
                        : View.GONE
        );
        mLocationResultAdapter.setLocations(locations);
    }

    /**
     * Called when activity is to be saved
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        String entered =
                mAutoCompleteText.getText().toString();

        outState.putString(WeatherConstants.KEY_ENTERED_TEXT, entered);
        // Copied into an ArrayList so a Serializable list is stored whatever list type the adapter
        // returns.
        outState.putSerializable(WeatherConstants.KEY_LOCATION_RESULTS,
                new ArrayList<>(mLocationResultAdapter.getLocations()));

        super.onSaveInstanceState(outState);
    }

    /**
     * Writes "city/state" to city id, for example "Lund/Skane" to the location's id; the write
     * happens when history is empty or when any stored entry holds a different id.
     */
    private void addToHistoric(WeatherLocation location) {

        final SharedPreferences.Editor editor =
                mHistoryPreferences.edit();

        Map<String, ?> allEntries =
                mHistoryPreferences.getAll();
        if (allEntries.entrySet().isEmpty()) {
            editor.putString(location.getCity() + "/"
                    + location.getState(), location.getCityId());
        }
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (!TextUtils.equals(entry.getValue().toString(), location.getCityId())) {
                editor.putString(location.getCity() + "/"
                        + location.getState(), location.getCityId());
            }
        }

        boolean isMainThread =
                Thread.currentThread().equals(Looper.getMainLooper().getThread());

        // Above Honeycomb the edit is saved with apply; otherwise commit runs directly off the
        // main thread, or in an AsyncTask when called on it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            editor.apply();
        } else {
            if (!isMainThread) {
                editor.commit();
            } else {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        editor.commit();
                        return null;
                    }
                }.execute();
            }
        }
    }

    @Override
    protected void onStop() {
        if (this.mReceiver != null) {
            try {
                // An IllegalArgumentException here is logged and mReceiver is then kept as it was.
                ApplicationData.getAppContext().unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (IllegalArgumentException exception) {
                Dbg.e("Exception when trying to unregister the receiver: ", exception);
            }
        }
        // Stops the tracker's updates; a new tracker is made on the next initComponents.
        mCurrentLocation.stopUsingGPS();
        super.onStop();
    }

    /**
     * Handle a request for a permission.
     *
     * @param requestCode Use for callback
     * @param permission  The required permission
     */
    public void handlePermissionRequest(int requestCode, String permission) {
        // The request code travels in arg1 and the permission name in obj, and sendToTarget hands
        // the message to mDialogHandler.
        Message.obtain(mDialogHandler, WeatherConstants.MESSAGE_ASK_PERMISSION, requestCode, 0,
                permission).sendToTarget();
    }

    /**
     * Full opacity for enabled and half for disabled: 1.0f and 0.5f through the float setter from
     * Honeycomb on, else 255 and 127 on the 0 to 255 scale.
     */
    @SuppressWarnings("deprecation")
    public void setIconColor(ImageView icon, boolean isEnabled) {

        if (isEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                icon.setAlpha(1.0f);
            } else {
                icon.setAlpha(255);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                icon.setAlpha(0.5f);
            } else {
                icon.setAlpha(127);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Only REQUEST_ASK_PERMISSION_FOR_LOCATION is handled. grantResults[0] is read because one
        // permission is requested; an interrupted request delivers empty arrays and is ignored.
        if (requestCode == WeatherConstants.REQUEST_ASK_PERMISSION_FOR_LOCATION
                && grantResults.length > 0) {
            // On grant the settings open if GPS is off, and the row turns dimmed with a spinner
            // until a fix arrives.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!mCurrentLocation.isGPSEnabled()) {
                    startSettingsIntent();
                }
                mProgressBar.setVisibility(View.VISIBLE);
                mCityNameView
                        .setTextColor(getResources().getColor(R.color.primary_information_disabled));
                setIconColor(mIcon, false);
                mHasPermission = true;
            } else {
                // On denial the spinner hides and the dialog handler gets the requested
                // permissions array.
                mProgressBar.setVisibility(View.INVISIBLE);
                Message msg = Message.obtain(mDialogHandler,
                        WeatherConstants.MESSAGE_CONTINUE_SETTINGS, permissions);
                mDialogHandler.sendMessage(msg);
                mHasPermission = false;
            }
        }
    }
}
