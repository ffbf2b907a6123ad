/*
 * Signs in with an app registration's client credentials and uses the bearer token for Resource
 * Manager GET calls. getAuthendication resets the token and resGrpTable, then posts the
 * credentials to the tenant's token endpoint under login_url. It then fills resGrpTable from the
 * resource groups of each subscription. The subscriptions come from the subscription_id argument,
 * or, when that is absent, from listing every subscription the token can see.
 * connectHttpClientAndExecuteCmd and executeCmdForSubscription both end in get, which returns the
 * body of a 2xx answer and otherwise logs and returns an empty string. One HttpClient is created
 * on the first sign-in and reused.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;

/*
* Base of the Azure Resource Manager tests: signs in with the client
* credentials of an app registration, lists the resource groups of the
* subscriptions and runs the tests' GET calls.
*/
public abstract class AzureARMTestBase extends GenericTest
{
	protected Hashtable resGrpTable = new Hashtable();	// resource group id -> [subscriptionId, name]
	private String tenantId = null;
	private String clientId = null;
	private String clientSecret = null;
	private String subscriptionIds = null;
	private String armUrl = null;
	private String loginUrl = null;
	private String accessToken = null;
	private HttpClient httpClient = null;

	public AzureARMTestBase(String[] args)
	{
		super(args);
		tenantId = getArgument("tenant_id", null);
		clientId = getArgument("client_id", null);
		clientSecret = getArgument("client_secret", null);
		subscriptionIds = getArgument("subscription_id", null);
		// getArgument strips trailing slashes from these URLs so that paths starting with one
		// slash can be appended.
		armUrl = getArgument("arm_url", "https://management.azure.com");
		loginUrl = getArgument("login_url", "https://login.microsoftonline.com");
	}

	private String getArgument(String name, String defaultValue)
	{
		String value = getValueForParam(name);
		// A blank value, or "none" in any case, counts as absent. A value ending in three slashes
		// loses all three.
		if(value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase("none"))
			return defaultValue;
		value = value.trim();
		while(value.endsWith("/"))
			value = value.substring(0, value.length() - 1);
		return value;
	}

	private Duration getTimeout()
	{
		// Used for both the connect timeout and each request: timeout seconds, or 60 when it is
		// zero or negative.
		return Duration.ofSeconds(timeout > 0 ? timeout : 60);
	}

	public void getAuthendication()
	{
		// Cleared first so a failed sign-in leaves no stale token or groups. get then refuses to
		// call with the null token.
		resGrpTable = new Hashtable();
		accessToken = null;
		try
		{
			// Built on the first call only, so its connect timeout keeps the value in force at
			// that time.
			if(httpClient == null)
				httpClient = HttpClient.newBuilder().connectTimeout(getTimeout()).build();
			// The scope is the ARM URL plus /.default, the client-credentials form that asks for
			// the app's granted permissions on that resource. A null id or secret is sent as an
			// empty value.
			String form = "grant_type=client_credentials&client_id=" + encode(clientId) + "&client_secret=" + encode(clientSecret)
					+ "&scope=" + encode(armUrl + "/.default");
			HttpRequest request = HttpRequest.newBuilder(URI.create(loginUrl + "/" + tenantId + "/oauth2/v2.0/token")).timeout(getTimeout())
					.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
			HttpResponse response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
			JsonObject tokenObject = getParsedJsonObject((String) response.body());
			// A non-2xx status, an unparseable body or a body without access_token leaves
			// accessToken null and the table empty.
			if(response.statusCode() / 100 != 2 || tokenObject == null || !tokenObject.has("access_token"))
			{
				logToErrorFile("ERROR", entity, "getAuthendication: no access token from the sign-in, status " + response.statusCode() + ": " + response.body());
				return;
			}
			accessToken = tokenObject.get("access_token").getAsString();
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", entity, "getAuthendication: " + e);
			return;
		}
		ArrayList subscriptions = new ArrayList();
		if(subscriptionIds != null)
		{
			// A comma-separated list. Blank entries, as in "a,,b" or after a trailing comma, are
			// skipped and the rest are trimmed.
			String[] ids = subscriptionIds.split(",");
			for(int i = 0; i < ids.length; i++)
			{
				if(ids[i].trim().length() > 0)
					subscriptions.add(ids[i].trim());
			}
		}
		else
		{
			// A failed listing yields empty text, then a null object, then an empty array, so no
			// subscription is added.
			JsonObject subscriptionList = getParsedJsonObject(executeCmdForSubscription("/subscriptions?api-version=2020-01-01"));
			JsonArray values = getArray(subscriptionList, "value");
			for(int i = 0; i < values.size(); i++)
			{
				if(values.get(i).isJsonObject() && values.get(i).getAsJsonObject().has("subscriptionId"))
					subscriptions.add(values.get(i).getAsJsonObject().get("subscriptionId").getAsString());
			}
		}
		for(int i = 0; i < subscriptions.size(); i++)
		{
			String subscription = (String) subscriptions.get(i);
			// Each group is keyed by its full resource id. The entry holds the subscription and
			// then the group name.
			JsonArray groups = getArray(getParsedJsonObject(connectHttpClientAndExecuteCmd("resourcegroups?api-version=2021-04-01", subscription)), "value");
			for(int j = 0; j < groups.size(); j++)
			{
				if(!groups.get(j).isJsonObject())
					continue;
				JsonObject group = groups.get(j).getAsJsonObject();
				// Entries lacking an id or a name are skipped rather than failing the whole list.
				if(!group.has("id") || !group.has("name"))
					continue;
				ArrayList entry = new ArrayList();
				entry.add(subscription);
				entry.add(group.get("name").getAsString());
				resGrpTable.put(group.get("id").getAsString(), entry);
			}
		}
	}

	private static JsonArray getArray(JsonObject object, String name)
	{
		// Returns an empty array instead of null so callers can loop without checks.
		if(object != null && object.has(name) && object.get(name).isJsonArray())
			return object.getAsJsonArray(name);
		return new JsonArray();
	}

	private static String encode(String value)
	{
		// Null becomes empty. Characters such as & or = in a secret are percent-encoded, so they
		// cannot split the form body.
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	public String connectHttpClientAndExecuteCmd(String relPath, String subscriptionId)
	{
		// relPath is appended after the subscription id and a slash, so it must not start with its
		// own slash; "resourcegroups?..." gives /subscriptions/<id>/resourcegroups?...
		return get("/subscriptions/" + subscriptionId + "/" + relPath);
	}

	public String executeCmdForSubscription(String armPath)
	{
		if(armPath == null)
			return "";
		// Adds a leading slash when missing, so the path joins armUrl, which has no trailing
		// slash, with exactly one.
		return get(armPath.startsWith("/") ? armPath : "/" + armPath);
	}

	private String get(String path)
	{
		try
		{
			// Throwing routes a missing token into the same log-and-return-empty path as network
			// failures.
			if(accessToken == null)
				throw new Exception("no access token");
			HttpRequest request = HttpRequest.newBuilder(URI.create(armUrl + path)).timeout(getTimeout())
					.header("Authorization", "Bearer " + accessToken).header("Accept", "application/json").GET().build();
			HttpResponse response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
			if(response.statusCode() / 100 == 2)
				return (String) response.body();
			logToErrorFile("ERROR", entity, "GET " + path + " answered " + response.statusCode() + ": " + response.body());
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", entity, "GET " + path + ": " + e);
		}
		return "";
	}

	public JsonObject getParsedJsonObject(String text)
	{
		if(text == null || text.trim().length() == 0)
			return null;
		try
		{
			JsonElement element = JsonParser.parseString(text);
			// A JSON array or primitive returns null, the same as unparseable text, since callers
			// expect an object.
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Replaces every occurrence literally, not as a regex, resuming after each match so inserted
	 * text is never rescanned. For example, replace("aaa", "aa", "b") gives "ba". A null input, or
	 * a null or empty pattern, returns the input unchanged.
	 */
	public static String replace(String in, String pattern, String with)
	{
		if(in == null || pattern == null || pattern.length() == 0)
			return in;
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int at = 0;
		while((at = in.indexOf(pattern, from)) > -1)
		{
			sb.append(in, from, at).append(with);
			from = at + pattern.length();
		}
		return sb.append(in.substring(from)).toString();
	}
}
