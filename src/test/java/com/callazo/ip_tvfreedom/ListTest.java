/*
 * Drives the saved-playlist screen through its UI: the title and start-up dialogs, adding and
 * deleting entries, the rating prompt on back, the grid/list switch, web search, the drawer items
 * and the search box. Each test starts the launcher activity with Launch.start(), often after
 * seeding entries with save(). Results are checked through the grid adapter's texts, Prefs keys,
 * toasts and the intents Robolectric records as started. The helpers unwrap a chooser, step the
 * drawer animation and find the SearchView in the view tree.
 */
package com.callazo.ip_tvfreedom;

import static com.callazo.ip_tvfreedom.Launch.items;
import static com.callazo.ip_tvfreedom.Launch.latestDialog;
import static com.callazo.ip_tvfreedom.Launch.press;
import static com.callazo.ip_tvfreedom.Launch.save;
import static com.callazo.ip_tvfreedom.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls must follow the
     * order in which the app started activities.
     */
    private static Intent chosen(list activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startShowsTitleToggleHelpAndConsentForm() throws Exception {
        list activity = Launch.<list>start().get();
        assertEquals("M3U Playlists", activity.getSupportActionBar().getTitle());
        // DISPLAY_HOME_AS_UP is one bit of the options mask; the AND is nonzero only when the home
        // button is shown, which the drawer test later clicks.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(activity.getString(R.string.center_text), ((TextView) activity.findViewById(R.id.textView4)).getText());
        // getShownDialogs keeps showing order, so the help dialog must come first and the consent
        // dialog second.
        assertEquals(Arrays.asList("info", "Ads consent"), Arrays.asList(
                shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getTitle().toString(),
                shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(1)).getTitle().toString()));
    }

    @Test
    public void addLinkSavesTrimmedAddressOrAsksForBothFields() throws Exception {
        list activity = Launch.<list>start().get();
        // The first round fills both fields and must save. The second leaves the name empty and
        // must give only the toast.
        for (String name : new String[]{"News", ""}) {
            activity.findViewById(R.id.button2).performClick();
            // button2 opens a chooser dialog; its positive button leads to the link form, while
            // its negative button opens the file picker, as PlaylistTest shows.
            press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            AlertDialog add = latestDialog();
            ((EditText) add.findViewById(R.id.editText)).setText(name);
            ((EditText) add.findViewById(R.id.editText2)).setText(" \n http://127.0.0.1/tv.m3u \n");
            // The link was typed with spaces and newlines around it; the saved 0_link must hold
            // the bare address.
            press(add, AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals("Need enter name and link", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("News"), items(activity));
        assertEquals("http://127.0.0.1/tv.m3u", Prefs.getString("0_link"));
        // A typed address is stored with type "link"; entries picked from a file get "file".
        assertEquals("link", Prefs.getString("0_type"));
    }

    @Test
    public void longPressDeletesEntryAndShiftsLaterOnesDown() throws Exception {
        save("A", "http://a/a.m3u", "link");
        save("B", "/sdcard/b.m3u", "file");
        save("C", "http://c/c.m3u", "link");
        list activity = Launch.<list>start().get();
        GridView grid = activity.findViewById(R.id.GridView);
        // Position 1 is B. The listener is called directly with a null view, so this test depends
        // on the listener not using the view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Deleting index 1 moves C from index 2 to 1: count goes from 3 to 2, and 1_link and
        // 1_type now hold C's values.
        assertEquals(Arrays.asList("A", "C"), items(activity));
        assertEquals(2, Prefs.getInt("count"));
        assertEquals("http://c/c.m3u", Prefs.getString("1_link"));
        assertEquals("link", Prefs.getString("1_type"));
    }

    @Test
    public void backOnSavedListAsksForRatingUntilRated() throws Exception {
        save("A", "http://a/a.m3u", "link");
        list first = Launch.<list>start().get();
        first.onBackPressed();
        // Declining the rating prompt must finish the activity without starting anything.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // No store app: OK opens the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.callazo.ip_tvfreedom"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        list second = Launch.<list>start().get();
        second.onBackPressed();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The market intent fails, so the app falls back to the web intent, whose data is the next
        // one started.
        assertEquals(web.getData(), shadowOf(second).getNextStartedActivity().getData());
        assertTrue(second.isFinishing());

        // Prefs persists within the test, so after rating once a third start must finish on back
        // without a new prompt. latestDialog stays the one shown at start.
        list third = Launch.<list>start().get();
        AlertDialog shown = latestDialog();
        third.onBackPressed();
        assertTrue(third.isFinishing());
        assertEquals(shown, latestDialog());
    }

    @Test
    public void changeViewSwitchesGridAndListAndKeepsIt() throws Exception {
        save("A", "http://a/a.m3u", "link");
        list activity = Launch.<list>start().get();
        // The first switch changes the grid to one column.
        shadowOf(activity).clickMenuItem(R.id.change_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((GridView) activity.findViewById(R.id.GridView)).getNumColumns());
        // A fresh start must read the stored choice and still show one column.
        list again = Launch.<list>start().get();
        assertEquals(1, ((GridView) again.findViewById(R.id.GridView)).getNumColumns());
        shadowOf(again).clickMenuItem(R.id.change_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching again must restore more than one column.
        assertNotEquals(1, ((GridView) again.findViewById(R.id.GridView)).getNumColumns());
    }

    @Test
    public void findOpensWebSearchWithCountryCode() throws Exception {
        list activity = Launch.<list>start().get();
        // The find button is reached as the second child of button2's parent, so changing the
        // order of those buttons breaks this test.
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.button2).getParent();
        buttons.getChildAt(1).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // Spaces in the query are written as '+', and the country code sits between the fixed
        // words.
        assertEquals("https://www.google.com/search?q=free+iptv+US+playlist+m3u", search.getDataString());
    }

    @Test
    public void drawerOpensFromHomeAndItsItemsRateShareReportExit() throws Exception {
        list activity = Launch.<list>start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView items = activity.findViewById(R.id.left_drawer);
        // Clicking home must open the drawer, but the slide only finishes after animate below.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        animate(activity);
        assertTrue(drawer.isDrawerOpen(items));

        // Item 0 starts the market intent directly, without a chooser.
        items.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.callazo.ip_tvfreedom", shadowOf(activity).getNextStartedActivity().getDataString());
        // Items 1 and 2 each go through a chooser: share text ending in the app's store details
        // path, then a mail intent with a fixed recipient.
        items.performItemClick(null, 1, 1);
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.callazo.ip_tvfreedom"));
        items.performItemClick(null, 2, 2);
        assertEquals("support@developer.example", chosen(activity).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // After the report item the drawer is expected to have closed again.
        animate(activity);
        assertFalse(drawer.isDrawerOpen(items));
        // Item 3 must finish the activity.
        items.performItemClick(null, 3, 3);
        assertTrue(activity.isFinishing());
    }

    /** The drawer slides only as the window is drawn. */
    private static void animate(list activity) {
        // A 1x1 bitmap is enough because only the draw calls move the animation; no pixels are
        // checked.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // 20 rounds of 50 ms advance the clock by one second, long enough for the drawer to
        // settle.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    @Test
    public void searchBoxShowsAndTakesTextAndDoesNothingElse() throws Exception {
        save("A", "http://a/a.m3u", "link");
        list activity = Launch.<list>start().get();
        SearchView search = find(activity.getWindow().getDecorView());
        assertTrue(search.isShown());
        search.setIconified(false);
        // Submits the query; the next lines expect no started intent and an unchanged list, so
        // submitting has no effect beyond holding the text.
        search.setQuery("news", true);
        assertEquals("news", search.getQuery().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("A"), items(activity));
    }

    /**
     * Depth-first search that returns the first SearchView in child order, or null if there is
     * none. The loop condition is false for views that are not ViewGroups, so leaves fall straight
     * to null.
     */
    private static SearchView find(View view) {
        if (view instanceof SearchView)
            return (SearchView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
