/*
 * Measures Exchange mail reception by handing the mail work to a MailHelper and waiting for it
 * within the test timeout. checkForTimeout polls the helper until it reports done or time runs
 * out, and copies its results into this object's fields. computeMeasures then turns those fields
 * into eight values for the configured mail tag. ddList stays public so the detail class can read
 * the per-message rows after the run.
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

public class EXPMailRecverTest extends GenericTest {
    private String tagName = "";
    private String recipientEml = "";
    private String recipientPwd = "";
    private String recipientDomain = "";
    private String expVersion = null;

    private boolean availability;
    private List<Long> msgRecievedTimeList;
    private List<Long> msgRoundTripTimeList;
    public List<Map> ddList;
    public long authTime;
    public boolean authStatus;
    /**
     * Kept across runs. It is set whenever a run receives at least one message, so the
     * elapsed-time value counts from the latest successful run, and it stays -5 until the first
     * one.
     */
    private long lastMsgReadTime=0L;
	SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

    /**
     * US symbols keep '.' as the decimal separator, so Double.parseDouble can read back the
     * formatted text.
     */
    private DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    public EXPMailRecverTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);

        tagName = getValueForParam("Mail_Tag");
        if(tagName != null) tagName = tagName.trim();
        recipientEml = getValueForParam("Exchange_Receiver");
        recipientPwd = getValueForParam("Exchange_Receiver_Password");
        recipientDomain = getValueForParam("WebService_URL");
        expVersion = getValueForParam("Exchange_Version");
    }


    public void computeMeasures(Hashtable hashTable) {
        MailHelper mh = new MailHelper(this.reportingName, this.tagName, this.recipientEml, this.recipientPwd, this.recipientDomain, false, true, expVersion);

        // Blocks until the helper finishes or the timeout passes; every value below comes from the
        // fields this call copies.
        checkForTimeout(mh);

        //Auth status, auth time, availability, messages received, avg receive time, avg and max round trip time, time since last message read
        long avgMsgRecvTime = 0, avgRoundTripTime = 0, maxRoundTripTime = 0;
        // Availability is forced true only when messages arrived; otherwise it keeps the value
        // copied from the helper, and the three timing values are set to -5.
        if (null != msgRecievedTimeList && !msgRecievedTimeList.isEmpty()) {
            availability = true;
  			lastMsgReadTime = new Date().getTime();
            avgMsgRecvTime = calculateAvgTime(msgRecievedTimeList);

            avgRoundTripTime = calculateAvgTime(msgRoundTripTimeList);
            if (null != msgRoundTripTimeList && !msgRoundTripTimeList.isEmpty()) {
                // Sorting descending puts the largest round trip first. The sort reorders the list
                // shared with the helper, and it runs after the average has already been taken.
                maxRoundTripTime = msgRoundTripTimeList.get(0);
                if (msgRoundTripTimeList.size() > 1) {
                    Collections.sort(msgRoundTripTimeList, Collections.<Long>reverseOrder());
                    maxRoundTripTime = msgRoundTripTimeList.get(0);
                }
            }
        }else{
            //set to -5
            avgMsgRecvTime = -5;
            avgRoundTripTime = -5;
            maxRoundTripTime = -5;
        }

        double avail = (availability) ? new Double(100.0) : new Double(0.0);
        // Wall-clock time since the last run that received mail, or -5 if none has.
        long timeElapsedSinceLastMsgRead = (lastMsgReadTime==0) ? -5 : (new Date().getTime()-lastMsgReadTime);
        double avgMsgRecvTimeSeconds = (avgMsgRecvTime==-5)? Double.parseDouble("-5") : toSeconds(avgMsgRecvTime);
        double avgRoundTripTimeMinutes = (avgRoundTripTime==-5)? Double.parseDouble("-5") : toMinutes(avgRoundTripTime);
        double maxRoundTripTimeMinutes = (maxRoundTripTime==-5)? Double.parseDouble("-5") : toMinutes(maxRoundTripTime);
        double timeElapsedSinceLastMsgReadInMinutes = (timeElapsedSinceLastMsgRead==-5)? Double.parseDouble("-5") : toMinutes(timeElapsedSinceLastMsgRead);

        double auth = (authStatus) ? new Double(1.0) : new Double(0.0);
        // Authentication time is reported in seconds only when authentication succeeded, otherwise
        // -5.
        double authtimeSeconds = (authStatus) ? toSeconds(authTime) : -5;

        // Eight values in fixed order: auth status, auth time, availability, received count,
        // average receive time, average and maximum round trip, and time since the last read.
        ArrayList metricList = new ArrayList();
        metricList.add(auth);
        metricList.add(authtimeSeconds);
        metricList.add(new Double(avail));
        metricList.add(new Double (msgRecievedTimeList.size()));
        metricList.add(avgMsgRecvTimeSeconds);
        metricList.add(avgRoundTripTimeMinutes);
        metricList.add(maxRoundTripTimeMinutes);
        metricList.add(timeElapsedSinceLastMsgReadInMinutes);
        addNewMeasure(tagName, metricList);
    }


    private void checkForTimeout(MailHelper mh) {
        long execTime = 0;
        // The timeout parameter is in seconds; for example 30 gives 30000 ms.
        long timeout1 = this.timeout * 1000L;
        long timeIncr = 250;
        int i = 0;
        long writeTime = System.currentTimeMillis();

        try {
            while(true) {
                Thread.sleep(timeIncr);
                if(mh.done) {
                	this.availability = mh.availability;
                    this.msgRecievedTimeList = mh.msgRecievedTimeList;
					this.msgRoundTripTimeList = mh.msgRoundTripTimeList;
                    this.ddList=mh.ddList;
  					this.authStatus = mh.authStatus;
  					this.authTime=mh.authTime;
                break;
                }

                // Every fifth 250 ms tick, execTime is reset from the wall clock, which corrects
                // the drift from adding the nominal sleep time on the other ticks.
                if(++i >= 5) {
                    i = 0;
                    execTime = System.currentTimeMillis() - writeTime;
                } else {
                    execTime += timeIncr;
                }

                // On timeout the helper is interrupted and whatever partial results it holds are
                // copied before it is stopped.
                if(execTime >= timeout1 || timeIncr <= 0L) {
                    mh.interrupt();
                    Thread.currentThread();
                    Thread.yield();
                	this.availability = mh.availability;
                    this.msgRecievedTimeList = mh.msgRecievedTimeList;
					this.msgRoundTripTimeList = mh.msgRoundTripTimeList;
                    this.ddList=mh.ddList;
  					this.authStatus = mh.authStatus;
  					this.authTime=mh.authTime;
                    mh.stop();
                    mh = null;
                    break;
                }

                // Shortens the last sleep so the loop wakes at the deadline. For example, with 100
                // ms left the next sleep is 100 ms, not 250.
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
     * Integer mean in milliseconds: [1200, 1800, 2500] sums to 5500, and 5500/3 gives 1833. A null
     * or empty list gives 0.
     */
    private long calculateAvgTime(List<Long> timeList) {
        long totalTime = 0;
        if(timeList != null && timeList.size() > 0) {
            for(long time : timeList) {
                totalTime = totalTime + time;
            }
            return totalTime / timeList.size();
        }
        return totalTime;
    }
    /**
     * Rounds to two decimals: 1833 ms becomes 1.833 and is reported as 1.83.
     */
    private double toSeconds(long time) {
        return Double.parseDouble(df.format((double) time / 1000));
    }

    /**
     * Converts milliseconds to minutes at two decimals; 90000 ms gives 1.5.
     */
    private double toMinutes(long time) {
        return Double.parseDouble(df.format((double) time / 1000/60));
    }


    public static void main(String[] args) {
        EXPMailRecverTest et = new EXPMailRecverTest(args);
        et.computeMeasures(null);
    }

}
