// Stand-in for the GameAnalytics SDK's ad type (not the real SDK).
package com.gameanalytics.sdk;

public enum GAAdType { Interstitial }
