package com.caldadex.ana.utils.io.marshal.dynamic.classdef;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the consolidation of marshaller, symbols, field declarations, enumerations into a unique definition object.
 *
 *
 * This definition can be computed and used to deserialize object or if shared and loaded at construction can be used to
 * serialize objects.
 *
 */
public class DynamicMarshallerDefinition implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(DynamicMarshallerDefinition.class);
    /** marks the hash value as not yet computed
     */
    private static final int DEFAULT_VALUE = -1;

    private Map<String, DynamicClass> mapOfNameToClass = new TreeMap<String, DynamicClass>();
    /** a value that can be used to avoid reloading or validate if in sync
     */
    private int hashValue = DEFAULT_VALUE;

    private static final long serialVersionUID = -1100393454526293924L;

    private String[] persistanceSymbols = new String[0];

    public DynamicMarshallerDefinition() {
        super();
    }

    /**
     * A class with the same name replaces the earlier entry. This does not reset the cached hash;
     * call invalidateHashValue if getHashValue has already run.
     */
    public void add(final DynamicClass dynamicClass) {
        mapOfNameToClass.put(dynamicClass.getClassName(), dynamicClass);
    }
    /** should it be public??? this is surely confusing information to user except for debugging
     * @see #getHashValue()
     */
    public int generateHashCode(){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < persistanceSymbols.length; i++) {
            String persistanceSymbol = persistanceSymbols[i];
            if(logger.isDebugEnabled()){
                logger.debug("add symbol [" + persistanceSymbol + "]");
            }
            sb.append(persistanceSymbol);
        }

        for (Map.Entry<String, DynamicClass> entry : mapOfNameToClass.entrySet()) {
            DynamicClass value = entry.getValue();
            sb.append(value.getClassName());
            sb.append(value.getIndex());
            if(logger.isDebugEnabled()){
                logger.debug("add index ["+value.getIndex()+ "] class ["+value.getClassName() + "]");
            }

            for (Map.Entry<String, DynamicField> fieldEntry : value.getMapOfNameToField().entrySet()) {
                DynamicField tempField = fieldEntry.getValue();
                sb.append(tempField.getFieldName());
                sb.append(tempField.getIndex());

                if(logger.isDebugEnabled()){
                    logger.debug("add index ["+tempField.getIndex()+ "] field ["+tempField.getFieldName() + "]");
                }
            }
        }
        int tempHashValue = sb.toString().hashCode();
        if(logger.isInfoEnabled()){
            logger.info("count(symbols)=" + persistanceSymbols.length + ", count(classes)="+mapOfNameToClass.size() + " has hash ["+tempHashValue + "]");
        }

        return tempHashValue;
    }



    /**
     * Returns the live map, so changes made through it also bypass the cached hash.
     */
    public Map<String, DynamicClass> getMapOfNameToClass() {
        return mapOfNameToClass;
    }

    /** should be called when something changes (class is add to map, symbol facet (name, type, index changes))
     */
    public void invalidateHashValue(){
        hashValue = DEFAULT_VALUE;
    }

    public int getHashValue() {
        if(hashValue == DEFAULT_VALUE){
            hashValue = generateHashCode();
        }
        return hashValue;
    }

    public String[] getPersistanceSymbols() {
        return persistanceSymbols;
    }

    /** should not really be used but created while creating index list for now
     * @param persistanceSymbols
     */
    public void setPersistanceSymbols(final String[] persistanceSymbols) {
        this.persistanceSymbols = persistanceSymbols;
    }

    @Override
    public String toString() {
        return "DynamicMarshallerDefinition{" +
            "mapOfNameToClass=" + mapOfNameToClass + ", hashValue=" + hashValue + ", persistanceSymbols="
                + (persistanceSymbols == null ? null : Arrays.asList(persistanceSymbols)) + '}';
    }
}
