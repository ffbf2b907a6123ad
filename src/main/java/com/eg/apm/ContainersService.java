/*
 * Works out once per process, through a lazily built singleton, whether the agent runs inside a
 * container and under which orchestrator, and keeps the results for callers to read through
 * getters. The private constructor runs the whole discovery. Environment variables set the running
 * mode. Then either a demo configuration or the Kubernetes service-account files and variables
 * supply the cluster master endpoint and token. Next /proc/self/cgroup is scanned for runtime
 * markers, and shell commands yield the container ID and IP. The scans write shared fields as side
 * effects, so a later match overrides an earlier one; on Windows discovery stops at once and every
 * field keeps its default.
 */
package com.eg.apm;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields are written only by the private methods reached from the constructor, so after
 * getInstance returns they no longer change through this class.
 */
public class ContainersService {

    /**
     * One enum serves two fields: containerzRT takes runtime values (CONTAINER_RT, DOCKER, CRIO)
     * and containerzClusterEnv takes orchestrator values (KUBERNETES, OPEN_SHIFT, AWS_ECS). NONE
     * means nothing was detected, and SWARM and MESOS are never assigned in this class.
     */
    public enum CONTAINER {

        NONE, CONTAINER_RT, DOCKER, CRIO, AWS_ECS, KUBERNETES, OPEN_SHIFT, SWARM, MESOS
    };

    /**
     * Besides stopping discovery early, this flag silences the file-not-found messages when
     * reading files.
     */
    private boolean isWindows = false;
    /**
     * Set by EG_CONTAINER_RT_ORCH_ENABLED=true or by a non-empty KUBERNETES_SERVICE_HOST paired
     * with EG_MANAGER; outside demo mode it gates every Kubernetes lookup.
     */
    private boolean isDaemonSetAgent = false;
    private boolean ssl = false;
    private String serviceToken = "";
    /**
     * The container's own address; getDockerContainerIp replaces this default, with "" when no
     * valid IPv4 is found.
     */
    private String containerIP = "127.0.0.1";
    /**
     * Holds the trimmed container ID from the cgroup lookups, cut to 12 characters when the full
     * ID is given; it stays empty outside a container.
     */
    private String containerID = "";
    private String nameSpaceName = "";
    /**
     * Read from /etc/hostname only in daemon-set mode.
     */
    private String podName = "";
    /**
     * Runtime and orchestrator are tracked apart, because environment variables can mark a runtime
     * without naming any cluster.
     */
    private CONTAINER containerzRT = CONTAINER.NONE;
    private CONTAINER containerzClusterEnv = CONTAINER.NONE;
    /**
     * Cluster master endpoint, as opposed to containerIP; the defaults stay unless daemon-set mode
     * reads KUBERNETES_SERVICE_HOST or the demo map supplies values.
     */
    private String ip = "127.0.0.1";
    /**
     * Overwritten from KUBERNETES_PORT_443_TCP_PORT or the demo "Port" entry, only when that text
     * parses as an integer.
     */
    private int port = 443;
    /**
     * Replaced by the trimmed EG_BTM_MOUNT_PATH value when it is longer than two characters.
     */
    private String mountPath = "/opt/egbtm/";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ContainersService instance = null;

    // Container Run time
    private final static String DOCKER = "docker";

    private final static String CRIO = "crio";

    private final static String AWS_ECS = "ecs";

    /**
     * "kubepods.slice" contains "kubepods", so any cgroup line matching POD also matches
     * AWS_DOCKER_POD.
     */
    private final static String POD = "kubepods.slice";
    private final static String AWS_DOCKER_POD = "kubepods";
    // Kubernetes Related

    private final static String EG_MANAGER = "EG_MANAGER";
    private final static String KUBERNETES_SERVICE_HOST = "KUBERNETES_SERVICE_HOST";

    private final static String EG_CONTAINER_RT_ORCH_ENABLED = "EG_CONTAINER_RT_ORCH_ENABLED"; // DaemonSet

    private final static String EG_BTM_MOUNT_PATH = "EG_BTM_MOUNT_PATH";
    /**
     * When "true", this forces CONTAINER_RT even if EG_MANAGER is absent.
     */
    private final static String EG_CONTAINER_RT_ENABLED = "EG_CONTAINER_RT_ENABLED"; // For "container Run time"

    /**
     * Each line of this file ends in a cgroup path, which carries the runtime marker substrings
     * searched for below.
     */
    private final static String CGROUPFILENAME = "/proc/self/cgroup";

    private final static String HOSTNAME_FILENAME = "/etc/hostname";

    private final static String NAMESPACE_FILENAME = "/var/run/secrets/kubernetes.io/serviceaccount/namespace";

    // Logging and Display
    private final static String logPrefix = "[ContainersService] ";

    /**
     * The unsynchronized check avoids locking after the first call, and the second check inside
     * the lock stops two racing threads from both constructing, which would run discovery twice.
     */
    public static ContainersService getInstance() {
        if (instance == null) {
            synchronized (ContainersService.class) {
                if (instance == null) {
                    instance = new ContainersService();
                }
            }
        }
        return instance;
    }

    /**
     * True once any runtime value has been set, whether from environment variables or from a
     * cgroup match.
     */
    public boolean isContainerZ() {
        if (containerzRT != CONTAINER.NONE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isContainerClusterEnvZ() {
        if (containerzClusterEnv != CONTAINER.NONE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDaemonSet() {
        return isDaemonSetAgent;
    }

    public boolean isValidForMountPath() {
        // A mount path applies to daemon-set agents and to any detected container runtime.
        if (isDaemonSetAgent || isContainerZ()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isKubernetes() {
        // OpenShift counts as Kubernetes here, so callers treat both alike.
        if (containerzClusterEnv == CONTAINER.KUBERNETES || containerzClusterEnv == CONTAINER.OPEN_SHIFT) {
            return true;
        } else {
            return false;
        }
    }

    public String getMountPath() {
        return mountPath;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isSSL() {
        return ssl;
    }

    /**
     * Discovery runs here, so the first getInstance call pays for the file reads and command runs.
     */
    private ContainersService() {
        initContainerClusterEnvDiscovery();
    }

    /**
     * Failures are logged, not thrown, so construction always completes with whatever fields were
     * set before the failure.
     */
    private void initContainerClusterEnvDiscovery() {
        try {
            isWindows = isWindowsOS();
            if (isWindows) {
                return;
            }
            // Read once and passed down so that the mode check and the daemon-set lookups see the
            // same value.
            String k8_ServiceHost = System.getenv(KUBERNETES_SERVICE_HOST);

            // Must run first: it sets isDaemonSetAgent, which the non-demo branch tests.
            discoverAgentRunningMode(k8_ServiceHost);

            // Demo mode replaces the cluster lookups with values from a map. For example, a "Port"
            // entry of "6443" sets port to 6443, while a missing or non-numeric entry throws; the
            // catch then leaves ip already taken from the map and port unchanged.
            if (ApmDemoInfo.isKubernetesDemoMode()) {
                try {
                    containerzClusterEnv = CONTAINER.KUBERNETES;
                    HashMap kConfigMap = ApmDemoInfo.getKubernetesDemo();
                    ip = (String) kConfigMap.get("IP");
                    port = Integer.parseInt((String) kConfigMap.get("Port"));
                    serviceToken = (String) kConfigMap.get("Token");
                    ssl = Boolean.parseBoolean((String) kConfigMap.get("Ssl"));
                    APMDiscoveryLogger.discoveryLogger.info("{} Activating Kubernetes service discovery in DEMO mode", logPrefix);
                } catch (Exception ex) {
                    APMDiscoveryLogger.discoveryLogger.warn("{} Exception while processing isThisAgentRunningAsADaemonSet() : {}", logPrefix, ex);
                }
            } else {
                // Outside demo mode the cluster lookups run only for daemon-set agents. The
                // Kubernetes check comes last because discoverK8ServiceHost, called in
                // findContainerClusterEnv, is what sets the cluster value.
                if (isDaemonSetAgent) {
                    findContainerClusterEnv(k8_ServiceHost);
                    findIpAndPort(k8_ServiceHost);
                    findKubeServiceToken();
                    if (isKubernetes()) {
                        APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] Activating Kubernetes service discovery in DAEMONSET mode", logPrefix);
                    }
                }

            }
            // Runs in both modes and may overwrite containerzClusterEnv chosen above, since cgroup
            // matches assign it too.
            discoverContainerRunTimeEnv();
            printDetails();
        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while processing isThisAgentRunningAsADaemonSet() : {}", logPrefix, ex);
        }
    }

    private void discoverContainerRunTimeEnv() {
        // isPODContainer is not a pure query: a match sets containerzRT to DOCKER and
        // containerzClusterEnv to KUBERNETES, which is what lets the later isContainerZ check
        // pass. bPOD itself is only logged.
        boolean bPOD = isPODContainer();
        if (!bPOD) {
            bPOD = isKubernetes();
        }
        // Order matters because each matching search overwrites both fields. A cgroup file with
        // both a "docker" and a "crio" line ends as CRIO with OPEN_SHIFT, and one with neither
        // that still matches "kubepods" ends as DOCKER with KUBERNETES.
        discoverDockerContainer();
        discoverCrioContainer();

        APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] Is eG Agent Running on DOCKER Container inside of POD? {}, Is this Container : {} ",
                logPrefix, bPOD, isContainerZ());

        // The ID and IP commands run only when some runtime was detected.
        if (!isContainerZ()) {
            return;
        }

        String str = getDockerContainerIDFromPod();
        if (str != null && str.length() > 0) {
            str = str.trim();
            // IDs of 64 or more characters are cut to their first 12, so a 64-hex-digit ID keeps
            // only its leading 12 digits; shorter output is kept whole.
            if (str.length() >= 64) {
                str = str.trim().substring(0, 12);
            }
            containerID = str;
        }
        containerIP = getDockerContainerIp();

    }

    private void discoverAgentRunningMode(String k8_ServiceHost) {
        try {
            String eg_Manager = System.getenv(EG_MANAGER);

            // Values of four characters or fewer are ignored. A longer manager value alone marks a
            // container runtime, and together with a service host it also marks a Kubernetes
            // daemon set.
            if (eg_Manager != null && eg_Manager.length() > 4) {
                this.containerzRT = CONTAINER.CONTAINER_RT;
                discoverK8ServiceHost(k8_ServiceHost);
            }

            String k8Daemonset = System.getenv(EG_CONTAINER_RT_ORCH_ENABLED);
            // Only the text "true" in any letter case enables this; unlike
            // EG_CONTAINER_RT_ENABLED, the value is not trimmed before the comparison.
            if (k8Daemonset != null && k8Daemonset.length() > 0 && k8Daemonset.equalsIgnoreCase("true")) {
                this.isDaemonSetAgent = true;
            }

            String eg_btm_mount_path = System.getenv(EG_BTM_MOUNT_PATH);
            if (eg_btm_mount_path != null && eg_btm_mount_path.length() > 2) {
                this.mountPath = eg_btm_mount_path.trim();
            }

            String hasContainerRT = System.getenv(EG_CONTAINER_RT_ENABLED);
            // Either this or EG_MANAGER can set CONTAINER_RT; the later cgroup scan may still
            // replace it with DOCKER or CRIO.
            if (hasContainerRT != null && hasContainerRT.length() > 0 && hasContainerRT.trim().equalsIgnoreCase("true")) {
                this.containerzRT = CONTAINER.CONTAINER_RT;
            }

            APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] eG Agent running as a DAEMON-SET: {}, eG Manager URL: {}, {}: {}, {}: {}, {}: {}",
                    logPrefix,
                    this.isDaemonSetAgent,
                    eg_Manager,
                    EG_CONTAINER_RT_ORCH_ENABLED, k8Daemonset,
                    EG_BTM_MOUNT_PATH, eg_btm_mount_path,
                    EG_CONTAINER_RT_ENABLED, hasContainerRT);
        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while finding eG Agent Running Mode. {}", logPrefix, ex);
        }
    }

    private void discoverK8ServiceHost(String servicehost) {
        // A null or empty host leaves both fields unchanged.
        if (servicehost != null && servicehost.length() > 0) {
            this.isDaemonSetAgent = true;
            this.containerzClusterEnv = CONTAINER.KUBERNETES;
        }
    }

    /**
     * Takes podName from /etc/hostname, which inside a Kubernetes pod holds the pod name, and the
     * namespace from the service-account file. An empty read leaves either field at "".
     */
    private void findContainerClusterEnv(String k8_ServiceHost) {

        discoverK8ServiceHost(k8_ServiceHost);

        String str = getDockerContainerIdOrPodName(); // /etc/hostname
        if (str != null && str.length() > 0) {
            str = str.trim();
            this.podName = str;
        }

        str = getKubernetesNameSpaceName();
        if (str != null && str.length() > 0) {
            str = str.trim();
            this.nameSpaceName = str;
        }
    }

    private boolean isWindowsOS() {
        boolean isWindow = false;
        // Substring match on the lower-cased os.name, so "Windows 10" becomes "windows 10", which
        // contains "win".
        String OS = System.getProperty("os.name").toLowerCase();
        //operating system is case insensitive
        if (OS != null && OS.indexOf("win") > -1) {
            isWindow = true;
        }
        return isWindow;
    }

    /**
     * The token is printed only as a mask, and system properties and environment variables are
     * printed by name only.
     */
    private void printDetails() {
        if (APMDiscoveryLogger.discoveryLogger.isWarnEnabled()) {
            APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] Container run time details:- Container RT: {}, Container Cluster Env: {}, IP: {}, Container ID : {}, Pod Name : {}, Name Space Name : {}",
                    logPrefix, containerzRT, containerzClusterEnv, containerIP, containerID, podName, nameSpaceName);

            APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] Container Cluster Master IP : {}, Port : {}, SSL : {}", logPrefix, ip, port, ssl);
            APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] Container Cluster Master Token: {}", logPrefix,
                    (serviceToken != null && serviceToken.length() > 0) ? "********" : "");
            APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] is Kubernetes Demo Mode : {}", logPrefix, ApmDemoInfo.isKubernetesDemoMode());
            // Only the names: the values may hold passwords and keys.
            APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] eG Agent System Properties : {}, ", logPrefix, System.getProperties().keySet());
            APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] eG Agent System Env Variables : {}, ", logPrefix, System.getenv().keySet());
        }
    }

    /**
     * Each value is set independently: if the port fails to parse after the host was stored, ip
     * keeps the new host and port keeps its previous value.
     */
    private void findIpAndPort(String servicehost) {
        try {
            String str;
            if (servicehost != null && servicehost.length() > 0) {
                str = servicehost.trim();
                this.ip = str;
            } else {
                APMDiscoveryLogger.discoveryLogger.info("{} Unable to get data for KUBERNETES_SERVICE_HOST: ", logPrefix, servicehost);
            }

            String k8_ServicePort = System.getenv("KUBERNETES_PORT_443_TCP_PORT");
            if (k8_ServicePort != null && k8_ServicePort.length() > 0) {
                str = k8_ServicePort.trim();
                // A NumberFormatException is caught below, so port stays at its previous value,
                // 443 by default.
                this.port = Integer.parseInt(str);
            } else {
                APMDiscoveryLogger.discoveryLogger.info("{} Unable to get data for KUBERNETES_PORT_443_TCP_PORT: ", logPrefix, k8_ServicePort);
            }
        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while processing findIpAndPort() : {}", logPrefix, ex);
        }
    }

    /**
     * Joins the lines with newlines and trims the result; for example "default\n" becomes
     * "default". It returns "" when the file is missing, and only the lines read so far if reading
     * fails partway. It never returns null.
     */
    private String readFileContentAsString(String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (FileNotFoundException ex) {
            if (!isWindows) {
                APMDiscoveryLogger.discoveryLogger.warn("{} {} - File Not found exception : ", logPrefix, fileName);
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while processing readFileContentAsString() : {}", logPrefix, e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }

            } catch (Exception e) { /*ignore*/ }
        }
        return sb.toString().trim();
    }

    private void findKubeServiceToken() {
        if (!isWindows) {
            /*
             * /var/run/secrets/kubernetes.io/serviceaccount
             */
            String str = readFileContentAsString("/var/run/secrets/kubernetes.io/serviceaccount/token");
            if (str != null && str.length() > 0) {
                this.serviceToken = str.trim();
                // A non-empty token also sets ssl to true; an empty or missing token file leaves
                // both fields unchanged.
                this.ssl = true;
            }
        }
    }

    private String getKubernetesNameSpaceName() {
        return readFileContentAsString(NAMESPACE_FILENAME);
    }

    /**
     * Reads until the first line containing srcTxt, then maps the marker to runtime and cluster
     * values and stops. Markers are compared with equals against the constants, so other text only
     * sets the returned flag. For example, the line "0::/kubepods/besteffort/podX/abc" searched
     * with "kubepods" sets DOCKER and KUBERNETES. A missing file returns false.
     */
    private boolean searchInFile(String fileName, String srcTxt) {
        boolean bFound = false;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = br.readLine()) != null) {
                int nIndex = line.indexOf(srcTxt);
                if (nIndex > -1) {
                    bFound = true;
                    if (srcTxt.equals(DOCKER)) {
                        this.containerzRT = CONTAINER.DOCKER;
                    } else if (srcTxt.equals(POD)) {
                        this.containerzRT = CONTAINER.DOCKER;
                        this.containerzClusterEnv = CONTAINER.KUBERNETES;
                    } else if (srcTxt.equals(CRIO)) {
                        this.containerzRT = CONTAINER.CRIO;
                        this.containerzClusterEnv = CONTAINER.OPEN_SHIFT;
                    } else if (srcTxt.equals(AWS_DOCKER_POD)) {
                        this.containerzRT = CONTAINER.DOCKER;
                        this.containerzClusterEnv = CONTAINER.KUBERNETES;
                    } else if (srcTxt.equals(AWS_ECS)) {
                        this.containerzRT = CONTAINER.DOCKER;
                        this.containerzClusterEnv = CONTAINER.AWS_ECS;
                    }
                    break;
                }
            }
        } catch (FileNotFoundException fnf) {
            if (!isWindows) {
                APMDiscoveryLogger.discoveryLogger.info("{} Unable to locate : {}", logPrefix, fileName);
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to read : {}, {}", logPrefix, fileName, e.getMessage());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) { /*ignore*/ }
        }
        return bFound;
    }

    /**
     * Tries "docker", then "kubepods", then "ecs", stopping at the first search that matches;
     * "ecs" is a plain substring test.
     */
    private boolean discoverDockerContainer() {
        boolean bFound;
        bFound = searchInFile(CGROUPFILENAME, DOCKER);
        if (!bFound) {
            bFound = searchInFile(CGROUPFILENAME, AWS_DOCKER_POD);
        }
        if (!bFound) {
            bFound = searchInFile(CGROUPFILENAME, AWS_ECS);
        }
        return bFound;
    }

    /**
     * When no "crio" line exists, the "kubepods" search repeats, so a pod without CRI-O still ends
     * as DOCKER with KUBERNETES.
     */
    private boolean discoverCrioContainer() {
        boolean bFound;
        bFound = searchInFile(CGROUPFILENAME, CRIO);
        if (!bFound) {
            bFound = searchInFile(CGROUPFILENAME, AWS_DOCKER_POD);
        }
        return bFound;
    }

    private boolean isDocker() {
        if (this.containerzRT == CONTAINER.DOCKER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries the "kubepods.slice" marker, then the broader "kubepods".
     */
    private boolean isPODContainer() {
        boolean bFound;
        bFound = searchInFile(CGROUPFILENAME, POD);
        if (!bFound) {
            bFound = searchInFile(CGROUPFILENAME, AWS_DOCKER_POD);
        }
        return bFound;
    }

    private String getDockerContainerIdOrPodName() {
        return readFileContentAsString(HOSTNAME_FILENAME);
    }

    /**
     * Four fallbacks are each tried only while the result is still empty. They are the text
     * between "docker-" and ".scope", the same for "crio-", the last "/"-separated field of the
     * first cgroup line, and finally that whole first line. For example,
     * "0::/system.slice/docker-abc123.scope" yields "abc123".
     */
    private String getDockerContainerIDFromPod() {
        String containerId;
        String commandToGetContainerId = "cat /proc/self/cgroup | grep -o  -e \"docker-.*.scope\" | head -n 1 | sed \"s/docker-\\(.*\\).scope/\\\\1/\"";
        containerId = findContainerId(commandToGetContainerId, "DOCKER");
        /*
         * cri-o
         */
        if (containerId.length() == 0) {
            commandToGetContainerId = "cat /proc/self/cgroup | grep -o  -e \"crio-.*.scope\" | head -n 1 | sed \"s/crio-\\(.*\\).scope/\\\\1/\"";
            containerId = findContainerId(commandToGetContainerId, "CRI-O");
        }
        /*
         * EKS/ECS
         */
        if (containerId.length() == 0) {
            commandToGetContainerId = "cat /proc/self/cgroup  | awk -F\"/\" '{print $NF}' | head -1";
            containerId = findContainerId(commandToGetContainerId, "AWS-EKS-ECS");
        }
        if (containerId.length() == 0) {
            commandToGetContainerId = "cat /proc/self/cgroup | head -1";
            containerId = findContainerId(commandToGetContainerId, "CONTAINER");
        }
        return containerId;
    }

    /**
     * Returns the first output line, or "" when the command fails or prints nothing, so callers
     * test length rather than null.
     */
    private String findContainerId(String commandString, String name) {
        String containerID = "";
        try {
            EgUtilities egUtil = EgUtilities.createInstance();
            ArrayList list = egUtil.getCommandOutputLines(commandString);
            APMDiscoveryLogger.discoveryLogger.info("{} {}:- container ID by using {} & output : {}", logPrefix, name, commandString, list);
            if (list != null && list.size() > 0) {
                String containId = list.get(0).toString();
                if (containId != null && containId.length() > 0) {
                    containerID = containId;
                }
            }
        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} {}:- Unable to get output for : {}", logPrefix, name, commandString);
        }
        return containerID;
    }

    /**
     * Tries "hostname -i", then the first field of the last line of /etc/hosts. Each result passes
     * through getValidIp, so output such as a lone IPv6 address yields "".
     */
    private String getDockerContainerIp() {
        String dockerIP = "";
        try {
            String commandString = "hostname -i";
            EgUtilities egUtil = EgUtilities.createInstance();
            ArrayList list = egUtil.getCommandOutputLines(commandString);
            APMDiscoveryLogger.discoveryLogger.info("{} DOCKER Container IP by using [{}] , output is {}", logPrefix, commandString, list);
            if (list != null && list.size() > 0) {
                dockerIP = getValidIp(list.get(0).toString());
            }

            if (dockerIP.length() == 0) {
                commandString = "awk 'END{print $1}' /etc/hosts";
                list = egUtil.getCommandOutputLines(commandString);
                APMDiscoveryLogger.discoveryLogger.info("{} 2nd attempt: DOCKER Container IP by using [{}] , output is {}", logPrefix, commandString, list);
                dockerIP = getValidIp(list.get(0).toString());
            }

        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to get container IP", logPrefix, ex);
        }

        return dockerIP;

    }

    private String getValidIp(String ipList) {
        try {
            if (ipList != null && ipList.length() > 0) {
                ipList = ipList.trim();
                if (ipList.contains(" ")) {
                    StringTokenizer st = new StringTokenizer(ipList, " ");
                    String ip;
                    while (st.hasMoreTokens()) {
                        ip = st.nextToken();
                        if (isValidIPv4Address(ip)) {
                            ipList = ip;
                            break;
                        } else {
                            ipList = "";
                        }
                    }
                } else if (!isValidIPv4Address(ipList)) {
                    ipList = "";
                }
            } else {
                ipList = "";
            }
        } catch (Exception ex) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to validate given IP string : {}", logPrefix, ipList, ex);
            ipList = "";
        }

        return ipList;
    }

    private static boolean isValidIPv4Address(String ipString) {
        if (ipString == null) {
            return false;
        }
        // the first octet may not be 0
        String firstNum = "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])";
        String Num = "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)";
        String regex = "^" + firstNum + "\\." + Num + "\\." + Num + "\\." + Num + "$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(ipString);
        return m.matches();
    }
}
