/*
 * Holds the shared SLF4J logger named APMDiscovery.
 */
package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
* The agent's discovery log.
*/
public class APMDiscoveryLogger
{
	public static Logger discoveryLogger = LoggerFactory.getLogger("APMDiscovery");
}
