/*
 * Runs one send or one receive pass against an Exchange mailbox on its own thread, which each
 * constructor starts immediately. The sender form sends noOfEml tagged messages and records how
 * long each send takes. The receiver form finds messages whose subject carries the tag and reads
 * the UTC stamp at the end of the subject to compute round-trip time. It records the timing and
 * then hard-deletes each message. Results are left in public fields (timing lists, authTime,
 * authStatus, availability, failedCount and ddList), and done is set when run finishes, so callers
 * read them after that.
 */
package unnamed;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.eg.EgDateInfo;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.SortDirection;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

/*
 * This class functionality is to send /receive the emails to the specified user mailbox.
 */

public class MailHelper extends Thread
{
private String reportingName;
private String tagName;	
private String senderEml;
private String senderPwd;
private String recipientEml;
private String recipientPwd;
private String domain;
private int noOfEml;
/**
 * Name of an ExchangeVersion constant for on-premises servers; null or "none" uses the service's
 * default version.
 */
private String expVersion = null;

/**
 * Becomes true after any successful send or inbox bind and is never set back by a later
 * per-message failure.
 */
public boolean availability;
public int failedCount;
/**
 * One map per sent, read or failed message. Keys come from tagName, senderEml, recipientEml,
 * status, sentTime, receivedTime and failedReason, depending on the path taken.
 */
public List<Map> ddList;
public List<Long> msgSentTimeList;
public List<Long> msgRecievedTimeList;
public List<Long> msgRoundTripTimeList;
public long authTime;
public boolean authStatus;
/**
 * Set at the end of run on both the success and the exception path.
 */
public boolean done;


private boolean isSender;
private boolean isOnPremises;
/**
 * Stays true until a send succeeds, so only the first successful send sets authTime, even if
 * earlier sends failed.
 */
private boolean isFirst = true;
/**
 * Taken just before the service is built, so authTime and every receiveTime include connection
 * setup.
 */
private long start_time = 0;
private static EgDateInfo dateInfo = new EgDateInfo();
private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
/**
 * Pattern of the strings dateInfo.egetDate returns; they are parsed with it and reformatted with
 * sdf.
 */
private static String dateInfoPattern = "dd/MM/yyyy HH:mm:ss";
/** 
* Constructor to initialize the required properties
* @param reportingName
* @param tagName
* @param senderEml
* @param senderPwd
* @param recipientEml
* @param domain
* @param noOfEml
* @param isSender
* @param isOnPremises
* @param expVersion
* 
* */	
	
public MailHelper(String reportingName, String tagName,String senderEml, String senderPwd, String recipientEml, String domain, int noOfEml, boolean isSender, boolean isOnPremises, String expVersion)
{
	this.reportingName = reportingName;
	this.tagName = tagName;
	this.senderEml = senderEml;
	this.senderPwd = senderPwd;
	this.recipientEml = recipientEml;
	this.domain = domain;
	this.noOfEml = noOfEml;
	this.isSender = isSender;
	this.isOnPremises = isOnPremises;
	this.expVersion = expVersion;

	this.availability = false;
	this.failedCount = 0;
	// Only the sender-side lists exist; msgRecievedTimeList and msgRoundTripTimeList stay null for
	// a sender.
	this.msgSentTimeList = new ArrayList<Long>();
	this.ddList = new ArrayList<Map>();
	this.authStatus = false;
	this.authTime = 0L;
	// The thread starts inside the constructor. Every field run reads is assigned above this call.
	start();
}

/** Constructor to initialize the required properties
* @param reportingName
* @param tagName
* @param recipientEml
* @param recipientPwd
* @param domain
* @param isSender
* @param isOnPremises
* @param expVersion
* 
* */


public MailHelper(String reportingName, String tagName, String recipientEml, String recipientPwd, String domain,  boolean isSender, boolean isOnPremises, String expVersion)
{
	this.reportingName = reportingName;
	this.tagName = tagName;
	this.recipientEml = recipientEml;
	this.recipientPwd = recipientPwd;
	this.domain = domain;
	this.isSender = isSender;
	this.isOnPremises = isOnPremises;
	this.expVersion = expVersion;
	this.availability = false;
	// Receiver side: msgSentTimeList stays null, and failedCount stays 0 because only sendEmails
	// increments it.
	this.msgRecievedTimeList = new ArrayList<Long>();
	this.msgRoundTripTimeList = new ArrayList<Long>();
	this.ddList = new ArrayList<Map>();
	this.authStatus = false;
	this.authTime = 0L;
	start();
}
/**
 * Sends/ Receives the mail based on the applicability
 */
public void run()
{ 
	 ExchangeService service = null;
	 try {
		 

	// The branches differ only in version and credentials. Cloud mode fixes Exchange2010_SP2,
	// while on-premises mode uses expVersion. The sender signs in as senderEml and the receiver as
	// recipientEml, and domain serves as the service URL in every case.
	if(!isOnPremises && isSender) 
	{	
		start_time = (new Date().getTime());  //Initial Auth Time
		service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
		service.setUrl(new URI(domain));
		service.setCredentials(new WebCredentials(senderEml, senderPwd));
		// Sends run one after another on this thread. sendEmails records its own failures, so one
		// bad send does not stop the rest.
		for(int i=1;i<=noOfEml;i++)sendEmails(service);
	 }
	else if(!isOnPremises && !isSender)
	{	
		start_time = (new Date().getTime());  //Initial Auth Time
		service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);	
		service.setUrl(new URI(domain));
		service.setCredentials(new WebCredentials(recipientEml, recipientPwd));
		readEmails(service);
	}
	else if (isOnPremises && isSender)//isonprimis
	{
		start_time = (new Date().getTime());  //Initial Auth Time
		// ExchangeVersion.valueOf throws for a name that is not a constant; that ends up in the
		// catch below as a Failed entry.
		service = (null != expVersion) && !expVersion.equalsIgnoreCase("none")?new ExchangeService(ExchangeVersion.valueOf(expVersion)):new ExchangeService();
		service.setUrl(new URI(domain));
		service.setCredentials(new WebCredentials(senderEml, senderPwd));		
		for(int i=1;i<=noOfEml;i++)sendEmails(service);
	}
	else if (isOnPremises && !isSender)
	{
		start_time = (new Date().getTime());  //Initial Auth Time
		service = (null != expVersion) && !expVersion.equalsIgnoreCase("none")?new ExchangeService(ExchangeVersion.valueOf(expVersion)):new ExchangeService();
		service.setUrl(new URI(domain));
		service.setCredentials(new WebCredentials(recipientEml, recipientPwd));		
		readEmails(service);
	}
	done = true;
	}
	catch(Exception e)
	{
		// Reached mainly when building the service fails, since sendEmails and readEmails catch
		// their own exceptions. One Failed entry is added, carrying the exception message.
		if(isSender)
		{
			this.availability = false;
			Map<String,String> hm=new HashMap<>();
			hm.put("tagName", tagName);
			hm.put("senderEml", senderEml);
			hm.put("recipientEml", recipientEml);
			hm.put("status", "Failed");
			hm.put("failedReason", e.getMessage());
			ddList.add(hm);
		}
		else
		{
			this.availability = false;
			Map<String,String> hm=new HashMap<>();
			hm.put("tagName", tagName);
			hm.put("recipientEml", recipientEml);
			hm.put("status", "Failed");
			hm.put("failedReason", e.getMessage());
			ddList.add(hm);
	 	}
		this.done = true;
		e.printStackTrace();
	} finally {
		// Closes the service whichever branch ran or failed.
		if(service != null){
			service.close(); 
		}
	}	
}
 /**
 * Send specific no. of mails to the recipient mail box
 * @param service
 * 
 */

private void sendEmails(ExchangeService service)
{
	// The detail map is added at the end whether the send succeeded or failed.
	Map<String,String> hm=new HashMap<>();
	hm.put("tagName", tagName);
	hm.put("senderEml", senderEml);
	hm.put("recipientEml", recipientEml);

   try{ 			   
	   EmailMessage msg = new EmailMessage(service);
	   // time is the UTC stamp placed after the last '-' of the subject. The receiver parses it
	   // back and subtracts it from its own stamp to get round-trip time.
	   long time = dateInfo.egetUTCDate();
	   String syntime = dateInfo.egetDate(time);
	   Date sentTime = new SimpleDateFormat(dateInfoPattern).parse(syntime);
	   hm.put("sentTime", sdf.format(sentTime));
	   msg.setSubject("eGMailFlowTest-"+tagName+"-"+ reportingName + "-"+ time);
	   msg.setBody(MessageBody.getMessageBodyFromText(createBody()));
	   msg.getToRecipients().add(recipientEml);
	   // sendTime covers only msg.send(), not message building.
	   long startTime = (new Date().getTime());
	   msg.send(); 
	   long endTime = (new Date().getTime());	   
	   long sendTime = endTime-startTime;
	   
	   if(isFirst)
	   {
		 isFirst = false;
		 // Measured from start_time to the end of this send, so it includes the connection and the
		 // send itself.
		 this.authTime = endTime - start_time;    						    
		 authStatus = true;				
	   }   
	   this.msgSentTimeList.add(sendTime);
	   hm.put("status", "Success");
	   availability = true;
   }
   catch(Exception e){
	   // Counts failed sends only; a failed send still adds a map, marked Failed.
	   this.failedCount++;
	   hm.put("status", "Failed");
	   hm.put("failedReason", e.getMessage());
	   e.printStackTrace();
   }
   this.ddList.add(hm);
}
/**
 * Create the body for the mail
 * @return String, body to be sent
 */

private String createBody()
{
	return "Testing Mail Deliverability<br>Please do not respond to this email.";
}

/**
 * Reads all the mails from the receiver mail box and exchanges the date
 * @param service
 * 
 */


private  void readEmails(ExchangeService service)
{  
   // Prefix shared with the sender's subject. The search is a substring match, and readEmailItem
   // checks the prefix again without regard to case.
   String subject = "eGMailFlowTest-"+tagName;
   try {
		
		Folder folder = Folder.bind(service, WellKnownFolderName.Inbox);
		// Sized to the whole inbox so one call returns every match; Math.max keeps the page size
		// positive for an empty inbox.
		ItemView view = new ItemView(Math.max(1, folder.getTotalCount()));
		
		// Reaching this point means the inbox bind worked. authTime is the time from start_time to
		// the bind.
		if(folder.getTotalCount() >= 0){
			this.availability = true;
			this.authTime = (new Date().getTime()) - start_time;
			authStatus = true;
		}
		
		// Newest first, so receiveTime values are recorded in that order.
		view.getOrderBy().add(ItemSchema.DateTimeReceived, SortDirection.Descending); 		
		FindItemsResults<Item> findResults = service.findItems(folder.getId(), new SearchFilter.ContainsSubstring(ItemSchema.Subject, subject), view);
		
		// Each item is handled separately, and a failure on one adds its own entry without
		// stopping the loop.
		for (Item itm : findResults) {
			readEmailItem(service, itm.getId());
		}
   }
   catch (Exception e) {
	   Map<String,String> hm=new HashMap<String,String>();
	   hm.put("tagName", tagName);
	   hm.put("recipientEml", recipientEml);
	   hm.put("status", "Failed");
	   hm.put("failedReason", e.getMessage());
	   ddList.add(hm);
	   e.printStackTrace();
	}
}
/**
 * Process specific mail from the receiver mail box and exchanges the date
 * @param service
 * @param itemId
 * 
 */
public void readEmailItem(ExchangeService service, ItemId itemId){
	Map<String,String> hm=new HashMap<String,String>();
	hm.put("tagName", tagName);

	SimpleDateFormat dateFormat = new SimpleDateFormat(dateInfoPattern);
	try{    
		Item item = Item.bind(service, itemId, PropertySet.FirstClassProperties);
		EmailMessage message = EmailMessage.bind(service, item.getId());
	    String sub = message.getSubject().toString();
	    // Example: subject eGMailFlowTest-T1-R1-5000 gives sentDate 5000; if tim is 7500,
	    // roundTripTime is 2500. A subject without a numeric tail throws, and the catch records
	    // it.
	    Long sentDate = Long.parseLong(sub.substring(sub.lastIndexOf("-") + 1,sub.length()));
	    String str =  "eGMailFlowTest-"+tagName;		
		// Messages without the prefix get no map and stay in the inbox.
		if(sub.toLowerCase().startsWith(str.toLowerCase()))
		{
			long tim = dateInfo.egetUTCDate();
			String sentime = dateInfo.egetDate(sentDate);
			String recivetime = dateInfo.egetDate(tim);
			Date sTime = dateFormat.parse(sentime);
			Date rTime = dateFormat.parse(recivetime);
			long roundTripTime = tim-sentDate;
			// Measured from start_time, so later messages in the loop show larger values.
			long receiveTime = (new Date().getTime()) - start_time;
			msgRecievedTimeList.add(receiveTime);
			msgRoundTripTimeList.add(roundTripTime);
			hm.put("senderEml", message.getFrom().getAddress().toString());
			hm.put("recipientEml", recipientEml);
			hm.put("sentTime", sdf.format(sTime));
			hm.put("receivedTime", sdf.format(rTime));
			ddList.add(hm);
			// Deleting after recording keeps a later pass from counting the same message again.
			deleteItem(service, message.getId().toString());
		}
	} catch(Exception e){
		// This map carries only tagName and failedReason, with no status key.
		hm.put("failedReason", e.getMessage());
		ddList.add(hm);
		e.printStackTrace();
	}
}

/**
 * Deletes specific  mail  from the receiver mail box after reading the mail.	
 * @param service
 * @param itemId id of the mail to be deleted
 * 
 */

private void deleteItem(ExchangeService service, String itemId){
	try{
		Item item = Item.bind(service, new ItemId(itemId));
		// HardDelete removes the item permanently. Failures are only printed, so an undeleted
		// message is picked up again by the next read.
		item.delete(DeleteMode.HardDelete);
	} catch(Exception e){
		e.printStackTrace();
	}
}


}
