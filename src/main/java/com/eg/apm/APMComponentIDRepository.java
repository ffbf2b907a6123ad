package com.eg.apm;

import java.util.Hashtable;

/*
* What the agent knows of the JVMs that report to it: managed components,
* GUID mappings, discovery times and the offload components.
*/
public class APMComponentIDRepository
{
	private static Hashtable managedComponents = new Hashtable();	// jvm id -> managed GUID
	private static Hashtable tempComponents = new Hashtable();	// GUID -> GUID
	private static Hashtable btmDiscoveryStatus = new Hashtable();	// GUID -> Boolean
	private static Hashtable discoveryTimes = new Hashtable();	// jvm id -> millis
	private static Hashtable offloadComponents = new Hashtable();	// component id -> Boolean

	public static boolean isThisManaged(String jvmId)
	{
		return jvmId != null && managedComponents.containsKey(jvmId);
	}

	public static String getJvmGuidFromTemp(String jvmId)
	{
		return jvmId == null ? null : (String) managedComponents.get(jvmId);
	}

	public static void addToTempComponentRepository(String key, String value)
	{
		if(key != null && value != null)
			tempComponents.put(key, value);
	}

	public static void setStatusForBtmDiscovery(String jvmGuid, boolean status)
	{
		if(jvmGuid != null)
			btmDiscoveryStatus.put(jvmGuid, Boolean.valueOf(status));
	}

	public static void addToTempComponentDiscoveryRepository(String jvmId, String millis)
	{
		if(jvmId != null && millis != null)
			discoveryTimes.put(jvmId, millis);
	}

	public static void addOffloadComponentID(String componentId)
	{
		if(componentId != null)
			offloadComponents.put(componentId, Boolean.TRUE);
	}

	public static boolean isOffloadComponentID(String componentId)
	{
		return componentId != null && offloadComponents.containsKey(componentId);
	}
}
