// Stands in for the agent's relocated SLF4J binding: hands each call on to org.slf4j (slf4j-simple writes to standard error).
package com.eg.org.slf4j;

import org.slf4j.LoggerFactory;

public class Slf4jLogger implements Logger
{
	private final org.slf4j.Logger logger;

	public Slf4jLogger(String name)
	{
		logger = LoggerFactory.getLogger(name);
	}

	public void trace(String format, Object... args) { logger.trace(format, args); }

	public void debug(String format, Object... args) { logger.debug(format, args); }

	public void info(String format, Object... args) { logger.info(format, args); }

	public void warn(String format, Object... args) { logger.warn(format, args); }

	public void error(String format, Object... args) { logger.error(format, args); }

	public boolean isTraceEnabled() { return logger.isTraceEnabled(); }

	public boolean isWarnEnabled() { return logger.isWarnEnabled(); }
}
