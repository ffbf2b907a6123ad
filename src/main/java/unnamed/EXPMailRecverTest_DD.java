/*
 * Builds the detail rows for the receive test. Each map in the test's ddList becomes one line of
 * six fields joined by fieldSep, and the results are uploaded even when the list is empty or null.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class EXPMailRecverTest_DD extends EgTest_DD {
    public EXPMailRecverTest_DD(String entity) {
        super(entity);
    }

    public void Rcvd_avail_dd(String methodName, String callerMeName, String reportingCIType, String reportingName, String reportingCIPort, String ciSiteName, String ciMapName, String msmtHost, String msmtTime, String account, EgTest egTest) {

        EXPMailRecverTest rcvgredi = (EXPMailRecverTest) egTest;
        List<Map> ddList =  rcvgredi.ddList;

        if(ddList!=null && ddList.size()>0){
            for(Map msgmap : ddList){
                // A key missing from a map appears as the text "null" in the joined line.
                String msgLine = msgmap.get("tagName") +fieldSep+msgmap.get("senderEml")+fieldSep+msgmap.get("recipientEml")+fieldSep+msgmap.get("sentTime")+fieldSep+msgmap.get("receivedTime")+fieldSep+msgmap.get("failedReason");
                //mailName, sendEmail, receiveEmail, sentTime, receivedtime, failedreason
                addLine(msgLine);
            }
        }

        uploadResults(methodName, callerMeName, reportingName, reportingCIPort, ciSiteName, ciMapName, msmtHost, msmtTime, account);
    }
}
