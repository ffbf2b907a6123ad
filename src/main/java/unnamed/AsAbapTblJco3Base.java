package unnamed;

/*
* Base of the SAP CCMS table collectors.
*/
public abstract class AsAbapTblJco3Base extends AsAbapJco3Base
{
	public AsAbapTblJco3Base(String[] args)
	{
		super(args);
	}
}
