/*
 * Writes plain-text debug dumps of serialization layouts to files: dumpDefintion lists each
 * SerializationDefinition with its remote index followed by its field serializers, while dumpFile
 * lists a DynamicMarshallerDefinition's classes in sorted order with their fields, then its symbol
 * table. Both methods share the counter field, which prefixes every file name so successive dumps
 * can be told apart. I/O and other failures are logged and swallowed, so callers never see an
 * exception from a dump.
 */
package com.caldadex.ana.utils.io.marshal.dynamic;

import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicClass;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicField;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicMarshallerDefinition;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debugging class just dumps a file of what it sees
 *
 */
public class DynamicMarshallerDefFileDumper {
    /**
     * Log output appears under SerializationDefinitionCacheMarshallerComparisonImpl's logger name
     * rather than this class's.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(com.caldadex.ana.utils.io.marshal.dynamic.SerializationDefinitionCacheMarshallerComparisonImpl.class);
    /**
     * Shared by both dump methods and only ever increased.
     */
    int counter = 0;
    private File baseFile = null;

    public DynamicMarshallerDefFileDumper(File baseFile) {
        this.baseFile = baseFile;
    }

    public DynamicMarshallerDefFileDumper() {
    }

    /**
     * For the "SerializationActions" type dumps
     */
    public void dumpDefintion(List<SerializationDefinition> defs, String filename, boolean incrementCounter) {

        // When incrementCounter is false the previous number is reused, so a second dump with the
        // same filename overwrites the first.
        if (incrementCounter) {
            counter++;
        }

        PrintStream pw = null;
        try {

            // without a base directory the file goes to the working directory
            File file = null;
            if (baseFile == null) {
                if (logger.isInfoEnabled()) {
                    logger.info("workign dir is: " + System.getProperties().get("user.dir"));
                }
                // The name is the counter followed by the filename, e.g. counter 3 and "defs" give
                // 3defs.txt.
                file = new File(counter + "" + filename + ".txt");
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info(baseFile + " exists: " + baseFile.exists());
                }
                file = new File(baseFile, counter + "" + filename + ".txt");
            }
            FileOutputStream fw = new FileOutputStream(file);
            // Closing pw in the finally block also closes the underlying FileOutputStream.
            pw = new PrintStream(fw);

            for (SerializationDefinition def : defs) {
                // Each definition prints as its class name and remote index, then one indented
                // line per serializer in action order, using the serializer's toString.
                pw.println(def.getClassName() + " " + def.getRemoteIndex());
                List<FieldSerializer> actions = def.getListOfActions();
                for (FieldSerializer serializer : actions) {
                    pw.println("  " + serializer);
                }
            }

        } catch (Exception e) {
            // Any exception, such as a missing directory or a null list, is only logged, leaving a
            // partial file or none.
            logger.error("could not write file", e);
        } finally {
            if (pw != null) {
                pw.close();
            }

        }

    }

    /**
     * For the "DynamicUtilModel" type dumps.
     */
    public void dumpFile(DynamicMarshallerDefinition defToDump, String filename, boolean incrementCounter) {

        if (incrementCounter) {
            counter++;
        }

        PrintStream pw = null;
        try {

            if (logger.isInfoEnabled()) {
                logger.info("workign dir is: " + System.getProperties().get("user.dir"));
            }
            // Unlike dumpDefintion, this always resolves against the working directory and does
            // not use baseFile.
            File file = new File(counter + "" + filename + ".txt");
            FileOutputStream fw = new FileOutputStream(file);
            pw = new PrintStream(fw);

            List<String> listOfClassNames = new ArrayList<String>(defToDump.getMapOfNameToClass().keySet());
            // Sorting the names keeps the class section in the same order across runs, whatever
            // the map's iteration order.
            Collections.sort(listOfClassNames);

            pw.println("-----classes");
            for (String className : listOfClassNames) {
                DynamicClass dynamicClass = defToDump.getMapOfNameToClass().get(className);
                pw.println(" " + className + " " + dynamicClass);
                List<String> fieldNames = dynamicClass.getFieldNamesInOrder();
                for (String fieldName : fieldNames) {
                    // Fields are printed in the class's field order, each looked up by name in its
                    // field map; a name missing from the map prints as null.
                    DynamicField dynamicField = dynamicClass.getMapOfNameToField().get(fieldName);
                    pw.println("  " + fieldName + " " + dynamicField);
                }
            }

            pw.println("-----symbols");
            String[] persistanceSymbols = defToDump.getPersistanceSymbols();
            for (int i = 0; i < persistanceSymbols.length; i++) {
                String persistanceSymbol = persistanceSymbols[i];
                // Each symbol is printed with its array index, e.g. sym[0][name].
                pw.println(" sym[" + i + "][" + persistanceSymbol + "]");

            }

        } catch (Exception e) {
            logger.error("could not write file", e);
        } finally {
            if (pw != null) {
                pw.close();
            }

        }

    }

}
