/*
 * Gathers per-session-host measures for desktop virtualization host pools through nested REST
 * calls: for each matching resource group it lists host pools, then each pool's session hosts,
 * then each host's user sessions. computeMeasures drives this walk. The three parse methods turn
 * each JSON response into "~!~"-joined strings, which myTokenizer splits back into positional
 * fields. For every session host, details go into ddHash and per-state session lists go into
 * userSessDDHash, both keyed by "tokenId:poolName:hostName", and ten numbers go to addNewMeasure.
 * The constructor reads six boolean parameters, and freeTest empties both tables between runs.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AzrSessHostTest extends AzureARMTestBase {

	/**
	 * Maps "tokenId:poolName:hostName" to "location~!~osVersion~!~agentVersion~!~sxSStackVersion".
	 * It is written once per session host in computeMeasures, so a later host with the same key
	 * overwrites the earlier value.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Uses the ddHash key plus a state suffix (":Active", ":UnKnown", ":Disconnected", ":Pending",
	 * ":Logoff", ":DiskMounted") and maps it to the list of session strings in that state. Only
	 * non-empty lists are stored.
	 */
	public Hashtable userSessDDHash = new Hashtable();
	/**
	 * While true, computeMeasures prints each raw host pool and session host response, and each
	 * measure list, to standard output.
	 */
	boolean isDebugOn = true;
	public boolean isActiveSessDD = false;
	public boolean isUnknownSessDD = false;
	public boolean isDisconnectedSessDD = false;
	public boolean isPendingSessDD = false;
	public boolean isLogoffSessDD = false;
	public boolean isDiskMountSessDD = false;

	public AzrSessHostTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		// A flag becomes true only when its parameter, after trimming, equals "true" or "yes" in
		// any letter case. A missing parameter or any other value leaves the flag false.
		String activeSessionVal = getValueForParam("active_session_dd");
		if (activeSessionVal != null && (activeSessionVal.trim().equalsIgnoreCase("true") || activeSessionVal.trim().equalsIgnoreCase("yes")))
			isActiveSessDD = true;
		String disconnectedSessionVal = getValueForParam("disconnected_session_dd");
		if (disconnectedSessionVal != null && (disconnectedSessionVal.trim().equalsIgnoreCase("true") || disconnectedSessionVal.trim().equalsIgnoreCase("yes")))
			isDisconnectedSessDD = true;
		String unknowSessionVal = getValueForParam("unknown_session_dd");
		if (unknowSessionVal != null && (unknowSessionVal.trim().equalsIgnoreCase("true") || unknowSessionVal.trim().equalsIgnoreCase("yes")))
			isUnknownSessDD = true;
		String pendingSessionVal = getValueForParam("pending_session_dd");
		if (pendingSessionVal != null && (pendingSessionVal.trim().equalsIgnoreCase("true") || pendingSessionVal.trim().equalsIgnoreCase("yes")))
			isPendingSessDD = true;
		String logoffSessionVal = getValueForParam("logoff_session_dd");
		if (logoffSessionVal != null && (logoffSessionVal.trim().equalsIgnoreCase("true") || logoffSessionVal.trim().equalsIgnoreCase("yes")))
			isLogoffSessDD = true;
		String diskMountSessionVal = getValueForParam("disk_mount_session_dd");
		if (diskMountSessionVal != null && (diskMountSessionVal.trim().equalsIgnoreCase("true") || diskMountSessionVal.trim().equalsIgnoreCase("yes")))
			isDiskMountSessDD = true;
	} // constructor

	/**
	 * computeMeasures only adds or overwrites keys, so replacing both tables here is what drops
	 * hosts and session states left over from earlier runs.
	 */
	public void freeTest() {
		ddHash = new Hashtable();
		userSessDDHash = new Hashtable();
	}

	/**
	 * Walks resource group, host pool, session host and user sessions in that nesting. It makes
	 * one REST call for the pool list, one per pool and one per session host. Each host that
	 * passes the checks ends in exactly one addNewMeasure call. userArgs is not read here.
	 */
	public void computeMeasures(Hashtable userArgs) {
		String k = "";
		String hostpoolUrl = "";
		String hostpoolOut = "";

		try {

			// Authentication runs first, and resGrpTable is checked right after it. An empty or
			// null table means there is nothing to query, so no measures are added.
			getAuthendication();

			if (resGrpTable == null || resGrpTable.size() == 0) {
				return;
			}

			for (Enumeration resGrpKeys = resGrpTable.keys(); resGrpKeys.hasMoreElements();) {
				k = (String) resGrpKeys.nextElement();

				// Only resource group keys that contain reportingName are queried. Null and empty
				// keys are skipped before indexOf could be reached.
				if (k == null || (k.length() == 0) || (k.indexOf(reportingName) < 0))
					continue;

				ArrayList valList = (ArrayList) resGrpTable.get(k);
				if (valList == null || valList.size() == 0)
					continue;

				// Each value list holds the token id at index 0 and the resource group name at
				// index 1. The token id goes with every request and also starts every measure key.
				String tokenId = (String) valList.get(0);
				String resGroupName = (String) valList.get(1);

				hostpoolUrl = "resourceGroups/" + resGroupName + "/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview";
				hostpoolOut = connectHttpClientAndExecuteCmd(hostpoolUrl, tokenId);
				if(isDebugOn)
					System.out.println("[AzrSessHostTest] hostpoolOutput-->"+hostpoolOut);
				// Each entry has the form "poolName~!~location". A null result (no parsable JSON
				// or no "value" array) skips the group.
				ArrayList poolList = parseHostpoolOut(hostpoolOut);

				if (poolList == null || poolList.size() == 0)
					continue;

				int hostPoolCnt = poolList.size();
				for (int i = 0; i < hostPoolCnt; i++) {
					String poolInputs = (String) poolList.get(i);
					if (poolInputs == null || poolInputs.trim().length() == 0)
						continue;
					ArrayList poolVals = myTokenizer(poolInputs, "~!~");
					// The pool name and location are read by position, so entries that split into
					// fewer than two fields are skipped.
					if (poolVals == null || poolVals.size() < 2)
						continue;

					String poolName = (String) poolVals.get(0);
					String poolLocation = (String) poolVals.get(1);

					// now get sessionhost info from here
					String sessionHostUrl = "resourceGroups/" + resGroupName + "/providers/Microsoft.DesktopVirtualization/hostpools/" + poolName
							+ "/sessionhosts?api-version=2019-09-24-preview";

					String sessionHostOut = connectHttpClientAndExecuteCmd(sessionHostUrl, tokenId);
					if(isDebugOn)	
						System.out.println("[AzrSessHostTest] sessionHostOut --->" + sessionHostOut);
					if (sessionHostOut == null || sessionHostOut.trim().length() == 0)
						continue;
					ArrayList sessHostList = parseSessionHostOut(sessionHostOut);
					if (sessHostList == null || sessHostList.size() == 0)
						continue;
					int sessHostCnt = sessHostList.size();
					for (int j = 0; j < sessHostCnt; j++) {
						String sessHostInputs = (String) sessHostList.get(j);
						if (sessHostInputs == null || sessHostInputs.trim().length() == 0)
							continue;
						ArrayList sessHostVals = myTokenizer(sessHostInputs, "~!~");
						// parseSessionHostOut joins nine values, so a normal entry splits into
						// nine fields in this order. Fewer than nine skips the host rather than
						// risking an index error.
						if (sessHostVals == null || sessHostVals.size() < 9)
							continue;
						double activeSessionCnt = 0;
						double unknownSessionCnt = 0;
						double disconnectedSessionCnt = 0;
						double pendingSessionCnt = 0;
						double logoffSessionCnt = 0;
						double diskMountSessionCnt = 0;

						String sessHostName = (String) sessHostVals.get(0);
						String status = (String) sessHostVals.get(1);
						String updateState = (String) sessHostVals.get(2);
						String sessions = (String) sessHostVals.get(3);
						String allowNewSession = (String) sessHostVals.get(4);
						String lastUpdateTime = (String) sessHostVals.get(5);
						String osVersion = (String) sessHostVals.get(6);
						String agentVersion = (String) sessHostVals.get(7);
						String sxObjectStackVersion = (String) sessHostVals.get(8);

						if (sessHostName == null || sessHostName.trim().length() == 0)
							continue;
						sessHostName = sessHostName.trim();
						// The name keeps only the text after the first slash, so "poolA/hostB"
						// becomes "hostB". That short name is used both in the key and in the
						// user-session URL.
						if (sessHostName.indexOf("/") > -1)
							sessHostName = sessHostName.substring(sessHostName.indexOf("/") + 1);
						// The key ties together the measure, the ddHash entry and the
						// userSessDDHash entries for one host. A host name that repeats under the
						// same token and pool overwrites the earlier detail entries.
						String key = tokenId + ":" + poolName + ":" + sessHostName;
						String value = poolLocation + "~!~" + osVersion + "~!~" + agentVersion + "~!~" + sxObjectStackVersion;
						ddHash.put(key, value);
						// Unavailable,Shutdown,Disconnected,UpgradeFailed,Available,Upgrading
						double status_val = 0;
						// Status codes run 1 to 6 in the order listed above, matched
						// case-insensitively. Any other text, including the empty string left by a
						// missing field, gives 0.
						if (status.equalsIgnoreCase("Unavailable"))
							status_val = 1;
						else if (status.equalsIgnoreCase("Shutdown"))
							status_val = 2;
						else if (status.equalsIgnoreCase("Disconnected"))
							status_val = 3;
						else if (status.equalsIgnoreCase("UpgradeFailed"))
							status_val = 4;
						else if (status.equalsIgnoreCase("Available"))
							status_val = 5;
						else if (status.equalsIgnoreCase("Upgrading"))
							status_val = 6;

						// Failed,Pending,Initial,Started,Succeeded
						double updateState_val = 0;
						// Update state codes run 1 to 5, from Failed to Succeeded. An unmatched or
						// missing state gives 0.
						if (updateState != null && updateState.equalsIgnoreCase("Failed"))
							updateState_val = 1;
						else if (updateState != null && updateState.equalsIgnoreCase("Pending"))
							updateState_val = 2;
						else if (updateState != null && updateState.equalsIgnoreCase("Initial"))
							updateState_val = 3;
						else if (updateState != null && updateState.equalsIgnoreCase("Started"))
							updateState_val = 4;
						else if (updateState != null && updateState.equalsIgnoreCase("Succeeded"))
							updateState_val = 5;

						// Gives 1 for "true", 2 for "false" and 0 when the field is missing or
						// holds anything else.
						double allowNewSession_val = 0;
						if (allowNewSession != null && allowNewSession.equalsIgnoreCase("true"))
							allowNewSession_val = 1;
						else if (allowNewSession != null && allowNewSession.equalsIgnoreCase("false"))
							allowNewSession_val = 2;

						String userSessUrl = "resourceGroups/" + resGroupName + "/providers/Microsoft.DesktopVirtualization/hostpools/" + poolName
								+ "/sessionhosts/" + sessHostName + "/userSessions?api-version=2019-09-24-preview";
						String userSessOut = connectHttpClientAndExecuteCmd(userSessUrl, tokenId);
						if (userSessOut != null && userSessOut.trim().length() != 0) {
							ArrayList userSessList = parseUserSessionOut(userSessOut);
							// parseUserSessionOut returns six lists in a fixed order. An empty
							// response, a null result or a shorter list leaves all six counts at
							// 0, but the host is still reported with its status values.
							if (userSessList != null && userSessList.size() >= 6) {
								ArrayList activeSessList = (ArrayList) userSessList.get(0);
								ArrayList unknownSessList = (ArrayList) userSessList.get(1);
								ArrayList disconnectedSessList = (ArrayList) userSessList.get(2);
								ArrayList pendingSessList = (ArrayList) userSessList.get(3);
								ArrayList logoffSessList = (ArrayList) userSessList.get(4);
								ArrayList diskMountedSessList = (ArrayList) userSessList.get(5);

								if (activeSessList != null && activeSessList.size() > 0) {
									userSessDDHash.put(key + ":Active", activeSessList);
									activeSessionCnt = activeSessList.size();
								}
								if (unknownSessList != null && unknownSessList.size() > 0) {
									userSessDDHash.put(key + ":UnKnown", unknownSessList);
									unknownSessionCnt = unknownSessList.size();
								}
								if (disconnectedSessList != null && disconnectedSessList.size() > 0) {
									userSessDDHash.put(key + ":Disconnected", disconnectedSessList);
									disconnectedSessionCnt = disconnectedSessList.size();
								}
								if (pendingSessList != null && pendingSessList.size() > 0) {
									userSessDDHash.put(key + ":Pending", pendingSessList);
									pendingSessionCnt = pendingSessList.size();
								}
								if (logoffSessList != null && logoffSessList.size() > 0) {
									userSessDDHash.put(key + ":Logoff", logoffSessList);
									logoffSessionCnt = logoffSessList.size();
								}
								if (diskMountedSessList != null && diskMountedSessList.size() > 0) {
									userSessDDHash.put(key + ":DiskMounted", diskMountedSessList);
									diskMountSessionCnt = diskMountedSessList.size();
								}
							}
						}
						// The total is the sum of the six per-state counts. Sessions whose state
						// matched none of the six names are in no list, so they add nothing. For
						// example, 2 active plus 1 disconnected gives 3.
						double totalSessions = activeSessionCnt + unknownSessionCnt + disconnectedSessionCnt + pendingSessionCnt + logoffSessionCnt
								+ diskMountSessionCnt;
						if (totalSessions < 0)
							totalSessions = 0;
						// The position in this list is the measure order passed to addNewMeasure.
						// Inserting or reordering entries shifts every later measure.
						ArrayList valueList = new ArrayList();
						valueList.add(new Double(status_val));// 0
						valueList.add(new Double(updateState_val));// 1
						valueList.add(new Double(allowNewSession_val));// 2
						valueList.add(new Double(totalSessions));// 3
						valueList.add(new Double(activeSessionCnt));// 4
						valueList.add(new Double(unknownSessionCnt));// 5
						valueList.add(new Double(disconnectedSessionCnt));// 6
						valueList.add(new Double(pendingSessionCnt));// 7
						valueList.add(new Double(logoffSessionCnt));// 8
						valueList.add(new Double(diskMountSessionCnt));// 9
						if(isDebugOn)
							System.out.println("[AzrSessHostTest] info --->"+key+", measureList --->"+valueList);
						addNewMeasure(key, valueList);
					}// for each session host
				} // for
			}

		} catch (Exception e) {
			// One catch covers the whole walk, so the first exception stops all remaining groups,
			// pools and hosts. Measures already passed to addNewMeasure stay in place.
			String eStr = EgInstallInfo.getStackTraceAsString(e);

			logToErrorFile(entity, "Error", eStr);
		}
	}

	/**
	 * Turns a host pool list response into "name~!~location" strings. It returns null when the
	 * JSON cannot be parsed or the "value" array is missing or empty. On an exception it returns
	 * the entries collected so far.
	 */
	private ArrayList parseHostpoolOut(String hostpoolOut) {
		ArrayList retList = new ArrayList();
		try {

			JsonObject myObject = getParsedJsonObject(hostpoolOut);
			if (myObject == null)
				return null;

			// If "value" is not an array, the cast throws. The catch then logs the error and the
			// method returns the list, which is still empty.
			JsonArray valueArr = (JsonArray) myObject.get("value");
			if (valueArr == null || valueArr.size() == 0)
				return null;
			int arrCnt = valueArr.size();

			for (int i = 0; i < arrCnt; i++) 
			{
				JsonObject arrValObj = (JsonObject) valueArr.get(i);
				String poolName = "";
				String location = "";
					
				if (arrValObj.has("name")) {
					// toString on a JSON string element returns its JSON text with the surrounding
					// quotes. Removing every double quote yields the plain value.
					poolName = arrValObj.get("name").toString();
					poolName = replace(poolName, "\"", "");
				}
				if (arrValObj.has("location")) {
					location = arrValObj.get("location").toString();
					location = replace(location, "\"", "");
				}
					
				// A missing field stays empty, so a pool with no location gives "name~!~" and
				// later splits into two fields, the second one empty.
				retList.add(poolName + "~!~" + location);
			}//for

		} catch (Exception e) {
			String eStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, eStr);
		}

		return retList;

	}
	/**
	 * Sorts user sessions into six lists by sessionState, each entry being
	 * "id~!~applicationType~!~adUserName~!~userPrincipalName~!~createTime". It returns null for
	 * unparsable JSON or an empty "value" array. After an exception it returns an empty list,
	 * which computeMeasures treats the same as no sessions.
	 */
	private ArrayList parseUserSessionOut(String userSessOut) {
		ArrayList retList = new ArrayList();
		ArrayList activeSessionList = new ArrayList();
		ArrayList unknownSessionList = new ArrayList();
		ArrayList disconnectedSessionList = new ArrayList();
		ArrayList pendingSessionList = new ArrayList();
		ArrayList logoffSessionList = new ArrayList();
		ArrayList diskMountedSessionList = new ArrayList();
		try {
			JsonObject myObject = getParsedJsonObject(userSessOut);
			if (myObject == null)
				return null;
			JsonArray valueArr = (JsonArray) myObject.get("value");

			if (valueArr == null || valueArr.size() == 0)
				return null;
			int arrCnt = valueArr.size();

			for (int i = 0; i < arrCnt; i++) 
			{
				JsonObject arrValObj = (JsonObject) valueArr.get(i);

				String sessId = "";
				String sessState = "";
				String userPrincipalName = "";
				String activeDirectoryUserName = "";
				String createTime = "";
				String applicationType = "";

				if (arrValObj.has("name")) {
					sessId = arrValObj.get("name").toString();
					sessId = replace(sessId, "\"", "");
				}
				if (arrValObj.has("properties")) 
				{
					// getAsJsonObject throws when "properties" is not an object. That aborts
					// parsing of all remaining sessions through the catch.
					JsonObject propObj = arrValObj.get("properties").getAsJsonObject();
					if (propObj.has("sessionState")) 
					{
						sessState = propObj.get("sessionState").toString();
						sessState = replace(sessState, "\"", "");
					}
					if (propObj.has("applicationType")) 
					{
						applicationType = propObj.get("applicationType").toString();
						applicationType = replace(applicationType, "\"", "");
					}
					if (propObj.has("activeDirectoryUserName")) 
					{
						activeDirectoryUserName = propObj.get("activeDirectoryUserName").toString();
						activeDirectoryUserName = replace(activeDirectoryUserName, "\"", "");
					}
					if (activeDirectoryUserName != null && activeDirectoryUserName.indexOf("\\\\") > -1)
						activeDirectoryUserName = replace(activeDirectoryUserName, "\\\\", "\\");
					if (propObj.has("createTime")) 
					{
						createTime = propObj.get("createTime").toString();
						createTime = replace(createTime, "\"", "");
					}
					if (propObj.has("userPrincipalName")) {
						userPrincipalName = propObj.get("userPrincipalName").toString();
						userPrincipalName = replace(userPrincipalName, "\"", "");
					}
				}
				String value = sessId + "~!~" + applicationType + "~!~" + activeDirectoryUserName + "~!~" + userPrincipalName + "~!~" + createTime;

				// The state is trimmed and matched case-insensitively. An empty or unrecognised
				// state drops the session from every list and from the counts.
				if (sessState != null && sessState.trim().length() > 0) 
				{
					sessState = sessState.trim();
					if (sessState.equalsIgnoreCase("Active"))
						activeSessionList.add(value);
					else if (sessState.equalsIgnoreCase("Unknown"))
						unknownSessionList.add(value);
					else if (sessState.equalsIgnoreCase("Disconnected"))
						disconnectedSessionList.add(value);
					else if (sessState.equalsIgnoreCase("Pending"))
						pendingSessionList.add(value);
					else if (sessState.equalsIgnoreCase("LogOff"))
						logoffSessionList.add(value);
					else if (sessState.equalsIgnoreCase("UserProfileDiskMounted"))
						diskMountedSessionList.add(value);
				}
			}
			// computeMeasures reads these lists by index, so this order must match the order it
			// reads them in: Active, Unknown, Disconnected, Pending, LogOff,
			// UserProfileDiskMounted.
			retList = new ArrayList();
			retList.add(activeSessionList);// 0
			retList.add(unknownSessionList);// 1
			retList.add(disconnectedSessionList);// 2
			retList.add(pendingSessionList);// 3
			retList.add(logoffSessionList);// 4
			retList.add(diskMountedSessionList);// 5
		} catch (Exception e) {
			String eStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, eStr);
		}
		return retList;
	}

	/**
	 * Turns a session host list response into one nine-field "~!~" string per host. It returns
	 * null for unparsable JSON or an empty "value" array, and the list built so far after an
	 * exception.
	 */
	private ArrayList parseSessionHostOut(String sessionHostOut) {
		ArrayList retList = new ArrayList();
		try {
			JsonObject myObject = getParsedJsonObject(sessionHostOut);
			if (myObject == null)
				return null;

			JsonArray valueArr = (JsonArray) myObject.get("value");

			if (valueArr == null || valueArr.size() == 0)
				return null;
			int arrCnt = valueArr.size();

			for (int i = 0; i < arrCnt; i++) 
			{
				JsonObject arrValObj = (JsonObject) valueArr.get(i);
				String sessHostName = "";
				String status = "";
				String updateState = "";
				String sessions = "";
				String allowNewSession = "";
				String lastUpdateTime = "";
				String agentVersion = "";
				String lastHeartBeat = "";
				String osVersion = "";
				String sxObjectStackVersion = "";

				if (arrValObj.has("name")) {
					sessHostName = arrValObj.get("name").toString();
					sessHostName = replace(sessHostName, "\"", "");
				}

				if (arrValObj.has("properties")) {
					JsonObject propObj = arrValObj.get("properties").getAsJsonObject();
					if (propObj.has("lastHeartBeat")) {
						lastHeartBeat = propObj.get("lastHeartBeat").toString();
						lastHeartBeat = replace(lastHeartBeat, "\"", "");
					}
					if (propObj.has("sessions")) {
						sessions = propObj.get("sessions").toString();
						sessions = replace(sessions, "\"", "");
					}

					if (propObj.has("agentVersion")) {
						agentVersion = propObj.get("agentVersion").toString();
						agentVersion = replace(agentVersion, "\"", "");
					}
					if (propObj.has("allowNewSession")) {
						allowNewSession = propObj.get("allowNewSession").toString();
						allowNewSession = replace(allowNewSession, "\"", "");
					}
					if (propObj.has("status")) {
						status = propObj.get("status").toString();
						status = replace(status, "\"", "");
					}
					if (propObj.has("osVersion")) {
						osVersion = propObj.get("osVersion").toString();
						osVersion = replace(osVersion, "\"", "");
					}
					if (propObj.has("updateState")) {
						updateState = propObj.get("updateState").toString();
						updateState = replace(updateState, "\"", "");
					}
					if (propObj.has("lastUpdateTime")) {
						lastUpdateTime = propObj.get("lastUpdateTime").toString();
						lastUpdateTime = replace(lastUpdateTime, "\"", "");
					}
					// The JSON property is named "sxSStackVersion". Its value becomes the ninth
					// field and the last part of the ddHash value.
					if (propObj.has("sxSStackVersion")) {
						sxObjectStackVersion = propObj.get("sxSStackVersion").toString();
						sxObjectStackVersion = replace(sxObjectStackVersion, "\"", "");
					}
				}

				// The field order here is the index order computeMeasures reads: name, status,
				// updateState, sessions, allowNewSession, lastUpdateTime, osVersion, agentVersion,
				// sxSStackVersion. A value that itself contains "~!~" adds fields and shifts all
				// later indices.
				retList.add(sessHostName + "~!~" + status + "~!~" + updateState + "~!~" + sessions + "~!~" + allowNewSession + "~!~" + lastUpdateTime + "~!~"
						+ osVersion + "~!~" + agentVersion + "~!~" + sxObjectStackVersion);
			} // for

		} catch (Exception e) {
			String eStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, eStr);
		}

		return retList;
	}

	/**
	 * Splits on every occurrence of byStr and trims each piece. Empty pieces are kept so positions
	 * stay fixed: "a~!~~!~b" gives ["a", "", "b"], and a trailing separator adds a final empty
	 * piece. Null or empty input gives an empty list.
	 */
	public ArrayList myTokenizer(String poolInputs, String byStr) {
		if (poolInputs == null || poolInputs.length() == 0)
			return new ArrayList();
		ArrayList retList = new ArrayList();
		int fromIndex = 0;
		try {
			int index = poolInputs.indexOf(byStr);

			while (index >= 0) {
				retList.add(poolInputs.substring(fromIndex, index).trim());
				fromIndex = index + byStr.length();
				index = poolInputs.indexOf(byStr, fromIndex);
			}
			retList.add(poolInputs.substring(fromIndex).trim());

		} catch (Exception e) {
			String eStr = EgInstallInfo.getStackTraceAsString(e);
			// An exception is printed to standard error, and the pieces gathered before it are
			// still returned.
			System.err.println("[CtxXcXAEuemTest_DD] error message ->" + eStr);
		}
		return retList;
	}

} // class AzrSessHostTest
