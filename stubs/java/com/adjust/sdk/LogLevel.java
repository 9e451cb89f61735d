// Stand-in for the Adjust SDK: its log levels that the app uses.
package com.adjust.sdk;

public enum LogLevel {
    SUPRESS
}
