/*
 * Measures mail reception for one receiver account. computeMeasures builds a MailHelper from the
 * configured parameters, and checkForTimeout waits for it, bounded by the configured timeout, then
 * copies its results into this object's fields. computeMeasures then turns those fields into eight
 * values and reports them under the mail tag. ddList stays public so the detail-diagnosis class
 * can read it after a run, which means checkForTimeout must finish before either of them reads the
 * fields.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * O365MailRecverTest Eg test performs the following:
 * 	1) Runs a MailHelper that signs in into the receiver mail account (specified in the test configuration)
 *  2) Collects the received mails and their receive / round trip times
 *  3) The measured values are reported to the Eg server
 * 
 */
public class O365MailRecverTest 
                        extends GenericTest
{
	private String tagName = "";
	private String recipientEml = "";
	private String recipientPwd = "";
	private String recipientDomain = "";
	private boolean availability;
	private List<Long> msgRecievedTimeList;
	private List<Long> msgRoundTripTimeList;
	public List<Map> ddList;
	
	public long authTime; 
	public boolean authStatus;
	
	/**
	 * Kept across calls on the same instance; zero means no mail has been read yet, and the time
	 * since the last read is then reported as -5.
	 */
	private long lastMsgReadTime = 0L;

	SimpleDateFormat sdf = new SimpleDateFormat ("MMM dd, yyyy HH:mm:ss");
	private DecimalFormat df = new DecimalFormat ("0.00", DecimalFormatSymbols.getInstance (Locale.US));

	/**
	 * The tag is trimmed only when the parameter is present, since a null tag is left as it is.
	 */
	public O365MailRecverTest (String []args)
	{
		super (args);
		setMeasureCount (measureCount);
		
		tagName = getValueForParam("Mail_Tag");
		if(tagName != null)
			tagName = tagName.trim();
		
		recipientEml = getValueForParam("O365_Receiver");
		recipientPwd = getValueForParam("O365_Receiver_Password");
		recipientDomain = getValueForParam("WebService_URL");
	}

	@Override
	public void computeMeasures (Hashtable attrHash)
	{
		MailHelper mHelper = new MailHelper (reportingName, tagName, 
				recipientEml, recipientPwd, recipientDomain, false, false, null);

		// Blocks until the helper is done or the timeout passes, and fills the fields read below.
		checkForTimeout(mHelper);
		
        long avgRecievedMsgTime = 0, avgRoundTripMsgTime = 0, roundTripMsgTime = 0;
        if(msgRecievedTimeList != null && !msgRecievedTimeList.isEmpty()) {
        	availability = true;
			lastMsgReadTime = new Date().getTime();
			
			avgRecievedMsgTime = calculateAvgTime(msgRecievedTimeList);
			avgRoundTripMsgTime = calculateAvgTime(msgRoundTripTimeList);
			
			// The largest round trip is found by sorting descending; the sort reorders in place
			// the list taken from the helper, and a single entry skips the sort.
			if (msgRoundTripTimeList != null && !msgRoundTripTimeList.isEmpty()) {
				roundTripMsgTime = msgRoundTripTimeList.get(0);
				if(msgRoundTripTimeList.size() > 1) {
					Collections.sort(msgRoundTripTimeList,Collections.reverseOrder());
					roundTripMsgTime = msgRoundTripTimeList.get(0);
				}
			}
		} else {
			// When no mail was read, every time measure takes -5, and each conversion below passes
			// -5 through unchanged.
			avgRecievedMsgTime = -5;
			avgRoundTripMsgTime = -5;
			roundTripMsgTime = -5;
		}
			
		double isAvail = availability ? new Double(100) : new Double(0); 
		long timeSinceLastMessageRead = lastMsgReadTime == 0 ? -5 :
			(new Date().getTime() - lastMsgReadTime);
		
		// Example: an average of 1234 ms gives 1.23 seconds, and 90000 ms of round trip gives 1.50
		// minutes.
		double pAvgRecvdMsgTime = avgRecievedMsgTime==-5 ? Double.parseDouble("-5") :toSeconds(avgRecievedMsgTime);
		double pAvgRoundTripTime = avgRoundTripMsgTime==-5 ? Double.parseDouble("-5") : toMinutes(avgRoundTripMsgTime);
		double pMaxRoundTripTime = roundTripMsgTime==-5 ? Double.parseDouble("-5") : toMinutes(roundTripMsgTime);
		double pTimeSinceLastMessageRead = timeSinceLastMessageRead==-5 ? Double.parseDouble("-5") : toMinutes(timeSinceLastMessageRead);
		
		double authSuccess = authStatus ? new Double(1) : new Double(0); 
		
		double authSec = authStatus ? toSeconds(authTime) : -5;
		
		// Each value is identified only by its position, in this order: auth success, auth
		// seconds, availability percent, mails received, average receive seconds, average round
		// trip minutes, maximum round trip minutes, minutes since the last read.
		List <Double> data = new ArrayList<Double>();
		data.add(authSuccess);
		data.add(authSec);
		data.add (isAvail);
		data.add (new Double(msgRecievedTimeList.size()));
		data.add(pAvgRecvdMsgTime);
		data.add(pAvgRoundTripTime);
		data.add(pMaxRoundTripTime);
		data.add(pTimeSinceLastMessageRead);
		
		addNewMeasure (tagName, data);
	}
    
	/* Check and kill if there is a time out */
    private void checkForTimeout (MailHelper mHelper){

		long elapsedTime = 0, remainingTime, deltaTime;
		deltaTime = 250L; //default time to sleep
		
        int count = 0;

        // The timeout is multiplied by 1000 so it can be compared with the millisecond counts
        // below.
        long measureTimeOutm = timeout * 1000L;

        Thread mThread = Thread.currentThread();
        long enterTime = System.currentTimeMillis();
        long enterTime2 = enterTime;
        
		try {
			while (true){
				Thread.sleep (deltaTime); //smaller delay 
			    if (mHelper.done){
					availability = mHelper.availability;
					msgRecievedTimeList = mHelper.msgRecievedTimeList;
					msgRoundTripTimeList = mHelper.msgRoundTripTimeList;
					ddList = mHelper.ddList;
					authStatus = mHelper.authStatus;
					authTime = mHelper.authTime;
					return; //came back in time
				}				
				// On four passes out of five, elapsed time is estimated by adding the sleep
				// length; on every fifth it is re-read from the clock so that sleep drift does not
				// build up. Example with a 1 s timeout: the estimate reaches 250, 500, 750 and
				// then 1000, and the helper is stopped on the fourth pass.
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
				
				// deltaTime reaches zero once the remaining time has shrunk to nothing.
				if ((elapsedTime >= measureTimeOutm) || (deltaTime <= 0))
				{
					// On timeout the helper is interrupted, whatever partial results it holds are
					// copied, and only then is it stopped.
					mHelper.interrupt();
					mThread.yield();
					
					availability = mHelper.availability;
					msgRecievedTimeList = mHelper.msgRecievedTimeList;
					msgRoundTripTimeList = mHelper.msgRoundTripTimeList;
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
    
    /**
     * Integer division truncates, and a null or empty list yields 0; for example, 100 and 201 give
     * 150.
     */
    private long calculateAvgTime(List<Long> aList) {
    	long timeSpent = 0;
		if (aList != null && aList.size() > 0) {
			for (Long timeSpentOnKOWord : aList) {
				timeSpent += timeSpentOnKOWord;
			}
			timeSpent = timeSpent / aList.size();
		}
		return timeSpent;
    }
    
    private double toSeconds(long timeInMSecs) {
		// Formatting with US symbols guarantees a dot separator, so parseDouble accepts the text,
		// and the value comes back rounded to two decimals.
		return Double.parseDouble(df.format((double)timeInMSecs / 1000)); 
	}
	
    private double toMinutes(long timeInMSecs) {
		return Double.parseDouble(df.format((double)timeInMSecs / 1000 / 60)); 
	}
	
	/**
	 * Runs one measurement with no attribute table.
	 */
	public static void main(String[] args)
	{
		O365MailRecverTest eg = new O365MailRecverTest(args);
		eg.computeMeasures(null);
	}
	
}
