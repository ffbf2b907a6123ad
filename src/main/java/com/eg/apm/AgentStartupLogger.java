package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
* The agent's start-up log.
*/
public class AgentStartupLogger
{
	public static Logger logger = LoggerFactory.getLogger("AgentStartup");
}
