/*
 * Builds the detail lines for the receive-availability measure. It reads ddList from the given
 * test and writes one line per map, with tag, sender, recipient, sent time, received time and
 * failure reason joined by fieldSep, then uploads the lines.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class O365MailRecverTest_DD extends EgTest_DD
{
	public O365MailRecverTest_DD (String entity)
	{
		super (entity);
	}
	
	public void Rcvd_avail_dd
	(String methodName, String measureName, String targetHost, String reportingName, String portNo,
		String siteName, String info, String msmtHost, String msmtTime,
		String state, EgTest test)
	{
		// The test must be an O365MailRecverTest, or the cast throws.
		O365MailRecverTest objClass = (O365MailRecverTest) test;

		List<Map> ddList = objClass.ddList;
		if (ddList != null && ddList.size() > 0) {
			for (Map hm : ddList) {
				
				String addDetail = 
						hm.get("tagName") + fieldSep +
						hm.get("senderEml") + fieldSep +
						hm.get("recipientEml") + fieldSep +
						hm.get("sentTime") + fieldSep +
						hm.get("receivedTime") + fieldSep +
						hm.get("failedReason");
				addLine (addDetail);
			}
		}
		
		uploadResults (methodName, measureName, reportingName, portNo, siteName,
				info, msmtHost, msmtTime, state);
	}
}
