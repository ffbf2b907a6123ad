/*
 * Builds a list of Office 365 test entries from ini files and reports how many distinct tests they
 * cover. o365_graph_config.ini under the agent directory names the folders to read; a mapping
 * gives each folder's ini files, and a mapping gives each file's section. Each variable in that
 * section becomes a child O365GraphTest holding the test name, a display name and the variable's
 * value as the last report date. The children are kept in graphTestDDList for O365GraphTest_DD,
 * and the one measure added is the count of distinct test keys.
 */
package unnamed;

import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class O365GraphTest extends GenericTest {
	
	 private String testName = null;

	    private String displayName = null;
	    
	    private String lastRptDate = null;
	    
	    /**
	     * Package-private so O365GraphTest_DD can read it; it is rebuilt on each computeMeasures
	     * call.
	     */
	    List<O365GraphTest> graphTestDDList = null;
	    

	    public String getTestName() {
	      return testName;
	    }

	    public void setTestName(String testName) {
		  this.testName = testName;
	    }


	    public String getDisplayName() {
	      return displayName;
	    }

	    public void setDisplayName(String displayName) {
	      this.displayName = displayName;
	    }

	    public String getLastRptDate() {
		      return lastRptDate;
	    }

	    public void setLastRptDate(String lastRptDate) {
		  this.lastRptDate = lastRptDate;
	    }

	  /**
	   * Set per instance at construction, from the install directory plus "agent".
	   */
	  String root = EgInstallInfo.getInstallDir()+File.separator+"agent";

	  
	public O365GraphTest(String[] args) {
			super(args);
			setMeasureCount(measureCount);
			needAgentlessDD = true;
		}

	@Override
	public void computeMeasures(Hashtable prevResult) {
		
		// Holds distinct test keys, either the prefix before "_" or the whole name; its size is
		// the only measure.
		Set set = new HashSet();
		
		String path = root+File.separator+"config"+File.separator+"o365_graph_config.ini";
		IniFile mapping_file = new IniFile(path);
		String foldersToRead = mapping_file.getValue("O365_FOLDER", "O365_FOLDERS");
		graphTestDDList = new ArrayList<O365GraphTest>();
	
		if(foldersToRead != null && foldersToRead.trim().length() != 0){
			 // Each folder has its own try, so a failure such as a missing FOLDER_FILE_MAPPING
			 // entry skips only that folder.
			 for (String folder : foldersToRead.split(",")) {
				 try{ 
					 String folderKey = folder.trim();		
					 String innerPath = root+File.separator+folderKey;
					 String finalPath = appendNickName(innerPath,folderKey,mapping_file);
					 String filesToRead = mapping_file.getValue("FOLDER_FILE_MAPPING", folderKey);
					 for (String ini_file : filesToRead.trim().split(",")) {
						 if(ini_file != null && ini_file.trim().length() != 0){
							 ini_file = ini_file.trim();
							 String ini_PATH = finalPath+File.separator+ini_file;
							 // Listed files that do not exist are passed over.
							 if(new File(ini_PATH).exists()){
								 IniFile ini_file_2 = new IniFile(ini_PATH);
								 String test_group = mapping_file.getValue("FILE_SECTION_MAPPING", ini_file).trim();
								 /**
								  * Each variable of the mapped section is a test name
								  */
								 String [] test_list = ini_file_2.getVariables(test_group);
								 if(test_list != null){
							
									 for(String x: test_list){
										 // Each child is built from the reporting name and
										 // measurement host alone and serves as a record for the
										 // detail list.
										 String argsArray [ ] = {"-rptName",this.reportingName,"-egMeasHost",this.measurementHost};
										 O365GraphTest oGraphTest = new O365GraphTest(argsArray);	
										 oGraphTest.setTestName(x);
										 
										 /**
										  * A test name containing _ is counted by its prefix and
										  * displayed as "test name (test group)" from the mapping file
										  */
										 if(x != null && x.contains("_")==true){
											 // "abc_grp1" adds "abc" to the set and is displayed
											 // as the TEST_NAME_MAPPING value for "abc", followed
											 // by the TEST_GROUP_MAPPING value for "abc_grp1" in
											 // parentheses.
											 String[] parts = x.split("_");
											 String separate_set = parts[0];
											 set.add(separate_set);
											 String name = mapping_file.getValue("TEST_NAME_MAPPING", separate_set);
											 String test_gr_name = mapping_file.getValue("TEST_GROUP_MAPPING", x);
											 String display_name = name+" ("+test_gr_name+")";
											
											 // When both mapped values are empty, "()" is left,
											 // and the display name is cleared instead.
											 if(display_name.trim().equals("()")){
												 display_name = "";
												 
											 }
											 oGraphTest.setDisplayName(display_name);
										 }else{
											/**
											 * Without a test group the test name itself is counted
											 */
											set.add(x);
											oGraphTest.setDisplayName(mapping_file.getValue("TEST_NAME_MAPPING", x));
										 }
										oGraphTest.setLastRptDate(ini_file_2.getValue(test_group, x));
										graphTestDDList.add(oGraphTest);
									 }
								 }
							 }
						 }
					}
				 }catch(Exception e){
					 System.err.println("Error in O365GraphTest");
					 e.printStackTrace();
				 }
			 }
		}
		
		ArrayList alResult = new ArrayList();	
		// Tests "a_x", "a_y" and "b" give the set {a, b} and a measure of 2.
		alResult.add(new Double(set.size()));
		this.addNewMeasure(alResult);
	}
		
	/**
	 * Appends the reporting name (without a trailing _365) and the
	 * nickname suffix mapped to the folder.
	 * @param innerPath
	 * @param test folder key used to look up the suffix
	 * @param mapping_file
	 * @return the folder path
	 */
	private String appendNickName(String innerPath, String test,IniFile mapping_file) {
		// "Tenant_365" becomes "Tenant", so the folder path ends in "Tenant" plus the
		// NICK_NAME_SUFFIX value for the folder key.
		String testName = this.reportingName;
		if(this.reportingName.endsWith("_365")){
			testName = this.reportingName.substring(0,this.reportingName.length()-4)	;
		}
		innerPath += File.separator+testName+mapping_file.getValue("NICK_NAME_SUFFIX", test).trim();
		return innerPath;
		
	}	
	
	public static void main(String[] args ){
		new O365GraphTest(args).computeMeasures(new Hashtable());
	 }

}
