// Stands in for Exchange Web Services (EWS) for the mail-flow tests: in-memory mailboxes of the tester's users.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
* Users come from a file of address=password lines; each starts with an empty
* inbox. Serves, after Basic authentication, the operations the mail-flow
* tests send: CreateItem, GetFolder (inbox), FindItem, GetItem and DeleteItem.
*/
public class EwsStandIn
{
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String MESSAGES = "http://schemas.microsoft.com/exchange/services/2006/messages";
	static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";
	static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	static class Mail
	{
		String id = UUID.randomUUID().toString();
		String changeKey = "1";
		String subject, body, bodyType, from;
		List to = new ArrayList();
		Instant received = Instant.now();
		long order;
		boolean isRead = false;
	}

	private final HttpServer server;
	private final Map passwords = new HashMap();	// lowercase address -> password
	private final Map inboxes = new HashMap();	// lowercase address -> List of Mail
	private long delivered = 0;

	private EwsStandIn(int port, Path usersFile) throws Exception
	{
		for(String line : Files.readAllLines(usersFile))
		{
			line = line.trim();
			if(line.length() == 0 || line.startsWith("#") || line.indexOf('=') < 0)
				continue;
			String address = line.substring(0, line.indexOf('=')).trim().toLowerCase();
			passwords.put(address, line.substring(line.indexOf('=') + 1));
			inboxes.put(address, new ArrayList());
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static EwsStandIn start(int port, Path usersFile) throws Exception
	{
		return new EwsStandIn(port, usersFile);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		EwsStandIn ews = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("listening on 127.0.0.1:" + ews.port());
	}

	private String authenticate(HttpExchange exchange)
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if(header == null || !header.startsWith("Basic "))
			return null;
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		if(pair.indexOf(':') < 0)
			return null;
		String address = pair.substring(0, pair.indexOf(':')).toLowerCase();
		return pair.substring(pair.indexOf(':') + 1).equals(passwords.get(address)) ? address : null;
	}

	private void handle(HttpExchange exchange)
	{
		try
		{
			if(!exchange.getRequestMethod().equals("POST"))
			{
				send(exchange, 405, "");
				return;
			}
			byte[] request = exchange.getRequestBody().readAllBytes();
			String user = authenticate(exchange);
			if(user == null)
			{
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"EWS\"");
				send(exchange, 401, "");
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request));
			Element body = (Element) doc.getElementsByTagNameNS(SOAP, "Body").item(0);
			Element op = firstElement(body);
			String name = op == null ? "" : op.getLocalName();
			StringBuilder messages = new StringBuilder();
			synchronized(inboxes)
			{
				if(name.equals("CreateItem"))
					createItem(op, user, messages);
				else if(name.equals("GetFolder"))
					getFolder(op, user, messages);
				else if(name.equals("FindItem"))
					findItem(op, user, messages);
				else if(name.equals("GetItem") || name.equals("DeleteItem"))
					getOrDeleteItem(op, user, name, messages);
				else
				{
					// Any other operation gets a SOAP fault here, though Exchange serves it.
					send(exchange, 500, "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>Operation "
							+ escape(name) + " is not served</faultstring></s:Fault></s:Body></s:Envelope>");
					return;
				}
			}
			send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:m=\"" + MESSAGES + "\" xmlns:t=\"" + TYPES
					+ "\"><s:Header/><s:Body><m:" + name + "Response><m:ResponseMessages>" + messages + "</m:ResponseMessages></m:" + name
					+ "Response></s:Body></s:Envelope>");
		}
		catch(Exception e)
		{
			try
			{
				send(exchange, 500, "");
			}
			catch(Exception ex)
			{
			}
		}
	}

	private static String success(String op, String content)
	{
		return "<m:" + op + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>" + content + "</m:" + op + "ResponseMessage>";
	}

	private static String error(String op, String code, String text)
	{
		return "<m:" + op + "ResponseMessage ResponseClass=\"Error\"><m:MessageText>" + escape(text) + "</m:MessageText><m:ResponseCode>" + code
				+ "</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:" + op + "ResponseMessage>";
	}

	private void createItem(Element op, String user, StringBuilder messages)
	{
		// MessageDisposition is ignored, so each message is delivered at once, even for SaveOnly,
		// and no copy goes to the sender's Sent Items.
		NodeList list = op.getElementsByTagNameNS(TYPES, "Message");
		for(int i = 0; i < list.getLength(); i++)
		{
			Element message = (Element) list.item(i);
			ArrayList recipients = new ArrayList();
			NodeList addresses = message.getElementsByTagNameNS(TYPES, "EmailAddress");
			for(int j = 0; j < addresses.getLength(); j++)
			{
				String parent = addresses.item(j).getParentNode().getParentNode().getLocalName();
				if(parent.equals("ToRecipients") || parent.equals("CcRecipients") || parent.equals("BccRecipients"))
					recipients.add(addresses.item(j).getTextContent().trim());
			}
			String missing = null;
			for(int j = 0; j < recipients.size() && missing == null; j++)
			{
				if(!inboxes.containsKey(((String) recipients.get(j)).toLowerCase()))
					missing = (String) recipients.get(j);
			}
			// Every recipient must have a mailbox here, or the whole message fails; Exchange can
			// also send to outside addresses.
			if(missing != null)
			{
				messages.append(error("CreateItem", "ErrorInvalidRecipients", "No mailbox for " + missing));
				continue;
			}
			for(int j = 0; j < recipients.size(); j++)
			{
				Mail mail = new Mail();
				mail.subject = text(message, "Subject");
				mail.body = text(message, "Body");
				Element bodyElement = child(message, "Body");
				mail.bodyType = bodyElement == null ? "Text" : bodyElement.getAttribute("BodyType");
				mail.from = user;
				// All recipients, Cc and Bcc included, are listed as To recipients of every copy,
				// whereas Exchange keeps Cc apart and hides Bcc.
				mail.to = recipients;
				mail.order = delivered++;
				((List) inboxes.get(((String) recipients.get(j)).toLowerCase())).add(mail);
			}
			messages.append(success("CreateItem", "<m:Items/>"));
		}
	}

	private String folderId(Element op)
	{
		NodeList ids = op.getElementsByTagNameNS(TYPES, "DistinguishedFolderId");
		if(ids.getLength() > 0)
			return ((Element) ids.item(0)).getAttribute("Id");
		ids = op.getElementsByTagNameNS(TYPES, "FolderId");
		return ids.getLength() > 0 ? ((Element) ids.item(0)).getAttribute("Id") : "";
	}

	private boolean isInbox(String id, String user)
	{
		// Only the inbox exists here, so other distinguished or real folders are not found, and
		// the folder id is readable text rather than Exchange's opaque id.
		return id.equals("inbox") || id.equalsIgnoreCase("inbox:" + user);
	}

	private void getFolder(Element op, String user, StringBuilder messages)
	{
		if(!isInbox(folderId(op), user))
		{
			messages.append(error("GetFolder", "ErrorFolderNotFound", "The specified folder could not be found in the store."));
			return;
		}
		List inbox = (List) inboxes.get(user);
		int unread = 0;
		for(int i = 0; i < inbox.size(); i++)
			unread += ((Mail) inbox.get(i)).isRead ? 0 : 1;
		messages.append(success("GetFolder", "<m:Folders><t:Folder><t:FolderId Id=\"" + escape("inbox:" + user) + "\" ChangeKey=\"1\"/><t:DisplayName>Inbox</t:DisplayName><t:TotalCount>"
				+ inbox.size() + "</t:TotalCount><t:ChildFolderCount>0</t:ChildFolderCount><t:UnreadCount>" + unread + "</t:UnreadCount></t:Folder></m:Folders>"));
	}

	private void findItem(Element op, String user, StringBuilder messages)
	{
		if(!isInbox(folderId(op), user))
		{
			messages.append(error("FindItem", "ErrorFolderNotFound", "The specified folder could not be found in the store."));
			return;
		}
		ArrayList found = new ArrayList();
		List inbox = (List) inboxes.get(user);
		// Only a Contains restriction is honoured, and always against the subject whatever its
		// FieldURI; if the restriction is of another kind, all mail matches.
		Element contains = first(op, "Contains");
		for(int i = 0; i < inbox.size(); i++)
		{
			Mail mail = (Mail) inbox.get(i);
			if(contains == null || matches(contains, mail.subject))
				found.add(mail);
		}
		Element order = first(op, "FieldOrder");
		// Sorting is always by arrival time, whatever field the FieldOrder names; ItemShape is
		// also ignored, so every item comes with the same properties.
		Comparator byTime = Comparator.comparing((Mail m) -> m.received).thenComparingLong(m -> m.order);
		if(order != null && "Descending".equals(order.getAttribute("Order")))
			byTime = byTime.reversed();
		found.sort(byTime);
		Element view = first(op, "IndexedPageItemView");
		int offset = view == null ? 0 : Integer.parseInt(view.getAttribute("Offset").length() == 0 ? "0" : view.getAttribute("Offset"));
		int max = (view == null || view.getAttribute("MaxEntriesReturned").length() == 0) ? Integer.MAX_VALUE : Integer.parseInt(view.getAttribute("MaxEntriesReturned"));
		StringBuilder items = new StringBuilder();
		int end = Math.min(found.size(), offset + max);
		for(int i = offset; i < end; i++)
			items.append(messageXml((Mail) found.get(i), false));
		messages.append(success("FindItem", "<m:RootFolder IndexedPagingOffset=\"" + Math.max(offset, end) + "\" TotalItemsInView=\"" + found.size()
				+ "\" IncludesLastItemInRange=\"" + (end >= found.size()) + "\"><t:Items>" + items + "</t:Items></m:RootFolder>"));
	}

	private static boolean matches(Element contains, String subject)
	{
		Element constant = child(contains, "Constant");
		String value = constant == null ? "" : constant.getAttribute("Value");
		String text = subject == null ? "" : subject;
		if(!contains.getAttribute("ContainmentComparison").equals("Exact"))
		{
			value = value.toLowerCase();
			text = text.toLowerCase();
		}
		String mode = contains.getAttribute("ContainmentMode");
		if(mode.equals("FullString"))
			return text.equals(value);
		if(mode.equals("Prefixed"))
			return text.startsWith(value);
		return text.contains(value);
	}

	private void getOrDeleteItem(Element op, String user, String name, StringBuilder messages)
	{
		List inbox = (List) inboxes.get(user);
		NodeList ids = op.getElementsByTagNameNS(TYPES, "ItemId");
		for(int i = 0; i < ids.getLength(); i++)
		{
			String id = ((Element) ids.item(i)).getAttribute("Id");
			Mail mail = null;
			for(int j = 0; j < inbox.size() && mail == null; j++)
			{
				if(((Mail) inbox.get(j)).id.equals(id))
					mail = (Mail) inbox.get(j);
			}
			if(mail == null)
				messages.append(error(name, "ErrorItemNotFound", "The specified object was not found in the store."));
			else if(name.equals("DeleteItem"))
			{
				// Mail is removed outright whatever the DeleteType, whereas Exchange moves it to
				// Deleted Items for MoveToDeletedItems.
				inbox.remove(mail);
				messages.append(success(name, ""));
			}
			else
				messages.append(success(name, "<m:Items>" + messageXml(mail, true) + "</m:Items>"));
		}
	}

	private static String mailbox(String address)
	{
		return "<t:Mailbox><t:EmailAddress>" + escape(address) + "</t:EmailAddress></t:Mailbox>";
	}

	private static String messageXml(Mail mail, boolean withBody)
	{
		StringBuilder sb = new StringBuilder("<t:Message><t:ItemId Id=\"" + mail.id + "\" ChangeKey=\"" + mail.changeKey + "\"/><t:Subject>" + escape(mail.subject) + "</t:Subject>");
		if(withBody)
			sb.append("<t:Body BodyType=\"" + escape(mail.bodyType) + "\">" + escape(mail.body) + "</t:Body>");
		sb.append("<t:DateTimeReceived>" + UTC.format(mail.received) + "</t:DateTimeReceived><t:ToRecipients>");
		for(int i = 0; i < mail.to.size(); i++)
			sb.append(mailbox((String) mail.to.get(i)));
		sb.append("</t:ToRecipients><t:From>" + mailbox(mail.from) + "</t:From><t:IsRead>" + mail.isRead + "</t:IsRead></t:Message>");
		return sb.toString();
	}

	private static Element firstElement(Element parent)
	{
		for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if(n instanceof Element)
				return (Element) n;
		return null;
	}

	private static Element child(Element parent, String localName)
	{
		for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if(n instanceof Element && localName.equals(n.getLocalName()))
				return (Element) n;
		return null;
	}

	private static Element first(Element parent, String localName)
	{
		NodeList list = parent.getElementsByTagNameNS(TYPES, localName);
		if(list.getLength() == 0)
			list = parent.getElementsByTagNameNS(MESSAGES, localName);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static String text(Element parent, String localName)
	{
		Element e = child(parent, localName);
		return e == null ? null : e.getTextContent();
	}

	private static String escape(String s)
	{
		if(s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String body) throws Exception
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
