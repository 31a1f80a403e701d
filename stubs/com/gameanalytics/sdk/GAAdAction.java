// Stand-in for the GameAnalytics SDK's ad action (not the real SDK).
package com.gameanalytics.sdk;

public enum GAAdAction { FailedShow }
