/*
 * Decides once per JVM whether this host runs a Docker daemon, and finds the gateway address of
 * the default bridge network. The singleton is created lazily under the class lock. isDockerServer
 * becomes true only if the socket file exists and docker info prints a non-blank line.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;

/*
* Whether this host runs Docker, and the gateway of its bridge network.
*/
public class DockerContainers
{
	private static DockerContainers instance = null;
	public boolean isDockerServer = false;

	private DockerContainers()
	{
		try
		{
			if(new File("/var/run/docker.sock").exists())
			{
				ArrayList lines = EgUtilities.createInstance().getCommandOutputLines("docker info --format '{{.ServerVersion}}'");
				for(int i = 0; i < lines.size() && !isDockerServer; i++)
					isDockerServer = ((String) lines.get(i)).trim().length() > 0;
			}
		}
		catch(Exception e)
		{
			isDockerServer = false;
		}
	}

	public static synchronized DockerContainers getDockerContainerInstance()
	{
		if(instance == null)
			instance = new DockerContainers();
		return instance;
	}

	// the bridge network's gateway, else 127.0.0.1
	public String getDockerHostInternalIp()
	{
		try
		{
			ArrayList lines = EgUtilities.createInstance().getCommandOutputLines("docker network inspect bridge --format '{{range .IPAM.Config}}{{.Gateway}}{{end}}'");
			// Only the first output line counts, and it must pass IPv4 validation. With several
			// IPAM configs the range prints their gateways run together on that one line, which
			// then fails the check.
			if(lines.size() > 0 && com.eg.IPV6Helper.validateIPV4(((String) lines.get(0)).trim()))
				return ((String) lines.get(0)).trim();
		}
		catch(Exception e)
		{
		}
		return "127.0.0.1";
	}
}
