/*
 * Holds one row of the audio stream CSV as plain strings, on top of the times, IPs, conference id
 * and UPNs that MTMStreamObj keeps for every stream kind. Each setter stores its value exactly as
 * given, with no parsing, trimming or null check. Any normalising, such as turning blank or "NaN"
 * into "0" with MTMStreamObj.toCount, has to happen before the value is set.
 */
package unnamed;

/*
* One row of the audio stream CSV that MTMAudioStrmsTest reads.
*/
public class MTMAudioObj extends MTMStreamObj
{
	/**
	 * All nine counts start as null and stay null until their setter runs, so a getter read before
	 * the row is filled returns null rather than "0".
	 */
	private String AdStrmCnt = null;
	private String AdPrStrmCnt = null;
	private String AdGdStrmCnt = null;
	private String AdUnclsStrmCnt = null;
	private String AdPrD2JitterCnt = null;
	private String AdPrD2PactLossCnt = null;
	private String AdPrD2DegradCnt = null;
	private String AdPrD2RndTrpCnt = null;
	private String AdPrD2ConcealCnt = null;

	public MTMAudioObj()
	{
	}

	public String getAdStrmCnt()
	{
		return AdStrmCnt;
	}

	public void setAdStrmCnt(String value)
	{
		AdStrmCnt = value;
	}

	public String getAdPrStrmCnt()
	{
		return AdPrStrmCnt;
	}

	public void setAdPrStrmCnt(String value)
	{
		AdPrStrmCnt = value;
	}

	public String getAdGdStrmCnt()
	{
		return AdGdStrmCnt;
	}

	public void setAdGdStrmCnt(String value)
	{
		AdGdStrmCnt = value;
	}

	public String getAdUnclsStrmCnt()
	{
		return AdUnclsStrmCnt;
	}

	public void setAdUnclsStrmCnt(String value)
	{
		AdUnclsStrmCnt = value;
	}

	public String getAdPrD2JitterCnt()
	{
		return AdPrD2JitterCnt;
	}

	public void setAdPrD2JitterCnt(String value)
	{
		AdPrD2JitterCnt = value;
	}

	public String getAdPrD2PactLossCnt()
	{
		return AdPrD2PactLossCnt;
	}

	public void setAdPrD2PactLossCnt(String value)
	{
		AdPrD2PactLossCnt = value;
	}

	public String getAdPrD2DegradCnt()
	{
		return AdPrD2DegradCnt;
	}

	public void setAdPrD2DegradCnt(String value)
	{
		AdPrD2DegradCnt = value;
	}

	public String getAdPrD2RndTrpCnt()
	{
		return AdPrD2RndTrpCnt;
	}

	public void setAdPrD2RndTrpCnt(String value)
	{
		AdPrD2RndTrpCnt = value;
	}

	public String getAdPrD2ConcealCnt()
	{
		return AdPrD2ConcealCnt;
	}

	public void setAdPrD2ConcealCnt(String value)
	{
		AdPrD2ConcealCnt = value;
	}
}
