/*
 * Collects video-stream quality measures for an Office 365 tenant by running a PowerShell script,
 * reading the CSV report it writes, and turning the rows into fourteen numeric measures plus five
 * detail lists. The constructor reads the test parameters once, settles the poor and good stream
 * limits and builds the runAs prefix. Each computeMeasures call resolves the O365 domain if it is
 * not yet known, launches the script, and takes the report path and an optional summary line from
 * its output. It then calls getMTMVideoObjLst, which uses checkHeaders to map column names to
 * indexes before it parses and merges data rows. The rptETimandUPN field is sent to the script and
 * replaced from each run's results, so one run's value feeds the next.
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MTMVideoStreamsTest extends GenericTest {

	EgUtilities egUtil;
	O365Util util;
	String O365_domain;
	String O365_user;
	String password;
	String proxyUsr;
	String proxyPass;
	String domainUser;
	String domainPwd;
	String domainName;
	String proxyHst;
	String proxyPrt;
	String runAs;
	/**
	 * Rebuilt on every computeMeasures call that gets a two-part script result, holding the five
	 * detail lists keyed by name.
	 */
	HashMap hshmap;
	boolean isteamsenabled;
	/**
	 * Measure period converted from milliseconds to whole minutes in the constructor and passed to
	 * the script.
	 */
	int mTimeMins;
	/**
	 * Marker carried between runs: it starts as "none", is sent inside the script's third
	 * argument, and is overwritten from the summary line or from the first merged row.
	 */
	String rptETimandUPN;
	/**
	 * Either "all" or a count, as a string, limiting how many poor-stream rows go into each poor
	 * detail list.
	 */
	String showPoorStrms;
	/**
	 * Either "none", "all" or a count, as a string; "none" also selects the summary-line path in
	 * computeMeasures.
	 */
	String showGdStrms;

	/**
	 * Reads every parameter once; proxy and domain values are kept only when they are non-blank,
	 * so a blank parameter leaves the field at its empty-string default.
	 */
	public MTMVideoStreamsTest(String[] args) {
		super(args);

		egUtil = EgUtilities.createInstance();
		util = O365Util.getInstance();
		O365_domain = "";
		O365_user = "";
		password = "";
		proxyUsr = "";
		proxyPass = "";
		domainUser = "";
		domainPwd = "";
		domainName = "";
		proxyHst = "";
		proxyPrt = "";
		isteamsenabled = false;
		rptETimandUPN = "none";
		showPoorStrms = "";
		showGdStrms = "none";

		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		this.needAgentlessDD = true;
		// Left empty so that the first computeMeasures call looks the domain up and keeps it for
		// later calls.
		O365_domain = "";
		O365_user = getValueForParam("O365_User_Name");
		password = getValueForParam("O365_Password");

		String tmpProxyUsrname = getValueForParam("Proxy_User_Name");
		if (tmpProxyUsrname != null && tmpProxyUsrname.trim().length() > 0) {
			proxyUsr = tmpProxyUsrname;
		}
		String tmpProxyPswd = getValueForParam("Proxy_Password");
		if (tmpProxyPswd != null && tmpProxyPswd.trim().length() > 0) {
			proxyPass = tmpProxyPswd;
		}
		String tmpDomainUsr = getValueForParam("Domain_User_Name");
		if (tmpDomainUsr != null && tmpDomainUsr.trim().length() > 0) {
			domainUser = tmpDomainUsr;
		}
		String tmpDomainPwd = getValueForParam("Domain_Password");
		if (tmpDomainPwd != null && tmpDomainPwd.trim().length() > 0) {
			domainPwd = tmpDomainPwd;
		}
		String tmpDomainName = getValueForParam("Domain_Name");
		if (tmpDomainName != null && tmpDomainName.trim().length() > 0) {
			domainName = tmpDomainName;
		}
		String tmpProxyHst = getValueForParam("Proxy_Host");
		if (tmpProxyHst != null && tmpProxyHst.trim().length() > 0) {
			proxyHst = tmpProxyHst;
		}

		String tmpProxyPrt = getValueForParam("Proxy_Port");
		if (tmpProxyPrt != null && tmpProxyPrt.trim().length() > 0) {
			proxyPrt = tmpProxyPrt;
		}
		String server_Type = getValueForParam("server_type_name");
		// A server type of Microsoft_Teams sets the flag, MS_Skype_Online clears it, and any other
		// type leaves it false.
		if (server_Type.equalsIgnoreCase("Microsoft_Teams")) {
			isteamsenabled = true;
		}
		if (server_Type.equalsIgnoreCase("MS_Skype_Online")) {
			isteamsenabled = false;
		}

		String showAllPoorStrm = getValueForParam("Show_All_Poor_Streams");
		String showNPoorStrms = getValueForParam("Show_N_Poor_Streams");
		String showGoodStrm = getValueForParam("Show_Good_Streams");
		String showAllGoodStreams = getValueForParam("Show_All_Good_Streams");
		String showNGoodStrms = getValueForParam("Show_N_Good_Streams");
		/////////////// To show all good streams/Top N good streams/show no good streams////////////////
		if (showNGoodStrms == null || showNGoodStrms.equals("")) {
			showNGoodStrms = "none";
		}
		if (showNPoorStrms == null || showNPoorStrms.equals("")) {
			showNPoorStrms = "10";
		}
		// showGdStrms stays "none" unless Show_Good_Streams is exactly "true"; then
		// Show_All_Good_Streams decides between "all" and the N value.
		if (showGoodStrm != null && !showGoodStrm.equals("") && showGoodStrm.equals("true")) {
			if (showAllGoodStreams.equals("true")) {
				showGdStrms = "all";
			} else {
				showGdStrms = showNGoodStrms;
			}
		}

		// Poor streams are always reported in some form: "all" when Show_All_Poor_Streams is
		// "true", otherwise the N value, which defaults to "10".
		if (showAllPoorStrm.equals("true")) {
			showPoorStrms = "all";
		} else {
			showPoorStrms = showNPoorStrms;
		}

		// For example, a measurePeriod of 300000 ms gives 300000 / 1000 / 60 = 5 minutes; integer
		// division drops any part minute.
		mTimeMins = (int) (measurePeriod / 1000 / 60);
		// Prefix used later to run PowerShell under the domain account; the domain password is
		// encrypted here, once, from the value read above.
		runAs = EgInstallInfo.getInstallDir() + "/bin/eGRunAS.exe "
				+ domainUser + " " + EgCrypt.oldencrypt(domainPwd) + " " + domainName + " powershell";
	}

	@Override
	public void computeMeasures(Hashtable hashtable) {
		ArrayList listOfLists;
		ArrayList outputList;
		double VdsCnt;
		double VdGsCnt;
		double VdsUcCnt;
		double VdsPrCnt;
		double VdPrD2FECPLRCnt;
		double VdPrD2FrmLosPrcntCnt;
		double VdPrD2FrmRatCnt;
		double VdsPrPrsntge;
		double AvFecRt;
		double AvLocFrmLosPrcnt;
		double AvRecFrmRatAvg;
		double AvLowFrmRatCllPrcnt;
		double AvPktLosRt;
		double AvDynCapPrcnt;
		VdsCnt = 0.0D;
		VdGsCnt = 0.0D;
		VdsUcCnt = 0.0D;
		VdsPrCnt = 0.0D;
		VdPrD2FECPLRCnt = 0.0D;
		VdPrD2FrmLosPrcntCnt = 0.0D;
		VdPrD2FrmRatCnt = 0.0D;
		VdsPrPrsntge = 0.0D;
		AvFecRt = 0.0D;
		AvLocFrmLosPrcnt = 0.0D;
		AvRecFrmRatAvg = 0.0D;
		AvLowFrmRatCllPrcnt = 0.0D;
		AvPktLosRt = 0.0D;
		AvDynCapPrcnt = 0.0D;
		ArrayList vdFCPrD2Alrt = new ArrayList();
		ArrayList vdFCLsPrD2Alrt = new ArrayList();
		ArrayList vdFCRttPrD2Alrt = new ArrayList();
		ArrayList vdAllPrAllrt = new ArrayList();
		ArrayList vdAllGdAllrt = new ArrayList();

		try {
			// The domain is looked up only while the field is empty; an empty result logs and
			// returns, and because the field stays empty the lookup is tried again on the next
			// call.
			if (O365_domain == null || O365_domain.equals("")) {
				O365_domain = util.getInitialDomain(O365_user, password,
						domainUser, domainPwd, domainName,
						proxyUsr, proxyPass, proxyHst, proxyPrt);
				if (O365_domain.length() == 0) {
					this.logToErrorFile("ERROR", entity,
							"[MTMVideoStreamsTest] " + "Please check the o365 credentials");
					return;
				}
			}

			// Positional arguments are separated by spaces and grouped values by "#" or ":": user,
			// encrypted password, minutes#teams flag#marker, reporting name, proxy user#encrypted
			// proxy password, host:port, poor limit, good limit.
			String psCommand = EgInstallInfo.getInstallDir() + "\\lib\\MTMVideoStrems.ps1" +
					" " + O365_user +
					" " + O365Util.O365Encrypt(password) +
					" " + mTimeMins + "#" + isteamsenabled + "#" + rptETimandUPN +
					" " + reportingName +
					" " + proxyUsr + "#" + O365Util.O365Encrypt(proxyPass) +
					" " + proxyHst + ":" + proxyPrt +
					" " + showPoorStrms + " " + showGdStrms;

			// With signed scripts enabled the script path changes but the argument list is built
			// identically.
			if (EgMainAgent.isPSSignedScriptEnabled) {
				psCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/MTMVideoStrems.ps1" +
						" " + O365_user +
						" " + O365Util.O365Encrypt(password) +
						" " + mTimeMins + "#" + isteamsenabled + "#" + rptETimandUPN +
						" " + reportingName +
						" " + proxyUsr + "#" + O365Util.O365Encrypt(proxyPass) +
						" " + proxyHst + ":" + proxyPrt +
						" " + showPoorStrms + " " + showGdStrms;
			}
			String psComand = "powershell.exe \"" + psCommand;
			// The runAs wrapper is used unless one of the three domain values is "none", compared
			// without regard to case.
			if (!domainUser.equalsIgnoreCase("none") && !domainPwd.equalsIgnoreCase("none") && !domainName.equalsIgnoreCase("none"))
				psComand = runAs + " " + "\"-file " + psCommand + "\"";

			// The result is expected as two lists, standard output at index 0 and error output at
			// index 1; any other shape skips processing and adds no measures.
			listOfLists = egUtil.getSyncExecOutputLinesForPSCommand(psComand);
			hshmap = new HashMap();
			if (listOfLists != null && listOfLists.size() == 2) {
				ArrayList errList = (ArrayList) listOfLists.get(1);
				// Error output is only logged; processing still continues with whatever standard
				// output there is.
				if (errList != null && errList.size() > 0)
					this.logToErrorFile("ERROR", entity, "[MTMVideoStreamTest]: Exception occured in powershell script" + errList);
				outputList = (ArrayList) listOfLists.get(0);

				if (outputList == null || outputList.size() == 0) {
					this.logToErrorFile("ERROR", entity, "[MTMVideoStreamTest] " + "outputList == null || outputList.size() == 0");
				}

				String LsStrRepPth = "";
				String CsOutArry = "";
				// Only two tagged lines matter: the path of the CSV report and the "~"-separated
				// summary; if a tag appears more than once, the last line wins.
				for (int linNO = 0; linNO < outputList.size(); linNO++) {
					Object tmpVal = outputList.get(linNO);
					String cmdOut = tmpVal.toString();
					if (cmdOut.startsWith("LastReporting WritePath#")) {
						LsStrRepPth = cmdOut.replace("LastReporting WritePath#", "").trim();
					}
					if (cmdOut.startsWith("StreamsCnt#")) {
						CsOutArry = cmdOut.replace("StreamsCnt#", "").trim();
					}
				}
				// With no report path the empty string is opened, the FileNotFoundException is
				// swallowed inside getMTMVideoObjLst, and an empty list comes back.
				ArrayList list = getMTMVideoObjLst(LsStrRepPth);
				int vdPoStOutLen = 0;
				int vdGsStOutLen = 0;

				// A non-numeric limit throws NumberFormatException here, which the outer catch
				// turns into a logged error with no measures.
				if (!showPoorStrms.equals("all"))
					vdPoStOutLen = Integer.parseInt(showPoorStrms);
				if (!showGdStrms.equals("none") && !showGdStrms.equals("all")) {
					vdGsStOutLen = Integer.parseInt(showGdStrms);
				}

				// When good streams are not shown and the script printed a summary, the averages
				// and counts come from its ten "~"-separated fields instead of the rows, and field
				// 9 becomes the new marker.
				if (showGdStrms.equals("none") && !CsOutArry.equals("")) {
					String[] ArryOut = CsOutArry.split("~");
					VdsCnt = Double.parseDouble(ArryOut[0]);
					VdGsCnt = Double.parseDouble(ArryOut[1]);
					VdsUcCnt = Double.parseDouble(ArryOut[2]);
					AvFecRt = Double.parseDouble(ArryOut[3]);
					AvLocFrmLosPrcnt = Double.parseDouble(ArryOut[4]);
					AvRecFrmRatAvg = Double.parseDouble(ArryOut[5]);
					AvLowFrmRatCllPrcnt = Double.parseDouble(ArryOut[6]);
					AvPktLosRt = Double.parseDouble(ArryOut[7]);
					AvDynCapPrcnt = Double.parseDouble(ArryOut[8]);
					rptETimandUPN = ArryOut[9].trim();
				} else {
					// When the per-row path is used, the carried-over value is built as
					// "endTime#firstUPN#secondUPN" from the first merged row. With no rows it stays
					// as it was.
					if (list.size() > 0) {
						// The list follows Hashtable iteration order rather than file order, so
						// this is whichever merged row that iteration yields first.
						MTMVideoObj vdObj1 = (MTMVideoObj) list.get(0);
						rptETimandUPN = vdObj1.getEndTim() + "#" + vdObj1.getFrstUPN() + "#" + vdObj1.getSecUPN();
					}
					// Each value is added only when it is non-empty and not "NaN", so such rows
					// count as zero but still enter the divisor below.
					for (int i_out = 0; i_out < list.size(); i_out++) {
						MTMVideoObj vdObj = (MTMVideoObj) list.get(i_out);

						String vdStrmCnt = vdObj.getVdStrmCnt();
						String vdUnClsfyStrmCnt = vdObj.getVdUnClsfyStrmCnt();
						String vdAvgFECPLR = vdObj.getVdAvgFECPLR();
						String vdAvgFrmLosPercent = vdObj.getVdAvgFrmLosPercent();
						String vdAvgRvFrmRat = vdObj.getVdAvgRvFrmRat();
						String vdAvgLwFrmRatPrcnt = vdObj.getVdAvgLwFrmRatPrcnt();
						String vdAvgPcktLosRat = vdObj.getVdAvgPcktLosRat();
						String vdAvgDynCapbPrcnt = vdObj.getVdAvgDynCapbPrcnt();
						if (vdStrmCnt != null && !vdStrmCnt.equals("") && !vdStrmCnt.equals("NaN")) {
							VdsCnt += Double.parseDouble(vdStrmCnt);
						}
						if (vdUnClsfyStrmCnt != null && !vdUnClsfyStrmCnt.equals("") && !vdUnClsfyStrmCnt.equals("NaN")) {
							VdsUcCnt += Double.parseDouble(vdUnClsfyStrmCnt);
						}
						if (vdAvgFECPLR != null && !vdAvgFECPLR.equals("") && !vdAvgFECPLR.equals("NaN")) {
							AvFecRt += Double.parseDouble(vdAvgFECPLR);
						}
						if (vdAvgFrmLosPercent != null && !vdAvgFrmLosPercent.equals("") && !vdAvgFrmLosPercent.equals("NaN")) {
							AvLocFrmLosPrcnt += Double.parseDouble(vdAvgFrmLosPercent);
						}
						if (vdAvgRvFrmRat != null && !vdAvgRvFrmRat.equals("") && !vdAvgRvFrmRat.equals("NaN")) {
							AvRecFrmRatAvg += Double.parseDouble(vdAvgRvFrmRat);
						}
						if (vdAvgLwFrmRatPrcnt != null && !vdAvgLwFrmRatPrcnt.equals("") && !vdAvgLwFrmRatPrcnt.equals("NaN")) {
							AvLowFrmRatCllPrcnt += Double.parseDouble(vdAvgLwFrmRatPrcnt);
						}
						if (vdAvgPcktLosRat != null && !vdAvgPcktLosRat.equals("") && !vdAvgPcktLosRat.equals("NaN")) {
							AvPktLosRt += Double.parseDouble(vdAvgPcktLosRat);
						}
						if (vdAvgDynCapbPrcnt != null && !vdAvgDynCapbPrcnt.equals("") && !vdAvgDynCapbPrcnt.equals("NaN")) {
							AvDynCapPrcnt += Double.parseDouble(vdAvgDynCapbPrcnt);
						}
					}
					// The averages are the mean over the rows, as the summary line gives them.
					if (list.size() > 0) {
						AvFecRt = AvFecRt / list.size();
						AvLocFrmLosPrcnt = AvLocFrmLosPrcnt / list.size();
						AvRecFrmRatAvg = AvRecFrmRatAvg / list.size();
						AvLowFrmRatCllPrcnt = AvLowFrmRatCllPrcnt / list.size();
						AvPktLosRt = AvPktLosRt / list.size();
						AvDynCapPrcnt = AvDynCapPrcnt / list.size();
					}

					// Descending by good-stream count, so position j is the row's rank and the
					// top-N check below picks the largest counts.
					Collections.sort(list, new Comparator<MTMVideoObj>() {
						public int compare(final MTMVideoObj object1, final MTMVideoObj object2) {
							return Double.compare(Double.parseDouble(object2.getVdGdStrmCnt()), Double.parseDouble(object1.getVdGdStrmCnt()));
						}
					});

					for (int j = 0; j < list.size(); j++) {
						MTMVideoObj vdObj = (MTMVideoObj) list.get(j);
						String vdGdStrmCnt = vdObj.getVdGdStrmCnt();
						if (vdGdStrmCnt != null && !vdGdStrmCnt.equals("") && !vdGdStrmCnt.equals("NaN")) {
							VdGsCnt += Double.parseDouble(vdGdStrmCnt);
							// Counts of zero are summed but kept out of the detail list by this
							// threshold.
							if (Double.parseDouble(vdGdStrmCnt) > 0.001d) {
								// The T separator becomes a space and the trailing Z is dropped,
								// giving plain date-time text for the detail entries.
								String stTime = vdObj.getStrtTim().replace("T", " ").replace("Z", "");
								String endTime = vdObj.getEndTim().replace("T", " ").replace("Z", "");
								// With a top-N limit, good rows at positions 0 through N - 1 are
								// added, so N = 3 allows up to three rows. With no limit, rows are
								// added only when showGdStrms is "all".
								if (vdGsStOutLen == 0 || j >= vdGsStOutLen) {
									if (showGdStrms.equals("all"))
										vdAllGdAllrt.add(vdObj.getDat() + "~!~" + vdObj.getHr() + "~!~" + vdObj.getFrstIP() + "~!~" + vdObj.getSecIP() + "~!~" + vdObj.getConfID() + "~!~" + vdObj.getVdGdStrmCnt() + "~!~" + vdObj.getFrstUPN() + "~!~" + vdObj.getSecUPN() + "~!~" + stTime + "~!~" + endTime);
								} else {
									vdAllGdAllrt.add(vdObj.getDat() + "~!~" + vdObj.getHr() + "~!~" + vdObj.getFrstIP() + "~!~" + vdObj.getSecIP() + "~!~" + vdObj.getConfID() + "~!~" + vdObj.getVdGdStrmCnt() + "~!~" + vdObj.getFrstUPN() + "~!~" + vdObj.getSecUPN() + "~!~" + stTime + "~!~" + endTime);
								}

							}
						}
					}
				}
				// This sort and the three that follow run on both paths, so the poor counts always
				// come from the rows, even when the summary line supplied the other values.
				Collections.sort(list, new Comparator<MTMVideoObj>() {
					public int compare(final MTMVideoObj object1, final MTMVideoObj object2) {
						return Double.compare(Double.parseDouble(object2.getVdPrStrmCnt()), Double.parseDouble(object1.getVdPrStrmCnt()));
					}
				});

				// Poor-stream detail entries list the count third, then the UPNs, IPs and
				// conference id, unlike the good-stream entries, which put the IPs and conference
				// id first.
				for (int j1 = 0; j1 < list.size(); j1++) {
					MTMVideoObj vdObj1 = (MTMVideoObj) list.get(j1);
					String vdPrStrmCnt = vdObj1.getVdPrStrmCnt();
					if (vdPrStrmCnt != null && !vdPrStrmCnt.equals("") && !vdPrStrmCnt.equals("NaN")) {
						VdsPrCnt += Double.parseDouble(vdPrStrmCnt);
						if (Double.parseDouble(vdPrStrmCnt) > 0.001d) {
							String stTime = vdObj1.getStrtTim().replace("T", " ").replace("Z", "");
							String endTime = vdObj1.getEndTim().replace("T", " ").replace("Z", "");
							// Poor-stream rows use the same limit. With the default of 10, rows
							// at positions 0 through 9 qualify. A limit of 0 means "all" and adds
							// every row over the threshold.
							if (vdPoStOutLen == 0 || j1 < vdPoStOutLen)
								vdAllPrAllrt.add(vdObj1.getDat() + "~!~" + vdObj1.getHr() + "~!~" + vdObj1.getVdPrStrmCnt() + "~!~" + vdObj1.getFrstUPN() + "~!~" + vdObj1.getSecUPN() + "~!~" + vdObj1.getFrstIP() + "~!~" + vdObj1.getSecIP() + "~!~" + vdObj1.getConfID() + "~!~" + stTime + "~!~" + endTime);
						}
					}
				}
				// Poor share in percent: for example 3 poor of 40 streams gives 0.075 * 100 = 7.5.
				double newDbl0 = VdsPrCnt / VdsCnt;
				double newDbl = newDbl0 * 100.0D;

				// Formatting and parsing with the same locale rounds to at most two decimals, so
				// 7.14285 becomes "7.14" and then 7.14, with the formatter's default half-even
				// rounding.
				NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
				formatter.setMaximumFractionDigits(2);
				Double val = newDbl;
				Double Rounded = formatter.parse(formatter.format(val)).doubleValue();
				VdsPrPrsntge = Rounded.doubleValue();


				// Re-sorted by the FEC-related poor count so the top-N limit applies to that
				// count; each of the three poor-reason lists gets its own ranking.
				Collections.sort(list, new Comparator<MTMVideoObj>() {
					public int compare(final MTMVideoObj object1, final MTMVideoObj object2) {
						return Double.compare(Double.parseDouble(object2.getVdPrD2FECPLRCnt()), Double.parseDouble(object1.getVdPrD2FECPLRCnt()));
					}
				});

				for (int j1 = 0; j1 < list.size(); j1++) {
					MTMVideoObj vdObj1 = (MTMVideoObj) list.get(j1);
					String vdPrD2FECPLRCnt1 = vdObj1.getVdPrD2FECPLRCnt();
					if (vdPrD2FECPLRCnt1 != null && !vdPrD2FECPLRCnt1.equals("") && !vdPrD2FECPLRCnt1.equals("NaN")) {
						VdPrD2FECPLRCnt += Double.parseDouble(vdPrD2FECPLRCnt1);
						if (Double.parseDouble(vdPrD2FECPLRCnt1) > 0.001d) {
							String stTime = vdObj1.getStrtTim().replace("T", " ").replace("Z", "");
							String endTime = vdObj1.getEndTim().replace("T", " ").replace("Z", "");
							if (vdPoStOutLen == 0 || j1 < vdPoStOutLen)
								vdFCPrD2Alrt.add(vdObj1.getDat() + "~!~" + vdObj1.getHr() + "~!~" + vdObj1.getVdPrD2FECPLRCnt() + "~!~" + vdObj1.getFrstUPN() + "~!~" + vdObj1.getSecUPN() + "~!~" + vdObj1.getFrstIP() + "~!~" + vdObj1.getSecIP() + "~!~" + vdObj1.getConfID() + "~!~" + stTime + "~!~" + endTime);
						}
					}
				}
				// Same pattern ranked by the frame-loss poor count.
				Collections.sort(list, new Comparator<MTMVideoObj>() {
					public int compare(final MTMVideoObj object1, final MTMVideoObj object2) {
						return Double.compare(Double.parseDouble(object2.getVdPrD2FrmLosPrcntCnt()), Double.parseDouble(object1.getVdPrD2FrmLosPrcntCnt()));
					}
				});

				for (int j2 = 0; j2 < list.size(); j2++) {
					MTMVideoObj vdObj2 = (MTMVideoObj) list.get(j2);

					String vdPrD2FrmLosPrcntCnt1 = vdObj2.getVdPrD2FrmLosPrcntCnt();
					if (vdPrD2FrmLosPrcntCnt1 != null && !vdPrD2FrmLosPrcntCnt1.equals("") && !vdPrD2FrmLosPrcntCnt1.equals("NaN")) {
						VdPrD2FrmLosPrcntCnt += Double.parseDouble(vdPrD2FrmLosPrcntCnt1);
						if (Double.parseDouble(vdPrD2FrmLosPrcntCnt1) > 0.001d) {
							String stTime = vdObj2.getStrtTim().replace("T", " ").replace("Z", "");
							String endTime = vdObj2.getEndTim().replace("T", " ").replace("Z", "");
							if (vdPoStOutLen == 0 || j2 < vdPoStOutLen)
								vdFCLsPrD2Alrt.add(vdObj2.getDat() + "~!~" + vdObj2.getHr() + "~!~" + vdObj2.getVdPrD2FrmLosPrcntCnt() + "~!~" + vdObj2.getFrstUPN() + "~!~" + vdObj2.getSecUPN() + "~!~" + vdObj2.getFrstIP() + "~!~" + vdObj2.getSecIP() + "~!~" + vdObj2.getConfID() + "~!~" + stTime + "~!~" + endTime);
						}
					}
				}
				// Same pattern ranked by the frame-rate poor count.
				Collections.sort(list, new Comparator<MTMVideoObj>() {
					public int compare(final MTMVideoObj object1, final MTMVideoObj object2) {
						return Double.compare(Double.parseDouble(object2.getVdPrD2FrmRatCnt()), Double.parseDouble(object1.getVdPrD2FrmRatCnt()));
					}
				});

				for (int j3 = 0; j3 < list.size(); j3++) {
					MTMVideoObj vdObj3 = (MTMVideoObj) list.get(j3);

					String vdPrD2FrmRatCnt1 = vdObj3.getVdPrD2FrmRatCnt();
					if (vdPrD2FrmRatCnt1 != null && !vdPrD2FrmRatCnt1.equals("") && !vdPrD2FrmRatCnt1.equals("NaN")) {
						VdPrD2FrmRatCnt += Double.parseDouble(vdPrD2FrmRatCnt1);
						if (Double.parseDouble(vdPrD2FrmRatCnt1) > 0.001d) {
							String stTime = vdObj3.getStrtTim().replace("T", " ").replace("Z", "");
							String endTime = vdObj3.getEndTim().replace("T", " ").replace("Z", "");
							if (vdPoStOutLen == 0 || j3 < vdPoStOutLen)
								vdFCRttPrD2Alrt.add(vdObj3.getDat() + "~!~" + vdObj3.getHr() + "~!~" + vdObj3.getVdPrD2FrmRatCnt() + "~!~" + vdObj3.getFrstUPN() + "~!~" + vdObj3.getSecUPN() + "~!~" + vdObj3.getFrstIP() + "~!~" + vdObj3.getSecIP() + "~!~" + vdObj3.getConfID() + "~!~" + stTime + "~!~" + endTime);
						}
					}
				}

				try {
					// The report file is removed once it has been read; a failed delete is ignored
					// and does not affect the measures.
					new File(LsStrRepPth).delete();
				} catch (Exception e) {
				}

				hshmap.put("VideoPoorDueToVideoPostFecplr", vdFCPrD2Alrt);
				hshmap.put("VideoPoorDueToVideoLocalFrameLossPercentageAvg", vdFCLsPrD2Alrt);
				hshmap.put("VideoPoorDueToVideoFrameRateAvg", vdFCRttPrD2Alrt);
				hshmap.put("VideoPoorStreamCount", vdAllPrAllrt);
				hshmap.put("VdoGdStrmCntList", vdAllGdAllrt);

				ArrayList measures = new ArrayList();

				// Fourteen values in a fixed order; moving one changes which slot each value fills
				// in the row passed to addNewMeasure.
				measures.add(Double.valueOf(VdsCnt));
				measures.add(Double.valueOf(VdPrD2FECPLRCnt));
				measures.add(Double.valueOf(VdPrD2FrmLosPrcntCnt));
				measures.add(Double.valueOf(VdPrD2FrmRatCnt));
				measures.add(Double.valueOf(VdsPrCnt));
				measures.add(Double.valueOf(VdGsCnt));
				measures.add(Double.valueOf(VdsUcCnt));
				measures.add(Double.valueOf(VdsPrPrsntge));
				measures.add(Double.valueOf(AvFecRt));
				measures.add(Double.valueOf(AvLocFrmLosPrcnt));
				measures.add(Double.valueOf(AvRecFrmRatAvg));
				measures.add(Double.valueOf(AvLowFrmRatCllPrcnt));
				measures.add(Double.valueOf(AvPktLosRt));
				measures.add(Double.valueOf(AvDynCapPrcnt));
				addNewMeasure(measures);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.logToErrorFile("ERROR", entity, "[MTMVideoStreamTest] " + "[computeMeasures()]" + " Error Occured -- " + e);
		}

	}

	/**
	 * Reads the CSV at filePath, skips the first line, maps columns from the second, and merges
	 * later rows that share end time, conference id and both UPNs; a missing file or a read error
	 * yields whatever was merged so far.
	 */
	private ArrayList<MTMVideoObj> getMTMVideoObjLst(String filePath) {
		BufferedReader input = null;
		String line;
		Hashtable vdoStrms = new Hashtable();
		ArrayList videoStreamObjLst = new ArrayList();
		VideoHeaders headers = null;
		try {
			input = new BufferedReader(new FileReader(filePath));
			int ln = 0;
			while ((line = input.readLine()) != null) {
				// Each line is handled by exactly one of the three ln checks; the ln == 0 check
				// comes last so the first line only advances the counter and is not taken as the
				// header.
				if (ln > 1) {
					// Splitting is on every comma, and the header indexes found by checkHeaders
					// select the columns.
					String[] tknzr = line.split(",");
					MTMVideoObj vdStObjs = new MTMVideoObj();

					String vdFrstUPN = tknzr[headers.First_UPN].replace("\"", "").trim();
					String vdScndUPN = tknzr[headers.Second_UPN].replace("\"", "").trim();
					// Rows where both participants are "-" are dropped before any parsing.
					if ((vdFrstUPN.equals("-")) && (vdScndUPN.equals("-"))) {
						continue;
					}

					String vdstrtTime = tknzr[headers.Start_Time].replace("\"", "").trim();
					String vdendTime = tknzr[headers.End_Time].replace("\"", "").trim();
					String vdDate = tknzr[headers.Date].replace("\"", "").trim();
					String vdHour = tknzr[headers.Hour].replace("\"", "").trim();
					String vdFrstIPAdrs = tknzr[headers.First_IP_Address].replace("\"", "").trim();
					String vdScndIPAdrs = tknzr[headers.Second_IP_Address].replace("\"", "").trim();
					String vdConfId = tknzr[headers.Conference_Id].replace("\"", "").trim();

					String vdStrmCnt = MTMStreamObj.toCount(tknzr[headers.Video_Stream_Count].replace("\"", "").trim());
					String vdprD2FecCnt = MTMStreamObj.toCount(tknzr[headers.Video_Poor_Due_To_VideoPostFecplr_Count].replace("\"", "").trim());
					String vdprD2FrmLosPrcntCnt = MTMStreamObj.toCount(tknzr[headers.Video_Poor_Due_To_VideoLocalFrameLossPercentageAvg_Count].replace("\"", "").trim());
					String vdprD2FrmRatCnt = MTMStreamObj.toCount(tknzr[headers.Video_Poor_Due_To_VideoFrameRateAvg_Count].replace("\"", "").trim());
					String vdPrStrmCnt = MTMStreamObj.toCount(tknzr[headers.Video_Poor_Stream_Count].replace("\"", "").trim());
					String vdGdStrmCnt = MTMStreamObj.toCount(tknzr[headers.Video_Good_Stream_Count].replace("\"", "").trim());
					String vdUnClsfyStrmCnt = MTMStreamObj.toCount(tknzr[headers.Video_Unclassified_Stream_Count].replace("\"", "").trim());

					String vdAvgFECPLR = MTMStreamObj.toCount(tknzr[headers.Avg_Video_Post_FECPLR].replace("\"", "").trim());
					String vdAvgFrmLosPercent = MTMStreamObj.toCount(tknzr[headers.Avg_Video_Local_Frame_Loss_Percentage].replace("\"", "").trim());
					String vdAvgRvFrmRat = MTMStreamObj.toCount(tknzr[headers.Avg_Video_Recv_Frame_Rate_Average].replace("\"", "").trim());
					String vdAvgLwFrmRatPrcnt = MTMStreamObj.toCount(tknzr[headers.Avg_Video_Low_Frame_Rate_Call_Percent].replace("\"", "").trim());
					String vdAvgPcktLosRat = MTMStreamObj.toCount(tknzr[headers.Avg_Video_Packet_Loss_Rate].replace("\"", "").trim());
					String vdAvgFrmRat = MTMStreamObj.toCount(tknzr[headers.Avg_Video_Frame_Rate].replace("\"", "").trim());
					String vdAvgDynCapbPrcnt = MTMStreamObj.toCount(tknzr[headers.Avg_Video_Dynamic_Capability_Percent].replace("\"", "").trim());

					vdStObjs.setStrtTim(vdstrtTime);
					vdStObjs.setEndTim(vdendTime);
					vdStObjs.setDat(vdDate);
					vdStObjs.setHr(vdHour);
					vdStObjs.setFrstIP(vdFrstIPAdrs);
					vdStObjs.setSecIP(vdScndIPAdrs);
					vdStObjs.setConfID(vdConfId);
					vdStObjs.setFrstUPN(vdFrstUPN);
					vdStObjs.setSecUPN(vdScndUPN);

					vdStObjs.setVdStrmCnt(vdStrmCnt);
					vdStObjs.setVdPrD2FECPLRCnt(vdprD2FecCnt);
					vdStObjs.setVdPrD2FrmLosPrcntCnt(vdprD2FrmLosPrcntCnt);
					vdStObjs.setVdPrD2FrmRatCnt(vdprD2FrmRatCnt);
					vdStObjs.setVdPrStrmCnt(vdPrStrmCnt);
					vdStObjs.setVdGdStrmCnt(vdGdStrmCnt);
					vdStObjs.setVdUnClsfyStrmCnt(vdUnClsfyStrmCnt);

					vdStObjs.setVdAvgFECPLR(vdAvgFECPLR);
					vdStObjs.setVdAvgFrmLosPercent(vdAvgFrmLosPercent);
					vdStObjs.setVdAvgRvFrmRat(vdAvgRvFrmRat);
					vdStObjs.setVdAvgLwFrmRatPrcnt(vdAvgLwFrmRatPrcnt);
					vdStObjs.setVdAvgPcktLosRat(vdAvgPcktLosRat);
					vdStObjs.setVdAvgFrmRat(vdAvgFrmRat);
					vdStObjs.setVdAvgDynCapbPrcnt(vdAvgDynCapbPrcnt);

					// Rows with the same end time, conference and participants are merged by summing their values
					String key = tknzr[headers.End_Time].replace("\"", "").trim() + "~" + tknzr[headers.Conference_Id].replace("\"", "").trim() + "~" + tknzr[headers.First_UPN].replace("\"", "").trim() + "~" + tknzr[headers.Second_UPN].replace("\"", "").trim();
					if (vdoStrms.containsKey(key)) {
						// The merged object stays in the Hashtable and its string fields are
						// updated in place, so each further duplicate adds onto the running
						// totals.
						MTMVideoObj vdOF = (MTMVideoObj) vdoStrms.get(key);

						String ncVdStrmCnt = tknzr[headers.Video_Stream_Count].replace("\"", "").trim();
						// When rows are merged, counts are added as ints, so the stored value must
						// parse as an int. An empty or "NaN" value counts as 0. The Avg_
						// columns below are summed rather than averaged, so 1.5 and 2.5 merge to
						// 4.0.
						int nVdStrmCnt = Integer.parseInt(vdOF.getVdStrmCnt());
						// For example, a stored count of "3" and a new cell of "2" leave "5"; a
						// new cell of "NaN" adds 0.
						int vdStrmCntI = Integer.parseInt((ncVdStrmCnt == null) || (ncVdStrmCnt.equals("")) || (ncVdStrmCnt.equals("NaN")) ? "0" : ncVdStrmCnt);
						vdOF.setVdStrmCnt(String.valueOf(nVdStrmCnt + vdStrmCntI));

						String nVdPrD2FECPLRCnt = tknzr[headers.Video_Poor_Due_To_VideoPostFecplr_Count].replace("\"", "").trim();
						int vdrD2FecCntI = Integer.parseInt(vdOF.getVdPrD2FECPLRCnt());
						int nVdPrD2FECPLRCntI = Integer.parseInt((nVdPrD2FECPLRCnt == null) || (nVdPrD2FECPLRCnt.equals("")) || (nVdPrD2FECPLRCnt.equals("NaN")) ? "0" : nVdPrD2FECPLRCnt);
						vdOF.setVdPrD2FECPLRCnt(String.valueOf(vdrD2FecCntI + nVdPrD2FECPLRCntI));

						String nVdPrD2FrmLosPrcntCnt = tknzr[headers.Video_Poor_Due_To_VideoLocalFrameLossPercentageAvg_Count].replace("\"", "").trim();
						int vdprD2FrmLosPrcntCntI = Integer.parseInt(vdOF.getVdPrD2FrmLosPrcntCnt());
						int nVdPrD2FrmLosPrcntCntI = Integer.parseInt((nVdPrD2FrmLosPrcntCnt == null) || (nVdPrD2FrmLosPrcntCnt.equals("")) || (nVdPrD2FrmLosPrcntCnt.equals("NaN")) ? "0" : nVdPrD2FrmLosPrcntCnt);
						vdOF.setVdPrD2FrmLosPrcntCnt(String.valueOf(vdprD2FrmLosPrcntCntI + nVdPrD2FrmLosPrcntCntI));

						String nVdPrD2FrmRatCnt = tknzr[headers.Video_Poor_Due_To_VideoFrameRateAvg_Count].replace("\"", "").trim();
						int nvdprD2FrmRatCntI = Integer.parseInt(vdOF.getVdPrD2FrmRatCnt());
						int nVdPrD2FrmRatCntI = Integer.parseInt((nVdPrD2FrmRatCnt == null) || (nVdPrD2FrmRatCnt.equals("")) || (nVdPrD2FrmRatCnt.equals("NaN")) ? "0" : nVdPrD2FrmRatCnt);
						vdOF.setVdPrD2FrmRatCnt(String.valueOf(nvdprD2FrmRatCntI + nVdPrD2FrmRatCntI));

						String ncVdPrStrmCnt = tknzr[headers.Video_Poor_Stream_Count].replace("\"", "").trim();
						int vdPrStrmCntI = Integer.parseInt(vdOF.getVdPrStrmCnt());
						int cVdPrStrmCntI = Integer.parseInt((ncVdPrStrmCnt == null) || (ncVdPrStrmCnt.equals("")) || (ncVdPrStrmCnt.equals("NaN")) ? "0" : ncVdPrStrmCnt);
						vdOF.setVdPrStrmCnt(String.valueOf(vdPrStrmCntI + cVdPrStrmCntI));

						String ncVdGdStrmCnt = tknzr[headers.Video_Good_Stream_Count].replace("\"", "").trim();
						int vdGdStrmCntI = Integer.parseInt(vdOF.getVdGdStrmCnt());
						int cVdGdStrmCntI = Integer.parseInt((ncVdGdStrmCnt == null) || (ncVdGdStrmCnt.equals("")) || (ncVdGdStrmCnt.equals("NaN")) ? "0" : ncVdGdStrmCnt);
						vdOF.setVdGdStrmCnt(String.valueOf(vdGdStrmCntI + cVdGdStrmCntI));

						String nVdUnClsfyStrmCnt = tknzr[headers.Video_Unclassified_Stream_Count].replace("\"", "").trim();
						int vdUnClsfyStrmCntI = Integer.parseInt(vdOF.getVdUnClsfyStrmCnt());
						int nVdUnClsfyStrmCntI = Integer.parseInt((nVdUnClsfyStrmCnt == null) || (nVdUnClsfyStrmCnt.equals("")) || (nVdUnClsfyStrmCnt.equals("NaN")) ? "0" : nVdUnClsfyStrmCnt);
						vdOF.setVdUnClsfyStrmCnt(String.valueOf(vdUnClsfyStrmCntI + nVdUnClsfyStrmCntI));

						String ncVdAvgFECPLR = tknzr[headers.Avg_Video_Post_FECPLR].replace("\"", "").trim();
						double vdFECPLRI = Double.parseDouble(vdOF.getVdAvgFECPLR());
						double cVdFECPLRI = Double.parseDouble((ncVdAvgFECPLR == null) || (ncVdAvgFECPLR.equals("")) || (ncVdAvgFECPLR.equals("NaN")) ? "0.0" : ncVdAvgFECPLR);
						vdOF.setVdAvgFECPLR(String.valueOf(vdFECPLRI + cVdFECPLRI));

						String ncVdAvgFrmLosPercent = tknzr[headers.Avg_Video_Local_Frame_Loss_Percentage].replace("\"", "").trim();
						double vdFrmLosPercentI = Double.parseDouble(vdOF.getVdAvgFrmLosPercent());
						double cVdFrmLosPercentI = Double.parseDouble((ncVdAvgFrmLosPercent == null) || (ncVdAvgFrmLosPercent.equals("")) || (ncVdAvgFrmLosPercent.equals("NaN")) ? "0.0" : ncVdAvgFrmLosPercent);
						vdOF.setVdAvgFrmLosPercent(String.valueOf(vdFrmLosPercentI + cVdFrmLosPercentI));

						String ncVdAvgRvFrmRat = tknzr[headers.Avg_Video_Recv_Frame_Rate_Average].replace("\"", "").trim();
						double vdAvgRvFrmRatI = Double.parseDouble(vdOF.getVdAvgRvFrmRat());
						double cVdAvgRvFrmRatI = Double.parseDouble((ncVdAvgRvFrmRat == null) || (ncVdAvgRvFrmRat.equals("")) || (ncVdAvgRvFrmRat.equals("NaN")) ? "0.0" : ncVdAvgRvFrmRat);
						vdOF.setVdAvgRvFrmRat(String.valueOf(vdAvgRvFrmRatI + cVdAvgRvFrmRatI));

						String ncVdAvgLwFrmRatPrcnt = tknzr[headers.Avg_Video_Low_Frame_Rate_Call_Percent].replace("\"", "").trim();
						double vdAvgLwFrmRatPrcntI = Double.parseDouble(vdOF.getVdAvgLwFrmRatPrcnt());
						double cvdAvgLwFrmRatPrcntI = Double.parseDouble((ncVdAvgLwFrmRatPrcnt == null) || (ncVdAvgLwFrmRatPrcnt.equals("")) || (ncVdAvgLwFrmRatPrcnt.equals("NaN")) ? "0.0" : ncVdAvgLwFrmRatPrcnt);
						vdOF.setVdAvgLwFrmRatPrcnt(String.valueOf(vdAvgLwFrmRatPrcntI + cvdAvgLwFrmRatPrcntI));

						String ncVdAvgPcktLosRat = tknzr[headers.Avg_Video_Packet_Loss_Rate].replace("\"", "").trim();
						double vdAvgPcktLosRatI = Double.parseDouble(vdOF.getVdAvgPcktLosRat());
						double cVdAvgPcktLosRatI = Double.parseDouble((ncVdAvgPcktLosRat == null) || (ncVdAvgPcktLosRat.equals("")) || (ncVdAvgPcktLosRat.equals("NaN")) ? "0.0" : ncVdAvgPcktLosRat);
						vdOF.setVdAvgPcktLosRat(String.valueOf(vdAvgPcktLosRatI + cVdAvgPcktLosRatI));

						String ncVdAvgDynCapbPrcnt = tknzr[headers.Avg_Video_Dynamic_Capability_Percent].replace("\"", "").trim();
						double vdAvgDynCapbPrcntI = Double.parseDouble(vdOF.getVdAvgDynCapbPrcnt());
						double cVdAvgDynCapbPrcntI = Double.parseDouble((ncVdAvgDynCapbPrcnt == null) || (ncVdAvgDynCapbPrcnt.equals("")) || (ncVdAvgDynCapbPrcnt.equals("NaN")) ? "0.0" : ncVdAvgDynCapbPrcnt);
						vdOF.setVdAvgDynCapbPrcnt(String.valueOf(vdAvgDynCapbPrcntI + cVdAvgDynCapbPrcntI));
						// The put replaces the entry with the same object, so the table size does
						// not change on a merge.
						vdoStrms.put(key, vdOF);
					} else {
						// The first row seen for a key becomes the object that later duplicates
						// are added into.
						vdoStrms.put(key, vdStObjs);
					}
				}

				// The first line is skipped, the second holds the column headers
				if (ln == 1) {
					// Quotes are removed and spaces turned into underscores, so a column "Video
					// Stream Count" matches a field named Video_Stream_Count.
					String[] headerArr = line.split(",");
					for (int i = 0; i < headerArr.length; i++) {
						headerArr[i] = headerArr[i].replace("\"", "").trim();
						headerArr[i] = headerArr[i].replace(" ", "_");
					}
					// The counter moves to 2 here, and every following line then takes the data
					// branch.
					headers = checkHeaders(headerArr);
					ln++;
				}
				if (ln == 0) {
					ln++;
				}
			}
			input.close();
		} catch (FileNotFoundException fnf) {
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("[MTMVideoStreamsTest] [getMTMVideoObjLst()] Exception occured -- " + e);
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
			}
		}

		// Entry order comes from the Hashtable, not from the file, which is why computeMeasures
		// sorts the list before ranking.
		Set<Map.Entry<String, MTMVideoObj>> set = vdoStrms.entrySet();

		for (Map.Entry me : set) {
			videoStreamObjLst.add((MTMVideoObj) me.getValue());
		}

		return videoStreamObjLst;
	}

	// Maps each header column name to its index by setting the matching VideoHeaders field
	private VideoHeaders checkHeaders(String[] split) {
		// Every column is compared with every declared field; a column with no matching field is
		// ignored.
		VideoHeaders headers = new VideoHeaders();
		try {
			Field[] fields = VideoHeaders.class.getDeclaredFields();
			for (int i = 0; i < split.length; i++) {
				for (Field field : fields) {
					// If two columns carry the same name, the later index overwrites the earlier
					// one because columns are visited in order.
					if (field.getName().equals(split[i])) {
						field.setInt(headers, i);
					}
				}
			}
		} catch (IllegalAccessException e) {
			// An access failure is only printed, and the object is returned with whatever indexes
			// were set before it.
			System.err.println("[MTMVideoStreamsTest] [checkHeaders()] Exception occured -- " + e);
		}

		return headers;
	}
}
