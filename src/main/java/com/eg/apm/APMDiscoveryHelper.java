/*
 * Records Java application servers found by APM discovery into a discovery ini file, and keeps an
 * in-memory set of GUIDs already handled. Discovery maps arrive at storeAutoDiscoveryDetails,
 * which takes each field from request data before startup data and resolves a component type. It
 * then calls storeBtmComponentDetails, which builds a component id such as host:port:type,
 * collects IniHelper entries and writes them through storeToIni. Components without a port can get
 * a synthetic port from a counter that is persisted in a second ini file and loaded when the class
 * initializes. The ini writes, the port counter and the discovered-GUID set share one lock,
 * apmSync.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.IniHelper;
import com.eg.jtm.BTMConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * APMDiscoveryHelper- store the discovery info into format based ini file
 * for further processing.
 *
 *This class internally uses other 2 utility classes named as APMComponentIDRepository
 * and APMDiscoveryLogger for storing the ids and write logs into corresponding logs.
 */


public class APMDiscoveryHelper {
    protected static final String loggerDispStr = "[APMDiscoveryHelper]";

    /**
     * A new String object rather than a literal, so this monitor belongs to this class alone and
     * code that locks on the interned "apmSync" literal cannot contend with it. It guards the port
     * map and counter, the discovered set and every ini write made here.
     */
    private static final String apmSync=new String("apmSync");

    /**
     * Maps a component GUID to the synthetic port already given to it, so a GUID seen again gets
     * the same port back. readCustomPortsFromIni replaces the whole map; after that it is changed
     * only under apmSync.
     */
    private static HashMap customPortForDiscoveredComponents = new HashMap();
    /**
     * Highest synthetic port handed out so far. The next new GUID gets this value plus one, so
     * with the 7011 default the first one receives 7012.
     */
    private static  int lastUsedCustomPort = 7011;

    /**
     * GUIDs whose discovery has been fully recorded. Membership makes later discoveries for the
     * same GUID skip the ini writes. Every access goes through apmSync except getDiscoveredList.
     */
    private static final TreeSet fullyDiscoveredContainerIds = new TreeSet();
    /**
     * Joins the fields of a stored discovery value, for example name#~#scheme#~#ip#~#port#~#date.
     */
    private static final String separatorString = "#~#";
    private static final String EG_APM_DISCOVERY_INI=EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH;

    /**
     * Every key maps to itself, so a lookup works as a membership test. A listed server name
     * passes through unchanged, and any other name yields null, which sends type resolution on to
     * APMUtils.getServerType.
     */
    private static final HashMap<String, String> CONTAINER_NAME_MAPPINGS = new HashMap<String, String>();

    static {
        CONTAINER_NAME_MAPPINGS.put("Tomcat_server", "Tomcat_server");
        CONTAINER_NAME_MAPPINGS.put("JBoss_server", "JBoss_server");
        CONTAINER_NAME_MAPPINGS.put("JBoss_AS_server", "JBoss_AS_server");
        CONTAINER_NAME_MAPPINGS.put("WildFly", "WildFly");
        CONTAINER_NAME_MAPPINGS.put("WebLogic_server", "WebLogic_server");
        CONTAINER_NAME_MAPPINGS.put("WebSphere_server", "WebSphere_server");
        CONTAINER_NAME_MAPPINGS.put("GlassFish_server", "GlassFish_server");
        CONTAINER_NAME_MAPPINGS.put("IBMWLP", "IBMWLP");
        CONTAINER_NAME_MAPPINGS.put("Java_virtual_machine", "Java_virtual_machine");
        CONTAINER_NAME_MAPPINGS.put("Atlassian_Confluence", "Atlassian_Confluence");
        CONTAINER_NAME_MAPPINGS.put("eG_Manager", "eG_Manager");

        // Static initialization runs in textual order, so this call comes after the 7011
        // initializer and the empty map above. If this block moved above those fields, their
        // initializers would overwrite the values read from the file.
        readCustomPortsFromIni();
    }

    /**
     * Loads the GUID-to-port map and the last used port from the custom discovery ini. The port
     * comes from LAST_CUSTOM_PORTS_USED_FOR_DISCOVERY/Port if set, else from
     * APM_DISCOVERY/Custom_Port_For_AutoManage in the agent APM ini, else 7011.
     */
    private static void readCustomPortsFromIni() {
        try {
            IniFile customPortIni = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_CUSTOM);
            String[] customPortData = customPortIni.getLinesUnderSubject("CUSTOM_PORTS_USED_FOR_DISCOVERY");
            customPortForDiscoveredComponents = getLinesAsMap(customPortData);
            int lastUsedCustomPortFromIni = getPort(customPortIni,"LAST_CUSTOM_PORTS_USED_FOR_DISCOVERY","Port");
            // Zero means the entry was missing, empty or not a number, because getPort returns 0
            // in all three cases.
            if (lastUsedCustomPortFromIni > 0) {
                lastUsedCustomPort = lastUsedCustomPortFromIni;
            } else {
                IniFile apmIni = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_FILEPATH);
                int lastUsedCustomPortFromApmIni = getPort(apmIni,"APM_DISCOVERY","Custom_Port_For_AutoManage");
                lastUsedCustomPort = lastUsedCustomPortFromApmIni > 0 ? lastUsedCustomPortFromApmIni:7011;
            }
            APMDiscoveryLogger.discoveryLogger.info("{} customPortForDiscoveredComponents - {} ",loggerDispStr,customPortForDiscoveredComponents);
            APMDiscoveryLogger.discoveryLogger.info("{} lastUsedCustomPort - {} ",loggerDispStr,lastUsedCustomPort);
        } catch (Exception e) {
            // A failure here leaves lastUsedCustomPort at whatever it held, and the map possibly
            // already replaced; class loading still completes.
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while retriving custom port data !!...{} ",loggerDispStr,e);
        }
    }

    /**
     * Splits each line at its first "=" and trims both sides, so "k = a=b" becomes key "k" with
     * value "a=b". A later duplicate key overwrites an earlier one, and null or empty input
     * returns an empty map.
     */
    public static HashMap getLinesAsMap(String[] lines) {
        HashMap linesAsMap = new HashMap();
        try {
            if (lines != null && lines.length > 0) {
                for (int tempIndex = 0; tempIndex < lines.length; tempIndex++) {
                    String line = lines[tempIndex];
                    int separatorIndex = line.indexOf("=");
                    // Lines with no "=" are skipped. A line starting with "=" gives an empty key.
                    if (separatorIndex >= 0) {
                        String key = line.substring(0, separatorIndex);
                        String value = line.substring(separatorIndex + 1);
                        linesAsMap.put(key.trim(), value.trim());
                    }
                }
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.error("{} Exception occured due to {} ",loggerDispStr,e);
        }
        return linesAsMap;
    }

    /**
     * Returns the integer value of subject/variable, or 0 when the value is null, empty or not a
     * number.
     */
    private static int getPort(IniFile ini, String subject, String variable) {
        try {
            String lastPortAsString = ini.getValue(subject, variable);
            return (lastPortAsString != null && lastPortAsString.length() > 0) ? Integer.parseInt(lastPortAsString) : 0;
        } catch (NumberFormatException e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while retriving port from ini!!...{} ",loggerDispStr,e);
            return 0;
        }
    }

    /**
     * Gives a GUID its synthetic port and returns "nodeIp:port:type", for example
     * "host1:7012:Tomcat_server" when the counter is 7011 and the GUID is new. A GUID already in
     * the map gets its stored port back. Both the GUID entry and the counter are written to the
     * custom ini on every call.
     */
    private static  String updateCustomPortDiscovery(String jvmGuid,String nodeIp,String type) {
        int customPort = 0;
        String retVal = null;
        synchronized(apmSync) {
            if (customPortForDiscoveredComponents.containsKey(jvmGuid)) {
                // Values loaded from the ini are strings, values stored at runtime are integers
                customPort = Integer.parseInt(String.valueOf(customPortForDiscoveredComponents.get(jvmGuid)));
            } else {
                customPort = lastUsedCustomPort + 1;
            }
            // 7077 is never handed out: a counter at 7076 yields 7077, which becomes 7078. This
            // check happens only once, so the result is never a second excluded value.
            if (customPort == 7077) {
                customPort++;
            }

            if (customPort != 0) {
                ArrayList toBeSet = new ArrayList();
                try {
                    StringBuilder result = new StringBuilder();
                    result.append(nodeIp).append(":").append(customPort).append(":").append(type);
                    retVal = result.toString();
                    customPortForDiscoveredComponents.put(jvmGuid,customPort);
                    // Math.max keeps the counter from moving back when an older GUID reuses a
                    // lower port. If a GUID holds 7015 and the counter is 7030, the counter stays
                    // at 7030.
                    lastUsedCustomPort = Math.max(lastUsedCustomPort, customPort);
                    toBeSet.add(APMUtils.getIniHelper("CUSTOM_PORTS_USED_FOR_DISCOVERY", jvmGuid, customPort +""));
                    toBeSet.add(APMUtils.getIniHelper("LAST_CUSTOM_PORTS_USED_FOR_DISCOVERY","Port", lastUsedCustomPort +""));
                    // saveToIni takes apmSync again while this thread already holds it. Java
                    // monitors are reentrant, so this does not block.
                    saveToIni(EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_CUSTOM, toBeSet,null);
                } catch (Exception e) {
                    APMDiscoveryLogger.discoveryLogger.warn(loggerDispStr + " Unable to store custom port details: ", e);
                }
            }
        }
        // retVal is set before the map update and the file write, so a failure while saving still
        // returns the id. The id is lost from the file, though.
        return retVal;
    }

    /**
     * Returns true when the GUID is already in the discovered set. In that case, for a component
     * that is not in a container, it still refreshes the JMX port mapping, and it links the GUID
     * to an already managed id.
     */
    private static boolean isAlreadyDiscovered(String jvmGuid,String jvmIdFinal,boolean storeForPortFinding,String jmxPort) {
        boolean returnVal  = false;
        if (APMDiscoveryHelper.isInDiscoverdList(jvmGuid)) {
            APMDiscoveryLogger.discoveryLogger.warn("{} - JVM is already discovered as {}, Skipping the entry [{}]",loggerDispStr,jvmGuid,jvmIdFinal);
            if (storeForPortFinding) {
                storeJmxPortDetails(jvmIdFinal,jmxPort,"","");
            }
            updateIfManagedAlready(jvmGuid,jvmIdFinal);
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * When the component id is already managed, links the managed GUID and the new GUID in both
     * directions in the temporary repository, so a lookup by either one finds the other.
     */
    private static void  updateIfManagedAlready(String jvmGuid,String jvmIdFinal) {
        if (APMComponentIDRepository.isThisManaged(jvmIdFinal)) {
            String manageduuid = APMComponentIDRepository.getJvmGuidFromTemp(jvmIdFinal);
            APMComponentIDRepository.addToTempComponentRepository(manageduuid,jvmGuid);
            APMComponentIDRepository.addToTempComponentRepository(jvmGuid,manageduuid);
            APMDiscoveryLogger.discoveryLogger.info("{} - This Request discovery data[{}] is already discovered and auto-managed with {}:{}, registering temporary id into repo",loggerDispStr,jvmGuid,jvmIdFinal,manageduuid);
        }
    }

    /**
     * The fourth argument is the container-with-port-zero flag. Not in a container: status true,
     * GUID added. Container with a port: status false, GUID added, managed link checked. Container
     * with port 0: status false only, so a later call for that GUID is not cut short.
     */
    private static void updateStatusForBtmDiscovery(String jvmGuid,String jvmIdFinal,boolean storeForPortFinding,boolean isDockerBased) {
        APMComponentIDRepository.setStatusForBtmDiscovery(jvmGuid,false);
        if (storeForPortFinding) {
            APMComponentIDRepository.setStatusForBtmDiscovery(jvmGuid,true);
            addToDiscoveredList(jvmGuid);
        }
        if (!storeForPortFinding && !isDockerBased) {
            addToDiscoveredList(jvmGuid);
            updateIfManagedAlready(jvmGuid,jvmIdFinal);
        }
    }

    /**
     * Builds the component id, picks the port (real, synthetic, or one remapped from history),
     * skips GUIDs already discovered, and writes the server details, GUID, app name and JMX
     * mapping entries. Only after a successful write is the GUID marked discovered.
     */
    private static void storeBtmComponentDetails(String componentType,String ip,int port,String protocol,String jmxPort,String serverName,String nickName,String jvmGuid,String containerName,String appName,String podName) {
        // "-" and "NONE" mark absent fields. A missing type, ip or scheme stops processing before
        // anything is recorded.
        if (componentType.equals("-") || ip.equals("-") || protocol.equals("-") || ip.equalsIgnoreCase("NONE")) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Some details getting empty {} {} {} , So returning without storing details !!!",loggerDispStr,componentType,ip,protocol);
            return;
        }
        boolean storeForPortFinding=false;
        boolean isDockerBased=false;
        boolean isValidContainerName = isValidName(containerName);
        StringBuilder jvmId1 = new StringBuilder();
        // With no usable container name, the id is ip:port:type and the port-finding path applies.
        // With one, the id is containerName:port:type, for example "web-1:8080:Tomcat_server".
        if (!isValidContainerName) {
            jvmId1.append(ip).append(":").append(port).append(":").append(componentType);
            storeForPortFinding = true;
        } else {
            jvmId1.append(containerName).append(":").append(port).append(":").append(componentType);
            isDockerBased=true;
        }
        String jvmIdFinal = jvmId1.toString();

        if (storeForPortFinding) {
            // A host-based component with port 0 is dropped, unless manage-by-custom-port is on.
            // In that case it takes its id from updateCustomPortDiscovery, and the local port
            // stays 0.
            if (port == 0) {
                if (!ApmConfigManager.getInstance().isManageByCustomPort()) {
                    APMDiscoveryLogger.discoveryLogger.warn("{} Unable to discover port for {}, So, Skipping the auto manage. Component type :{} , IP :{}  , Port :{} , Scheme : {} , Server Name : {}, appTierName : {},  Podname&NameSpace : {}", loggerDispStr, jvmGuid, componentType, ip, port, protocol, serverName, appName, podName);
                    return;
                } else {
                    String customPort = updateCustomPortDiscovery(jvmGuid, ip, componentType);
                    if (customPort != null) {
                        jvmIdFinal = customPort;
                    }
                }
            } else {
                // Looks up whether this port already appears in a managed component's HTTP port
                // list. If so, the id is rebuilt on that component's JMX port. For example, 8080
                // listed under JMX port 9010 gives "host1:9010:Tomcat_server".
                ArrayList list = getManagedPortForThis(port);
                APMDiscoveryLogger.discoveryLogger.trace("{} Existing port Details {}", loggerDispStr, list);
                if (list.size() == 3) {
                    try {
                        String managedComp = (String) list.get(0);
                        int newJmxPort = port;
                        port = (Integer) list.get(1);
                        int existingJmxPort = port;
                        String existingHttpPorts = (String) list.get(2);
                        jvmIdFinal = ip + ":" + port + ":" + componentType;
                        APMDiscoveryLogger.discoveryLogger.info("{} Newly discovered port {} belongs to already managed component of  {}, So using managed port {} for repository update, Available port list {} ", loggerDispStr, newJmxPort, managedComp, existingJmxPort, existingHttpPorts);
                    } catch (Exception e) {
                        APMDiscoveryLogger.discoveryLogger.warn("{} Unable to check history ports: ", loggerDispStr, e);
                    }
                }
            }
        }

        // The timestamp is recorded for every candidate id, including ones the duplicate check
        // below then skips.
        APMComponentIDRepository.addToTempComponentDiscoveryRepository(jvmIdFinal,System.currentTimeMillis()+"");

        // This first check avoids building entries for GUIDs already recorded.
        if (isAlreadyDiscovered(jvmGuid,jvmIdFinal,storeForPortFinding,jmxPort)) {
            return;
        }
        StringBuilder jvmValue1 = new StringBuilder();
        // The value ends with the current date, so two discoveries of the same component produce
        // different values.
        jvmValue1.append(serverName).append(APMDiscoveryHelper.separatorString);
        jvmValue1.append(protocol).append(APMDiscoveryHelper.separatorString);
        jvmValue1.append(ip).append(APMDiscoveryHelper.separatorString);
        jvmValue1.append(port).append(APMDiscoveryHelper.separatorString);
        jvmValue1.append( new Date());

        String discoveryDetails = jvmValue1.toString();

        boolean storeForPortFinding2 = false;
        // Marks a container-based component that has no port. Its entries go to the _TEMP
        // subjects.
        if (isDockerBased && (port == 0)) {
            storeForPortFinding2 = true;
        }

        IniFile apmDiscoveryIni = new IniFile(EG_APM_DISCOVERY_INI);
        ArrayList toBeSet = null;

        try {
            // Argument order matters: prepareINIEntires treats its third flag as the _TEMP switch,
            // so the container-with-port-zero flag is passed in that slot.
            toBeSet = APMDiscoveryHelper.prepareINIEntires(apmDiscoveryIni,jvmGuid,jvmIdFinal,discoveryDetails,appName,isDockerBased,storeForPortFinding,storeForPortFinding2,port);
            updateJmxMapping(apmDiscoveryIni,jvmIdFinal,jmxPort,toBeSet);
            if (isDockerBased) {
                updateK8ServiceNames(containerName,podName,ip,toBeSet);
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.error("{} Unable to update {} {} ", loggerDispStr, BTMConstants.APM_DISCOVERY_FILEPATH, e);
        }finally {
            // This runs again right before writing, so a GUID another call recorded in the
            // meantime is not written twice. The return inside finally ends the method here.
            if (isAlreadyDiscovered(jvmGuid, jvmIdFinal, storeForPortFinding,jmxPort)) {
                return;
            } else if (toBeSet != null && toBeSet.size() > 0) {
                // The write and the status update share one lock, so no other caller can see the
                // entries on disk without the GUID also being marked.
                synchronized (apmSync) {
                    if (storeToIni(toBeSet, null)) {
                        updateStatusForBtmDiscovery(jvmGuid, jvmIdFinal, storeForPortFinding, storeForPortFinding2);
                    }
                }
            }
        }
    }

    /**
     * Adds jvmIdFinal=jmxPort under JAVA_SERVER_JMX_MAPPING to toBeSet, unless the port fails
     * isValidJmxPort or the pair is already in the file.
     */
    private static void updateJmxMapping(IniFile apmDiscoveryIni,String jvmIdFinal,String jmxPort,ArrayList toBeSet) {
        if (isValidJmxPort(jmxPort)) {
            String iniSubject = "JAVA_SERVER_JMX_MAPPING";
            if (APMUtils.isDetailsAvailableInFile(apmDiscoveryIni, jvmIdFinal, jmxPort, iniSubject)) {
                APMDiscoveryLogger.discoveryLogger.trace("{} Jmx Port For Component :{} with value :{} is already available under [{}] subject...",loggerDispStr, jvmIdFinal, jmxPort, iniSubject);
            } else {
                toBeSet.add(APMUtils.getIniHelper(iniSubject, jvmIdFinal, jmxPort));
                APMDiscoveryLogger.discoveryLogger.info("{} Adding Jmx Port For Component {}={} details under subject [{}]", loggerDispStr,jvmIdFinal, jmxPort, iniSubject);
            }
        }
    }

    /**
     * Adds containerName=podName under KUBERNETES_DETAILS_TEMP only while Kubernetes service-name
     * discovery is enabled. Otherwise it only logs.
     */
    private static void updateK8ServiceNames(String containerName,String podName,String ip,ArrayList toBeSet) {
        String iniSubject = "KUBERNETES_DETAILS_TEMP";
        if (ApmConfigManager.getInstance().isK8ServiceNameDiscoveryEnabled()) {
            toBeSet.add(APMUtils.getIniHelper(iniSubject, containerName, podName));
            APMDiscoveryLogger.discoveryLogger.info("{} Adding {} = {} under subject [{}]", loggerDispStr, iniSubject, ip, podName);
        } else {
            APMDiscoveryLogger.discoveryLogger.info("{} Kubernetes service discovery DISABLED, So Skipping, Ini entry add {} = {} under subject [{}]", loggerDispStr, iniSubject, ip, podName);
        }
    }

    /**
     * Collects up to four entries keyed by jvmIdFinal: the details, the GUID, the app name and,
     * unless the _TEMP switch is on, the discovery time. Pairs already present in the file are
     * left out, so a repeat call can return a shorter list.
     */
    private static ArrayList prepareINIEntires(IniFile apmDiscoveryIni,String jvmGuid,String jvmIdFinal,String discoveryDetails,String appName,boolean isDockerBased,boolean isNonDockerBased,boolean storeForPortFinding,int port) {
        String iniSubject1="JAVA_SERVER_DETAILS";
        String iniSubject2="JAVA_UNIQUE_GUID_MAPPING";
        String iniSubject3="APPFLOW_SERVICE_AUTO_NAME_MAPPING";

        if (isDockerBased) {
            iniSubject1="JAVA_SERVER_DETAILS_CONTAINER_BASED";
        }

        // Both changes can apply together: a container with port 0 writes to
        // JAVA_SERVER_DETAILS_CONTAINER_BASED_TEMP.
        if (storeForPortFinding) {
            iniSubject1+="_TEMP";
            iniSubject2+="_TEMP";
            iniSubject3+="_TEMP";
        }
        APMDiscoveryLogger.discoveryLogger.info("{} - storeForPortFinding : {} , isDockerBased: {} , isNonDockerBased : {} ", loggerDispStr, storeForPortFinding, isDockerBased, isNonDockerBased);
        ArrayList toBeSet = new ArrayList();
        if (APMUtils.isDetailsAvailableInFile(apmDiscoveryIni, jvmIdFinal, discoveryDetails, iniSubject1)) {
            APMDiscoveryLogger.discoveryLogger.trace("{} Component Details for :{} with value :{} is already available under [{}] subject...",loggerDispStr, jvmIdFinal, discoveryDetails, iniSubject1);
        } else {
            toBeSet.add(APMUtils.getIniHelper(iniSubject1, jvmIdFinal, discoveryDetails));
            APMDiscoveryLogger.discoveryLogger.info("{} Adding Component {}={} details under subject [{}]",loggerDispStr, jvmIdFinal, discoveryDetails, iniSubject1);
        }

        if (APMUtils.isDetailsAvailableInFile(apmDiscoveryIni, jvmIdFinal, jvmGuid, iniSubject2)) {
            APMDiscoveryLogger.discoveryLogger.trace("{} java unique guid details {}  with value {} already available...",loggerDispStr, jvmIdFinal, jvmGuid);
        } else {
            toBeSet.add(APMUtils.getIniHelper(iniSubject2, jvmIdFinal, jvmGuid));
            APMDiscoveryLogger.discoveryLogger.info("{} Adding {}={} under subject [{}]",loggerDispStr,jvmIdFinal, jvmGuid, iniSubject2);
        }
        if (APMUtils.isDetailsAvailableInFile(apmDiscoveryIni, jvmIdFinal, appName, iniSubject3)) {
            APMDiscoveryLogger.discoveryLogger.trace("{} App name details {}  with value {} already available...",loggerDispStr, jvmIdFinal, appName);
        } else {
            toBeSet.add(APMUtils.getIniHelper(iniSubject3, jvmIdFinal, appName));
            APMDiscoveryLogger.discoveryLogger.info("{} Adding {}={} under subject [{}]",loggerDispStr,jvmIdFinal, appName, iniSubject3);
        }

        if (!storeForPortFinding) {
            toBeSet.add(APMUtils.getIniHelper("JAVA_SERVER_DETAILS_DISCOVERD_TIME", jvmIdFinal, System.currentTimeMillis() +""));
        }
        return toBeSet;
    }

    /**
     * Truncates to the first 32 characters. Shorter or null values are returned unchanged.
     */
    private static String limitHostName(String hostName) {
        if (hostName != null && hostName.length() > 32) {
            hostName= hostName.substring(0,32);
        }
        return hostName;
    }

    /**
     * Entry point for one discovery map. A DO_HTTP_REQ map is handled apart and never reaches the
     * component store. Otherwise, fields are taken from request details first and startup details
     * second, the server type is resolved, and the result goes to storeBtmComponentDetails.
     */
    public static void storeAutoDiscoveryDetails(Map discoveryData,String jvmId) {
        Hashtable startupDiscoveryDetails;
        Hashtable requestDiscoveryDetails;
        Hashtable<String,String> requestDiscoveryData = (Hashtable<String, String>) discoveryData.get("DO_HTTP_REQ");
        // The DO_HTTP_REQ path returns here whether or not manual invocation is enabled; when it
        // is disabled, the request is dropped.
        if (requestDiscoveryData != null) {
            if (ApmConfigManager.getInstance().isManualHttpInvocationEnabled()) {
                storeBtmDetailsForManualReq(jvmId,requestDiscoveryData);
            }
            return;
        }

        startupDiscoveryDetails = (Hashtable) discoveryData.get("STARTUP_DISCOVERY_DETAILS");
        requestDiscoveryDetails = (Hashtable) discoveryData.get("REQUEST_DISCOVERY_DETAILS");

        APMDiscoveryLogger.discoveryLogger.debug("{} {} discoveryData - {} ",loggerDispStr,jvmId,discoveryData);
        APMDiscoveryLogger.discoveryLogger.debug("{} {} STARTUP_DISCOVERY_DETAILS - {} ",loggerDispStr,jvmId,startupDiscoveryDetails);
        APMDiscoveryLogger.discoveryLogger.debug("{} {} REQUEST_DISCOVERY_DETAILS - {} ",loggerDispStr,jvmId,requestDiscoveryDetails);

        if (startupDiscoveryDetails == null) {
            startupDiscoveryDetails = new Hashtable();
        }
        if (requestDiscoveryDetails == null) {
            requestDiscoveryDetails = new Hashtable();
        }


        // remove changes the caller's map, so appName and tierName are gone from discoveryData
        // after this call.
        String appName = (String) discoveryData.remove("appName");
        appName = (appName != null && appName.length() > 0)?appName:"MyApp";

        String nickName = (String) discoveryData.remove("tierName");
        nickName = (nickName != null && nickName.length() >0 ) ? nickName : "MyTier";

        String podName = getDetails("POD_NAME",requestDiscoveryDetails,startupDiscoveryDetails,"NONE");
        podName = (podName != null && podName.length() > 0) ? podName:"NONE";

        String podNameSpace = getDetails("POD_NAME_SPACE",requestDiscoveryDetails,startupDiscoveryDetails,"NONE");
        podNameSpace = (podNameSpace != null && podNameSpace.length() > 0) ? podNameSpace:"NONE";


        String containerName = getDetails("CONTAINER_NAME",requestDiscoveryDetails,startupDiscoveryDetails,"NONE");
        String serverName =  getDetails("CONTAINER_SERVER_NAME",requestDiscoveryDetails,startupDiscoveryDetails,"NONE");
        String ip = getDetails("CONTAINER_IP",requestDiscoveryDetails,startupDiscoveryDetails,"NONE");
        // A missing port defaults to "0", which leads to the port-zero handling in
        // storeBtmComponentDetails.
        String str_port = getDetails("CONTAINER_PORT",requestDiscoveryDetails,startupDiscoveryDetails,"0");
        String protocol = getDetails("CONTAINER_SCHEME",requestDiscoveryDetails,startupDiscoveryDetails,"NONE");
        String jmxPort = getDetails("CONTAINER_JMX_PORT",requestDiscoveryDetails,startupDiscoveryDetails,"0");
        ip = limitHostName(ip);
        if (str_port == null) {
            str_port = "0000";
        }
        String serverType="";
        try {
            // A non-numeric port throws here. The catch below logs it and nothing is stored.
            int port = Integer.parseInt(str_port);
            // Any server name containing "Payara" is treated as GlassFish_server.
            if (serverName!=null && serverName.indexOf("Payara") > -1){
                serverName="GlassFish_server";
            }
            serverType = CONTAINER_NAME_MAPPINGS.get(serverName);
            if (serverType != null && serverType.length() > 0 && !serverType.equalsIgnoreCase("Java_virtual_machine")) {
                APMDiscoveryLogger.discoveryLogger.info("{} Successfully identified the COMPONENT TYPE via startup discovery.  DISCOVERY RESULT - Component Type :{} , IP :{}  , Port :{} , Scheme : {} , Server Name : {}, Node ID : {}  & JvmGUID : {}", loggerDispStr, serverType, ip, port, protocol, serverName, jvmId);
            }
            // A name not in the table, or a plain Java_virtual_machine, is resolved through
            // APMUtils.getServerType. The JBoss names are then forced back to themselves whatever
            // that call returned.
            if (serverType == null || serverType.equalsIgnoreCase("Java_virtual_machine")) {
                serverType = APMUtils.getServerType(serverName);
                APMDiscoveryLogger.discoveryLogger.info("{} Successfully identified the COMPONENT TYPE via request discovery - DISCOVERY RESULT - Type :{} , IP :{}  , Port :{} , Scheme : {} , Server Name : {}, Node ID : {}  & JvmGUID : {}", loggerDispStr, serverType, ip, port, protocol, serverName, jvmId);
                if (serverName.equalsIgnoreCase("JBoss_AS_server")) {
                    serverType = "JBoss_AS_server";
                }else if (serverName.equalsIgnoreCase("JBoss_server")) {
                    serverType = "JBoss_server";
                }
            }
            // An empty or null result falls back to Java_virtual_machine, so a type is always
            // passed on.
            if (serverType == null || serverType.length() == 0) {
                serverType = "Java_virtual_machine";
            }
            String jvmGuid = null;
            if (APMUtils.isDetailsAvailable(discoveryData, "JvmGUID")) {
                jvmGuid = (String)discoveryData.get("JvmGUID");
            }
            String appFlowserviceName = appName + ":" +nickName;
            String containerAndNameSpace = podName+":"+ podNameSpace;
            APMDiscoveryLogger.discoveryLogger.info("{} DISCOVERY RESULT - Type :{} , IP :{}  , Port :{} , Scheme : {} , Server Name : {}, Node ID : {}  & JvmGUID : {} , appTierName : {},  Podname&NameSpace : {}",loggerDispStr,serverType,ip,port,protocol,serverName,jvmId,jvmGuid,appFlowserviceName,containerAndNameSpace);
            // jvmId goes into the nickName slot, and app and tier are joined as "app:tier", for
            // example "MyApp:MyTier" when both are missing.
            storeBtmComponentDetails(serverType,ip,port,protocol,jmxPort,serverName,jvmId,jvmGuid,containerName,appFlowserviceName,containerAndNameSpace);
        }catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.error("{} Exception while getting server details !!.. so set the default value...{} ",loggerDispStr,e);
        }
    }

    /**
     * Records a manual HTTP request as pid@ip=pid#~#nodeId#~#date under the details subject with
     * _DO_HTTP_REQ appended. Nodes already in the discovered set are skipped.
     */
    private static void storeBtmDetailsForManualReq(String nodeId, Hashtable<String,String> requestDiscoveryData) {
        APMDiscoveryLogger.discoveryLogger.debug("{} {} discoveryData of manual http request - {} ",loggerDispStr,nodeId,requestDiscoveryData);
        APMDiscoveryLogger.discoveryLogger.debug(loggerDispStr +" fullyDiscoveredContainerIds {} ", fullyDiscoveredContainerIds);
        // CONTAINER_PID and CONTAINER_NAME are removed from the caller's table, while CONTAINER_IP
        // is only read.
        String pidStr = requestDiscoveryData.remove("CONTAINER_PID");
        String ip = requestDiscoveryData.get("CONTAINER_IP");

        String ipAddr = ip;
        String containerName = requestDiscoveryData.remove("CONTAINER_NAME");
        if (APMDiscoveryHelper.isInDiscoverdList(nodeId)) {
            APMDiscoveryLogger.discoveryLogger.warn(loggerDispStr +" {} Already discovered, so skipping HTTP Request entry to ini [{}] ",nodeId,ipAddr);
            return;
        }

        ArrayList toBeSet = new ArrayList();
        IniFile apmDiscoveryIni = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH);
        try {
            String iniSubject1="JAVA_SERVER_DETAILS";
            boolean isDockerBased = isValidName(containerName);
            if (isDockerBased) {
                iniSubject1="JAVA_SERVER_DETAILS_CONTAINER_BASED";
            }

            StringBuilder jvmValue1 = new StringBuilder();
            jvmValue1.append(pidStr).append(APMDiscoveryHelper.separatorString);
            jvmValue1.append(nodeId).append(APMDiscoveryHelper.separatorString);
            jvmValue1.append( new Date());

            String iniSubject2=iniSubject1+"_DO_HTTP_REQ";
            String discoveryDetails = jvmValue1.toString();
            String componentId = pidStr+"@"+ipAddr;
            if (APMUtils.isDetailsAvailableInFile(apmDiscoveryIni, componentId, discoveryDetails, iniSubject2)) {
                APMDiscoveryLogger.discoveryLogger.trace("{} Component Details for :{} with value :{} is already available under [{}] subject...",loggerDispStr,componentId, discoveryDetails, iniSubject2);
            } else {
                toBeSet.add(APMUtils.getIniHelper(iniSubject2, componentId, discoveryDetails));
                APMDiscoveryLogger.discoveryLogger.info("{} Adding Component {}={} details under subject [{}]", loggerDispStr,componentId, discoveryDetails, iniSubject2);
            }

        }catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.error("{} Unable to update {} {} ", loggerDispStr, BTMConstants.APM_DISCOVERY_FILEPATH, e);
        }finally {
            // In finally, so whatever entries were collected before an exception are still
            // written.
            if (toBeSet.size() > 0) {
                storeToIni(toBeSet, null);
            }
        }
    }

    /**
     * True for any non-empty name other than "NONE" or "-", compared ignoring case. This decides
     * whether a component counts as container-based.
     */
    private static boolean isValidName(String strVal) {
        return (strVal!=null && !strVal.equalsIgnoreCase("NONE") && !strVal.equalsIgnoreCase("-") && strVal.length() > 0);
    }

    /**
     * Opens fileName through EgApmFilesSync, applies every set and then every delete, and always
     * saves and releases the file. Returns true only when no exception occurred. Null or empty
     * lists are skipped.
     */
    public static boolean saveToIni(String fileName , ArrayList toBeSet,ArrayList toBeDeleteList) {
        synchronized (apmSync) {
            IniFile iniFile = EgApmFilesSync.getInstance(fileName, true);
            boolean isSuccess = false;
            try {
                if (toBeSet != null && toBeSet.size() > 0) {
                    for (int tempIndex = 0; tempIndex < toBeSet.size(); tempIndex++) {
                        IniHelper tempIniObj = (IniHelper) toBeSet.get(tempIndex);
                        String iniSubject = tempIniObj.getSubject();
                        String valueKey = tempIniObj.getVariable();
                        String valueStr = tempIniObj.getValue();
                        iniFile.setValue(iniSubject, valueKey, valueStr);
                        APMDiscoveryLogger.discoveryLogger.info("{} {} : Adding Component {}={} details under subject [{}]", loggerDispStr, fileName, valueKey, valueStr, iniSubject);
                    }
                }
                if (toBeDeleteList != null && toBeDeleteList.size() > 0) {
                    for (int tempIndex = 0; tempIndex < toBeDeleteList.size(); tempIndex++) {
                        IniHelper tempIniObj = (IniHelper) toBeDeleteList.get(tempIndex);
                        String iniSubject = tempIniObj.getSubject();
                        String valueKey = tempIniObj.getVariable();
                        String valueStr = tempIniObj.getValue();
                        iniFile.deleteValue(iniSubject, valueKey);
                        APMDiscoveryLogger.discoveryLogger.info("{} {}: Deleting Component {}={} details under subject [{}]", loggerDispStr, fileName, valueKey, valueStr, iniSubject);
                    }
                }
                isSuccess = true;
            } catch (Exception e) {
                APMDiscoveryLogger.discoveryLogger.error("{} Unable to update {} {} ", loggerDispStr, fileName, e);
            } finally {
                // The file is saved even after a failure part-way through, so the changes applied
                // before the failure are kept.
                iniFile.saveFile();
                EgApmFilesSync.releaseInstance(iniFile);
            }
            return isSuccess;
        }
    }

    /**
     * Same flow as saveToIni, fixed to the discovery ini. Set entries are applied before deletes,
     * so a key in both lists ends up deleted.
     */
    public static boolean storeToIni(ArrayList toBeSet,ArrayList toBeDeleteList) {
        synchronized (apmSync) {
            IniFile apmDiscoveryIni = null;
            apmDiscoveryIni = EgApmFilesSync.getInstance(EG_APM_DISCOVERY_INI, true);
            boolean isSuccess = false;
            try {
                if (toBeSet != null && toBeSet.size() > 0) {
                    for (int tempIndex = 0; tempIndex < toBeSet.size(); tempIndex++) {
                        IniHelper tempIniObj = (IniHelper) toBeSet.get(tempIndex);
                        String iniSubject = tempIniObj.getSubject();
                        String valueKey = tempIniObj.getVariable();
                        String valueStr = tempIniObj.getValue();
                        apmDiscoveryIni.setValue(iniSubject, valueKey, valueStr);
                        APMDiscoveryLogger.discoveryLogger.info("{} StoreToIni() Adding Component {}={} details under subject [{}]", loggerDispStr, valueKey, valueStr, iniSubject);
                    }
                }
                if (toBeDeleteList != null && toBeDeleteList.size() > 0) {
                    for (int tempIndex = 0; tempIndex < toBeDeleteList.size(); tempIndex++) {
                        IniHelper tempIniObj = (IniHelper) toBeDeleteList.get(tempIndex);
                        String iniSubject = tempIniObj.getSubject();
                        String valueKey = tempIniObj.getVariable();
                        String valueStr = tempIniObj.getValue();
                        apmDiscoveryIni.deleteValue(iniSubject, valueKey);
                        APMDiscoveryLogger.discoveryLogger.info("{}  StoreToIni() Deleting Component {}={} details under subject [{}]", loggerDispStr, valueKey, valueStr, iniSubject);
                    }
                }
                isSuccess = true;
            } catch (Exception e) {
                APMDiscoveryLogger.discoveryLogger.error("{} Unable to update {} {} ", loggerDispStr, BTMConstants.APM_DISCOVERY_FILEPATH, e);
            } finally {
                apmDiscoveryIni.saveFile();
                EgApmFilesSync.releaseInstance(apmDiscoveryIni);
            }
            return isSuccess;
        }
    }

    /**
     * Takes key out of both tables, preferring the request value. A value that fails isValid is
     * skipped, and resValue is returned when neither table has a usable value. Removing the key
     * consumes it for both tables, even when the first one wins.
     */
    private static String getDetails(String key,Hashtable requestDiscoveryDetails,Hashtable startupDiscoveryDetails,String resValue) {
        String retVal = (String) requestDiscoveryDetails.remove(key);
        if (isValid(retVal)) {
            return retVal;
        }
        String retVal1 = (String) startupDiscoveryDetails.remove(key);
        if (isValid(retVal1)) {
            return retVal1;
        }
        return resValue;
    }

    /**
     * "NONE" and "0000" (any case) count as absent, the same as null or empty.
     */
    private static boolean isValid(String retval) {
        if ( (retval == null || retval.equalsIgnoreCase("NONE") || retval.length() == 0 || retval.equalsIgnoreCase("0000")) ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null values are ignored. A duplicate has no effect because the set keeps each value once.
     */
    public static void addToDiscoveredList(String value) {
        if (value != null) {
            synchronized (apmSync) {
                fullyDiscoveredContainerIds.add(value);
            }
        }
    }

    /**
     * Adds every element of the list. A null list is ignored.
     */
    public static void addToDiscoveredList(ArrayList al) {
        if (al != null) {
            synchronized (apmSync) {
                fullyDiscoveredContainerIds.addAll(al);
            }
        }
    }

    // A discovery without a JvmGUID is never in the list.
    public static boolean isInDiscoverdList(String value) {
        synchronized (apmSync) {
            return value != null && fullyDiscoveredContainerIds.contains(value);
        }
    }

    /**
     * Returns the live set, not a copy, and without taking apmSync, so later additions show up to
     * anyone holding it.
     */
    public static TreeSet getDiscoveredList() {
        return fullyDiscoveredContainerIds;
    }


    /**
     * With deleteFullDataForAutoDelete, removes the component's JAVA_SERVER_DETAILS entry and the
     * agent's LAST_HEART_BEAT_CHECK_TIME entry. With deleteForAutoDelete, archives the old value
     * as oldValue#~#millis under AUTO_DELETED_JAVA_SERVER_DETAILS.
     */
    public static void removeEntriesFromApmDiscoveryIni(String agentName,String jvmIdFinal,boolean deleteForAutoDelete,boolean deleteFullDataForAutoDelete) {
        if (jvmIdFinal == null) {
            return;
        }

        ArrayList toBeSet = null;
        ArrayList toBeDeleted = null;
        IniFile apmDiscoveryIni = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH);
        try {
            // The value is read before the delete is queued, so it can still be archived.
            String deletedJvmId = apmDiscoveryIni.getValue("JAVA_SERVER_DETAILS", jvmIdFinal);

            if (deleteFullDataForAutoDelete) {
                toBeDeleted = new ArrayList();
                toBeDeleted.add(APMUtils.getIniHelper("JAVA_SERVER_DETAILS", jvmIdFinal, "DeleteME"));
                toBeDeleted.add(APMUtils.getIniHelper("LAST_HEART_BEAT_CHECK_TIME", agentName, "DeleteME"));
            }
            if (deleteForAutoDelete) {
                toBeSet = new ArrayList();
                toBeSet.add(APMUtils.getIniHelper("AUTO_DELETED_JAVA_SERVER_DETAILS", jvmIdFinal, deletedJvmId + APMDiscoveryHelper.separatorString + System.currentTimeMillis()));
            }


            APMDiscoveryLogger.discoveryLogger.debug("{} {} - related INI Entries are deleted from {} ", loggerDispStr, agentName, BTMConstants.APM_DISCOVERY_FILEPATH);
        }catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.error("{} {}, Unable to delete INI Entries from {} ", loggerDispStr, agentName, BTMConstants.APM_DISCOVERY_FILEPATH);
        }finally {
            // Either list may be null here; storeToIni skips null lists, so with both flags off
            // nothing changes.
            storeToIni(toBeSet, toBeDeleted);
        }
    }

    /**
     * Returns the JMX port APM discovery recorded for ip:port:type, then for nick:port:type, and
     * otherwise jmxPortFromIni. The lookup is skipped entirely when APM monitoring is off or
     * portNo is null.
     */
    public static String getDiscoveredJmxPort(String nickName, String ipAddress, String portNo, String serverType, String jmxPortFromIni) {
        String retVal = jmxPortFromIni;
        try {
            APMDiscoveryLogger.discoveryLogger.trace("{} ApmConfigManager.isApmMonitoringEnabled(): {}, nick: {}, targetHost: {} , portNo: {} , serverType: {}, jmxPort: {} ", loggerDispStr, ApmConfigManager.getInstance().isAPMMonitoringEnabled(), nickName, ipAddress, portNo, serverType, jmxPortFromIni);
            if (!ApmConfigManager.getInstance().isAPMMonitoringEnabled() || portNo == null) {
                return jmxPortFromIni;
            }
            String jmxPort = "";
            IniFile apmDiscoveryFile = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH);
            String keyStr = ipAddress + ":" + portNo + ":" + serverType;
            jmxPort = apmDiscoveryFile.getValue("JAVA_SERVER_JMX_MAPPING", keyStr);
            APMDiscoveryLogger.discoveryLogger.info("{} APM discovered JMX port reading key : {}, value : {} ", loggerDispStr, keyStr, jmxPort);
            // The nickname key is tried only when the first lookup returned an empty string. A
            // null result goes straight on to the fallback.
            if (jmxPort != null && jmxPort.length() == 0) {
                keyStr = nickName + ":" + portNo + ":" + serverType;
                jmxPort = apmDiscoveryFile.getValue("JAVA_SERVER_JMX_MAPPING", keyStr);
            }
            APMDiscoveryLogger.discoveryLogger.info("{} APM discovered JMX port reading key : {}, value : {} ", loggerDispStr, keyStr, jmxPort);
            if (jmxPort != null && jmxPort.length() > 0) {
                retVal = jmxPort;
            }

        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to get discovered JMX port for container metrics - {}", loggerDispStr, e);
        }
        return retVal;
    }

    /**
     * Scans JAVA_SERVER_HTTP_PORT_LIST for an entry whose port set holds this port. It returns
     * [componentId, jmxPort as Integer, "key:set"] for the first match, or an empty list.
     */
    private static ArrayList getManagedPortForThis(int port) {
        ArrayList retVal = new ArrayList();
        try {
            IniFile apmDiscoveryFile = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH);
            HashMap linesAsMap = APMUtils.getLinesAsTreeSetMap(apmDiscoveryFile,"JAVA_SERVER_HTTP_PORT_LIST",APMDiscoveryLogger.discoveryLogger);
            APMDiscoveryLogger.discoveryLogger.trace("{} Existing http port details - {}", loggerDispStr, linesAsMap);
            Iterator hmIterator = linesAsMap.entrySet().iterator();
            while (hmIterator.hasNext()) {
                try {
                    Map.Entry mapElement = ((Map.Entry) hmIterator.next());
                    String key = (String) mapElement.getKey();
                    TreeSet value = (TreeSet) mapElement.getValue();
                    if (value.contains(port + "")) {
                        String[] keyArr = key.split(":");
                        // Keys are written by storeJmxPortDetails as ip:port:type:jvmId. For
                        // "host1:9010:Tomcat_server:a:b", keyArr[1] gives JMX port 9010 and
                        // keyArr[3..4] give "a:b".
                        if (keyArr.length == 5) {
                            String jmxPortStr = keyArr[1];
                            String jvmId = keyArr[3]+":"+keyArr[4];
                            if (jmxPortStr != null) {
                                int jmxPort = Integer.parseInt(jmxPortStr);
                                if (jmxPort > 0) {
                                    retVal.add(jvmId);
                                    retVal.add(jmxPort);
                                    retVal.add(key+":"+value);
                                    // Only the first matching entry is used, and HashMap iteration
                                    // order decides which one that is.
                                    break;
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    APMDiscoveryLogger.discoveryLogger.warn("{} Unable to check history ports: ", loggerDispStr, e);
                }
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn(loggerDispStr + " Unable to check history ports: ", e);
        }

        return retVal;
    }

    /**
     * Needs at least two characters, so "0" and any single digit such as "7" are rejected. It also
     * screens HTTP port lists.
     */
    private static boolean isValidJmxPort(String jmxPort) {
        return (jmxPort != null && jmxPort.length() > 1 && !jmxPort.equalsIgnoreCase("0"));
    }

    /**
     * Writes the JMX mapping and the HTTP port list for a component in one storeToIni call. An
     * empty or null jvmIdFinal does nothing.
     */
    public static void storeJmxPortDetails(String jvmIdFinal,String jmxPort,String portList,String jvmId){
        try {
            if (jvmIdFinal == null || jvmIdFinal.length() <= 0) {
                return;
            }
            ArrayList toBeSet = new ArrayList();
            IniFile apmDiscoveryIni = new IniFile(EG_APM_DISCOVERY_INI);

            updateJmxMapping(apmDiscoveryIni,jvmIdFinal,jmxPort,toBeSet);

            // "[8080, 8443]" becomes "8080, 8443" and then "8080,8443". Text is cut at the first
            // "]".
            if (portList != null && portList.startsWith("[") && portList.endsWith("]")) {
                portList = portList.substring(1,portList.indexOf("]"));
            }
            if (isValidJmxPort(portList)) {
                portList = portList.replace(" ", "");
                String iniSubject = "JAVA_SERVER_HTTP_PORT_LIST";
                // The key is the component id followed by jvmId. getManagedPortForThis splits it
                // on ":" and expects exactly five parts.
                String keyStr = jvmIdFinal + ":" +jvmId;
                if (APMUtils.isDetailsAvailableInFile(apmDiscoveryIni, keyStr, portList, iniSubject)) {
                    APMDiscoveryLogger.discoveryLogger.trace(loggerDispStr + " Http Port List For Component :{} with value :{} is already available under [{}] subject...", keyStr, portList, iniSubject);
                } else {
                    toBeSet.add(APMUtils.getIniHelper(iniSubject, keyStr, portList));
                    APMDiscoveryLogger.discoveryLogger.info("{} Adding Discovered HTTP Port List For Component {}={} details under subject [{}]", loggerDispStr, keyStr, portList, iniSubject);
                }
            }
            if (toBeSet.size() > 0) {
                storeToIni(toBeSet, null);
            }
        }catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while storing JMX|HTTP port details to ini {} ", loggerDispStr, e);
        }
    }
}
