package unnamed;

/*
* One row of the screen-sharing (VBSS) stream CSV that MTMVBSSStrmsTest reads.
*/
public class MTMVBBSObj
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
	private String VbsStrmCnt = null;
	private String VbsPrD2FecplrCnt = null;
	private String VbsPrD2FrmLosCnt = null;
	private String VbsPrD2FrmRatCnt = null;
	private String VbsPrStrmCnt = null;
	private String VbsGdStrmCnt = null;
	private String VbsUnClsfyStrmCnt = null;

	public MTMVBBSObj()
	{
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

	public String getVbsStrmCnt()
	{
		return VbsStrmCnt;
	}

	public void setVbsStrmCnt(String value)
	{
		VbsStrmCnt = value;
	}

	public String getVbsPrD2FecplrCnt()
	{
		return VbsPrD2FecplrCnt;
	}

	public void setVbsPrD2FecplrCnt(String value)
	{
		VbsPrD2FecplrCnt = value;
	}

	public String getVbsPrD2FrmLosCnt()
	{
		return VbsPrD2FrmLosCnt;
	}

	public void setVbsPrD2FrmLosCnt(String value)
	{
		VbsPrD2FrmLosCnt = value;
	}

	public String getVbsPrD2FrmRatCnt()
	{
		return VbsPrD2FrmRatCnt;
	}

	public void setVbsPrD2FrmRatCnt(String value)
	{
		VbsPrD2FrmRatCnt = value;
	}

	public String getVbsPrStrmCnt()
	{
		return VbsPrStrmCnt;
	}

	public void setVbsPrStrmCnt(String value)
	{
		VbsPrStrmCnt = value;
	}

	public String getVbsGdStrmCnt()
	{
		return VbsGdStrmCnt;
	}

	public void setVbsGdStrmCnt(String value)
	{
		VbsGdStrmCnt = value;
	}

	public String getVbsUnClsfyStrmCnt()
	{
		return VbsUnClsfyStrmCnt;
	}

	public void setVbsUnClsfyStrmCnt(String value)
	{
		VbsUnClsfyStrmCnt = value;
	}
}
