// Stands in for the agent's relocated copy of the SLF4J Logger interface, with the methods the agent calls.
package com.eg.org.slf4j;

public interface Logger
{
	void trace(String format, Object... args);

	void debug(String format, Object... args);

	void info(String format, Object... args);

	void warn(String format, Object... args);

	void error(String format, Object... args);

	boolean isTraceEnabled();

	boolean isWarnEnabled();
}
