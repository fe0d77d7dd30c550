package com.caldadex.ana.utils.vm;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

/**
 * Common methods for dealing with the Java VM and issues implied by it (i.e. heap, threads, garbage collections
 * 
 */
public final class VMUtils {

    /**
     * JavaVersion represents a version of a Java VM. Can be parsed from String versions looking like
     * "[family].[minor].[patch]_[build]"
     * 
     * 
     */
    public static class JavaVersion implements Comparable<JavaVersion> {
        /**
         * the version of the currently running Java VM
         */
        public static final JavaVersion CURRENT__ = new JavaVersion(System.getProperty("java.version"));

        private final int major_, minor_, patch_, build_;

        /**
         * constructs JavaVersion from 4 numbers
         */
        private JavaVersion(int major, int minor, int patch, int build) {
            super();
            major_ = major;
            minor_ = minor;
            patch_ = patch;
            build_ = build;
        }

        /**
         * parses JavaVersion from standard String versions looking like "[family].[minor].[patch]_[build]"
         * 
         * @param ver
         *            String representing the java version
         * @throws IllegalArgumentException
         *             if String parameter doesn't match the expected format
         */
        private JavaVersion(String ver) {
            super();
            // Minor, patch and build may be absent (as in "17.0.2" or "21") and then count as 0; a
            // java.version not starting with a number still makes this throw, and since
            // CURRENT__ is built during class initialization, JavaVersion then fails to load.
            Matcher m = javaVersionPattern__.matcher(ver);
            if (m.matches()) {
                major_ = Integer.valueOf(m.group(1));
                minor_ = m.group(2) == null ? 0 : Integer.valueOf(m.group(2));
                patch_ = m.group(3) == null ? 0 : Integer.valueOf(m.group(3));
                build_ = m.group(4) == null ? 0 : Integer.valueOf(m.group(4));

            } else {
                throw new IllegalArgumentException("Unrecognized Java version format " + ver);
            }
        }

        /**
         * 
         * @return <tt>[major]</tt> from "[major].[minor].[patch]_[build]"
         */
        public int getMajor() {
            return major_;
        }

        /**
         * 
         * @return <tt>[minor]</tt> from "[major].[minor].[patch]_[build]"
         */
        public int getMinor() {
            return minor_;
        }

        /**
         * 
         * @return <tt>[patch]</tt> from "[major].[minor].[patch]_[build]"
         */
        public int getPatch() {
            return patch_;
        }

        /**
         * 
         * @return <tt>[build]</tt> from "[major].[minor].[patch]_[build]"
         */
        public int getBuild() {
            return build_;
        }

        /**
         * compares this version with "1.family" version
         * 
         * @return true iff this version is at least "1.family.0.0"
         */
        public boolean atLeast(int family) {
            // atLeast(6) compares with 1.6.0_0: 1.8.0_292 passes, 1.5.0_22 does not.
            return (compareTo(new JavaVersion(1, family, 0, 0)) >= 0);
        }

        @Override
        public int compareTo(JavaVersion o) {
            return (Long.valueOf(asLong()).compareTo(Long.valueOf(o.asLong())));
        }

        private long asLong() {
            // Each part has its own bit range: build below bit 19, patch in bits 19-33, minor in
            // 34-48, major from 49. Example: 1.8.0_292 is (1<<49)+(8<<34)+292. Ordering holds only
            // while patch and minor stay below 32768 and build below 524288.
            return (((long) major_) << 49) + (((long) minor_) << 34) + (((long) patch_) << 19) + build_;
        }

    }

    /**
     * The whole string must match; "1.8.0_292" gives groups 1, 8, 0 and 292.
     */
    private static final Pattern javaVersionPattern__ = Pattern.compile("([\\d]+)(?:\\.([\\d]+))?(?:\\.([\\d]+))?(?:_([\\d]+))?.*");

    /**
     * See static initializer in this class for information on this flag
     */
    private static boolean isJava5_;

    // static initializer to tightly check at runtime if we're running on Java 5.
    static {
        try {
            // The flag depends only on whether java.net.ProxySelector exists, and that class has
            // been present since Java 5, so it is also true on every later VM.
            Class.forName("java.net.ProxySelector");
            isJava5_ = true;
        } catch (ClassNotFoundException e) {
            LoggerFactory.getLogger(VMUtils.class).warn("This is not Java 5");
            isJava5_ = false;
        }
    }

    /**
     * @return <code>true</code> or <code>false</code>, depending on whether we're running Java 5.
     */
    public static boolean isJava5() {
        return isJava5_;
    }

    /**
     * @return a count of all running <code>Thread</code> instances in the current VM.
     */
    public static int totalActiveThreadCount(boolean debug) {
        // Walks up to the root group so that the count covers every thread in the VM.
        ThreadGroup group = Thread.currentThread().getThreadGroup();

        ThreadGroup topGroup = null;

        /* traverse the ThreadGroup tree to the top */
        while (group != null) {
            topGroup = group;

            group = group.getParent();
        }

        if (debug) {
            System.out.println("All VM Threads:");
            // list() prints the whole group tree to System.out.
            topGroup.list();
        }

        /*
         * this returns the count of active threads. It does not include threads
         * that are in the process of dying.
         */
        int estimatedSize = topGroup.activeCount();

        return estimatedSize;
    }

    public static int totalActiveThreadCount() {
        return totalActiveThreadCount(false);
    }

    /**
     * @return number of free bytes in the current Java VM. There may be room for this much memory to become available,
     *         if the garbage collector decides to collect unused memory.
     */
    public static long freeMemory() {
        return (Runtime.getRuntime().freeMemory());
    }

    /**
     * causes the current Java VM to consider running the garbage collector to find and remove unused instances in
     * memory. No guarantee is made as to exactly what it's actually going to do. :)
     */
    public static void suggestGC() {
        System.gc();
        // Each call is only a request; the VM may ignore both of them.
        System.gc();
    }

    /**
     * gives us all the loaded classes in this VM that are under the given ClassLoader
     */
    public static Vector getLoadedClasses(ClassLoader loader) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField sees only fields declared by that exact class, so the walk climbs to
        // java.lang.ClassLoader, which declares "classes". A null (bootstrap) loader throws
        // NullPointerException.
        Class loaderClass = loader.getClass();
        while (loaderClass != java.lang.ClassLoader.class) {
            loaderClass = loaderClass.getSuperclass();
        }

        Field classesField = loaderClass.getDeclaredField("classes");
        classesField.setAccessible(true);
        return (Vector) classesField.get(loader);
    }

    /**
     * Waits until the garbage collector has cleared a weak reference to a fresh object, polling the reference queue
     * with growing waits. Throws InterruptedException if that doesn't happen within the polling rounds.
     */
    public static void waitForGC(long timeout) throws InterruptedException {
        ReferenceQueue rq = new ReferenceQueue();
        // The new object is unreachable right away, so a collection that clears it puts the
        // reference on rq.
        WeakReference ref = new WeakReference(new Object(), rq);

        // This does not trigger a GC; with a positive timeout it waits up to that many ms,
        // otherwise it polls with waits of 1 to 99 ms, up to 4950 ms in total.
        if (timeout > 0) {
            if (rq.remove(timeout) == ref) {
                return;
            }
            throw new InterruptedException();
        }
        for (int i = 1; i < 100; i++) {
            if (rq.remove(i) == ref) {
                return;
            }
        }
        // Here InterruptedException only means no collection was observed, not that the thread was
        // interrupted.
        throw new InterruptedException();
    }

    public static void waitForGC() throws InterruptedException {
        waitForGC(0);
    }

    /**
     * @param regex
     *            regular expression that should match the java.version property of the current JVM
     * @throws RuntimeException
     *             in case the regex does not match the java.version property
     */
    public static void verifyVMVersion(String regex) throws RuntimeException {
        // The regex also serves as the expected-version text in the message.
        String message = checkVMVersion(regex, regex, "wrong vm version at {0}: expected {1} was {2}");
        if (message != null)
            throw new RuntimeException(message);
    }

    /**
     * @param regex
     *            regular expression that should match the java.version property of the current JVM; if it is null or
     *            empty, any version will match
     * @param regexDesc
     *            human readable description of the regex
     * @param template
     *            message template to be used in case of an mismatch; should have 3 placeholders for string data:
     *            <ul>
     *            <li>current VM location (java.home)</li>
     *            <li>expected version as passed in by regexDesc</li>
     *            <li>actual version (java.version)</li>
     *            </ul>
     * @return <code>null</code> if the regex matches the java.version property of the current JVM; otherwise an error
     *         message according to the template
     */
    public static String checkVMVersion(String regex, String regexDesc, String template) {
        // A null or empty regex becomes ".*", so any version matches.
        if (regex == null || regex.length() == 0) {
            regex = ".*";
        }

        String vmVersion = java.lang.System.getProperty("java.version");
        String message = null;
        // matches needs the whole version string, so "1\\.8.*" accepts "1.8.0_292" but "1\\.8"
        // does not.
        if (!vmVersion.matches(regex)) {
            // MessageFormat fills {0} with java.home, {1} with regexDesc and {2} with the version;
            // single quotes in the template act as escapes.
            message = MessageFormat.format(template, new Object[] {
                java.lang.System.getProperty("java.home"), regexDesc, vmVersion
            });
        }

        return message;
    }
}
