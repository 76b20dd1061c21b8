/*
 * Replacement for the app's backend (SERVER_URL), which can't be had here: a small working server on
 * 127.0.0.1 that answers every method HttpRequestHelper sends (form POSTs to SERVER_URL + method,
 * JSON {retcode, retmsg, retdata}). Its data starts from seed.json beside it; what users do while it
 * runs is kept in memory. It also serves the project images named in the seed.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private static final File DIR = new File("stubs/backend");
    private static final int MAX_SUPPORTS = 3;

    private final HttpServer server;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> supports = new ArrayList<>(); // user_org_custom_type_item_id, user_id, custom_type_item_id
    private final JSONArray projects;
    private final JSONArray faq;
    private int nextUserId = 1;
    private int nextSupportId = 1;

    /** Starts the server on a loopback port; 0 takes a free one. */
    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8));
        projects = seed.getJSONArray("projects");
        faq = seed.getJSONArray("faq");
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject user = addUser(seedUsers.getJSONObject(i));
            JSONArray ids = user.optJSONArray("supports");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                addSupport(user.getInt("user_id"), ids.getInt(j));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app as its server URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.startsWith("/image/")) {
            File file = new File(DIR, new File(path).getName());
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            status = file.isFile() ? 200 : 404;
            type = "image/png";
        } else {
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String method = path.substring(path.lastIndexOf('/') + 1);
            try {
                body = answer(method, params).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException | RuntimeException e) {
                body = new byte[0];
                status = 400;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JSONObject answer(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "emailSignUp": {
                if (findUser(p.get("email")) != null) {
                    return refuse("This email is already signed up.");
                }
                return userAnswer(addUser(new JSONObject().put("email", p.get("email")).put("password", p.get("password"))
                        .put("first_name", p.get("first_name")).put("last_name", p.get("last_name"))));
            }
            case "snsSignUp": {
                // A user who signed up through a social network signs up again on each social login.
                JSONObject user = findUser(p.get("email"));
                if (user != null && !user.optString("password").isEmpty()) {
                    return refuse("This email is already signed up with a password.");
                }
                if (user == null) {
                    user = addUser(new JSONObject().put("email", p.get("email"))
                            .put("first_name", p.get("first_name")).put("last_name", p.get("last_name")));
                }
                return userAnswer(user);
            }
            case "emailLogin": {
                JSONObject user = findUser(p.get("email"));
                if (user == null) {
                    return refuse("No account with this email.");
                }
                if (user.optString("password").isEmpty() || !user.getString("password").equals(p.get("password"))) {
                    return refuse("Wrong password.");
                }
                return userAnswer(user);
            }
            case "snsLogin": {
                JSONObject user = findUser(p.get("email"));
                return user == null ? refuse("No account with this email.") : userAnswer(user);
            }
            case "forgotPassword":
                return findUser(p.get("user_email")) == null ? refuse("No account with this email.")
                        : ok("A link to reset your password was sent to " + p.get("user_email") + ".", JSONObject.NULL);
            case "getFAQList":
                return ok("", faq);
            case "getCustomTypeList": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < projects.length(); i++) {
                    list.put(project(projects.getJSONObject(i).getInt("custom_type_item_id")));
                }
                return ok("", list);
            }
            case "getCustomTypeByID": {
                JSONObject project = project(intParam(p, "custom_type_item_id"));
                if (project == null) {
                    return refuse("No such project.");
                }
                JSONObject support = findSupport(intParam(p, "user_id"), project.getInt("custom_type_item_id"));
                return ok("", project.put("user_org_custom_type_item_id", support == null ? 0 : support.getInt("user_org_custom_type_item_id")));
            }
            case "insertCustomTypeSupport": {
                int userId = intParam(p, "user_id");
                int itemId = intParam(p, "custom_type_item_id");
                if (userById(userId) == null || project(itemId) == null) {
                    return refuse("No such user or project.");
                }
                if (findSupport(userId, itemId) != null) {
                    return refuse("You already support this project.");
                }
                if (supportsOf(userId).size() >= MAX_SUPPORTS) {
                    return refuse("You can support " + MAX_SUPPORTS + " projects at most.");
                }
                return ok("", new JSONObject().put("user_org_custom_type_item_id", addSupport(userId, itemId)));
            }
            case "deleteCustomTypeSupport": {
                int id = intParam(p, "user_org_custom_type_item_id");
                int itemId = intParam(p, "custom_type_item_id");
                for (Iterator<JSONObject> it = supports.iterator(); it.hasNext(); ) {
                    JSONObject support = it.next();
                    if (support.getInt("user_org_custom_type_item_id") == id && support.getInt("custom_type_item_id") == itemId) {
                        it.remove();
                        return ok("", JSONObject.NULL);
                    }
                }
                return refuse("No such support.");
            }
            case "getSupportedCustomTypeList": {
                List<JSONObject> list = supportsOf(intParam(p, "user_id"));
                JSONObject retdata = new JSONObject().put("supported_count", list.size());
                for (int i = 0; i < list.size(); i++) {
                    JSONObject support = list.get(i);
                    retdata.put("" + i, project(support.getInt("custom_type_item_id"))
                            .put("user_org_custom_type_item_id", support.getInt("user_org_custom_type_item_id")));
                }
                return ok("", retdata);
            }
        }
        // the methods that take a "userID"
        JSONObject user = userById(intParam(p, "userID"));
        if (user == null) {
            return refuse("Unknown user.");
        }
        switch (method) {
            case "getLinkedAccountCount":
                return ok("", user.optInt("linked_accounts", 0));
            case "getOrgByUser": {
                JSONObject month = donationsOfMonth(user, 0);
                return ok("", new JSONObject().put("myContribution", month.getDouble("amountDonated")));
            }
            case "getPrevOrgByUser": {
                JSONArray list = new JSONArray();
                JSONArray donations = user.optJSONArray("donations");
                int oldest = 0;
                for (int i = 0; donations != null && i < donations.length(); i++) {
                    oldest = Math.max(oldest, donations.getJSONObject(i).getInt("months_ago"));
                }
                for (int ago = 1; ago <= oldest; ago++) {
                    JSONObject month = donationsOfMonth(user, ago);
                    if (month.getJSONArray("orgs").length() > 0) {
                        list.put(month);
                    }
                }
                return ok("", new JSONObject().put("org_list", list));
            }
            default:
                return refuse("Unknown method " + method + ".");
        }
    }

    /** The user's donations of the month that lies monthsAgo before the current one. */
    private static JSONObject donationsOfMonth(JSONObject user, int monthsAgo) throws JSONException {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -monthsAgo);
        double amount = 0;
        LinkedHashSet<String> orgs = new LinkedHashSet<>();
        JSONArray donations = user.optJSONArray("donations");
        for (int i = 0; donations != null && i < donations.length(); i++) {
            JSONObject donation = donations.getJSONObject(i);
            if (donation.getInt("months_ago") == monthsAgo) {
                amount += donation.getDouble("amount");
                orgs.add(donation.getString("org"));
            }
        }
        return new JSONObject().put("snapshot_year", calendar.get(Calendar.YEAR))
                .put("snapshot_month", calendar.get(Calendar.MONTH) + 1)
                .put("amountDonated", Math.round(amount * 100) / 100.0)
                .put("orgs", new JSONArray(orgs));
    }

    private JSONObject addUser(JSONObject user) throws JSONException {
        user.put("user_id", nextUserId++).put("user_key", UUID.randomUUID().toString().replace("-", ""));
        users.add(user);
        return user;
    }

    private int addSupport(int userId, int itemId) throws JSONException {
        int id = nextSupportId++;
        supports.add(new JSONObject().put("user_org_custom_type_item_id", id).put("user_id", userId).put("custom_type_item_id", itemId));
        return id;
    }

    private JSONObject findUser(String email) {
        for (JSONObject user : users) {
            if (user.optString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userById(int userId) {
        for (JSONObject user : users) {
            if (user.optInt("user_id") == userId) {
                return user;
            }
        }
        return null;
    }

    private List<JSONObject> supportsOf(int userId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject support : supports) {
            if (support.getInt("user_id") == userId) {
                list.add(support);
            }
        }
        return list;
    }

    private JSONObject findSupport(int userId, int itemId) throws JSONException {
        for (JSONObject support : supportsOf(userId)) {
            if (support.getInt("custom_type_item_id") == itemId) {
                return support;
            }
        }
        return null;
    }

    /** A copy of the project as the app reads it, or null when there is none with that id. */
    private JSONObject project(int itemId) throws JSONException {
        for (int i = 0; i < projects.length(); i++) {
            JSONObject seed = projects.getJSONObject(i);
            if (seed.getInt("custom_type_item_id") == itemId) {
                JSONObject project = new JSONObject(seed.toString());
                String image = (String) project.remove("image");
                project.put("image_header_url", image == null || image.isEmpty() ? "" : url() + "image/" + image);
                return project.put("status", "active");
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject userAnswer(JSONObject user) throws JSONException {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"user_id", "user_key", "email", "first_name", "last_name"}) {
            data.put(key, user.opt(key));
        }
        return ok("", new JSONObject().put("user", data));
    }

    private static JSONObject ok(String message, Object retdata) throws JSONException {
        return new JSONObject().put("retcode", 0).put("retmsg", message).put("retdata", retdata);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("retcode", 1).put("retmsg", message).put("retdata", JSONObject.NULL);
    }
}
