package com.android.server.enterprise.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Runs a piece of file I/O (open, process, flush and sync, close) and handles its IOExceptions. */
public final class IOExceptionHandler {
    private static final String TAG = "IOExceptionHandler";

    /** The steps of one piece of I/O on a stream of type T. */
    public abstract static class IOProcessor<T> {
        public abstract T open() throws IOException;

        public abstract void process(T stream) throws IOException;

        public void flush(T stream) throws IOException {
        }

        public void sync(T stream) throws IOException {
        }

        public void close(T stream) throws IOException {
        }
    }

    private IOExceptionHandler() {
    }

    /** Same as process(processor, true). */
    public static <T> void process(IOProcessor<T> processor) {
        process(processor, true);
    }

    /**
     * Opens the stream, processes it, flushes and syncs it when asked, and always closes it. An
     * IOException is logged and reaches the caller as an UncheckedIOException.
     */
    public static <T> void process(IOProcessor<T> processor, boolean flushAndSync) {
        T stream = null;
        try {
            stream = processor.open();
            processor.process(stream);
            if (flushAndSync) {
                processor.flush(stream);
                processor.sync(stream);
            }
        } catch (IOException e) {
            Log.e(TAG, "I/O failed", e);
            throw new UncheckedIOException(e);
        } finally {
            if (stream != null) {
                try {
                    processor.close(stream);
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                    throw new UncheckedIOException(e);
                }
            }
        }
    }
}
