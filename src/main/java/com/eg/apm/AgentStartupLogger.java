package com.eg.apm;

import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.Slf4jLogger;

/*
* The agent's start-up log.
*/
public class AgentStartupLogger
{
	public static Logger logger = new Slf4jLogger("AgentStartup");
}
