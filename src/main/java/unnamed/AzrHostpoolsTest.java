/*
 * Polls the Azure Resource Manager DesktopVirtualization API for every resource group whose name
 * contains reportingName, and turns each host pool found there into one measure row of five
 * counts. computeMeasures drives the pass: it fetches the host pools, then for each pool its
 * application groups with their applications and desktops, and finally its session hosts. Each
 * JSON reply goes to a private parse method that flattens entries into "~!~"-joined strings. Those
 * strings land in Hashtables keyed by "subscription:hostpool", which computeMeasures shares with
 * the application and desktop parsers that append to them; freeTest replaces all five tables, so
 * appended lists grow from one pass to the next until it runs.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Extends the ARM base class, which supplies resGrpTable, reportingName, entity, the HTTP helpers
 * and addNewMeasure used below.
 */
public class AzrHostpoolsTest extends AzureARMTestBase {

    /**
     * Host pool detail strings (name, location, friendly name, type, max session limit, load
     * balancer type) keyed by "subscription:hostpool", one string per key, overwritten on every
     * pass.
     */
    public Hashtable hostpoolsDDHash = new Hashtable();
    /**
     * Lists of desktop detail strings per "subscription:hostpool"; parseDesktopOut appends to the
     * list rather than replacing it.
     */
    public Hashtable desktopDDHash = new Hashtable();
    /**
     * Lists of application detail strings per "subscription:hostpool"; parseApplicationOut
     * appends, and computeMeasures reads the list size as the application count.
     */
    public Hashtable applicationDDHash = new Hashtable();
    /**
     * Per host pool, one string per application group: name, location, friendly name, application
     * count and desktop count.
     */
    public Hashtable applicationGroupDDHash = new Hashtable();
    /**
     * Per host pool, the parsed session host strings, stored only when at least one session host
     * was parsed.
     */
    public Hashtable sessionHostDDHash = new Hashtable();
    /**
     * Gates only the raw host pool JSON dump in computeMeasures; the measure list print runs
     * regardless.
     */
    boolean isDebugOn = true;

    public AzrHostpoolsTest(String[] p_CmdArgs) {
        super(p_CmdArgs);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * Swaps in empty tables, dropping every list the parsers appended; without this call the
     * application and desktop counts read in computeMeasures include entries from earlier passes.
     */
    public void freeTest() {
        hostpoolsDDHash = new Hashtable();
        desktopDDHash = new Hashtable();
        applicationDDHash = new Hashtable();
        applicationGroupDDHash = new Hashtable();
        sessionHostDDHash = new Hashtable();
    }

    /**
     * Runs one polling pass and emits one measure row per host pool via addNewMeasure; any
     * exception not caught inside a parser ends the whole pass at the outer catch, keeping rows
     * already added.
     */
    public void computeMeasures(Hashtable p_MsgTable) {
        // The token must be obtained before any of the HTTP calls below are issued.
        try {
            // get the token 
            getAuthendication();
            // initialize local variable 
            double l_HostpoolCount = 0;
            double l_ApplicationGroupCount = 0;
            double l_ApplicationCount = 0;
            double l_DesktopCount = 0;
            double l_SessionHostCount = 0;
            // No resource groups means no rows at all for this pass.
            if (resGrpTable == null || resGrpTable.size() == 0) {
                return;
            }
            // get the resource groups 
            for (Enumeration e = resGrpTable.keys(); e.hasMoreElements();) {
                String l_ResGroupName = (String) e.nextElement();
                // check for naming pattern 
                if (l_ResGroupName == null || l_ResGroupName.length() == 0 || l_ResGroupName.indexOf(reportingName) < 0) {
                    continue;
                }
                // Each entry is expected to hold the subscription at index 0 and the resource
                // group at index 1; an entry with a single element throws at the next get and ends
                // the pass.
                ArrayList l_ResGroupEntry = (ArrayList) resGrpTable.get(l_ResGroupName);
                if (l_ResGroupEntry == null || l_ResGroupEntry.size() == 0) {
                    continue;
                }
                String l_SubscriptionName = (String) l_ResGroupEntry.get(0);
                String l_ResourceGroupName = (String) l_ResGroupEntry.get(1);
                // Lists all host pools in the resource group; the reply is a JSON object whose
                // "value" array parseHostpoolOut walks.
                String l_CmdHostPools = "resourceGroups/" + l_ResourceGroupName + "/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview"; // get hostpool details 
                String l_HostpoolOut = "";
                l_HostpoolOut = connectHttpClientAndExecuteCmd(l_CmdHostPools, l_SubscriptionName);
                if (isDebugOn) {
                    System.out.println("[AzrHostpoolsTest] hostpoolOutput-->" + l_HostpoolOut);
                }
                // Null comes back when the reply does not parse or has an empty "value" array, and
                // the group is skipped.
                ArrayList l_HostpoolList = parseHostpoolOut(l_HostpoolOut);
                if (l_HostpoolList == null || l_HostpoolList.size() == 0) {
                    continue;
                }
                int l_HostpoolListSize = l_HostpoolList.size();
                for (int i = 0; i < l_HostpoolListSize; i++) {
                    String l_HostPoolEntry = (String) l_HostpoolList.get(i);
                    if (l_HostPoolEntry == null || l_HostPoolEntry.trim().length() == 0) {
                        continue;
                    }
                    // parseHostpoolOut always writes nine fields, so a shorter token list only
                    // appears if a field value itself contains "~!~" in a way that drops tokens,
                    // or the entry is malformed.
                    ArrayList l_TokenList = myTokenizer(l_HostPoolEntry, "~!~");
                    if (l_TokenList == null || l_TokenList.size() < 9) {
                        continue;
                    }
                    // initialize local variable 
                    String l_HostPoolName = "";
                    String l_Location = "";
                    String l_Kind = "";
                    String l_Tags = "";
                    String l_FriendlyName = "";
                    String l_HostPoolType = "";
                    String l_MaxSessionLimit = "";
                    String l_LoadBalancerType = "";
                    String l_ApplicationGroupReferences = "";

                    // Counters are reset per host pool so every measure row describes one pool
                    // only.
                    l_HostpoolCount = 0;
                    l_ApplicationGroupCount = 0;
                    l_ApplicationCount = 0;
                    l_DesktopCount = 0;
                    l_SessionHostCount = 0;
                    l_HostPoolName = (String) l_TokenList.get(0);
                    l_Location = (String) l_TokenList.get(1);
                    l_Kind = (String) l_TokenList.get(2);
                    l_Tags = (String) l_TokenList.get(3);
                    l_FriendlyName = (String) l_TokenList.get(4);
                    l_HostPoolType = (String) l_TokenList.get(5);
                    l_MaxSessionLimit = (String) l_TokenList.get(6);
                    l_LoadBalancerType = (String) l_TokenList.get(7);
                    // The ninth field is a "#@#"-joined list of application group resource paths,
                    // possibly empty.
                    l_ApplicationGroupReferences = (String) l_TokenList.get(8);
                    // proceess the application group - and its details 
                    ArrayList l_AppGroupList = myTokenizer(l_ApplicationGroupReferences, "#@#");
                    ArrayList l_AppGroupInfoList = new ArrayList();
                    if (l_AppGroupList != null && l_AppGroupList.size() > 0) {
                        int li_AppGroupSize = l_AppGroupList.size();
                        for (int k = 0; k < li_AppGroupSize; k++) {
                            String l_ApplicationGroup = (String) l_AppGroupList.get(k);
                            if (l_ApplicationGroup == null || l_ApplicationGroup.trim().length() == 0) {
                                continue;
                            }
                            // get the application and deskop details - of the hostpool --> applicationgroup details 
                            String l_AppGroupCmd = l_ApplicationGroup + "?api-version=2019-09-24-preview";
                            String l_CmdApplicationInfo = l_ApplicationGroup + "/applications?api-version=2019-09-24-preview";
                            String l_CmdDesktopInfo = l_ApplicationGroup + "/desktops?api-version=2019-09-24-preview";
                            // All three calls are issued before the group reply is checked, so
                            // applications and desktops are fetched even for a group whose own
                            // reply turns out empty.
                            String l_AppGroupOut = executeCmdForSubscription(l_AppGroupCmd);
                            String l_CmdDesktopInfoOut = executeCmdForSubscription(l_CmdDesktopInfo);
                            String l_CmdApplicationInfoOut = executeCmdForSubscription(l_CmdApplicationInfo);
                            if (l_AppGroupOut == null || l_AppGroupOut.trim().length() == 0) {
                                continue;
                            }
                            ArrayList l_AppGroupDataList = parseApplicationGroupOut(l_AppGroupOut);
                            // parseApplicationGroupOut yields exactly five values on success;
                            // fewer means the parse returned null or failed partway.
                            if (l_AppGroupDataList == null || l_AppGroupDataList.size() < 5) {
                                continue;
                            }
                            // get the token data 
                            String l_AppGroupName = (String) l_AppGroupDataList.get(0);
                            String l_AppGrpLocation = (String) l_AppGroupDataList.get(1);
                            String l_AppGrpTags = (String) l_AppGroupDataList.get(2);
                            String l_AppGrpKind = (String) l_AppGroupDataList.get(3);
                            String l_AppGrpFriendlyName = (String) l_AppGroupDataList.get(4);

                            // process the application infomation 
                            ArrayList l_ApplicationList = parseApplicationOut(l_CmdApplicationInfoOut, l_AppGroupName, l_HostPoolName, l_SubscriptionName);
                            ArrayList l_DesktopList = parseDesktopOut(l_CmdDesktopInfoOut, l_AppGroupName, l_HostPoolName, l_SubscriptionName);
                            // Defaults are "0.0", while a real count is written as an integer
                            // string, so three applications give "3" rather than "3.0".
                            String l_ApplicationCountDet = "0.0";
                            String l_DesktopCountDet = "0.0";
                            if (l_ApplicationList != null && l_ApplicationList.size() > 0 && l_ApplicationList.size() > 0) {
                                l_ApplicationCountDet = "" + l_ApplicationList.size();
                            }
                            if (l_DesktopList != null && l_DesktopList.size() > 0 && l_DesktopList.size() > 0) {
                                l_DesktopCountDet = "" + l_DesktopList.size();
                            }
                            // compute the details 
                            String l_AppGroupDet = l_AppGroupName + "~!~" + l_AppGrpLocation + "~!~" + l_AppGrpFriendlyName + "~!~"
                                    + l_ApplicationCountDet + "~!~" + l_DesktopCountDet;
                            l_AppGroupInfoList.add("" + l_AppGroupDet);
                        }
                    } //for session hosts 
                    // Session hosts are fetched per pool through the resource group path, unlike
                    // the application groups, which use their reference paths.
                    String l_ResSessionHosts = "resourceGroups/" + l_ResourceGroupName + "/providers/Microsoft.DesktopVirtualization/hostpools/"
                            + l_HostPoolName + "/sessionhosts?api-version=2019-09-24-preview";
                    String l_SessionHostsOut = connectHttpClientAndExecuteCmd(l_ResSessionHosts, l_SubscriptionName);
                    if (l_SessionHostsOut != null && l_SessionHostsOut.trim().length() > 0) {
                        ArrayList l_SessionHostsList = parseSessionHostOut(l_SessionHostsOut);
                        if (l_SessionHostsList != null && l_SessionHostsList.size() > 0) {
                            // Session host count is the number of parsed entries, regardless of
                            // their status field.
                            l_SessionHostCount = l_SessionHostsList.size();
                            String l_SessionHostKey = "" + l_SubscriptionName + ":" + l_HostPoolName;
                            sessionHostDDHash.put("" + l_SessionHostKey, l_SessionHostsList);
                        }
                    }

                    // add THE DATA FOR REFERECNE 
                    if (l_AppGroupInfoList != null && l_AppGroupInfoList.size() > 0) {
                        // Only groups that parsed successfully are counted, not every reference
                        // listed on the pool.
                        l_ApplicationGroupCount = l_AppGroupInfoList.size();
                        String l_HostPoolKey = "" + l_SubscriptionName + ":" + l_HostPoolName;
                        applicationGroupDDHash.put("" + l_HostPoolKey, l_AppGroupInfoList);
                    }
                    if (applicationDDHash != null && applicationDDHash.containsKey("" + l_SubscriptionName + ":" + l_HostPoolName)) {

                    }
                    // The application count is the total list size for the pool across all its
                    // groups, including anything appended since the tables were last replaced by
                    // freeTest.
                    ArrayList l_ApplicationInfo = (ArrayList) applicationDDHash.get("" + l_SubscriptionName + ":" + l_HostPoolName);
                    if (l_ApplicationInfo == null) {
                        l_ApplicationInfo = new ArrayList();
                    }
                    l_ApplicationCount = l_ApplicationInfo.size();

                    // Same pool-wide total as for applications, read from the desktop table that
                    // parseDesktopOut filled.
                    if (desktopDDHash != null && desktopDDHash.containsKey("" + l_SubscriptionName + ":" + l_HostPoolName)) {
                        ArrayList l_DesktopInfo = (ArrayList) desktopDDHash.get("" + l_SubscriptionName + ":" + l_HostPoolName);
                        if (l_DesktopInfo == null) {
                            l_DesktopInfo = new ArrayList();
                        }
                        l_DesktopCount = l_DesktopInfo.size();
                    }
                    // Kind, tags and the group references are dropped here; only six fields are
                    // kept for the pool detail.
                    String l_HostPoolDetails = l_HostPoolName + "~!~" + l_Location + "~!~" + l_FriendlyName + "~!~" + l_HostPoolType
                            + "~!~" + l_MaxSessionLimit + "~!~" + l_LoadBalancerType;
                    String l_HostPoolKeyDet = "" + l_SubscriptionName + ":" + l_HostPoolName;
                    hostpoolsDDHash.put(l_HostPoolKeyDet, l_HostPoolDetails);
                    // Every pool that reaches this point counts as exactly one host pool in its
                    // own row.
                    l_HostpoolCount = 1;
                    //MEASURE SECTION 
                    ArrayList l_ValueList = new ArrayList();
                    l_ValueList.add(new Double(l_HostpoolCount));
                    l_ValueList.add(new Double(l_ApplicationGroupCount));
                    l_ValueList.add(new Double(l_ApplicationCount));
                    l_ValueList.add(new Double(l_DesktopCount));
                    l_ValueList.add(new Double(l_SessionHostCount));
                    System.out.println("[AzrHostpoolsTest] measureList --->" + l_ValueList);
                    // The row key is the same "subscription:hostpool" string used for all detail
                    // tables, so rows and details line up.
                    addNewMeasure(l_HostPoolKeyDet, l_ValueList);
                }

            }

        } catch (Exception realEx) {
            String errMsg = EgInstallInfo.getStackTraceAsString(realEx);
            logToErrorFile(entity, "Error", errMsg);
        }
    }

    //[PARSE FUNCTIONS] 
    //NAME ~!~ LOCATION ~!~ KIND ~!~ TAGS ~!~ FRIENDLYNAME ~!~ TYPE ~!~ MAXSESSIONLIMIT ~!~ LOADBALANCE ~!~ APPGROUPREFERENCES 
    private ArrayList parseHostpoolOut(String p_JsonStr) {
        ArrayList l_HostpoolList = new ArrayList();
        try {
            JsonObject l_ParsedJson = getParsedJsonObject(p_JsonStr);
            if (l_ParsedJson == null) {
                return null;
            }
            // A missing "value" yields null from get and an early return; a non-array value throws
            // ClassCastException, which the catch logs.
            JsonArray l_HostPoolArray = (JsonArray) l_ParsedJson.get("value");
            if (l_HostPoolArray == null || l_HostPoolArray.size() == 0) {
                return null;
            }
            int l_HostPoolEntries = l_HostPoolArray.size();
            for (int i = 0; i < l_HostPoolEntries; i++) {
                JsonObject l_SingleEntry = (JsonObject) l_HostPoolArray.get(i);
                String l_HostPoolName = "";
                String l_Location = "";
                String l_Kind = "";
                String l_Tags = "";
                String l_FriendlyName = "";
                String l_ApplicationGroupReferences = "";
                // Type, session limit and load balancer type default to "0.0" rather than empty
                // when the property is absent.
                String l_HostPoolType = "0.0";
                String l_MaxSessionLimit = "0.0";
                String l_LoadBalancerType = "0.0";

                // get the details 
                if (l_SingleEntry.has("name")) {
                    // toString gives the JSON text with surrounding quotes, and replace strips
                    // every double quote, including any inside the value.
                    l_HostPoolName = replace(l_SingleEntry.get("name").toString(), "\"", "");
                }
                if (l_SingleEntry.has("location")) {
                    l_Location = replace(l_SingleEntry.get("location").toString(), "\"", "");
                }
                if (l_SingleEntry.has("tags")) {
                    // Tags is an object, so its JSON text is kept with all quotes removed, for
                    // example {env:test}.
                    l_Tags = replace(l_SingleEntry.get("tags").toString(), "\"", "");
                }
                if (l_SingleEntry.has("kind")) {
                    l_Kind = replace(l_SingleEntry.get("kind").toString(), "\"", "");
                }
                if (l_SingleEntry.has("properties")) {
                    JsonObject l_Properties = l_SingleEntry.get("properties").getAsJsonObject();
                    if (l_Properties.has("friendlyName")) {
                        l_FriendlyName = replace(l_Properties.get("friendlyName").toString(), "\"", "");
                    }
                    if (l_Properties.has("hostPoolType")) {
                        l_HostPoolType = replace(l_Properties.get("hostPoolType").toString(), "\"", "");
                    }
                    if (l_Properties.has("maxSessionLimit")) {
                        l_MaxSessionLimit = replace(l_Properties.get("maxSessionLimit").toString(), "\"", "");
                    }
                    if (l_Properties.has("loadBalancerType")) {
                        l_LoadBalancerType = replace(l_Properties.get("loadBalancerType").toString(), "\"", "");
                    }
                    // now get the applicationGroupReferences  
                    JsonArray l_AppReferenceArray = (JsonArray) l_Properties.get("applicationGroupReferences");
                    if (l_AppReferenceArray != null && l_AppReferenceArray.size() > 0) {
                        int l_NoofEntries = l_AppReferenceArray.size();
                        for (int k = 0; k < l_NoofEntries; k++) {

                            JsonElement l_SingleAppEntry = l_AppReferenceArray.get(k);
                            if (l_SingleAppEntry == null || !l_SingleAppEntry.isJsonPrimitive()) continue;
                            String l_AppReference = replace(l_SingleAppEntry.getAsJsonPrimitive().toString(), "\"", "");
                            if (l_AppReference == null || l_AppReference.trim().length() == 0) {
                                continue;
                            }
                            if (l_ApplicationGroupReferences.trim().length() == 0) {
                                l_ApplicationGroupReferences = l_AppReference;
                            } else {
                                l_ApplicationGroupReferences += "" + "#@#" + l_AppReference;
                            }
                        }
                    }
                }
                // Nine fields are always written, even when empty, so the caller's nine-token
                // check holds for ordinary values.
                String l_HostPoolEntry = l_HostPoolName + "~!~" + l_Location + "~!~" + l_Kind + "~!~" + l_Tags + "~!~" + l_FriendlyName
                        + "~!~" + l_HostPoolType + "~!~" + l_MaxSessionLimit + "~!~" + l_LoadBalancerType + "~!~" + l_ApplicationGroupReferences;
                l_HostpoolList.add("" + l_HostPoolEntry);
            }

        } catch (Exception realEx) {
            String errMsg = EgInstallInfo.getStackTraceAsString(realEx);
            logToErrorFile("ERROR", entity, errMsg);
        }
        return l_HostpoolList;
    }

    /**
     * Builds one detail string per application with the group name inserted as the fourth field,
     * and appends the whole batch to applicationDDHash under "subscription:hostpool"; an
     * unparsable or empty reply returns null before the table is touched.
     */
    private ArrayList parseApplicationOut(String p_JsonStr, String p_AppGroupName, String p_HostPoolName, String p_SubscriptionName) {
        ArrayList l_ApplicationList = new ArrayList();
        try {
            JsonObject l_ParsedJson = getParsedJsonObject(p_JsonStr);
            if (l_ParsedJson == null) {
                return null;
            }
            JsonArray l_HostPoolArray = (JsonArray) l_ParsedJson.get("value");
            if (l_HostPoolArray == null || l_HostPoolArray.size() == 0) {
                return null;
            }
            int l_HostPoolEntries = l_HostPoolArray.size();
            for (int i = 0; i < l_HostPoolEntries; i++) {
                JsonObject l_SingleEntry = (JsonObject) l_HostPoolArray.get(i);
                String l_AppEntry = "";
                String l_FriendlyName = "";
                String l_Description = "";
                String l_FilePath = "";
                String l_CommandLineArguments = "";
                String l_CommandLineSetting = "";
                String l_ShowInPortal = "";
                String l_IconHash = "";
                // get name and properties 
                if (l_SingleEntry.has("name")) {
                    l_AppEntry = replace(l_SingleEntry.get("name").toString(), "\"", "");
                }
                if (l_SingleEntry.has("properties")) {
                    JsonObject l_Properties = l_SingleEntry.get("properties").getAsJsonObject();
                    if (l_Properties.has("description")) {
                        l_Description = replace(l_Properties.get("description").toString(), "\"", "");
                    }
                    if (l_Properties.has("commandLineArguments")) {
                        l_CommandLineArguments = replace(l_Properties.get("commandLineArguments").toString(), "\"", "");
                    }
                    if (l_Properties.has("friendlyName")) {
                        l_FriendlyName = replace(l_Properties.get("friendlyName").toString(), "\"", "");
                    }
                    if (l_Properties.has("filePath")) {
                        l_FilePath = replace(l_Properties.get("filePath").toString(), "\"", "");
                    }
                    if (l_Properties.has("commandLineSetting")) {
                        l_CommandLineSetting = replace(l_Properties.get("commandLineSetting").toString(), "\"", "");
                    }
                    if (l_Properties.has("showInPortal")) {
                        l_ShowInPortal = replace(l_Properties.get("showInPortal").toString(), "\"", "");
                    }
                    if (l_Properties.has("iconHash")) {
                        l_IconHash = replace(l_Properties.get("iconHash").toString(), "\"", "");
                    }
                }
                // Field order is name, friendly name, description, group, file path, command line
                // setting, command line arguments, show-in-portal flag and icon hash.
                String l_ApplicationDetails = l_AppEntry + "~!~" + l_FriendlyName + "~!~" + l_Description + "~!~" + p_AppGroupName + "~!~"
                        + l_FilePath + "~!~" + l_CommandLineSetting + "~!~" + l_CommandLineArguments + "~!~" + l_ShowInPortal + "~!~"
                        + l_IconHash;
                l_ApplicationList.add("" + l_ApplicationDetails);
            }
            // The key ignores the application group, so applications from all groups of one pool
            // accumulate in a single list.
            String l_HostPoolKey = p_SubscriptionName + ":" + p_HostPoolName;
            ArrayList l_HostPoolList = (ArrayList) applicationDDHash.get("" + l_HostPoolKey);
            if (l_HostPoolList == null) {
                l_HostPoolList = new ArrayList();
            }
            l_HostPoolList.addAll(l_ApplicationList);
            applicationDDHash.put("" + l_HostPoolKey, l_HostPoolList);
        } catch (Exception realEx) {
            String errMsg = EgInstallInfo.getStackTraceAsString(realEx);
            logToErrorFile("ERROR", entity, errMsg);

        }
        return l_ApplicationList;
    }

    //NAME ~!~ FRIENDLYNAME ~!~ DESC ~!~ APPGROUPNAME ~!~ ICON HASH 
    private ArrayList parseDesktopOut(String p_JsonStr, String p_AppGroupName, String p_HostPoolName, String p_SubscriptionName) {
        ArrayList l_DesktopList = new ArrayList();
        try {
            JsonObject l_ParsedJson = getParsedJsonObject(p_JsonStr);
            if (l_ParsedJson == null) {
                return null;
            }
            JsonArray l_HostPoolArray = (JsonArray) l_ParsedJson.get("value");
            if (l_HostPoolArray == null || l_HostPoolArray.size() == 0) {
                return null;
            }
            int l_HostPoolEntries = l_HostPoolArray.size();
            for (int i = 0; i < l_HostPoolEntries; i++) {
                JsonObject l_SingleEntry = (JsonObject) l_HostPoolArray.get(i);
                String l_DesktopEntry = "";
                String l_FriendlyName = "";
                String l_Description = "";
                String l_IconHash = "";
                // get name and properties 
                if (l_SingleEntry.has("name")) {
                    l_DesktopEntry = replace(l_SingleEntry.get("name").toString(), "\"", "");
                }
                if (l_SingleEntry.has("properties")) {
                    JsonObject l_Properties = l_SingleEntry.get("properties").getAsJsonObject();
                    if (l_Properties.has("description")) {
                        l_Description = replace(l_Properties.get("description").toString(), "\"", "");
                    }
                    if (l_Properties.has("friendlyName")) {
                        l_FriendlyName = replace(l_Properties.get("friendlyName").toString(), "\"", "");
                    }
                    if (l_Properties.has("iconHash")) {
                        l_IconHash = replace(l_Properties.get("iconHash").toString(), "\"", "");
                    }
                }
                // The group name is stored fourth so each desktop can be traced back to its group
                // inside the shared pool list.
                String l_DesktopDetails = l_DesktopEntry + "~!~" + l_FriendlyName + "~!~" + l_Description + "~!~" + p_AppGroupName + "~!~"
                        + l_IconHash;
                l_DesktopList.add("" + l_DesktopDetails);
            }
            String l_HostPoolKey = p_SubscriptionName + ":" + p_HostPoolName;
            ArrayList l_HostPoolList = (ArrayList) desktopDDHash.get("" + l_HostPoolKey);
            if (l_HostPoolList == null) {
                l_HostPoolList = new ArrayList();
            }
            l_HostPoolList.addAll(l_DesktopList);
            desktopDDHash.put("" + l_HostPoolKey, l_HostPoolList);
        } catch (Exception realEx) {
            String errMsg = EgInstallInfo.getStackTraceAsString(realEx);
            logToErrorFile("ERROR", entity, errMsg);
        }
        return l_DesktopList;
    }

    //list of NAME, LOCATION, TAGS, KIND, FRIENDLYNAME 
    private ArrayList parseApplicationGroupOut(String p_JsonStr) {
        ArrayList l_AppGroupList = new ArrayList();
        try {
            JsonObject l_ParsedJson = getParsedJsonObject(p_JsonStr);
            // Null here makes the caller skip the group; an exception instead yields the items
            // added before it, which the caller's size check rejects.
            if (l_ParsedJson == null) {
                return null;
            }
            String l_ApplicationGroupName = "";
            String l_Location = "";
            String l_Tags = "";
            String l_Kind = "";
            String l_FriendlyName = "";

            // get the details 
            if (l_ParsedJson.has("name")) {
                l_ApplicationGroupName = replace(l_ParsedJson.get("name").toString(), "\"", "");
            }
            if (l_ParsedJson.has("location")) {
                l_Location = replace(l_ParsedJson.get("location").toString(), "\"", "");
            }
            if (l_ParsedJson.has("tags")) {
                l_Tags = replace(l_ParsedJson.get("tags").toString(), "\"", "");
            }
            if (l_ParsedJson.has("kind")) {
                l_Kind = replace(l_ParsedJson.get("kind").toString(), "\"", "");
            }
            if (l_ParsedJson.has("properties")) {
                JsonObject l_Properties = l_ParsedJson.get("properties").getAsJsonObject();
                if (l_Properties.has("friendlyName")) {
                    l_FriendlyName = replace(l_Properties.get("friendlyName").toString(), "\"", "");
                }
            }
            // Order must match the caller's reads: name, location, tags, kind, friendly name.
            l_AppGroupList.add(l_ApplicationGroupName);
            l_AppGroupList.add(l_Location);
            l_AppGroupList.add(l_Tags);
            l_AppGroupList.add(l_Kind);
            l_AppGroupList.add(l_FriendlyName);
        } catch (Exception realEx) {
            String errMsg = EgInstallInfo.getStackTraceAsString(realEx);
            logToErrorFile("ERROR", entity, errMsg);
        }
        return l_AppGroupList;
    }

    //NAME ~!~ STATUS ~!~ ALLOWNEWSESSION ~!~ LASTHEARTBEAT ~!~ SESSIONS ~!~ UPDATESTATE 
    private ArrayList parseSessionHostOut(String p_JsonStr) {
        ArrayList l_SessionHostList = new ArrayList();
        try {
            JsonObject l_ParsedJson = getParsedJsonObject(p_JsonStr);
            if (l_ParsedJson == null) {
                return null;
            }
            JsonArray l_HostPoolArray = (JsonArray) l_ParsedJson.get("value");
            if (l_HostPoolArray == null || l_HostPoolArray.size() == 0) {
                return null;
            }
            int l_HostPoolEntries = l_HostPoolArray.size();
            for (int i = 0; i < l_HostPoolEntries; i++) {
                JsonObject l_SingleEntry = (JsonObject) l_HostPoolArray.get(i);
                String l_HostPoolEntryName = "";
                String l_Status = "";
                String l_AllowNewSession = "";
                String l_LastHeartBeat = "";
                String l_Sessions = "";
                String l_UpdateState = "";
                if (l_SingleEntry.has("name")) {
                    l_HostPoolEntryName = replace(l_SingleEntry.get("name").toString(), "\"", "");
                }
                if (l_SingleEntry.has("properties")) {
                    JsonObject l_Properties = l_SingleEntry.get("properties").getAsJsonObject();
                    if (l_Properties.has("status")) {
                        l_Status = replace(l_Properties.get("status").toString(), "\"", "");
                    }
                    if (l_Properties.has("allowNewSession")) {
                        l_AllowNewSession = replace(l_Properties.get("allowNewSession").toString(), "\"", "");
                    }
                    if (l_Properties.has("lastHeartBeat")) {
                        l_LastHeartBeat = replace(l_Properties.get("lastHeartBeat").toString(), "\"", "");
                    }
                    if (l_Properties.has("sessions")) {
                        // Numeric and boolean properties come through as their JSON text, for
                        // example "2" sessions or "true" for new sessions allowed.
                        l_Sessions = replace(l_Properties.get("sessions").toString(), "\"", "");
                    }
                    if (l_Properties.has("updateState")) {
                        l_UpdateState = replace(l_Properties.get("updateState").toString(), "\"", "");
                    }
                }
                String l_SessionHostInfo = l_HostPoolEntryName + "~!~" + l_Status + "~!~" + l_AllowNewSession + "~!~" + l_LastHeartBeat
                        + "~!~" + l_Sessions + "~!~" + l_UpdateState;
                l_SessionHostList.add(l_SessionHostInfo);
            }
        } catch (Exception realEx) {
            String errMsg = EgInstallInfo.getStackTraceAsString(realEx);
            logToErrorFile("ERROR", entity, errMsg);
        }
        return l_SessionHostList;
    }

    /**
     * Splits on the literal delimiter, not on regex or single characters, trims each token and
     * keeps empty ones, so consecutive delimiters produce empty tokens; null or empty input gives
     * an empty list.
     */
    public ArrayList myTokenizer(String str, String delim) {
        if (str == null || str.length() == 0) {
            return new ArrayList();
        }
        ArrayList tokenList = new ArrayList();
        int tokNo = 0;
        int sPos = 0;
        try {
            // Example: "a~!~b~!~" finds the delimiter at 1, adds "a" and moves to 4, finds it at
            // 5, adds "b" and moves to 8, then leaves the loop.
            while ((tokNo = str.indexOf(delim, sPos)) >= 0) {
                tokenList.add(str.substring(sPos, tokNo).trim());
                sPos = tokNo + delim.length();
            }
            // The text after the last delimiter is always added, so the example ends as
            // ["a","b",""] and input with no delimiter gives a single token.
            tokenList.add(str.substring(sPos).trim());
        } catch (Exception e) {
            String errMsg = EgInstallInfo.getStackTraceAsString(e);
            System.err.println("[CtxXcXAEuemTest_DD] error message ->" + errMsg);
        }
        return tokenList;
    }

}
