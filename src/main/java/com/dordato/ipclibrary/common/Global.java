package com.dordato.ipclibrary.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the library shares across devices.
 */
public class Global {
    /**
     * Runs the SDK's blocking calls off the caller's thread, one at a time and in the order they
     * were given, so a close given before an open also reaches the SDK first.
     */
    public static final ExecutorService es = Executors.newSingleThreadExecutor();
}
