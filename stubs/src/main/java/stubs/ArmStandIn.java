// Stands in for Azure Resource Manager and its sign-in (token) endpoint.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/*
* Serves the tester's data file {"clients":[{"tenant","clientId","clientSecret"}],
* "paths":{"<ARM path>": <body>}}, read anew for each request: client-credentials
* tokens for the listed clients, and each path's body to a bearer of a token.
*/
public class ArmStandIn
{
	private final HttpServer server;
	private final Path dataFile;
	private final Set tokens = Collections.synchronizedSet(new HashSet());

	private ArmStandIn(int port, Path dataFile) throws Exception
	{
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ArmStandIn start(int port, Path dataFile) throws Exception
	{
		return new ArmStandIn(port, dataFile);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		ArmStandIn armStandIn = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("ArmStandIn listening on 127.0.0.1:" + armStandIn.port());
	}

	private void handle(HttpExchange exchange)
	{
		try
		{
			JsonObject data;
			try
			{
				data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
			}
			catch(Exception e)
			{
				answer(exchange, 500, "{\"error\":{\"code\":\"InternalServerError\"}}");
				return;
			}
			String path = exchange.getRequestURI().getPath();
			if(exchange.getRequestMethod().equals("POST") && path.endsWith("/oauth2/v2.0/token"))
			{
				String tenant = path.substring(1, path.indexOf('/', 1) < 0 ? path.length() : path.indexOf('/', 1));
				Map form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				// The scope field is ignored here, though the real v2.0 endpoint requires it for
				// client credentials; the token issued is a random UUID, not a JWT.
				if("client_credentials".equals(form.get("grant_type")) && isClient(data, tenant, (String) form.get("client_id"), (String) form.get("client_secret")))
				{
					String token = UUID.randomUUID().toString();
					// Tokens here never expire, despite the 3599 seconds in the answer, and stay
					// valid for the life of this object.
					tokens.add(token);
					answer(exchange, 200, "{\"token_type\":\"Bearer\",\"expires_in\":3599,\"access_token\":\"" + token + "\"}");
				}
				else
					answer(exchange, 401, "{\"error\":\"invalid_client\"}");
				return;
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if(authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7)))
			{
				answer(exchange, 401, "{\"error\":{\"code\":\"AuthenticationFailed\"}}");
				return;
			}
			JsonObject paths = data.has("paths") ? data.getAsJsonObject("paths") : new JsonObject();
			// Paths match case-insensitively and the query string, api-version included, is
			// ignored; Resource Manager rejects requests that lack api-version.
			for(Map.Entry entry : paths.entrySet())
			{
				if(((String) entry.getKey()).equalsIgnoreCase(path))
				{
					answer(exchange, 200, entry.getValue().toString());
					return;
				}
			}
			answer(exchange, 404, "{\"error\":{\"code\":\"NotFound\"}}");
		}
		catch(Exception e)
		{
			exchange.close();
		}
	}

	private static boolean isClient(JsonObject data, String tenant, String clientId, String clientSecret)
	{
		JsonArray clients = data.has("clients") ? data.getAsJsonArray("clients") : new JsonArray();
		for(JsonElement element : clients)
		{
			JsonObject client = element.getAsJsonObject();
			if(client.get("tenant").getAsString().equals(tenant) && client.get("clientId").getAsString().equals(clientId)
					&& client.get("clientSecret").getAsString().equals(clientSecret))
				return true;
		}
		return false;
	}

	private static Map parseForm(String body)
	{
		Map form = new HashMap();
		for(String pair : body.split("&"))
		{
			int at = pair.indexOf('=');
			if(at > 0)
				form.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws Exception
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
