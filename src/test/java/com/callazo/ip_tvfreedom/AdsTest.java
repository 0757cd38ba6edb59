/*
 * Checks that the consent answer decides both the banner request and the AppBrain start. Declining
 * puts npa "1" in the AdMob extras and leaves the start counter unchanged. Accepting sends no
 * extras bundle and adds one start.
 */
package com.callazo.ip_tvfreedom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Launch.start() has already idled the main looper, so the consent dialog is the latest one by
     * the time it is read.
     */
    private static list startAndPick(int button) throws Exception {
        list activity = Launch.<list>start().get();
        AlertDialog consent = Launch.latestDialog();
        assertEquals("Ads consent", shadowOf(consent).getTitle().toString());
        Launch.press(consent, button);
        return activity;
    }

    @Test
    public void consentPickDecidesBannerRequestAndAppBrainStartsOnPersonalized() throws Exception {
        // starts is static and can carry over from earlier work in the same class loader, so the
        // test compares against the value read here.
        int starts = AppBrain.starts;
        list nonPersonalized = startAndPick(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", nonPersonalized.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals("Ad", ((TextView) nonPersonalized.findViewById(R.id.adView)).getText().toString());
        assertEquals(starts, AppBrain.starts);

        list personalized = startAndPick(AlertDialog.BUTTON_POSITIVE);
        assertNull(personalized.adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(starts + 1, AppBrain.starts);
    }
}
