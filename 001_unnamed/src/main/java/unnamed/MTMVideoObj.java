package unnamed;

/*
* One row of the video stream CSV that MTMVideoStreamsTest reads.
*/
public class MTMVideoObj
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
	private String VdStrmCnt = null;
	private String VdPrD2FECPLRCnt = null;
	private String VdPrD2FrmLosPrcntCnt = null;
	private String VdPrD2FrmRatCnt = null;
	private String VdPrStrmCnt = null;
	private String VdGdStrmCnt = null;
	private String VdUnClsfyStrmCnt = null;
	private String VdAvgFECPLR = null;
	private String VdAvgFrmLosPercent = null;
	private String VdAvgRvFrmRat = null;
	private String VdAvgLwFrmRatPrcnt = null;
	private String VdAvgPcktLosRat = null;
	private String VdAvgDynCapbPrcnt = null;
	private String VdAvgFrmRat = null;

	public MTMVideoObj()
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

	public String getVdStrmCnt()
	{
		return VdStrmCnt;
	}

	public void setVdStrmCnt(String value)
	{
		VdStrmCnt = value;
	}

	public String getVdPrD2FECPLRCnt()
	{
		return VdPrD2FECPLRCnt;
	}

	public void setVdPrD2FECPLRCnt(String value)
	{
		VdPrD2FECPLRCnt = value;
	}

	public String getVdPrD2FrmLosPrcntCnt()
	{
		return VdPrD2FrmLosPrcntCnt;
	}

	public void setVdPrD2FrmLosPrcntCnt(String value)
	{
		VdPrD2FrmLosPrcntCnt = value;
	}

	public String getVdPrD2FrmRatCnt()
	{
		return VdPrD2FrmRatCnt;
	}

	public void setVdPrD2FrmRatCnt(String value)
	{
		VdPrD2FrmRatCnt = value;
	}

	public String getVdPrStrmCnt()
	{
		return VdPrStrmCnt;
	}

	public void setVdPrStrmCnt(String value)
	{
		VdPrStrmCnt = value;
	}

	public String getVdGdStrmCnt()
	{
		return VdGdStrmCnt;
	}

	public void setVdGdStrmCnt(String value)
	{
		VdGdStrmCnt = value;
	}

	public String getVdUnClsfyStrmCnt()
	{
		return VdUnClsfyStrmCnt;
	}

	public void setVdUnClsfyStrmCnt(String value)
	{
		VdUnClsfyStrmCnt = value;
	}

	public String getVdAvgFECPLR()
	{
		return VdAvgFECPLR;
	}

	public void setVdAvgFECPLR(String value)
	{
		VdAvgFECPLR = value;
	}

	public String getVdAvgFrmLosPercent()
	{
		return VdAvgFrmLosPercent;
	}

	public void setVdAvgFrmLosPercent(String value)
	{
		VdAvgFrmLosPercent = value;
	}

	public String getVdAvgRvFrmRat()
	{
		return VdAvgRvFrmRat;
	}

	public void setVdAvgRvFrmRat(String value)
	{
		VdAvgRvFrmRat = value;
	}

	public String getVdAvgLwFrmRatPrcnt()
	{
		return VdAvgLwFrmRatPrcnt;
	}

	public void setVdAvgLwFrmRatPrcnt(String value)
	{
		VdAvgLwFrmRatPrcnt = value;
	}

	public String getVdAvgPcktLosRat()
	{
		return VdAvgPcktLosRat;
	}

	public void setVdAvgPcktLosRat(String value)
	{
		VdAvgPcktLosRat = value;
	}

	public String getVdAvgDynCapbPrcnt()
	{
		return VdAvgDynCapbPrcnt;
	}

	public void setVdAvgDynCapbPrcnt(String value)
	{
		VdAvgDynCapbPrcnt = value;
	}

	public void setVdAvgFrmRat(String value)
	{
		VdAvgFrmRat = value;
	}
}
