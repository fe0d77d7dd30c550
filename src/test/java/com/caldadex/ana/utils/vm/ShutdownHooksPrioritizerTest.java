/*
 * Checks the order in which shutdown hooks run by starting a second JVM whose main method
 * registers the hooks and then returns, so the hooks run as that JVM exits. The parent collects
 * everything the child printed and checks the text. Each hook prints "ran" and its priority, so
 * the order of the lines in the output shows the order in which the hooks ran.
 */
package com.caldadex.ana.utils.vm;

import static org.junit.Assert.*;

import com.caldadex.ana.utils.threading.AbstractTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ShutdownHooksPrioritizerTest {

    /** Runs {@link Child} in its own JVM, since the hooks run only when a JVM exits. */
    @Test
    public void groupsRunInAscendingPriorityAndAHangingHookTimesOut() throws Exception {
        // The child uses the java binary from java.home and the same class path, so it loads the
        // same classes. Standard error is merged into the output so the hanging hook's timeout
        // message is captured as well.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Child.class.getName())
                .redirectErrorStream(true).start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // transferTo reads until the child closes its output, which happens when it exits, so
        // waitFor afterwards only confirms that the exit came within 30 seconds.
        p.getInputStream().transferTo(buf);
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        String out = buf.toString();

        assertTrue(out, out.contains("duplicate rejected"));
        // (?s) lets . match across line breaks. The hooks were added with priorities 1000, 10 and
        // 50 in that order, yet the pattern requires 10 before 50 before 1000.
        assertTrue(out, out.matches("(?s).*ran 10.*ran 50.*ran 1000.*"));
        assertFalse(out, out.contains("ran removed"));
        assertTrue(out, out.contains("Timed task hang throws exception"));
    }

    public static class Child {
        public static void main(String[] args) {
            add(1000, "log", 15000);
            add(10, "stats", 15000);
            add(50, "app", 15000);
            add(50, "removed", 15000);
            // The hook named "removed" shares priority 50 with "app", and it must not run once it
            // has been removed by name.
            ShutdownHooksPrioritizer.removeShutdownHook("removed");
            try {
                // "app" is already registered, so this second registration under the same name is
                // expected to throw IllegalArgumentException.
                add(50, "app", 15000);
            } catch (IllegalArgumentException e) {
                System.out.println("duplicate rejected");
            }
            // This hook sleeps for 60 seconds but is given a timeout argument of 300, and the
            // parent expects the timed-out message in the output. Priority 20 puts it between
            // "stats" and "app".
            ShutdownHooksPrioritizer.addShutdownHook(new AbstractTask("hang") {
                public Object execute() throws Exception {
                    Thread.sleep(60000);
                    return null;
                }
            }, "hang", 300, 20);
        }

        private static void add(final int priority, final String name, long timeout) {
            ShutdownHooksPrioritizer.addShutdownHook(new AbstractTask(name) {
                public Object execute() {
                    // The "removed" hook prints its name rather than its priority, because
                    // printing 50 would make it look the same as "app".
                    System.out.println("ran " + (name.equals("removed") ? name : String.valueOf(priority)));
                    return null;
                }
            }, name, timeout, priority);
        }
    }
}
