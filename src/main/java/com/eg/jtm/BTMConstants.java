/*
 * Paths of the agent's APM and BTM files. Each begins with '/' so it can be appended to
 * getInstallDir, which strips trailing separators; the offload folder paths end in '/' so a file
 * name can follow directly.
 */
package com.eg.jtm;

import java.io.File;

/*
* The agent's APM and BTM files, relative to the install folder.
*/
public class BTMConstants
{
	public static final String AGENT_CONFIG_FOLDER = "/agent/config";
	public static final String APM_DISCOVERY_FILEPATH = AGENT_CONFIG_FOLDER + "/eg_apm_discovery.ini";
	public static final String APM_DISCOVERY_CUSTOM = AGENT_CONFIG_FOLDER + "/eg_apm_discovery_custom.ini";
	public static final String AGENT_APM_FILEPATH = AGENT_CONFIG_FOLDER + "/eg_apm.ini";
	public static final String AGENT_APM_GUID_FILEPATH = AGENT_CONFIG_FOLDER + "/eg_apm_guid.ini";
	public static final String UNIQUE_JVM_FILEPATH = AGENT_CONFIG_FOLDER + "/eg_unique_jvm.ini";
	public static final String apmOffloadFolderPath = "/agent/apm/offload/";
	public static final String apmOffloadFilePathTemp = "/agent/apm/temp/";
	public static final String javaApmSrcZipFilePath = "/agent/apm/offload/eg_btm.zip";
	public static final String fileSeperator = File.separator;
}
