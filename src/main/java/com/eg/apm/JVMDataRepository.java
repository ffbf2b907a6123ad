package com.eg.apm;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public final class JVMDataRepository {

    /**
     * Maps compositeObjID to a table that maps entity name to its ArrayList. Hashtable rejects
     * null keys and values.
     */
    public final static Hashtable dataTable = new Hashtable();

    private static final Hashtable jvmPropsTable = new Hashtable();

    public static Logger logger = JavaBTMLogger.btmLogger;
    protected static String loggerDispStr = "[JVMDataRepository]";

    private JVMDataRepository() {

    }

    /*
     * This method is used to set the JVM data into the repository.
     * 
     * Data is stored in the JVMDataTage as key and value. In the repository, it stores like, <JVM_component_ID, <EntityName ,
     * Offloaded_JVMData> >
     */
    public static void setData(String compositeObjID, Hashtable data) {

        // Keys must be Strings and values ArrayLists, or the casts below throw.
        Set set = data.keySet();

        Iterator it = set.iterator();
        String entity;
        ArrayList currList;
        Hashtable entityTable;

        while (it.hasNext()) {

            entity = (String) it.next();
            currList = (ArrayList) data.get(entity);

            // A component's existing entity table is merged into, not replaced. A new list for the
            // same entity overwrites the old one, and other entities are kept.
            synchronized (dataTable) {
                if (dataTable.containsKey(compositeObjID)) {

                    entityTable = (Hashtable) dataTable.get(compositeObjID);
                    entityTable.put(entity, currList);

                } else {

                    entityTable = new Hashtable();
                    entityTable.put(entity, currList);
                    dataTable.put(compositeObjID, entityTable);

                }
            }
        }

        if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
            if (logger.isTraceEnabled()) {

                logger.trace("{} {} JVM data added into repository : {}", loggerDispStr, compositeObjID, data);

            }
        }
    }

    /*
     * This method is used to delete data from the JVM repository.
     * 
     * Parameter - componentID Return - void
     */
    public static void clearData(String componentID) {
        try {
            if (componentID != null) {
                // Drops every entity for the component. jvmPropsTable is left untouched.
                dataTable.remove(componentID);
            }
        } catch (Exception e) {
            logger.warn("{} {} Unable to clear data for JVM data repository : {}", loggerDispStr, componentID);
        }
    }

    /*
     * This method is used to get data from the JVM repository.
     * 
     * Parameters :
     * 
     * 1. componentID 2. entity - entity name
     * 
     * Return Arraylist
     */
    public static ArrayList getData(String compositeObjID, String entity) {

        ArrayList currList = null;

        // Components not registered for offload always get null here.
        if (!APMComponentIDRepository.isOffloadComponentID(compositeObjID)) {

            logger.info("{}  This Component {} data not available in JAR mode repository . Ensure JAR mode running or Please enable JMX mode for this component. Entity : {} ", loggerDispStr, compositeObjID, entity);
            return currList;
        }

        Hashtable entityTable;

        if (dataTable.containsKey(compositeObjID)) {

            entityTable = (Hashtable) dataTable.get(compositeObjID);

            if (entityTable.containsKey(entity)) {
                // Data is read once. A second call returns null until setData supplies the entity
                // again, while the component's now-empty table stays in place.
                currList = (ArrayList) entityTable.remove(entity); // Once data retrieved, it needs to be removed from repository.
            }
        }

        if (currList != null) {
            if (logger.isTraceEnabled()) {
                logger.trace("{} {} JVM data retrived from repository : {}", loggerDispStr, compositeObjID, currList.size());
            }
        }
        return currList;

    }

    /*
     * JVM new properties available 
     */
    public static void registerJvmNewProps(String compositeObjID, Hashtable props) {
        logger.debug("{}  {}={} registered in Agent jvmPropsTable   ", loggerDispStr, compositeObjID, props);
        jvmPropsTable.put(compositeObjID, props);
    }

    /*
     * Removes hashtable data container
     */
    public static void unregisterJvmProps(String compositeObjID) {
        logger.debug("{} {} Props Unregistered in Agent jvmPropsTable   ", loggerDispStr, compositeObjID);
        jvmPropsTable.remove(compositeObjID);
    }

    /**
     * Reading does not remove the entry. It stays available until unregisterJvmProps is called.
     */
    public static Hashtable getNewJvmProps(String compositeObjID) {
        return (Hashtable) jvmPropsTable.get(compositeObjID);
    }

    public static boolean isNewJvmPropsAvailable(String compositeObjID) {
        boolean isAvailable = false;
        if (jvmPropsTable.containsKey(compositeObjID)) {
            isAvailable = true;
        }
        return isAvailable;
    }
}
