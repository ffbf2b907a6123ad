package com.eg.apm;

import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.Slf4jLogger;

/*
* The agent's discovery log.
*/
public class APMDiscoveryLogger
{
	public static Logger discoveryLogger = new Slf4jLogger("APMDiscovery");
}
