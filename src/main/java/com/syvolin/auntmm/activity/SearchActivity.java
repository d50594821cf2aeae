/*
 * Shows a paged list of aunts fetched from the server, sortable by salary, work years or praise
 * through three tab headers, or filtered by a typed search key. Tab clicks and the search button
 * set the sort fields or mSearchIndex, then call getSortList(0), which clears the list and sends
 * one request. onServerData accepts only the reply to mPendingDto and hands its data to
 * updateSearch, which appends rows and asks for the next page until the list holds the server's
 * count. SearchAdapter renders mSearchList, and clearing the search box returns to the unfiltered
 * list.
 */
package com.syvolin.auntmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.DefaultAuntListDto;
import com.syvolin.auntmm.model.Index;
import com.syvolin.auntmm.model.SearchAuntListDt1;
import com.syvolin.auntmm.model.SearchAuntListDt2;
import com.syvolin.auntmm.model.SearchAuntListDt3;
import com.syvolin.auntmm.model.SearchAuntListDt_;
import com.syvolin.auntmm.view.Bar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements TextWatcher {
    private ViewGroup mSalaryTab;
    private ViewGroup mWorkYearTab;
    private ViewGroup mPraiseTab;
    private ListView mList;
    private EditText mSearchEdt;
    private ViewGroup mTabContainer;
    private BaseAdapter mAdapter;
    private LayoutInflater mInflater;

    /**
     * Sort state per tab: 0 off, 1 after the first click, -1 after the second; at most one is
     * nonzero after any tab or search click, since each handler zeroes the other two.
     */
    private int mSalarySort = 0;
    private int mWorkYearSort = 0;
    private int mPraiseSort = 0;
    private boolean mSearch = false; // 开始就进入搜索模式
    /**
     * Last submitted search text, used to highlight names in rows; empty when not searching.
     */
    private String mSearchKey = "";
    /**
     * Zero-based page of the latest request; the server receives mPage+1.
     */
    private int mPage = 0;

    /**
     * Rows accumulated across every page fetched since the last getSortList(0).
     */
    private List<SearchData> mSearchList = new ArrayList<SearchData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        mSalaryTab = (ViewGroup) findViewById(R.id.salary_tab);
        mWorkYearTab = (ViewGroup) findViewById(R.id.workyear_tab);
        mPraiseTab = (ViewGroup) findViewById(R.id.praise_tab);
        updateTab(1);
        mList = (ListView) findViewById(R.id.list);
        mInflater = LayoutInflater.from(this);
        mAdapter = new SearchAdapter();
        mList.setAdapter(mAdapter);
        mSearchEdt = (EditText) findViewById(R.id.search_edt);
        mTabContainer = (ViewGroup) findViewById(R.id.tab_container);

        // The activity watches its own search box so that clearing it resets the list in
        // onTextChanged.
        mSearchEdt.addTextChangedListener(this);
        // The caller's "search" extra decides whether the box takes focus on entry.
        mSearch = getIntent().getBooleanExtra("search", false);
        if (mSearch) {
            mSearchEdt.requestFocus();
        }
    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
        // The first load waits for the service, since getSortList sends through it.
        getSortList(0);
    }

    /**
     * JSON filter built by onSearchClick; when non-null it outranks every sort tab in getSortList.
     */
    private String mSearchIndex;
    /**
     * Total row count reported by the latest accepted reply.
     */
    private int mCount = 0;
    private BaseDto mPendingDto; // the latest list request; replies to earlier ones are stale
    /**
     * Picks exactly one request type by priority: search filter, then praise, work-year and salary
     * sort, else the default list. Page 0 first empties the list so a new query does not append to
     * old rows. The direction string is "1" only when the active sort is 1; both 0 and -1 send
     * "0". Storing the request in mPendingDto lets onServerData drop replies to requests replaced
     * by a later click.
     */
    private void getSortList(int page) {
        if (page == 0) {
            mSearchList.clear();
            mAdapter.notifyDataSetInvalidated();
        }
        mPage = page;
        if (mSearchIndex != null)
            send(mPendingDto = new SearchAuntListDt_(Manager.getUid(), Manager.getToken(), (mPage+1) + "", (mPraiseSort == 1 ? "1" : "0") , mSearchIndex));
        else if (mPraiseSort != 0)
            send(mPendingDto = new SearchAuntListDt1(Manager.getUid(), Manager.getToken(), (mPage+1) + "", (mPraiseSort == 1 ? "1" : "0")));
        else if (mWorkYearSort != 0)
            send(mPendingDto = new SearchAuntListDt2(Manager.getUid(), Manager.getToken(), (mPage+1) + "", (mWorkYearSort == 1 ? "1" : "0")));
        else if (mSalarySort != 0)
            send(mPendingDto = new SearchAuntListDt3(Manager.getUid(), Manager.getToken(), (mPage+1) + "", (mSalarySort == 1 ? "1" : "0")));
        else send(mPendingDto = new DefaultAuntListDto(Manager.getUid(), Manager.getToken(), (mPage+1) + ""));
    }

    @Override
    protected void onServerData(int cmd, int status, BaseDto dto) {
        super.onServerData(cmd, status, dto);
        try {
            // The identity check against mPendingDto ignores replies to earlier requests, so a
            // slow page from a previous sort cannot mix into the new list.
            if (status == SUCCESS && dto == mPendingDto && (cmd == CMD_SEARCH_BY_STAR || cmd == CMD_SEARCH_BY_EXPERIENCE
                    || cmd == CMD_SEARCH_BY_SALARY || cmd == CMD_SEARCH_BY_CONTENT)) {
                JSONObject data = (JSONObject)dto.getRspJson().get("data");
                updateSearch(data);
            }
            else if (status == SUCCESS && dto == mPendingDto && cmd == CMD_GET_DEFAULT_LIST) {
                JSONObject data = (JSONObject)dto.getRspJson().get("data");
                updateSearch(data);
            }
            else if (cmd == CMD_GET_MOTHER_INFO && status == SUCCESS) {

                // A mother-info reply only redraws rows already shown; it adds no data.
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of rows and chains the next page request; for example, with count 25 and 10
     * rows per reply it fetches pages 1, 2 and 3 in turn, stopping once the list holds 25.
     */
    private void updateSearch(JSONObject data) {
        try {
            mCount = data.getInt("count");
            // A missing "desc" counts as 1; any other value reads this page's rows back to front,
            // e.g. with 3 rows it takes index 2, then 1, then 0.
            boolean desc = getInt(data, "desc", 1) == 1;
            JSONArray array = data.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                SearchData searchData = new SearchData();
                JSONObject json;
                if (desc) json = (JSONObject)array.get(i);
                else json = (JSONObject)array.get(array.length()-i-1);
                searchData.uid = getString(json, "uid");
                searchData.name = getString(json, "realname");
                searchData.age = toAge(getString(json, "age"));
                searchData.goodstar = getString(json, "goodstar");
                // The star bar shows the plain mean of the three scores, e.g. 4, 5 and 3 give 4.0.
                searchData.star = (getFloat(json, "care") + getFloat(json, "nursing") + getFloat(json, "meals")) / 3f;
                // A missing, empty or malformed "mouth" string leaves praise null instead of
                // failing the whole page.
                try {
                    String mouth = getString(json, "mouth");
                    if (!TextUtils.isEmpty(mouth)) searchData.praise = new JSONObject(mouth);
                } catch (JSONException e) {
                }
                // Work years default to "0" when absent before toAge formats them.
                searchData.workyear = toAge(getString(json, "workyear", "0"));
                searchData.salary = getString(json, "salary");
                mSearchList.add(searchData);
            }
            mAdapter.notifyDataSetInvalidated();
            // Keeps fetching until the accumulated rows reach the reported count; each accepted
            // reply triggers at most one further request.
            if (mSearchList.size() < mCount) getSortList(mPage + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPraiseClick(View view) {
        mSalarySort = 0;
        updateTab(mSalaryTab, false, 0);
        mWorkYearSort = 0;
        updateTab(mWorkYearTab, false, 0);
        // Any state other than 1 becomes 1, so clicks cycle 1, -1, 1; the other two tab handlers
        // follow the same pattern.
        mPraiseSort = mPraiseSort == 1 ? -1 : 1;
        updateTab(mPraiseTab, true, mPraiseSort);
        getSortList(0);
    }

    public void onWorkYearClick(View view) {
        mSalarySort = 0;
        updateTab(mSalaryTab, false, 0);
        mWorkYearSort = mWorkYearSort == 1 ? -1 : 1;
        updateTab(mWorkYearTab, true, mWorkYearSort);
        mPraiseSort = 0;
        updateTab(mPraiseTab, false, 0);
        getSortList(0);
    }

    public void onSalaryClick(View view) {
        mSalarySort = mSalarySort == 1 ? -1 : 1;
        updateTab(mSalaryTab, true, mSalarySort);
        mWorkYearSort = 0;
        updateTab(mWorkYearTab, false, 0);
        mPraiseSort = 0;
        updateTab(mPraiseTab, false, 0);
        getSortList(0);
    }

    public void onSearchClick(View view) {
        String search = mSearchEdt.getText().toString();
        // An empty box leaves the current list and all state untouched.
        if (TextUtils.isEmpty(search)) return;
        mSearchKey = search;
        mSalarySort = 0;
        updateTab(mSalaryTab, false, 0);
        mWorkYearSort = 0;
        updateTab(mWorkYearTab, false, 0);
        mPraiseSort = 0;
        updateTab(mPraiseTab, false, 0);
        // Tabs are hidden while a filter is active because getSortList gives mSearchIndex priority
        // over every tab sort.
        mTabContainer.setVisibility(View.GONE);
        mSearchIndex = null;
        // A key equal to a praise name filters by its position in that array, e.g. the third entry
        // sends "2".
        String[] praiseNames = getResources().getStringArray(R.array.praise_index);
        for (int i = 0; i < praiseNames.length; i++) {
            if (mSearchKey.equals(praiseNames[i])) {
                mSearchIndex = new Gson().toJson(new Index[]{new Index("mouth", "" + i, "like")});
                break;
            }
        }
        // Runs even after a praise match, so a certificate whose text contains the key replaces
        // that filter; the first matching entry in the map's iteration order wins.
        Map<String, String> certMap = Manager.getCertMap();
        Set<String> keySet = certMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String val = certMap.get(key);
            if (!val.contains(mSearchKey)) continue;
            // The key is rounded down to a multiple of ten, e.g. "127" becomes "120", except when
            // that gives 130, where the full key, e.g. "134", is sent unchanged; Integer.parseInt
            // throws on a non-numeric key.
            int id = Integer.parseInt(key);
            int ids = id / 10;
            ids *= 10;
            String cert = ids != 130 ? "" + ids : key;
            mSearchIndex = new Gson().toJson(new Index[]{new Index("Certificate", cert, "like")});
            break;
        }
        // With no praise or certificate match, the key is matched against names.
        if (mSearchIndex == null) mSearchIndex = new Gson().toJson(new Index[]{new Index("realname", mSearchKey, "like")});
        getSortList(0);
    }

    /**
     * Expects each tab's first child to be a ViewGroup holding the label at index 0 and the arrow
     * image at index 1. Colour marks the clicked tab; the ascending image appears only for -1, and
     * the arrow is selected for any nonzero sort.
     */
    private void updateTab(ViewGroup tab, boolean selected, int sort) {
        TextView txt = (TextView)((ViewGroup)tab.getChildAt(0)).getChildAt(0);
        ImageView img = (ImageView)((ViewGroup)tab.getChildAt(0)).getChildAt(1);
        txt.setTextColor(getResources().getColor(selected ? R.color.highlight_text : R.color.text));
        img.setImageResource(sort == -1 ? R.drawable.sort_asc_img : R.drawable.sort_img);
        img.setSelected(sort != 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a fully cleared box acts: filter and key are dropped, tabs come back, and the list
        // reloads from page 0 with the active sort or the default; typing sends nothing until the
        // search button is pressed.
        if (TextUtils.isEmpty(s)) {
            mTabContainer.setVisibility(View.VISIBLE);
            mSearchIndex = null;
            mSearchKey = "";
            getSortList(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * One parsed row; age and workyear hold toAge output, and praise stays null when the reply had
     * no usable "mouth".
     */
    class SearchData {
        String uid;
        String name;
        String age;
        String goodstar;
        float star;
        JSONObject praise;
        String workyear;
        String salary;
    }

    class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSearchList.size();
        }

        @Override
        public SearchData getItem(int i) {
            return mSearchList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, which change whenever page 0 is reloaded.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates and looks up children only for new rows; recycled rows reuse the ViewHolder
            // stored in the tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.search_item, viewGroup, false);
                holder = new ViewHolder();
                holder.photoImg = (ImageView)view.findViewById(R.id.matron_photo);
                holder.favoriteImg = (ImageView)view.findViewById(R.id.favorite);
                holder.nameTxt = (TextView)view.findViewById(R.id.name);
                holder.ageTxt = (TextView)view.findViewById(R.id.age);
                holder.goodStarTxt = (TextView)view.findViewById(R.id.good_star);
                holder.starBar = (Bar)view.findViewById(R.id.star_bar);
                holder.workYearTxt = (TextView)view.findViewById(R.id.workyear);
                holder.praiseContainer = (ViewGroup)view.findViewById(R.id.praise_container);
                holder.salaryTxt = (TextView)view.findViewById(R.id.salary);
                holder.interviewBtn = (Button)view.findViewById(R.id.interview_btn);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            SearchData data = mSearchList.get(i);
            loadIcon(holder.photoImg, data.uid, R.drawable.photo_default);
            holder.photoImg.setTag(data.uid);
            updateFavorite(data.uid, holder.favoriteImg);
            // Row clicks read the uid from the holder, not from i, so a recycled view opens the
            // item it currently shows.
            holder.uid = data.uid;

            // Listeners are replaced on every bind, so each one reads the latest tag.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uid = ((ViewHolder)view.getTag()).uid;
                    startActivity(new Intent(mContext, MatronDetailsActivity.class).putExtra("uid", uid));
                }
            });

            holder.interviewBtn.setTag(data.uid);
            holder.interviewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uid = (String)view.getTag();
                    startActivity(new Intent(mContext, InterviewActivity.class).putExtra("uid", uid));
                }
            });

            // Passes the search key so matching name text can be marked; the key is empty outside
            // search.
            holder.nameTxt.setText(highlight(data.name, mSearchKey));
            holder.ageTxt.setText(data.age);
            holder.goodStarTxt.setText(data.goodstar);
            holder.starBar.setLevel(data.star);
            holder.workYearTxt.setText(data.workyear);
            holder.salaryTxt.setText(data.salary);

            updatePraise(data.praise, holder.praiseContainer, 4);
            return view;
        }

        class ViewHolder {
            ImageView photoImg;
            ImageView favoriteImg;
            TextView nameTxt;
            TextView ageTxt;
            TextView goodStarTxt;
            Bar starBar;
            TextView workYearTxt;
            ViewGroup praiseContainer;
            TextView salaryTxt;
            Button interviewBtn;
            String uid;
        }
    }
}
