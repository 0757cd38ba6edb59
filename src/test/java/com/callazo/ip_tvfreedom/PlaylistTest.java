/*
 * Tests how saved entries become channel lists: reading local .m3u files, downloading them from an
 * HttpServer on a loopback port, the file picker, both parsers and the error toasts. serve()
 * starts a fresh server before each test and sets base. Its handler answers /list.m3u with
 * PLAYLIST, redirects /moved.m3u to it and /twice.m3u to /moved.m3u, gives 404 for /missing.m3u
 * and an empty 200 for any other path. Tests tap grid items, wait until a playlist shows or a
 * toast appears, and then compare playlistNames and links with CHANNELS.
 */
package com.callazo.ip_tvfreedom;

import static com.callazo.ip_tvfreedom.Launch.items;
import static com.callazo.ip_tvfreedom.Launch.save;
import static com.callazo.ip_tvfreedom.Launch.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * The second entry has a tvg-name attribute, and CHANNELS expects it to be shown instead of
     * the title "News" after the comma.
     */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1,Channel One\nhttp://127.0.0.1:8080/one.ts\n"
            + "#EXTINF:-1 tvg-name=\"News HD\",News\nhttp://127.0.0.1:8080/news.ts\n";
    /**
     * Name/link pairs. Each name gets its zero-based index as a prefix, so tvg-name "News HD" at
     * index 1 shows as "1: News HD".
     */
    static final String[] CHANNELS = {"0: Channel One", "http://127.0.0.1:8080/one.ts",
            "1: News HD", "http://127.0.0.1:8080/news.ts"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/list.m3u") ? PLAYLIST.getBytes(StandardCharsets.UTF_8) : new byte[0];
            boolean moved = path.equals("/moved.m3u") || path.equals("/twice.m3u");
            if (moved)
                exchange.getResponseHeaders().add("Location", base + (path.equals("/twice.m3u") ? "/moved.m3u" : "/list.m3u"));
            int status = moved ? 302 : path.equals("/missing.m3u") ? 404 : 200;
            // A length of -1 tells HttpServer to send no body, and writing the empty array then
            // adds nothing; so 302, 404 and unknown paths answer with headers only.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is known only after binding. The handler reads base at request time, so setting
        // it here is early enough.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String file(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    private static void tap(list activity, int position) throws InterruptedException {
        // Reset so that the wait below stops on a toast from this tap, not on one left from an
        // earlier tap.
        ShadowToast.reset();
        ((GridView) activity.findViewById(R.id.GridView)).performItemClick(null, position, position);
        waitFor(() -> activity.showingPlaylist || ShadowToast.shownToastCount() > 0);
    }

    /**
     * Interleaves names and links to match the CHANNELS layout, e.g. names {a, b} and links {x, y}
     * give {a, x, b, y}. It also checks that the grid shows exactly the names.
     */
    private static void assertChannels(list activity, String... namesAndLinks) {
        String[] shown = new String[activity.playlistNames.length * 2];
        for (int i = 0; i < activity.playlistNames.length; i++) {
            shown[2 * i] = activity.playlistNames[i];
            shown[2 * i + 1] = activity.links[i];
        }
        assertArrayEquals(namesAndLinks, shown);
        assertEquals(Arrays.asList(activity.playlistNames), items(activity));
    }

    @Test
    public void filePickerAddsLocalPlaylist() throws Exception {
        // A non-.m3u file in the same folder, used later to trigger the type check.
        file("notes.txt", "");
        String playlist = file("tv.m3u", PLAYLIST);
        Launch.readPrefsOfThisApp();
        // A stored folder that is gone falls back to the root.
        Prefs.putString("path", new File(folder.getRoot(), "gone").getPath());
        ActivityController<list> app = Launch.start();
        app.get().findViewById(R.id.button2).performClick();
        // The negative button of the add dialog starts the picker; its intent is then used to
        // build the picker activity below.
        Launch.press(Launch.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        ActivityFileManager picker = Robolectric.buildActivity(ActivityFileManager.class,
                shadowOf(app.get()).getNextStartedActivity()).setup().get();
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(permission, shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        // A denial must only toast; the grants that follow must still open a folder.
        picker.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denided by user!", ShadowToast.getTextOfLatestToast());
        picker.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        TextView title = picker.findViewById(R.id.titleManager);
        assertEquals("/", title.getText());
        // With a stored folder that exists, a new grant opens that folder instead of the root.
        Prefs.putString("path", folder.getRoot().getParent());
        picker.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(folder.getRoot().getParent(), title.getText());

        click(picker, folder.getRoot().getPath());
        click(picker, new File(folder.getRoot(), "notes.txt").getPath());
        assertEquals("Is not a .m3u file", ShadowToast.getTextOfLatestToast());
        // ".." returns to the parent folder, as the title then shows.
        click(picker, "..");
        assertEquals(folder.getRoot().getParent(), title.getText());
        click(picker, folder.getRoot().getPath());
        click(picker, playlist);
        assertTrue(picker.isFinishing());
        // The folder of the chosen file is stored as the new start folder.
        assertEquals(folder.getRoot().getPath(), Prefs.getString("path"));

        // The picker's result intent goes to the main activity as a new intent. The entry is named
        // after the file without its .m3u ending and stored with type "file".
        app.newIntent(shadowOf(picker).getNextStartedActivity());
        assertEquals(Arrays.asList("tv"), items(app.get()));
        assertEquals(playlist, Prefs.getString("0_link"));
        assertEquals("file", Prefs.getString("0_type"));
    }

    /**
     * Clicks the entry whose adapter item equals the given text, and fails the test when none
     * matches rather than clicking nothing.
     */
    private static void click(ActivityFileManager picker, String entry) {
        ListView entries = picker.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            if (entries.getAdapter().getItem(i).equals(entry)) {
                entries.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError(entry + " not listed");
    }

    @Test
    public void tapReadsLocalPlaylistAndBackReturnsToSavedList() throws Exception {
        save("Local", file("tv.m3u", PLAYLIST), "file");
        list activity = Launch.<list>start().get();
        tap(activity, 0);
        assertChannels(activity, CHANNELS);
        GridView grid = activity.findViewById(R.id.GridView);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // In the channel view a long press must not open the delete dialog: the latest dialog
        // stays the same.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        // Back leaves the channel view for the saved list, again without a new dialog.
        activity.onBackPressed();
        assertEquals(Arrays.asList("Local"), items(activity));
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tapOnChannelOpensPlayerChooserOrDownloadsPlaylist() throws Exception {
        // The second channel's link is the server's playlist, so tapping it must load another list
        // instead of playing.
        save("Local", file("tv.m3u", "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:8080/one.ts\n"
                + "#EXTINF:-1,More\n" + base + "/list.m3u\n"), "file");
        list activity = Launch.<list>start().get();
        tap(activity, 0);
        ((GridView) activity.findViewById(R.id.GridView)).performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://127.0.0.1:8080/one.ts", play.getDataString());
        assertEquals("video/*", play.getType());
        tap(activity, 1);
        // tap() already returns once showingPlaylist is true, which holds from the first list, so
        // this wait is needed for the downloaded list to replace it.
        waitFor(() -> activity.playlistNames.length == 2 && activity.playlistNames[1].equals("1: News HD"));
        assertChannels(activity, CHANNELS);
    }

    @Test
    public void bothParsersDropEntryWithoutAddressAndFindNoneInShortText() throws Exception {
        list activity = Launch.<list>start().get();
        // The first text ends with an entry that has no address and must yield only CHANNELS.
        // "#EXTM3" is 6 characters, below the 8 that the length check uses here, and must yield
        // nothing.
        for (String text : new String[]{PLAYLIST + "#EXTINF:-1,Lost\n", "#EXTM3"}) {
            String[] expected = text.length() > 8 ? CHANNELS : new String[0];
            activity.loadPlaylistFile(file("case.m3u", text));
            assertChannels(activity, expected);
            // The same text goes through parsePlaylist of PlaylistLoadTask, and both paths must
            // give the same list.
            activity.new PlaylistLoadTask().parsePlaylist(text);
            assertChannels(activity, expected);
        }
        activity.loadPlaylistFile(file("empty.m3u", ""));
        assertEquals("Download data is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapDownloadsWebPlaylistFollowingOneRedirectByHand() throws Exception {
        // HttpURLConnection leaves a redirect to another protocol to the app; so here, for all.
        HttpURLConnection.setFollowRedirects(false);
        // The setting is static to HttpURLConnection, so it is restored in finally to keep it from
        // leaking into later tests in the JVM.
        try {
            save("Twice", base + "/twice.m3u", "link");
            save("Web", base + "/moved.m3u", "link");
            list activity = Launch.<list>start().get();
            tap(activity, 0);
            // /twice.m3u: one redirect followed by hand reaches /moved.m3u, which redirects again,
            // so the app gets no data and toasts both lines.
            assertEquals("HTTP wrong\nDownload data is empty\n", ShadowToast.getTextOfLatestToast());
            tap(activity, 1);
            // /moved.m3u: one redirect leads to /list.m3u, which gives the full channel list.
            assertChannels(activity, CHANNELS);
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }
    }

    @Test
    public void failedDownloadOrNoConnectionToasts() throws Exception {
        save("Missing", base + "/missing.m3u", "link");
        save("Empty", base + "/empty.m3u", "link");
        // Port 1 has no listener on loopback, so the connection is refused.
        save("Closed", "http://127.0.0.1:1/closed.m3u", "link");
        list activity = Launch.<list>start().get();
        tap(activity, 0);
        // A 404 gives both toast lines, while an empty 200 body gives only the second.
        assertEquals("HTTP wrong\nDownload data is empty\n", ShadowToast.getTextOfLatestToast());
        tap(activity, 1);
        assertEquals("Download data is empty\n", ShadowToast.getTextOfLatestToast());
        tap(activity, 2);
        // A refused connection toasts the exception text, which starts with its class name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException"));
        assertFalse(activity.showingPlaylist);
        // A Wi-Fi-only device has no mobile network info at all.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Mobile network info removed and Wi-Fi connected: the download must still run and give
        // the same empty-data toast, so missing mobile info must not count as offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        tap(activity, 1);
        assertEquals("Download data is empty\n", ShadowToast.getTextOfLatestToast());
        // With Wi-Fi disconnected and no mobile info, the app must report no connection before any
        // request.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        tap(activity, 0);
        assertEquals("No internet connection...", ShadowToast.getTextOfLatestToast());
    }
}
