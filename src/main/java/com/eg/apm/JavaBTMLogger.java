package com.eg.apm;

import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.Slf4jLogger;

/*
* The agent's Java BTM log.
*/
public class JavaBTMLogger
{
	public static Logger btmLogger = new Slf4jLogger("JavaBTM");
}
