/*
 * Answers APM discovery switches from the [APM_DISCOVERY] section of eg_apm.ini, through one
 * shared instance. Each getter goes through getIni, which rebuilds the IniFile only when the
 * file's modification time differs from the cached one, so edits take effect on the next call.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;

/*
* The [APM_DISCOVERY] settings of the agent's APM INI (eg_apm.ini), read
* again when the file changes. Each key is the method's name less is/get.
*/
public class ApmConfigManager
{
	private static ApmConfigManager instance = new ApmConfigManager();
	private static final String SECTION = "APM_DISCOVERY";
	private IniFile apmIni = null;
	private long lastModified = -1;

	public static ApmConfigManager getInstance()
	{
		return instance;
	}

	/**
	 * Synchronized so apmIni and lastModified are always replaced together.
	 */
	private synchronized IniFile getIni()
	{
		String path = EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_FILEPATH;
		long modified = IniFile.getLastModified(path);
		// A missing file reports time 0, which differs from the initial -1, so even then one
		// IniFile is built and reused until the file appears.
		if(apmIni == null || modified != lastModified)
		{
			apmIni = new IniFile(path);
			lastModified = modified;
		}
		return apmIni;
	}

	private boolean getFlag(String key)
	{
		return APMUtils.getAndValidateBooleanValue(getIni(), SECTION, key);
	}

	public boolean isManageByCustomPort()
	{
		return getFlag("ManageByCustomPort");
	}

	public boolean isK8ServiceNameDiscoveryEnabled()
	{
		return getFlag("K8ServiceNameDiscoveryEnabled");
	}

	public boolean isManualHttpInvocationEnabled()
	{
		return getFlag("ManualHttpInvocationEnabled");
	}

	public boolean isAPMMonitoringEnabled()
	{
		return getFlag("APMMonitoringEnabled");
	}

	public boolean isLogBigSizeObjects()
	{
		return getFlag("LogBigSizeObjects");
	}

	public boolean isBtmOffloadPortStartupDelayEnabled()
	{
		return getFlag("BtmOffloadPortStartupDelayEnabled");
	}

	// in milliseconds
	public long getBtmOffloadPortStartupDelayPeriod()
	{
		return APMUtils.getAndValidateLongValue(getIni(), SECTION, "BtmOffloadPortStartupDelayPeriod", 1, 0, AgentStartupLogger.logger);
	}
}
