/*
 * Supplies the detailed rows behind the three AzrWVDOvrvwTest counts. Each _dd method takes the
 * test object, looks up the row list for the subscription named by the display name, and rewrites
 * the "~!~" separator to fieldSep. It then adds each row with addLine and calls uploadResults. The
 * three methods differ only in which of the test's tables they read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

public class AzrWVDOvrvwTest_DD extends EgTest_DD {

	/**
	 * Holds the result of the latest uploadResults call, overwritten by each _dd method.
	 */
	boolean     uploadStatus = false;
	/**
	 * Set from eObj on each call. If eObj is not an AzrWVDOvrvwTest, the cast throws and is
	 * caught, and the upload still runs.
	 */
	AzrWVDOvrvwTest 	azureObj = null ;
	
	public AzrWVDOvrvwTest_DD(String dbName) {
		super(dbName);
	}
	
	/**
	 * Adds one subscription's workspace rows and uploads them. An empty table or a missing list
	 * returns before uploading, while an empty list skips the loop but still uploads. An exception
	 * while adding lines is printed and the upload is still tried; one from uploadResults is
	 * logged.
	 */
	public void No_of_workspace_dd(String hashKey, 	String hashFlag,
			String dbClassName, String dbType, 	String dbName, 
			String dbContainer, String displayName, String dispTableName,
			String dispItemName, String compareType, EgTest eObj) {

		try {

			azureObj = (AzrWVDOvrvwTest) eObj;
			Hashtable hTable = azureObj.workspaceDDHash;

			if (hTable == null || hTable.size() == 0) {

				if(azureObj.isDebugOn)
  					System.out.println("[AzrWVDOvrvwTest_DD] Subscrip_status_dd details is null so return!");
  				
				return;
			}

			String key = displayName;

			// Dropping a leading "+" lets "+sub1" and "sub1" read the same subscription entry.
			if (key.startsWith("+"))
				key = key.substring(1);

			ArrayList workspaceList = (ArrayList) (hTable.get(key));

			if (workspaceList == null || workspaceList.size() < 0) {

				if(azureObj.isDebugOn)
					System.out.println("[AzrWVDOvrvwTest_DD] workspaceList is null so return!");
				return;
			}
			
			String line = null;

			int size = workspaceList.size();
			
			for (int i = 0; i < size; i++) {

				line = (String) workspaceList.get(i);

				if(line == null || line.trim().length() == 0)
					continue;
				
				line = line.trim();

				// Rows are built with "~!~" and rewritten only when fieldSep differs, compared
				// ignoring case.
				if (!fieldSep.equalsIgnoreCase("~!~"))
					line = replace(line, "~!~", fieldSep);

				if(azureObj.isDebugOn)
  					System.out.println("[AzrWVDOvrvwTest_DD] line -->" + line);

				addLine(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			uploadStatus = uploadResults(	hashKey, hashFlag,
											dbType, dbName, dbContainer, 
											displayName, dispTableName, dispItemName, compareType);
			if(!uploadStatus)
				return;
			
		} catch (Exception e) {
			
			logToErrorFile("Error", "Exception while uploading");
			return;
		}
	}
	
	/**
	 * Same flow as No_of_workspace_dd over hostpoolDDHash, giving nine-field rows.
	 */
	public void No_of_hostpools_dd(String hashKey, 	String hashFlag,
			String dbClassName, String dbType, 	String dbName, 
			String dbContainer, String displayName, String dispTableName,
			String dispItemName, String compareType, EgTest eObj) {
		try {

			azureObj = (AzrWVDOvrvwTest) eObj;
			Hashtable hTable = azureObj.hostpoolDDHash;

			if (hTable == null || hTable.size() == 0) {

				if(azureObj.isDebugOn)
  					System.out.println("[AzrWVDOvrvwTest_DD] Subscrip_status_dd details is null so return!");
  				
				return;
			}

			String key = displayName;

			if (key.startsWith("+"))
				key = key.substring(1);

			ArrayList hostpoolList = (ArrayList) (hTable.get(key));

			if (hostpoolList == null || hostpoolList.size() < 0) {

				if(azureObj.isDebugOn)
					System.out.println("[AzrWVDOvrvwTest_DD] hostpoolList is null so return!");
				return;
			}
			
			String line = null;

			int size = hostpoolList.size();
			
			for (int i = 0; i < size; i++) {

				line = (String) hostpoolList.get(i);

				if(line == null || line.trim().length() == 0)
					continue;
				
				line = line.trim();

				if (!fieldSep.equalsIgnoreCase("~!~"))
					line = replace(line, "~!~", fieldSep);

				if(azureObj.isDebugOn)
  					System.out.println("[AzrWVDOvrvwTest_DD] line -->" + line);

				addLine(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			uploadStatus = uploadResults(	hashKey, hashFlag,
											dbType, dbName, dbContainer, 
											displayName, dispTableName, dispItemName, compareType);
			if(!uploadStatus)
				return;
			
		} catch (Exception e) {
			
			logToErrorFile("Error", "Exception while uploading");
			return;
		}
	}
	
	/**
	 * Same flow over applicationGroupDDHash, giving eleven-field rows that include the four -5
	 * fields.
	 */
	public void No_of_applictn_grp_dd(String hashKey, 	String hashFlag,
			String dbClassName, String dbType, 	String dbName, 
			String dbContainer, String displayName, String dispTableName,
			String dispItemName, String compareType, EgTest eObj) {
		
		try {

			azureObj = (AzrWVDOvrvwTest) eObj;
			Hashtable hTable = azureObj.applicationGroupDDHash;

			if (hTable == null || hTable.size() == 0) {

				if(azureObj.isDebugOn)
  					System.out.println("[AzrWVDOvrvwTest_DD] Subscrip_status_dd details is null so return!");
  				
				return;
			}

			String key = displayName;

			if (key.startsWith("+"))
				key = key.substring(1);

			ArrayList webDetailsList = (ArrayList) (hTable.get(key));

			if (webDetailsList == null || webDetailsList.size() < 0) {

				if(azureObj.isDebugOn)
					System.out.println("[AzrWVDOvrvwTest_DD] webDetailsList is null so return!");
				return;
			}
			
			String line = null;

			int size = webDetailsList.size();
			
			for (int i = 0; i < size; i++) {

				line = (String) webDetailsList.get(i);

				if(line == null || line.trim().length() == 0)
					continue;
				
				line = line.trim();

				if (!fieldSep.equalsIgnoreCase("~!~"))
					line = replace(line, "~!~", fieldSep);

				if(azureObj.isDebugOn)
  					System.out.println("[AzrWVDOvrvwTest_DD] line -->" + line);

				addLine(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			uploadStatus = uploadResults(	hashKey, hashFlag,
											dbType, dbName, dbContainer, 
											displayName, dispTableName, dispItemName, compareType);
			if(!uploadStatus)
				return;
			
		} catch (Exception e) {
			
			logToErrorFile("Error", "Exception while uploading");
			return;
		}
	}

	/**
	 * Replaces every occurrence of pattern; replace("a~!~b~!~c", "~!~", "|") gives "a|b|c". Each
	 * pass appends the text before the match plus the replacement and cuts input past the match,
	 * so s stays 0. pattern must be non-empty, because an empty one matches at 0 forever and the
	 * loop never ends. A null input throws.
	 */
	public static String replace(String input, String pattern, String replace) {
		
		int s = 0;
		int e = 0;
		StringBuffer result = new StringBuffer();

		while ((e = input.indexOf(pattern)) > -1) {
			
			result.append(input.substring(s, e) + replace);
			input = input.substring(e + pattern.length(), input.length());
		}
		if (input.length() > 0)
			result.append(input);
		
		return result.toString();
	}
}
