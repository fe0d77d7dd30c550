/*
 * Phase 0 entry point. It collects phase-1 jar paths from the arguments that do not start with -D,
 * builds a CleverClassLoader over them whose parent is this class's loader, and adds the secondary
 * classpath folder found as a resource. It then marks phase 0 as done and starts phase 1's
 * BootstrapLauncher inside that loader with the original arguments. The static block clears the
 * security manager when the class loads, before main runs.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase0;

import com.caldadex.fmk.autodeploy.bootstrap.common.bare.ClassLoaderUtils;
import com.caldadex.fmk.autodeploy.bootstrap.common.bare.CleverClassLoader;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/**
 * Phase 0 launcher: loads the phase 1 jars into a separate class loader
 * and launches the phase 1 bootstrap launcher in it.
 *
 */
public class StrippedDownLauncher {

    public static final String DEFAULT_P1_1_FOLDER = "~SECONDARY.CLASSPATH/";

    /**
     * A relative path, so it resolves against the working directory.
     */
    private static final String[] DEFAULT_P1_JARS = {"./"+"p1-2.jar"};

    static {
        try {
            System.setSecurityManager(null);
        } catch (SecurityException e) {
            System.err.println("Failed to set SecurityManager!!!!!!!!!!!!!");
            e.printStackTrace();
         }
    }

    /**
     * Arguments starting with -D are skipped, and paths that do not exist are reported and
     * dropped. For example, {"-Dx=1", "a.jar", "gone.jar"} gives only the absolute path of a.jar.
     * If nothing is left, the default jar is used.
     */
    private static String[] getP1Jar(String[] args){
        final ArrayList<String> p1jars = new ArrayList<>();
        if(args.length>0){
            for (String s : args) {
                if (!s.startsWith("-D")) {
                    File p1jar = new File(s);
                    if (!p1jar.exists()) {
                        System.err.println("StrippedDownLauncher: [" + s + "] does not exist");
                    } else {
                        p1jars.add(p1jar.getAbsolutePath());
                    }
                }
            }

        }
        if(p1jars.isEmpty()){
            return DEFAULT_P1_JARS;
        } else {
            return p1jars.toArray(new String[p1jars.size()]);
        }

    }


    /**
     * ClassLoader.getResource returns null when the resource is absent.
     */
    private static URL getInternalResourceURL(String resource) {
        final ClassLoader cl = StrippedDownLauncher.class.getClassLoader();
        assert cl!=null;
        return cl.getResource(resource);
    }


    public static void main(String[] args) throws Exception {

        // A class loaded by the bootstrap loader reports a null loader. Without a loader there
        // would be no parent for the phase-1 loader and no way to find the internal resource.
        if (StrippedDownLauncher.class.getClassLoader() == null) {
            System.err.println("Failed to find a classloader");
            throw new Exception("Failed to find a classloader");
        }

        // Print all data we have
        System.out.println("StrippedDownLauncher Environment variables:\n" + System.getenv());

        System.out.println("StrippedDownLauncher System properties:\n" + System.getProperties());

        final String[] p1jar = getP1Jar(args);

        final CleverClassLoader classLoader =
                new CleverClassLoader(p1jar, StrippedDownLauncher.class.getClassLoader());

        classLoader.addURL(getInternalResourceURL(StrippedDownLauncher.DEFAULT_P1_1_FOLDER));

        classLoader.setName("P1ClassLoader");

        // This is set before the launch so that phase 1 code reads the flag as true.
        OriginsExposer.setPhase0Happened();

        // The full argument array goes on unchanged, including the jar paths and the -D entries.
        ClassLoaderUtils.launchInClassLoader(classLoader, "com.caldadex.fmk.autodeploy.bootstrap.phase1.BootstrapLauncher", args);

    }

}
