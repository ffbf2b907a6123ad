package unnamed;

/*
* The tester's settings of a role; the detailed-diagnosis field separator.
*/
public class EgTesterInfo
{
	private String role = null;

	public EgTesterInfo(String role)
	{
		this.role = role;
	}

	public String getDDSeparator1()
	{
		return "~!~";
	}
}
