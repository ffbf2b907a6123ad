/*
 * Runs the mail-flow tests, each a single agent cycle in this JVM, against one EwsStandIn server
 * started for each test on a free port. Each test sends tagged mails from the first mailbox to the
 * second, then reads them back with the receiver test under the same tag, for Office 365 and for
 * Exchange on premises. The order matters, because a receive drains the inbox: a second receive
 * then finds nothing. Mailbox passwords come from a users file written before the server starts.
 * The rows are checked against patterns, because times and durations vary.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.EwsStandIn;

/* The mail-flow tests through the agent's cycle, against one EwsStandIn. */
public class MailFlowTest
{
	@TempDir
	Path tmp;
	/**
	 * Started in start and stopped in stop, so each test gets an empty server.
	 */
	EwsStandIn ews;
	/**
	 * The EWS endpoint on the server's port, passed to every test as -WebService_URL.
	 */
	String url;

	@BeforeEach
	void start() throws Exception
	{
		// the times are rounded in a locale with a decimal comma
		Locale.setDefault(Locale.GERMANY);
		// The agent writes its logs under this folder.
		System.setProperty("eg.install.dir", tmp.toString());
		Path users = tmp.resolve("mail-users.txt");
		// Lines starting with # are comments; the second mailbox is written in mixed case, while
		// the tests log on with lower case.
		Files.writeString(users, "# the tester's mailboxes\nalice@example.test=pw1\nBob@Example.test=pw2\n");
		// Port 0 lets the system pick a free port, read back with port().
		ews = EwsStandIn.start(0, users);
		url = "http://127.0.0.1:" + ews.port() + "/EWS/Exchange.asmx";
	}

	@AfterEach
	void stop()
	{
		ews.stop();
	}

	/**
	 * Counts occurrences: the -1 limit keeps trailing empty pieces, so "a~b~" split on "~" gives
	 * three pieces, hence two matches.
	 */
	static int count(String text, String part)
	{
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * One receiver cycle for the second mailbox under tag flow1, with the given password, so the
	 * tests can try a right and a wrong one.
	 */
	String receive(String password)
	{
		return Programs.cycle(new O365MailRecverTest(new String[] {"-rptName", "o365-b", "-timeout", "30", "-Mail_Tag", "flow1", "-O365_Receiver", "bob@example.test",
				"-O365_Receiver_Password", password, "-WebService_URL", url}), new O365MailRecverTest_DD("O365MailRecverTest"));
	}

	@Test
	public void office365SendsAndReceivesTaggedMails()
	{
		String sent = Programs.cycle(new O365MailSenderTest(new String[] {"-rptName", "o365-a", "-timeout", "30", "-Mail_Tag", "flow1", "-O365_Sender", "alice@example.test",
				"-O365_Sender_Password", "pw1", "-O365_Receiver", "bob@example.test", "-WebService_URL", url, "-number_of_messages", "3"}), new O365MailSenderTest_DD("O365MailSenderTest"));
		// The sender row holds six measures, with 3.0 mails sent and 0.0 failed, followed by
		// exactly three Send_avail_dd lines, one per message, each marked Success.
		assertTrue(sent.matches("O365MailSenderTest o365-a:null flow1 \\[1\\.0, [0-9.]+, 100\\.0, 3\\.0, 0\\.0, [0-9.]+\\]\\n(DD Send_avail_dd o365-a:null flow1 "
				+ "flow1~!~alice@example.test~!~bob@example.test~!~\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d~!~Success~!~null\\n){3}"), sent);

		String received = receive("pw2");
		// The receiver finds all three mails, so its row reports 3.0 and there are three
		// Rcvd_avail_dd lines, each with a send time and a receive time.
		assertTrue(received.matches("O365MailRecverTest o365-b:null flow1 \\[1\\.0, [0-9.]+, 100\\.0, 3\\.0, [0-9.]+, [0-9.]+, [0-9.]+, 0\\.0\\]\\n(DD Rcvd_avail_dd o365-b:null flow1 "
				+ "flow1~!~alice@example.test~!~bob@example.test~!~[0-9/]+ [0-9:]+~!~[0-9/]+ [0-9:]+~!~null\\n){3}"), received);
		// the inbox is empty now: a logon and no mail
		assertTrue(receive("pw2").matches("O365MailRecverTest o365-b:null flow1 \\[1\\.0, [0-9.]+, 100\\.0, 0\\.0, -5\\.0, -5\\.0, -5\\.0, -5\\.0\\]\\n"));
	}

	@Test
	public void exchangeOnPremisesWithItsVersion()
	{
		// The same flow through the Exchange tests: the sender names a version, and the receiver
		// passes "none".
		String sent = Programs.cycle(new EXPMailSenderTest(new String[] {"-rptName", "exp", "-timeout", "30", "-Mail_Tag", "flow2", "-Exchange_Sender", "alice@example.test",
				"-Exchange_Sender_Password", "pw1", "-Exchange_Receiver", "bob@example.test", "-WebService_URL", url, "-number_of_messages", "2",
				"-Exchange_Version", "Exchange2007_SP1"}), new EXPMailSenderTest_DD("EXPMailSenderTest"));
		assertTrue(sent.startsWith("EXPMailSenderTest exp:null flow2 [1.0, ") && sent.contains(", 100.0, 2.0, 0.0, ") && count(sent, "~!~Success~!~null") == 2, sent);
		String received = Programs.cycle(new EXPMailRecverTest(new String[] {"-rptName", "exp", "-timeout", "30", "-Mail_Tag", "flow2", "-Exchange_Receiver", "bob@example.test",
				"-Exchange_Receiver_Password", "pw2", "-WebService_URL", url, "-Exchange_Version", "none"}), new EXPMailRecverTest_DD("EXPMailRecverTest"));
		assertTrue(received.startsWith("EXPMailRecverTest exp:null flow2 [1.0, ") && received.contains(", 100.0, 2.0, ") && count(received, "DD Rcvd_avail_dd") == 2, received);

		// A recipient missing from the users file: the send fails, so the row starts with 0.0 and
		// has 1.0 failed, and the DD line carries the server's message.
		String unknown = Programs.cycle(new EXPMailSenderTest(new String[] {"-rptName", "exp", "-timeout", "30", "-Mail_Tag", "flow2", "-Exchange_Sender", "alice@example.test",
				"-Exchange_Sender_Password", "pw1", "-Exchange_Receiver", "carol@example.test", "-WebService_URL", url, "-number_of_messages", "1",
				"-Exchange_Version", "none"}), new EXPMailSenderTest_DD("EXPMailSenderTest"));
		assertTrue(unknown.startsWith("EXPMailSenderTest exp:null flow2 [0.0, -5.0, 0.0, 0.0, 1.0, -5.0]") && unknown.contains("~!~Failed~!~No mailbox for carol@example.test\n"), unknown);
	}

	@Test
	public void aWrongPasswordIsAFailedLogon()
	{
		// A refused logon gives 0.0 availability and -5.0 for the values that need a mailbox, plus
		// one DD line with the 401 text.
		assertEquals("O365MailRecverTest o365-b:null flow1 [0.0, -5.0, 0.0, 0.0, -5.0, -5.0, -5.0, -5.0]\n"
				+ "DD Rcvd_avail_dd o365-b:null flow1 flow1~!~null~!~bob@example.test~!~null~!~null~!~The request failed. The request failed. The remote server returned an error: (401)Unauthorized\n",
				receive("bad"));
	}
}
