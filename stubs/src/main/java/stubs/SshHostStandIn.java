// Stands in for a remote host reached over SSH (an AHV host's nvidia-smi; Linux, Solaris, AIX, HP-UX commands): Apache MINA sshd answering each command with the tester's recorded output.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/*
* Data file {"user":..., "password":..., "commands": {"<exact command>":
* {"stdout":[lines], "stderr":[lines], "exit":0}}}, read anew at each logon
* and command. An unknown command answers "not found" with exit status 127.
*/
public class SshHostStandIn
{
	public static SshServer start(int port, Path dataFile) throws Exception
	{
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> {
			try
			{
				JsonObject data = read(dataFile);
				return data.get("user").getAsString().equals(user) && data.get("password").getAsString().equals(password);
			}
			catch(Exception e)
			{
				return false;
			}
		});
		server.setCommandFactory((channel, command) -> new RecordedCommand(dataFile, command));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		SshServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("SshHostStandIn listening on 127.0.0.1:" + server.getPort());
		// sshd's threads are daemons: keep the program running until it is stopped
		Thread.currentThread().join();
	}

	static JsonObject read(Path dataFile) throws Exception
	{
		return JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
	}

	static class RecordedCommand implements Command
	{
		private final Path dataFile;
		private final String command;
		private OutputStream out;
		private OutputStream err;
		private ExitCallback callback;

		RecordedCommand(Path dataFile, String command)
		{
			this.dataFile = dataFile;
			this.command = command;
		}

		/**
		 * Standard input is dropped here, while a real host hands it to the running command, so a
		 * command that reads input gets none.
		 */
		public void setInputStream(InputStream in) {}
		public void setOutputStream(OutputStream out) { this.out = out; }
		public void setErrorStream(OutputStream err) { this.err = err; }
		public void setExitCallback(ExitCallback callback) { this.callback = callback; }
		public void destroy(ChannelSession channel) {}

		public void start(ChannelSession channel, Environment env)
		{
			int exit = 127;
			try
			{
				JsonObject commands = read(dataFile).getAsJsonObject("commands");
				// Only an exact match of the whole command string gets an answer; a real host's
				// shell parses the command, so a different spacing or quoting here falls through
				// to "not found".
				if(commands.has(command))
				{
					JsonObject answer = commands.getAsJsonObject(command);
					write(out, answer.has("stdout") ? answer.getAsJsonArray("stdout") : new JsonArray());
					write(err, answer.has("stderr") ? answer.getAsJsonArray("stderr") : new JsonArray());
					exit = answer.has("exit") ? answer.get("exit").getAsInt() : 0;
				}
				else
				{
					err.write(("sh: 1: " + command + ": not found\n").getBytes(StandardCharsets.UTF_8));
					err.flush();
				}
			}
			catch(Exception e)
			{
				// A data file that cannot be read or parsed ends the command with status 1,
				// possibly after partial output.
				exit = 1;
			}
			callback.onExit(exit);
		}

		private static void write(OutputStream stream, JsonArray lines) throws Exception
		{
			for(int i = 0; i < lines.size(); i++)
				stream.write((lines.get(i).getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
			stream.flush();
		}
	}
}
