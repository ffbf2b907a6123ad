package com.eg.apm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eg.IniFile;
import unnamed.Programs;

/* The BTM offload servers on an install folder of their own (this class runs in its own JVM). */
public class BtmOffloadTest
{
	@TempDir
	static Path inst;
	static Path config;

	@BeforeAll
	static void install() throws Exception
	{
		System.setProperty("eg.install.dir", inst.toString());
		config = Files.createDirectories(inst.resolve("agent/config"));
	}

	static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	static void settings(String lines) throws Exception
	{
		Path ini = config.resolve("eg_agentTests.ini");
		Files.writeString(ini, "[AGENT_SOCKET_SETTINGS]\n" + lines);
		ini.toFile().setLastModified(ini.toFile().lastModified() + 1000 + (long) (Math.random() * 100000));
	}

	static boolean listening(int port)
	{
		try (Socket s = new Socket("127.0.0.1", port))
		{
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception
	{
		for(int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		return condition.getAsBoolean();
	}

	@Test
	public void theSupervisorOpensAndClosesBothPorts() throws Exception
	{
		int java = freePort(), node = freePort(), next = freePort();
		ServerSocket taken = new ServerSocket(java);
		settings("OpenBTMOffloadPortInAgent=true\nBindBTMOffloadPortToLocalhostOnly=true\nCheckUpdatesForOpenBTMOffloadPortInAgent=1\nAgentServerSocketPortNo=" + java
				+ "\nAgentServerSocketPortOrder=" + next + "\nNodeJSAgentServerSocketPortNo=" + node + "\n");
		Path log = inst.resolve("agent.out");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Deg.install.dir=" + inst, "-cp", System.getProperty("java.class.path"),
				"unnamed.EgMainAgent").redirectErrorStream(true).redirectOutput(log.toFile());
		Process agent = pb.start();
		try
		{
			// the Java port is taken: the next port of the list
			assertTrue(waitFor(() -> listening(next) && listening(node)), () -> read(log));
			assertTrue(read(log).contains("[AgentJavaSocketServer] Java -  BTM Offload Server Socket running on port -  127.0.0.1:" + next));
			assertTrue(read(log).contains("[AgentNodeSocketServer] NodeJS -  BTM Offload Server Socket running on port -  127.0.0.1:" + node));
			settings("OpenBTMOffloadPortInAgent=false\n");
			// the next check comes after the interval (1 minute)
			for(int i = 0; i < 700 && (listening(next) || listening(node)); i++)
				Thread.sleep(100);
			assertFalse(listening(next) || listening(node), () -> read(log));
		}
		finally
		{
			agent.destroy();
			taken.close();
		}
	}

	static String read(Path file)
	{
		try
		{
			return Files.readString(file);
		}
		catch(Exception e)
		{
			return "";
		}
	}

	@Test
	public void javaAndNodeJsMessagesReachTheRepositories() throws Exception
	{
		int java = freePort(), node = freePort();
		settings("BindBTMOffloadPortToLocalhostOnly=true\nAgentServerSocketPortNo=" + java + "\nNodeJSAgentServerSocketPortNo=" + node + "\n");
		BTMOffloadAPMSocketConfiguration cfg = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
		AgentJavaSocketServer.startServer(cfg, false);
		AgentNodeSocketServer.startServer(cfg);
		try
		{
			Hashtable data = new Hashtable();
			data.put("GC", new ArrayList(Arrays.asList("a", "b")));
			Hashtable message = new Hashtable();
			message.put("ID", "guid-1");
			message.put("DATA", data);
			send(java, message);
			Hashtable bad = new Hashtable();
			bad.put("ID", "guid-2");
			bad.put("DATA", new java.io.File("x"));
			send(java, bad);
			assertTrue(waitFor(() -> APMComponentIDRepository.isOffloadComponentID("guid-1")));
			assertEquals(Arrays.asList("a", "b"), JVMDataRepository.getData("guid-1", "GC"));
			assertFalse(APMComponentIDRepository.isOffloadComponentID("guid-2"));

			Socket s = new Socket("127.0.0.1", node);
			OutputStream out = s.getOutputStream();
			out.write(("{\"ID\":\"node-1\",\"DISCOVERY\":{\"JvmGUID\":\"guid-7\",\"appName\":\"Shop\",\"tierName\":\"Web\",\"STARTUP_DISCOVERY_DETAILS\":{\"CONTAINER_SERVER_NAME\":"
					+ "\"Apache Tomcat/9.0.1\",\"CONTAINER_IP\":\"apphost\",\"CONTAINER_PORT\":\"8080\",\"CONTAINER_SCHEME\":\"http\",\"CONTAINER_JMX_PORT\":9010}}}\n"
					// a cut line is dropped; the next line is still read
					+ "{\"ID\":\"node-3\",\"DA\n"
					+ "{\"ID\":\"node-1\",\"PROPS\":{\"nodeVersion\":\"20\",\"none\":null}}\n").getBytes(StandardCharsets.UTF_8));
			s.close();
			assertTrue(waitFor(() -> JVMDataRepository.isNewJvmPropsAvailable("node-1")));
			assertEquals("{nodeVersion=20}", JVMDataRepository.getNewJvmProps("node-1").toString());
			assertEquals("9010", new IniFile(config.resolve("eg_apm_discovery.ini").toString()).getValue("JAVA_SERVER_JMX_MAPPING", "apphost:8080:Tomcat_server"));
		}
		finally
		{
			AgentJavaSocketServer.closeServerSocket();
			AgentNodeSocketServer.closeServerSocket();
		}
		// a listener still inside accept() lets go of its socket a moment after the close
		assertTrue(waitFor(() -> !listening(java) && !listening(node)));
	}

	static void send(int port, Hashtable message) throws Exception
	{
		try (Socket s = new Socket("127.0.0.1", port); ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream()))
		{
			o.writeObject(message);
		}
	}

	@Test
	public void aContainerHostGetsTheAgentIpWrittenIntoTheProfilerFiles() throws Exception
	{
		Path offload = Files.createDirectories(inst.resolve("agent/apm/offload/default"));
		Files.writeString(offload.resolve("config.props"), "AGENT_IP=0.0.0.0\nAGENT_PORT=1\nOTHER=x\n");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(inst.resolve("agent/apm/offload/eg_btm.zip"))))
		{
			zip.putNextEntry(new ZipEntry("config.props"));
			zip.write("AGENT_IP=0.0.0.0\nAGENT_PORT=1\n".getBytes());
			zip.putNextEntry(new ZipEntry("lib/eg_btm.jar"));
			zip.write("jar".getBytes());
		}
		int java = freePort();
		settings("AgentServerSocketPortNo=" + java + "\n");
		SocketIpSelectorUtil.getInstance().setContainerHostIp("127.0.0.1", AgentStartupLogger.logger);
		AgentJavaSocketServer.startServer(BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini"), true);
		try
		{
			assertTrue(AgentJavaSocketServer.isSocketServerStarted());
			PropertiesConfiguration props = new PropertiesConfiguration(offload.resolve("config.props").toFile());
			assertEquals("127.0.0.1", props.getString("AGENT_IP"));
			assertEquals("127.0.0.1", props.getString("AGENT_CONTAINER_IP"));
			assertEquals(String.valueOf(java), props.getString("AGENT_PORT"));
			assertEquals("x", props.getString("OTHER"));
			try (ZipFile zip = new ZipFile(inst.resolve("agent/apm/offload/eg_btm.zip").toFile()))
			{
				String inZip = new String(zip.getInputStream(zip.getEntry("config.props")).readAllBytes());
				assertTrue(inZip.contains("AGENT_PORT = " + java) || inZip.contains("AGENT_PORT=" + java), inZip);
				assertNotNull(zip.getEntry("lib/eg_btm.jar"));
			}
			assertTrue(Files.exists(inst.resolve("agent/apm/offload/btm_default.zip")));
		}
		finally
		{
			AgentJavaSocketServer.closeServerSocket();
		}
	}

	@Test
	public void socketSettingsAndTheirDefaults() throws Exception
	{
		settings("");
		BTMOffloadAPMSocketConfiguration cfg = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
		assertEquals(15, cfg.getCheckInterval());
		assertEquals(13700, cfg.getOffloadJavaServerSocketPort());
		assertEquals(23700, cfg.getOffloadNodeServerSocketPort());
		assertFalse(cfg.isOpenOffloadPort());
		settings("OpenBTMOffloadPortInAgent=yes\nCheckUpdatesForOpenBTMOffloadPortInAgent=-5\nAgentOffloadWorkers=30\nAgentOffloadQueueSize=0\nAgentServerSocketPortNo=abc\n");
		cfg = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
		assertTrue(cfg.isOpenOffloadPort());
		assertEquals(15, cfg.getCheckInterval());
		assertEquals(5, cfg.getOffloadWorkers());
		assertEquals(100000, cfg.getQueueSize());
		assertEquals(13700, cfg.getOffloadJavaServerSocketPort());
		settings("CheckUpdatesForOpenBTMOffloadPortInAgent=2\nAgentOffloadWorkers=7\nAgentServerSocketPortNo=14000\n");
		cfg = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
		assertEquals(2, cfg.getCheckInterval());
		assertEquals(7, cfg.getOffloadWorkers());
		assertEquals(14000, cfg.getOffloadJavaServerSocketPort());
	}

	/* Prints what the CRI-O probes found, for the test below. */
	public static void main(String[] args)
	{
		unnamed.CRIOContainers crio = unnamed.CRIOContainers.getCRIOContainerInstance();
		System.out.println("RESULT " + crio.isCRIOServer + " [" + crio.getContainerIp("1f73f2d81bf9") + "] [" + crio.getContainerIp("9f7a48803a2f") + "] "
				+ crio.getPodName("1f73f2d81bf9") + " " + crio.getContinerPortDetails() + " " + new unnamed.BTMOffloadServerSocketCreater().isCrioContainer());
	}

	@Test
	public void crioContainers() throws Exception
	{
		Path bin = Paths.get("/mnt/bin"), sock = Paths.get("/var/run/crio/crio.sock");
		boolean madeBin = !Files.exists(bin), madeCrio = !Files.exists(sock.getParent());
		Files.createDirectories(bin);
		Files.createDirectories(sock.getParent());
		Files.deleteIfExists(bin.resolve("crictl"));
		Files.createSymbolicLink(bin.resolve("crictl"), Paths.get("stubs/bin/crictl").toAbsolutePath());
		Files.createFile(sock);
		try
		{
			Map env = new HashMap();
			env.put("CRICTL_DATA", Paths.get("src/test/resources/crictl").toAbsolutePath().toString());
			String out = Programs.run(env, 60, inst.toString(), null, 0, "com.eg.apm.BtmOffloadTest");
			// hostname -i of 1f73f2d81bf9 prints an IPv4 and an IPv6 address: the IPv4 one is kept
			assertTrue(out.contains("RESULT true [10.88.0.5] [] shop-7d9f-abcde {1f73f2d81bf9=8080} true\n"), out);
		}
		finally
		{
			Files.deleteIfExists(sock);
			Files.deleteIfExists(bin.resolve("crictl"));
			if(madeCrio)
				Files.deleteIfExists(sock.getParent());
			if(madeBin)
				Files.deleteIfExists(bin);
		}
		assertTrue(Programs.run(60, inst.toString(), "com.eg.apm.BtmOffloadTest").contains("RESULT false"));
	}
}
