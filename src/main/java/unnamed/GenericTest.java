package unnamed;

/*
* Base of the tests that the agent runs on its own host.
*/
public abstract class GenericTest extends EgTest
{
	public GenericTest(String[] args)
	{
		super(args);
	}
}
