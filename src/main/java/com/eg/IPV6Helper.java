/*
 * Brackets IPv6 literals so they can be joined with a port, and checks dotted IPv4 text: exactly
 * four parts of one to three digits, each at most 255.
 */
package com.eg;

/*
* Address helpers for hosts given as IPv4 or IPv6 addresses.
*/
public class IPV6Helper
{
	public static String getValidIPAddress(String host)
	{
		if(host != null && host.indexOf(':') > -1 && !host.startsWith("["))
			return "[" + host + "]";
		return host;
	}

	public static boolean validateIPV4(String s)
	{
		if(s == null)
			return false;
		String[] parts = s.split("\\.", -1);
		if(parts.length != 4)
			return false;
		for(int i = 0; i < parts.length; i++)
		{
			if(!parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255)
				return false;
		}
		return true;
	}
}
