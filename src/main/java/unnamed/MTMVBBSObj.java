/*
 * Holds one row of the screen-sharing stream CSV as plain strings, next to the fields that
 * MTMStreamObj shares with the audio and video rows. Setters store values unchanged, so a blank or
 * "NaN" count stays that way unless it goes through MTMStreamObj.toCount before it is set.
 */
package unnamed;

/*
* One row of the screen-sharing (VBSS) stream CSV that MTMVBSSStrmsTest reads.
*/
public class MTMVBBSObj extends MTMStreamObj
{
	/**
	 * Every count starts null and keeps whatever string its setter is given, so a getter read
	 * before filling returns null.
	 */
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
