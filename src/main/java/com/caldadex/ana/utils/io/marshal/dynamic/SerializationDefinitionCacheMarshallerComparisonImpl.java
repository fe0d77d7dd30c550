/*
 * Builds and caches the list of field serializers used to read and write each class over a stream,
 * for a pair of local and remote marshaller definitions. redefine is the entry point. It waits
 * until changeUsageCount has brought the outstanding-usage count to zero, swaps in the remote
 * symbol table and clears every map. It then matches local and remote classes by marshalling index
 * and builds a SerializationDefinition for each remote class through handleFields and
 * createSeriaizationDefinition, giving remote classes with no local index a placeholder whose
 * serializers hold no Field. The lookup methods read these maps by local object class name, by
 * remote type index, and by symbol string or index, and create seeds a fresh cache by redefining a
 * generated local definition against itself.
 */
package com.caldadex.ana.utils.io.marshal.dynamic;

import com.caldadex.ana.utils.io.marshal.AbstractMarshallingTable;
import com.caldadex.ana.utils.io.marshal.GFIMarshalException;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicClass;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicEnumConstant;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicEnumDefinition;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicField;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicMarshallerDefinition;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicMarshallerDefinitionGenerator;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializer;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerBoolean;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerByte;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerChar;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerDouble;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerEnum;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerFloat;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerInt;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerLong;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerObject;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerShort;
import com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers.FieldSerializerString;
import com.caldadex.ana.utils.reflect.ClassUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this implementation of SerializationDefinitionCache pulls together instances of FieldSerializer
 * to determine the way to marshal objects based on the information that is held
 * in the MarshallerDefinitions that are supplied during the redefine call
 * 
 */
public class SerializationDefinitionCacheMarshallerComparisonImpl implements SerializationDefinitionCache {

    private static final Logger logger = LoggerFactory.getLogger(SerializationDefinitionCacheMarshallerComparisonImpl.class);

    /**
     * Per-thread hook: when the calling thread has set a dumper, redefine writes the incoming
     * local and remote definitions before rebuilding and the resulting remote definitions
     * afterwards; threads that never set it skip both dumps.
     */
    public static ThreadLocal<DynamicMarshallerDefFileDumper> emergencyDumper = new ThreadLocal<DynamicMarshallerDefFileDumper>();

    // Map<String, SerializationDefinition[]> - key is the full class name (java.lang.String)
    private Map<String, SerializationDefinition[]> mapOfDefsByName = new HashMap<String, SerializationDefinition[]>();

    // Map<Integer, SerializationDefinition> - key is the marshalling index found on the other side of the pipe
    private Map<Integer, SerializationDefinition> mapOfRemoteDefsByIndex = new HashMap<Integer, SerializationDefinition>();

    // Map<Integer, SerializationDefinition> - key is the marshalling index found on local side.
    private Map<Integer, SerializationDefinition> mapOfLocalDefsByIndex = new HashMap<Integer, SerializationDefinition>();

    // set of integers - which remote marshal indices match local classes we can't instaintiate
    private Set<Integer> setOfUnknownRemoteIndices = new HashSet<Integer>();

    /**
     * Count of stream reads in progress, moved through changeUsageCount; redefine blocks while it
     * is above zero so the maps are not cleared under a reader. Each increment must be paired with
     * a decrement, otherwise redefine keeps waiting.
     */
    public int outstandingSerializationUsages = 0;

    /**
     * Slots in each two-element array of mapOfDefsByName: the remote slot is filled under the
     * remote class name, the local slot only under a local name that differs from the remote one.
     */
    private final static int REMOTE_IND = 0;
    private final static int LOCAL_IND = 1;

    /**
     * Remote persistence symbols by position, with reverseRemoteSymbolTableLookup as the inverse;
     * both are rebuilt together by setWithRemoteTableSymbols. The table starts empty, so before
     * the first redefine every index lookup throws and every string lookup yields -1.
     */
    private String[] remoteSymbolTable = new String[0];
    private Map<String, Integer> reverseRemoteSymbolTableLookup = new HashMap<String, Integer>();

    @Override
    public int lookupRemoteIndexForString(String stringToLookup) {
        // Unknown strings map to -1 rather than null, so callers must test for a negative result.
        Integer retval = reverseRemoteSymbolTableLookup.get(stringToLookup);
        return retval == null ? -1 : retval.intValue();
    }

    @Override
    public String lookupRemoteStringForIndex(int index) {
        // A negative or too-large index raises ArrayIndexOutOfBoundsException, rewrapped with the
        // table length for context; e.g. index 4 against a table of length 3 reports both numbers.
        try {
            return remoteSymbolTable[index];
        } catch (Exception e) {
            throw new SerializationDefinitionException("caller asked for index ["
                    + index + "] which is not in the remoteSymbolTable which has length ["
                    + remoteSymbolTable.length + "]", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized SerializationDefinition lookupDefinitionByLocalObject(Object obj) {
        assert obj != null : "how can we pick a serializaiton def for a null object reference?";
        // Matching is by exact runtime class name, so a subclass instance only finds a definition
        // registered under its own name.
        String className = obj.getClass().getName();
        SerializationDefinition[] tmpArr = mapOfDefsByName.get(className);
        SerializationDefinition remoteDef = tmpArr == null ? null : tmpArr[REMOTE_IND];
        SerializationDefinition localDef = tmpArr == null ? null : tmpArr[LOCAL_IND];
        SerializationDefinition retval = null;
        // When both slots are filled the local slot wins. Example: local class a.B and remote
        // class a.C share index 5; redefine stores one definition under a.C in the remote slot and
        // under a.B in the local slot, so an a.B instance gets it through the local slot. An
        // unknown name or two empty slots return null.
        if (remoteDef == null) {
            if (localDef != null) {
                retval = localDef;
            }
        } else {
            if (localDef == null) {
                retval = remoteDef;
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("we detected 2 defintions for the object ["
                            + obj + "] class.  We will prefer the local def.");
                }
                retval = localDef;
            }
        }
        return retval;
    }

    @Override
    public SerializationDefinition lookupDefinitionByRemoteTypeIndex(int remoteObjectIndex) {
        // The local-index map only holds classes whose local name differs from the remote name,
        // and then the same definition sits under the same index in both maps, so the remote entry
        // usually decides.
        SerializationDefinition remoteDef = mapOfRemoteDefsByIndex.get(remoteObjectIndex);
        SerializationDefinition localDef = mapOfLocalDefsByIndex.get(remoteObjectIndex);

        SerializationDefinition retval = null;
        if (remoteDef == null) {
            if (localDef != null) {
                retval = localDef;
            }
        } else {
            if (localDef == null) {
                retval = remoteDef;
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("we detected 2 defintions for the remoteObjectIndex ["
                            + remoteObjectIndex + "] class.  We will prefer the remote def.");
                }
                retval = remoteDef;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("returning definition [" + retval
                    + "] for remoteObjectIndex [" + remoteObjectIndex + "]");
        }
        // With assertions disabled an unknown index returns null to the caller.
        assert retval != null : "retval is null for remoteObjectIndex ["
                + remoteObjectIndex + "]. misconfiguration?";
        return retval;
    }

    @Override
    public boolean isLocalClassMissingForRemoteIndex(int remoteIndex) {
        // True only for remote indices that redefine found with no local counterpart; their
        // definitions carry serializers with no local Field.
        boolean isIndexUnkown = setOfUnknownRemoteIndices.contains(remoteIndex);
        return isIndexUnkown;
    }

    @Override
    public synchronized void changeUsageCount(boolean increment) {
        if (increment) {
            outstandingSerializationUsages++;
        } else {
            outstandingSerializationUsages--;
        }
        // Wakes one thread waiting in redefine so it can recheck the count; notify needs this
        // monitor, which the synchronized method holds.
        notify();
    }

    /**
     * 
     * remove old defintions if there are any, and create new ones
     * 
     * @param localDef
     * @param remoteDef
     * @throws ClassNotFoundException
     * @throws GFIMarshalException
     */
    @Override
    public synchronized void redefine(DynamicMarshallerDefinition localDef, DynamicMarshallerDefinition remoteDef)
            throws ClassNotFoundException, GFIMarshalException {

        // Dumping happens before the equality check and the wait, so the inputs are captured even
        // if rebuilding later throws.
        if (emergencyDumper.get() != null) {
            emergencyDumper.get().dumpFile(localDef, "local", true);
            // When both arguments are the same object, as from create, only the local dump is
            // written.
            if (localDef != remoteDef) {
                emergencyDumper.get().dumpFile(remoteDef, "remote", false);
            }
        }

        boolean realRedefinition = true;

        // Equal definitions only set realRedefinition to false; the maps are still cleared and
        // rebuilt below.
        if (localDef.equals(remoteDef)) {
            realRedefinition = false;
            if (logger.isInfoEnabled()) {
                logger.info("local and remote are equal not a realRedefinition");
            }
        }

        // queisce -- wait for threads that are mid read of the stream to finish doing whatever
        // before we clear stuff out
        while (this.outstandingSerializationUsages > 0) {
            try {
                if (logger.isInfoEnabled()) {
                    logger.info("noticed [" + this.outstandingSerializationUsages
                            + "] outstaindding usages.  Will wait for them to stop");
                }
                // wait releases this monitor so changeUsageCount can run; the enclosing while loop
                // rechecks the count after every wake-up, spurious or not.
                wait();
            } catch (InterruptedException e) {
                // The interrupt is only logged and not restored, so redefine keeps waiting until
                // the count reaches zero.
                logger.info("somone's interrupting us");
            }
            if (logger.isInfoEnabled()) {
                logger.info("woken -- will test outstangind usage count, currently ["
                        + this.outstandingSerializationUsages + "]");
            }
        }
        // The remote symbol table is replaced only once no stream is mid read.
        setWithRemoteTableSymbols(localDef, remoteDef, realRedefinition);

        // From here every map is rebuilt from scratch; entries from the previous call never
        // survive, even for classes present in both calls.
        mapOfDefsByName.clear();
        mapOfRemoteDefsByIndex.clear();
        mapOfLocalDefsByIndex.clear();
        setOfUnknownRemoteIndices.clear();

        // next figure out which of the local classes correspond with the classes on the
        // remote side.
        Set<String> localClassNames = localDef.getMapOfNameToClass().keySet();

        Set<String> remoteClassNames = remoteDef.getMapOfNameToClass().keySet();

        Map<Integer, String> mapOfRemoteClassIndexToName = new HashMap<Integer, String>();
        Map<Integer, String> mapOfLocalClassIndexToName = new HashMap<Integer, String>();

        // Inverts the name-to-class maps so classes can be matched by marshalling index; if two
        // names in one definition share an index, only the one iterated last keeps it.
        for (String className : localClassNames) {
            DynamicClass tempClass = localDef.getMapOfNameToClass().get(className);
            mapOfLocalClassIndexToName.put(tempClass.getIndex(), className);
        }

        for (String className : remoteClassNames) {
            DynamicClass tempClass = remoteDef.getMapOfNameToClass().get(className);
            mapOfRemoteClassIndexToName.put(tempClass.getIndex(), className);
        }

        Set<Integer> localIndices = mapOfLocalClassIndexToName.keySet();
        Set<Integer> remoteIndices = mapOfRemoteClassIndexToName.keySet();

        // log info when the local has class marshal indices that are not present on the remote
        // side also.
        Set<Integer> localIndicesNotInRemote = new HashSet<Integer>(localIndices);
        // Local-only indices are logged and otherwise dropped; no definition is created for them.
        localIndicesNotInRemote.removeAll(remoteIndices);

        for (Integer index : localIndicesNotInRemote) {
            String tempClassName = mapOfLocalClassIndexToName.get(index);
            if (logger.isInfoEnabled()) {
                {
                    logger.info("we could not find a remote index for ["
                            + index + "] className [" + tempClassName
                            + "].  Obviously we do not expect "
                            + "to see objects of this type in any incoming streams"
                            + " and cannot be expected to write this to any outgoing ones.");
                }

            }
        }

        // create a placeholder marshal def for each remote index that has no local counterpart
        Set<Integer> remoteIndicesNotInlocal = new HashSet<Integer>(remoteIndices);
        // Remote-only classes get a placeholder built with no local class, so each field
        // serializer holds a null Field; the index is recorded for
        // isLocalClassMissingForRemoteIndex.
        remoteIndicesNotInlocal.removeAll(localIndices);
        for (Integer index : remoteIndicesNotInlocal) {
            String remoteClassName = mapOfRemoteClassIndexToName.get(index);
            DynamicClass unkownClass = remoteDef.getMapOfNameToClass().get(remoteClassName);
            SerializationDefinition dummyDef = createSeriaizationDefinition(null, null, unkownClass);
            SerializationDefinition[] defsForName = mapOfDefsByName.get(remoteClassName);
            if (defsForName == null) {
                // Two slots per name, addressed by REMOTE_IND and LOCAL_IND.
                defsForName = new SerializationDefinition[2]; // one for remote and one for local
                mapOfDefsByName.put(remoteClassName, defsForName);
            }
            defsForName[REMOTE_IND] = dummyDef;
            mapOfRemoteDefsByIndex.put(index, dummyDef);
            setOfUnknownRemoteIndices.add(index);
            if (logger.isInfoEnabled()) {
                logger.info("we could not find a local index for remote ["
                        + index + "] remoteClassName [" + remoteClassName + "]");
            }
        }

        Set<Integer> indicesInBoth = new HashSet<Integer>(localIndices);
        indicesInBoth.retainAll(remoteIndices);
        // Each index present in both definitions pairs one local class with one remote class,
        // possibly under different names.
        for (Integer index : indicesInBoth) {
            String localClassName = mapOfLocalClassIndexToName.get(index);
            DynamicClass lc = localDef.getMapOfNameToClass().get(localClassName);

            Class localClazz = null;
            try {
                // The local class must load here; a ClassNotFoundException aborts the rest of
                // redefine as a GFIMarshalException, after the maps were already cleared.
                localClazz = Class.forName(lc.getClassName());
            } catch (ClassNotFoundException cnfe) {
                throw new GFIMarshalException("could not find local class", cnfe);
            }

            String remoteClassName = mapOfRemoteClassIndexToName.get(index);
            DynamicClass rc = remoteDef.getMapOfNameToClass().get(remoteClassName);

            // look at the local class - check for compatible uids
            // also check that the marshaling indices are the same.
            if (logger.isDebugEnabled()) {
                logger.debug("index [" + index + "] is in both defs local name ["
                                + lc.getClassName() + "] localFieldCount ["
                                + lc.getFieldNamesInOrder().size() + "] remote name ["
                                + rc.getClassName() + "] renoteFieldCount ["
                                + rc.getFieldNamesInOrder().size());
            }

            long localUid = lc.getClassSerialUid();

            // The UNSERIALIZED_UID sentinel is only logged; it does not change how the class is
            // handled.
            if (localUid == DynamicMarshallerDefinitionGenerator.UNSERIALIZED_UID) {
                if (logger.isDebugEnabled()) {
                    logger.debug("local uid not set for class ["
                            + localClassName + "]");
                }
            }

            long remoteUid = rc.getClassSerialUid();

            // A uid mismatch is logged but not rejected; compatibility is decided field by field
            // in createSeriaizationDefinition, where a type mismatch does throw.
            if (remoteUid != localUid) {
                if (logger.isInfoEnabled()) {
                    logger.info("remote uid "
                                    + "["
                                    + remoteUid
                                    + "] does not match local uid ["
                                    + localUid
                                    + "]."
                                    + "  Either someone is blowing off the serailizable best practice or "
                                    + "intends for this class to be non-compatable.  Local class name ["
                                    + localClassName + "]");
                }
            }

            // Builds the serializer list in remote field order, with local Field handles for
            // fields present on both sides.
            SerializationDefinition serializationDefinition = handleFields(rc, lc, localClazz);

            // The definition is always registered under the remote class name and remote index,
            // since incoming streams identify classes by remote data.
            SerializationDefinition[] defArr = mapOfDefsByName.get(remoteClassName);
            if (defArr == null) {
                defArr = new SerializationDefinition[2];
                mapOfDefsByName.put(remoteClassName, defArr);
            }
            defArr[REMOTE_IND] = serializationDefinition;
            mapOfRemoteDefsByIndex.put(rc.getIndex(), serializationDefinition);

            // Same name: the remote slot already serves local objects through
            // lookupDefinitionByLocalObject, so no local entry is added.
            if (localClassName.equals(remoteClassName)) {
                continue;
            }
            logger.info("detected a name change." + " local [" + localClassName + "]"
                    + " remote [" + remoteClassName + "]");

            // Renamed class: the same definition is also placed in the local slot under the local
            // name and in the local-index map, so local objects of the renamed class can be
            // written.
            defArr = mapOfDefsByName.get(localClassName);
            if (defArr == null) {
                defArr = new SerializationDefinition[2];
                mapOfDefsByName.put(localClassName, defArr);
            }
            defArr[LOCAL_IND] = serializationDefinition;
            mapOfLocalDefsByIndex.put(index, serializationDefinition);
        } // indices in both loop

        // Collects the final definition for every remote index through the normal lookup and dumps
        // them as one list.
        if (emergencyDumper.get() != null) {
            List<SerializationDefinition> remoteList = new ArrayList<SerializationDefinition>();
            for (Integer remoteIndice : remoteIndices) {
                SerializationDefinition serializationDefinition = lookupDefinitionByRemoteTypeIndex(remoteIndice);
                remoteList.add(serializationDefinition);
            }
            emergencyDumper.get().dumpDefintion(remoteList, "resultingdef", false);
        }

    }

    /**
     * Rebuilds the remote symbol table used by lookupRemoteStringForIndex and
     * lookupRemoteIndexForString. Local symbols are read only to log which symbols each side
     * lacks; the stored table copies the remote array in its original order.
     */
    private void setWithRemoteTableSymbols(DynamicMarshallerDefinition localDef,
                    DynamicMarshallerDefinition remoteDef, boolean realRedefinition) {
        String[] localSymbols = localDef.getPersistanceSymbols();
        Map<String, Integer> localMapStringToIndex = new HashMap<String, Integer>();

        // If a symbol appears twice, the map keeps the later position; e.g. symbols [x, y, x] map
        // x to 2.
        for (int i = 0; i < localSymbols.length; i++) {
            String localSymbol = localSymbols[i];
            localMapStringToIndex.put(localSymbol, i);
        }

        String[] remoteSymbols = remoteDef.getPersistanceSymbols();
        Map<String, Integer> remoteMapStringToIndex = new HashMap<String, Integer>();

        for (int i = 0; i < remoteSymbols.length; i++) {
            String remoteSymbol = remoteSymbols[i];
            remoteMapStringToIndex.put(remoteSymbol, i);
        }

        Set<String> localSymNotInRemote = new HashSet<String>(localMapStringToIndex.keySet());
        localSymNotInRemote.removeAll(remoteMapStringToIndex.keySet());
        for (String missingSymbol : localSymNotInRemote) {
            logger.info("local symbol [" + missingSymbol + "] not found in remote table");
        }

        Set<String> remoteSymNotInLocal = new HashSet<String>(remoteMapStringToIndex.keySet());
        remoteSymNotInLocal.removeAll(localMapStringToIndex.keySet());
        for (String missingSymbol : remoteSymNotInLocal) {
            logger.info("remote symbol [" + missingSymbol + "] not found in local table");
        }
        // The old reverse lookup is cleared before refilling, so strings dropped from the remote
        // side now resolve to -1.
        reverseRemoteSymbolTableLookup.clear();

        this.remoteSymbolTable = new String[remoteSymbols.length];

        for (int i = 0; i < remoteSymbols.length; i++) {
            String remoteSymbol = remoteSymbols[i];
            this.remoteSymbolTable[i] = remoteSymbol;
            this.reverseRemoteSymbolTableLookup.put(remoteSymbol, i);
        }
    }

    /**
     * 
     * handle the fields that appeared in both the local and remote def classes. to do this we must:
     * 
     * <pre>
     * <ul>
     * 
     *  <li>assert that the marshal class index's are the same.
     *  <li>detect fields that appear in the remote def not on the local side and log them.
     *  <li>detect fields that appear in the local def not on the remote side and log them.
     *  <li>create the serialization definition for the class.
     * </ul>
     * </pre>
     * 
     * @param rc
     *            that remote dynamic class that was handed to us by the other side
     * @param lc
     *            the local dynamic class that was built to handle a corresponding java class at this side
     * @param localClazz
     *            the java class that we'll use with the class utils to handle setting field values
     *            which may or may not be allowed by the security manager locally.
     * @throws GFIMarshalException
     */
    private SerializationDefinition handleFields(DynamicClass rc, DynamicClass lc,
                    Class localClazz) throws GFIMarshalException {
        // The description is built once and reused in every log line below.
        String classComparePrettyPrint = createPrettyPrint(lc, localClazz, rc);
        // Differing marshalling indices throw rather than being remapped to each other.
        if (lc.getIndex() != rc.getIndex()) {
            String message = "class ["
                    + lc.getClassName() + "] is defined localy with index ["
                    + lc.getIndex() + "] and remotely with index [" + rc.getIndex()
                    + "].  Unfortunately, this case is no longer supported, so you"
                    + " must update one side or the other (most likely the local side).";
            throw new GFIMarshalException(message);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("marshal index same for class [" + lc.getClassName() + "] both ["
                                + lc.getIndex() + "]");

            }
        }

        Set<String> localFieldNames = lc.getMapOfNameToField().keySet();

        Set<String> remoteFieldNames = rc.getMapOfNameToField().keySet();

        // log fields that are local but not remote
        Set<String> localFieldNamesNotInRemote = new HashSet<String>(localFieldNames);
        // The local-only and remote-only field sets are only logged; createSeriaizationDefinition
        // handles the mismatch itself by giving remote-only fields a null Field and never visiting
        // local-only fields.
        localFieldNamesNotInRemote.removeAll(remoteFieldNames);
        for (String fieldName : localFieldNamesNotInRemote) {
            if (logger.isInfoEnabled()) {
                logger.info("local field not in remote [" + fieldName + "] "
                                + classComparePrettyPrint);
            }
        }

        // log fields that are remote but not local
        Set<String> remoteFieldNamesNotInLocal = new HashSet<String>(remoteFieldNames);
        remoteFieldNamesNotInLocal.removeAll(localFieldNames);
        for (String fieldName : remoteFieldNamesNotInLocal) {
            if (logger.isInfoEnabled()) {
                logger.info("remote field [" + fieldName + "] not in local definition."
                                + classComparePrettyPrint);
            }
        }

        Set<String> fieldNamesInBoth = new HashSet<String>(localFieldNames);
        fieldNamesInBoth.retainAll(remoteFieldNames);

        // begin a set of serialization actions for this class
        // The marshaller name is taken from the remote class.
        SerializationDefinition serializationDefinition = createSeriaizationDefinition(lc, localClazz, rc);

        return serializationDefinition;
    }

    /**
     * Given an instance of DynamicClass for both the localClass object and for the remoteClass definition,
     * generate an instance of SerializationDefinition.
     * 
     * @param localClass
     * @param localClazz
     * @param remoteClass
     */
    protected SerializationDefinition createSeriaizationDefinition(DynamicClass localClass,
                    Class localClazz, DynamicClass remoteClass) {
        // Name, index and marshaller name all come from the remote class, so the definition
        // describes the wire layout; localClass and localClazz may both be null, as for
        // placeholders built in redefine.
        SerializationDefinition serializationDefinition = new SerializationDefinition(
                        remoteClass.getClassName(),
                        remoteClass.getIndex(),
                        remoteClass.getMarshallerName());

        String classComparePrettyPrint = createPrettyPrint(localClass, localClazz, remoteClass);

        // Serializers are added in remote field order, which fixes the order fields are read and
        // written; local-only fields are never visited.
        for (String fieldName : remoteClass.getFieldNamesInOrder()) {
            DynamicField remoteClassField = remoteClass.getMapOfNameToField().get(fieldName);

            // we're doing a list walk over the remoteClass, so it must always be true that we find the field
            assert remoteClassField != null : "how can the field [" + fieldName
                            + "] not be in the remote config if it's referenced";

            DynamicField localClassField = null;
            if (localClass != null) {
                localClassField = localClass.getMapOfNameToField().get(fieldName);
                if (localClassField != null) {
                    // DynamicField.Type is an enum, so != compares constants by identity; any type
                    // mismatch on a shared field name throws and aborts redefine.
                    if (localClassField.getType() != remoteClassField.getType()) {
                        // fail hard here -- the types of the same properly named fields must match
                        throw new SerializationDefinitionException(
                                        "Detected type mismatch in ["
                                                        + remoteClass.getClassName()
                                                        + "] "
                                                        + " remote field ["
                                                        + remoteClassField.getFieldName()
                                                        + "] with type ["
                                                        + remoteClassField.getType()
                                                        + "] does not match local type ["
                                                        + localClassField.getType() + "]");
                    }
                }
            }

            Field field = null;
            // With no matching local field the serializer gets a null Field; the log fires only
            // when a local class exists, so placeholders produce no per-field lines.
            if (localClassField == null) {
                if (localClazz != null && logger.isInfoEnabled()) {
                    logger.info("field named [" + fieldName + "]"
                                    + " not found in local class " + classComparePrettyPrint);
                }
            } else {

                // we'll assume we'll find the field like we found the class.
                field = ClassUtils.getField(localClazz, fieldName);
                // setAccessible lets the serializer read and write the field even when it is
                // private.
                field.setAccessible(true);
            }

            DynamicField.Type type = remoteClassField.getType();
            FieldSerializer temp;
            // The serializer class is chosen from the remote type; each one gets the remote class
            // and field names plus the possibly null local Field.
            switch (type) {
                case BYTE:
                    temp = new FieldSerializerByte(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case SHORT:
                    temp = new FieldSerializerShort(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case CHAR:
                    temp = new FieldSerializerChar(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case INT:
                    temp = new FieldSerializerInt(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case LONG:
                    temp = new FieldSerializerLong(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case FLOAT:
                    temp = new FieldSerializerFloat(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case DOUBLE:
                    temp = new FieldSerializerDouble(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case STRING:
                    temp = new FieldSerializerString(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case BOOL:
                    temp = new FieldSerializerBoolean(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
                case ENUM:

                    // only this one field is serialized as an enumeration; other enums go through the object serializer
                        if (remoteClass.getClassName().equals("com.caldadex.ts.credit.data.api.GFIAffirmationDetailsImpl") && remoteClassField.getFieldName().equals("status")) {
                        // For that one class and field, a resolved local field is checked against
                        // both enum definitions; without a local field, an enum serializer with no
                        // constants is used.
                        if (field != null) {
                            temp = handleEnumerationField(remoteClass.getClassName(),
                                            remoteClassField.getDynamicEnumDefinition(),
                                            localClassField.getDynamicEnumDefinition(), field);
                        } else {
                            temp = new FieldSerializerEnum(remoteClass.getClassName(),
                                            remoteClassField.getFieldName(), field, null);
                        }
                    } else {
                        // Every other ENUM field falls back to the object serializer, like any
                        // type not listed in this switch.
                        temp = new FieldSerializerObject(remoteClass.getClassName(),
                                        remoteClassField.getFieldName(), field);
                    }
                    break;
                default:
                    temp = new FieldSerializerObject(remoteClass.getClassName(),
                                    remoteClassField.getFieldName(), field);
                    break;
            }
            // Actions accumulate in the remote field order walked above.
            serializationDefinition.addAction(temp);
        }
        return serializationDefinition;
    }

    /**
     * given that we found locally and remotely the same enum definition for this fieldname,
     * use the field information to create an actual FieldSerializerEnum.
     * 
     * @param className
     * @param remoteEnumDefinition
     * @param localEnumDefinition
     * @param field
     */
    protected FieldSerializer handleEnumerationField(String className,
                    DynamicEnumDefinition remoteEnumDefinition, DynamicEnumDefinition localEnumDefinition,
                    Field field) {
        // Callers reach this only with a resolved local field, whose name becomes part of any
        // error message.
        assert field != null : "field must not be null";
        String fieldName = field.getName();

        // first, if the def's are not equal, cry about it
        if (!remoteEnumDefinition.equals(localEnumDefinition)) {
            // First check: the enum definitions carried by the remote and local DynamicFields must
            // be equal.
            throw new SerializationDefinitionException(className + fieldName + " abstracted definitions differ");
        }
        // there was obviously the same number of enum values remotely and locally, or
        // the def's would not have been equal.  Therefore, we'll create the def from the
        // enum found on the field, and compare it against the def.
        // if they differ then we don't support the enum.

        Enum[] enumValuesFoundLocally = (Enum[]) field.getType().getEnumConstants();
        String localTypeName = field.getType().getName();
        // Second check: rebuild a definition from the enum class actually loaded on this side, one
        // constant per value with its ordinal and name, so a stale local definition cannot hide a
        // change; e.g. constants A and B yield (0, A) and (1, B).
        DynamicEnumDefinition localEnumDefFromField = new DynamicEnumDefinition(localTypeName);
        for (int i = 0; i < enumValuesFoundLocally.length; i++) {
            Enum anEnum = enumValuesFoundLocally[i];
            DynamicEnumConstant dec = new DynamicEnumConstant(anEnum.ordinal(), anEnum.name());
            localEnumDefFromField.addEnumConstant(dec);
        }

        if (!remoteEnumDefinition.equals(localEnumDefFromField)) {
            throw new SerializationDefinitionException(className + fieldName + " abstract definiations differ from local from field");
        }

        // The serializer receives the local constants array in declaration order, which matches
        // their ordinals.
        FieldSerializer temp = new FieldSerializerEnum(className, fieldName, field,
                        enumValuesFoundLocally);

        return temp;
    }

    /**
     * @param localClass
     * @param localClazz
     * @param remoteClass
     */
    private String createPrettyPrint(DynamicClass localClass, Class localClazz, DynamicClass remoteClass) {
        // Produces one line for log messages, writing null for absent classes and n/a for a
        // missing remote index; e.g. a placeholder for remote class x.Y at index 7 gives
        // localclassname [null] localrealclassname [null] remoteclassname [x.Y] remoteindex [7].
        StringBuffer sb = new StringBuffer();
        sb.append("localclassname [");
        if (localClass != null) {
            sb.append(localClass.getClassName());
        } else {
            sb.append("null");
        }
        sb.append("] localrealclassname [");
        if (localClazz != null) {
            sb.append(localClazz.getName());
        } else {
            sb.append("null");
        }
        sb.append("] remoteclassname [");
        if (remoteClass != null) {
            sb.append(remoteClass.getClassName());
        } else {
            sb.append("null");
        }
        sb.append("] remoteindex [");

        if (remoteClass != null) {
            sb.append(remoteClass.getIndex());
        } else {
            sb.append("n/a");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * factory method to create the serialization definition instance.
     * 
     * @param pt
     * @return
     * @throws Exception
     */
    public static SerializationDefinitionCacheMarshallerComparisonImpl create(AbstractMarshallingTable pt) throws Exception {
        // Generates the local definition from the marshalling table and passes it as both sides,
        // so every class index is in both, no placeholders are created and no name changes are
        // detected.
        SerializationDefinitionCacheMarshallerComparisonImpl serializationDefinitionCache = new SerializationDefinitionCacheMarshallerComparisonImpl();
        DynamicMarshallerDefinitionGenerator marshallerDefGenerator = new DynamicMarshallerDefinitionGenerator();
        DynamicMarshallerDefinition localDef = marshallerDefGenerator.generateSimpleMarshaller(pt);
        serializationDefinitionCache.redefine(localDef, localDef);
        return serializationDefinitionCache;
    }

}
