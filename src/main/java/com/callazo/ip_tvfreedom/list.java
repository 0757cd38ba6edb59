/*
 * Shows the user's saved IPTV entries and the channels of an M3U playlist in one grid, and gates
 * ad loading on a consent check. Saved entries live in Prefs under a "count" key plus per-index
 * "_name", "_link" and "_type" keys; the add and delete dialogs and onNewIntent edit those keys
 * and then call showItems, which also rebuilds the links array that grid clicks index into.
 * Tapping an entry whose link ends in m3u either reads a local file or downloads it through
 * PlaylistLoadTask, and both paths parse #EXTINF entries into playlistNames and parsedLinks and
 * set showingPlaylist, which the back button clears. Any other link is handed to an external video
 * player. Ads load only after a consent callback marks consent as ready, and the request is
 * non-personalized when the user chose that.
 */
package com.callazo.ip_tvfreedom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * The activity is the hub for everything below: the nested dialogs reach it by casting
 * getActivity(), and the inner PlaylistLoadTask writes its playlist fields directly.
 */
public class list extends android.support.v7.app.AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Replaced on every showItems call that gets a non-null list, so it always matches the names
     * currently shown.
     */
    StringListAdapter adapter;
    Prefs preferences = new Prefs();
    /**
     * 1 selects the single-column list layout and 0 the auto-fit grid layout; the value is
     * persisted under the "view" key and toggled from the options menu.
     */
    int viewMode;
    GridView gridView;

    Context context;
    AlertDialog.Builder dialogBuilder;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private ActionBarDrawerToggle drawerToggle;
    private CharSequence drawerTitle;
    private CharSequence currentTitle;

    /**
     * True while the grid shows channels parsed from a playlist, false while it shows saved
     * entries; showItems, the click and long-click handlers and onBackPressed all branch on it, so
     * it must be set before showItems is called.
     */
    boolean showingPlaylist;
    String[] playlistNames;
    /**
     * Parallel to the items on screen: position N in a grid click reads links[N], which is why
     * showItems rebuilds it together with the adapter.
     */
    String[] links;
    /**
     * Same length and order as playlistNames; both are filled by one parse and trimmed together.
     */
    String[] parsedLinks;
    /**
     * Written by the long-click handler and read later by DeleteLinkDialog when its OK button is
     * pressed.
     */
    int selectedIndex;

    String selectedLink;
    private AdView adView;
    private boolean initialized = true;
    AdRequest adRequest;
    ConsentForm consentForm;
    /**
     * Null until a consent callback sets it; loadAd reads null the same as UNKNOWN.
     */
    public ConsentStatus consentStatus;
    /**
     * Once true, the ad SDK initialisation in loadAd is skipped on later loads.
     */
    boolean adRequested = false;
    /**
     * Set by every consent path that reaches a decision; loadAd does nothing while it is false.
     */
    boolean consentReady = false;

    /**
     * True when the mobile or the Wi-Fi network is connected or connecting. A device without
     * one of them gets null for it, read here as UNKNOWN. The else branch only logs, since the
     * result is already false.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobileState = mobile == null ? NetworkInfo.State.UNKNOWN : mobile.getState();
        NetworkInfo.State wifiState = wifi == null ? NetworkInfo.State.UNKNOWN : wifi.getState();
        boolean isConnected = false;
        if (mobileState == NetworkInfo.State.CONNECTED ||
                mobileState == NetworkInfo.State.CONNECTING ||
                wifiState == NetworkInfo.State.CONNECTING ||
                wifiState == NetworkInfo.State.CONNECTED) {
            Log.d("iptvfreedom", "Connected");
            isConnected = true;
        } else if (mobileState == NetworkInfo.State.DISCONNECTED ||
                wifiState == NetworkInfo.State.DISCONNECTED) {
            Log.d("iptvfreedom", "Not Connected");
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Bounds-checked prefix test that returns false instead of throwing near the end of the text,
     * e.g. text of length 10, offset 7 and prefix "\nhttp" (5 chars) give 12 > 10, so false.
     */
    private static boolean regionStartsWith(CharSequence text, int offset, String prefix) {
        return offset + prefix.length() <= text.length()
                && text.subSequence(offset, offset + prefix.length()).toString().equals(prefix);
    }

    /**
     * Called from every consent callback, but only acts once consentReady is set; the call made
     * while the form is still pending is therefore a no-op, and the real load comes from the
     * form-closed or form-error callback.
     */
    private void loadAd() {
        if (consentReady) {
            // A failed consent update leaves the status null, so both null and UNKNOWN fall back
            // to personalized ads.
            if (consentStatus == null || consentStatus == ConsentStatus.UNKNOWN)
                consentStatus = ConsentStatus.PERSONALIZED;
            Log.d("iptvfreedom", "Consent is " + consentStatus);
            Log.d("iptvfreedom", "Load Ad");
            if (consentStatus == ConsentStatus.PERSONALIZED) {
                adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                // adRequested is set on both branches, so the AppBrain library is initialised only
                // if the first load is personalized, and never on later loads.
                if (!adRequested) {
                    AppBrain.init(this);
                }
                adRequested = true;
            }

            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                // The "npa" extra with value "1" is the AdMob network flag that asks for
                // non-personalized ads.
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);
                adRequested = true;
            }
        }
    }

    /**
     * A null list keeps the current adapter but still updates the column count, the empty-state
     * hint and the links array.
     */
    public void showItems(String[] list) {
        if (list != null) {
            // Any viewMode other than 0 or 1 leaves the previous adapter in place.
            if (viewMode == 1) {
                adapter = new StringListAdapter(this, R.layout.list_item, list);
            }

            if (viewMode == 0) {
                adapter = new StringListAdapter(this, R.layout.list_grid, list);
            }
            gridView.setAdapter(adapter);
        }

        if (viewMode == 1)
            gridView.setNumColumns(1);

        if (viewMode == 0)
            gridView.setNumColumns(GridView.AUTO_FIT);

        TextView centerText = (TextView) findViewById(R.id.textView4);
        // The hint depends only on the number of saved entries, so it stays hidden while a
        // playlist is shown as long as one entry exists.
        centerText.setText(preferences.getInt("count") == 0 ? getString(R.string.center_text) : "");

        // Links come from Prefs for the saved list and are copied from parsedLinks for a playlist,
        // keeping links[position] in step with the names the caller passed.
        if (!showingPlaylist) {
            links = new String[preferences.getInt("count")];
            for (int i = 0; i < preferences.getInt("count"); i++)
                links[i] = preferences.getString(Integer.toString(i) + "_link");

        } else {
            links = new String[parsedLinks.length];
            for (int i = 0; i < parsedLinks.length; i++)
                links[i] = parsedLinks[i];
        }
    }

    /**
     * Returning false leaves the SearchView to its default handling, which sends the query to the
     * searchable activity configured in onCreateOptionsMenu.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Click handler bound from the layout; the LINK button opens AddLinkDialog and the FILE button
     * starts ActivityFileManager.
     */
    public void add_link(View v) {
        context = this;
        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle("add");
        dialogBuilder.setMessage("What to add?");
        dialogBuilder.setPositiveButton("LINK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AddLinkDialog dialog_add = new AddLinkDialog();
                dialog_add.show(getSupportFragmentManager(), "add link");
            }
        });

        dialogBuilder.setNegativeButton("FILE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(list.this, ActivityFileManager.class);
                startActivity(i);
            }
        });
        dialogBuilder.show();
    }

    /**
     * Reads the whole file as UTF-8 and appends "\n" after each line so the parser sees line
     * breaks; a read error shows a toast, and parsing then runs on whatever text had been
     * gathered, possibly none.
     */
    public void loadPlaylistFile(String adress) {
        StringBuilder playlist = new StringBuilder();
        Log.d("iptvfreedom", "Adress: " + adress);

        try {
            FileInputStream file = new FileInputStream(adress);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(file, "UTF-8"));
                String line = "";
                while ((line = reader.readLine()) != null)
                    playlist.append(line + "\n");
            } finally {
                // Closed in the finally block so the stream is released even when readLine throws
                // part way through.
                file.close();
            }
        } catch (Exception ex) {
            Toast.makeText(AppGlobals.getContext(), "Error read file!\n\n" + ex.toString(), Toast.LENGTH_LONG).show();
        }

        // First pass only counts tags to size the arrays; the second pass can fill fewer slots,
        // which the trim after it handles.
        int count = 0;
        for (int i = 0; i < playlist.length() - 8; i++) {
            if (playlist.substring(i, i + 8).equals("#EXTINF:"))
                count++;
        }

        playlistNames = new String[count];
        parsedLinks = new String[count];
        Log.d("iptvfreedom", "Decoding...");
        int index = 0;

        // The loop bound keeps substring(i, i + 8) inside the text.
        for (int i = 0; i < playlist.length() - 8; i++) {
            int length;
            int endLink;
            int lastZap;
            int firstZap;
            int endType;

            if (playlist.substring(i, i + 8).equals("#EXTINF:")) {
                // Offset of the line break in front of the stream address
                for (length = 0; i + length + 4 <= playlist.length(); length++) {
                    if (regionStartsWith(playlist, i + length, "\nrtmp"))
                        break;

                    if (regionStartsWith(playlist, i + length, "\nhttp"))
                        break;

                    if (regionStartsWith(playlist, i + length, "\nudp"))
                        break;

                    if (regionStartsWith(playlist, i + length, "\nrtsp"))
                        break;

                    if (regionStartsWith(playlist, i + length, "\nrtp"))
                        break;

                    if (regionStartsWith(playlist, i + length, "\nigmp"))
                        break;
                }
                // A tag with no later protocol line ends parsing of the whole text, not just this
                // entry, leaving the rest of the arrays unfilled.
                if (i + length + 4 > playlist.length())
                    break;

                for (firstZap = 0, endLink = i; endLink < i + length; endLink++) {
                    firstZap++;
                    if (playlist.charAt(endLink) == ',')
                        break;
                    if (playlist.charAt(endLink) == ' ')
                        break;
                }

                // Without a quoted title the name runs up to that line break
                lastZap = length;
                // Two or more quotes before the line break make the name the text inside the first
                // pair instead: in "#EXTINF:-1 tvg-name=\"A\",B\n" the quotes sit at offsets 20
                // and 22, so firstZap is 21, lastZap is 22 and the name is "A".
                int quoteCount = 0;
                for (int a = i; a < i + length; a++) {
                    if (playlist.charAt(a) == '"')
                        quoteCount++;
                }
                if (quoteCount > 1) {
                    int firstQuote = 0;
                    while (true) {
                        if (playlist.charAt(firstQuote + i) == '"')
                            break;
                        firstQuote++;
                    }
                    firstZap = firstQuote + 1;
                    lastZap = firstZap;
                    while (true) {
                        if (playlist.charAt(lastZap + i) == '"')
                            break;
                        lastZap++;
                    }
                }

                // Names get their index as a prefix, so the first channel in the example above
                // shows as "0: News".
                playlistNames[index] = Integer.toString(index) + ": " + playlist.substring(firstZap + i, lastZap + i);
                // The link ends at the next newline or at the end of the text, whichever comes
                // first.
                endType = length + i + 1;

                while (endType < playlist.length()) {
                    if (playlist.charAt(endType) == '\n')
                        break;
                    endType++;
                }

                endLink = length + 1;
                parsedLinks[index] = playlist.substring(endLink + i, endType);
                index++;
            }
        }
        // Trimming keeps playlistNames and parsedLinks the same length as the entries actually
        // parsed, which showItems relies on when it copies parsedLinks.
        if (index < count) {
            playlistNames = Arrays.copyOf(playlistNames, index);
            parsedLinks = Arrays.copyOf(parsedLinks, index);
        }
        Log.d("iptvfreedom", "Decode is done");
        // A file with text but no tags still switches to playlist mode, with an empty grid.
        if (playlist.toString().equals("")) {
            Toast.makeText(AppGlobals.getContext(), "Download data is empty", Toast.LENGTH_LONG).show();
        } else {
            showingPlaylist = true;
            showItems(playlistNames);
        }
    }

    /**
     * Opens a browser search that includes the device locale's country code, e.g. "DE" gives the
     * query "free iptv DE playlist m3u".
     */
    public void find_link(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/search?q=free+iptv+" + getResources().getConfiguration().locale.getCountry() + "+playlist+m3u"));
        startActivity(i);
    }

    /**
     * The URL is read from AppGlobals.getLabel() inside the task, so the caller stores it there
     * first; a new task is created every time because an AsyncTask instance can be executed only
     * once.
     */
    public void downloadPlaylist() {
        PlaylistLoadTask task = new PlaylistLoadTask();
        task.execute(new String[0]);
    }

    /**
     * Collects a name and a link and appends them as a saved entry of type "link".
     */
    @SuppressLint("ValidFragment")
    public static class AddLinkDialog extends DialogFragment implements DialogInterface.OnClickListener {
        Prefs preferences = new Prefs();

        private View dialogView = null;
        private int index;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // AppGlobals holds the activity set in onCreate, so this instance of Prefs reads the
            // same stored entries the activity reads.
            preferences.setContext(AppGlobals.getContext());
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_add_link, null);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.button_add)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }

        /**
         * Saves only when both fields are non-empty, but refreshes the saved list either way.
         */
        public void onClick(DialogInterface dialog, int which) {
            EditText nameField = (EditText) dialogView.findViewById(R.id.editText);
            EditText linkField = (EditText) dialogView.findViewById(R.id.editText2);

            if (!nameField.getText().toString().isEmpty() && !linkField.getText().toString().isEmpty()) {
                int firstZap = 0, lastZap;
                String newLink = linkField.getText().toString();

                lastZap = newLink.length();
                for (int i = 0; i < newLink.length(); i++) {
                    if (newLink.charAt(i) == '\n')
                        firstZap++;
                    else if (newLink.charAt(i) == ' ')
                        firstZap++;
                    else
                        break;
                }
                for (int i = newLink.length(); i > 0; i--) {
                    if (newLink.charAt(i - 1) == '\n') {
                        lastZap--;
                    } else if (newLink.charAt(i - 1) == ' ') {
                        lastZap--;
                    } else
                        break;
                }
                // The new entry goes into the slot equal to the old count: with count 2, the keys
                // "2_name", "2_link" and "2_type" are written and count becomes 3.
                index = preferences.getInt("count");
                preferences.putInt("count", ++index);
                preferences.putString(Integer.toString(index - 1) + "_name", nameField.getText().toString());
                preferences.putString(Integer.toString(index - 1) + "_link", newLink.substring(firstZap, lastZap));
                preferences.putString(Integer.toString(index - 1) + "_type", "link");
            } else {
                Toast.makeText(AppGlobals.getContext(), "Need enter name and link", Toast.LENGTH_LONG).show();
            }

            String[] array = new String[preferences.getInt("count")];
            for (int i = 0; i < preferences.getInt("count"); i++) {
                array[i] = preferences.getString(Integer.toString(i) + "_name");
            }
            // showingPlaylist is cleared before showItems so the links array is rebuilt from Prefs
            // and lines up with the saved names.
            list activity = (list) getActivity();
            activity.showingPlaylist = false;
            activity.showItems(array);
        }
    }

    public void exitApp() {
        this.finish();
    }

    /**
     * Removes the saved entry at the activity's selectedIndex by shifting the later entries down
     * one slot.
     */
    @SuppressLint("ValidFragment")
    public static class DeleteLinkDialog extends DialogFragment implements DialogInterface.OnClickListener {
        Prefs preferences = new Prefs();
        private View deleteView = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            deleteView = getActivity().getLayoutInflater().inflate(R.layout.layout_delete, null);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.button_del)
                    .setView(deleteView)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }

        public void onClick(DialogInterface dialog, int which) {
            int temp;
            int selectedIndex = ((list) getActivity()).selectedIndex;
            Log.d("iptvfreedom", "click delete " + Integer.toString(selectedIndex));
            // Each slot takes the values of the next one: with count 3 and selectedIndex 1, slot 1
            // gets slot 2, and slot 2 gets the slot just past the end, which falls outside the new
            // count of 2.
            for (int i = selectedIndex; i < preferences.getInt("count"); i++) {
                temp = i + 1;
                preferences.putString(Integer.toString(i) + "_name", preferences.getString(Integer.toString(temp) + "_name"));
                preferences.putString(Integer.toString(i) + "_link", preferences.getString(Integer.toString(temp) + "_link"));
                preferences.putString(Integer.toString(i) + "_type", preferences.getString(Integer.toString(temp) + "_type"));
            }

            // The guard keeps the count from going below zero when nothing is stored.
            if (preferences.getInt("count") > 0)
                preferences.putInt("count", preferences.getInt("count") - 1);

            String[] array = new String[preferences.getInt("count")];
            for (int i = 0; i < preferences.getInt("count"); i++) {
                array[i] = preferences.getString(Integer.toString(i) + "_name");
            }
            ((list) getActivity()).showItems(array);
        }
    }

    /**
     * Raw AsyncTask: the download runs in doInBackground on a worker thread, and parsing and all
     * UI updates run in onPostExecute on the main thread.
     */
    class PlaylistLoadTask extends AsyncTask {
        /**
         * Created when the task is constructed, using the activity that onCreate stored in
         * AppGlobals.
         */
        final ProgressDialog progressDialog = new ProgressDialog(AppGlobals.getContext());
        /**
         * Collects error messages during the download; they are shown only if the result is empty,
         * and then cleared.
         */
        String log = "";

        /**
         * Returns the body text with "\n" after each line, or an empty string when offline, on a
         * non-OK response or on an I/O error.
         */
        protected String fetchPlaylist(String... urls) {
            String result = "";
            String downloadAdress;

            if (isConnected()) {
                Log.d("iptvfreedom", "Connection OK");
                downloadAdress = AppGlobals.getLabel();

                try {
                    URL url = new URL(downloadAdress);
                    HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                    // Both the connect and the read timeouts are 10 seconds.
                    huc.setReadTimeout(10000); // milliseconds
                    huc.setConnectTimeout(10000); // milliseconds
                    huc.setRequestMethod("GET");
                    int response = huc.getResponseCode();
                    // 302, 301 and 303 count as redirects.
                    boolean hasredirect = response != HttpURLConnection.HTTP_OK && (response == HttpURLConnection.HTTP_MOVED_TEMP
                            || response == HttpURLConnection.HTTP_MOVED_PERM
                            || response == HttpURLConnection.HTTP_SEE_OTHER);

                    // Only one hop is followed; the new connection gets the same timeouts, and a
                    // non-OK answer from it is recorded as "HTTP wrong".
                    if (hasredirect) {
                        String newUrl = huc.getHeaderField("Location");
                        huc = (HttpURLConnection) new URL(newUrl).openConnection();
                        huc.setReadTimeout(10000); // milliseconds
                        huc.setConnectTimeout(10000); // milliseconds
                        huc.setRequestMethod("GET");
                    }

                    if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Without an explicit charset the reader uses the platform default, which
                        // is UTF-8 on Android.
                        BufferedReader in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null)
                            result += inputLine + "\n";
                        in.close();
                    } else {
                        log += "HTTP wrong\n";
                    }
                    huc.disconnect();

                } catch (MalformedURLException ex) {
                    Log.d("iptvfreedom", "Error load: " + ex.toString());
                    log += ex.toString() + '\n';
                } catch (IOException ex) {
                    Log.d("iptvfreedom", "Error load: " + ex.toString());
                    log += ex.toString() + '\n';
                }

            } else {
                Log.d("iptvfreedom", "No connected");
                log += "No connect to internet\n";
            }
            return result;
        }

        /**
         * Same #EXTINF parser as loadPlaylistFile, applied to the downloaded text; it runs on the
         * main thread, so it may update the grid directly.
         */
        protected void parsePlaylist(String result) {

            int count = 0;
            // Counting pass used only to size the arrays.
            for (int i = 0; i < result.length() - 8; i++) {
                if (result.substring(i, i + 8).equals("#EXTINF:"))
                    count++;
            }

            playlistNames = new String[count];
            parsedLinks = new String[count];
            Log.d("iptvfreedom", "Decoding...");
            int index = 0;

            for (int i = 0; i < result.length() - 8; i++) {
                int length;
                int endLink;
                int lastZap;
                int firstZap;
                int endType;

                if (result.substring(i, i + 8).equals("#EXTINF:")) {
                    // Offset of the line break in front of the stream address
                    for (length = 0; i + length + 4 <= result.length(); length++) {
                        if (regionStartsWith(result, i + length, "\nrtmp"))
                            break;

                        if (regionStartsWith(result, i + length, "\nhttp"))
                            break;

                        if (regionStartsWith(result, i + length, "\nudp"))
                            break;

                        if (regionStartsWith(result, i + length, "\nrtsp"))
                            break;

                        if (regionStartsWith(result, i + length, "\nrtp"))
                            break;

                        if (regionStartsWith(result, i + length, "\nigmp"))
                            break;
                    }
                    // A tag without a later protocol line stops parsing of everything after it.
                    if (i + length + 4 > result.length())
                        break;

                    for (firstZap = 0, endLink = i; endLink < i + length; endLink++) {
                        firstZap++;
                        if (result.charAt(endLink) == ',')
                            break;
                        if (result.charAt(endLink) == ' ')
                            break;
                    }

                    // Without a quoted title the name runs up to that line break
                    lastZap = length;
                    int quoteCount = 0;
                    for (int a = i; a < i + length; a++) {
                        if (result.charAt(a) == '"')
                            quoteCount++;
                    }
                    if (quoteCount > 1) {
                        int firstQuote = 0;
                        while (true) {
                            if (result.charAt(firstQuote + i) == '"')
                                break;
                            firstQuote++;
                        }
                        firstZap = firstQuote + 1;
                        lastZap = firstZap;
                        while (true) {
                            if (result.charAt(lastZap + i) == '"')
                                break;
                            lastZap++;
                        }
                    }

                    playlistNames[index] = Integer.toString(index) + ": " + result.substring(firstZap + i, lastZap + i);
                    endType = length + i + 1;

                    while (endType < result.length()) {
                        if (result.charAt(endType) == '\n')
                            break;
                        endType++;
                    }

                    endLink = length + 1;
                    // The stored link runs from just after the newline up to the next newline or
                    // the end of the text.
                    parsedLinks[index] = result.substring(endLink + i, endType);
                    index++;
                }
            }

            // Keeps both arrays as long as the entries actually parsed.
            if (index < count) {
                playlistNames = Arrays.copyOf(playlistNames, index);
                parsedLinks = Arrays.copyOf(parsedLinks, index);
            }

            Log.d("iptvfreedom", "Decode is done");
            // Dismissed before either branch so the non-cancelable spinner never stays up.
            progressDialog.dismiss();
            // An empty result means the download failed or returned nothing, so the collected log
            // is shown instead of switching views.
            if (result.equals("")) {
                log += "Download data is empty\n";
                Toast.makeText(AppGlobals.getContext(), log, Toast.LENGTH_LONG).show();
                log = "";
            } else {
                showingPlaylist = true;
                showItems(playlistNames);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchPlaylist((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            parsePlaylist((String) result);
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.setMessage("Download...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMax(100);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setProgress(0);
            this.progressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (showingPlaylist) {
            showingPlaylist = false;
            String[] array = new String[preferences.getInt("count")];
            for (int i = 0; i < preferences.getInt("count"); i++) {
                array[i] = preferences.getString(Integer.toString(i) + "_name");
            }
            showItems(array);
        } else {
            if (preferences.getInt("feedback_leaved") == 0) {
                RateDialog dialog = new RateDialog();
                dialog.show(getSupportFragmentManager(), "feedback");
            } else {
                this.finish();
            }
        }
    }

    /**
     * Positions match the order of drawerListViewItems in onCreate: rate, share, report, exit.
     */
    private class DrawerItemListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                try {
                    // The market URI needs a store app; without one, the catch opens the store's
                    // web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplication().getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplication().getPackageName())));
                }
            }
            if (position == 1) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "IPTV Freedom on Google Play\nhttps://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                try {
                    startActivity(Intent.createChooser(sharingIntent, "Send link"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Some error", Toast.LENGTH_SHORT).show();
                }
            }

            if (position == 2) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // An ActivityNotFoundException from the chooser is swallowed, so nothing happens
                // when no mail client exists.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Report for IPTV Freedom");
                intent.putExtra(Intent.EXTRA_TEXT, "Enter your problem here");

                try {
                    startActivity(Intent.createChooser(intent, "Select the e-mail client"));
                } catch (android.content.ActivityNotFoundException ex) {
                }
            }

            if (position == 3) {
                exitApp();
            }

            // The drawer closes after every item, including unmatched positions.
            drawerLayout.closeDrawer(drawerListView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle has to receive configuration changes to keep its icon state correct.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initialized = true;
        // Stays null if the URL is malformed, and the form is then built with null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://www.developer.example/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The form is only built here; it is loaded, and shown on load, only when the consent
        // status comes back UNKNOWN.
        consentForm = new ConsentForm.Builder(list.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                        Log.d("iptvfreedom", "onConsentFormLoaded");
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.d("iptvfreedom", "onConsentFormError: " + errorDescription);
                        // Form errors fall back to personalized ads so that ads still load.
                        consentStatus = ConsentStatus.PERSONALIZED;
                        consentReady = true;
                        loadAd();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form opened.
                        Log.d("iptvfreedom", "onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus userPrefs, Boolean userCanSetCustomPrefs) {
                        // Consent form closed.
                        Log.d("iptvfreedom", "onConsentFormClosed");
                        // The user's choice becomes the status loadAd uses.
                        consentStatus = userPrefs;
                        consentReady = true;
                        loadAd();
                    }
                }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // The result arrives in one of the two callbacks below, both of which end in loadAd.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                Log.d("iptvfreedom", "onConsentInfoUpdated: " + consentStatus);

                list.this.consentStatus = consentStatus;
                // UNKNOWN means the user has to be asked, so consentReady stays false and loadAd
                // does nothing until the form closes or fails.
                if (consentStatus == ConsentStatus.UNKNOWN)
                    consentForm.load();
                else
                    consentReady = true;

                loadAd();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.d("iptvfreedom", "onFailedToUpdateConsentInfo: " + errorDescription);
                // consentStatus stays as it was, null on a first run, so loadAd falls back to
                // personalized ads.
                consentReady = true;
                loadAd();
            }
        });

        Button button = (Button) findViewById(R.id.button2);
        button.requestFocus();

        gridView = (GridView) findViewById(R.id.GridView);

        // The context has to be set before the first Prefs read on the next line.
        preferences.setContext(this);
        viewMode = preferences.getInt("view");

        // Dialogs, toasts and PlaylistLoadTask all use AppGlobals.getContext(), so it is set here
        // before any of them can run.
        AppGlobals.setContext(this);

        setTitle(getString(R.string.app_name));
        TextView centerText = (TextView) findViewById(R.id.textView4);
        centerText.setText(preferences.getInt("count") == 0 ? getString(R.string.center_text) : "");

        currentTitle = drawerTitle = getTitle();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListView = (ListView) findViewById(R.id.left_drawer);

        // The order defines the positions DrawerItemListener switches on.
        String[] drawerListViewItems = new String[]{
                getString(R.string.rate),
                getString(R.string.share),
                getString(R.string.report),
                getString(R.string.exit),
        };

        drawerListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, drawerListViewItems));
        drawerListView.setOnItemClickListener(new DrawerItemListener());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Swaps the action bar title between drawerTitle while open and currentTitle while closed,
        // and rebuilds the options menu each time.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(drawerTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View drawerView) {
                getSupportActionBar().setTitle(currentTitle);
                invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The first display is always the saved list, since showingPlaylist starts false.
        String[] array = new String[preferences.getInt("count")];
        for (int i = 0; i < preferences.getInt("count"); i++) {
            array[i] = preferences.getString(Integer.toString(i) + "_name");
        }
        showItems(array);

        // Shows the help text once per launch while no entries are saved.
        if (preferences.getInt("count") == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("info")
                    .setMessage(R.string.helper)
                    .setCancelable(true)
                    .setNegativeButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 255, 128, 0)));
        // loadAd calls this view, so it is bound here in onCreate.
        adView = (AdView) findViewById(R.id.adView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A connection is required for every click, including a local playlist file.
                if (isConnected()) {
                    selectedLink = links[position];
                    Toast toast;
                    // The suffix test ignores case, so "list.M3U" opens as a playlist, while
                    // "list.m3u8" goes to the player branch.
                    if (selectedLink.toLowerCase().endsWith("m3u")) {
                        AppGlobals.setLabel(selectedLink);
                        // Entry types exist only for saved entries, so the type lookup is skipped
                        // while a playlist is shown, because position then indexes a channel.
                        if (!showingPlaylist && preferences.getString(Integer.toString(position) + "_type").equals("file")) {
                            loadPlaylistFile(selectedLink);
                        } else
                            downloadPlaylist();
                    } else {
                        Log.d("iptvfreedom", "Play link: " + selectedLink);

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedLink));

                            intent.setDataAndType(Uri.parse(selectedLink), "video/*");
                            startActivity(Intent.createChooser(intent, "select player"));
                        } catch (Exception ex) {
                            toast = Toast.makeText(AppGlobals.getContext(), "Something happened...\n\n" + ex.toString(), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } else {
                    Toast m = Toast.makeText(AppGlobals.getContext(), "No internet connection...", Toast.LENGTH_LONG);
                    m.show();
                }
            }
        });


        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deleting applies only to saved entries; returning true consumes the long press
                // so the click handler does not also run.
                if (!showingPlaylist) {
                    DeleteLinkDialog deleteLinkDialog = new DeleteLinkDialog();
                    deleteLinkDialog.show(getSupportFragmentManager(), "delete link");
                    // show() commits the fragment asynchronously, so selectedIndex is set before
                    // the OK button can be pressed.
                    selectedIndex = position;
                }
                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String adress = intent.getStringExtra("path");
        String fileName = intent.getStringExtra("file");

        if (!fileName.equals("")) {
            showingPlaylist = false;
            int count = preferences.getInt("count");
            preferences.putInt("count", ++count);
            preferences.putString(Integer.toString(count - 1) + "_name", fileName);
            preferences.putString(Integer.toString(count - 1) + "_link", adress);
            preferences.putString(Integer.toString(count - 1) + "_type", "file");

            String[] array = new String[preferences.getInt("count")];
            for (int i = 0; i < preferences.getInt("count"); i++) {
                array[i] = preferences.getString(Integer.toString(i) + "_name");
            }
            showItems(array);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the home button before the menu items are checked.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();

        // Flips between the list and grid layouts, saves the choice and redraws whichever list is
        // on screen.
        if (R.id.change_view == id) {
            if (viewMode == 0)
                viewMode = 1;
            else
                viewMode = 0;
            preferences.putInt("view", viewMode);

            String[] array;
            if (!showingPlaylist) {
                array = new String[preferences.getInt("count")];
                for (int i = 0; i < preferences.getInt("count"); i++)
                    array[i] = preferences.getString(Integer.toString(i) + "_name");
            } else {
                // Playlist names are reused as they are, so links are still copied from
                // parsedLinks in showItems.
                array = playlistNames;
            }
            showItems(array);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after the activity's state has been restored.
        drawerToggle.syncState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        currentTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(currentTitle);
        } else {
            setTitle(currentTitle);
        }
    }
}
