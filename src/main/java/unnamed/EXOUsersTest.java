/*
 * Runs a PowerShell script that reports Exchange Online user statistics, parses its tagged output
 * lines and records one set of nine values per run. The constructor reads the thresholds and proxy
 * settings once, filling in defaults for missing values. Each computeMeasures call first resolves
 * the tenant domain if it is still unknown. It then calls freeTest to reset the per-run lists,
 * builds the command line and runs it. It sorts each output line by its prefix into counters and
 * detail lists, and finally passes the counts to addNewMeasure. The lists and the admin table stay
 * package-visible after the run.
 */
package unnamed;

import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EXOUsersTest extends EXOBaseTest {
    String Active_Period;
    String InActive_Period;
    String PassWord_Expire_Period;
    String proxyUsr = "";
    String proxyPass = "";
    EgUtilities egUtil = EgUtilities.createInstance();
    O365Util util = O365Util.getInstance();

    public static void main(String[] args) {
        EXOUsersTest o = new EXOUsersTest(args);
        o.computeMeasures(new Hashtable());
    }

    /**
     * Reads the three day thresholds, the proxy credentials and the top-N value from the test
     * parameters. A null or blank value falls back to a default, and for the thresholds an error
     * is also logged.
     */
    public EXOUsersTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        needAgentlessDD = true;
        O365_domain = "";
        String active = getValueForParam("Active_Period");
        if (active != null && active.trim().length() > 0) {
            Active_Period = active;
        } else {
            logToErrorFile("ERROR", entity, "Please configure Exchange Active period in test config page by default Active period is 2 days");
            // Thresholds are kept as strings because they are only concatenated into the script
            // arguments, never compared numerically here.
            Active_Period = "2";
        }
        String inActive = getValueForParam("InActive_Period");
        if (inActive != null && inActive.trim().length() > 0) {
            InActive_Period = inActive;
        } else {
            InActive_Period = "15";
            logToErrorFile("ERROR", entity, "Please configure Exchange InActive period in test config page by default InActive period is 15 days");
        }
        String passwordExp = getValueForParam("PassWord_Expire_Period");
        if (passwordExp != null && passwordExp.trim().length() > 0) {
            PassWord_Expire_Period = passwordExp;
        } else {
            PassWord_Expire_Period = "5";
            logToErrorFile("ERROR", entity, "Please configure Exchange PassWord Expire period in test config page by default Expire period is 5 days");
        }

        String pUsr = getValueForParam("Proxy_User_Name");
        if(pUsr != null && pUsr.trim().length() > 0) {
            proxyUsr = pUsr;
        }

        String pPass = getValueForParam("Proxy_Password");
        if(pPass != null && pPass.trim().length() > 0) {
            proxyPass = pPass;
        }

        // Sent as the last script argument; a missing or blank value becomes "10".
        rptTopNDD = getValueForParam("Report_Top_n_DD");
		if(rptTopNDD==null || rptTopNDD.trim().isEmpty()) {
			rptTopNDD = "10";
		}
    }

    @Override
    public void computeMeasures(Hashtable hashTable) {
        try {
            // The domain is looked up only while O365_domain is empty, so after one successful
            // lookup later runs reuse it; an empty result ends the run before any measure is
            // added.
            if(O365_domain == null || O365_domain.equals(""))
            {
                O365_domain = util.getInitialDomain(xchngUserName,xchngPwd, domainUser, domainPwd, domainName, proxyUsr, proxyPass, proxyHst, proxyPrt);
                if(O365_domain.length() == 0)
                {
                    logToErrorFile("ERROR",entity,"EXOUsersTest - Please check the o365 credentials");
                    return;
                }
            }
            // Resets the detail lists and admin table so values from the previous run do not pile
            // up in this run's counts.
            freeTest();

            IniFile iniFile = new IniFile(egInstallPath + "/agent/config/eg_tests.ini");
            String excludemailboxes = iniFile.getValue("MSExchangeOnline_params", "ToBeExcluded_mailboxes");
            String whereCondition = " ";
            // The exclusion list from eg_tests.ini is turned into one argument. For example "a
            // b,c" becomes "a b|c" here and then "a_b|c" below. With no entry the single space
            // becomes "_", so the field is never empty and holds no space that would split the
            // arguments.
            if (excludemailboxes != null && excludemailboxes.length() > 0) {
                excludemailboxes = excludemailboxes.replace(",", "|");
                whereCondition = excludemailboxes;
            }
            whereCondition = whereCondition.replace(" ", "_");

            getMailBoxBasedCSV();

            // Arguments are separated by spaces and grouped by '#'. In order: the reporting name,
            // the user name, the encoded password, then "proxyUser#encodedProxyPass", then
            // "active#inactive#expire#exclusions#host:port", then the top-N value. The quote after
            // .ps1 closes the one opened in executionString.
            String scriptFileName = EgInstallInfo.getInstallDir() + "\\lib\\EXOCasMailBox.ps1\" " + reportingName + " " + xchngUserName + " " + O365Util.O365Encrypt(xchngPwd) + " " + proxyUsr + "#" + O365Util.O365Encrypt(proxyPass) + " " + Active_Period + "#" + InActive_Period + "#" + PassWord_Expire_Period + "#" + whereCondition + "#" + proxyHst + ":" + proxyPrt + " " + rptTopNDD;
            // When signed scripts are enabled, the same arguments are used with the script taken
            // from the PSSignedScripts folder.
            if(EgMainAgent.isPSSignedScriptEnabled) {
                scriptFileName = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/EXOCasMailBox.ps1\" " + reportingName + " " + xchngUserName + " " + O365Util.O365Encrypt(xchngPwd) + " " + proxyUsr + "#" + O365Util.O365Encrypt(proxyPass) + " " + Active_Period + "#" + InActive_Period + "#" + PassWord_Expire_Period + "#" + whereCondition + "#" + proxyHst + ":" + proxyPrt + " " + rptTopNDD;
            }

            String executionString = "powershell.exe \"" + scriptFileName;
            // Only when domain user, password and name are all set to something other than "none"
            // is the script wrapped in the runAs command with -file; otherwise powershell.exe is
            // called directly.
            if (!domainUser.equalsIgnoreCase("none") && !domainPwd.equalsIgnoreCase("none") && !domainName.equalsIgnoreCase("none")) {
                executionString = runAs + " \"-file " + scriptFileName + "\"";
            }
            /*
             * Execute the Process and fetch output.
             */
            ArrayList Activelist = egUtil.getSyncExecOutputLinesForPSCommand(executionString);
            // The result must hold exactly two lists, standard output at index 0 and errors at
            // index 1; any other shape ends the run with no measure.
            if (Activelist == null || Activelist.size() != 2) {
                return;
            }
            ArrayList errorList = (ArrayList) Activelist.get(1);
            // Script errors are only printed; parsing still goes ahead with whatever output lines
            // came back.
            if (errorList != null && errorList.size() > 0)
                System.err.println("[EXOUsersTest]: Error occured in powershell script " + errorList);

            ArrayList outputList = (ArrayList) Activelist.get(0);
            if (outputList == null || outputList.size() == 0) {
                System.out.println("[EXOUsersTest]: No Active Sync information found");
                return;
            }

            double syncUsers = 0, syncUsersOther = 0;
            double usersCount = 0, usersCountSecond = 0, usersCountThird = 0;
            double unusedValue = Double.valueOf("-5");

            for (int lineIndex = 0; lineIndex < outputList.size(); lineIndex++) {
                String line = outputList.get(lineIndex).toString().trim();

                // A ReadFile line names comma-separated data files. Each file that is at least one
                // measure period old is logged with its age, which is counted in measure periods
                // and derived from measurePeriod in seconds.
                if(line.startsWith("ReadFile:")) {
                    line = line.substring("ReadFile:".length());
                    ArrayList files = util.mytokens(line, ",");
                    if(files != null && files.size() > 0) {
                        for (int i = 0; i < files.size(); i++) {
                            int time = util.HowOldIsLatestFile(files.get(i).toString(), (int) measurePeriod / 1000);
                            if(time > 0)
                                logToErrorFile("INFO", entity, "[" + reportingName + "] Reading data from " + line + " and the data is " + time + " measurement old");
                        }
                    }
                }

                // Each branch below cuts its prefix off line, so later prefix tests in the same
                // pass see only the remainder.
                if (line != null && line.length() > 0) {
                    String emailID;
                    // Expects two '#'-separated numbers. Fewer tokens make nextToken throw, and
                    // the outer catch then drops the whole run without adding a measure.
                    if (line.startsWith("SyncUsers")) {
                        line = line.substring("SyncUsers".length());
                        StringTokenizer dataLine = new StringTokenizer(line, "#");
                        String users = dataLine.nextToken().trim();
                        String otherusers = dataLine.nextToken().trim();
                        syncUsers = util.toDouble(users);
                        syncUsersOther = util.toDouble(otherusers);
                    }
                    if (line.startsWith("DDSyncUsers")) {
                        line = line.substring("DDSyncUsers".length()).trim();
                        Non_ActiveSync.add(line);
                    }
                    if (line.startsWith("DDActiveSyncUsers")) {
                        line = line.substring("DDActiveSyncUsers".length()).trim();
                        ActiveSync.add(line);
                    }
                    if (line.startsWith("SendAs")) {
                        line = line.substring("SendAs".length() + 1);
                        SendasPerm.add(line.trim());
                    }
                    if (line.startsWith("SendOnBehalf")) {
                        line = line.substring("SendOnBehalf".length() + 1);
                        SendOnBhlfPerm.add(line.trim());
                    }
                    // Lines look like "DDAdminUsers <email>!<value>". A repeated email gets its
                    // values joined: "x!A" then "x!B" leaves x mapped to "A, B". The measure
                    // therefore counts distinct emails, not lines.
                    if (line.startsWith("DDAdminUsers")) {
                        line = line.substring("DDAdminUsers".length());
                        StringTokenizer dataLine = new StringTokenizer(line, "!");
                        String emailID1 = dataLine.nextToken().trim();
                        String value = dataLine.nextToken().trim();
                        if (UsrAdmn.containsKey(emailID1)) {
                            String exist = (String) UsrAdmn.get(emailID1);
                            UsrAdmn.put(emailID1, exist + ", " + value);
                        } else {
                            UsrAdmn.put(emailID1, value);
                        }
                    }
                    // Three '~'-separated numbers feed the sixth, seventh and eighth measures, in
                    // that order.
                    if (line.startsWith("UsersCount~")) {
                        line = line.substring("UsersCount~".length());
                        StringTokenizer dataLine = new StringTokenizer(line, "~");
                        String users = dataLine.nextToken().trim();
                        String NDRusers = dataLine.nextToken().trim();
                        String deletedUsers = dataLine.nextToken().trim();
                        usersCount = util.toDouble(users);
                        usersCountSecond = util.toDouble(NDRusers);
                        usersCountThird = util.toDouble(deletedUsers);
                    }
                    if (line.startsWith("Inactive users~")) {
                        line = line.substring("Inactive users~".length());
                        InActvUser.add(line.trim());
                    }
                    if (line.startsWith("NeverLoggedIn~")) {
                        line = line.substring("NeverLoggedIn~".length());
                        NvrLogUser.add(line.trim());
                    }
                    if (line.startsWith("userpassexpire~")) {
                        emailID = line.substring("userpassexpire~".length());
                        PassExpUser.add(emailID.trim());
                    }
                }
            }

            //get counts of DD
            double notLogonDd = PassExpUser.size() == 0 ?  -5d :  PassExpUser.size();
            // The order of the nine values must match the measure definitions. The password-expiry
            // count goes last and is -5 when no userpassexpire lines arrived.
            ArrayList vList2 = new ArrayList();
            vList2.add(new Double(syncUsers));
            vList2.add(new Double(syncUsersOther));
            vList2.add(new Double(SendasPerm.size()));
            vList2.add(new Double(SendOnBhlfPerm.size()));
            vList2.add(new Double(UsrAdmn.size()));
            vList2.add(new Double(usersCount));
            vList2.add(new Double(usersCountSecond));
            vList2.add(new Double(usersCountThird));
            vList2.add(new Double(notLogonDd));
            addNewMeasure(vList2);
        } catch (Exception e) {
            // Any parsing or execution failure is logged and the run ends without a measure.
            e.printStackTrace();
            logToErrorFile("ERROR", entity, "Error Occured in EXOUsersTest " + e);
        }
    }

    @Override
    public void freeTest()
    {
        ActiveSync = new ArrayList();
        Non_ActiveSync = new ArrayList();
        SendasPerm = new ArrayList();
        SendOnBhlfPerm = new ArrayList();
        InActvUser = new ArrayList();
        NvrLogUser = new ArrayList();
        PassExpUser = new ArrayList();
        UsrAdmn = new Hashtable();
    }

    /**
     * Filled by computeMeasures from the script output and replaced by freeTest at the start of
     * each run.
     */
    String O365_domain = "";
    ArrayList SendasPerm = new ArrayList();
    ArrayList SendOnBhlfPerm = new ArrayList();
    ArrayList ActiveSync = new ArrayList();
    ArrayList Non_ActiveSync = new ArrayList();
    ArrayList InActvUser = new ArrayList();
    ArrayList NvrLogUser = new ArrayList();
    ArrayList PassExpUser = new ArrayList();
    Hashtable UsrAdmn = new Hashtable();
    String rptTopNDD = "";
}
