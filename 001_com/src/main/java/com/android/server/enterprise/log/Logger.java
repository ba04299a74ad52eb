/*
 * Base logger holding a name and a level threshold, default 2. Subclasses supply log(); flush()
 * does nothing unless overridden.
 */
package com.android.server.enterprise.log;

public abstract class Logger {

    protected String loggerName;

    protected int level = 2;

    protected Logger(String loggerName){
        this.loggerName = loggerName;
    }


    /**
     * Return log level.
     **/
    public int getLogLevel() {
        return this.level;
    }

    /**
     * Set log level.
     **/
    public void setLogLevel(int level) {
        this.level = level;
    }

    /**
     * Checks whether loggable.
     **/
    public boolean isLoggable(int logLevel) {
        // A message passes at or above the threshold: with level 4, priority 3 is dropped.
        if (this.level <= logLevel) {
            return true;
        }
        return false;
    }

    /**
     * Prints the message.
     **/
    abstract public void log(int priority, String tag, String msg);
    
    public void flush(){
    }

}
