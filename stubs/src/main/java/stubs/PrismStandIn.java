// Stands in for Nutanix Prism's REST API: the tester's JSON body per path, behind Basic logon.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

/*
* Data file {"user":..., "password":..., "responses": {"<path>": <JSON body>}},
* read anew on every request.
*/
public class PrismStandIn
{
	public static HttpServer start(int port, Path dataFile) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, dataFile));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("PrismStandIn listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange, Path dataFile)
	{
		try
		{
			exchange.getRequestBody().readAllBytes();
			JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
			String expected = "Basic " + Base64.getEncoder().encodeToString((data.get("user").getAsString() + ":" + data.get("password").getAsString()).getBytes(StandardCharsets.UTF_8));
			if(!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			{
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Prism\"");
				answer(exchange, 401, "");
				return;
			}
			// Any method gets the same body, the request body and query string are ignored, and
			// paths match exactly; Prism's API answers by method and request body.
			JsonObject responses = data.getAsJsonObject("responses");
			String path = exchange.getRequestURI().getPath();
			if(responses.has(path))
				answer(exchange, 200, responses.get(path).toString());
			else
				answer(exchange, 404, "");
		}
		catch(Exception e)
		{
			exchange.close();
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws Exception
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
