package com.eg.apm;

import java.util.ArrayList;

/*
* Helpers of the Java transaction flows.
*/
public class JavaTransactionFlowUtility
{
	// one key=value under [subject] of the APM discovery INI
	public static boolean storeToIni(String subject, String key, String value)
	{
		ArrayList toBeSet = new ArrayList();
		toBeSet.add(APMUtils.getIniHelper(subject, key, value));
		return APMDiscoveryHelper.storeToIni(toBeSet, null);
	}
}
