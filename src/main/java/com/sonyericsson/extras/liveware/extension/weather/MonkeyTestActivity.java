/*
 * Builds its screen in code: a vertical layout holding one large button that, when pressed, starts
 * an activity of the weather extension by explicit component name. The target class name is formed
 * by appending a dot-prefixed suffix to the package name.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

/**
 * Activity used only for monkey testing
 */
public class MonkeyTestActivity extends Activity {

    /**
     * Serves both as the component's package and as the prefix of its class name.
     */
    private static final String APP_PACKAGE = "com.sonyericsson.extras.liveware.extension.weather";

    /**
     * The leading dot matters because startApp appends this directly to APP_PACKAGE to form the
     * fully qualified class name.
     */
    private static final String MAIN_SERVICE_PACKAGE_COSTANZA = ".WeatherBaseActivity";

    private static final String BUTTON_TEXT_COSTANZA = "Costanza Preference Activity";

    private static final String BUTTON_TEXT_EUGENE = "Eugene Preference Activity";

    private static final String ACTIVITY_TEXT = "Preference Activity";

    private static final int BUTTON_TEXT_SIZE = 25;

    private static final float LINEAR_LAYOUT_WEIGHT = 1.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ACTIVITY_TEXT);

        // Weight 1 with FILL_PARENT makes the single button take up the whole vertical layout.
        LayoutParams linearLayoutParameters = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, LINEAR_LAYOUT_WEIGHT);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        mainLayout.addView(createButton(MAIN_SERVICE_PACKAGE_COSTANZA, BUTTON_TEXT_COSTANZA),
                linearLayoutParameters);

        setContentView(mainLayout);
    }

    private View createButton(final String activityName, String buttonText) {
        Button button = new Button(MonkeyTestActivity.this);
        button.setText(buttonText);
        // The size is read in density-independent pixels, so the text scales with screen density.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BUTTON_TEXT_SIZE);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startApp(APP_PACKAGE, activityName);
            }
        });
        button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        return button;
    }

    private void startApp(String pkg, String cls) {
        Intent intent = new Intent();
        // Explicit component, so no intent filter is consulted; for example, package
        // "com.sonyericsson.extras.liveware.extension.weather" plus ".WeatherBaseActivity" gives
        // class "com.sonyericsson.extras.liveware.extension.weather.WeatherBaseActivity".
        intent.setComponent(new ComponentName(pkg, pkg + cls));
        startActivity(intent);
    }

}
