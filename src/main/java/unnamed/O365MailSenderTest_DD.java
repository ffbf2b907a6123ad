/*
 * Builds the detail lines for the send-availability measure. It reads ddList from the given sender
 * test and writes one line per map, with tag, sender, recipient, sent time, status and failure
 * reason joined by fieldSep, then uploads the lines even when there are none.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class O365MailSenderTest_DD extends EgTest_DD
{
	public O365MailSenderTest_DD (String entity)
	{
		super (entity);
	}
	
	public void Send_avail_dd
	(String methodName, String measureName, String targetHost, String reportingName, String portNo,
		String siteName, String info, String msmtHost, String msmtTime,
		String state, EgTest test)
	{
		O365MailSenderTest objClass = (O365MailSenderTest) test;
		
		List<Map> ddList = objClass.ddList;
		if (ddList != null && ddList.size() > 0) {
			for (Map hm : ddList) {
				
				String addDetail = 
						hm.get("tagName") + fieldSep +
						hm.get("senderEml") + fieldSep +
						hm.get("recipientEml") + fieldSep +
						hm.get("sentTime") + fieldSep +
						hm.get("status") + fieldSep +
						hm.get("failedReason");
				addLine (addDetail);
			}
		}
        
		uploadResults (methodName, measureName, reportingName, portNo, siteName,
				info, msmtHost, msmtTime, state);
	}
}
