/*
 * Shows the FAQ list and a log-out action inside MainActivity. Each time the page is visible and
 * resumed, onResume returns to the list panel and getFAQList reloads the questions. The reply
 * fills two lists in one loop: m_faqs keeps question and answer, the adapter keeps only question
 * strings, in the same order, so a row position indexes both. Tapping a row swaps to the answer
 * panel and shows the activity's ivBack; onBack swaps back. Log-out empties the stored email and
 * password and opens SignUpActivity.
 */
package co.welralio.simswipe.activity.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.login.SignUpActivity;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.common.PrefHelper;
import co.welralio.simswipe.model.FaqInfo;
import co.welralio.simswipe.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile page: the FAQ and log out
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Cast in onCreateView, so the fragment works only inside MainActivity; any other host throws
     * ClassCastException.
     */
    MainActivity m_Act;

    LinearLayout    llyFaq;
    LinearLayout    llyAnswer;
    TextView        tvQuestion;
    TextView        tvAnswer;

    ListView        m_lsvFaq;
    ArrayAdapter<String> m_faq_adapter;
    /**
     * Kept in step with the adapter's strings: index i in both is the same FAQ.
     */
    ArrayList<FaqInfo> m_faqs = new ArrayList<>();

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        m_Act = (MainActivity) getActivity();

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        llyFaq     = rootView.findViewById(R.id.lly_faq);
        llyAnswer  = rootView.findViewById(R.id.lly_answer);
        tvQuestion = rootView.findViewById(R.id.tv_question);
        tvAnswer   = rootView.findViewById(R.id.tv_answer);

        rootView.findViewById(R.id.tv_logout).setOnClickListener(this);

        m_lsvFaq = rootView.findViewById(R.id.lsvFaq);
        // Starts empty and is filled only by getFAQList.
        m_faq_adapter = new ArrayAdapter<>(m_Act, android.R.layout.simple_list_item_1, new ArrayList<String>());
        m_lsvFaq.setAdapter(m_faq_adapter);
        m_lsvFaq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes m_faqs because both lists were filled in the same loop.
                FaqInfo info = m_faqs.get(position);
                tvQuestion.setText(info.question);
                tvAnswer.setText(info.response);

                llyFaq.setVisibility(View.GONE);
                llyAnswer.setVisibility(View.VISIBLE);
                m_Act.ivBack.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Not called from within this fragment; it restores the list panel and hides the activity's
     * back arrow.
     */
    public void onBack() {
        llyAnswer.setVisibility(View.GONE);
        llyFaq.setVisibility(View.VISIBLE);
        m_Act.ivBack.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // reload each time the page is shown
        if (isVisibleToUser && isResumed()){
            // The isResumed check keeps this from running before the view exists; a fragment
            // resumed later reaches onResume on its own. The direct call also reruns
            // super.onResume.
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment that is resumed but not the visible page skips the reset and the reload.
        if (!getUserVisibleHint()) {
            return;
        }

        // Any open answer is closed on every reload.
        llyAnswer.setVisibility(View.GONE);
        llyFaq.setVisibility(View.VISIBLE);

        getFAQList();
    }

    private void getFAQList() {
        m_Act.showProgress();

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {

            @Override
            public void onSuccessResponse(JSONObject obj) throws JSONException {
                m_Act.hideProgress();

                try {
                    int retcode = obj.getInt("retcode");
                    String retmsg = obj.getString("retmsg");
                    if (retcode == 0) {
                        // Both lists are cleared before the loop, so a reload replaces the rows
                        // rather than appending to them.
                        m_faqs.clear();
                        m_faq_adapter.clear();
                        JSONArray retdata = obj.getJSONArray("retdata");
                        for (int i = 0; i < retdata.length(); i ++) {
                            JSONObject item = retdata.getJSONObject(i);

                            FaqInfo info = new FaqInfo();
                            // optString with an empty default turns a missing question or response
                            // into an empty row instead of an exception.
                            info.question = item.optString("question", "");
                            info.response = item.optString("response", "");
                            m_faqs.add(info);
                            m_faq_adapter.add(info.question);
                        }
                        m_faq_adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing retcode or retmsg is printed and ignored; the old rows, already
                    // cleared only on success, stay shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject obj) {
                m_Act.hideProgress();
            }

            @Override
            public boolean onError(int error_code) {
                return true;
            }
        });
        helper.getFAQList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout:
                PrefHelper.setPrefValue("email", "");
                // Only email and password are overwritten; the sns flag and other preferences stay
                // as they are.
                PrefHelper.setPrefValue("password", "");

                Intent intent = new Intent(m_Act, SignUpActivity.class);
                startActivity(intent);
                // Finishes the hosting activity so Back does not return to the main screen.
                m_Act.finish();
                break;
        }
    }
}
