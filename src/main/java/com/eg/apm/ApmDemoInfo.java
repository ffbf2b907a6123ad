package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;

import java.util.HashMap;

/*
* The Kubernetes demo settings, [KUBERNETES_DEMO] of the agent's APM INI.
*/
public class ApmDemoInfo
{
	private static final String SECTION = "KUBERNETES_DEMO";

	private static IniFile getIni()
	{
		return new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_FILEPATH);
	}

	public static boolean isKubernetesDemoMode()
	{
		return getIni().getValue(SECTION, "IP").trim().length() > 0;
	}

	// IP, Port, Token and Ssl
	public static HashMap getKubernetesDemo()
	{
		return APMUtils.getLinesAsMap(getIni(), SECTION, APMDiscoveryLogger.discoveryLogger);
	}
}
