package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

/*
* Reads the GPUs of a host with nvidia-smi over SSH.
*/
public class GPUTestHelper
{
	public static final String NVIDIA_SMI_CMD = "nvidia-smi --query-gpu=name,pci.bus_id,utilization.gpu,memory.total,memory.used,utilization.memory,"
			+ "encoder.stats.averageFps,encoder.stats.averageLatency,memory.free,power.draw,power.limit,encoder.stats.sessionCount,clocks.current.sm,"
			+ "clocks.current.video,clocks.max.graphics,clocks.max.sm,clocks.max.memory,pcie.link.gen.current,pcie.link.width.current,power.default_limit,"
			+ "power.min_limit,power.max_limit,ecc.errors.corrected.volatile.total,ecc.errors.uncorrected.volatile.total,retired_pages.single_bit_ecc.count,"
			+ "retired_pages.double_bit.count,enforced.power.limit,temperature.gpu,fan.speed,clocks.current.graphics,clocks.current.memory,"
			+ "ecc.errors.corrected.aggregate.total --format=csv,noheader,nounits";

	// reportingName -> the compute processes of its GPUs, for the detailed diagnosis
	public static Hashtable computeProcess_DD = new Hashtable();

	private boolean agentless = true;
	private String host = null;
	private int sshPort = 22;
	private String user = null;
	private String pwd = null;
	private String reportingName = null;

	public GPUTestHelper(boolean agentless, String host, int sshPort, String user, String pwd, String reportingName)
	{
		this.agentless = agentless;
		this.host = host;
		this.sshPort = sshPort;
		this.user = user;
		this.pwd = pwd;
		this.reportingName = reportingName;
	}

	/*
	* "[<name>]:<pci bus id>", the bus id lowercase with a domain of 4 hex digits,
	* so that nvidia-smi's and Prism's addresses give the same key.
	*/
	public static String gpuKey(String name, String pci)
	{
		String address = pci.trim().toLowerCase();
		String[] parts = address.split(":");
		if(parts.length == 3)
		{
			String domain = parts[0];
			if(domain.length() > 4)
				domain = domain.substring(domain.length() - 4);
			while(domain.length() < 4)
				domain = "0" + domain;
			address = domain + ":" + parts[1] + ":" + parts[2];
		}
		return "[" + name.trim() + "]:" + address;
	}

	// GPU key -> the 30 values after the name and bus id, as Doubles (-5 for none)
	public Hashtable getMeasuresFromNvidiaCommand()
	{
		Hashtable result = new Hashtable();
		ArrayList lines = new TestGeneric("ssh", host, sshPort, user, pwd, 5).execCommand(NVIDIA_SMI_CMD);
		if(lines == null)
			return result;
		for(int i = 0; i < lines.size(); i++)
		{
			String[] fields = ((String) lines.get(i)).split(",", -1);
			if(fields.length != 32)
				continue;
			ArrayList values = new ArrayList();
			for(int j = 2; j < fields.length; j++)
			{
				try
				{
					values.add(Double.valueOf(fields[j].trim()));
				}
				catch(NumberFormatException e)
				{
					values.add(Double.valueOf(-5));
				}
			}
			result.put(gpuKey(fields[0], fields[1]), values);
		}
		return result;
	}
}
