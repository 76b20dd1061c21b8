/*
 * Lists the user's past donation snapshots in a ListView. A fetch runs whenever the fragment is
 * resumed while the pager marks it visible, or becomes visible while already resumed. A zero
 * retcode makes it read retdata.org_list, turn each entry into a HistoryInfo with its amount,
 * month, year and organisation names, and refill the adapter. Other retcodes show the server
 * message and leave the list as it was.
 */
package co.welralio.simswipe.activity.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.adapter.HistoryAdapter;
import co.welralio.simswipe.manager.UserManager;
import co.welralio.simswipe.model.HistoryInfo;
import co.welralio.simswipe.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements View.OnClickListener {

    MainActivity m_Act;

    ListView m_lsvHistory;
    /**
     * Starts with an empty list and is reused for every fetch. Each zero-retcode response clears
     * it and fills it again.
     */
    HistoryAdapter m_history_adapter;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        m_Act = (MainActivity) getActivity();

        initView(rootView);

        return rootView;
    }

    private void initView(View v) {
        m_lsvHistory = v.findViewById(R.id.lsvHistory);
        // The fragment itself is passed to the adapter together with a new, empty backing list.
        m_history_adapter = new HistoryAdapter(this, new ArrayList<HistoryInfo>());
        m_lsvHistory.setAdapter(m_history_adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches when the page becomes visible while already resumed; onResume covers the rest.
        if (isVisibleToUser && isResumed()) {
            getPrevOrgByUser();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            getPrevOrgByUser();
        }
    }

    /**
     * Installs a listener on the shared request helper and then sends the user id. The listener
     * alone decides how the list changes.
     */
    private void getPrevOrgByUser() {
        m_Act.showProgress();
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject res_object) throws JSONException {
                // Hidden before parsing, so the indicator clears even when a required key is
                // missing and the parsing throws.
                m_Act.hideProgress();
                try {
                    int ret_code = res_object.getInt("retcode");
                    String ret_msg = res_object.getString("retmsg");
                    if (ret_code == 0) {
                        // retdata and org_list are required. A missing key throws before clear(),
                        // so the old rows stay.
                        JSONObject retdata = res_object.getJSONObject("retdata");
                        JSONArray org_list = retdata.getJSONArray("org_list");

                        // Clearing first keeps repeated visits from stacking duplicate rows.
                        m_history_adapter.clear();
                        for (int i = 0; i < org_list.length(); i++) {
                            JSONObject org = org_list.getJSONObject(i);
                            HistoryInfo history_info = new HistoryInfo();
                            // A missing amount, month or year becomes 0. For example, an entry
                            // holding only "orgs" gives an amount of 0.0 and a month and year of
                            // 0.
                            history_info.amountDonated = org.optDouble("amountDonated", 0);
                            history_info.month = org.optInt("snapshot_month", 0);
                            history_info.year = org.optInt("snapshot_year", 0);

                            // An entry without "orgs" throws here. Rows added before it stay in
                            // the adapter, but notifyDataSetChanged is skipped.
                            JSONArray orgs = org.getJSONArray("orgs");
                            for (int j = 0; j < orgs.length(); j++) {
                                String value = orgs.optString(j);
                                history_info.orgs.add(value);
                            }
                            m_history_adapter.add(history_info);
                        }
                        // The list is notified once, after every entry has been added, rather than
                        // after each row.
                        m_history_adapter.notifyDataSetChanged();
                    } else {
                        // A non-zero retcode only shows the server message, and the previous rows
                        // stay on screen.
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
        instance.getPrevOrgByUser(UserManager.getInstance().user_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
