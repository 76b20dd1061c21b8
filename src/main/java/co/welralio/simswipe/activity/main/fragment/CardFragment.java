/*
 * Shows a WebView whose page depends on how many accounts the user has linked. The reload runs
 * each time the fragment resumes while the pager marks it visible, or becomes visible while
 * already resumed, because setUserVisibleHint calls onResume directly. It hides the WebView and
 * asks the server for the linked-account count. A zero retcode shows the view and loads one of two
 * portal pages, both with the user's key as a query parameter. The WebViewClient ties the host
 * activity's progress indicator to page loads.
 */
package co.welralio.simswipe.activity.main.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.manager.UserManager;
import co.welralio.simswipe.network.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView, so the request and the web callbacks need the view to have been created
     * first.
     */
    MainActivity m_Act;
    WebView webView;

    public static CardFragment newInstance() {
        return new CardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card, container, false);
        m_Act = (MainActivity) getActivity();

        initView(rootView);

        return rootView;
    }

    private void initView(View view) {
        webView = view.findViewById(R.id.wv_view);
        initWeb();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can change the hint before this fragment is resumed. The isResumed check
        // leaves that case to onResume.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager keeps all five pages resumed and marks the pages that are not current as not
        // visible, so only the shown page fetches.
        if (!getUserVisibleHint()) {
            return;
        }

        // The view stays hidden until a zero retcode arrives. On an error code or a failed
        // response it is never shown again.
        webView.setVisibility(View.GONE);

        getLinkedAccountCount();
    }

    private void initWeb() {
        // JavaScript is enabled because the loaded portal pages run in this view.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keep navigation inside this WebView
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page load shows the host activity's shared progress indicator, and
                // onPageFinished hides it again.
                m_Act.showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                m_Act.hideProgress();
            }

            // Load errors are left empty here. The view keeps whatever it shows, and the WebView's
            // default error page is suppressed.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

    }

    /**
     * Sends the same linked-account request as the host activity, but this one picks the web page
     * instead of the starting tab.
     */
    private void getLinkedAccountCount() {
        m_Act.showProgress();
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject res_object) throws JSONException {
                // The spinner is hidden before parsing, so it clears even when the parsing throws.
                m_Act.hideProgress();
                try {
                    int ret_code = res_object.getInt("retcode");
                    String ret_msg = res_object.getString("retmsg");
                    if (ret_code == 0) {
                        webView.setVisibility(View.VISIBLE);

                        int data = res_object.getInt("retdata");
                        // A count of 0 loads the add-card page, and any other count, for example
                        // 2, loads the list of linked accounts.
                        if (data == 0) {
                            webView.loadUrl("https://portal.example/swipe/addcard?" +
                                    "theme=sim&user_token=" + UserManager.getInstance().user_key);
                        } else {
                            webView.loadUrl("https://portal.example/swipe/myLinkedAccounts?" +
                                    "theme=sim&user_token=" + UserManager.getInstance().user_key);
                        }
                    } else {
                        // A non-zero retcode shows the server message, and the WebView stays
                        // hidden.
                        Toast.makeText(m_Act, ret_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                m_Act.hideProgress();
            }

            @Override
            public boolean onError(int error) {
                return true;
            }
        });
        instance.getLinkedAccountCount(UserManager.getInstance().user_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
