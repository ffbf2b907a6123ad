/*
 * Columns of a video stream CSV, one field per header; the first nine headers are the same as in
 * AudioHeaders and VBBSHeaders, and the rest are the video counts and averages.
 */
package unnamed;

/*
* The column of each header of the stream CSV that MTMVideoStreamsTest reads;
* -1 until checkHeaders finds the header.
*/
public class VideoHeaders
{
	/**
	 * These nine are the per-row fields that MTMStreamObj keeps.
	 */
	public int First_UPN = -1;
	public int Second_UPN = -1;
	public int Start_Time = -1;
	public int End_Time = -1;
	public int Date = -1;
	public int Hour = -1;
	public int First_IP_Address = -1;
	public int Second_IP_Address = -1;
	public int Conference_Id = -1;
	public int Video_Stream_Count = -1;
	public int Video_Poor_Due_To_VideoPostFecplr_Count = -1;
	public int Video_Poor_Due_To_VideoLocalFrameLossPercentageAvg_Count = -1;
	public int Video_Poor_Due_To_VideoFrameRateAvg_Count = -1;
	public int Video_Poor_Stream_Count = -1;
	public int Video_Good_Stream_Count = -1;
	public int Video_Unclassified_Stream_Count = -1;
	/**
	 * These averages have no matching fields in the audio or VBSS header classes.
	 */
	public int Avg_Video_Post_FECPLR = -1;
	public int Avg_Video_Local_Frame_Loss_Percentage = -1;
	public int Avg_Video_Recv_Frame_Rate_Average = -1;
	public int Avg_Video_Low_Frame_Rate_Call_Percent = -1;
	public int Avg_Video_Packet_Loss_Rate = -1;
	public int Avg_Video_Frame_Rate = -1;
	public int Avg_Video_Dynamic_Capability_Percent = -1;

	public VideoHeaders()
	{
	}
}
