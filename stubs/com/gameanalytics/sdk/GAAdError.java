// Stand-in for the GameAnalytics SDK's ad error (not the real SDK).
package com.gameanalytics.sdk;

public enum GAAdError { NoFill, Offline, InternalError, Unknown }
