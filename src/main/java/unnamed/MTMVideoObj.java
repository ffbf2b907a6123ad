/*
 * Holds one row of the video stream CSV as strings, extending MTMStreamObj with two groups of
 * values: stream counts and averages. Every setter stores its value as given, with no parsing or
 * range check. Blank or "NaN" counts therefore reach the row unchanged unless the caller first
 * passes them through MTMStreamObj.toCount.
 */
package unnamed;

/*
* One row of the video stream CSV that MTMVideoStreamsTest reads.
*/
public class MTMVideoObj extends MTMStreamObj
{
	/**
	 * Stream counts, kept as the CSV gives them; each starts null, so a getter read before its
	 * setter runs returns null.
	 */
	private String VdStrmCnt = null;
	private String VdPrD2FECPLRCnt = null;
	private String VdPrD2FrmLosPrcntCnt = null;
	private String VdPrD2FrmRatCnt = null;
	private String VdPrStrmCnt = null;
	private String VdGdStrmCnt = null;
	private String VdUnClsfyStrmCnt = null;
	/**
	 * Averages, also kept as text, so a value such as "12.5" is never rounded or checked here; a
	 * caller that sorts or sums them must parse them itself.
	 */
	private String VdAvgFECPLR = null;
	private String VdAvgFrmLosPercent = null;
	private String VdAvgRvFrmRat = null;
	private String VdAvgLwFrmRatPrcnt = null;
	private String VdAvgPcktLosRat = null;
	private String VdAvgDynCapbPrcnt = null;
	private String VdAvgFrmRat = null;

	/**
	 * The no-argument constructor leaves every field null, and the row is then filled one setter
	 * at a time.
	 */
	public MTMVideoObj()
	{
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
