/*
 * Lets the user pick a country. On view creation it loads the sorted first letters, and the
 * countries under each letter, from CountryDBManager, and shows them as groups that stay expanded.
 * A side slide bar jumps to a letter's group. Tapping a country removes the fragment and passes
 * that country's name and mobile prefix to the registered callback. The letters and countries
 * lists are parallel: group i holds the countries for letters[i].
 */
package com.evmeto.livesdk.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.view.SlideBar;

import java.util.List;

public class CountryChooseFragment extends LoginBaseFragment {
    public static final String MOBILE_AREA_CODE_KEY = "mobile_area_code";

    private Context context;
    private View rootView;
    public ExpandableListView listView;
    public SlideBar slideBar;
    public TextView floatLetter;

    private List<String> letters;
    private List<List<CountryBean>> countries;
    private CountryAdapter adapter;

    private ChooseCountryCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.douyu_layout_country_choose, container, false);
        context = rootView.getContext();
        initViews();
        return rootView;
    }

    /**
     * Reads the database synchronously while the view is being created, so the list is full before
     * onCreateView returns.
     */
    public void initViews() {
        listView = rootView.findViewById(R.id.listview);
        slideBar = rootView.findViewById(R.id.slideBar);
        floatLetter = rootView.findViewById(R.id.float_letter);
        // Passing null removes the expand arrow; groups never collapse.
        listView.setGroupIndicator(null);

        CountryDBManager dbManager = new CountryDBManager(context.getApplicationContext());
        letters = dbManager.getLetters();
        countries = dbManager.getCountriesByLetter(letters);
        adapter = new CountryAdapter(letters, countries, context);
        listView.setAdapter(adapter);

        // 默认展开全部分组
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        // 组item点击，无效果
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a letter header never collapses
                // its group.
                return true;
            }
        });

        // 国家item点击
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes the same parallel lists the adapter was built from, so it
                // selects the tapped country directly.
                CountryBean bean = countries.get(groupPosition).get(childPosition);
                // commitAllowingStateLoss lets the removal proceed even after the host has saved
                // its state, at the cost of losing it on restore.
                getFragmentManager().beginTransaction().remove(CountryChooseFragment.this).commitAllowingStateLoss();
                if (callback != null) {
                    callback.onCountryChosen(bean.country, bean.mobile_prefix);
                }
                return false;
            }
        });

        // 侧面slide bar字母回调
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChanged(boolean isShow, String s) {
                floatLetter.setText(s);
                if (isShow) {
                    floatLetter.setVisibility(View.VISIBLE);
                } else {
                    // Hiding is delayed by 100 ms once isShow turns false.
                    floatLetter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatLetter.setVisibility(View.GONE);
                        }
                    }, 100);
                }
                // indexOf maps the letter to its group position, because the group order follows
                // the letters list.
                listView.setSelectedGroup(letters.indexOf(s));
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("国家和地区");
    }

    public void setChooseCountryCallback(ChooseCountryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback releases the caller once this fragment is destroyed.
        callback = null;
    }

    public interface ChooseCountryCallback {
        void onCountryChosen(String name, String mobilePrefix);
    }
}
