/*
 * Builds a DynamicMarshallerDefinition from a marshalling table. It first completes the table,
 * then copies its symbols into the definition. It then turns each non-null marshaller slot into a
 * DynamicClass that records the slot index, the wrapped class name, the marshaller's class name
 * and the serialVersionUID. Fields of non-enum classes are mapped from their declared Java types
 * to DynamicField kinds, and enum-typed fields also record every constant's ordinal and name.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.classdef;

import com.caldadex.ana.utils.io.marshal.AbstractMarshaller;
import com.caldadex.ana.utils.io.marshal.AbstractMarshallingTable;
import com.caldadex.ana.utils.io.marshal.GFIObjectIO;
import com.caldadex.ana.utils.reflect.ClassUtils;
import com.caldadex.ana.utils.text.StringUtils;

import java.io.ObjectStreamClass;
import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicMarshallerDefinitionGenerator {
    private static final Logger logger = LoggerFactory.getLogger(DynamicMarshallerDefinitionGenerator.class);

    /** conventional value used when no serialVersionUID could be looked up for a class.
     * the value here is not allowed to be used for check compatibility or anything but just informative.
     */
    public static final long UNSERIALIZED_UID = -9999999999L;

    public DynamicMarshallerDefinition generateSimpleMarshaller(AbstractMarshallingTable marshallingTable){

        if(logger.isInfoEnabled()){
            logger.info("to make sure symbols are created, calling complete on marshalling table ["+marshallingTable+"]");
        }

        // complete() runs before the table is read so that getClasses and getSymbols return the
        // completed marshaller array and symbol list.
        marshallingTable.complete();
        AbstractMarshaller[] marshaller = marshallingTable.getClasses();
        String[] persistanceSymbols = marshallingTable.getSymbols();

        DynamicMarshallerDefinition retval = new DynamicMarshallerDefinition();
        if(persistanceSymbols != null){
            /** must be call before other methods in marshaller definition to avoid the hash value being compute and values being wrong
             */
            retval.setPersistanceSymbols(persistanceSymbols);
            for (int i = 0; i < persistanceSymbols.length; i++) {
                String persistanceSymbol = persistanceSymbols[i];
                if(logger.isDebugEnabled()){
                    logger.debug("symbol ["+persistanceSymbol+"] at index ["+i+"]");
                }
            }
        }else{
            // A null symbol array is replaced by an empty one, so the definition always holds a
            // non-null array for its hash generation and for getPersistanceSymbols.
            retval.setPersistanceSymbols(StringUtils.emptyArray__);
        }

        logger.info("dumped symbols count [" + retval.getPersistanceSymbols().length + "]");

        // The array position i becomes the class index. Null slots are skipped, so indices can
        // have gaps: slots 0 and 2 filled give classes with indices 0 and 2 and no class with
        // index 1.
        for(int i = 0; i < marshaller.length; i++){
            AbstractMarshaller abstractMarshaller = marshaller[i];
            if(abstractMarshaller == null){
                continue;
            }

            Class wrappedClass = abstractMarshaller.getForClass();
            boolean isEnum = wrappedClass.isEnum();

            long serialUid = UNSERIALIZED_UID;
            // ObjectStreamClass.lookup returns null for classes that are not Serializable, and in
            // that case serialUid keeps UNSERIALIZED_UID.
            ObjectStreamClass tempOsc = ObjectStreamClass.lookup(wrappedClass);
            if(tempOsc != null){
                serialUid = tempOsc.getSerialVersionUID();
            }

            DynamicClass dynamicClass = new DynamicClass(i, wrappedClass.getName(),abstractMarshaller.getClass().getName(), serialUid);

            // Enum classes get an empty field map here, because their constants are recorded on
            // each field that uses the enum.
            if(isEnum){
                logger.warn("adding no fields for enum [" + dynamicClass.getClassName() +"].  Should be handled only on field level.  Should it be in the table?");
            }else{
                addAllFields(wrappedClass, dynamicClass);
            }

            retval.add(dynamicClass);
        }

        return retval;
    }

    /**
     * Position j in the array returned by generateSerializableFieldsOrderedByName becomes the
     * field index. DynamicClass keys fields by name, so a later field with an already seen name
     * replaces the earlier entry.
     */
    private void addAllFields(Class wrappedClass, DynamicClass dynamicClass){
        Field[] ftemp = ClassUtils.getAllFields( wrappedClass);
        Field[] f = GFIObjectIO.generateSerializableFieldsOrderedByName(ftemp);

        for(int j = 0; j < f.length; j ++){
            Field field = f[j];

            Class type = field.getType();
            DynamicField dynamicField;
            // The checks compare exact Class objects, so only primitives and String get specific
            // kinds. Boxed types such as Integer, as well as arrays, fall through to OBJECT.
            if(type == byte.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.BYTE, null);
            }else if(type == short.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.SHORT, null);
            }else if(type == char.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.CHAR, null);
            }else if(type == int.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.INT, null);
            }else if(type == long.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.LONG, null);
            }else if(type == float.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.FLOAT, null);
            }else if(type == double.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.DOUBLE, null);
            }else if(type == boolean.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.BOOL, null);
            }else if(type == String.class){
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.STRING, null);
            }else if(type.isEnum()){
                String typeName = type.getName();

                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.ENUM, typeName);
                // Each constant is stored with its ordinal and name in declaration order, so enum
                // {RED, GREEN} adds (0, RED) and then (1, GREEN).
                Enum[] enumConsts = (Enum[]) type.getEnumConstants();
                for(int i = 0; i < enumConsts.length; i++){
                    Enum enumConst = enumConsts[i];
                    DynamicEnumConstant enumConstant = new DynamicEnumConstant(enumConst.ordinal(), enumConst.name());
                    dynamicField.getDynamicEnumDefinition().addEnumConstant(enumConstant);
                }
            }else{
                dynamicField = new DynamicField(j, field.getName(), DynamicField.Type.OBJECT, null);
            }

            dynamicClass.add(dynamicField);
        }
    }


}
