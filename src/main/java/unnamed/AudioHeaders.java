package unnamed;

/*
* The column of each header of the stream CSV that MTMAudioStrmsTest reads;
* -1 until checkHeaders finds the header.
*/
public class AudioHeaders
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
	public int Audio_Stream_Count = -1;
	public int Audio_Poor_Stream_Count = -1;
	public int Audio_Good_Stream_Count = -1;
	public int Audio_Unclassified_Stream_Count = -1;
	public int Audio_Poor_Due_To_Jitter_Count = -1;
	public int Audio_Poor_Due_To_PacketLoss_Count = -1;
	public int Audio_Poor_Due_To_Degradation_Count = -1;
	public int Audio_Poor_Due_To_RoundTrip_Count = -1;
	public int Audio_Poor_Due_To_ConcealedRatio_Count = -1;

	public AudioHeaders()
	{
	}
}
