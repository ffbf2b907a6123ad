package unnamed;

/*
* The column of each header of the stream CSV that MTMVBSSStrmsTest reads;
* -1 until checkHeaders finds the header.
*/
public class VBBSHeaders
{
	public int First_UPN = -1;
	public int Second_UPN = -1;
	public int Start_Time = -1;
	public int End_Time = -1;
	public int Date = -1;
	public int Hour = -1;
	public int First_IP_Address = -1;
	public int Second_IP_Address = -1;
	public int Conference_Id = -1;
	public int VBSS_Stream_Count = -1;
	public int VBSS_Poor_Due_To_VideoPostFecplr_Count = -1;
	public int VBSS_Poor_Due_To_VideoLocalFrameLossPercentageAvg_Count = -1;
	public int VBSS_Poor_Due_To_VideoFrameRateAvg_Count = -1;
	public int VBSS_Poor_Stream_Count = -1;
	public int VBSS_Good_Stream_Count = -1;
	public int VBSS_Unclassified_Stream_Count = -1;

	public VBBSHeaders()
	{
	}
}
