/*
 * Detects whether the host runs the CRI-O container runtime and, if so, maps running container ids
 * to their IPv4 address, Kubernetes pod name and a preferred container port, by running crictl
 * commands and parsing their output. One shared instance is created lazily, and its constructor
 * probes for CRI-O once. getContainerIp and getPodName answer from cached tables and rebuild them
 * through getRunningContainerIpDetails when the cache is more than ten minutes old or the id is
 * not in it. That rebuild lists running containers with crictl ps, then runs crictl exec per
 * container for its address and crictl inspect per container for pod and port data. Each
 * per-container command runs on a worker thread, with a bounded number in flight and a six-minute
 * limit per worker, and container ids are keyed by their first 12 characters throughout.
 */
package unnamed;

import com.eg.IPV6Helper;
import com.eg.apm.APMDiscoveryLogger;
import com.eg.apm.ApmConfigManager;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds the cached lookup tables as instance state, so every caller of getCRIOContainerInstance
 * reads and refreshes the same tables.
 */
public class CRIOContainers {

    /**
     * Sole instance; volatile so that the unlocked null test in getCRIOContainerInstance sees a
     * fully constructed object once another thread has published it.
     */
    private static volatile CRIOContainers crioContServer = null;
    /**
     * Result of the CRI-O probe, set once in the constructor; true only on Linux with the crio
     * socket present and crictl or the process list confirming it.
     */
    public boolean isCRIOServer = false;
    /**
     * Truncated container id to IPv4 address string; on every refresh it is replaced by a fresh
     * table rather than updated in place.
     */
    private Hashtable ht_runningContainerIpMap = new Hashtable();
    /**
     * Millisecond time of the last refresh; starting at 0 makes the first lookup refresh, because
     * the elapsed time then far exceeds the ten-minute window.
     */
    private long lastUpdatedTime = 0;
    /**
     * Created with new so the monitor is its own object rather than the interned literal that
     * other code using the same text would share.
     */
    private static final String sync = new String("sync");

    /**
     * Truncated container id to pod name, filled only by getRunningContainerPodAndPort; entries
     * are added or overwritten but never removed, so ids of containers that have stopped stay in
     * it.
     */
    private Hashtable ht_containerIdAndPodName = new Hashtable();
    /**
     * Truncated container id to the port picked by getHighPriorityPort; it grows the same way as
     * the pod-name table and is handed out by getContinerPortDetails.
     */
    private Hashtable ht_containerIdAndPort = new Hashtable();

    /**
     * The trailing space lets each subcommand be appended directly, e.g. CRIO_CMD + "ps -a".
     */
    private static final String CRIO_CMD = "/mnt/bin/crictl ";
    private static final String loggerDispStr = "[CRIOContainers]";

    /**
     * Private so instances come only from getCRIOContainerInstance; the probe runs external
     * commands, so it happens once per instance here rather than on each lookup.
     */
    private CRIOContainers() {
        this.isCRIOServer = isITCRIOComponent();
        APMDiscoveryLogger.discoveryLogger.warn("{} {} isCRIOServer : {}", loggerDispStr,
                "EG_EVENT_INFO", this.isCRIOServer);
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test inside the lock stops two threads that both saw null from building two instances.
     */
    public static CRIOContainers getCRIOContainerInstance() {
        if (crioContServer == null) {
            synchronized (sync) {
                if (crioContServer == null)
                    crioContServer = new CRIOContainers();
            }
        }
        return crioContServer;
    }

    /**
     * Returns false on non-Linux systems, when the crio socket file is absent, when neither
     * command printed anything, or when an exception occurs. It returns true as soon as an output
     * line contains "image" or "crio.sock", ignoring case.
     */
    public boolean isITCRIOComponent(){
        String strArrOSName = System.getProperty("os.name");
        String OSName = strArrOSName.toLowerCase();
        boolean isContainerServer = false;

        try {
            ArrayList al_output = null;
            String strData = "";
            if (OSName.indexOf("linux") >= 0) {

                // The socket file is checked first so that hosts without it run no command at all.
                File crioSocket = new File("/var/run/crio/crio.sock");
                if (!crioSocket.exists()) {
                    return false;
                }

                // list images to check that crictl answers
                boolean testCmd = true ;
                String cmdToExec = CRIO_CMD + "images";
                al_output = executeCommand(cmdToExec);

                // testCmd is always true here, so the process-list fallback runs whenever crictl
                // images gives no lines.
                if ((al_output == null || al_output.size() == 0) && testCmd) {
                    // fall back to looking for crio.sock in the process list
                    al_output = executeCommand("ps -aef | grep crio.sock");
                }

                if (al_output != null && al_output.size() != 0) {
                    for (int i = 0; i < al_output.size(); i++) {
                        strData = (String) al_output.get(i);
                        strData = strData.trim();
                        if (strData == null) continue;

                        // A plain substring test on the lowercased line, so a header such as
                        // "IMAGE  TAG" matches through image.
                        if (strData.toLowerCase().indexOf("image") >= 0 ) {
                            return true ;
                        } else if (strData.toLowerCase().indexOf("crio.sock") >= 0) {
                            return true ;
                        }
                    }// End for loop
                } else {
                    // No output from either command means CRI-O is not assumed, even though the
                    // socket file exists.
                    return false;
                }
            }
        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to verify crio host : {}", loggerDispStr, ex);
        }

        // Reached only on non-Linux systems, after an exception, or when no line matched, so the
        // result is false.
        return isContainerServer;
    }

    /**
     * Returns the IPv4 address for a container id, or an empty string when none is known. The id
     * must be in the 12-character form, because trimTo12Char shortens the table keys. A cache
     * older than 600000 ms (ten minutes) is rebuilt first, and a miss then triggers one more
     * rebuild, so an unknown id costs a full crictl scan on every call.
     */
    public String getContainerIp(String strContainerId) {
        long currTime = System.currentTimeMillis();
        if (currTime - lastUpdatedTime > 600000L) {
            ht_runningContainerIpMap = getRunningContainerIpDetails();
            lastUpdatedTime = currTime;
        }

        String strContIpAddr = "";
        if (ht_runningContainerIpMap != null && ht_runningContainerIpMap.containsKey(strContainerId)) {
            strContIpAddr = (String) ht_runningContainerIpMap.get(strContainerId);
        } else {
            // A miss may be a container started after the last refresh, so the table is rebuilt
            // once and the lookup retried; resetting the timestamp also puts off the next timed
            // refresh.
            ht_runningContainerIpMap = getRunningContainerIpDetails();
            lastUpdatedTime = currTime;

            if (ht_runningContainerIpMap != null && ht_runningContainerIpMap.containsKey(strContainerId)) {
                strContIpAddr = (String) ht_runningContainerIpMap.get(strContainerId);
            }
        }

        APMDiscoveryLogger.discoveryLogger.trace("{} strContainerId : {}, strContIpAddr : {}, ht_runningContainerIpMap : {}", loggerDispStr, strContainerId, strContIpAddr, ht_runningContainerIpMap);
        return strContIpAddr;
    }

    /**
     * Returns the pod name for a truncated container id, or an empty string. It refreshes like
     * getContainerIp but reads ht_containerIdAndPodName, which getRunningContainerIpDetails fills
     * as a side effect through getRunningContainerPodAndPort. Each refresh here therefore also
     * replaces the IP table and resets the timestamp both lookups share.
     */
    public String getPodName(String strContainerId) {
        long currTime = System.currentTimeMillis();
        if (currTime - lastUpdatedTime > 600000L) {
            ht_runningContainerIpMap = getRunningContainerIpDetails();
            lastUpdatedTime = currTime;
        }

        String strPodName = "";
        if (ht_containerIdAndPodName != null && ht_containerIdAndPodName.containsKey(strContainerId)) {
            strPodName = (String) ht_containerIdAndPodName.get(strContainerId);
        } else {
            ht_runningContainerIpMap = getRunningContainerIpDetails();
            lastUpdatedTime = currTime;

            if (ht_containerIdAndPodName != null && ht_containerIdAndPodName.containsKey(strContainerId)) {
                strPodName = (String) ht_containerIdAndPodName.get(strContainerId);
            }
        }

        APMDiscoveryLogger.discoveryLogger.trace("{} strContainerId : {}, strPodName : {}, ht_containerIdAndPodName : {}", loggerDispStr, strContainerId, strPodName, ht_containerIdAndPodName);
        return strPodName;
    }

    /**
     * Rebuilds all per-container data in three steps: list running containers, collect their
     * addresses through getContainerIpDetails, and run crictl inspect on each so
     * getRunningContainerPodAndPort can update the pod and port tables. Returns the new id-to-IPv4
     * table, which is empty rather than null when nothing was found.
     */
    public Hashtable getRunningContainerIpDetails() {
        // get running container details
        Hashtable ht_ContainerIds = geRunningContainerDetails();

        Hashtable ht_ContainerNameIdMapping = new Hashtable();

        // group the container ids in batches of 10
        ArrayList al_batchList = new ArrayList();
        // Collects every non-null running-container id, already cut to 12 characters by
        // geRunningContainerDetails; both the exec pass and the inspect pass use this list.
        ArrayList al_trimmedContId = new ArrayList();
        if (ht_ContainerIds != null && ht_ContainerIds.size() > 0) {
            int tmpCnt = 0;
            int clusterIdsSize = ht_ContainerIds.size();
            int maxCount = 10;
            int startCount = 1;
            String strHostTemp="";
            Enumeration keys = ht_ContainerIds.keys();
            while (keys.hasMoreElements()) {
                String strHostName = (String) keys.nextElement();
                tmpCnt++;
                if (strHostName == null) continue;
                al_trimmedContId.add(strHostName);
                // An id whose detail table is missing is still kept in al_trimmedContId but gets
                // no name mapping.
                Hashtable ht_containerInfo = (Hashtable) ht_ContainerIds.get(strHostName);
                if (ht_containerInfo == null) {
                    continue;
                }
                else {
                    if (startCount <= maxCount) {
                        if (startCount == 1) {
                            strHostTemp = strHostName;
                        } else {
                            strHostTemp += " " + strHostName;
                        }
                        startCount ++ ;
                    }
                }

                if (startCount == maxCount) {
                    al_batchList.add(strHostTemp);
                    strHostTemp = "";
                    startCount = 1 ;
                }
                if (tmpCnt == clusterIdsSize && startCount != maxCount) {
                    al_batchList.add(strHostTemp);
                }

                // Adding Container Name and id
                if (ht_containerInfo.containsKey("Names")) {
                    String containerName = (String) ht_containerInfo.get("Names");
                    if (containerName == null) continue;

                    // Maps the NAME column text to the truncated id; a later container with the
                    // same name overwrites an earlier one.
                    ht_ContainerNameIdMapping.put(containerName,trimTo12Char(strHostName));
                }
            }// End while loop
        }

        // Runs one crictl exec per id; getContainerIpDetails returns null for an empty id list,
        // and that null becomes an empty table so a table is always returned.
        Hashtable ht_ContainerIpMap = getContainerIpDetails(al_trimmedContId);

        if (ht_ContainerIpMap == null) {
            ht_ContainerIpMap = new Hashtable();
        }

        // inspect output of the running containers
        ArrayList al_runningContainersData = new ArrayList();

        // The inspect commands run on CRIOContainersThread workers, at most
        // EgMainAgent.maxDockerThreads at once. That limit must be at least 1: with 0 the wait
        // loop below never finds room and never exits.
        if (al_trimmedContId != null && al_trimmedContId.size() > 0) {
            // maximum number of concurrent command threads
            int EGRACT = EgMainAgent.maxDockerThreads;

            ArrayList threadList = new ArrayList();

            for (int m = 0; m < al_trimmedContId.size(); m++) {

                String strCMD = "";
                String strContainerId = (String) al_trimmedContId.get(m);
                // The JSON output spans several lines; convertArrayListToJson later joins them
                // into one string per container.
                strCMD = CRIO_CMD + "inspect --output json " + strContainerId ;

                // Thread To be used to execute the command
                CRIOContainersThread objThreadToExec = null;

                // 360 * 1000 ms: a worker that started more than six minutes ago is given up on.
                long tTimeOut = 360 * 1000; // 6 minutes time out

                // While the pool is full, harvest finished workers and drop timed-out ones,
                // polling every 300 ms until a slot frees up.
                while (threadList.size() >= EGRACT) {
                    for (int i = 0; i < threadList.size(); i++) {
                        objThreadToExec = (CRIOContainersThread) threadList.get(i);
                        if (objThreadToExec.isDone()) {
                            ArrayList al_result = null;
                            al_result = objThreadToExec.getOutput();
                            if (al_result != null && al_result.size() > 0) {
                                String json_result = convertArrayListToJson(al_result);
                                al_runningContainersData.add(json_result);
                            }
                            // Removing index i shifts the later elements down, so i is decremented
                            // to look at the same position again.
                            threadList.remove(i);
                            i--;
                            continue;

                        } else {
                            long currentTS1 = System.currentTimeMillis();
                            long limitTS1 = currentTS1 - tTimeOut;

                            long startTs = objThreadToExec.startTime;

                            // A timed-out worker is interrupted and removed without its output, so
                            // its container gets no pod or port entry from this refresh.
                            if (startTs < limitTS1) // Time out
                            {
                                try {
                                    objThreadToExec.interrupt();
                                } catch (Exception ext) {
                                }
                                threadList.remove(i);
                                i--;
                            }
                        } // end of else
                    } // end of for

                    // if the size is less than threading count
                    if (threadList.size() < EGRACT) {
                        break;
                    } else {
                        try {
                            Thread.currentThread().sleep(300);
                        } catch (InterruptedException intex) {
                        }
                    }
                } // end of while

                // add the thread to list once the thread limit is less than threading count
                objThreadToExec = new CRIOContainersThread(this, strCMD);
                // No container id is passed here, because the inspect JSON itself carries the id
                // that getRunningContainerPodAndPort reads.
                threadList.add(objThreadToExec);
            } // end of for loop to execute each threads

            // max threading count will be running here, wait till have all the response
            long currentTSForAllThreads = 0;
            long tTimeOutForAllThreads = 360 * 1000; // 6 minutes time out

            // Once every command is queued, poll every 100 ms until each worker has finished or
            // passed the same six-minute limit, measured from that worker's own start time.
            while (threadList.size() > 0) {
                currentTSForAllThreads = System.currentTimeMillis();
                long limitTSForAllThreads = currentTSForAllThreads - tTimeOutForAllThreads;

                for (int i = 0; i < threadList.size(); i++) {
                    CRIOContainersThread objThreadToExec1 = (CRIOContainersThread) threadList.get(i);
                    if (objThreadToExec1.isDone()) {
                        ArrayList al_result = objThreadToExec1.getOutput();
                        // check for output
                        if (al_result != null && al_result.size() > 0) {
                            String json_result = convertArrayListToJson(al_result);
                            al_runningContainersData.add(json_result);
                        }
                        threadList.remove(i);
                        i--;
                    } else {
                        long startTs = objThreadToExec1.startTime;

                        if (startTs < limitTSForAllThreads) // Time out , kill thread
                        {
                            try {
                                objThreadToExec1.interrupt();
                            } catch (Exception ext) {
                            }
                            threadList.remove(i);
                            i--;
                        }
                    }
                }
                if (threadList == null || threadList.size() == 0) {
                    break;
                } else {
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (Exception th) {
                    }
                }
            }// End of while (threadList.size() > 0)

        }

        // get Pod name and port , fill
        getRunningContainerPodAndPort(al_runningContainersData, ht_ContainerNameIdMapping);

        APMDiscoveryLogger.discoveryLogger.trace("{} al_runningContainersData : {}, ht_ContainerNameIdMapping : {}, ht_ContainerIdIpMap : {}", loggerDispStr, al_runningContainersData, ht_ContainerNameIdMapping, ht_ContainerIpMap);

        // Only the IP table is returned; the pod and port results are kept in the instance fields.
        return ht_ContainerIpMap;
    }

    // parse the result to get pod name and port for each container ids
    public void getRunningContainerPodAndPort( ArrayList al_runningContainersData, Hashtable ht_ContainerNameIdMapping) {
        // Each element is one container's crictl inspect JSON, and the fields are read from its
        // status object; an empty or null list changes nothing. Example: a status.id of
        // "abcdef0123456789" becomes "abcdef012345", and a ports annotation of
        // [{"containerPort":8080},{"containerPort":443}] yields ports 8080 and 443, of which 443
        // is stored.
        if (al_runningContainersData == null || al_runningContainersData.size() == 0) {
            return;
        }
        int size = al_runningContainersData.size();
        for (int i = 0; i < size; i++) {
            String strcontJsonResult =(String) al_runningContainersData.get(i);
            if (strcontJsonResult == null) continue;
            try{
                String strContainerName = "";
                String strPodName = "";
                String strContainerId = "";
                ArrayList alContainerPorts = new ArrayList();

                // stringToJSON gives null for text it cannot parse, and the element is then
                // skipped.
                Map json_result = stringToJSON(strcontJsonResult);
                if(ApmConfigManager.getInstance().isLogBigSizeObjects())
                    APMDiscoveryLogger.discoveryLogger.trace("{} Container Id : {}, Json result : {}",loggerDispStr,strcontJsonResult,json_result);

                if(json_result == null || json_result.size() <= 0 ) continue;

                if(json_result.containsKey("status")){
                    Map ps = (JSONObject) json_result.get("status");
                    if(ps == null) continue;

                    //get Container id
                    if(ps.containsKey("id")) {
                        // The id is cut here and again by trimTo12Char when used as a key; each
                        // cut keeps the first 12 characters and applies only when the id has 13 or
                        // more.
                        strContainerId = ps.get("id").toString();
                        // reduce the container id length
                        if (strContainerId != null) {
                            if (strContainerId.length() >= 13) {
                                strContainerId = strContainerId.substring(0, 12);
                            }
                        }
                    }

                    // get pod name, Container name
                    if(ps.containsKey("labels")){
                        Map labels = (JSONObject) ps.get("labels");
                        if(labels != null) {
                            // The container name is only written to the trace log; nothing stores
                            // it.
                            if(labels.containsKey("io.kubernetes.container.name"))
                                strContainerName = labels.get("io.kubernetes.container.name").toString();

                            if(labels.containsKey("io.kubernetes.pod.name"))
                                strPodName = labels.get("io.kubernetes.pod.name").toString();
                        }
                    }

                    // get ports
                    if(ps.containsKey("annotations")){
                        Map annotations = (JSONObject) ps.get("annotations");
                        if(annotations != null && annotations.containsKey("io.kubernetes.container.ports")){
                            // The ports annotation is a JSON array held inside a string value, so
                            // it is parsed a second time.
                            String strContaninerPortsInfo = (String) annotations.get("io.kubernetes.container.ports");
                            JSONArray jsonPorts = stringToJSONArray(strContaninerPortsInfo);

                            if(jsonPorts != null && jsonPorts.size() > 0){
                                for (int j = 0; j < jsonPorts.size(); j++) {
                                    // An element that is not an object makes this cast throw; the
                                    // outer catch then skips the rest of this container.
                                    Map dataObj = (JSONObject) jsonPorts.get(j);
                                    if (dataObj.containsKey("containerPort")) {
                                        try {
                                            // json-simple parses whole numbers as Long, hence the
                                            // cast; a non-integer value fails it and is logged and
                                            // skipped.
                                            Long lngPort = (Long)dataObj.get("containerPort");
                                            if( lngPort != null)
                                                alContainerPorts.add(lngPort.toString());
                                        }catch (Exception ext){
                                            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to do stringToJSON() : {}", loggerDispStr,ext);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    APMDiscoveryLogger.discoveryLogger.trace("{} containerName : {}, podName : {}, containerID : {}, port: {}",loggerDispStr,strContainerName,strPodName,strContainerId,alContainerPorts);
                    if (alContainerPorts != null && alContainerPorts.size() > 0) {
                        ht_containerIdAndPort.put(trimTo12Char(strContainerId), getHighPriorityPort(alContainerPorts));
                    }
                    // strContainerId starts as an empty string, so when status has no id both
                    // entries are keyed by an empty string.
                    if (strContainerId != null && strPodName != null && strPodName.length()> 0 ) {
                        ht_containerIdAndPodName.put(trimTo12Char(strContainerId), strPodName);
                    }
                }
            }catch (Exception ex) {
                // A failure affects only the current element; the loop goes on with the next one.
                APMDiscoveryLogger.discoveryLogger.warn("{} Unable to get container ports in crio host : {}", loggerDispStr, ex);
            }
        }

        APMDiscoveryLogger.discoveryLogger.trace("{} ht_containerIdAndPodName : {}, ht_containerIdAndPort : {},", loggerDispStr, ht_containerIdAndPodName, ht_containerIdAndPort);
    }

    // reduce the container id length
    private String trimTo12Char(String data) {
        // Null passes through, and ids of 12 or fewer characters come back unchanged; a
        // 64-character id keeps only its leading 12.
        if (data != null) {
            if (data.length() >= 13) {
                data = data.substring(0, 12);
            }
        }
        return data;
    }

    public Hashtable getContinerPortDetails() {
        // Returns the instance's own table, not a copy, so callers see later refreshes, and any
        // change they make alters this instance.
        return ht_containerIdAndPort ;
    }
    /**
     * Runs crictl ps -a and parses its fixed-width table into a map from truncated id to a detail
     * table (Image, Created, Status, Names, Attempt, Podid). Only rows whose STATE contains
     * running, ignoring case, are kept. Returns null when the command prints nothing or parsing
     * throws, and an empty table when no row is running.
     */
    public Hashtable geRunningContainerDetails() {
        try {
            Hashtable ht = new Hashtable();
            String strCmd = CRIO_CMD + "ps -a";

            ArrayList al_info = executeCommand(strCmd);
            if (al_info == null || al_info.size() == 0) {
                APMDiscoveryLogger.discoveryLogger.trace("{} cmd : {} Output is null or empty, So, Return.. ", loggerDispStr, strCmd);
                return null;
            }

            int len = al_info.size();
            int idIdx = 0;
            int imageIdx = 0;
            int createdIdx = 0;
            int stateIdx = 0;
            int attemptIdx = 0;
            int nameIdx = 0;
            int podidIdx = 0;

            String strContainerId = "";
            String strImage = "";
            String strCreated = "";
            String strStatus = "";
            String strNames = "";
            String strAttempt = "";
            String strPodid = "";

            boolean headerStartFound = false;

            for (int i = 0; i < len; i++) {
                String strLine = (String) al_info.get(i);
                if (strLine == null) continue;

                // The header line sets each column's start offset, and later rows are cut at those
                // offsets. The columns must appear in the order CONTAINER, IMAGE, CREATED, STATE,
                // NAME, ATTEMPT, POD ID for the substring bounds to ascend.
                if (strLine.indexOf("CONTAINER") >= 0 || strLine.indexOf("CONTAINER ID") >= 0) {
                    // Parse Header details, where Container Id would start
                    if (strLine.indexOf("CONTAINER") >= 0) {
                        idIdx = strLine.indexOf("CONTAINER");
                    } else if (strLine.indexOf("CONTAINER ID") >= 0) {
                        idIdx = strLine.indexOf("CONTAINER ID");
                    }

                    imageIdx = strLine.indexOf("IMAGE");
                    createdIdx = strLine.indexOf("CREATED");
                    stateIdx = strLine.indexOf("STATE");
                    nameIdx = strLine.indexOf("NAME");
                    attemptIdx = strLine.indexOf("ATTEMPT");
                    podidIdx = strLine.indexOf("POD ID");

                    headerStartFound = true;
                } else if (headerStartFound) {
                    // Each field runs from its column start to one character before the next
                    // column's start and is then trimmed. With CONTAINER at 0 and IMAGE at 15, the
                    // id is characters 0 to 13. A row shorter than a start offset makes substring
                    // throw, and the catch then discards the whole result.
                    strContainerId = strLine.substring(idIdx, imageIdx - 1).trim();
                    strImage = strLine.substring(imageIdx, createdIdx - 1).trim();
                    strCreated = strLine.substring(createdIdx, stateIdx - 1).trim();
                    strStatus = strLine.substring(stateIdx, nameIdx - 1).trim();
                    strNames = strLine.substring(nameIdx, attemptIdx - 1).trim();
                    strAttempt = strLine.substring(attemptIdx, podidIdx - 1).trim();
                    // POD ID is the last column, so it takes the rest of the line.
                    strPodid = strLine.substring(podidIdx).trim();

                    Hashtable ht_ContainerDetails = new Hashtable();
                    ht_ContainerDetails.put("Image", strImage);
                    ht_ContainerDetails.put("Created", strCreated);
                    ht_ContainerDetails.put("Status", strStatus);
                    ht_ContainerDetails.put("Names", strNames);
                    ht_ContainerDetails.put("Attempt", strAttempt);
                    ht_ContainerDetails.put("Podid", strPodid);
                    if (strStatus != null && strStatus.toLowerCase().indexOf("running") >= 0) {
                        ht.put(trimTo12Char(strContainerId), ht_ContainerDetails);
                    }
                }
            } // End of for loop to fill ContainerName, Container ID
            return ht;
        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to get running container details: {}", loggerDispStr, ex);
        }
        return null;
    }

    /**
     * input will be the container ids, get the ip addresses for all this id
     */
    public Hashtable getContainerIpDetails(ArrayList containerIds) {
        // Returns null for a null or empty list. Otherwise it returns a table of truncated id to
        // IPv4 string that leaves out containers whose command failed, timed out or printed no
        // IPv4 address. Each id gets its own crictl exec running hostname -i inside the container,
        // throttled like the inspect pass in getRunningContainerIpDetails.
        if (containerIds == null || containerIds.size() == 0) {
            return null;
        }

        Hashtable ht_ContainerIps = new Hashtable();
        int size = containerIds.size();

        // maximum number of concurrent command threads
        int EGRACT = EgMainAgent.maxDockerThreads;
        ArrayList threadList = new ArrayList();

        for (int m = 0; m < size; m++) {

            String strContainerId = (String) containerIds.get(m);
            if (strContainerId == null) continue;

            // hostname -i may print several addresses on one line, separated by spaces.
            String strCMD = CRIO_CMD + "exec " + strContainerId +
                    " hostname -i";

            // Thread To be used to execute the command
            CRIOContainersThread objThreadToExec = null;

            long tTimeOut = 360 * 1000; // 6 minutes time out

            while (threadList.size() >= EGRACT) {
                for (int i = 0; i < threadList.size(); i++) {
                    objThreadToExec = (CRIOContainersThread) threadList.get(i);
                    if (objThreadToExec.isDone()) {
                        ArrayList al_result = null;
                        al_result = objThreadToExec.getOutput();
                        // The id is taken from the worker, because results arrive in completion
                        // order rather than submission order.
                        String strContainerIdentity = objThreadToExec.getContainerId();

                        if (al_result != null && al_result.size() > 0 && strContainerIdentity != null) {
                            String strData = (String) al_result.get(0);

                            if (strData != null && strData.indexOf(" ") > 0) {
                                // take the first IPv4 address out of the space separated list
                                StringTokenizer st = new StringTokenizer(strData, " ");
                                while (st.hasMoreTokens()) {
                                    String strToMatch = st.nextToken();
                                    if (strToMatch == null) {
                                        continue;
                                    }
                                    if (IPV6Helper.validateIPV4(strToMatch.trim())) {
                                        ht_ContainerIps.put(trimTo12Char(strContainerIdentity), strToMatch);
                                        break;
                                    }
                                }
                            } else if (strData != null && IPV6Helper.validateIPV4(strData.trim())) {
                                ht_ContainerIps.put(trimTo12Char(strContainerIdentity), strData);
                            } // end of else
                        }

                        threadList.remove(i);
                        i--;
                        continue;
                    } else {
                        long currentTS1 = System.currentTimeMillis();
                        long limitTS1 = currentTS1 - tTimeOut;

                        long startTs = objThreadToExec.startTime;

                        // Time out , So kill the thread
                        if (startTs < limitTS1) {
                            try {
                                objThreadToExec.interrupt();
                            } catch (Exception ext) {
                            }
                            threadList.remove(i);
                            i--;
                        }
                    } // end of else
                } // end of for

                if (threadList.size() < EGRACT) {
                    break;
                } else {
                    try {
                        Thread.currentThread().sleep(300);
                    } catch (InterruptedException intex) {
                    }
                }

            } // end of while

            // This constructor also records the container id so the result can be matched back to
            // it.
            objThreadToExec = new CRIOContainersThread(this, strCMD, strContainerId);
            threadList.add(objThreadToExec);
        } // end of for loop

        long currentTSForAllThreads = 0;
        long tTimeOutForAllThreads = 360 * 1000; // 6 minutes time out

        // Same drain as in getRunningContainerIpDetails: 100 ms polls and a six-minute limit per
        // worker.
        while (threadList.size() > 0) {
            currentTSForAllThreads = System.currentTimeMillis();
            long limitTSForAllThreads = currentTSForAllThreads - tTimeOutForAllThreads;

            for (int i = 0; i < threadList.size(); i++) {
                CRIOContainersThread objThreadToExec1 = (CRIOContainersThread) threadList.get(i);
                if (objThreadToExec1.isDone()) {
                    ArrayList al_result = objThreadToExec1.getOutput();
                    String  strContainerIdentity  = objThreadToExec1.getContainerId();

                    // As in the throttling loop above, the first valid IPv4 address of the
                    // space-separated first line is stored.
                    if (al_result != null && al_result.size() > 0 && strContainerIdentity != null) {
                        String strData = (String) al_result.get(0);
                        // A null first line becomes an empty string, which yields no tokens and
                        // therefore no entry.
                        StringTokenizer st = new StringTokenizer(strData != null ? strData : "", " ");
                        while (st.hasMoreTokens()) {
                            String strToMatch = st.nextToken();
                            if (IPV6Helper.validateIPV4(strToMatch.trim())) {
                                ht_ContainerIps.put(trimTo12Char(strContainerIdentity), strToMatch);
                                break;
                            }
                        }
                    }

                    threadList.remove(i);
                    i--;
                } else {
                    long startTs = objThreadToExec1.startTime;

                    if (startTs < limitTSForAllThreads) // Time out
                    {
                        try {
                            objThreadToExec1.interrupt();
                        } catch (Exception ext) {
                        }
                        threadList.remove(i);
                        i--;
                    }
                }
            }

            if (threadList == null || threadList.size() == 0) {
                break;
            } else {
                try {
                    Thread.currentThread().sleep(100);
                } catch (Exception th) {
                }
            }
        }

        APMDiscoveryLogger.discoveryLogger.trace("{} ht_containerIps : {}", loggerDispStr, ht_ContainerIps);

        return ht_ContainerIps;
    }

    /**
     * Runs crictl pods and maps each truncated pod id to its NAME column, using header offsets as
     * geRunningContainerDetails does; the columns must run POD ID, CREATED, STATE, NAME,
     * NAMESPACE, ATTEMPT. Returns null when the command prints nothing. A parsing exception ends
     * the loop, but the rows read so far are still returned.
     */
    private Hashtable getPodDetails() {
        ArrayList result = executeCommand(CRIO_CMD + "pods");
        if (result == null || result.size() == 0) {
            return null;
        }
        Hashtable ht_podDetails = new Hashtable();
        try {
            String podidIndexStr = "POD ID";
            String createdIndexStr = "CREATED";
            String stateIndexStr = "STATE";
            String nameIndexStr = "NAME";
            String namespaceIndexStr = "NAMESPACE";
            String attemptIndexStr = "ATTEMPT";

            int podIdIndex = 0;
            int createdIndex = 0;
            int stateIndex = 0;
            int nameIndex = 0;
            int namespaceIndex = 0;
            int attemptIndex = 0;

            boolean headerStartFound = false;

            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    String strLine = (String) result.get(i);
                    // Blank lines are skipped before the header test.
                    if(strLine==null || strLine.length()==0) continue;
                    if(strLine == null) continue;

                    if(strLine.indexOf(podidIndexStr) >= 0) {
                        // Parse Header details , where pod details would start
                        podIdIndex = strLine.indexOf(podidIndexStr);
                        createdIndex = strLine.indexOf(createdIndexStr);
                        stateIndex = strLine.indexOf(stateIndexStr);
                        nameIndex = strLine.indexOf(nameIndexStr);
                        namespaceIndex = strLine.indexOf(namespaceIndexStr);
                        attemptIndex = strLine.indexOf(attemptIndexStr);

                        headerStartFound = true;
                    } else if (headerStartFound) {
                        // The pod id ends one character before CREATED, and the name ends one
                        // character before NAMESPACE.
                        String strPodId = strLine.substring(podIdIndex, createdIndex - 1).trim();
                        String strName = strLine.substring(nameIndex, namespaceIndex - 1).trim();
                        ht_podDetails.put(trimTo12Char(strPodId), strName);
                    }
                } // End of for loop to fill Pod Names
            }
        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception in getPodDetails() : {}", loggerDispStr, ex);
        }
        return ht_podDetails;
    }

    /**
     * Returns the command's output lines, or null for a null or empty command, for a failure, or
     * when getExecOutputLines returns fewer than two elements. The first element of that result is
     * cast to the list of lines, and the rest is not read here.
     */
    public ArrayList executeCommand(String cmd) {
        if(cmd == null || cmd.length() == 0) return null;
        ArrayList output = null;
        ArrayList alTemp = new ArrayList();
        try{
            alTemp = EgUtilities.createInstance().getExecOutputLines(cmd);
            APMDiscoveryLogger.discoveryLogger.debug("{} executeCommand() cmd : {} output : {}",loggerDispStr, cmd,alTemp);

            if(alTemp != null && alTemp.size() >= 2)
                output = (ArrayList) alTemp.get(0);
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to execute cmd : {}",loggerDispStr,cmd,e);
        }

        return  output;
    }

    /**
     * Any parse failure is logged and gives null, including top-level JSON that is not an object,
     * which makes the cast throw.
     */
    public JSONObject stringToJSON(String jsonString) {
        JSONParser parser = new JSONParser();
        JSONObject json = null;

        try {
            json = (JSONObject) parser.parse(jsonString);
        } catch (Exception pex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to do stringToJSON() : {}", loggerDispStr, jsonString, pex);
            return null;
        }

        return json;
    }

    /**
     * Works like stringToJSON for a top-level JSON array; an object or invalid text gives null.
     */
    public JSONArray stringToJSONArray(String input) {
        JSONParser parser = new JSONParser();
        JSONArray json = null;

        try {
            json = (JSONArray) parser.parse(input);
        } catch (Exception pex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to do stringToJSONArray() : {}", loggerDispStr, input, pex);
            return null;
        }

        return json;
    }

    // join the output lines into a single json string
    private String convertArrayListToJson(ArrayList result) {
        // Lines are joined with no separator: the lines '{', '"a": 1' and '}' become '{"a": 1}'.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.size(); i++) {
            sb.append((String) result.get(i));
        }
        return sb.toString();
    }

    // get container portNo in order of 443 > 8080 > Any thing which is in order found
    private String getHighPriorityPort(ArrayList alContainerPorts){
        // Returns "0000" for null or empty input. Otherwise 443 wins, then 8080, then the first
        // port found: [9090, 8080] gives 8080 and [9090, 3000] gives 9090, by exact string match.
        if(alContainerPorts == null || alContainerPorts.size() <= 0) return "0000";

        if(alContainerPorts.contains("443")) return "443";
        else if(alContainerPorts.contains("8080")) return "8080";
        else return (String) alContainerPorts.get(0);
    }
public static void main(String[] args) {}
}
