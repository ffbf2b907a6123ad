/*
 * Static helpers for the APM agent that parse numbers and typed settings out of INI files, record
 * discovery GUID mappings, map a server-info string to a server type, and split delimited text
 * into lists, sets and maps. The static block fills the container-name table and sets the OS flag
 * once, when the class loads. The typed getters share one rule: a missing or empty value yields
 * the caller's default. The writers either delegate to JavaTransactionFlowUtility or take an
 * IniFile from EgApmFilesSync and hand it back after saving.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.IniHelper;
import com.eg.jtm.BTMConstants;
import org.slf4j.Logger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

public final class APMUtils {
    /**
     * Prefix put before each log message from this class so its lines can be told apart in a
     * shared log.
     */
    static final String loggerDispStr = "[APMUtils]";
    /**
     * Keys are substrings searched for inside a server-info string; values are the server-type
     * names that getServerType returns.
     */
    private static final HashMap<String, String> CONTAINER_NAME_MAPPINGS = new HashMap<String, String>();
    /**
     * Set to true by findOS during class loading when the os.name property contains "win"; it is
     * never reset to false afterwards.
     */
    public static boolean isWindows = false;
    static {
        CONTAINER_NAME_MAPPINGS.put("Tomcat", "Tomcat_server");
        CONTAINER_NAME_MAPPINGS.put("JBoss", "JBoss_server");
        CONTAINER_NAME_MAPPINGS.put("WildFly", "WildFly");
        CONTAINER_NAME_MAPPINGS.put("WebLogic", "WebLogic_server");
        CONTAINER_NAME_MAPPINGS.put("WebSphere", "WebSphere_server");
        CONTAINER_NAME_MAPPINGS.put("GlassFish", "GlassFish_server");
        CONTAINER_NAME_MAPPINGS.put("Liberty", "IBMWLP");
        CONTAINER_NAME_MAPPINGS.put("java", "Java_virtual_machine");
        // Runs after the mappings are filled, so the table and the OS flag are both ready before
        // any static method can run.
        findOS();
    }
    private APMUtils() {
        
    }
    /**
     * Deletes the offload zip named after a bracketed "[ip:port]" string; for example
     * "[host:7077]" gives host_7077.zip in the install's offload folder.
     */
    public static void removeComponentZipFile(String mainIpPort) {
        if(mainIpPort == null || mainIpPort.length() <= 0) {
            return;
        }
        // Splitting at the last colon keeps IPv6 addresses, which contain colons themselves, whole
        // in the ip part.
        String  ip   = mainIpPort.substring(1, mainIpPort.lastIndexOf(":"));
        String  port = mainIpPort.substring(mainIpPort.lastIndexOf(":") + 1, mainIpPort.lastIndexOf("]"));
        String zipFileName = new StringBuilder().append(ip).append("_").append(port).append(".zip").toString();
        new APMFileOperations().deleteFile(EgInstallInfo.getInstallDir()+BTMConstants.apmOffloadFolderPath+ zipFileName);

    }
    /**
     * Returns -1.0 when the text is not a number, so a real value of -1.0 cannot be told apart
     * from a parse failure.
     */
    public static double String2Double(String doubleString){
        double doubleValue = -1.0;

        try {
            doubleValue = Double.parseDouble(doubleString);
        } catch (NumberFormatException e) {}

        return doubleValue;
    }

    /**
     * Long.parseLong throws NumberFormatException for null too, so null input also yields -1.
     */
    public static long String2Long(String longString){
        long longValue = -1;

        try {
            longValue = Long.parseLong(longString);
        } catch (NumberFormatException e) {}

        return longValue;
    }

    /**
     * A null or out-of-range string such as "3000000000" yields -1, not an exception.
     */
    public static int String2Integer(String integerString){
        int integerValue = -1;

        try {
            integerValue = Integer.parseInt(integerString);
        } catch (NumberFormatException e) {}

        return integerValue;
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Looks up the given GUID as a key under the APM_GUID_MAPPING_WITH_NICK section of the agent's
     * GUID file, reading the file fresh on each call.
     */
    public static String readJvmGUID(String jvmGUID) {
        IniFile iniFile = new IniFile(
                EgInstallInfo.getInstallDir()+BTMConstants.AGENT_APM_GUID_FILEPATH);
        return iniFile.getValue("APM_GUID_MAPPING_WITH_NICK", jvmGUID);
    }
    /**
     * Store the guid with nickName
     * @param discoveryGUID
     * @param jvmNick
     * @param apmLogger
     * @return
     */
    public static boolean storeGuidWithNick(String discoveryGUID, String jvmNick, Logger apmLogger) {
        boolean success = false;
        // A null or empty GUID or a null nick returns false without touching the file.
        if(discoveryGUID == null || discoveryGUID.length() == 0 || jvmNick == null) {
            return success;
        }
        try {
            success = JavaTransactionFlowUtility.storeToIni("JAVA_UNIQUE_GUID_COMPONENT_NAME_MAPPING", discoveryGUID, jvmNick);
            // This trace is written even when storeToIni returns false; only an exception leads to
            // the warning and a false result.
            apmLogger.trace("{} Writtern {}:{} into {} ", loggerDispStr,discoveryGUID,jvmNick,BTMConstants.APM_DISCOVERY_FILEPATH);
        } catch (Exception e) {
            apmLogger.warn("{}  Unable to write {} with {}:{} - {} ",loggerDispStr,BTMConstants.APM_DISCOVERY_FILEPATH, discoveryGUID,jvmNick,e);
        }
        return success;
    }

    /**
     * Store the guid with the main ip:port and the nickName
     * @param discoveryGUID
     * @param jvmNick
     * @param mainIpport
     * @param apmLogger
     */
    public static void storeGuidWithIpPort(String discoveryGUID, String jvmNick, String mainIpport,Logger apmLogger) {
       
        // A null or empty GUID skips the write entirely, so no file instance is taken from
        // EgApmFilesSync.
        if(discoveryGUID == null || discoveryGUID.length() == 0) {
            return;
        }
        // The instance comes from EgApmFilesSync and goes back through releaseInstance in the
        // finally block, so each getInstance here is matched by a release even if a write throws.
        IniFile iniFile = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir()+BTMConstants.UNIQUE_JVM_FILEPATH);
        try {
            //mainIPPort ->GUID then GUID->nickName
            if(mainIpport != null)
                iniFile.setValue("NEW_UNIQUE_JVM_DETAILS", mainIpport, discoveryGUID);
            // Together with the previous write this forms a chain in one section: ip:port leads to
            // the GUID, and the GUID leads to the nick.
            if(jvmNick != null)
                iniFile.setValue("NEW_UNIQUE_JVM_DETAILS", discoveryGUID, jvmNick);
            apmLogger.trace("{} Writtern {}:{} into {} ", loggerDispStr,discoveryGUID,jvmNick,BTMConstants.UNIQUE_JVM_FILEPATH);
            apmLogger.trace("{} Writtern {}:{} into {} ", loggerDispStr,mainIpport,discoveryGUID,BTMConstants.UNIQUE_JVM_FILEPATH);
        } catch (Exception e) {
            apmLogger.warn("{}  Unable to write {} with {}:{} - {} ",loggerDispStr,BTMConstants.UNIQUE_JVM_FILEPATH, discoveryGUID,jvmNick,e);
        }finally {
            // Saving happens before the release, so whatever was set is written out while this
            // method still holds the instance.
            iniFile.saveFile();        
            EgApmFilesSync.releaseInstance(iniFile);
        }
    }
    
    public static void sleep(Long time) {
        try {
            // An interruption ends the sleep and sets the thread's interrupt flag again. A null
            // time throws NullPointerException on unboxing.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }        
    }
    public static IniHelper getIniHelper(String agentip, String appContName,String jvmApmGuid) {
        // Returns an anonymous IniHelper whose toString gives "agentip  appContName=jvmApmGuid",
        // with two spaces after the IP.
        return new IniHelper(agentip, appContName, jvmApmGuid) {

            /***
             * @see java.lang.Object#toString()
             */
            @Override
            public String toString() {
                StringBuilder tempSB = new StringBuilder().append(agentip).append("  ").append(appContName).append("=").append(jvmApmGuid);
                return tempSB.toString();
            }
            
        };
    }
    /**
     * Return the server type based on the serveInfo value 
     * e.g. JBoss_server|Tomcat_server|WebLogic_server|WebSphere_server
     * @param serverInfo
     * @return
     */
    public static String getServerType(final String serverInfo) {
        String serverType = null;
        // These two names pass through unchanged; a null serverInfo throws NullPointerException
        // here.
        if(serverInfo.equals("eG_Manager") ||  serverInfo.equals("Atlassian_Confluence") ){
            serverType = serverInfo;
        }else {
            // The first key, in HashMap iteration order, whose branch matches decides the result;
            // a string containing "Tomcat" returns Tomcat_server at whatever key is reached first.
            Iterator<String> keyItr = CONTAINER_NAME_MAPPINGS.keySet().iterator();
            while(keyItr.hasNext()) {
                String contName = keyItr.next();
                if(contName.equals("JBoss") && serverInfo.indexOf(contName) > -1) {
                    String jbossVersionStr = APMUtils.getServerInfoVersion(contName);
                    int jbossVersion  = 0;
                    if(jbossVersionStr != null){
                        jbossVersionStr   = jbossVersionStr.trim();
                        String majVersion = jbossVersionStr.substring(0, jbossVersionStr.indexOf("."));
                        jbossVersion = Integer.parseInt(majVersion);  
                    }                    
                    if(jbossVersion < 6) {
                        return "JBoss_server";
                    } 
                    return CONTAINER_NAME_MAPPINGS.get(contName);
                } else if(contName.equals("WebSphere") && serverInfo.indexOf("Liberty") > -1 ) {
                    return CONTAINER_NAME_MAPPINGS.get("Liberty");
                }else if(serverInfo.indexOf("Tomcat") > -1) {
                    return CONTAINER_NAME_MAPPINGS.get("Tomcat");
                }else if(serverInfo.indexOf(contName) > -1){
                    return CONTAINER_NAME_MAPPINGS.get(contName);
                }
            }
        }
        // Null when serverInfo is neither special name and contains none of the keys.
        return serverType;
    }
    /**
     * Extracts the version that follows the '/' up to the next space; used by getServerType
     * @param contName
     * @return
     */
    private static String getServerInfoVersion(String contName) {
        // For "X/5.1 final" this yields "5.1"; without a '/' it returns null, and without a later
        // space it takes the rest of the string.
        int startIndex = contName.indexOf('/');
        if (startIndex == -1)
            return null;

        int endIndex = contName.indexOf(' ', startIndex);
        if (endIndex == -1)
            endIndex = contName.length();
        return contName.substring(startIndex + 1, endIndex);
    }
    
    public static boolean isDetailsAvailable(Map inputMap,String key){
        if(inputMap.containsKey(key)){
            return true;
        }
        return false;
    }
    /**
     * True only for a non-empty stored value equal to type, ignoring case, so "tomcat" matches
     * "Tomcat".
     */
    public static boolean isDetailsAvailableInFile(IniFile discovery,String subName,String type,String varName){
        String serverType = discovery.getValue(varName, subName);
        if(serverType != null && serverType.length()> 0){
            if (type.equalsIgnoreCase(serverType)){
                return true;
            }
        }
        return false;
    }
    /**
     * A stored empty string is treated like a missing one and gives the default.
     */
    public static String getAndValidateStringValue(IniFile discovery,String subName,String varName, String defaultValue){
        String serverType = discovery.getValue(subName, varName);
        if(serverType != null && serverType.length()> 0){
            return serverType;
        }
        return defaultValue;
    }
    
    /**
     * Both a missing value and text that Integer.parseInt rejects fall back to defaultValue.
     */
    public static int getAndValidateIntegerValue(IniFile discovery,String subName,String varName, int defaultValue){
        int heartbeat = defaultValue;
        String heartbeats = discovery.getValue(subName, varName);
        if(heartbeats != null && heartbeats.length()> 0){
            try{
                heartbeat = Integer.parseInt(heartbeats);    
            }catch(Exception ex){
                heartbeat = defaultValue;
            }
        }
        return heartbeat;
    }
    /**
     * Parses as a double, scales, then truncates toward zero: "1.5" with multiply 1000 gives 1500.
     * A parse failure is logged and keeps defaultValue.
     */
    public static long getAndValidateLongValue(IniFile discovery,String subName,String varName,long multiply,long defaultValue,Logger apmLogger){
        long heartbeat = defaultValue;
        String heartbeats = discovery.getValue(subName, varName);
        apmLogger.trace("{} Sub:{} Var :{}  Value: {} ",loggerDispStr,subName,varName,heartbeats);
        if(heartbeats != null && heartbeats.length()> 0){
            try{
                heartbeat = (long) (Double.parseDouble(heartbeats) * multiply);    
            }catch(Exception ex){
                apmLogger.warn("{} Exception Occurred in getAndValidateLongValue() :{} ",loggerDispStr,ex);    
            }
        }
        return heartbeat;
    }
    
    /**
     * Boolean.parseBoolean gives true only for "true" in any case and never throws, so anything
     * else, including a missing value, gives false.
     */
    public static boolean getAndValidateBooleanValue(IniFile discovery,String subName,String varName){
        boolean validvalue = false;
        String keyValue = discovery.getValue(subName, varName);
        if(keyValue != null && keyValue.length()> 0){
            try{
                validvalue = Boolean.parseBoolean(keyValue);    
            }catch(Exception ex){
                validvalue = false;    
            }
        }
        return validvalue;
    }
    /**
     * delimiters is a regular expression for String.split, and trailing empty pieces are dropped:
     * "a,b,," split on "," gives [a, b].
     */
    public static ArrayList getStringAsArrayList(IniFile discovery,String subName,String varName,String delimiters,Logger apmLogger){
        String keyValue = discovery.getValue(subName, varName);
        if(keyValue != null && keyValue.length()> 0){
            try{
                String[] commandleArr = keyValue.split(delimiters);
                // Input made only of delimiters, such as ",", splits to an empty array and falls
                // through to the empty list below.
                if(commandleArr != null && commandleArr.length > 0){
                    //List to ArrayList
                    return new ArrayList(Arrays.asList(commandleArr)); 
                }
            }catch(Exception ex){
                apmLogger.warn("{} Exception occurred in getAndReadValueAsArrayList() :{} ",loggerDispStr,ex);    
            }
        }
        // An empty list, never null, so callers can iterate without a null check.
        return new ArrayList(1);
    }

    private static void findOS() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os != null && os.indexOf("win") > -1)
        {
            isWindows=true;
        }
    }

    /**
     * Each line is split at its first '=', so "a = b=c" gives key "a" and value "b=c"; lines
     * without '=' are skipped and a later duplicate key replaces an earlier one.
     */
    public static HashMap getLinesAsMap(IniFile discovery,String subName,Logger apmLogger){
        HashMap tempMap = new HashMap();
        try{
            String[] valueArray= discovery.getLinesUnderSubject(subName);
            if(valueArray != null && valueArray.length > 0){
                for(int i=0;i<valueArray.length;i++){
                    String value= valueArray[i];
                    int equalIndex = value.indexOf("=");
                    if(equalIndex >=0){
                        String ethName  = value.substring(0,equalIndex);
                        String otherVal = value.substring(equalIndex+1);
                        tempMap.put(ethName.trim(), otherVal.trim());
                    }
                }
            }                              
        }catch(Exception ex){
            apmLogger.warn("{} Exception Occurred in getLinesAsMap() :{} ",loggerDispStr,ex);
        }
        return tempMap;
    }
    
    /**
     * Same parsing as the IniFile variant, for lines already in hand; errors go to the discovery
     * logger and the partial map is returned.
     */
    public static HashMap getLinesAsMap(String[] lines){
        HashMap tempMap = new HashMap();
        try{
            if(lines != null && lines.length > 0){
                for(int i=0;i<lines.length;i++){
                    String value= lines[i];
                    int equalIndex = value.indexOf("=");
                    if(equalIndex >= 0){
                        String ethName  = value.substring(0,equalIndex);
                        String otherVal = value.substring(equalIndex+1);
                        tempMap.put(ethName.trim(), otherVal.trim());
                    }
                }
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.error("{} Exception occured due to {} ",loggerDispStr,e);
        }
        return tempMap;
    }    

    /**
     * Tokens are trimmed, sorted and made unique: "b, a,b" on "," gives [a, b]. A token of only
     * spaces is added as an empty string.
     */
    public static TreeSet getStringAsTreeSet(String input,String delimiter,Logger apmLogger ){
        TreeSet tempSet = new TreeSet();
        try{
            if(input!=null && input.length()>0){
                StringTokenizer sk=new StringTokenizer(input,delimiter);
                while(sk.hasMoreTokens()){
                    String token=sk.nextToken();                    
                    if(token.length()>0){
                        tempSet.add(token.trim());
                    }
                }                
            }
        } catch (Exception e) {
            apmLogger.error(" Exception occurred : ",e);
        }
        return tempSet;
    }

    /**
     * Unlike getLinesAsMap the key is kept untrimmed, and each value becomes a sorted set of its
     * comma-separated tokens: "hosts=b,a" gives "hosts" with [a, b].
     */
    public static HashMap getLinesAsTreeSetMap(IniFile discovery,String subName,Logger apmLogger){
        HashMap tempMap = new HashMap();
        try{
            String[] valueArray= discovery.getLinesUnderSubject(subName);
            if(valueArray != null && valueArray.length > 0){
                for(int i=0;i<valueArray.length;i++){
                    String value= valueArray[i];
                    int equalIndex = value.indexOf("=");
                    if(equalIndex >=0){
                        String ethName  = value.substring(0,equalIndex);
                        String otherVal = value.substring(equalIndex+1);
                        tempMap.put(ethName, getStringAsTreeSet(otherVal, ",", apmLogger));
                    }
                }
            }                              
        }catch(Exception ex){
            apmLogger.warn("{} Exception Occurred in getLinesAsMap() :{} ",loggerDispStr,ex);
        }
        return tempMap;
    }
    
    //Checks whether the IP is a loopback address
    public static boolean isLoopbackAddress(InetAddress inetAddress)
    {
        boolean isLoopback = false;
        // A textual test on the host address: any 127.x.x.x address, or the IPv6 loopback in the
        // uncompressed form that getHostAddress returns, counts as loopback.
        String subString = inetAddress.getHostAddress();
        if(subString.startsWith("127.")||subString.startsWith("0:0:0:0:0:0:0:1"))
        {
        	isLoopback = true;
        }
    	return isLoopback;
        
    }
}
