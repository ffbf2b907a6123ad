/*
 * Measures Exchange mail sending. A MailHelper sends the configured number of messages, and
 * checkForTimeout polls it until it is done or the test timeout passes, copying its results into
 * the public fields. computeMeasures turns those fields into six values for the mail tag. ddList
 * is left public, in reversed order, for the detail class.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EXPMailSenderTest extends GenericTest {
    private String tagName = "";
    private String senderEml = "";
    private String senderPwd = "";
    private String recipientEml = "";
    private String senderDomain = "";
    private int noOfEml = 0;
    private String expVersion = null;

	public boolean availability;
	public int failedCount;
	public List<Long> msgSentTimeList;
	public List<Map> ddList;
	public long authTime;
	public boolean authStatus;

    private DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

     public EXPMailSenderTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);

        tagName = getValueForParam("Mail_Tag");
        if(tagName != null) tagName = tagName.trim();
        senderEml = getValueForParam("Exchange_Sender");
        senderPwd = getValueForParam("Exchange_Sender_Password");
        recipientEml = getValueForParam("Exchange_Receiver");
        senderDomain = getValueForParam("WebService_URL");
        // A missing or non-numeric message count makes parseInt throw, so the test cannot be
        // created.
        noOfEml = Integer.parseInt(getValueForParam("number_of_messages"));
        expVersion = getValueForParam("Exchange_Version");
    }


	public void computeMeasures(Hashtable hashTable) {
        MailHelper mh = new MailHelper(this.reportingName, this.tagName, this.senderEml, this.senderPwd, this.recipientEml, this.senderDomain, this.noOfEml, true, true, expVersion);
		checkForTimeout(mh);


        // If every requested message failed, availability is reported as 0 whatever the helper
        // said.
        if(noOfEml == failedCount){
			availability = false;
		}

        double avail = (availability) ? new Double(100.0) : new Double(0.0);
        // The average send time is reported only when available, rounded to seconds at two
        // decimals; for example 2345 ms gives 2.35.
        double avgMsgSentTimeSeconds = (availability) ? toSeconds(calculateAvgTime()) : -5;//set to -5

        double auth = (authStatus) ? new Double(1.0) : new Double(0.0);
        double authtimeSeconds = (authStatus) ? toSeconds(authTime) : -5;

        ArrayList metricList = new ArrayList();
        metricList.add(auth);
        metricList.add(authtimeSeconds);
        metricList.add(new Double(avail));
        metricList.add(new Double(msgSentTimeList.size()));
        metricList.add(new Double(failedCount));
        metricList.add(avgMsgSentTimeSeconds);

		// Reverses the list in place, so Send_avail_dd emits rows in the opposite order from the
		// helper's list.
		if (ddList.size() > 1) {
			Collections.reverse(ddList);
        }
        addNewMeasure(tagName, metricList);
    }


    /**
     * Same polling loop as the receive test: 250 ms sleeps, a wall-clock resync every fifth tick,
     * a shorter final sleep, and on timeout interrupt, copy and stop.
     */
    private void checkForTimeout(MailHelper mh) {
        long execTime = 0;
        long timeout1 = this.timeout * 1000L;
        long timeIncr = 250;
        int i = 0;
        long writeTime = System.currentTimeMillis();

        try {
            while(true) {
                Thread.sleep(timeIncr);
                if(mh.done) {
                	this.availability = mh.availability;
                    this.failedCount = mh.failedCount;
                    this.msgSentTimeList = mh.msgSentTimeList;
                    this.ddList=mh.ddList;
					this.authStatus = mh.authStatus;
					this.authTime=mh.authTime;
                break;
                }

                if(++i >= 5) {
                    i = 0;
                    execTime = System.currentTimeMillis() - writeTime;
                } else {
                    execTime += timeIncr;
                }

                if(execTime >= timeout1 || timeIncr <= 0L) {
                    mh.interrupt();
                    Thread.currentThread();
                    Thread.yield();
                    this.availability = mh.availability;
                    this.failedCount = mh.failedCount;
                    this.msgSentTimeList = mh.msgSentTimeList;
                    this.ddList=mh.ddList;
					this.authStatus = mh.authStatus;
					this.authTime=mh.authTime;
                    mh.stop();
                    mh = null;
                    break;
                }

                long toLeft = timeout1 - execTime;
                if(toLeft < timeIncr) {
                    timeIncr = toLeft;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer mean of the send times in milliseconds; a null or empty list gives 0.
     */
    private long calculateAvgTime() {
        long totalTime = 0;
        if(msgSentTimeList != null && msgSentTimeList.size() > 0) {
            for(long time : msgSentTimeList) {
                totalTime = totalTime + time;
            }
            return totalTime / msgSentTimeList.size();
        }
        return totalTime;
    }


    private double toSeconds(long time) {
        return Double.parseDouble(df.format((double) time / 1000));
    }

    public static void main(String[] args) {
        EXPMailSenderTest et = new EXPMailSenderTest(args);
         et.computeMeasures(null);
    }
}
