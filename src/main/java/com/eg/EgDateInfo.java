package com.eg;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/*
* The agent's clock: epoch milliseconds, and their text in UTC.
*/
public class EgDateInfo
{
	private static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneOffset.UTC);

	public EgDateInfo()
	{
	}

	public long egetUTCDate()
	{
		return System.currentTimeMillis();
	}

	public String egetDate(long millis)
	{
		return dateFormat.format(Instant.ofEpochMilli(millis));
	}
}
