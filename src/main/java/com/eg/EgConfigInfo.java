package com.eg;

/*
* The configuration of one role of the agent ("agent", "manager"); the
* post-upgrade helper only creates it.
*/
public class EgConfigInfo
{
	private String role = null;

	public EgConfigInfo(String role)
	{
		this.role = role;
	}
}
