package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
* The agent's Java BTM log.
*/
public class JavaBTMLogger
{
	public static Logger btmLogger = LoggerFactory.getLogger("JavaBTM");
}
