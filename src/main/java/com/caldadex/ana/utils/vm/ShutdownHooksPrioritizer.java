/*
 * Runs registered Task objects at JVM shutdown, grouped by integer priority, each bounded by its
 * own timeout. The first add registers one JVM shutdown thread, and removing the last hook
 * unregisters it. At shutdown that thread walks the groups in ascending priority. Within a group
 * each hook gets its own thread so they run concurrently, and the next group starts only after all
 * of them end. All shared state is static and guarded by the class lock.
 */
package com.caldadex.ana.utils.vm;

import com.caldadex.ana.utils.logging.LoggerOutStream;
import com.caldadex.ana.utils.threading.Task;
import com.caldadex.ana.utils.threading.TimedTask;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * This utility class is used to manage Java Shutdown hooks. It provides the following functionality: - a shutdown hook
 * can be added with any primitive integer number that will constitute it's priority. Priority groups are executed in
 * ascending order of that number. - Task execution of shutdown hooks is possible executed and limited to a fixed
 * timeout.
 * 
 */
public class ShutdownHooksPrioritizer {

    public static final long DEFAULT_TIMEOUT = 15 * 1000; // 15 seconds

    // Shutdown priorities:
    // ... 1000 == Log and do other cleanups that should happen always
    // ... 50 == Close application & modules
    // ... 20 == Explicit shutdown actions
    // ... 10 == System stats and other info-generating stuff

    public static final int LOG_PRIORITY = 1000;
    public static final int APP_PRIORITY = 50;
    public static final int EXPLICIT_SHUTDOWN_PRIORITY = 20;
    public static final int SYSTEM_STATS_PRIORITY = 10;

    /**
     * A TreeMap, so values() yields ascending keys: with 1000, 10 and 50 registered, group 10 runs
     * first, then 50, then 1000.
     */
    private final static Map<Integer, ShutdownPriorityGroup> PRIORITY_GROUPS = new TreeMap<Integer, ShutdownPriorityGroup>();

    /**
     * Null while no hooks are registered.
     */
    private static Thread HOOK_THREAD = null;

    private ShutdownHooksPrioritizer() {

    }

    public static void addShutdownHook(Task task, String name, int priority) throws IllegalArgumentException {
        addShutdownHook(task, name, ShutdownHooksPrioritizer.DEFAULT_TIMEOUT, priority);
    }

    /**
     * A name already in the same priority group makes add throw IllegalArgumentException, while
     * the same name under another priority is accepted. A null name fails in the ConcurrentHashMap
     * lookup with NullPointerException.
     */
    public static synchronized void addShutdownHook(Task task, String hookName, long timeout, int priority) throws IllegalArgumentException {
        ShutdownHook hook = new ShutdownHook(task, hookName, timeout);

        ShutdownPriorityGroup spg = PRIORITY_GROUPS.get(priority);

        if (spg == null) {
            // new priority detected
            spg = new ShutdownPriorityGroup(priority);
            PRIORITY_GROUPS.put(priority, spg);
        }

        spg.add(hook);
        LoggerOutStream.realStdOut__.println("ShutdownHook[" + hookName + "] was added to ShutdownPriorityGroup[" + priority + "]");

        // Runtime refuses a thread that was already registered or started, so after the last
        // removal a new thread is built here.
        if (HOOK_THREAD == null) {
            HOOK_THREAD = newShutdownThread();
            Runtime.getRuntime().addShutdownHook(HOOK_THREAD);
        }
    }

    private static Thread newShutdownThread() {
        return new Thread("Shutdown main") {
            @Override
            public void run() {
                executeShutdownHooks();
            }
        };
    }

    /**
     * Removes the name from every group and drops emptied groups through the iterator; with no
     * group left the JVM hook is unregistered, so a later add registers afresh. Unknown names
     * change nothing.
     */
    public static synchronized void removeShutdownHook(String hookName) {
        final Iterator<ShutdownPriorityGroup> iter = PRIORITY_GROUPS.values().iterator();

        while (iter.hasNext()) {
            ShutdownPriorityGroup shutdownPriorityGroup = iter.next();

            if (shutdownPriorityGroup.remove(hookName) != null) {
                LoggerOutStream.realStdOut__.println("ShutdownHook[" + hookName + "] was removed from ShutdownPriorityGroup[" + shutdownPriorityGroup.priority + "]");
            }

            if (shutdownPriorityGroup.isEmpty()) {
                iter.remove();
            }
        }

        if (HOOK_THREAD != null && PRIORITY_GROUPS.isEmpty()) {
            Runtime.getRuntime().removeShutdownHook(HOOK_THREAD);
            HOOK_THREAD = null;
        }
    }

    /**
     * Holding the class lock for the whole run makes add and remove calls from other threads wait
     * until every group has finished.
     */
    private synchronized static void executeShutdownHooks() {
        LoggerOutStream.realStdOut__.println("Java Virtual Machine shut down hook triggered");

        for (ShutdownPriorityGroup shutdownPriorityGroup : PRIORITY_GROUPS.values()) {
            LoggerOutStream.realStdOut__.println("BEGIN processing ShutdownPriorityGroup[" + shutdownPriorityGroup.priority + "]");
            // An exception from one group is printed and later groups still run.
            try {
                shutdownPriorityGroup.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LoggerOutStream.realStdOut__.println("END processing ShutdownPriorityGroup[" + shutdownPriorityGroup.priority + "]");
        }
    }

    private static class ShutdownPriorityGroup {
        private final static String THREAD_NAME_PREFIX = "Shutdown hook ";
        private final int priority;
        /**
         * Iteration order within a group is unspecified, which matters little since all its hooks
         * start together.
         */
        private final Map<String, ShutdownHook> shutdownHooks;

        public ShutdownPriorityGroup(int priority) {
            this.priority = priority;
            shutdownHooks = new ConcurrentHashMap<String, ShutdownHook>();
        }

        private final String getShutdownThreadName(String taskname) {
            return THREAD_NAME_PREFIX + taskname;
        }

        /**
         * "Shutdown hook db" yields "db"; only meaningful for threads created by execute.
         */
        private final String getHookdName(Thread thread) {
            return thread.getName().substring(THREAD_NAME_PREFIX.length());
        }

        public void add(ShutdownHook shutdownHook) {
            if (shutdownHooks.containsKey(shutdownHook.name)) {
                throw new IllegalArgumentException("A shutdown hook with the name " + shutdownHook.name + " is already added!");
            }

            shutdownHooks.put(shutdownHook.name, shutdownHook);
        }

        /**
         * Starts every thread before joining any, so a group lasts about as long as its slowest
         * hook, not the sum. Joins have no limit: a hook thread ends when its TimedTask returns or
         * times out, and a timeout of 0 makes TimedTask wait without limit.
         */
        public void execute() {
            final List<Thread> threads = new ArrayList<Thread>(shutdownHooks.size());

            for (Map.Entry<String, ShutdownHook> entry : shutdownHooks.entrySet()) {
                final String hookName = entry.getKey();
                final ShutdownHook shutdownHook = entry.getValue();

                final Thread thread = new Thread(shutdownHook, getShutdownThreadName(hookName));
                LoggerOutStream.realStdOut__.println("Executing ShutdownHook[" + hookName + "] from ShutdownPriorityGroup[" + this.priority + "]");
                thread.start();
                threads.add(thread);
            }

            for (Thread thread : threads) {
                try {
                    thread.join();
                    LoggerOutStream.realStdOut__
                            .println("ShutdownHook[" + getHookdName(thread) + "] from ShutdownPriorityGroup[" + this.priority + "] execution DONE");
                } catch (InterruptedException ex) {
                    // An interrupted join is reported and the next thread is joined without
                    // waiting for this one.
                    LoggerOutStream.realStdErr__
                            .println("ShutdownHook[" + getHookdName(thread) + "] from ShutdownPriorityGroup[" + this.priority + "] execution FAILURE");
                    ex.printStackTrace();
                }
            }
        }

        public ShutdownHook remove(String hookName) {
            return shutdownHooks.remove(hookName);
        }

        public boolean isEmpty() {
            return shutdownHooks.isEmpty();
        }
    }

    /**
     * Wraps the task in a TimedTask carrying the hook name, so the task thread is named
     * TimedTask-<n><name> and failure messages show that name.
     */
    private static class ShutdownHook implements Runnable {
        private final TimedTask timedTask;
        private final String name;

        public ShutdownHook(Task task, String name, long timeout) {
            this.name = name;
            this.timedTask = new TimedTask(task, timeout, name);
        }

        @Override
        public void run() {
            // Catches the task's own exception and the TimeoutException raised once the limit
            // passes; either is printed with a dump of all threads.
            try {
                this.timedTask.execute();
            } catch (Exception ex) {
                LoggerOutStream.realStdErr__.println("Timed task " + this.timedTask + " throws exception");
                ex.printStackTrace(LoggerOutStream.realStdErr__);
                threadDump(LoggerOutStream.realStdErr__);
            }
        }

        private void threadDump(PrintStream err__) {
            // Catching Throwable lets a failed dump still end the hook thread normally.
            try {
                final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
                final ThreadInfo[] dump = threadBean.dumpAllThreads(true, true);
                err__.println(Arrays.toString(dump));
            } catch (final Throwable t) {
                err__.println("Failed to obtain ThreadMXBean :( - " + t);
            }
        }
    }

}
