/*
 * Keeps one process-wide signed-in user, its id and key. decodeFromJSON builds a separate instance
 * from the server's user object, and setUser copies its fields into the shared instance.
 */
package co.welralio.simswipe.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the signed-in user
 */
public class UserManager {

    private static UserManager m_instance;

    public int user_id;
    public String user_key;

    public static UserManager getInstance() {
        if (m_instance == null) {
            m_instance = new UserManager();
        }
        return m_instance;
    }

    public void setUser(UserManager user) {
        user_id = user.user_id;
        user_key = user.user_key;
    }

    /**
     * @param user the server's user object
     * @return the user that it describes
     */
    public static UserManager decodeFromJSON(JSONObject user) throws JSONException {
        UserManager info = new UserManager();
        // A missing key throws JSONException here, before setUser runs, so the shared user stays
        // unchanged.
        info.user_id = user.getInt("user_id");
        info.user_key = user.getString("user_key");
        return info;
    }
}
