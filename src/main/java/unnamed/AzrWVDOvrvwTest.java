/*
 * Collects Azure Virtual Desktop inventory for each subscription and reports three counts for each
 * one. computeMeasures walks the resource groups in resGrpTable and queries the workspaces, host
 * pools and application groups endpoints for each matching group. It hands each JSON reply to a
 * parse method that turns every item into one "~!~"-joined row. Rows are appended into three
 * public Hashtables keyed by subscription id. These tables feed the per-subscription counts passed
 * to addNewMeasure, and AzrWVDOvrvwTest_DD reads them for detailed rows.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AzrWVDOvrvwTest extends AzureARMTestBase {

	/**
	 * Maps a subscription id to an ArrayList of workspace rows built by parseWorkspaceOut. The two
	 * tables below use the same key and value shape for host pools and application groups.
	 */
	public Hashtable workspaceDDHash 			= new Hashtable();
	public Hashtable hostpoolDDHash 			= new Hashtable();
	public Hashtable applicationGroupDDHash 	= new Hashtable();
	/**
	 * Gates the console dumps of raw replies and tables, here and in AzrWVDOvrvwTest_DD; it starts
	 * true.
	 */
	boolean isDebugOn 				= true;

	public AzrWVDOvrvwTest(String args[]) {

		super(args);
		setMeasureCount(measureCount);
		
		isNewDynamicInfoTest = true;
	}

	/**
	 * Swaps in fresh empty tables. computeMeasures appends to whatever lists are already stored.
	 * If this is not run between passes, rows from earlier passes stay and every count keeps
	 * growing.
	 */
	public void freeTest() {

		workspaceDDHash 		= new Hashtable();
		hostpoolDDHash 			= new Hashtable();
		applicationGroupDDHash 	= new Hashtable();
	}

	/**
	 * Makes one pass over the resource groups, then emits one measure per distinct subscription.
	 * Each value is the number of rows stored for that subscription across all its matching
	 * groups; two groups with 2 and 1 workspaces give 3.0. Any exception in the first loop ends
	 * the pass before any measure is added, and is only logged.
	 */
	public void computeMeasures(Hashtable columnCompareIds) {

		// Holds distinct subscription ids in first-seen order, so the second loop reports a
		// subscription once however many groups it has.
		ArrayList subscripList = new ArrayList();
		
		try {

			getAuthendication();

			double getNoOfWorkspace		= 0.00;
			double getNoOfHostpool		= 0.00;
			double getNoOfApplicationgrp= 0.00;

			// With no resource groups there is nothing to query, so it returns without adding
			// measures.
			if (resGrpTable == null || resGrpTable.size() == 0)
					return;
				
			Enumeration keys = resGrpTable.keys();

			while (keys.hasMoreElements()) {

				String rgName = (String) keys.nextElement();

				if (rgName == null || rgName.length() == 0)
					continue;

				// Keeps only keys that contain reportingName anywhere, not just exact matches.
				if (rgName.indexOf(reportingName) < 0)
					continue;

				ArrayList subscripInfoList = (ArrayList) (resGrpTable
						.get(rgName));

				if (subscripInfoList == null || subscripInfoList.size() == 0)
					continue;

				// Element 0 is the subscription id and element 1 the group name placed into the
				// URLs. The list must hold at least two entries, otherwise get(1) throws and the
				// outer catch ends the pass.
				String subscripId = (String) subscripInfoList.get(0);
				String sgName = (String) subscripInfoList.get(1);

				if (!subscripList.contains(subscripId))
					subscripList.add(subscripId);

				String workspaceUrl = "resourcegroups/" + sgName + "/providers/Microsoft.DesktopVirtualization/workspaces?api-version=2019-09-24-preview";

				String workspaceOutput = connectHttpClientAndExecuteCmd(workspaceUrl,
						subscripId);

				if (isDebugOn)
					System.out.println("[AzrWVDOvrvwTest] workspaceOutput-->"+ workspaceOutput);

				// A null from the parser leaves the table untouched, so that subscription then
				// counts 0 for this kind.
				ArrayList workspaceList = parseWorkspaceOut(workspaceOutput);
				
				if (workspaceList != null && workspaceList.size() > 0) {
					
					// Appends to any list already stored, so groups sharing a subscription merge
					// into one list.
					ArrayList innerWSList = (ArrayList) workspaceDDHash.get(subscripId);
					
					if (innerWSList == null)
						innerWSList = new ArrayList();

					innerWSList.addAll(workspaceList);
					workspaceDDHash.put(subscripId, innerWSList);
				}
				
				String hostpoolUrl = "resourceGroups/"+sgName+ "/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview";

				String hostpoolOutput = connectHttpClientAndExecuteCmd(hostpoolUrl,
						subscripId);

				if (isDebugOn)
					System.out.println("[AzrWVDOvrvwTest] hostpoolOutput-->"+ hostpoolOutput);

				ArrayList hostpoolList = parseHostpoolOut(hostpoolOutput);
				
				if (hostpoolList != null && hostpoolList.size() > 0) {
					
					ArrayList innerHPList = (ArrayList) hostpoolDDHash.get(subscripId);
					
					if (innerHPList == null)
						innerHPList = new ArrayList();

					innerHPList.addAll(hostpoolList);
					hostpoolDDHash.put(subscripId, innerHPList);
				}
				
				String appgroupUrl = "resourceGroups/"+sgName+ "/providers/Microsoft.DesktopVirtualization/applicationGroups?api-version=2019-09-24-preview";

				String appgroupOutput = connectHttpClientAndExecuteCmd(appgroupUrl,
							subscripId);

				ArrayList appgroupList = parseApplicationGroupOut(appgroupOutput);
					
              if (appgroupList != null && appgroupList.size() > 0) 
						{
							ArrayList innerAGList = (ArrayList) applicationGroupDDHash
									.get(subscripId);
							if (innerAGList == null)
								innerAGList = new ArrayList();

							innerAGList.addAll(appgroupList);
							applicationGroupDDHash.put(subscripId, innerAGList);
						}
					

			}
			
			if (isDebugOn) {
				
				System.out.println("[AzrWVDOvrvwTest] workspaceDDHash -->"+workspaceDDHash);
				System.out.println("[AzrWVDOvrvwTest] hostpoolDDHash -->"+ hostpoolDDHash);
				System.out.println("[AzrWVDOvrvwTest] applicationGroupDDHash -->"+ applicationGroupDDHash);
			}
			
			int size = subscripList.size();
			
			for (int k = 0; k < size; k++) {

				String subscripId = (String) subscripList.get(k);
				
				// Blank ids are skipped, so they get no measure at all.
				if(subscripId == null || subscripId.trim().length() == 0)
					continue;
				
				subscripId = subscripId.trim();
				
				// counts are per subscription
				getNoOfWorkspace		= 0.00;
				getNoOfHostpool			= 0.00;
				getNoOfApplicationgrp	= 0.00;
				
				ArrayList workspaceList 	= (ArrayList) (workspaceDDHash.get(subscripId));
				ArrayList hostPoolList 		= (ArrayList) (hostpoolDDHash.get(subscripId));
				ArrayList applicatnGrpList 	= (ArrayList) (applicationGroupDDHash.get(subscripId));
				
				// A missing or empty list leaves the count at 0.0, which is still reported.
				if(workspaceList != null && workspaceList.size()>0)
					getNoOfWorkspace = workspaceList.size();
				
				if(hostPoolList != null && hostPoolList.size()>0)
					getNoOfHostpool = hostPoolList.size();
				
				if(applicatnGrpList != null && applicatnGrpList.size()>0)
					getNoOfApplicationgrp = applicatnGrpList.size();
				
				// Fixed order: workspace, host pool, then application group count.
				ArrayList measreList = new ArrayList();
				measreList.add(new Double(getNoOfWorkspace));
				measreList.add(new Double(getNoOfHostpool));
				measreList.add(new Double(getNoOfApplicationgrp));

				System.out.println("[AzrWVDOvrvwTest] subscriptionId--->"+subscripId+", measureList --->"+measreList);
				addNewMeasure(subscripId, measreList);
				
			}
		} catch (Exception e) {
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errMsg);
		}
	}
	
	/**
	 * Turns a workspaces reply into rows of
	 * name~!~location~!~tags~!~kind~!~friendlyName~!~application group count. Returns null when
	 * getParsedJsonObject gives null or the value array is missing or empty. If a value member
	 * that is not an array fails the cast, an empty list comes back. If parsing fails midway, the
	 * catch logs it and the rows built so far are returned.
	 */
	private ArrayList parseWorkspaceOut(String input) {

		ArrayList workspaceList = new ArrayList();

		try {

			JsonObject json = getParsedJsonObject(input);

			if (json == null)
				return null;

			JsonArray valueArray = (JsonArray) json.get("value");

			if (valueArray == null || valueArray.size() == 0)
				return null;

			int size = valueArray.size();

			for (int n = 0; n < size; n++) {

				JsonObject currTable = (JsonObject) valueArray.get(n);

				String workSpaceName 			= "";
				String location 				= "";
				String tag 						= "";
				String kind 					= "";
				String friendlyName 			= "";
				// Stays "0.0" when there are no properties or no references; otherwise it holds
				// the count as an integer string, so 3 references give "3".
				String Noofapplicationgroups 	= "0.0";

				if (currTable.has("name"))
					workSpaceName = (currTable.get("name").toString());
				workSpaceName = replace(workSpaceName, "\"","");

				 if (currTable.has("location"))
					 location = (currTable.get("location").toString());
				 location = replace(location, "\"","");
				 
				 if (currTable.has("tags"))
					 tag = (currTable.get("tags").toString());
				 tag = replace(tag, "\"","");
				 
				 if (currTable.has("kind"))
					 kind = (currTable.get("kind").toString());
				 kind = replace(kind, "\"","");
				 
				  if (currTable.has("properties")) {
					// getAsJsonObject throws if properties is not an object; the catch then
					// returns only the rows already built.
					JsonObject propObject = currTable.get("properties").getAsJsonObject();
					
					if (propObject.has("friendlyName"))
						friendlyName = (propObject.get("friendlyName").toString());
					friendlyName = replace(friendlyName, "\"","");

					JsonArray applicationgroupreferences = (JsonArray) propObject.get("applicationGroupReferences");

					  if (applicationgroupreferences != null && applicationgroupreferences.size() > 0) {
						  
						  int size1 = applicationgroupreferences.size();
						  if(size1 > 0)
							  Noofapplicationgroups = "" + size1;
					  }
				}

				// AzrWVDOvrvwTest_DD passes this field order through as one line, so reordering it
				// shifts every column.
				String value = workSpaceName 
								+ "~!~" + location 
								+ "~!~" + tag
								+ "~!~" + kind 
								+ "~!~" + friendlyName
								+ "~!~" + Noofapplicationgroups ;
							

				workspaceList.add(value);
			}

		} catch (Exception e) {

			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errMsg);
		}
		return workspaceList;
	}

	/**
	 * Follows the same null and error rules as parseWorkspaceOut. Each row is
	 * name~!~location~!~kind~!~tags~!~friendlyName~!~application group count~!~host pool
	 * type~!~max session limit~!~load balancer type; kind comes before tags here, the reverse of
	 * the workspace row.
	 */
	private ArrayList parseHostpoolOut(String input) {
		
		ArrayList phdList = new ArrayList();
		
		try{
			
			JsonObject json = getParsedJsonObject(input);

			if (json == null)
				return null;
			
			JsonArray valueArray = (JsonArray) json.get("value");

			if (valueArray == null || valueArray.size() == 0)
				return null;

			int size = valueArray.size();

			for (int n = 0; n < size; n++) {

				JsonObject currTable = (JsonObject) valueArray.get(n);
				
				String hpName  = "";
				
				String location 				= "";
				String tag 						= "";
				String kind 					= "";
				String friendlyName 			= "";
				// These four keep "0.0" when properties or the member is absent, so each row still
				// has nine fields.
				String Agcount                  = "0.0";
				String HostpoolType             = "0.0";
				String MaxSessionLimit			= "0.0";
				String LoadBalancerType			= "0.0";
				
				if (currTable.has("name"))
					hpName = (currTable.get("name").toString());
					// Runs on every item, not only when name is present.
					hpName = replace(hpName, "\"","");

				 if (currTable.has("location"))
					 location = (currTable.get("location").toString());
				 location = replace(location, "\"","");
				 
				 if (currTable.has("tags"))
					 tag = (currTable.get("tags").toString());
				 tag = replace(tag, "\"","");
				 
				 if (currTable.has("kind"))
					 kind = (currTable.get("kind").toString());
				 kind = replace(kind, "\"","");
				 
				  if (currTable.has("properties")) {
					JsonObject propObject = currTable.get("properties").getAsJsonObject();
					
					if (propObject.has("friendlyName"))
						friendlyName = (propObject.get("friendlyName").toString());
					friendlyName = replace(friendlyName, "\"","");

					if (propObject.has("hostPoolType"))
						HostpoolType = (propObject.get("hostPoolType").toString());
					
					HostpoolType = replace(HostpoolType, "\"","");
					
					if (propObject.has("maxSessionLimit"))
						MaxSessionLimit = (propObject.get("maxSessionLimit").toString());
					MaxSessionLimit = replace(MaxSessionLimit, "\"","");
					
					if (propObject.has("loadBalancerType"))
						LoadBalancerType = (propObject.get("loadBalancerType").toString());
					LoadBalancerType = replace(LoadBalancerType, "\"","");

					JsonArray applicationgroupreferences = (JsonArray) propObject.get("applicationGroupReferences");

					  if (applicationgroupreferences != null && applicationgroupreferences.size() > 0) {
						  
						  int size1 = applicationgroupreferences.size();
						  if(size1 > 0)
							  Agcount = "" + size1;
					  }
				}

				String value = hpName 
								+ "~!~" + location 
								+ "~!~" + kind
								+ "~!~" + tag 
								+ "~!~" + friendlyName
								+ "~!~" + Agcount 
								+ "~!~" + HostpoolType
								+ "~!~" + MaxSessionLimit
								+ "~!~" + LoadBalancerType;
								
				phdList.add(value);
			}	
		}
		catch (Exception e) {

			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errMsg);
		}
		return phdList;
	
}
	/**
	 * Follows the same null and error rules as the other parsers. Each row holds name, location,
	 * tags, kind and friendlyName, then four literal -5 fields, then the host pool and workspace
	 * names.
	 */
	private ArrayList parseApplicationGroupOut(String input) {

		ArrayList applicatnGrpList = new ArrayList();

		try {

			JsonObject json = getParsedJsonObject(input);

			if (json == null)
				return null;

			JsonArray valueArray = (JsonArray) json.get("value");

			if (valueArray == null || valueArray.size() == 0)
				return null;

			int size = valueArray.size();

			for (int n = 0; n < size; n++) {

				JsonObject currTable = (JsonObject) valueArray.get(n);

				String appGroupName 	= "";
				String location 		= "";
				String tag 				= "";
				String kind 			= "";
				String friendlyName 	= "";		
				String hostPoolName  	= "";
				String workSpaceName  	= "";
				
				 // Here each clean-up sits inside its check, so an absent member stays the empty
				 // default.
				 if (currTable.has("name")) {
					 appGroupName = (currTable.get("name").toString());
					 appGroupName = replace(appGroupName, "\"", "");
				 }
				 
				 if (currTable.has("location")) {
					 location = (currTable.get("location").toString());
					 location = replace(location, "\"", "");
				 }
				 
				 if (currTable.has("tags")) {
					 tag = (currTable.get("tags").toString());
					 tag = replace(tag, "\"", "");
				 }
				 
				 if (currTable.has("kind")) {
					 kind = (currTable.get("kind").toString());
					 kind = replace(kind, "\"", "");
				 }
					 
				 if (currTable.has("properties")) {
						JsonObject propObject = currTable.get("properties").getAsJsonObject();
						
						if (propObject.has("friendlyName"))
							friendlyName = (propObject.get("friendlyName").toString());
						friendlyName = replace(friendlyName, "\"","");
						
					 if (propObject.has("hostPoolArmPath"))
						 hostPoolName = (propObject.get("hostPoolArmPath").toString());
					 hostPoolName = replace(hostPoolName, "\"","");
							
					 // Only the last path segment is kept, so a path ending in /hostpools/hp1
					 // yields hp1; a value with no slash is kept whole.
					 if(hostPoolName.indexOf("/") > -1)
						 hostPoolName = hostPoolName.substring(hostPoolName.lastIndexOf("/")+1);
							

					if (propObject.has("workspaceArmPath"))
						 workSpaceName = (propObject.get("workspaceArmPath").toString());
					workSpaceName = replace(workSpaceName, "\"","");
							
					if(workSpaceName.indexOf("/") > -1)
						workSpaceName = workSpaceName.substring(workSpaceName.lastIndexOf("/")+1);
				 }
					
				 // The -5 literals are concatenated as text, giving "~!~-5" each time.
				 String value = appGroupName 
										+ "~!~" + location 
										+ "~!~" + tag
										+ "~!~" + kind 
										+ "~!~" + friendlyName
										+ "~!~" + -5
										+ "~!~" + -5
										+ "~!~" + -5
										+ "~!~" + -5
										+ "~!~" + hostPoolName 
										+ "~!~" + workSpaceName;
									
				 applicatnGrpList.add(value);
			}

		} catch (Exception e) {

			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errMsg);
		}
		return applicatnGrpList;
	}
	
	/**
	 * Splits input on every tok and trims each piece. The text after the last separator is always
	 * added, so "a ~!~ b~!~" gives [a, b, ""], and input without tok gives one element. Null or
	 * empty input gives an empty list. Any exception, such as a null tok, is printed and the list
	 * built so far is returned.
	 */
	public ArrayList myTokenizer(String input, String tok) {

		ArrayList list = new ArrayList();

		if (input == null || input.length() == 0)
			return list;

		int index = 0;
		String tempIn = null;

		try {
			int sLen = tok.length();

			index = input.indexOf(tok);

			while (index >= 0) {

				tempIn = input.substring(0, index).trim();
				list.add(tempIn);
				// Drops the piece and its separator, so the next indexOf searches only the rest.
				input = input.substring(index + sLen);

				index = input.indexOf(tok);
			} // End of while

			input = input.trim();
			list.add(input);

		} catch (Exception e) {
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			System.err.println("[CtxXcXAEuemTest_DD] error message ->" + errMsg);
		}
		return list;
	}
}
