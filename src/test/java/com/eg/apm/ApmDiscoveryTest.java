package com.eg.apm;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eg.IniFile;
import unnamed.Programs;

/* The APM helpers on an install folder of their own (each test class runs in its own JVM, see pom.xml). */
public class ApmDiscoveryTest
{
	@TempDir
	static Path inst;
	static Path config;

	@BeforeAll
	static void install() throws Exception
	{
		System.setProperty("eg.install.dir", inst.toString());
		config = Files.createDirectories(inst.resolve("agent/config"));
		Files.writeString(config.resolve("eg_apm.ini"), "[APM_DISCOVERY]\nAPMMonitoringEnabled=true\nManageByCustomPort=true\nManualHttpInvocationEnabled=true\n");
	}

	static Hashtable discovery(String guid, String server, String ip, String port, String jmxPort, String containerName)
	{
		Hashtable startup = new Hashtable();
		startup.put("CONTAINER_SERVER_NAME", server);
		startup.put("CONTAINER_IP", ip);
		startup.put("CONTAINER_PORT", port);
		startup.put("CONTAINER_SCHEME", "http");
		startup.put("CONTAINER_JMX_PORT", jmxPort);
		if(containerName != null)
			startup.put("CONTAINER_NAME", containerName);
		Hashtable data = new Hashtable();
		data.put("JvmGUID", guid);
		data.put("appName", "Shop");
		data.put("tierName", "Web");
		data.put("STARTUP_DISCOVERY_DETAILS", startup);
		return data;
	}

	static IniFile discoveryIni()
	{
		return new IniFile(config.resolve("eg_apm_discovery.ini").toString());
	}

	@Test
	public void discoveriesBecomeIniEntries() throws Exception
	{
		APMDiscoveryHelper.storeAutoDiscoveryDetails(discovery("guid-1", "Apache Tomcat/9.0.1", "apphost", "8080", "9010", null), "node-1");
		IniFile ini = discoveryIni();
		String key = "apphost:8080:Tomcat_server";
		assertTrue(ini.getValue("JAVA_SERVER_DETAILS", key).matches("Apache Tomcat/9.0.1#~#http#~#apphost#~#8080#~#.+"));
		assertEquals("guid-1", ini.getValue("JAVA_UNIQUE_GUID_MAPPING", key));
		assertEquals("Shop:Web", ini.getValue("APPFLOW_SERVICE_AUTO_NAME_MAPPING", key));
		assertTrue(ini.getValue("JAVA_SERVER_DETAILS_DISCOVERD_TIME", key).matches("\\d+"));
		assertEquals("9010", ini.getValue("JAVA_SERVER_JMX_MAPPING", key));
		String before = Files.readString(config.resolve("eg_apm_discovery.ini"));
		APMDiscoveryHelper.storeAutoDiscoveryDetails(discovery("guid-1", "Apache Tomcat/9.0.1", "apphost", "8080", "9010", null), "node-1");
		assertEquals(before, Files.readString(config.resolve("eg_apm_discovery.ini")));

		// no port: a custom port after the last one used (7011)
		APMDiscoveryHelper.storeAutoDiscoveryDetails(discovery("guid-2", "JBoss_server", "apphost", "0", "0", null), "node-2");
		assertEquals("guid-2", discoveryIni().getValue("JAVA_UNIQUE_GUID_MAPPING", "apphost:7012:JBoss_server"));
		assertEquals("7012", new IniFile(config.resolve("eg_apm_discovery_custom.ini").toString()).getValue("CUSTOM_PORTS_USED_FOR_DISCOVERY", "guid-2"));
		// a JvmGUID seen before keeps its port and does not set the counter back
		APMDiscoveryHelper.storeAutoDiscoveryDetails(discovery("guid-6", "JBoss_server", "apphost", "0", "0", null), "node-6");
		APMDiscoveryHelper.storeAutoDiscoveryDetails(discovery("guid-2", "JBoss_server", "apphost", "0", "0", null), "node-2");
		APMDiscoveryHelper.storeAutoDiscoveryDetails(discovery("guid-8", "JBoss_server", "apphost", "0", "0", null), "node-8");
		assertEquals("guid-6", discoveryIni().getValue("JAVA_UNIQUE_GUID_MAPPING", "apphost:7013:JBoss_server"));
		assertEquals("guid-8", discoveryIni().getValue("JAVA_UNIQUE_GUID_MAPPING", "apphost:7014:JBoss_server"));

		// a container JVM is keyed by its container name
		APMDiscoveryHelper.storeAutoDiscoveryDetails(discovery("guid-3", "Tomcat_server", "10.88.0.5", "8080", "0", "shop-web"), "node-3");
		assertTrue(discoveryIni().getValue("JAVA_SERVER_DETAILS_CONTAINER_BASED", "shop-web:8080:Tomcat_server").startsWith("Tomcat_server#~#http#~#10.88.0.5#~#8080#~#"));

		// a manual HTTP request
		Hashtable request = new Hashtable();
		request.put("CONTAINER_PID", "4242");
		request.put("CONTAINER_IP", "apphost");
		Hashtable manual = new Hashtable();
		manual.put("DO_HTTP_REQ", request);
		APMDiscoveryHelper.storeAutoDiscoveryDetails(manual, "node-4");
		assertTrue(discoveryIni().getValue("JAVA_SERVER_DETAILS_DO_HTTP_REQ", "4242@apphost").startsWith("4242#~#node-4#~#"));
	}

	@Test
	public void jmxPortsAndRemovedEntries() throws Exception
	{
		APMDiscoveryHelper.storeJmxPortDetails("web1:8081:Tomcat_server", "9011", "[8081, 8443]", "a:b");
		IniFile ini = discoveryIni();
		assertEquals("9011", ini.getValue("JAVA_SERVER_JMX_MAPPING", "web1:8081:Tomcat_server"));
		assertEquals("8081,8443", ini.getValue("JAVA_SERVER_HTTP_PORT_LIST", "web1:8081:Tomcat_server:a:b"));
		assertEquals("9011", APMDiscoveryHelper.getDiscoveredJmxPort("nick", "web1", "8081", "Tomcat_server", "1099"));
		assertEquals("9011", APMDiscoveryHelper.getDiscoveredJmxPort("web1", "other", "8081", "Tomcat_server", "1099"));
		assertEquals("1099", APMDiscoveryHelper.getDiscoveredJmxPort("nick", "web1", "9999", "Tomcat_server", "1099"));

		ArrayList set = new ArrayList();
		set.add(APMUtils.getIniHelper("JAVA_SERVER_DETAILS", "web2:80:Tomcat_server", "old"));
		set.add(APMUtils.getIniHelper("LAST_HEART_BEAT_CHECK_TIME", "agent1", "1"));
		APMDiscoveryHelper.storeToIni(set, null);
		APMDiscoveryHelper.removeEntriesFromApmDiscoveryIni("agent1", "web2:80:Tomcat_server", true, true);
		ini = discoveryIni();
		assertEquals("", ini.getValue("JAVA_SERVER_DETAILS", "web2:80:Tomcat_server"));
		assertEquals("", ini.getValue("LAST_HEART_BEAT_CHECK_TIME", "agent1"));
		assertTrue(ini.getValue("AUTO_DELETED_JAVA_SERVER_DETAILS", "web2:80:Tomcat_server").matches("old#~#\\d+"));

		Files.writeString(config.resolve("eg_apm.ini"), "[APM_DISCOVERY]\nAPMMonitoringEnabled=false\nManageByCustomPort=true\nManualHttpInvocationEnabled=true\n");
		config.resolve("eg_apm.ini").toFile().setLastModified(System.currentTimeMillis() + 5000);
		assertEquals("1099", APMDiscoveryHelper.getDiscoveredJmxPort("nick", "web1", "8081", "Tomcat_server", "1099"));
		Files.writeString(config.resolve("eg_apm.ini"), "[APM_DISCOVERY]\nAPMMonitoringEnabled=true\nManageByCustomPort=true\nManualHttpInvocationEnabled=true\n");
		config.resolve("eg_apm.ini").toFile().setLastModified(System.currentTimeMillis() + 10000);
	}

	@Test
	public void jvmDataIsReadOnce()
	{
		Hashtable data = new Hashtable();
		data.put("GC", new ArrayList(Arrays.asList("a", "b")));
		JVMDataRepository.setData("guid-9", data);
		APMComponentIDRepository.addOffloadComponentID("guid-9");
		assertEquals(Arrays.asList("a", "b"), JVMDataRepository.getData("guid-9", "GC"));
		assertNull(JVMDataRepository.getData("guid-9", "GC"));

		Hashtable props = new Hashtable();
		props.put("java.version", "17");
		assertFalse(JVMDataRepository.isNewJvmPropsAvailable("guid-9"));
		JVMDataRepository.registerJvmNewProps("guid-9", props);
		assertTrue(JVMDataRepository.isNewJvmPropsAvailable("guid-9"));
		assertEquals("17", JVMDataRepository.getNewJvmProps("guid-9").get("java.version"));
	}

	/* Prints what ContainersService found, for the test below. */
	public static void main(String[] args)
	{
		ContainersService cs = ContainersService.getInstance();
		System.out.println("RESULT " + cs.isContainerZ() + " " + cs.getMountPath() + " " + cs.getPort());
	}

	@Test
	public void containerRuntimeFromTheEnvironment() throws Exception
	{
		assertTrue(Programs.run(30, inst.toString(), "com.eg.apm.ApmDiscoveryTest").contains("RESULT false /opt/egbtm/ 443\n"));
		Map env = new HashMap();
		env.put("EG_CONTAINER_RT_ENABLED", "true");
		env.put("EG_BTM_MOUNT_PATH", "/data/btm/");
		env.put("DB_PASSWORD", "pw-4711");
		String out = Programs.run(env, 30, inst.toString(), null, 0, "-Dapp.secret=key-0815", "com.eg.apm.ApmDiscoveryTest");
		assertTrue(out.contains("RESULT true /data/btm/ 443\n"), out);
		// the environment and the system properties are logged by name only
		assertTrue(out.contains("DB_PASSWORD") && !out.contains("pw-4711") && out.contains("app.secret") && !out.contains("key-0815"), out);
	}

	@Test
	public void utilities() throws Exception
	{
		assertEquals("Tomcat_server", APMUtils.getServerType("Apache Tomcat/9.0.1"));
		assertTrue(APMUtils.storeGuidWithNick("guid-5", "nick5", APMDiscoveryLogger.discoveryLogger));
		assertEquals("nick5", discoveryIni().getValue("JAVA_UNIQUE_GUID_COMPONENT_NAME_MAPPING", "guid-5"));
		assertFalse(APMUtils.storeGuidWithNick("", "nick5", APMDiscoveryLogger.discoveryLogger));
		APMUtils.storeGuidWithIpPort("guid-5", "nick5", "10.0.0.1:8080", APMDiscoveryLogger.discoveryLogger);
		IniFile unique = new IniFile(config.resolve("eg_unique_jvm.ini").toString());
		assertEquals("guid-5", unique.getValue("NEW_UNIQUE_JVM_DETAILS", "10.0.0.1:8080"));
		assertEquals("nick5", unique.getValue("NEW_UNIQUE_JVM_DETAILS", "guid-5"));

		Path file = inst.resolve("values.ini");
		Files.writeString(file, "[S]\nn=12\nbad=x\nl=1.5\nb=TRUE\nlist=a, b ,c\n");
		IniFile ini = new IniFile(file.toString());
		assertEquals(12, APMUtils.getAndValidateIntegerValue(ini, "S", "n", 5));
		assertEquals(5, APMUtils.getAndValidateIntegerValue(ini, "S", "bad", 5));
		assertEquals(1500, APMUtils.getAndValidateLongValue(ini, "S", "l", 1000, 7, APMDiscoveryLogger.discoveryLogger));
		assertEquals(7, APMUtils.getAndValidateLongValue(ini, "S", "bad", 1000, 7, APMDiscoveryLogger.discoveryLogger));
		assertTrue(APMUtils.getAndValidateBooleanValue(ini, "S", "b"));
		assertFalse(APMUtils.getAndValidateBooleanValue(ini, "S", "none"));
		assertEquals("dflt", APMUtils.getAndValidateStringValue(ini, "S", "none", "dflt"));
		assertEquals("12", APMUtils.getLinesAsMap(ini, "S", APMDiscoveryLogger.discoveryLogger).get("n"));
	}
}
