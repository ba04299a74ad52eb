/*
 * Logger that prints entries to the Android system log through android.util.Log.println.
 */
package com.android.server.enterprise.log;

public class ConsoleLogger extends Logger {

    private static final String TAG = "ConsoleLogger";

    ConsoleLogger(String name) {
        super(name);
    }

    @Override
    public boolean isLoggable(int logLevel) {
        // Besides the threshold test, a level of 1 turns console output off entirely.
        if (this.level <= logLevel
               && this.level != 1) {
            return true;
        }
        return false;
    }

    @Override
    public void log(int priority, String tag, String msg) {
        if(isLoggable(priority)){
            android.util.Log.println(priority, tag, msg);
        }
    }

}
