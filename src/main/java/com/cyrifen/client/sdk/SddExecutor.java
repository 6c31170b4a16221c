/*
 * Runs SDK work on one shared pool of ten threads. execute hands a task straight to the pool.
 * executeSafely wraps the task so that an Exception it throws is logged and printed instead of
 * escaping the worker.
 */
package com.cyrifen.client.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SddExecutor {

    private static ExecutorService executor = Executors.newFixedThreadPool( 10, new NamedThreadFactory( "SddSdkInterface" ) );
    public static void execute(Runnable target ) {
        executor.execute(target);
    }

    public static void executeSafely(final Runnable target) {
        Runnable safeTarget = new Runnable () {
            @Override
            public void run() {
                try {
                    // Only Exception is caught, so an Error thrown by the task still propagates
                    // out of the worker.
                    target.run ();
                } catch (Exception ex) {
                    Logger.debug ( "SddSdkInterface" , "Thread failure. " + ex.toString () );
                    ex.printStackTrace ();
                }
            }
        };
        executor.execute ( safeTarget );
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;

        private int threadCount = 0;

        private NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable target) {
            // Threads are named SddSdkInterface-0, SddSdkInterface-1 and so on, with the counter
            // rising once for each thread the pool asks for.
            String name = String.format("%s-%d", this.name, this.threadCount++);
            return new Thread(target, name);
        }
    }

}
