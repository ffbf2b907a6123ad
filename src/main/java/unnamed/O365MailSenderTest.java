package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/* O365MailSenderTest Eg test performs the following:
 * 	1) Runs a MailHelper that signs in into the sender mail account
 *     (specified in the test configuration)
 *  2) sends emails to the recipient email id specified in the configuration
 *  3) The measured values are reported to the Eg server
 * 
 */

public class O365MailSenderTest 
                        extends GenericTest
{
	private String tagName = "";
	private String senderEml = "";
	private String senderPwd = "";
	private String recipientEml = "";
	private String senderDomain = "";
	private int noOfEml = 0;

	public boolean availability;
	public int failedCount;
	public List<Long> msgSentTimeList;
	public List<Map> ddList;
	
	public long authTime; 
	public boolean authStatus;
	
	private DecimalFormat df = new DecimalFormat ("0.00", DecimalFormatSymbols.getInstance (Locale.US));
	
	public O365MailSenderTest (String []args)
	{
		super (args);
		setMeasureCount (measureCount);
		tagName = getValueForParam("Mail_Tag");
		if(tagName != null)
			tagName = tagName.trim();
		
		senderEml = getValueForParam("O365_Sender");
		senderPwd = getValueForParam("O365_Sender_Password");
		recipientEml = getValueForParam("O365_Receiver");
		senderDomain = getValueForParam("WebService_URL");
		// number_of_messages must be an integer string, or parseInt throws NumberFormatException.
		noOfEml = Integer.parseInt(getValueForParam("number_of_messages"));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void computeMeasures (Hashtable attrHash){
		
		MailHelper mHelper = new MailHelper (reportingName, tagName,
				senderEml, senderPwd, recipientEml, senderDomain, noOfEml, true, 
				false, null);
		
		checkForTimeout(mHelper);
		
		// If every message failed, the test reports unavailable even when the helper set
		// availability.
		if(noOfEml == failedCount) {
			availability = false;
		} 
		double isAvail = availability ? new Double(100) : new Double(0); 
		// -5 marks "no value" when the test is unavailable.
		double avgMailSentTime = availability ? toSeconds(calculateAvgTime()) : -5;
 		
		double authSuccess = authStatus ? new Double(1) : new Double(0); 
		double authSec = authStatus ? toSeconds(authTime) : -5;
	    
		List <Double> data = new ArrayList<Double>();
		// The values are positional, so keep this order when adding or removing a measure.
		data.add(authSuccess);
		data.add(authSec);
		data.add (isAvail);
		//sent messages
		data.add (new Double(msgSentTimeList.size()));
		//failed messages
		data.add (new Double(failedCount));
		data.add (avgMailSentTime);
		
		// The list is reversed in place. It is the same list the helper holds, so the detail lines
		// come out in the opposite order to the helper's.
		if(ddList.size() > 1) {
			Collections.reverse(ddList);
		}
		
		addNewMeasure (tagName, data);
	}
	
	private void checkForTimeout (MailHelper mHelper){
		
		long elapsedTime = 0, remainingTime, deltaTime;
		deltaTime = 250L; //default time to sleep
		
        int count = 0;

        // Timeout is taken in seconds and converted to ms.
        long measureTimeOutm = timeout * 1000L;

        Thread mThread = Thread.currentThread();
        long enterTime = System.currentTimeMillis();
        long enterTime2 = enterTime;
		try {
			while (true){
				Thread.sleep (deltaTime); //smaller delay 
			    if (mHelper.done){
					availability = mHelper.availability;
					failedCount = mHelper.failedCount;
					msgSentTimeList = mHelper.msgSentTimeList;
					ddList = mHelper.ddList;
					authStatus = mHelper.authStatus;
					authTime = mHelper.authTime;
					
					return; //came back in time
				}				
				// Every 5th pass elapsed time is read from the clock again, which corrects drift
				// from summing the sleeps.
				if ((++count) >= 5) // every 5th pass re-measure the real elapsed time
				{
					count = 0;
					enterTime2 = System.currentTimeMillis(); //precision measurement
					// save the recorded time back into elapsedTime
					elapsedTime = enterTime2 - enterTime;
				}
				else
				{
					// recorded time + sleep time
					elapsedTime = elapsedTime + deltaTime;
				}
				
				if ((elapsedTime >= measureTimeOutm) || (deltaTime <= 0))
				{
					// Results are still copied after interrupting, so partial counts and lists are
					// reported.
					mHelper.interrupt();
					mThread.yield();
					
					availability = mHelper.availability;
					failedCount = mHelper.failedCount;
					msgSentTimeList = mHelper.msgSentTimeList;
					ddList = mHelper.ddList;
					authStatus = mHelper.authStatus;
					authTime = mHelper.authTime;
					
					mHelper.stop();
					mHelper = null;
					return;
				}
				else
				{
					// calculate remaining time, compare with the deltaTime
					remainingTime = measureTimeOutm - elapsedTime;
					// The last sleep is shortened so the loop wakes at the timeout.
					if (remainingTime < deltaTime) // don't sleep past the timeout
					{
						deltaTime = remainingTime;
					}
				}
			}//end of while
		}catch (Exception e) {
	        e.printStackTrace();
		}
	}
	
    private long calculateAvgTime() {
    	long time = 0;
		if (msgSentTimeList != null && msgSentTimeList.size() > 0) {
			for (Long currTime : msgSentTimeList) {
				time += currTime;
			}
			// Integer division truncates. A null or empty list gives 0.
			time = time / msgSentTimeList.size();
		}
		return time;
    }
    
    private double toSeconds(long timeInMSecs) {
		// Rounds to two decimals, e.g. 1234 ms gives 1.23.
		return Double.parseDouble(df.format((double)timeInMSecs / 1000)); 
	}

	public static void main(String[] args){
		O365MailSenderTest eg = new O365MailSenderTest(args);
		eg.computeMeasures(null);
	}
}
