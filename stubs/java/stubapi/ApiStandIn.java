/*
 * Stand-in for the app's web API, which can't be had here. It answers the app's calls in the
 * API's shape (Status, MessageToDisplay, Data) from a JSON data file (stubs/data.json): logins
 * give sessions, every other call finds its user from the session in its path, and devices and
 * sessions are kept while it runs. Images are answered with a plain PNG of the asked size.
 *
 * Start: ApiStandIn.start(dataFile, port) in the app's JVM (port 0 picks a free one), then point
 * the app at getUrl() with the system property propertytracker.api_url.
 */
package stubapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStandIn {

    private final JSONObject data;
    private final HttpServer server;
    /** session ID to the user's record */
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** session ID to the device token registered for it */
    private final Map<String, String> devices = new ConcurrentHashMap<>();

    private ApiStandIn(JSONObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiStandIn start(String dataFile, int port) throws IOException, JSONException {
        String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        return new ApiStandIn(new JSONObject(json), port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getDeviceToken(String sessionId) {
        return devices.get(sessionId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);

            if (path.equals("/api/Authentication/Login")) {
                sendJson(exchange, login(request));
                return;
            }
            int api = path.indexOf("/api/");
            String session = api > 0 ? path.substring(1, api) : "";
            JSONObject user = sessions.get(session);
            if (user == null) {
                sendJson(exchange, fail("Your session has expired. Please log in again."));
            } else if (path.startsWith("/api/Common/GetImageStream", api)) {
                sendImage(exchange, query);
            } else {
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + session;
                sendJson(exchange, call(path.substring(api), session, user, query, request, host));
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONArray users = data.getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("UserName").equalsIgnoreCase(request.optString("UserName"))
                    && user.getString("Password").equals(request.optString("Password"))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, user);
                return ok(new JSONObject().put("SessionID", session));
            }
        }
        return fail("The user name or password is incorrect.");
    }

    private JSONObject call(String path, String session, JSONObject user, Map<String, String> query,
                            JSONObject request, String host) throws JSONException {
        String userName = user.getString("UserName");
        String propertyEID = query.containsKey("PropertyEID") ? query.get("PropertyEID") : request.optString("PropertyEID");
        switch (path) {
            case "/api/Owner/GetOwnerPortfolio":
                return ok(new JSONObject().put("Properties", new JSONArray(owned(userName))));
            case "/api/Tenant/GetTenantPortfolio":
                return ok(new JSONObject().put("Properties", new JSONArray(rented(userName))));
            case "/api/Owner/GetOwnerProperty":
                return found(find(owned(userName), propertyEID, null));
            case "/api/Tenant/GetTenantProperty":
                return found(find(rented(userName), propertyEID, query.get("OccupancyEID")));
            case "/api/Common/GetPropertyImages": {
                JSONArray images = new JSONArray();
                JSONObject property = property(propertyEID);
                if (property != null && (find(owned(userName), propertyEID, null) != null
                        || find(rented(userName), propertyEID, null) != null)) {
                    JSONArray ids = property.optJSONArray("Images");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        images.put(new JSONObject().put("DocumentEID", ids.getString(i)));
                    }
                }
                return ok(new JSONObject().put("Images", images));
            }
            case "/api/Owner/GetOwnerPropertyRentHistory": {
                List<JSONObject> rents = new ArrayList<>();
                if (find(owned(userName), propertyEID, null) != null) {
                    JSONArray history = property(propertyEID).optJSONArray("RentHistory");
                    for (int i = 0; history != null && i < history.length(); i++) {
                        rents.add(history.getJSONObject(i));
                    }
                }
                Collections.sort(rents, (a, b) -> b.optString("DateFrom").compareTo(a.optString("DateFrom")));
                return ok(new JSONObject().put("RentHistory", new JSONArray(rents)));
            }
            case "/api/Owner/GetOwnerPropertyTeam":
                return ok(new JSONObject().put("PropertyTeam", team(owned(userName))));
            case "/api/Tenant/GetTenantPropertyTeam":
                return ok(new JSONObject().put("PropertyTeam", team(rented(userName))));
            case "/api/Common/GetNotificationList": {
                JSONArray all = user.optJSONArray("Notifications");
                JSONArray notifications = new JSONArray();
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject notification = all.getJSONObject(i);
                    if (!query.containsKey("PropertyEID") || notification.optString("PropertyEID").equals(propertyEID)) {
                        notifications.put(notification);
                    }
                }
                return ok(new JSONObject().put("Notifications", notifications));
            }
            case "/api/Common/GetBranding": {
                JSONObject branding = new JSONObject(data.getJSONObject("Agencies").getJSONObject(user.getString("Agency")).toString());
                if (branding.optString("LogoURL").startsWith("/")) {
                    branding.put("LogoURL", host + branding.getString("LogoURL"));
                }
                return ok(branding);
            }
            case "/api/Common/RegisterDevice":
                devices.put(session, request.getString("Token"));
                return ok(new JSONObject());
            case "/api/Common/UnregisterDevice":
                devices.remove(session);
                return ok(new JSONObject());
            case "/api/Common/Logoff":
                devices.remove(session);
                sessions.remove(session);
                return ok(new JSONObject());
            default:
                return fail("Unknown call " + path);
        }
    }

    /** The user's owned properties, as the portfolio lists them. */
    private List<JSONObject> owned(String userName) throws JSONException {
        List<JSONObject> owned = new ArrayList<>();
        JSONArray properties = data.getJSONArray("Properties");
        for (int i = 0; i < properties.length(); i++) {
            JSONObject property = properties.getJSONObject(i);
            if (property.getString("Owner").equals(userName)) {
                owned.add(listed(property, null));
            }
        }
        return owned;
    }

    /** The properties the user rents, each with the user's OccupancyEID. */
    private List<JSONObject> rented(String userName) throws JSONException {
        List<JSONObject> rented = new ArrayList<>();
        JSONArray properties = data.getJSONArray("Properties");
        for (int i = 0; i < properties.length(); i++) {
            JSONObject property = properties.getJSONObject(i);
            JSONArray occupancies = property.optJSONArray("Occupancies");
            for (int j = 0; occupancies != null && j < occupancies.length(); j++) {
                JSONObject occupancy = occupancies.getJSONObject(j);
                if (occupancy.getString("Tenant").equals(userName)) {
                    rented.add(listed(property, occupancy.getString("OccupancyEID")));
                }
            }
        }
        return rented;
    }

    /** A property's own fields, without the stand-in's links to owners, tenants and lists. */
    private JSONObject listed(JSONObject property, String occupancyEID) throws JSONException {
        JSONObject listed = new JSONObject(property.toString());
        for (String key : new String[]{"Owner", "Occupancies", "Images", "RentHistory", "Team"}) {
            listed.remove(key);
        }
        if (occupancyEID != null) {
            listed.put("OccupancyEID", occupancyEID);
        }
        return listed;
    }

    private JSONObject find(List<JSONObject> properties, String propertyEID, String occupancyEID) {
        for (JSONObject property : properties) {
            if (property.optString("PropertyEID").equals(propertyEID)
                    && (occupancyEID == null || property.optString("OccupancyEID").equals(occupancyEID))) {
                return property;
            }
        }
        return null;
    }

    private JSONObject property(String propertyEID) throws JSONException {
        JSONArray properties = data.getJSONArray("Properties");
        for (int i = 0; i < properties.length(); i++) {
            if (properties.getJSONObject(i).getString("PropertyEID").equals(propertyEID)) {
                return properties.getJSONObject(i);
            }
        }
        return null;
    }

    /** The contacts of the given properties' teams, each once. */
    private JSONArray team(List<JSONObject> properties) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray team = new JSONArray();
        for (JSONObject listed : properties) {
            JSONArray members = property(listed.getString("PropertyEID")).optJSONArray("Team");
            for (int i = 0; members != null && i < members.length(); i++) {
                String id = members.getString(i);
                if (!ids.contains(id)) {
                    ids.add(id);
                    team.put(data.getJSONObject("Contacts").getJSONObject(id));
                }
            }
        }
        return team;
    }

    private JSONObject found(JSONObject property) throws JSONException {
        return property != null ? ok(property) : fail("The property could not be found.");
    }

    private static JSONObject ok(Object payload) throws JSONException {
        return new JSONObject().put("Status", 0).put("MessageToDisplay", "").put("Data", payload);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("Status", 1).put("MessageToDisplay", message).put("Data", JSONObject.NULL);
    }

    private static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A PNG of the asked width and height (200 x 150 by default), one colour per document. */
    private static void sendImage(HttpExchange exchange, Map<String, String> query) throws IOException {
        int width = query.containsKey("width") ? Integer.parseInt(query.get("width")) : 200;
        int height = query.containsKey("height") ? Integer.parseInt(query.get("height")) : 150;
        String document = String.valueOf(query.get("documentEID"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int colour = Color.HSBtoRGB((document.hashCode() & 0xFF) / 255f, 0.4f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
