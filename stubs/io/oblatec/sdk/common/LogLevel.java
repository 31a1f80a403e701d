// Stand-in for the Oblatec SDK's log level (not the real SDK): Debug makes the SDK log to logcat.
package io.oblatec.sdk.common;

public enum LogLevel { Debug }
