/*
 * Finds, through Prism's v3 REST API, the AHV host whose hypervisor IP equals targetHost, then
 * records its GPUs and the VMs that use them. collectMeasures lists every host and every VM with
 * list, which pages through post. It fills ht_hashgpuHostData with one entry per host GPU, keyed
 * by GPUTestHelper.gpuKey. It then fills acrInfo, adding each VM on that host to every GPU whose
 * PCI address matches one of the VM's GPUs. Both tables are rebuilt on each call, and isConnected
 * tells whether both lists were read.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*
* Base of the Nutanix AHV tests: reads the AHV host that -host names, its GPUs
* and the VMs that use them, from Prism's v3 REST API.
*/
public abstract class NutanixAcropolisBase extends GenericTest
{
	protected boolean isConnected = false;
	protected boolean meAgentless = true;
	protected Hashtable ht_hashgpuHostData = new Hashtable();	// GPU key -> {"Type" -> vGPU|passthrough|...}
	protected Hashtable acrInfo = new Hashtable();	// GPU key -> ArrayList of VM names on this host
	private String prismHost = null;
	private int prismPort = 9440;
	private String prismUser = null;
	private String prismPassword = null;
	private boolean prismSsl = true;

	public NutanixAcropolisBase(String[] args)
	{
		super(args);
		prismHost = getValueForParam("prism_host");
		String port = getValueForParam("prism_port");
		// A non-numeric prism_port throws here, in the constructor; "none" or an absent value
		// keeps 9440.
		if(port != null && !port.equalsIgnoreCase("none"))
			prismPort = Integer.parseInt(port.trim());
		prismUser = getValueForParam("prism_user");
		prismPassword = getValueForParam("prism_password");
		// HTTPS is used unless prism_ssl is exactly "false", in any case.
		prismSsl = !"false".equalsIgnoreCase(getValueForParam("prism_ssl"));
	}

	public void collectMeasures()
	{
		// Both tables are replaced at the start, so a host lookup that fails leaves them empty for
		// this cycle.
		ht_hashgpuHostData = new Hashtable();
		acrInfo = new Hashtable();
		try
		{
			// Both lists are read before isConnected is set, so it only becomes true when both
			// calls answered 200.
			JsonArray hosts = list("hosts", "host");
			JsonArray vms = list("vms", "vm");
			isConnected = true;
			JsonObject host = null;
			// No break: if several hosts share the hypervisor IP, the last one listed is used.
			for(JsonElement element : hosts)
			{
				JsonObject resources = path(element, "status", "resources");
				JsonObject hypervisor = path(resources, "hypervisor");
				if(hypervisor != null && hypervisor.has("ip") && hypervisor.get("ip").getAsString().equals(targetHost))
					host = element.getAsJsonObject();
			}
			// With no matching host the method logs and returns with empty tables, while
			// isConnected stays true.
			if(host == null)
			{
				logToErrorFile("ERROR", entity, "No AHV host with the hypervisor IP " + targetHost + " in Prism " + prismHost);
				return;
			}
			// The host's uuid is what VMs are matched on, through their host_reference.
			String hostUuid = path(host, "metadata").get("uuid").getAsString();
			JsonObject resources = path(host, "status", "resources");
			if(resources.has("gpu_list"))
			{
				for(JsonElement gpu : resources.getAsJsonArray("gpu_list"))
				{
					JsonObject g = gpu.getAsJsonObject();
					// GPUs without a name or PCI address get no entry, because gpuKey needs both.
					if(!g.has("name") || !g.has("pci_address"))
						continue;
					Hashtable data = new Hashtable();
					if(g.has("mode"))
					{
						// "VIRTUAL" becomes "vGPU", any "PASSTHROUGH_" mode becomes "passthrough",
						// and other modes are kept as given; a GPU with no mode gets an empty
						// table with no Type.
						String mode = g.get("mode").getAsString();
						if(mode.equals("VIRTUAL"))
							mode = "vGPU";
						else if(mode.startsWith("PASSTHROUGH_"))
							mode = "passthrough";
						data.put("Type", mode);
					}
					ht_hashgpuHostData.put(GPUTestHelper.gpuKey(g.get("name").getAsString(), g.get("pci_address").getAsString()), data);
				}
			}
			for(JsonElement element : vms)
			{
				JsonObject vmResources = path(element, "status", "resources");
				JsonObject hostReference = path(vmResources, "host_reference");
				// Skips VMs placed on another host, VMs without a host reference and VMs without
				// GPUs.
				if(hostReference == null || !hostReference.has("uuid") || !hostReference.get("uuid").getAsString().equals(hostUuid) || !vmResources.has("gpu_list"))
					continue;
				String vmName = path(element, "status").get("name").getAsString();
				for(JsonElement gpu : vmResources.getAsJsonArray("gpu_list"))
				{
					if(!gpu.getAsJsonObject().has("pci_address"))
						continue;
					// An empty name makes gpuKey return "[]:" plus the normalised address, and
					// substring(3) drops that "[]:". For example, "0:3B:00.0" becomes
					// "0000:3b:00.0".
					String pci = GPUTestHelper.gpuKey("", gpu.getAsJsonObject().get("pci_address").getAsString()).substring(3);
					for(Enumeration e = ht_hashgpuHostData.keys(); e.hasMoreElements();)
					{
						String key = (String) e.nextElement();
						// Matching on the address suffix alone ties the VM to every host GPU at
						// that address, whatever the GPU's name.
						if(!key.endsWith("]:" + pci))
							continue;
						ArrayList names = (ArrayList) acrInfo.get(key);
						if(names == null)
							acrInfo.put(key, names = new ArrayList());
						// A VM with several GPUs at one address is still listed once per GPU key.
						if(!names.contains(vmName))
							names.add(vmName);
					}
				}
			}
		}
		catch(Exception e)
		{
			// On failure ht_hashgpuHostData may already hold this cycle's GPUs, because it is
			// filled before the VM loop.
			isConnected = false;
			logToErrorFile("ERROR", entity, "Prism " + prismHost + ":" + prismPort + ": " + e);
		}
	}

	/**
	 * Walks the named keys one by one and returns null as soon as a key is missing, a step is not
	 * an object or the final value is not an object.
	 */
	private static JsonObject path(JsonElement element, String... names)
	{
		for(int i = 0; i < names.length; i++)
		{
			if(element == null || !element.isJsonObject() || !element.getAsJsonObject().has(names[i]))
				return null;
			element = element.getAsJsonObject().get(names[i]);
		}
		return (element != null && element.isJsonObject()) ? element.getAsJsonObject() : null;
	}

	// all the entities of a v3 list call, page by page
	private JsonArray list(String what, String kind) throws Exception
	{
		JsonArray entities = new JsonArray();
		int offset = 0;
		while(true)
		{
			// Requests pages of 500 entities. For example, with total_matches 1200 the offsets are
			// 0, 500 and 1000, and the loop stops there because 1500 >= 1200.
			JsonObject page = JsonParser.parseString(post("/api/nutanix/v3/" + what + "/list", "{\"kind\":\"" + kind + "\",\"length\":500,\"offset\":" + offset + "}")).getAsJsonObject();
			if(page.has("entities"))
				entities.addAll(page.getAsJsonArray("entities"));
			JsonObject metadata = path(page, "metadata");
			// With no metadata or total_matches only the first page is read.
			if(metadata == null || !metadata.has("total_matches") || offset + 500 >= metadata.get("total_matches").getAsInt())
				return entities;
			offset += 500;
		}
	}

	private String post(String path, String body) throws Exception
	{
		URL url = new URL((prismSsl ? "https" : "http") + "://" + prismHost + ":" + prismPort + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if(conn instanceof HttpsURLConnection)
		{
			// Prism ships a self-signed certificate
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] {new X509TrustManager()
			{
				public void checkClientTrusted(X509Certificate[] chain, String authType) {}
				public void checkServerTrusted(X509Certificate[] chain, String authType) {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			}}, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier((hostname, session) -> true);
		}
		// The timeout in seconds, or 60 when it is not positive, applies separately to connecting
		// and to reading.
		int timeoutMs = (timeout > 0 ? timeout : 60) * 1000;
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		// Prism is sent Basic authentication: user:password in UTF-8, Base64-encoded.
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((prismUser + ":" + prismPassword).getBytes(StandardCharsets.UTF_8)));
		OutputStream os = conn.getOutputStream();
		os.write(body.getBytes(StandardCharsets.UTF_8));
		os.close();
		int status = conn.getResponseCode();
		// Any status other than 200 throws, and collectMeasures catches it and sets isConnected to
		// false.
		if(status != 200)
			throw new Exception("POST " + path + " answered " + status);
		String text = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		conn.disconnect();
		return text;
	}
}
