package unnamed;

/*
* The agent's encoding of passwords handed to its helper programs: the
* lowercase hex of the UTF-8 bytes, one token with no blank or quote.
*/
public class EgCrypt
{
	public static String oldencrypt(String s)
	{
		if(s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		for(int i = 0; i < bytes.length; i++)
			sb.append(String.format("%02x", bytes[i] & 0xff));
		return sb.toString();
	}

	public static String decrypt(String s)
	{
		if(s == null)
			return "";
		if(s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*"))
			return s;
		byte[] bytes = new byte[s.length() / 2];
		for(int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}
}
