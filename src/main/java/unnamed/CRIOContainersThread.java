/*
 * Runs one command through CRIOContainers.executeCommand on a daemon thread that starts itself
 * from the constructor, so callers poll isDone and read getOutput instead of calling start. done
 * is set in finally, so it turns true even when the command throws, and output then stays null.
 */
package unnamed;

import java.util.ArrayList;

/*
* Runs one crictl command for CRIOContainers in a thread of its own; it
* starts itself.
*/
public class CRIOContainersThread extends Thread
{
	long startTime = 0;
	private final CRIOContainers owner;
	private final String cmd;
	private final String containerId;
	private volatile boolean done = false;
	private volatile ArrayList output = null;

	public CRIOContainersThread(CRIOContainers owner, String cmd)
	{
		this(owner, cmd, null);
	}

	public CRIOContainersThread(CRIOContainers owner, String cmd, String containerId)
	{
		this.owner = owner;
		this.cmd = cmd;
		this.containerId = containerId;
		// Stamped before start so callers can measure how long the command has been running.
		startTime = System.currentTimeMillis();
		setDaemon(true);
		start();
	}

	public void run()
	{
		try
		{
			output = owner.executeCommand(cmd);
		}
		finally
		{
			done = true;
		}
	}

	public boolean isDone()
	{
		return done;
	}

	public ArrayList getOutput()
	{
		return output;
	}

	public String getContainerId()
	{
		return containerId;
	}
}
