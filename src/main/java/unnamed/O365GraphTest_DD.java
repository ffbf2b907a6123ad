/*
 * Writes one detail line per entry in the O365GraphTest's graphTestDDList, joining test name,
 * display name and last report date with fieldSep, then uploads them.
 */
package unnamed;

import java.util.List;

public class O365GraphTest_DD extends EgTest_DD {
	
	  public O365GraphTest_DD(String testName){
		    super(testName);
		  }
	  
	  
	  public void testCount_dd(String cursorName, String insert1, String insert2, String insert3, 
    		   String insert4, String insert5, String insert6, String insert7, 
    		   String insert8 , String insert9,EgTest test){
				 
		  
		 // The test passed in must be an O365GraphTest, or the cast throws.
		 List<O365GraphTest> ddList = ((O365GraphTest)test).graphTestDDList;
		 
		 if(ddList !=null && ddList.size() >0){
			 for( O365GraphTest tst : ddList){
				 addLine(tst.getTestName()+fieldSep+tst.getDisplayName()+fieldSep+tst.getLastRptDate());
			 }
		 }
		 
		 uploadResults(cursorName, insert1, insert3, 
	    		   insert4, insert5, insert6, insert7, 
	    		   insert8, insert9);
		 
	 }

}
