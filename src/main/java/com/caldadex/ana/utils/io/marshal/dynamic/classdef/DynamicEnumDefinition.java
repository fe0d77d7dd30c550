/*
 * Stores how one enum type is persisted: its type name plus a list of constants that callers
 * append one by one. Two definitions are equal only when their constant lists match after sorting
 * and their type names match. Any mismatch found during comparison is logged.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.classdef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * defines how an enumeration is serialized/persisted. (used by field)
 */
public class DynamicEnumDefinition implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(DynamicEnumDefinition.class);
    private static final long serialVersionUID = -1L;
    private String enumTypeName;
    private List<DynamicEnumConstant> listOfEnumConstants = new ArrayList<DynamicEnumConstant>();

    public DynamicEnumDefinition(final String enumTypeName) {
        this.enumTypeName = enumTypeName;
    }

    public void addEnumConstant(final DynamicEnumConstant toAdd) {
        listOfEnumConstants.add(toAdd);
    }

    public List<DynamicEnumConstant> getListOfEnumConstants() {
        return listOfEnumConstants;
    }

    public String getEnumTypeName() {
        return enumTypeName;
    }

    /**
     * Sorts both lists in place before comparing, so this reorders the other definition's list as
     * well as this one. The sort depends on the natural ordering of DynamicEnumConstant. A length
     * mismatch returns false at once. Otherwise every unequal pair is collected into one warning
     * instead of stopping at the first. For example, local [(0,A),(1,B)] against other
     * [(0,A),(1,C)] yields a single "diff" entry and returns false.
     */
    protected boolean isListEqual(List<DynamicEnumConstant> otherList){
        boolean retval = true;
        Collections.sort(listOfEnumConstants);
        Collections.sort(otherList);
        if(listOfEnumConstants.size() != otherList.size()){
            logger.warn(" enumerations differ in length local [" +listOfEnumConstants.size() + "] other [" + otherList.size() + "]");
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < listOfEnumConstants.size(); i++) {
            DynamicEnumConstant loc = listOfEnumConstants.get(i);
            DynamicEnumConstant rem = otherList.get(i);
            if(!loc.equals(rem)){
                sb.append("diff [" + loc + "] vs [" + rem + "] ");

            }
        }
        if(sb.length() != 0){
            logger.warn(sb.toString());
            retval = false;
        }

        return retval;
    }
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final DynamicEnumDefinition that = (DynamicEnumDefinition) o;

       // The constant lists are checked before the type name, so a list mismatch is logged even
       // when the names also differ.
       if(!isListEqual(that.listOfEnumConstants)){
           if(logger.isInfoEnabled()){
               logger.info("enum definition are not equal. this [" + listOfEnumConstants + "] that [" + that.listOfEnumConstants + "]");
           }
           return false;
       }
        if (enumTypeName != null ? !enumTypeName.equals(that.enumTypeName) : that.enumTypeName != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = enumTypeName != null ? enumTypeName.hashCode() : 0;
        result = 31 * result + (listOfEnumConstants != null ? listOfEnumConstants.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DynamicEnumDefinition{" +
                "enumTypeName='" + enumTypeName + '\'' + ", listOfEnumConstants=" + listOfEnumConstants + '}';
    }
}
