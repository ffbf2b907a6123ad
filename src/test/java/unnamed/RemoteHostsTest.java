/*
 * Tests the network adapter probe and the AHV GPU test against local SSH and Prism HTTP servers,
 * SshHostStandIn and PrismStandIn. These answer fixed commands and JSON loaded from files. host
 * writes a command-to-output table and starts an SSH server for it, and gpuTest starts both
 * servers and builds a NutAhvGPUTest that points at their ports. Servers are kept in fields, so
 * stop can shut them down after each test; tests that use several hosts stop the previous one
 * before starting the next. The GPU results are checked both in the test's tables and in the
 * shared maps of EgInstallInfo, which are keyed by report name.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import stubs.PrismStandIn;
import stubs.SshHostStandIn;

/* NutAhvGPUTest against PrismStandIn and SshHostStandIn; NwAdapterTestGeneric against SshHostStandIn. */
public class RemoteHostsTest
{
	@TempDir
	Path tmp;
	/**
	 * The SSH server last started, or null.
	 */
	SshServer ssh;
	/**
	 * The Prism server last started, or null.
	 */
	HttpServer prism;

	@BeforeEach
	void install()
	{
		System.setProperty("eg.install.dir", tmp.toString());
	}

	@AfterEach
	void stop() throws Exception
	{
		// Either server may never have been started by a test, so each is stopped only if set.
		if(ssh != null)
			ssh.stop(true);
		if(prism != null)
			prism.stop(0);
	}

	/* A host answering these commands for mon/s3cret: pairs of command and stdout lines (joined by \n). */
	NwAdapterTestGeneric host(String... commandsAndOutput) throws Exception
	{
		JsonObject commands = new JsonObject();
		for(int i = 0; i < commandsAndOutput.length; i += 2)
		{
			JsonObject answer = new JsonObject();
			JsonArray lines = new JsonArray();
			for(String line : commandsAndOutput[i + 1].split("\n", -1))
				lines.add(line);
			// An empty output becomes an empty array rather than one empty line, because splitting
			// "" gives a single empty string.
			answer.add("stdout", commandsAndOutput[i + 1].length() == 0 ? new JsonArray() : lines);
			commands.add(commandsAndOutput[i], answer);
		}
		Path file = tmp.resolve("host.json");
		Files.writeString(file, "{\"user\":\"mon\",\"password\":\"s3cret\",\"commands\":" + commands + "}");
		ssh = SshHostStandIn.start(0, file);
		// Probes over ssh with the user and password written into host.json, on the port the
		// server picked.
		return new NwAdapterTestGeneric("ssh", "127.0.0.1", ssh.getPort(), "mon", "s3cret");
	}

	/**
	 * The exact command text the probe sends for Ethernet controller names; the server answers
	 * only commands that match it.
	 */
	static final String LSPCI = "/sbin/lspci | grep 'Ethernet controller' | cut -d':' -f1,3";

	@Test
	public void linuxAdaptersFromIfconfigOrIpAddr() throws Exception
	{
		ssh = SshHostStandIn.start(0, Paths.get("stubs/data/ssh-linux-sample.json"));
		// The probe's main takes host, user, password and port; with no install folder, its last
		// printed line is the adapter table.
		String out = Programs.run(30, null, "unnamed.NwAdapterTestGeneric", "127.0.0.1", "mon", "s3cret", String.valueOf(ssh.getPort()));
		assertTrue(out.endsWith("{eth0=[RUNNING, 00:0C:29:AB:CD:EF,  Intel Corporation 82545EM Gigabit Ethernet Controller]}\n"), out);
		ssh.stop(true);

		// no ifconfig: the ip addr fallback, and eth1 without a controller of its own
		Hashtable adapters = host(LSPCI, "01: Intel Corporation 82545EM Gigabit Ethernet Controller",
				"ip addr", "2: eth0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500 qdisc pfifo_fast state UP group default qlen 1000\n"
				+ "    link/ether 00:0c:29:ab:cd:ef brd ff:ff:ff:ff:ff:ff\n3: eth1: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500 qdisc pfifo_fast state UP group default qlen 1000\n"
				+ "    link/ether 00:0c:29:ab:cd:f0 brd ff:ff:ff:ff:ff:ff").getActualResultsOnLinux();
		// eth0 takes its state and MAC from ip addr and its name from the one lspci line.
		assertEquals("[UP, 00:0c:29:ab:cd:ef,  Intel Corporation 82545EM Gigabit Ethernet Controller]", adapters.get("eth0").toString());
		// eth1 has no lspci line of its own, so both of its last two fields are "-".
		assertEquals("[UP, 00:0c:29:ab:cd:f0, -, -]", adapters.get("eth1").toString());
	}

	@Test
	public void solarisAixAndHpUxAdapters() throws Exception
	{
		NwAdapterTestGeneric solaris = host("/usr/sbin/ifconfig -a", "e1000g0: flags=1000843<UP,BROADCAST,RUNNING,MULTICAST,IPv4> mtu 1500 index 2",
				"/usr/sbin/arp `hostname`", "data01 (192.0.2.20) at 0:c:29:12:34:56 permanent published");
		// On Solaris the state comes from ifconfig and the MAC from arp, and there is no adapter
		// name, so "-" is used.
		assertEquals("{e1000g0=[RUNNING, 0:c:29:12:34:56, -]}", solaris.getActualResultsOnSolaris().toString());
		ssh.stop(true);

		NwAdapterTestGeneric aix = host("ifconfig -a | grep RUNNING", "en0: flags=1e080863,480<UP,BROADCAST,NOTRAILERS,RUNNING,SIMPLEX,MULTICAST>\nlo0: flags=e08084b<UP,BROADCAST,LOOPBACK,RUNNING>",
				"entstat -d ent0 | grep 'Hardware Address:'", "Hardware Address: 00:11:22:33:44:55",
				"/usr/sbin/lscfg | grep '+ ent' ", "+ ent1 P1-C4-T2 Gigabit Ethernet\n+ ent0 P1-C4-T1 Gigabit Ethernet Adapter");
		// Only en0 is reported and lo0 is left out; its MAC comes from entstat on ent0, and its
		// name comes from the lscfg line for ent0, not ent1.
		assertEquals("{en0=[RUNNING, 00:11:22:33:44:55, Gigabit Ethernet Adapter]}", aix.getActualResultsOnAix().toString());
		ssh.stop(true);

		NwAdapterTestGeneric hpux = host("/usr/sbin/lanscan -ai | cut -d ' ' -f1,2 | grep `netstat -i | grep -Ev 'localhost|^Name' | cut -d ' ' -f1 | sed 's/^/-e /'`", "0x001560043E1A lan0",
				"/usr/sbin/ifconfig lan0", "lan0: flags=1843<UP,BROADCAST,RUNNING,MULTICAST,CKO>");
		// HP-UX takes the MAC and interface from lanscan and the state from ifconfig on that
		// interface.
		assertEquals("{lan0=[RUNNING, 0x001560043E1A, -]}", hpux.getActualResultsOnHPUnix().toString());
		// The Linux probe on a host that answers none of its commands gives null.
		assertNull(hpux.getActualResultsOnLinux());
	}

	NutAhvGPUTest gpuTest(String prismPassword) throws Exception
	{
		// Uses the sample files with 32 measures per row.
		return gpuTest(prismPassword, "32", Paths.get("stubs/data/prism-sample.json"), Paths.get("stubs/data/ssh-ahv-sample.json"));
	}

	NutAhvGPUTest gpuTest(String prismPassword, String measureCount, Path prismData, Path sshData) throws Exception
	{
		prism = PrismStandIn.start(0, prismData);
		ssh = SshHostStandIn.start(0, sshData);
		// Prism and SSH both run on the local host, on the ports the servers picked.
		return new NutAhvGPUTest(new String[] {"-rptName", "ahv1", "-host", "127.0.0.1", "-measureCount", measureCount, "-prism_host", "127.0.0.1",
				"-prism_port", String.valueOf(prism.getAddress().getPort()), "-prism_ssl", "false", "-prism_user", "admin", "-prism_password", prismPassword,
				"-ssh_port", String.valueOf(ssh.getPort()), "-console_user", "root", "-console_password", "pw"});
	}

	@Test
	public void gpusOfTheAhvHost() throws Exception
	{
		NutAhvGPUTest test = gpuTest("pw");
		// computeMeasures alone fills ht_gpuVm, keyed by [model]:PCI address, and the shared
		// EgInstallInfo maps for ahv1.
		test.computeMeasures(null);
		assertEquals(new java.util.TreeMap((Hashtable) test.ht_gpuVm.get("[Tesla M60]:0000:84:00.0")).toString(), "{Type=vGPU, Vms=[vm-a, vm-b]}");
		assertEquals(new java.util.TreeMap((Hashtable) test.ht_gpuVm.get("[Tesla M60]:0000:85:00.0")).toString(), "{Type=passthrough, Vms=[vm-c]}");
		assertEquals(Boolean.TRUE, com.eg.EgInstallInfo.hypervisorsWithGPUEnabled.get("ahv1"));
		assertEquals("[vm-c]", com.eg.EgInstallInfo.vmsWithPassThroughGPU.get("ahv1").toString());
		assertEquals("[vm-c]", com.eg.EgInstallInfo.vmsGPUWithTesla.get("ahv1").toString());
		// Three rows: one per GPU and one summary for the model.
		String rows = Programs.cycle(test, null);
		String n5 = "-5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0";
		assertTrue(rows.contains("NutAhvGPUTest ahv1:null [Tesla M60]:0000:84:00.0 [40.0, 8192.0, 2048.0, 10.0, 0.0, 0.0, 6144.0, 60.5, 150.0, 1.0, " + n5
				+ ", 0.0, -5.0, -5.0, -5.0, -5.0, 2.0, 1.0, 45.0, -5.0, 1177.0, 2505.0, 0.0]\n"), rows);
		assertTrue(rows.contains("NutAhvGPUTest ahv1:null [Tesla M60]:0000:85:00.0 [70.0, 8192.0, 4096.0, 20.0, 0.0, 0.0, 4096.0, 90.0, 150.0, 0.0, " + n5
				+ ", 2.0, -5.0, -5.0, -5.0, -5.0, 1.0, 0.0, 50.0, -5.0, 1000.0, 2505.0, 3.0]\n"), rows);
		// The summary repeats the shared GPU's values, with -5.0 in the places the passthrough
		// GPU's row shows per-device values.
		assertTrue(rows.contains("NutAhvGPUTest ahv1:null [Tesla M60]:Summary [40.0, 8192.0, 2048.0, 10.0, -5.0, -5.0, 6144.0, 60.5, 150.0, 1.0, " + n5
				+ ", 0.0, -5.0, -5.0, -5.0, -5.0, 2.0, -5.0, 45.0, -5.0, 1177.0, 2505.0, -5.0]\n"), rows);
		assertEquals(3, rows.split("\n").length);
	}

	@Test
	public void summariesOfTwoSharedGpuModelsWith27Measures() throws Exception
	{
		// the second GPU is a shared Tesla T4 that is idle (utilization 0)
		Path prismData = tmp.resolve("prism.json"), sshData = tmp.resolve("ahv.json");
		// Both GPUs become shared; renaming the second to Tesla T4 gives one summary per model.
		Files.writeString(prismData, Files.readString(Paths.get("stubs/data/prism-sample.json")).replace("PASSTHROUGH_COMPUTE", "VIRTUAL")
				.replace("\"name\": \"Tesla M60\",\n         \"pci_address\": \"0000:85:00.0\"", "\"name\": \"Tesla T4\",\n         \"pci_address\": \"0000:85:00.0\""));
		Files.writeString(sshData, Files.readString(Paths.get("stubs/data/ssh-ahv-sample.json")).replace("Tesla M60, 00000000:85:00.0, 70,", "Tesla T4, 00000000:85:00.0, 0,"));
		// With 27 measures, each row stops after the 27th value, so the last five values of the
		// 32-measure row are gone.
		String rows = Programs.cycle(gpuTest("pw", "27", prismData, sshData), null);
		String n5 = "-5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0";
		assertTrue(rows.contains("NutAhvGPUTest ahv1:null [Tesla M60]:Summary [40.0, 8192.0, 2048.0, 10.0, -5.0, -5.0, 6144.0, 60.5, 150.0, 1.0, " + n5
				+ ", 0.0, -5.0, -5.0, -5.0, -5.0, 2.0, -5.0]\n"), rows);
		// The T4 summary starts with -5.0 because its utilization is 0.
		assertTrue(rows.contains("NutAhvGPUTest ahv1:null [Tesla T4]:Summary [-5.0, 8192.0, 4096.0, 20.0, -5.0, -5.0, 4096.0, 90.0, 150.0, 0.0, " + n5
				+ ", 2.0, -5.0, -5.0, -5.0, -5.0, 1.0, -5.0]\n"), rows);
	}

	@Test
	public void refusedLogons() throws Exception
	{
		NutAhvGPUTest test = gpuTest("wrong");
		// A wrong Prism password gives no rows, leaves ahv1 out of the GPU map and logs the 401
		// answer.
		assertEquals("", Programs.cycle(test, null));
		assertFalse(com.eg.EgInstallInfo.hypervisorsWithGPUEnabled.containsKey("ahv1"));
		assertTrue(Files.readString(tmp.resolve("agent/logs/error_log")).contains("answered 401"));
		// Stops both servers before restarting them with different data.
		stop();

		Path data = tmp.resolve("ahv.json");
		// The SSH host now expects a different password, so the helper's logon with pw is refused.
		Files.writeString(data, Files.readString(Paths.get("stubs/data/ssh-ahv-sample.json")).replace("\"password\": \"pw\"", "\"password\": \"other\""));
		prism = PrismStandIn.start(0, Paths.get("stubs/data/prism-sample.json"));
		ssh = SshHostStandIn.start(0, data);
		// A refused SSH logon gives an empty result from the nvidia command rather than an
		// exception.
		assertTrue(new GPUTestHelper(true, "127.0.0.1", ssh.getPort(), "root", "pw", "ahv1").getMeasuresFromNvidiaCommand().isEmpty());
	}
}
