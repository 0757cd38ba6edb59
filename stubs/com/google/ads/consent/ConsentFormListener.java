// Stand-in for Google's consent SDK: the consent form's events; a() loaded, b() opened.
package com.google.ads.consent;

public interface ConsentFormListener {
    void a();

    void b();

    void onConsentFormError(String errorDescription);

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
