package co.welralio.simswipe.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import co.welralio.simswipe.R;
import co.welralio.simswipe.common.Constant;
import co.welralio.simswipe.common.Util;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http request helper class
 */
@SuppressWarnings("deprecation")
public class HttpRequestHelper implements Constant {

    private static final String TAG = "HttpRequestHelper";

    private static final int MAX_TIMEOUT = 180000;
    // server url
    private static final String SERVER_URL = System.getProperty("simswipe.server_url", "https://service.app.example/swipe/white-label/client.php/");
    private static HttpRequestHelper m_singleTone;

    // Http client instance
    private AsyncHttpClient m_asyncHttpClient = new AsyncHttpClient();
    // request handler
    private RequestHandle m_requestHandle = null;

    // handler of response success
    private Context m_context;
    private OnParseResponseListener m_parseResponseListener;

    public static HttpRequestHelper getInstance() {
        if (m_singleTone == null) {
            m_singleTone = new HttpRequestHelper();
        }
        return m_singleTone;
    }

    /**
     * Initialize http client and set property
     *
     * @param context               context
     * @param onParseResponseListener handler callback
     */
    public void init(Context context, OnParseResponseListener onParseResponseListener) {
        m_context = context;
        m_parseResponseListener = onParseResponseListener;

        setHttpClientProperty();
        setNeedFileTransfer(false);
    }

    /**
     * Set parameter whether setup file uploading
     *
     * @param isNeedFile flag whether needed file uploading
     */
    public void setNeedFileTransfer(boolean isNeedFile) {
        if (isNeedFile) {
            m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
        } else {
            m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
        }
    }

    public void cancelHttpRequest(RequestHandle requestHandler) {
        if (requestHandler != null) {
            requestHandler.cancel(true);
        }
    }

    /**
     * private => Set HttpClient property
     */
    private void setHttpClientProperty() {
        m_asyncHttpClient.setMaxConnections(10);
        m_asyncHttpClient.setMaxRetriesAndTimeout(5, MAX_TIMEOUT);
        m_asyncHttpClient.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
    }

    /**
     * Check that network is available
     *
     * @param context context
     * @return whether connected
     */
    public boolean checkNetworkAvailable(Context context) {
        boolean hasConnect = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                hasConnect = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                        || (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                        || (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX);
            }
        } catch (Exception e) {
            Log.d("HttpRequester", e.getMessage());
        }

        if (!hasConnect) {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        }

        return hasConnect;
    }

    /**
     * send request to sign up through email
     *
     * @param email        user's email
     * @param password     user's password
     * @param first_name   user's first name
     * @param last_name    user's last name
     */
    public void emailSignUp(String email, String password, String first_name, String last_name) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", Util.md5(password));
        params.put("first_name", first_name);
        params.put("last_name", last_name);
        String token = FirebaseInstanceId.getInstance().getToken();
        params.put("token", token);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "emailSignUp", params, getResponseHandler());
    }


    /**
     * Send request to sign up through social network
     *
     * @param email      user's email
     * @param first_name user's first name
     * @param last_name  user's last name
     */
    public void snsSignUp(String email, String first_name, String last_name) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("first_name", first_name);
        params.put("last_name", last_name);
        // send request
        String token = FirebaseInstanceId.getInstance().getToken();
        params.put("token", token);
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "snsSignUp", params, getResponseHandler());
    }

    /**
     * Send request to sign in with email and password
     *
     * @param email    user's email
     * @param password MD5 of the user's password
     */
    public void emailLogin(String email, String password) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        // send request
        String token = FirebaseInstanceId.getInstance().getToken();
        params.put("token", token);
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "emailLogin", params, getResponseHandler());
    }

    /**
     * Send request to login SNS
     *
     * @param email user's email
     */
    public void snsLogin(String email) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        String token = FirebaseInstanceId.getInstance().getToken();
        params.put("token", token);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "snsLogin", params, getResponseHandler());
    }




    /**
     * Send request to user_email to reset password
     * @param user_email user_email
     */
    public void forgotPassword(String user_email) {
        RequestParams params = new RequestParams();
        params.put("user_email", user_email);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "forgotPassword", params, getResponseHandler());
    }

    /**
     * Send request to get org list by donating
     * @param userID donating user id
     */
    public void getOrgByUser(int userID) {
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "getOrgByUser", params, getResponseHandler());
    }

    /**
     * Send request to get previous org list by donating
     * @param userID donating user id
     */
    public void getPrevOrgByUser(int userID) {
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "getPrevOrgByUser", params, getResponseHandler());
    }

    public void getLinkedAccountCount(int userID) {
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "getLinkedAccountCount", params, getResponseHandler());
    }

    /**
     * Send request to get FAQ list
     */
    public void getFAQList() {
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "getFAQList", null, getResponseHandler());
    }

    /**
     * Send request to get custom type list
     */
    public void getCustomTypeList() {
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "getCustomTypeList", null, getResponseHandler());
    }

    /**
     * Send request to get supported custom type list of user
     * @param user_id    user id
     */
    public void getSupportedCustomTypeList(int user_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "getSupportedCustomTypeList", params, getResponseHandler());
    }

    /**
     * Send request to delete custom type support of user
     * @param id                  user org custom type item id
     * @param custom_type_item_id custom type item id
     */
    public void deleteCustomTypeSupport(int id, int custom_type_item_id) {
        RequestParams params = new RequestParams();
        params.put("user_org_custom_type_item_id", id);
        params.put("custom_type_item_id", custom_type_item_id);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "deleteCustomTypeSupport", params, getResponseHandler());
    }

    /**
     * Send request to get custom type by custom_type_item_id
     * @param user_id
     * @param custom_type_item_id
     */
    public void getCustomTypeByID(int user_id, int custom_type_item_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("custom_type_item_id", custom_type_item_id);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "getCustomTypeByID", params, getResponseHandler());
    }

    public void insertCustomTypeSupport(int user_id, int custom_type_item_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("custom_type_item_id", custom_type_item_id);
        // send request
        m_requestHandle = m_asyncHttpClient.post(SERVER_URL + "insertCustomTypeSupport", params, getResponseHandler());
    }

    /*******************************************response handler interface********************************************/

    /**
     * ResponseHandler
     */
    private ResponseHandlerInterface getResponseHandler() {
        final Context context = this.m_context;
        final OnParseResponseListener parseResponseListener = this.m_parseResponseListener;
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                try {
                    parseResponseListener.onSuccessResponse(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(),
                            R.string.data_parse_error,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                onFailResponse(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                onFailResponse(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFailResponse(errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailResponse(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFailResponse(null);
            }

            public void onFailResponse(JSONObject errorResponse) {
                Toast.makeText(context.getApplicationContext(),
                        R.string.data_fetch_error, Toast.LENGTH_SHORT).show();
                parseResponseListener.onFailResponse(errorResponse);
            }
        };
    }

    /*******************************response parse callback interface*************************************/
    public interface OnParseResponseListener {
        void onSuccessResponse(JSONObject responseJson)
                throws JSONException;

        boolean onError(int ecode);

        void onFailResponse(JSONObject errorJson);
    }
}
