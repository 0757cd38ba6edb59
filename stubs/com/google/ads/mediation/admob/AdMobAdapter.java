// Stand-in for the AdMob mediation adapter; it only names the network of a request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
