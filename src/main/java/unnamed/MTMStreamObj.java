package unnamed;

/*
* The fields that every row of a Teams stream CSV has (MTMAudioObj,
* MTMVBBSObj, MTMVideoObj).
*/
public class MTMStreamObj
{
	private String StrtTim = null;
	private String EndTim = null;
	private String Dat = null;
	private String Hr = null;
	private String FrstIP = null;
	private String SecIP = null;
	private String ConfID = null;
	private String FrstUPN = null;
	private String SecUPN = null;

	/*
	* A count of the CSV as the rows keep it: blank or "NaN" is 0, as in the
	* totals, so that rows can be sorted and merged.
	*/
	public static String toCount(String value)
	{
		return (value.equals("") || value.equals("NaN")) ? "0" : value;
	}

	public String getStrtTim()
	{
		return StrtTim;
	}

	public void setStrtTim(String value)
	{
		StrtTim = value;
	}

	public String getEndTim()
	{
		return EndTim;
	}

	public void setEndTim(String value)
	{
		EndTim = value;
	}

	public String getDat()
	{
		return Dat;
	}

	public void setDat(String value)
	{
		Dat = value;
	}

	public String getHr()
	{
		return Hr;
	}

	public void setHr(String value)
	{
		Hr = value;
	}

	public String getFrstIP()
	{
		return FrstIP;
	}

	public void setFrstIP(String value)
	{
		FrstIP = value;
	}

	public String getSecIP()
	{
		return SecIP;
	}

	public void setSecIP(String value)
	{
		SecIP = value;
	}

	public String getConfID()
	{
		return ConfID;
	}

	public void setConfID(String value)
	{
		ConfID = value;
	}

	public String getFrstUPN()
	{
		return FrstUPN;
	}

	public void setFrstUPN(String value)
	{
		FrstUPN = value;
	}

	public String getSecUPN()
	{
		return SecUPN;
	}

	public void setSecUPN(String value)
	{
		SecUPN = value;
	}
}
