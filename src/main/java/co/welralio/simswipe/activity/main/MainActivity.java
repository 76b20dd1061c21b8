/*
 * Runs a five-page ViewPager that is driven by five bottom menu icons and one shared back arrow.
 * After it records the login flag and wires the views, it asks the server for the user's
 * linked-account count. Only a zero retcode in that response attaches the pager adapter, and a
 * count of 0 then opens page 1 while any other count opens page 2. The page-change listener keeps
 * at most one icon selected and hides the back arrow on every change. The back key must be pressed
 * twice within two seconds to exit, and a Handler clears the pending state when the time runs out.
 */
package co.welralio.simswipe.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.CommonActivity;
import co.welralio.simswipe.activity.main.fragment.CardFragment;
import co.welralio.simswipe.activity.main.fragment.HistoryFragment;
import co.welralio.simswipe.activity.main.fragment.HomeFragment;
import co.welralio.simswipe.activity.main.fragment.ProfileFragment;
import co.welralio.simswipe.activity.main.fragment.SwipeFragment;
import co.welralio.simswipe.common.PrefHelper;
import co.welralio.simswipe.manager.UserManager;
import co.welralio.simswipe.network.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Public and hidden at start. Every page change hides it again, so a page that wants the arrow
     * must show it after it has been selected.
     */
    public ImageView ivBack;

    ImageView ivMenu1;
    ImageView ivMenu2;
    ImageView ivMenu3;
    ImageView ivMenu4;
    ImageView ivMenu5;

    /**
     * Public so the hosted pages can reach the pager. It has no adapter until the linked-account
     * request succeeds.
     */
    public ViewPager m_uiItem;
    ItemPagerAdapter m_pager_adapter;

    /**
     * True only during the two seconds after a first back press. Back presses outside that window
     * just start it again.
     */
    private boolean m_bFinish = false;

    /**
     * These fields are assigned only inside getItem, and each call overwrites them.
     */
    SwipeFragment swipeFragment;
    CardFragment cardFragment;
    HomeFragment homeFragment;
    HistoryFragment historyFragment;
    ProfileFragment profileFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a user has logged in: from now on the app opens the sign-in screen after a log out
        PrefHelper.setPrefValueBoolean("firstLogged", true);

        setContentView(R.layout.activity_main);

        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivBack.setVisibility(View.GONE);

        ivMenu1 = findViewById(R.id.iv_menu1);
        ivMenu2 = findViewById(R.id.iv_menu2);
        ivMenu3 = findViewById(R.id.iv_menu3);
        ivMenu4 = findViewById(R.id.iv_menu4);
        ivMenu5 = findViewById(R.id.iv_menu5);

        ivMenu1.setOnClickListener(this);
        ivMenu2.setOnClickListener(this);
        ivMenu3.setOnClickListener(this);
        ivMenu4.setOnClickListener(this);
        ivMenu5.setOnClickListener(this);

        m_uiItem = findViewById(R.id.vwp_item);
        // With a limit of 5, all five pages stay alive once built. Pages that the pager restores
        // after the activity is rebuilt skip getItem, so the fragment fields below may be null.
        m_uiItem.setOffscreenPageLimit(5);
        m_uiItem.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All five icons are cleared first, so exactly one is selected afterwards for
                // positions 0 to 4. Any other position leaves none selected.
                ivMenu1.setSelected(false);
                ivMenu2.setSelected(false);
                ivMenu3.setSelected(false);
                ivMenu4.setSelected(false);
                ivMenu5.setSelected(false);

                if (position == 0) {
                    ivMenu1.setSelected(true);
                } else if (position == 1) {
                    ivMenu2.setSelected(true);
                } else if (position == 2) {
                    ivMenu3.setSelected(true);
                } else if (position == 3) {
                    ivMenu4.setSelected(true);
                } else if (position == 4) {
                    ivMenu5.setSelected(true);
                }

                ivBack.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is created only in the response below, so the pager shows no pages until the
        // server answers.
        getLinkedAccountCount();
    }



    private void getLinkedAccountCount() {
        showProgress();
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject res_object) throws JSONException {
                // The progress indicator is hidden before parsing, so it clears even when a
                // missing key makes the parsing throw.
                hideProgress();
                try {
                    int ret_code = res_object.getInt("retcode");
                    String ret_msg = res_object.getString("retmsg");
                    if (ret_code == 0) {

                        // A new adapter is built on each successful response and replaces any
                        // earlier one.
                        m_pager_adapter = new ItemPagerAdapter(getSupportFragmentManager());
                        m_uiItem.setAdapter(m_pager_adapter);

                        int data = res_object.getInt("retdata");
                        // For example, a retdata of 0 lands on page 1 and selects the second icon,
                        // while a retdata of 3 lands on page 2 and selects the third icon.
                        if (data == 0) {
                            m_uiItem.setCurrentItem(1);
                            ivMenu2.setSelected(true);
                        } else {
                            m_uiItem.setCurrentItem(2);
                            ivMenu3.setSelected(true);
                        }
                    } else {
                        // On a non-zero retcode only the server message is shown, and the pager
                        // keeps no adapter.
                        Toast.makeText(MainActivity.this, ret_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                // A failed response only clears the progress indicator and leaves the pager empty.
                hideProgress();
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
            case R.id.iv_back:
                // Only pages 2 and 4 react to the back arrow. They are reached through the adapter,
                // which also holds the pages that the pager restored without calling getItem.
                if (m_uiItem.getCurrentItem() == 2) {
                    ((HomeFragment) m_pager_adapter.instantiateItem(m_uiItem, 2)).onBack();
                } else if (m_uiItem.getCurrentItem() == 4) {
                    ((ProfileFragment) m_pager_adapter.instantiateItem(m_uiItem, 4)).onBack();
                }
                break;
            // The menu icons only move the pager. The page-change listener then updates the icon
            // selection and hides the back arrow.
            case R.id.iv_menu1:
                m_uiItem.setCurrentItem(0);
                break;
            case R.id.iv_menu2:
                m_uiItem.setCurrentItem(1);
                break;
            case R.id.iv_menu3:
                m_uiItem.setCurrentItem(2);
                break;
            case R.id.iv_menu4:
                m_uiItem.setCurrentItem(3);
                break;
            case R.id.iv_menu5:
                m_uiItem.setCurrentItem(4);
                break;
        }
    }

    /**
     * FragmentStatePagerAdapter saves and destroys pages that fall outside the offscreen limit.
     * With a limit of 5 and five pages, none fall outside it.
     */
    public class ItemPagerAdapter extends FragmentStatePagerAdapter {

        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment for its position. Position 4, and any index above
            // it, falls through to the profile page.
            if (position == 0) {
                swipeFragment = SwipeFragment.newInstance();
                return swipeFragment;
            }else if (position == 1) {
                cardFragment = CardFragment.newInstance();
                return cardFragment;
            }else if (position == 2) {
                homeFragment = HomeFragment.newInstance();
                return homeFragment;
            } else if (position == 3) {
                historyFragment = HistoryFragment.newInstance();
                return historyFragment;
            } else {
                profileFragment = ProfileFragment.newInstance();
                return profileFragment;
            }
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of menu icons and the offscreen limit so that every
            // page keeps its own icon.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every title is empty, since the pages are labelled by the menu icons.
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        // The first press arms the exit and schedules message 0 after 2000 ms. A second press
        // before that message arrives finishes the activity and ends the process.
        if (!m_bFinish){
            m_bFinish = true;
            Toast.makeText(this, getResources().getString(R.string.app_finish_message), Toast.LENGTH_SHORT).show();
            m_hndBackKey.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    // Resets the "press back again to exit" state after the timeout
    Handler m_hndBackKey = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0, the one sent by onBackPressed, disarms the exit.
            if (msg.what == 0) {
                m_bFinish = false;
            }
        }
    };
}
