/*
 * Shows the signed-in user's contribution, the projects they support and a searchable list of all
 * projects, switching among three panels (main, list and detail) within one layout. Each time the
 * fragment resumes while visible, it hides all three panels and runs a chain of requests: the
 * user's organization data, then all projects, then the supported projects. Each request starts
 * from the previous one's success callback, so a single progress indicator covers the whole chain.
 * Tapping a project in either list fills the shared m_info, opens the detail panel and asks the
 * server whether the user already supports that project. The select icon then inserts or deletes
 * that support and reloads the supported list, while onBack walks the panels back and keeps the
 * activity's back icon in step.
 */
package co.welralio.simswipe.activity.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.adapter.ProjectAdapter;
import co.welralio.simswipe.adapter.SupportAdapter;
import co.welralio.simswipe.common.Constant;
import co.welralio.simswipe.common.Util;
import co.welralio.simswipe.manager.UserManager;
import co.welralio.simswipe.model.ProjectInfo;
import co.welralio.simswipe.network.HttpRequestHelper;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home Fragment
 */

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in onCreateView; every request uses its showProgress/hideProgress and
     * the panels drive its ivBack, so this fragment must be hosted by MainActivity or the cast
     * throws ClassCastException.
     */
    MainActivity m_Act;

    /**
     * Panel listing every project; opened from the main panel by either support button.
     */
    LinearLayout llyList;

    /**
     * Main panel with the contribution and the supported projects; made visible only when
     * getSupportedCustomTypeList succeeds.
     */
    LinearLayout llyMain;
    LinearLayout llyDetail;
    CircularImageView ivPhoto;
    TextView        tvTitle;
    /**
     * Toggles support for m_info; its image shows the current state, and it stays hidden until
     * getCustomTypeByID has answered.
     */
    ImageView       ivSelectOrg;
    /**
     * Opens m_info.info_url in a browser; shown only when that URL passes URLUtil.isValidUrl.
     */
    ImageView       ivMakeDonate;

    EditText        edtSearch;

    /**
     * Exactly one of these two is visible, chosen by whether supported_count is zero.
     */
    LinearLayout    llyNoData;
    LinearLayout    llyHasData;

    ListView        m_lsvProject;
    /**
     * Holds all projects and is filtered by the search box.
     */
    ProjectAdapter  m_project_adapter;

    ListView        m_lsvSupport;
    /**
     * Holds only the projects the user supports; refilled by getSupportedCustomTypeList and
     * refreshSupportList.
     */
    SupportAdapter  m_support_adapter;

    TextView        tvMyContribution;

    /**
     * Project shown in the detail panel; null until an item in either list is tapped, and read
     * later by onClick and the support requests.
     */
    ProjectInfo     m_info;
    /**
     * True when detail was opened from the supported list on the main panel, false when opened
     * from the project list; onBack uses it to pick the panel to restore.
     */
    boolean         m_bDetailFromMain;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        // No arguments bundle is set, so nothing needs restoring on recreation.
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        m_Act = (MainActivity) getActivity();

        initView(rootView);

        return rootView;
    }

    /**
     * Binds the views, wires the click, list and search listeners and sets the month label; panel
     * visibility is left to onResume.
     */
    private void initView(View rootView) {
        llyMain  = rootView.findViewById(R.id.lly_main);
        llyList  = rootView.findViewById(R.id.lly_list);
        llyDetail= rootView.findViewById(R.id.lly_detail);

        llyNoData  = rootView.findViewById(R.id.lly_no_data);
        llyHasData = rootView.findViewById(R.id.lly_has_data);

        tvTitle   = rootView.findViewById(R.id.tv_title);
        ivPhoto   = rootView.findViewById(R.id.iv_photo);

        ivSelectOrg = rootView.findViewById(R.id.iv_select_org);
        ivSelectOrg.setOnClickListener(this);
        ivMakeDonate = rootView.findViewById(R.id.iv_make_donate);
        ivMakeDonate.setOnClickListener(this);

        rootView.findViewById(R.id.iv_support).setOnClickListener(this);
        rootView.findViewById(R.id.iv_support_another).setOnClickListener(this);

        m_lsvProject = rootView.findViewById(R.id.lsvList);
        // Both adapters start empty and are filled only by the server responses below.
        m_project_adapter = new ProjectAdapter(this, new ArrayList<ProjectInfo>());
        m_lsvProject.setAdapter(m_project_adapter);
        // Fills the detail panel from the tapped project and then asks the server for its support
        // state.
        m_lsvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Opening from the project list hides only llyList; the support-list handler below
                // hides llyMain instead, and onBack returns to the one that was hidden.
                m_bDetailFromMain = false;
                llyList.setVisibility(View.GONE);
                llyDetail.setVisibility(View.VISIBLE);
                m_Act.ivBack.setVisibility(View.VISIBLE);

                m_info = m_project_adapter.getItem(position);

                // Loads the header image asynchronously with the app-wide display options.
                ImageLoader.getInstance().displayImage(m_info.image_header_url, ivPhoto, Constant.display_option);

                tvTitle.setText(m_info.title);
                // Both buttons stay hidden until getCustomTypeByID reports the support state, so a
                // tap cannot act on a support id that has not been checked yet.
                ivSelectOrg.setVisibility(View.GONE);
                ivMakeDonate.setVisibility(View.GONE);

                getCustomTypeByID();
            }
        });

        m_lsvSupport = rootView.findViewById(R.id.lsvSupport);
        m_support_adapter = new SupportAdapter(this, new ArrayList<ProjectInfo>());
        m_lsvSupport.setAdapter(m_support_adapter);
        m_lsvSupport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                m_bDetailFromMain = true;
                llyMain.setVisibility(View.GONE);
                llyDetail.setVisibility(View.VISIBLE);
                m_Act.ivBack.setVisibility(View.VISIBLE);

                // Supported items already carry user_org_custom_type_item_id from the list
                // response, but getCustomTypeByID overwrites it with the server's current value.
                m_info = m_support_adapter.getItem(position);

                ImageLoader.getInstance().displayImage(m_info.image_header_url, ivPhoto, Constant.display_option);

                tvTitle.setText(m_info.title);
                ivSelectOrg.setVisibility(View.GONE);
                ivMakeDonate.setVisibility(View.GONE);

                getCustomTypeByID();
            }
        });

        edtSearch = rootView.findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; what matches is decided by ProjectAdapter's filter.
                m_project_adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // The search action only hides the keyboard, since filtering already happened
                // while typing; returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Util.hideKeyPad(m_Act);
                }
                return false;
            }
        });


        tvMyContribution = rootView.findViewById(R.id.tv_my_contribution);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added: in March get returns 2, month becomes
        // 3, and that is what Util.getMonthString receives.
        int month = 1 + calendar.get(Calendar.MONTH);
        TextView tvCurrentDate = rootView.findViewById(R.id.tv_current_date);
        // Set once when the view is created, not on each resume.
        tvCurrentDate.setText("CURRENT MONTH : " + Util.getMonthString(month) + " " + year);
    }

    public void onBack() {
        // Detail goes back to the list or the main panel it was opened from. The back icon stays
        // visible until the main panel shows again.
        if (llyDetail.getVisibility() == View.VISIBLE) {
            llyDetail.setVisibility(View.GONE);
            if (m_bDetailFromMain) {
                llyMain.setVisibility(View.VISIBLE);
                m_Act.ivBack.setVisibility(View.GONE);
            } else {
                llyList.setVisibility(View.VISIBLE);
            }
        } else if (llyList.getVisibility() == View.VISIBLE) {
            // From the list alone, back returns to the main panel; when the main panel is already
            // showing, or all panels are hidden during loading, nothing changes.
            llyList.setVisibility(View.GONE);
            llyMain.setVisibility(View.VISIBLE);
            m_Act.ivBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Inside a pager an already-resumed fragment gets no new onResume when it is swiped into
        // view, so this calls onResume to reload it; onResume's own hint check keeps hidden pages
        // from loading.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()){
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without this, a page that is resumed but not visible would fire the request chain too.
        if (!getUserVisibleHint()) {
            return;
        }

        // All panels are hidden while loading, which drops any open list or detail; the main panel
        // comes back only when the last request in the chain succeeds.
        llyList.setVisibility(View.GONE);
        llyMain.setVisibility(View.GONE);
        llyDetail.setVisibility(View.GONE);

        getOrgByUser();
    }

    /**
     * First step of the load chain; the progress shown here is hidden only by
     * getSupportedCustomTypeList's success or by any step's fail callback.
     */
    private void getOrgByUser() {
        m_Act.showProgress();

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {

            @Override
            public void onSuccessResponse(JSONObject obj) throws JSONException {
                try {
                    int retcode = obj.getInt("retcode");
                    String retmsg = obj.getString("retmsg");
                    if (retcode == 0) {
                        JSONObject retdata = obj.getJSONObject("retdata");
                        double myContribution = retdata.getDouble("myContribution");
                        // Formats to two decimals, for example 12.5 becomes "$12.50";
                        // String.format uses the device's default locale for the separator.
                        tvMyContribution.setText("$" + String.format("%.2f", myContribution));
                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called outside the try, so the project list still loads when this response has a
                // non-zero retcode or a field is missing.
                getCustomTypeList();
            }

            @Override
            public void onFailResponse(JSONObject obj) {
                // A failed response ends the chain here, leaving all panels hidden.
                m_Act.hideProgress();
            }

            @Override
            public boolean onError(int error_code) {
                return true;
            }
        });
        // Passes the user id held by the UserManager singleton.
        helper.getOrgByUser(UserManager.getInstance().user_id);
    }

    /**
     * Last step of the load chain and also the reload after unLink; unlike refreshSupportList it
     * makes the main panel visible.
     */
    private void getSupportedCustomTypeList() {

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {

            @Override
            public void onSuccessResponse(JSONObject obj) throws JSONException {
                // Ends the progress that getOrgByUser, or unLink, started.
                m_Act.hideProgress();

                try {
                    int retcode = obj.getInt("retcode");
                    String retmsg = obj.getString("retmsg");
                    if (retcode == 0) {
                        JSONObject retdata = obj.getJSONObject("retdata");
                        // Here retdata is an object keyed by index strings, not an array: a count
                        // of 2 reads keys "0" and "1"; a missing key throws JSONException, which
                        // the catch logs.
                        int supported_count = retdata.optInt("supported_count", 0);
                        llyMain.setVisibility(View.VISIBLE);

                        if (supported_count == 0) {
                            llyNoData.setVisibility(View.VISIBLE);
                            llyHasData.setVisibility(View.GONE);
                        } else {
                            llyNoData.setVisibility(View.GONE);
                            llyHasData.setVisibility(View.VISIBLE);

                            // Cleared before refilling so repeated loads do not duplicate rows;
                            // when the count is 0 the old rows stay in the adapter but llyHasData
                            // is hidden.
                            m_support_adapter.clear();

                            for (int i = 0; i < supported_count; i ++) {
                                JSONObject item = retdata.getJSONObject("" + i);

                                ProjectInfo info = new ProjectInfo();
                                info.user_org_custom_type_item_id  = item.optInt("user_org_custom_type_item_id", 0);
                                info.custom_type_item_id        = item.optInt("custom_type_item_id",  0);
                                info.custom_type_id             = item.optInt("custom_type_id",  0);

                                info.title                      = item.optString("title", "");
                                info.cover_file_id              = item.optInt("cover_file_id", 0);
                                info.description                = item.optString("description", "");
                                info.status                     = item.optString("status", "");
                                info.info_url                   = item.optString("info_url", "");
                                info.created_at                 = item.optString("created_at", "");
                                info.updated_at                 = item.optString("updated_at", "");
                                info.custom_type_description    = item.optString("custom_type_description", "");
                                info.image_header_url           = item.optString("image_header_url", "");
                                m_support_adapter.add(info);
                            }
                            m_support_adapter.notifyDataSetChanged();

                            // Reset to visible first because an earlier load may have hidden it;
                            // it is hidden only when the count is exactly 3, so 2 shows it and 3
                            // hides it.
                            getView().findViewById(R.id.iv_support_another).setVisibility(View.VISIBLE);
                            if (supported_count == 3) {
                                getView().findViewById(R.id.iv_support_another).setVisibility(View.GONE);
                            }

                        }
                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
        helper.getSupportedCustomTypeList(UserManager.getInstance().user_id);
    }

    /**
     * Second step of the chain: loads every project as a JSON array into the project adapter.
     */
    private void getCustomTypeList() {

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {

            @Override
            public void onSuccessResponse(JSONObject obj) throws JSONException {
                try {
                    int retcode = obj.getInt("retcode");
                    String retmsg = obj.getString("retmsg");
                    if (retcode == 0) {
                        m_project_adapter.clear();
                        JSONArray retdata = obj.getJSONArray("retdata");
                        for (int i = 0; i < retdata.length(); i ++) {
                            JSONObject item = retdata.getJSONObject(i);

                            ProjectInfo info = new ProjectInfo();
                            // The list response is not read for user_org_custom_type_item_id;
                            // getCustomTypeByID supplies it when a project is opened.
                            info.custom_type_item_id        = item.optInt("custom_type_item_id",  0);
                            info.custom_type_id             = item.optInt("custom_type_id",  0);

                            info.title                      = item.optString("title", "");
                            info.cover_file_id              = item.optInt("cover_file_id", 0);
                            info.description                = item.optString("description", "");
                            info.status                     = item.optString("status", "");
                            info.info_url                   = item.optString("info_url", "");
                            info.created_at                 = item.optString("created_at", "");
                            info.updated_at                 = item.optString("updated_at", "");
                            info.custom_type_description    = item.optString("custom_type_description", "");
                            info.image_header_url           = item.optString("image_header_url", "");
                            m_project_adapter.add(info);
                        }
                        m_project_adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the supported list loads even on a non-zero
                // retcode or when the project list fails to parse.
                getSupportedCustomTypeList();
            }

            @Override
            public void onFailResponse(JSONObject obj) {
                // A failed response ends the chain before the supported list is requested.
                m_Act.hideProgress();
            }

            @Override
            public boolean onError(int error_code) {
                return true;
            }
        });
        helper.getCustomTypeList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_org:
                // Zero means the user does not support this project yet, so the tap inserts
                // support; any other id deletes it. The value comes from getCustomTypeByID, insert
                // or delete.
                if (m_info.user_org_custom_type_item_id == 0) {

                    insertCustomTypeSupport();

                } else {

                    deleteCustomTypeSupport();
                }

                break;

            case R.id.iv_make_donate:
                // The check is repeated here even though the button is shown only for valid URLs.
                if (URLUtil.isValidUrl(m_info.info_url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(m_info.info_url));
                    startActivity(intent);
                }
                break;

            // Both support buttons leave the main panel for the full project list; onBack reverses
            // this.
            case R.id.iv_support:
            case R.id.iv_support_another:
                llyMain.setVisibility(View.GONE);
                llyList.setVisibility(View.VISIBLE);

                m_Act.ivBack.setVisibility(View.VISIBLE);

                break;
        }

    }

    /**
     * unLink sends the support's ids straight to deleteCustomTypeSupport. On success it reloads
     * through getSupportedCustomTypeList, which also shows llyMain again.
     */
    public void unLink(int user_org_custom_type_item_id, int custom_type_item_id) {

        // This progress is hidden by this request's own callbacks or, after success, again by
        // getSupportedCustomTypeList.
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
                        // Only a zero retcode reloads; on error the toast shows the server's
                        // message and the list stays as it was.
                        getSupportedCustomTypeList();
                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
        helper.deleteCustomTypeSupport(user_org_custom_type_item_id, custom_type_item_id);
    }

    /**
     * Asks the server whether the user supports m_info and then reveals the detail buttons to
     * match.
     */
    private void getCustomTypeByID() {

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
                        JSONObject retdata = obj.getJSONObject("retdata");
                        // A missing field falls back to 0, which is treated as not supported.
                        m_info.user_org_custom_type_item_id  = retdata.optInt("user_org_custom_type_item_id", 0);

                        ivSelectOrg.setVisibility(View.VISIBLE);
                        // Any positive id means supported, so the icon offers unlinking; otherwise
                        // it offers selecting.
                        if (m_info.user_org_custom_type_item_id > 0) {
                            ivSelectOrg.setImageResource(R.drawable.unlink_1);
                        } else {
                            ivSelectOrg.setImageResource(R.drawable.selectproject);
                        }

                        // The donate button depends only on info_url, not on the support state.
                        if (URLUtil.isValidUrl(m_info.info_url)) {
                            ivMakeDonate.setVisibility(View.VISIBLE);
                        } else {
                            ivMakeDonate.setVisibility(View.GONE);
                        }

                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
        // Sends the user id and the project's custom_type_item_id for the project being shown.
        helper.getCustomTypeByID(UserManager.getInstance().user_id, m_info.custom_type_item_id);
    }

    /**
     * Removes support for m_info using the ids held in it; m_info must be set before this runs.
     */
    private void deleteCustomTypeSupport() {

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
                        // Reset to 0 so the next tap on the same icon inserts support again.
                        m_info.user_org_custom_type_item_id = 0;
                        ivSelectOrg.setImageResource(R.drawable.selectproject);

                        // refreshSupportList is used rather than getSupportedCustomTypeList so
                        // that the main panel stays hidden behind the open detail.
                        refreshSupportList();

                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
        helper.deleteCustomTypeSupport(m_info.user_org_custom_type_item_id, m_info.custom_type_item_id);
    }

    /**
     * Adds support for m_info for the current user.
     */
    private void insertCustomTypeSupport() {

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
                        JSONObject retdata = obj.getJSONObject("retdata");
                        // Stores the new support id so a later tap can delete it; if the response
                        // lacks the field it becomes 0 and the next tap inserts again.
                        m_info.user_org_custom_type_item_id = retdata.optInt("user_org_custom_type_item_id", 0);
                        ivSelectOrg.setImageResource(R.drawable.unlink_1);

                        // Reloads the supported list in the background while the detail panel
                        // stays in front.
                        refreshSupportList();

                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
        helper.insertCustomTypeSupport(UserManager.getInstance().user_id, m_info.custom_type_item_id);
    }

    /**
     * Parses the same response as getSupportedCustomTypeList but never touches llyMain's
     * visibility, so it can run while the detail panel is showing.
     */
    private void refreshSupportList() {

        // Shows its own progress, because the insert or delete callback that calls this has
        // already hidden theirs.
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
                        JSONObject retdata = obj.getJSONObject("retdata");
                        int supported_count = retdata.optInt("supported_count", 0);

                        if (supported_count == 0) {
                            llyNoData.setVisibility(View.VISIBLE);
                            llyHasData.setVisibility(View.GONE);
                        } else {
                            llyNoData.setVisibility(View.GONE);
                            llyHasData.setVisibility(View.VISIBLE);

                            m_support_adapter.clear();

                            for (int i = 0; i < supported_count; i ++) {
                                // Same index-string keys as in getSupportedCustomTypeList, so a
                                // count of 3 reads "0", "1" and "2".
                                JSONObject item = retdata.getJSONObject("" + i);

                                ProjectInfo info = new ProjectInfo();
                                info.user_org_custom_type_item_id  = item.optInt("user_org_custom_type_item_id", 0);
                                info.custom_type_item_id        = item.optInt("custom_type_item_id",  0);
                                info.custom_type_id             = item.optInt("custom_type_id",  0);

                                info.title                      = item.optString("title", "");
                                info.cover_file_id              = item.optInt("cover_file_id", 0);
                                info.description                = item.optString("description", "");
                                info.status                     = item.optString("status", "");
                                info.info_url                   = item.optString("info_url", "");
                                info.created_at                 = item.optString("created_at", "");
                                info.updated_at                 = item.optString("updated_at", "");
                                info.custom_type_description    = item.optString("custom_type_description", "");
                                info.image_header_url           = item.optString("image_header_url", "");
                                m_support_adapter.add(info);
                            }
                            m_support_adapter.notifyDataSetChanged();

                            // Same rule as in the main load: the button is hidden only when
                            // exactly 3 projects are supported.
                            getView().findViewById(R.id.iv_support_another).setVisibility(View.VISIBLE);
                            if (supported_count == 3) {
                                getView().findViewById(R.id.iv_support_another).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
        helper.getSupportedCustomTypeList(UserManager.getInstance().user_id);
    }
}
