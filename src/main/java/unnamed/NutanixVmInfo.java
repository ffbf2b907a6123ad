package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
* The VMs of an AHV host per GPU, from the cycle's Prism data.
*/
public class NutanixVmInfo
{
	private Hashtable acrInfo = null;
	private Hashtable gpuForHost = new Hashtable();

	public NutanixVmInfo(Hashtable acrInfo)
	{
		this.acrInfo = acrInfo == null ? new Hashtable() : acrInfo;
	}

	// the base has fetched this cycle's VMs already, so refresh changes nothing
	public void updateNutanixVmInfo(boolean refresh)
	{
		gpuForHost = new Hashtable();
		for(Enumeration e = acrInfo.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			gpuForHost.put(key, new ArrayList((ArrayList) acrInfo.get(key)));
		}
	}

	public Hashtable getGPUForAHVHost()
	{
		return gpuForHost;
	}
}
