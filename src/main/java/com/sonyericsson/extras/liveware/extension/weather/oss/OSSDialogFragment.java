/*
 * Shows a dialog with the open source license text, read from a raw resource into a scrolling
 * TextView. onCreateDialog builds the view first, then starts a TextLoader that reads the text on
 * a worker thread. The loader holds weak references to the text view and progress bar: it hides
 * the text and shows the spinner before loading, then swaps them and links web URLs afterwards.
 * getDialogView must run before the loader is built, because it creates the two views the loader
 * receives.
 */
package com.sonyericsson.extras.liveware.extension.weather.oss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.LogUtils;
import com.sonyericsson.extras.liveware.extension.weather.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * Dialog fragment displaying open source licenses.
 */
public class OSSDialogFragment extends DialogFragment {

    /**
     * Encoding used to decode the raw license resource into characters.
     */
    private static final String CHAR_SET = "utf-8";

    private static final String NEW_LINE_CHAR = "\n";

    private static final String LOG_TAG = OSSDialogFragment.class.getSimpleName();

    /**
     * Loader for the current dialog; each dialog creation cancels it and replaces it with a new
     * one.
     */
    private TextLoader mTextLoader;

    private TextView mLicenceTextView;

    private ProgressBar mLoading;

    /**
     * Padding in density-independent units, scaled to pixels in getDialogView.
     */
    private static final int PADDING = 5;

    /**
     * Creates an open source dialog using given activity as the owner.
     *
     * @param activity The owner activity.
     * @return The open source licenses dialog.
     */
    protected final Dialog createOSSDialog(Activity activity) {

        // Must come first: it assigns mLicenceTextView and mLoading, which the new loader
        // captures.
        View dialogView = getDialogView(activity);

        if (mTextLoader != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the old loader
            // never writes into the old views.
            mTextLoader.cancel(true);
        }

        mTextLoader = new TextLoader(mLicenceTextView, mLoading);
        mTextLoader.execute();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.open_source_attributes_dialog_title)
                .setView(dialogView);

        return builder.create();
    }

    /**
     * Composes licensing text.
     *
     * @param activity Parent activity.
     * @return Composed open source dialog view.
     */
    public View getDialogView(Activity activity) {
        RelativeLayout mainLayout = new RelativeLayout(activity);
        ViewGroup.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);

        // Use padding of 5.
        int horizontalPadding = Math.round(PADDING * (activity.getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));

        mainLayout.setPadding(horizontalPadding, horizontalPadding, horizontalPadding,
                horizontalPadding);

        ScrollView scroller = new ScrollView(activity);

        mainLayout.addView(scroller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mLoading = new ProgressBar(activity);

        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Centred and added after the scroller, so the spinner draws on top of it while text
        // loads.
        lpParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(mLoading, lpParams);

        mLicenceTextView = new TextView(activity);
        // Wrap-content height lets the ScrollView scroll when the text is taller than the dialog.
        scroller.addView(mLicenceTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return mainLayout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createOSSDialog(getActivity());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The lookup uses LOG_TAG, not the tag argument, so it only blocks a second dialog when
        // callers show it under LOG_TAG.
        if (manager.findFragmentByTag(LOG_TAG) == null) {
            super.show(manager, tag);
        }
    }

    /**
     * Async task for loading license text and setting it to text view.
     */
    private static class TextLoader extends AsyncTask<Void, Void, String> {

        /**
         * Weak references keep the task from holding the views, and their activity, alive; each
         * use first checks that the view is still present.
         */
        private final WeakReference<TextView> mTextView;

        private final WeakReference<ProgressBar> mProgress;

        public TextLoader(TextView textView, ProgressBar progress) {
            mTextView = new WeakReference<TextView>(textView);
            mProgress = new WeakReference<ProgressBar>(progress);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is visible during the
            // read.
            if (WeakRefCheck.hasReference(mTextView)) {
                mTextView.get().setVisibility(View.GONE);
            }
            if (WeakRefCheck.hasReference(mProgress)){
                mProgress.get().setVisibility(View.VISIBLE);
            }
        };

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread and touches no views; its result is handed to onPostExecute
            // on the UI thread.
            return getLicenseText();
        };

        @Override
        protected void onPostExecute(String result) {

            if (WeakRefCheck.hasReference(mTextView)) {
                TextView tv = mTextView.get();
                tv.setVisibility(View.VISIBLE);

                tv.setText(result);

                // Called after setText so the spans are added to the new text; web URLs become
                // tappable links.
                Linkify.addLinks(tv, Linkify.WEB_URLS);
            }

            if (WeakRefCheck.hasReference(mProgress)) {
                mProgress.get().setVisibility(View.GONE);
            }

        };

        /**
         * Reads the open source license text from resources.
         *
         * @return License text
         */
        protected String getLicenseText() {

            InputStream is = null;
            BufferedReader br = null;
            // Each line gets a trailing newline, so non-empty text ends with one; an empty
            // resource gives "".
            StringBuffer result = new StringBuffer();

            try {
                is = ApplicationData.getAppContext().getResources()
                        .openRawResource(R.raw.licensetext);
                br = new BufferedReader(new InputStreamReader(is, CHAR_SET));

                String line = br.readLine();
                while (line != null) {
                    result.append(line);
                    result.append(NEW_LINE_CHAR);
                    line = br.readLine();
                }
            } catch (IOException e) {
                // On a read error the text read so far is returned, possibly empty, rather than
                // failing the task.
                Log.e(LOG_TAG, "Failed to read license text from resource file", e);
            } finally {
                // Closing the reader also closes the wrapped stream.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Failed to close BufferedReader", e);
                    }
                }
                // The stream is closed separately so it is released even when the reader was never
                // built, for example when InputStreamReader rejects the encoding.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LogUtils.e(OSSDialogFragment.LOG_TAG, "Failed to close InputStream", e);
                    }
                }
            }
            return result.toString();
        }
    }
}
