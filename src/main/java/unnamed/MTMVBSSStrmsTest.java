/*
 * Gathers VBSS stream counts for the configured account by running a PowerShell script, reading
 * the comma-separated report the script writes, and publishing eight measures plus per-row detail
 * lines. The constructor reads every parameter once. computeMeasures then runs each cycle: it
 * builds the script command, scans the script output for the report path and optional totals, and
 * calls getMTMVBBSObjLst, which uses checkHeaders to map column names to indexes and merges rows
 * that share a key. The rows are re-sorted and walked once per category, summing counts and
 * collecting the largest rows as detail lines. Two fields carry state between cycles: the
 * looked-up domain, fetched once, and rptETimandUPN, which each run updates and passes to the next
 * script call.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Relies on GenericTest for parameter lookup, error logging and addNewMeasure; the eight values
 * handed to addNewMeasure must keep the order built at the end of computeMeasures.
 */
public class MTMVBSSStrmsTest extends GenericTest {

	EgUtilities					egUtil				= EgUtilities.createInstance();
	O365Util					util				= O365Util.getInstance ();
	/**
	 * Starts empty and is filled by the first successful lookup in computeMeasures, then reused by
	 * every later cycle.
	 */
	String						O365_domain			= "";
	String						O365_user			= "";
	String						password			= "";
	String						proxyUsr			= "";
	String						proxyPass			= "";
	String						domainUser			= "";
	String						domainPwd			= "";
	String						domainName			= "";
	String						proxyHst			= "";
	String						proxyPrt			= "";
	/**
	 * Run-as command prefix built once in the constructor; computeMeasures appends the script
	 * arguments to it.
	 */
	String						runAs;
	/**
	 * Replaced on every cycle and filled with five lists of detail lines just before the measures
	 * are added.
	 */
	HashMap						hshmap;
	boolean						isteamsenabled		= false;
	/**
	 * Measurement period in whole minutes, sent to the script as the first part of its "#"-joined
	 * argument.
	 */
	int							mTimeMins;
	/**
	 * Starts as "none" and is rewritten each cycle from the script totals or the first report row,
	 * then sent back on the next call.
	 */
	String						rptETimandUPN		= "none";
	/**
	 * Holds "all" or a numeric string; computeMeasures parses anything other than "all" as an
	 * integer.
	 */
	String						showPoorStrms		= "";
	/**
	 * Holds "none", "all" or a numeric string; "none" means good-stream detail lines are not
	 * requested.
	 */
	String						showGdStrms			= "none";

	/**
	 * Optional proxy and domain values stay as empty strings unless the parameter is non-null and
	 * not blank, so the later string building never sees null for them.
	 */
	public MTMVBSSStrmsTest (String[] parameterList) {

		super (parameterList);
		setMeasureCount (measureCount);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;

		O365_domain = "";
		O365_user = getValueForParam ("O365_User_Name");
		password = getValueForParam ("O365_Password");
		String tempUsr = getValueForParam ("Proxy_User_Name");
		if (tempUsr != null)
		{
			if (tempUsr.trim ().length () > 0)
			{
				proxyUsr = tempUsr;
			}
		}
		String tempPwd = getValueForParam ("Proxy_Password");
		if (tempPwd != null)
		{
			if (tempPwd.trim ().length () > 0)
			{
				proxyPass = tempPwd;
			}
		}

		String tempDmnUsr = getValueForParam ("Domain_User_Name");
		if (tempDmnUsr != null)
		{
			if (tempDmnUsr.trim ().length () > 0)
			{
				domainUser = tempDmnUsr;
			}
		}
		String tempDmnPwd = getValueForParam ("Domain_Password");
		if (tempDmnPwd != null)
		{
			if (tempDmnPwd.trim ().length () > 0)
			{
				domainPwd = tempDmnPwd;
			}
		}
		String tempDn = getValueForParam ("Domain_Name");
		if (tempDn != null)
		{
			if (tempDn.trim ().length () > 0)
			{
				domainName = tempDn;
			}
		}
		String tempPrxyHst = getValueForParam ("Proxy_Host");
		if (tempPrxyHst != null)
		{
			if (tempPrxyHst.trim ().length () > 0)
			{
				proxyHst = tempPrxyHst;
			}
		}
		String tempPrxyPrt = getValueForParam ("Proxy_Port");
		if (tempPrxyPrt != null)
		{
			if (tempPrxyPrt.trim ().length () > 0)
			{
				proxyPrt = tempPrxyPrt;
			}
		}
		//server type decides whether Teams or Skype Online data is queried
		String serverType = getValueForParam ("server_type_name");
		// Any other server type leaves the flag false, the same result as the second branch.
		if (serverType.equalsIgnoreCase ("Microsoft_Teams"))
		{
			isteamsenabled = true;
		}
		if (serverType.equalsIgnoreCase ("MS_Skype_Online"))
		{
			isteamsenabled = false;
		}
		String showAllpoorStrmsFlag = getValueForParam ("Show_All_Poor_Streams");
		String showPoorStrmsCnt = getValueForParam ("Show_N_Poor_Streams");
		String showGdStrmsFlag = getValueForParam ("Show_Good_Streams");
		String showAllgdStrmsFlag = getValueForParam ("Show_All_Good_Streams");
		String showGdStrmsCnt = getValueForParam ("Show_N_Good_Streams");

		// A missing or empty good-stream count becomes "none", and a missing poor-stream count
		// becomes "10".
		if (showGdStrmsCnt == null || showGdStrmsCnt.equals (""))
		{
			showGdStrmsCnt = "none";
		}

		if (showPoorStrmsCnt == null || showPoorStrmsCnt.equals (""))
		{
			showPoorStrmsCnt = "10";
		}

		// showGdStrms stays "none" unless Show_Good_Streams is exactly "true"; for example true,
		// Show_All_Good_Streams false and Show_N_Good_Streams 5 gives "5", while an empty count
		// gives "none" even with the flag on.
		if (showGdStrmsFlag != null && !showGdStrmsFlag.equals ("") && showGdStrmsFlag.equals ("true"))
		{
			if (showAllgdStrmsFlag.equals ("true"))
			{
				showGdStrms = "all";
			}
			else
			{
				showGdStrms = showGdStrmsCnt;
			}
		}

		// Poor streams are always requested, either as "all" or as a count, which computeMeasures
		// parses with Integer.parseInt.
		if (showAllpoorStrmsFlag.equals ("true"))
		{
			showPoorStrms = "all";
		}
		else
		{
			showPoorStrms = showPoorStrmsCnt;
		}

		// Truncates to whole minutes: a period of 300000 gives 5, and 90000 gives 1.
		mTimeMins = (int) (measurePeriod / 1000 / 60);
		// The domain password goes through EgCrypt.oldencrypt before it is placed on the command
		// line.
		runAs = EgInstallInfo.getInstallDir () + "/bin/eGRunAS.exe " + domainUser + " " + EgCrypt.oldencrypt (domainPwd) + " " + domainName + " powershell";
	}

	/**
	 * Runs once per cycle; it either ends with addNewMeasure or returns after logging, and any
	 * exception is logged so that cycle adds no measures.
	 */
	public void computeMeasures (Hashtable userArgs) {

		try
		{
			// Only an empty domain triggers the lookup; an empty result logs an error, ends this
			// cycle and is retried on the next one.
			if (O365_domain == null || O365_domain.equals (""))
			{
				O365_domain = util.getInitialDomain (O365_user, password, domainUser, domainPwd, domainName, proxyUsr, proxyPass, proxyHst, proxyPrt);
				if (O365_domain.length () == 0)
				{
					logToErrorFile ("ERROR", entity, "[MTMVBSSStrmsTest] Please check the o365 credentials");
					return;
				}
			}
			String scriptName = EgInstallInfo.getInstallDir () + "\\lib\\" + "MTMVBSSStrms.ps1";

			// Space-separated arguments: script path, user, encrypted password,
			// minutes#flag#anchor, reportingName, proxy user#encrypted proxy password, host:port,
			// poor limit and good limit.
			String argsName = scriptName + " " + O365_user + " " + O365Util.O365Encrypt (password) + " " + mTimeMins + "#" + isteamsenabled + "#" + rptETimandUPN + " " + reportingName + " " + proxyUsr + "#" + O365Util.O365Encrypt (proxyPass) + " " + proxyHst + ":" + proxyPrt + " " + showPoorStrms + " " + showGdStrms;
			if (EgMainAgent.isPSSignedScriptEnabled)
			{
				// Only the script location changes for signed scripts; the arguments match the
				// unsigned form.
				argsName = EgInstallInfo.getInstallDir () + "/bin/PSSignedScripts/lib/MTMVBSSStrms.ps1 " + O365_user + " " + O365Util.O365Encrypt (password) + " " + mTimeMins + "#" + isteamsenabled + "#" + rptETimandUPN + " " + reportingName + " " + proxyUsr + "#" + O365Util.O365Encrypt (proxyPass) + " " + proxyHst + ":" + proxyPrt + " " + showPoorStrms + " " + showGdStrms;
			}

			String powershellScript = "powershell.exe \"" + argsName;
			// The run-as form is chosen when none of the three domain values equals "none"
			// ignoring case; empty strings also pass this test.
			if (!domainUser.equalsIgnoreCase ("none") && !domainPwd.equalsIgnoreCase ("none") && !domainName.equalsIgnoreCase ("none"))
			{
				powershellScript = runAs + " " + "\"-file " + argsName + "\"";
			}
			// The result is expected to hold two lists, standard output lines then error lines;
			// any other shape skips all parsing and adds no measures.
			ArrayList retList = egUtil.getSyncExecOutputLinesForPSCommand (powershellScript);

			double vbsTtlStrmCnt = 0;
			double prD2FecpCnt = 0;
			double prD2FrLosCnt = 0;
			double prD2FrRatCnt = 0;
			double prStrmCnt = 0;
			double gdStrmCnt = 0;
			double unClsfyStrmCnt = 0;

			hshmap = new HashMap ();

			ArrayList vbsPrD2FecpLines = new ArrayList ();
			ArrayList vbsPrD2FrmLosLines = new ArrayList ();
			ArrayList vbsPrD2FrmRatLines = new ArrayList ();
			ArrayList vbsPrStrmLines = new ArrayList ();
			ArrayList vbsGdStrmLines = new ArrayList ();

			if ((retList != null) && (retList.size () == 2))
			{
				ArrayList errList = (ArrayList) retList.get (1);
				// Errors are logged but parsing goes on, because the script may still have written
				// its report.
				if ((errList != null) && (errList.size () > 0))
				{
					logToErrorFile ("ERROR", entity, "[MTMVBSSStrmsTest] Exceptions or Errors occured in powershell script" + errList);
				}

				ArrayList outputList = (ArrayList) retList.get (0);
				// With no output lines, path stays "" and the report read returns an empty list.
				if ((outputList == null) || (outputList.size () == 0))
				{
					logToErrorFile ("ERROR", entity, "[MTMVBSSStrmsTest] outputList == null || outputList.size() == 0)");
				}
				String path = "";

				String streamCntStr = "";
				//parse the output
				for (int i = 0; i < outputList.size (); i++)
				{
					String outLine = outputList.get (i).toString ();
					if (outLine.startsWith ("LastReporting WritePath#"))
					{
						path = outLine.replace ("LastReporting WritePath#", "").trim ();
					}

					if (outLine.startsWith ("StreamsCnt#"))
					{
						// The value has four "~"-separated fields: total, good and unclassified
						// counts, then the anchor sent back on the next call.
						streamCntStr = outLine.replace ("StreamsCnt#", "").trim ();
					}
				}
				// read the report file written by the script
				ArrayList mtmvbbsObjLst = getMTMVBBSObjLst (path);

				int vbsPrStrmLimit = 0;
				int vbsGdStrmLimit = 0;

				// A limit of 0 means no cap: "all" leaves it at 0, "10" gives 10, and a configured
				// "0" also ends up uncapped.
				if (!showPoorStrms.equals ("all"))
				{
					vbsPrStrmLimit = Integer.parseInt (showPoorStrms);
				}

				// Both "none" and "all" leave the good limit at 0; the good-stream loop tells them
				// apart by the string itself.
				if (!(showGdStrms.equals ("none")))
				{
					if (!showGdStrms.equals ("all"))
					{
						vbsGdStrmLimit = Integer.parseInt (showGdStrms);
					}
				}

				//------if the script already reported the totals, use them------
				if ((showGdStrms.equals ("none")) && (!streamCntStr.equals ("")))
				{
					String[] streamcntlst = streamCntStr.split ("~");
					vbsTtlStrmCnt = Double.parseDouble (streamcntlst[0]);
					gdStrmCnt = Double.parseDouble (streamcntlst[1]);
					unClsfyStrmCnt = Double.parseDouble (streamcntlst[2]);
					rptETimandUPN = streamcntlst[3].trim ();
				}
				else
				{
					//------if group by is not done------
					//--Need the anchor data endtim and first, second upn from the prev data; with no rows it stays as it was-------
					if (mtmvbbsObjLst.size () > 0)
					{
						// No sort has run yet, so index 0 is whichever object the hash table
						// iteration produced first.
						MTMVBBSObj firstObj = (MTMVBBSObj) mtmvbbsObjLst.get (0);
						rptETimandUPN = firstObj.getEndTim () + "#" + firstObj.getFrstUPN () + "#" + firstObj.getSecUPN ();
					}

					for (int i = 0; i < mtmvbbsObjLst.size (); i++)
					{
						//-----calculate total vbs streams, total unclassified streams
						MTMVBBSObj mtmvbbsObj = (MTMVBBSObj) mtmvbbsObjLst.get (i);
						String currentObjVBSStrmCnt = mtmvbbsObj.getVbsStrmCnt ();
						String currentObjUnClsfyStrmCnt = mtmvbbsObj.getVbsUnClsfyStrmCnt ();

						// Blank and "NaN" counts are skipped rather than parsed.
						if (!(currentObjVBSStrmCnt == null || currentObjVBSStrmCnt.equals ("") || currentObjVBSStrmCnt.equals ("NaN")))
						{
							vbsTtlStrmCnt = vbsTtlStrmCnt + Double.parseDouble (currentObjVBSStrmCnt);
						}

						if (!(currentObjUnClsfyStrmCnt == null || currentObjUnClsfyStrmCnt.equals ("") || currentObjUnClsfyStrmCnt.equals ("NaN")))
						{
							unClsfyStrmCnt = unClsfyStrmCnt + Double.parseDouble (currentObjUnClsfyStrmCnt);
						}
					}

					// Sorts by good count, descending. Blank and "NaN" counts were read as 0.
					Collections.sort (mtmvbbsObjLst, new Comparator<MTMVBBSObj> () {
						public int compare (MTMVBBSObj o1, MTMVBBSObj o2) {

							return (Double.compare (Double.parseDouble ((o2).getVbsGdStrmCnt ()), Double.parseDouble ((o1).getVbsGdStrmCnt ())));
						}
					});

					// Every row's good count is added to the total, but only rows above 0.001 can
					// produce a line; with showGdStrms "none" or "0" the limit is 0 and neither
					// branch adds lines.
					for (int i = 0; i < mtmvbbsObjLst.size (); i++)
					{
						MTMVBBSObj mtmvbbsObj = (MTMVBBSObj) mtmvbbsObjLst.get (i);
						String currentObjGdStrmCnt = mtmvbbsObj.getVbsGdStrmCnt ();
						if (!(currentObjGdStrmCnt == null || currentObjGdStrmCnt.equals ("") || currentObjGdStrmCnt.equals ("NaN")))
						{
							gdStrmCnt = gdStrmCnt + Double.parseDouble (currentObjGdStrmCnt);
							if (Double.parseDouble (currentObjGdStrmCnt) > 0.001)
							{
								// Timestamps are reshaped for display: the "T" becomes a space and
								// every "Z" is dropped.
								String startTime = mtmvbbsObj.getStrtTim ().replace ("T", " ").replace ("Z", "");
								String endTime = mtmvbbsObj.getEndTim ().replace ("T", " ").replace ("Z", "");
								if (!(vbsGdStrmLimit == 0))
								{ //Case if user given a number and not all
									// The index counts every sorted row, including rows below
									// the threshold. With a limit of 10, indexes 0 to 9 qualify,
									// which is up to 10 lines.
									if (i < vbsGdStrmLimit)
									{
										// Ten fields joined by "~!~": date, hour, both UPNs, both
										// IPs, conference id, count, start and end time.
										String vbsPrStrmLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsGdStrmCnt () + "~!~" + startTime + "~!~" + endTime;
										vbsGdStrmLines.add (vbsPrStrmLine);
									}
								}
								else if (showGdStrms.equals ("all"))
								{ //Case if user given all
									String vbsPrStrmLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsGdStrmCnt () + "~!~" + startTime + "~!~" + endTime;
									vbsGdStrmLines.add (vbsPrStrmLine);

								}
							}
						}
					}

				}
				//------Poor streams start--------------------
				Collections.sort (mtmvbbsObjLst, new Comparator<MTMVBBSObj> () {
					public int compare (MTMVBBSObj o1, MTMVBBSObj o2) {

						return (Double.compare (Double.parseDouble ((o2).getVbsPrStrmCnt ()), Double.parseDouble ((o1).getVbsPrStrmCnt ()))); //decreasing order
					}
				});

				for (int i = 0; i < mtmvbbsObjLst.size (); i++)
				{
					MTMVBBSObj mtmvbbsObj = (MTMVBBSObj) mtmvbbsObjLst.get (i);
					String currentObjVbsPrStrmCnt = mtmvbbsObj.getVbsPrStrmCnt ();
					if (!(currentObjVbsPrStrmCnt == null || currentObjVbsPrStrmCnt.equals ("") || currentObjVbsPrStrmCnt.equals ("NaN")))
					{
						prStrmCnt = prStrmCnt + Double.parseDouble (currentObjVbsPrStrmCnt);
						if (Double.parseDouble (currentObjVbsPrStrmCnt) > 0.001)
						{
							String startTime = mtmvbbsObj.getStrtTim ().replace ("T", " ").replace ("Z", "");
							String endTime = mtmvbbsObj.getEndTim ().replace ("T", " ").replace ("Z", "");

							// With limit 0, every row above the threshold is listed, whether the
							// setting was "all" or "0".
							if (!(vbsPrStrmLimit == 0))
							{ //Case if user given a number and not all
								if (i < vbsPrStrmLimit)
								{
									String vbsPrStrmLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsPrStrmCnt () + "~!~" + startTime + "~!~" + endTime;
									vbsPrStrmLines.add (vbsPrStrmLine);
								}
							}
							else
							{ //Case if user given all
								String vbsPrStrmLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsPrStrmCnt () + "~!~" + startTime + "~!~" + endTime;
								vbsPrStrmLines.add (vbsPrStrmLine);
							}
						}
					}
				}

				// Compute the poor stream percentage
				double prStrmPrct = prStrmCnt / vbsTtlStrmCnt * 100;
				NumberFormat formatter = NumberFormat.getNumberInstance (Locale.getDefault ());
				formatter.setMaximumFractionDigits (2);
				String prStrmPrc = formatter.format (prStrmPrct);
				prStrmPrct = formatter.parse (prStrmPrc).doubleValue ();

				//------Poor due to fecplr start--------------------
				Collections.sort (mtmvbbsObjLst, new Comparator<MTMVBBSObj> () {
					public int compare (MTMVBBSObj o1, MTMVBBSObj o2) {

						return (Double.compare (Double.parseDouble ((o2).getVbsPrD2FecplrCnt ()), Double.parseDouble ((o1).getVbsPrD2FecplrCnt ())));
					}
				});

				for (int i = 0; i < mtmvbbsObjLst.size (); i++)
				{
					MTMVBBSObj mtmvbbsObj = (MTMVBBSObj) mtmvbbsObjLst.get (i);
					// Same pattern as the poor-stream loop: sum valid counts, list rows above
					// 0.001, and cap by sorted index.
					String currentObjVbsPrD2FecplrCnt = mtmvbbsObj.getVbsPrD2FecplrCnt ();
					if (!(currentObjVbsPrD2FecplrCnt == null || currentObjVbsPrD2FecplrCnt.equals ("") || currentObjVbsPrD2FecplrCnt.equals ("NaN")))
					{
						prD2FecpCnt = prD2FecpCnt + Double.parseDouble (currentObjVbsPrD2FecplrCnt);
						if (Double.parseDouble (currentObjVbsPrD2FecplrCnt) > 0.001)
						{
							String startTime = mtmvbbsObj.getStrtTim ().replace ("T", " ").replace ("Z", "");
							String endTime = mtmvbbsObj.getEndTim ().replace ("T", " ").replace ("Z", "");
							if (!(vbsPrStrmLimit == 0))
							{ //Case if user given a number and not all
								if (i < vbsPrStrmLimit)
								{
									String vbsPrD2FecplrLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsPrD2FecplrCnt () + "~!~" + startTime + "~!~" + endTime;
									vbsPrD2FecpLines.add (vbsPrD2FecplrLine);
								}
							}
							else
							{
								String vbsPrD2FecplrLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsPrD2FecplrCnt () + "~!~" + startTime + "~!~" + endTime;
								vbsPrD2FecpLines.add (vbsPrD2FecplrLine);
							}

						}
					}
				}

				//------Poor due to Frameloss start--------------------
				Collections.sort (mtmvbbsObjLst, new Comparator<MTMVBBSObj> () {
					public int compare (MTMVBBSObj o1, MTMVBBSObj o2) {

						return (Double.compare (Double.parseDouble ((o2).getVbsPrD2FrmLosCnt ()), Double.parseDouble ((o1).getVbsPrD2FrmLosCnt ())));
					}
				});
				for (int i = 0; i < mtmvbbsObjLst.size (); i++)
				{
					MTMVBBSObj mtmvbbsObj = (MTMVBBSObj) mtmvbbsObjLst.get (i);
					String currentObjGetVbsPrD2FrmLosCnt = mtmvbbsObj.getVbsPrD2FrmLosCnt ();
					if (!(currentObjGetVbsPrD2FrmLosCnt == null || currentObjGetVbsPrD2FrmLosCnt.equals ("") || currentObjGetVbsPrD2FrmLosCnt.equals ("NaN")))
					{
						prD2FrLosCnt = prD2FrLosCnt + Double.parseDouble (currentObjGetVbsPrD2FrmLosCnt);
						if (Double.parseDouble (currentObjGetVbsPrD2FrmLosCnt) > 0.001)
						{
							String startTime = mtmvbbsObj.getStrtTim ().replace ("T", " ").replace ("Z", "");
							String endTime = mtmvbbsObj.getEndTim ().replace ("T", " ").replace ("Z", "");

							if (!(vbsPrStrmLimit == 0))
							{ //Case if user given a number and not all
								if (i < vbsPrStrmLimit)
								{
									String vbsPrD2FrmLosLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsPrD2FrmLosCnt () + "~!~" + startTime + "~!~" + endTime;
									vbsPrD2FrmLosLines.add (vbsPrD2FrmLosLine);
								}
							}
							else
							{
								String vbsPrD2FrmLosLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsPrD2FrmLosCnt () + "~!~" + startTime + "~!~" + endTime;
								vbsPrD2FrmLosLines.add (vbsPrD2FrmLosLine);
							}
						}
					}
				}
				//------Poor due to FrameRate start--------------------
				Collections.sort (mtmvbbsObjLst, new Comparator<MTMVBBSObj> () {
					public int compare (MTMVBBSObj o1, MTMVBBSObj o2) {

						return (Double.compare (Double.parseDouble ((o2).getVbsPrD2FrmRatCnt ()), Double.parseDouble ((o1).getVbsPrD2FrmRatCnt ())));
					}
				});

				for (int i = 0; i < mtmvbbsObjLst.size (); i++)
				{
					MTMVBBSObj mtmvbbsObj = (MTMVBBSObj) mtmvbbsObjLst.get (i);
					String currentObjGetVbsPrD2FrmRatCnt = mtmvbbsObj.getVbsPrD2FrmRatCnt ();
					if (!(currentObjGetVbsPrD2FrmRatCnt == null || currentObjGetVbsPrD2FrmRatCnt.equals ("") || currentObjGetVbsPrD2FrmRatCnt.equals ("NaN")))
					{
						prD2FrRatCnt = prD2FrRatCnt + Double.parseDouble (currentObjGetVbsPrD2FrmRatCnt);

						if (Double.parseDouble (currentObjGetVbsPrD2FrmRatCnt) > 0.001)
						{
							String startTime = mtmvbbsObj.getStrtTim ().replace ("T", " ").replace ("Z", "");
							String endTime = mtmvbbsObj.getEndTim ().replace ("T", " ").replace ("Z", "");
							if (!(vbsPrStrmLimit == 0))
							{ //Case if user given a number and not all
								if (i < vbsPrStrmLimit)
								{

									String vbsPrD2RatLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsPrD2FrmRatCnt () + "~!~" + startTime + "~!~" + endTime;
									vbsPrD2FrmRatLines.add (vbsPrD2RatLine);
								}
							}
							else
							{
								String vbsPrD2RatLine = mtmvbbsObj.getDat () + "~!~" + mtmvbbsObj.getHr () + "~!~" + mtmvbbsObj.getFrstUPN () + "~!~" + mtmvbbsObj.getSecUPN () + "~!~" + mtmvbbsObj.getFrstIP () + "~!~" + mtmvbbsObj.getSecIP () + "~!~" + mtmvbbsObj.getConfID () + "~!~" + mtmvbbsObj.getVbsPrD2FrmRatCnt () + "~!~" + startTime + "~!~" + endTime;
								vbsPrD2FrmRatLines.add (vbsPrD2RatLine);
							}
						}
					}
				}
				try
				{
					// The report is removed after it has been read, so each cycle depends on the
					// path its own script run prints; a failed delete is ignored.
					File f = new File (path);
					f.delete ();
				}
				catch (Exception e)
				{
				}

				// Each key maps to one detail list built above; all five are stored even when
				// empty.
				hshmap.put ("VBStmPrVpF", vbsPrD2FecpLines);
				hshmap.put ("VBStmPrVLsAvg", vbsPrD2FrmLosLines);
				hshmap.put ("VBPrVFmeAvg", vbsPrD2FrmRatLines);
				hshmap.put ("VBPrStm", vbsPrStrmLines);
				hshmap.put ("VBGdStm", vbsGdStrmLines);

				// Measure order: total, post-FEC, frame loss, frame rate, poor, good,
				// unclassified, then the poor percentage.
				ArrayList measures = new ArrayList ();

				measures.add (Double.valueOf (vbsTtlStrmCnt));
				measures.add (Double.valueOf (prD2FecpCnt));
				measures.add (Double.valueOf (prD2FrLosCnt));
				measures.add (Double.valueOf (prD2FrRatCnt));
				measures.add (Double.valueOf (prStrmCnt));
				measures.add (Double.valueOf (gdStrmCnt));
				measures.add (Double.valueOf (unClsfyStrmCnt));
				measures.add (Double.valueOf (prStrmPrct));

				addNewMeasure (measures);

			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			logToErrorFile ("ERROR", entity, "[" + "MTMVBSSStrmsTest" + "][" + "computeMeasures" + "()] Exception Occured -- " + e);
		}
	}

	/**
	 * Maps header names to column indexes by reflection: each column whose normalised name equals
	 * a declared VBBSHeaders field name has its index written into that field.
	 */
	private VBBSHeaders checkHeaders (String[] headerRowArray) {

		Field[] f;
		VBBSHeaders vbbsHeaders = new VBBSHeaders ();

		try
		{
			// Names must match exactly, case included; fields with no matching column keep
			// whatever value a new VBBSHeaders holds.
			f = VBBSHeaders.class.getDeclaredFields ();

			for (int i = 0; i < headerRowArray.length; i++)
			{
				for (Field single : f)
				{
					if (single.getName ().equals (headerRowArray[i]))
					{
						// If a header name repeats, the later column index overwrites the earlier
						// one. Only IllegalAccessException is caught here; other reflection errors
						// reach the caller's catch.
						single.setInt (vbbsHeaders, i);
					}
				}
			}

		}
		catch (IllegalAccessException e1)
		{
			System.err.println ("[" + "MTMVBSSStrmsTest" + "] [" + "checkHeaders" + "()] Exception occured -- " + e1);
		}

		return vbbsHeaders;
	}

	/**
	 * Reads the report, skipping the first line, taking the second as the header, and merging data
	 * rows keyed by end time, conference id and both UPNs.
	 */
	private ArrayList<MTMVBBSObj> getMTMVBBSObjLst (String file) {

		Hashtable hash = new Hashtable ();
		ArrayList mtmvbbsObjLst = new ArrayList ();

		// Line state: 0 while on the first line, 1 on the header, and 2 or more for data rows.
		int i = 0;
		VBBSHeaders vbbsHeaders = null;
		BufferedReader br = null;
		try
		{
			br = new BufferedReader (new FileReader (file));

			String nextLine;
			String header = "";

			while ((nextLine = br.readLine ()) != null)
			{
				// The data branch is tested first, and the header branch raises i to 2 only after
				// that test, so the header line is never parsed as data.
				if (i > 1)
				{
					// A plain comma split; quotes are stripped from each field afterwards.
					String[] elements = nextLine.split (",");
					MTMVBBSObj mtmvbbsObj = new MTMVBBSObj ();

					String my_First_UPN = elements[vbbsHeaders.First_UPN].replace ("\"", "").trim ();
					String my_Second_UPN = elements[vbbsHeaders.Second_UPN].replace ("\"", "").trim ();

					// Rows with "-" for both UPNs are dropped before any field is stored.
					if (my_First_UPN.equals ("-") && my_Second_UPN.equals ("-"))
					{
						continue;
					}

					mtmvbbsObj.setStrtTim (elements[vbbsHeaders.Start_Time].replace ("\"", "").trim ());
					mtmvbbsObj.setEndTim (elements[vbbsHeaders.End_Time].replace ("\"", "").trim ());
					mtmvbbsObj.setDat (elements[vbbsHeaders.Date].replace ("\"", "").trim ());
					mtmvbbsObj.setHr (elements[vbbsHeaders.Hour].replace ("\"", "").trim ());
					mtmvbbsObj.setFrstIP (elements[vbbsHeaders.First_IP_Address].replace ("\"", "").trim ());
					mtmvbbsObj.setSecIP (elements[vbbsHeaders.Second_IP_Address].replace ("\"", "").trim ());
					mtmvbbsObj.setConfID (elements[vbbsHeaders.Conference_Id].replace ("\"", "").trim ());
					mtmvbbsObj.setFrstUPN (my_First_UPN);
					mtmvbbsObj.setSecUPN (my_Second_UPN);

					mtmvbbsObj.setVbsStrmCnt (MTMStreamObj.toCount (elements[vbbsHeaders.VBSS_Stream_Count].replace ("\"", "").trim ()));
					mtmvbbsObj.setVbsPrD2FecplrCnt (MTMStreamObj.toCount (elements[vbbsHeaders.VBSS_Poor_Due_To_VideoPostFecplr_Count].replace ("\"", "").trim ()));
					mtmvbbsObj.setVbsPrD2FrmLosCnt (MTMStreamObj.toCount (elements[vbbsHeaders.VBSS_Poor_Due_To_VideoLocalFrameLossPercentageAvg_Count].replace ("\"", "").trim ()));
					mtmvbbsObj.setVbsPrD2FrmRatCnt (MTMStreamObj.toCount (elements[vbbsHeaders.VBSS_Poor_Due_To_VideoFrameRateAvg_Count].replace ("\"", "").trim ()));

					mtmvbbsObj.setVbsPrStrmCnt (MTMStreamObj.toCount (elements[vbbsHeaders.VBSS_Poor_Stream_Count].replace ("\"", "").trim ()));
					mtmvbbsObj.setVbsGdStrmCnt (MTMStreamObj.toCount (elements[vbbsHeaders.VBSS_Good_Stream_Count].replace ("\"", "").trim ()));
					mtmvbbsObj.setVbsUnClsfyStrmCnt (MTMStreamObj.toCount (elements[vbbsHeaders.VBSS_Unclassified_Stream_Count].replace ("\"", "").trim ()));

					// Rows that share this key are merged into a single object.
					String key = elements[vbbsHeaders.End_Time].replace ("\"", "").trim () + "~" + elements[vbbsHeaders.Conference_Id].replace ("\"", "").trim () + "~" + elements[vbbsHeaders.First_UPN].replace ("\"", "").trim () + "~" + elements[vbbsHeaders.Second_UPN].replace ("\"", "").trim ();

					//---------if hash contains same endtim~conference id~UPN then update the values------
					if (hash.containsKey (key))
					{
						// The first row's times, IPs, date and hour are kept; only counts add up,
						// e.g. stream counts 3 and 4 merge to 7.
						MTMVBBSObj mtmvbbsObject = (MTMVBBSObj) hash.get (key);
						String curObjVbsStrmCntStr = elements[vbbsHeaders.VBSS_Stream_Count].replace ("\"", "").trim ();
						// The incoming value counts as 0 when it is blank or "NaN", as the stored
						// one did when it was read. Both are parsed with Integer.parseInt, so they
						// must be whole numbers here.
						mtmvbbsObject.setVbsStrmCnt (String.valueOf (Integer.parseInt (mtmvbbsObject.getVbsStrmCnt ()) + Integer.parseInt (curObjVbsStrmCntStr != null && !curObjVbsStrmCntStr.equals ("") && !curObjVbsStrmCntStr.equals ("NaN") ? curObjVbsStrmCntStr : "0")));
						String curObjVbsPrD2FecCntStr = elements[vbbsHeaders.VBSS_Poor_Due_To_VideoPostFecplr_Count].replace ("\"", "").trim ();
						mtmvbbsObject.setVbsPrD2FecplrCnt (String.valueOf (Integer.parseInt (mtmvbbsObject.getVbsPrD2FecplrCnt ()) + Integer.parseInt (curObjVbsPrD2FecCntStr != null && !curObjVbsPrD2FecCntStr.equals ("") && !curObjVbsPrD2FecCntStr.equals ("NaN") ? curObjVbsPrD2FecCntStr : "0")));
						String curObjVbsPrD2FrmLosCntStr = elements[vbbsHeaders.VBSS_Poor_Due_To_VideoLocalFrameLossPercentageAvg_Count].replace ("\"", "").trim ();
						mtmvbbsObject.setVbsPrD2FrmLosCnt (String.valueOf (Integer.parseInt (mtmvbbsObject.getVbsPrD2FrmLosCnt ()) + Integer.parseInt (curObjVbsPrD2FrmLosCntStr != null && !curObjVbsPrD2FrmLosCntStr.equals ("") && !curObjVbsPrD2FrmLosCntStr.equals ("NaN") ? curObjVbsPrD2FrmLosCntStr : "0")));
						String curObjVbsPrD2FrmRatCntStr = elements[vbbsHeaders.VBSS_Poor_Due_To_VideoFrameRateAvg_Count].replace ("\"", "").trim ();
						mtmvbbsObject.setVbsPrD2FrmRatCnt (String.valueOf (Integer.parseInt (mtmvbbsObject.getVbsPrD2FrmRatCnt ()) + Integer.parseInt (curObjVbsPrD2FrmRatCntStr != null && !curObjVbsPrD2FrmRatCntStr.equals ("") && !curObjVbsPrD2FrmRatCntStr.equals ("NaN") ? curObjVbsPrD2FrmRatCntStr : "0")));
						String curObjVbsPrStrmCntStr = elements[vbbsHeaders.VBSS_Poor_Stream_Count].replace ("\"", "").trim ();
						mtmvbbsObject.setVbsPrStrmCnt (String.valueOf (Integer.parseInt (mtmvbbsObject.getVbsPrStrmCnt ()) + Integer.parseInt (curObjVbsPrStrmCntStr != null && !curObjVbsPrStrmCntStr.equals ("") && !curObjVbsPrStrmCntStr.equals ("NaN") ? curObjVbsPrStrmCntStr : "0")));
						String curObjVbsGdStrmCntStr = elements[vbbsHeaders.VBSS_Good_Stream_Count].replace ("\"", "").trim ();
						mtmvbbsObject.setVbsGdStrmCnt (String.valueOf (Integer.parseInt (mtmvbbsObject.getVbsGdStrmCnt ()) + Integer.parseInt (curObjVbsGdStrmCntStr != null && !curObjVbsGdStrmCntStr.equals ("") && !curObjVbsGdStrmCntStr.equals ("NaN") ? curObjVbsGdStrmCntStr : "0")));
						String curObjVbsUnClsfyStrmCntStr = elements[vbbsHeaders.VBSS_Unclassified_Stream_Count].replace ("\"", "").trim ();
						mtmvbbsObject.setVbsUnClsfyStrmCnt (String.valueOf (Integer.parseInt (mtmvbbsObject.getVbsUnClsfyStrmCnt ()) + Integer.parseInt (curObjVbsUnClsfyStrmCntStr != null && !curObjVbsUnClsfyStrmCntStr.equals ("") && !curObjVbsUnClsfyStrmCntStr.equals ("NaN") ? curObjVbsUnClsfyStrmCntStr : "0")));
						hash.put (key, mtmvbbsObject);
					}
					else
					{
						hash.put (key, mtmvbbsObj);
					}

				}
				// Header names are normalised to match field names: a column such as "First UPN"
				// becomes First_UPN.
				if (i == 1)
				{
					header = nextLine;
					String[] headerRowArray = header.split (",");
					for (int j = 0; j < headerRowArray.length; j++)
					{
						headerRowArray[j] = headerRowArray[j].replace ("\"", "").trim ();
						headerRowArray[j] = headerRowArray[j].replace (" ", "_");
					}
					vbbsHeaders = checkHeaders (headerRowArray);
					i++;
				}
				// The first line is consumed without use and only moves the state to the header.
				if (i == 0)
				{
					i++;
				}
			}
			// The finally block closes the reader again; closing an already-closed reader has no
			// further effect.
			br.close ();

		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			System.err.println ("[" + "MTMVBSSStrmsTest" + "] [" + "getMTMVBBSObjLst" + "()] Exception occured -- " + e);
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close ();
				}
			}
			catch (Exception e)
			{
			}
		}

		// Hashtable iteration order is not defined, so the callers sort the list before picking
		// rows by index.
		Set set = hash.entrySet ();
		Iterator iterator = set.iterator ();

		while (iterator.hasNext ())
		{
			Map.Entry<String, MTMVBBSObj> mentry = (Map.Entry < String, MTMVBBSObj > ) iterator.next ();

			MTMVBBSObj retMTMVBBSObj = mentry.getValue ();
			mtmvbbsObjLst.add (retMTMVBBSObj);
		}

		return mtmvbbsObjLst;
	}
}
