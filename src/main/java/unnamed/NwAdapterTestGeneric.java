/*
 * Runs shell commands on a remote host through the inherited execCommand and parses their text
 * output into a Hashtable of network adapters, with one method per platform. Linux reads lspci and
 * ifconfig and falls back to "ip addr"; Solaris reads ifconfig and arp; AIX reads ifconfig,
 * entstat and lscfg; HP-UX reads lanscan, netstat and ifconfig. Each stored value is a list that
 * starts with the adapter's status, followed by an address column and a name or description
 * column. Every helper overwrites the inherited cmdToExec field before its own command runs. When
 * the key command gives no output, the platform methods return null; on an exception they print
 * the stack trace and return the entries stored so far.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * class to get a list of Network adapters for Linux, Solaris, HP, AIX  
 *
 */
public class NwAdapterTestGeneric extends TestGeneric {
    /**
     * Passed to both superclass constructors as their timeout factor argument.
     */
    public static int timoutFactor = 5; 
    public NwAdapterTestGeneric(String className, String newHost, int newPort, String newUser,
			String newPasswd) {
		super(className, newHost, newPort, newUser, newPasswd, timoutFactor);
	}

    public NwAdapterTestGeneric(String className, String newHost, int newPort, String newUser,
			String newPasswd, boolean bPlink) {
		// bPlink is handed to the superclass unchanged; the two constructors otherwise match.
		super(className, newHost, newPort, newUser, newPasswd, timoutFactor, bPlink);
	}
	
    /**
     * Each value is a list of "RUNNING", the last word of the adapter's header line and the lspci
     * controller text, or "-" when no lspci line matches.
     */
    public Hashtable getActualResultsOnLinux() {
	Hashtable hashQueryResult = new Hashtable();
		 try {

                      String adapter = "";
		      String macAddress = "";
		      ArrayList netvector1 = new ArrayList();
		      ArrayList oVector = null;
		      StringTokenizer oTokens =  null;
		      boolean flag = false;
		      
		      ArrayList netvector = null;
		      String str = "";
		      // Each lspci line keeps its first colon field and the controller text, so a line
		      // parses to "02" and the name when split on ':'.
		      cmdToExec = new String("/sbin/lspci | grep 'Ethernet controller' | cut -d':' -f1,3");		      
		      netvector = execCommand(cmdToExec);
                      // An empty list lets adapters still be listed, with "-" in place of a
                      // controller name.
                      if (netvector == null)
                    	   netvector = new ArrayList(); 
                      
		      cmdToExec = new String("/sbin/ifconfig");
                      oVector = execCommand(cmdToExec);
		      // When ifconfig yields nothing, the result comes wholly from the "ip addr" parser,
		      // or is null if that also yields nothing.
		      if (oVector == null || oVector.size() == 0) {
		    	  // no ifconfig output, fall back to "ip addr"
		    	  cmdToExec = new String("ip addr");
		    	  ArrayList ipVector = execCommand(cmdToExec);
		    	  if (ipVector != null && ipVector.size() != 0) {
		    		  hashQueryResult = executeIpAddressCommand(ipVector, netvector);
		    		  return hashQueryResult;
		    	  }
		    	  return null;
		      }
		      int nVector = oVector.size();
		      for(int i = 0; i < nVector ; i++) {	
		    	  str = (String) oVector.get(i);
		    	  if(str != null && str.length() != 0) {
		    		  // Indented lines are details of the adapter named by the last unindented
		    		  // header line.
		    		  if(str.startsWith(" ")) {
		    			  str=str.trim();

		    			  // Only the flags line, e.g. "UP BROADCAST RUNNING MULTICAST MTU:1500",
		    			  // is read; an adapter without RUNNING there gets no entry.
		    			  if (str.startsWith("UP")) {
		    				  oTokens = new StringTokenizer(str, " ");
		    				  while ( oTokens.hasMoreTokens() ) {

		    					  str = oTokens.nextToken(); 
		    					  if (str.equals("RUNNING") ) {
		    						  netvector1.add(str);
		    						  netvector1.add(macAddress);

		    						  //To find the Ethernet controller name
		    						  int nPort = 0;
		    						  // The tokenizer treats e, t and h as separate delimiters, so
		    						  // "eth1" yields "1". A name with no other characters leaves
		    						  // nPort at 0, and text that is not a number sets it to -1.
		    						  oTokens = new StringTokenizer(adapter,"eth");
		    						  if( oTokens.hasMoreTokens() ) {
		    							  str = oTokens.nextToken();
		    							  nPort = -1;

		    							  try {

		    								  nPort = Integer.parseInt(str);

		    							  } catch(Exception ex) {
		    							  }

		    						  }

		    						  int nNetVec = netvector.size();
		    						  for (int j=0; j< nNetVec; j++) {
		    							  str = (String) netvector.get(j);
		    							  oTokens = new StringTokenizer(str,":");
		    							  if( oTokens.hasMoreTokens() ) {
		    								  str = oTokens.nextToken();
		    								  int nNetAdapter = -1;

		    								  try {

		    									  nNetAdapter = Integer.parseInt(str);

		    								  } catch(Exception ex) {
		    								  }

		    								  // The lspci number is one above the port: eth1 gives
		    								  // nPort 1 and matches a line whose first field
		    								  // parses to 2.
		    								  if(nNetAdapter >= 0 && (nPort+1)== nNetAdapter ) {
		    									  // The matched line is removed, so a later adapter
		    									  // cannot claim the same controller.
		    									  netvector1.add(oTokens.nextToken());
		    									  netvector.remove(j);
		    									  flag = true;
		    									  break; 
		    								  } 
		    							  }
		    						  }

		    						  if (flag == false) {
		    							  
		    							  netvector1.add("-");
		    						  }
		    						  // Reset so the next RUNNING adapter starts without a match.
		    						  flag = false;
		    					  }

		    				  }

		    			  }

		    		  } else {

		    			  // A new header closes the previous adapter, whose list is stored before
		    			  // the name and address are replaced.
		    			  if (netvector1.size() != 0) {
		    				  hashQueryResult.put(adapter, netvector1);
		    				  netvector1 = new ArrayList();
		    			  }

		    			  // Reaching the loopback header ends parsing; the adapter before it was
		    			  // stored just above, and any headers after it are not read.
		    			  if (str.startsWith("lo"))
		    				  return hashQueryResult;

		    			  str=str.trim();
		    			  // The header's first word is the adapter name and its last word is kept
		    			  // as the address, e.g. "eth0 Link encap:Ethernet HWaddr X" gives "eth0"
		    			  // and "X".
		    			  adapter = str.substring(0, str.indexOf(" ")).trim();
		    			  macAddress = str.substring(str.lastIndexOf(" ") + 1).trim();

		    		  } 

		    	  }
		      }
		      // The last adapter has no header after it to store it.
		      if (netvector1.size() != 0)
		      	hashQueryResult.put(adapter, netvector1);
		      
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashQueryResult;
	}

	/**
	 * Every adapter gets the same address from getMacAddressForSolaris and "-" as its third entry.
	 */
	public Hashtable getActualResultsOnSolaris() {
		Hashtable hashQueryResult = new Hashtable();
		 try {
		      String adapter = "";
		      String str = "";
		      
		      String strIP = "-";
		      String strMacAddress = "";
		      ArrayList netvector = null;
		      
		      netvector = getAdapterForSolaris();
			  if (netvector == null || netvector.size() == 0) {
	    		return null;
	    	  }
			  strMacAddress = getMacAddressForSolaris();
			  ArrayList netvector1 = null;
			  int nNetVec = netvector.size();
			  // The list holds name and status pairs, so it is read two at a time;
			  // getAdapterForSolaris always adds both together, keeping its length even.
			  for (int j=0; j< nNetVec; j+=2) {
				netvector1 = new ArrayList();
				adapter = (String) netvector.get(j);
				str = (String) netvector.get(j+1); 
				netvector1.add(str);
				netvector1.add(strMacAddress);
     		    netvector1.add(strIP);
     		    hashQueryResult.put(adapter, netvector1);
		    } 
			
		  } catch (Exception e) {
				e.printStackTrace();
			} 
			return hashQueryResult;
	 }

	/**
	 * A line such as "hme0: flags=...<UP,BROADCAST,RUNNING,...>" gives "hme0" and "RUNNING"; a
	 * line with ':' but no RUNNING gives "-".
	 */
	private ArrayList getAdapterForSolaris() {
		  String str = "";
		  
		  ArrayList oVector = null;
		  ArrayList netvector = new ArrayList();
		  
		  cmdToExec = new String("/usr/sbin/ifconfig -a");
                  oVector = execCommand(cmdToExec);
                  if (oVector == null || oVector.size() == 0) 
                	  return netvector;  
		  
                  int nVector = oVector.size();
			      for(int i = 0; i < nVector; i++) {		
			    	 str = (String) oVector.get(i);
			    	 int nSemiColon = str.indexOf(":");
		    		 String tempStr = "-"; 
		    		 // Requiring the colon past index 0 skips lines that start with one.
		    		 if (nSemiColon > 0) {
		    			 String adapterStr = str.substring(0, nSemiColon);
		    			 int nRun = str.indexOf("RUNNING");
		    			 if (nRun > 0)
		    				 tempStr = "RUNNING";
		    			 netvector.add(adapterStr);
		    			 netvector.add(tempStr);
		    		 }
		      }	
			  
		 return netvector;
	}

	/**
	 * The first line of arp for the local host name is read; its word after " at " is returned, or
	 * "-" when the output is empty or holds no " at ".
	 */
	private String getMacAddressForSolaris() {
		String macAddress = "-";
		String str = "";
		
		ArrayList oVector = null;
	     
		cmdToExec = new String("/usr/sbin/arp `hostname`");
        oVector = execCommand(cmdToExec);
        if (oVector == null || oVector.size() == 0) 
      	  return macAddress;  
        
        
        str = (String) oVector.get(0);
        int nLastPos =0;
        // If " at " is absent, indexOf gives -1 and nAtPos becomes 0, so the test below fails.
        // When it is found at index k, nAtPos is k+1 and substring(k+4) begins at the word after
        // "at".
        int nAtPos = str.indexOf(" at ") + 1; // " at ", as host names may hold "at"
        if (nAtPos > 0) {
           str = str.substring(nAtPos+3);
           str = str.trim();
           nLastPos = str.indexOf(" ");
           if (nLastPos > -1)
               macAddress = str.substring(0, nLastPos);
           else
        	   macAddress = str;    
        }
        return macAddress;
	}

	/**
	 * Each adapter in the list gets its status, its entstat hardware address and its lscfg
	 * description.
	 */
	public Hashtable getActualResultsOnAix() {
		Hashtable hashQueryResult = new Hashtable();
		try {
        	String adapter = null;
		    String strName = "-";
		    String strMacAddress = "-";
		    String strIP = "-";
		    ArrayList netvector = null;
        	
			Hashtable hashAdapter = getAdapterDetails();
			if(hashAdapter == null) {
				System.out.println("No adapter found..........");
				return null;
			} else {
				  Enumeration eKeys = hashAdapter.keys();
				  while(eKeys.hasMoreElements()) {
					  adapter = (String) eKeys.nextElement();
					  strName = (String) hashAdapter.get(adapter);
				      netvector = new ArrayList();
				      netvector.add(strName);
				      // Names without "en" get a list that is never stored.
				      if (adapter.indexOf("en") != -1) {
				    	  int nPort = -1;
				    	  // Splitting "en0" on the characters e and n leaves "0". A remainder that
				    	  // is not a number makes parseInt throw, and the outer catch then returns
				    	  // the entries stored so far.
				    	  StringTokenizer oTokens = new StringTokenizer(adapter,"en");
				    	  if(oTokens.hasMoreTokens()) {
				    		  nPort = Integer.parseInt(oTokens.nextToken());				           
				    	  }
				    	  strMacAddress = getMacAddress("entstat -d ent"+ nPort + " | grep 'Hardware Address:'");
				    	  netvector.add(strMacAddress);
				    	  strIP = getManufacturer("/usr/sbin/lscfg | grep '+ ent' ", nPort);
				    	  netvector.add(strIP);
				    	  hashQueryResult.put(adapter, netvector);
				      } else {
				    	  netvector.add("-");
				    	  netvector.add("-");
				    	  
				      }
				  }
				  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashQueryResult;
	}

	/**
	 * Maps each non-loopback interface from the RUNNING lines of ifconfig, such as "en0:
	 * flags=...", to "RUNNING"; returns null when grep finds nothing.
	 */
	private Hashtable getAdapterDetails() {
		Hashtable hash = new Hashtable();
		ArrayList oVector = null;
    	try {
    		
			cmdToExec = new String("ifconfig -a | grep RUNNING");
	        oVector = execCommand(cmdToExec);
	       
	        if (oVector == null || oVector.size() == 0) 
	      	  return null;
	        
	        String str = "";
	        int nLastPos =0;
	        
	        for(int i=0; i< oVector.size(); i++) {
	           str = (String) oVector.get(i);
	           
	           str = str.trim();
	           if(str == null || str.length() == 0)
	        	   continue;
	           
	           nLastPos = str.indexOf(":");
	           if (nLastPos > 0 &&  !str.startsWith("lo") ) 
	               hash.put(str.substring(0, nLastPos), "RUNNING");
	        }
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;	
	}

	/**
	 * Returns the third word of the first output line, e.g. "Hardware Address: X" gives X. Fewer
	 * than three words make nextToken throw to the caller.
	 */
	private String getMacAddress(String cmdStr ) {
		
		cmdToExec = new String(cmdStr);
		ArrayList oVector = null;
		String macAddress = "";
		
        oVector = execCommand(cmdToExec);
        if (oVector != null && oVector.size() > 0) {     
	        String cmpContents = (String) oVector.get(0);
	        cmpContents =  cmpContents.trim();
	        StringTokenizer tokens =  new StringTokenizer(cmpContents);
			// Skips the two words of the "Hardware Address:" label.
			tokens.nextToken();
			tokens.nextToken();
			macAddress = tokens.nextToken();
		} else {
			return "-";
		}
        
        return macAddress.trim();
	}
	
	/**
	 * For "+ ent0 LOC Gigabit Ethernet Adapter" and nAdapterNo 0, "+" is skipped, "ent0" splits on
	 * e, n and t to "0" and matches, LOC is dropped, and the remaining words give "Gigabit
	 * Ethernet Adapter".
	 */
	private String getManufacturer(String cmdStr, int nAdapterNo) {
		
		cmdToExec = new String(cmdStr);
		String str = "";
		ArrayList oVector = null;
		StringTokenizer oTokens =  null;
		String strManufacturer = "";
		boolean flag = false;
		
		oVector = execCommand(cmdToExec);
		if ( oVector == null || oVector.size() == 0) {
			return "-";
		} else {
		   for (int i=0; i< oVector.size(); i++ ) {
		        str = (String) oVector.get(i);
		        
		        str = str.trim();
		        oTokens =  new StringTokenizer(str);
		        
		        while(oTokens.hasMoreTokens()) {
		        
		        	if(flag == false) {
		        		
		        		// On a non-matching line the loop keeps taking words in pairs, testing
		        		// every second one. A last word without a pair ends the line.
		        		oTokens.nextToken();
			        	String strVal =  oTokens.hasMoreTokens() ? oTokens.nextToken() : "";
			        	
			        	StringTokenizer oTokens1 = new StringTokenizer(strVal,"ent");
			        	if(oTokens1.hasMoreTokens()) {
			        	strVal = oTokens1.nextToken();
					        	try {
					        		if (Integer.parseInt(strVal) == nAdapterNo) {
					        			flag = true;
					        			// skip the field after the adapter name
					        			oTokens.nextToken();
					        		}
					        	} catch (Exception e) {
					        		
					        	}
					        }
			        	
			           	} else {
			           		// After the match, each following word of that line belongs to the
			           		// description.
			           		strManufacturer += " " + oTokens.nextToken();
			           	}
		        }
		        	
		        // Returns at the end of the first matching line; with no match on any line the
		        // result is "-".
		        if(flag == true)
		        	return strManufacturer.trim();
		        	
		   	}
		}
		return "-";
	}

	/***
	 * hpUnix 
     */
	public Hashtable getActualResultsOnHPUnix() {
		// Only one adapter is reported: the key is the second lanscan field, and the list holds
		// the ifconfig status, the first lanscan field and "-".
		Hashtable hashQueryResult = new Hashtable();
		try {
			String csvRow = "";
			ArrayList netvector = new ArrayList();
			String adapter = null;
			String[] oHpAdapter =  null;
			String strIP = "-";
			oHpAdapter = getHpAdapterDetails();
			if(oHpAdapter == null) {
				System.out.println("No adapter found..........");
				return null;
			} else {
				 adapter = oHpAdapter[0];
				 csvRow = oHpAdapter[1];
				 netvector.add(oHpAdapter[2]);
				 netvector.add(adapter);
				 netvector.add(strIP);
				 hashQueryResult.put(csvRow, netvector);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashQueryResult;
	}
	
	private String[] getHpAdapterDetails() {
    	
    	ArrayList oVector = null;
    	String[] adapter = null;
		
		// Keeps lanscan rows whose columns match an interface listed by netstat -i, other than
		// localhost and the header line. Each interface becomes a "-e" pattern of grep.
		cmdToExec = new String("/usr/sbin/lanscan -ai | cut -d ' ' -f1,2 | " +
							"grep `netstat -i | grep -Ev 'localhost|^Name' | cut -d ' ' -f1 | sed 's/^/-e /'`");
        oVector = execCommand(cmdToExec);
        if (oVector == null || oVector.size() == 0) 
      	  return null;
        
        // Each non-blank row overwrites the same array, so the values returned are those of the
        // last row.
        adapter = new String[3];
        String str = "";
        StringTokenizer oTokens =  null;
        int nVector = oVector.size();
        for (int i =0; i < nVector; i++) {
        	 str = (String) oVector.get(i);
        	 str = str.trim();
        	 
        	 if(str == null || str.length() == 0)
	        	   continue;
        	 
        	 oTokens =  new StringTokenizer(str," ");
        	 adapter[0] = oTokens.nextToken();
        	 adapter[1] = oTokens.nextToken();
        	 
        	 // The second field is passed to ifconfig as the interface name.
        	 cmdToExec = new String("/usr/sbin/ifconfig "+adapter[1]);
        	 adapter[2] = getStatus(cmdToExec);
        }
        
        return adapter;
	}
	
	/**
	 * For a line such as "lan0: flags=843<UP,BROADCAST,RUNNING,MULTICAST>", the text after '<' is
	 * split on commas and any flag starting with RUNNING gives "RUNNING"; a flags line without it
	 * gives "NOT RUNNING".
	 */
	private String getStatus(String cmdStr ) {
    	
    	ArrayList oVector = null;
		
        oVector = execCommand(cmdStr);
        String strStatus = null;
        if (oVector == null || oVector.size() == 0) 
      	  return "-";
        
        
        String str = "";
        int nLastPos =0, nLast = 0;
        
        for(int i=0; i< oVector.size(); i++) {
           str = (String) oVector.get(i);
           
           str = str.trim();
           if(str == null || str.length() == 0)
        	   continue;
           
           nLastPos = str.indexOf("<");
           
           if (nLastPos > 0) {
        	   str = str.substring(nLastPos);
        	   StringTokenizer tStatus =  new StringTokenizer(str,"<");
        	   // Drops the '<', leaving "UP,...,MULTICAST>"; startsWith still matches a last flag
        	   // written as "RUNNING>".
        	   str = tStatus.nextToken();
        	   tStatus =  new StringTokenizer(str,",");
               nLast = tStatus.countTokens();
        	   for (int j=0; j< nLast; j++ ) {
        		   str = tStatus.nextToken();
        		   if (str.startsWith("RUNNING"))
        			   strStatus = "RUNNING";
        	   } 
        	   
        	   // A RUNNING found on an earlier line is kept, since only a null status is replaced.
        	   if (strStatus == null)
        		   strStatus = "NOT RUNNING";
           }
        }
        
        // Null when no output line holds '<' after its first character.
        return strStatus;
	}
	

	public Hashtable getActualResultsOnTru64() {
		return null;
	}

		/**
		 * Parses "ip addr" output: a header such as "2: eth0: <...> mtu 1500 ... state UP ..."
		 * sets the name, state and lspci controller. The "link/ether" line that follows then
		 * stores the list of state, address and controller name under that name.
		 */
		public Hashtable executeIpAddressCommand(ArrayList oVector,ArrayList netvector) {
		    String  adaptername= "";
		    String str = "";			    
		    String strBroadCast = "";			 
		    String strNetVecName = "-";
		    String strStatus = "";
		    boolean flag = false;
		    Hashtable hashQueryResult = new Hashtable();
		    ArrayList netvector1 = new ArrayList();
		    StringTokenizer oTokens =  null;
		  
		try {
				if (oVector == null || oVector.size() == 0) 
	        	    return null;
	        
	            int nVector = oVector.size();
			    for(int i = 0; i < nVector; i++) {
			    	 str = (String) oVector.get(i);
			    	 
			    	 if ( str == null || str.trim().length() == 0)
			    		 continue;
			    	 
			  	     // "link/ether X brd Y" gives X as the address; the word after link/ is
			  	     // "loopback" for lo, so lo stores nothing.
			  	     if( str.indexOf("link/ether") >= 0) {
			  	      //MAC address line
			  	      	oTokens =  new StringTokenizer(str);
			  	      	if(oTokens.countTokens() >= 2 ) {
			  	            oTokens.nextToken();
			  	            str = oTokens.nextToken();
			  	            if(str != null && str.trim().length() != 0) {
			  		            strBroadCast = str.trim();
   		    		            netvector1.add(strStatus);
		    		            netvector1.add(strBroadCast);
		    		            netvector1.add(strNetVecName);
		    		            
		    		            // With no lspci match a fourth entry "-" is added; a match leaves
		    		            // three entries, with the controller name in the third.
		    		            if(flag == false) {
		    		            	netvector1.add("-");
		    		            } else {
		    		            	flag = false;
		    		            }
		    		            
		    		            if(netvector1.size() != 0) {
		    		            	hashQueryResult.put(adaptername, netvector1);
		    		            	netvector1 = new ArrayList();
		    		            }
			  	            } 
			  	      	}
			            
				  	  } else if ( str.indexOf("MULTICAST") > 0 || str.indexOf("BROADCAST") > 0 || str.indexOf("mtu") > 0) {
			  	         str = str.trim();			  	        
				  	     // Any header line containing "lo" anywhere is skipped, which includes the
				  	     // loopback header.
				  	     if( str.indexOf("lo") < 0 ) {
				  	        oTokens =  new StringTokenizer(str,":");
				  	        
				  	        if(oTokens.countTokens() >= 2) {
					  	           oTokens.nextToken();
					  	           // The second colon field of "2: eth0: <...>" is " eth0",
					  	           // trimmed to the name.
					  	           adaptername = oTokens.nextToken().trim();
					  	           strNetVecName = "-";
					  	          
				  			       int nPos = str.indexOf("state");

					  	           if (nPos >= 0) {
				  		              // Skips "state " to reach the value, e.g. "UP" or "DOWN"; a
				  		              // header without it keeps the previous state.
				  		              str = str.substring(nPos + 6, str.length());
				  		              
				  	                  if(str != null && str.trim().length() != 0) {
				  	                     oTokens =  new StringTokenizer(str);
				  	                     if (oTokens.countTokens() >= 0) {
				  	                         strStatus = oTokens.nextToken().trim();
				  	                         
				  	                         // Only an UP adapter is matched to lspci lines, by
				  	                         // the same rule as the ifconfig path: eth1 pairs with
				  	                         // first field 2, and the used line is removed.
				  	                         if(strStatus.equalsIgnoreCase("UP")) { 
			                	                 int nPort = 0;
			             
						    	                 oTokens = new StringTokenizer(adaptername,"eth");
						    	                 
						    	                 if( oTokens.hasMoreTokens() ) {
				    	                             str = oTokens.nextToken();
				    	                             nPort = -1;
				    					  
				    	                             try {
				    		  
				    		                              nPort = Integer.parseInt(str);
				    					  
				    	                              } catch(Exception ex) {
				    	                              }
						    	                 }
				    	  
						    	                 int nNetVec = netvector.size();
				    	                         for (int j=0; j< nNetVec; j++) {
				    		                         str = (String) netvector.get(j); 
						    		                 oTokens =  new StringTokenizer(str,":");
						    		  
						    		                 if( oTokens.hasMoreTokens() ) {
						    			                 str = oTokens.nextToken();
						    			                 int nNetAdapter = -1;
								    			
				    		                             try {
								    				
						    					            nNetAdapter = Integer.parseInt(str);
								    				
						    				             } catch(Exception ex) {
						    			                 }
								    			
						    			                 if(nNetAdapter >= 0 && (nPort+1)== nNetAdapter) {
						    				                strNetVecName = oTokens.nextToken();
						    	    		                netvector.remove(j);
						    				                flag = true;
						    			   		            break; 
					    	           		             } 
						    		                }
						    	                 }
						                     }
						                 }
				  	                  }
				  	               }
					  	         }
				  	          }
					      }
			    }
		    } catch(Exception ex)  {
		    	ex.printStackTrace();
		    }
		    return hashQueryResult ;
		}

        /**
         * for testing for Linux platform ... 
         * @param args
         */
		public static void main(String[] args) {
			// Takes host, user, password and an optional port, 22 by default, and prints the Linux
			// result.
			if (args.length < 3) {
				System.err.println("Usage : java unnamed.NwAdapterTestGeneric <host> <user> <password> [port]");
				return;
			}
			int port = args.length > 3 ? Integer.parseInt(args[3]) : 22;
			Hashtable hashResult = new NwAdapterTestGeneric ("ssh", args[0], port, args[1], args[2]).getActualResultsOnLinux();
			System.out.println(hashResult);
		}
}
