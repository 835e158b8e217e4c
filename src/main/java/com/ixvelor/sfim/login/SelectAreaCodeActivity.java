/*
 * Shows a searchable, letter-indexed list of area codes and returns the one the user taps to the
 * calling activity. onCreate builds the views and starts loadAreaCodes. The server reply has
 * entries without a country code removed, is sorted by the pinyin of the Chinese name, and is
 * indexed by first letter into letterPositions before it goes into the main adapter. Text typed
 * into the search box is matched against the loaded list, and the matches replace the main content
 * while the box is not empty. Tapping a row in either list sets RESULT_OK with extras "area"
 * (Chinese name) and "code" (country code) and finishes.
 */
package com.ixvelor.sfim.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.liv.IndexController;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.contact.core.pinyin.PinyinHelper;
import com.ixvelor.sfim.login.model.AreaCodeInfo;
import com.ixvelor.sfim.login.model.AreaCodeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.adapterview.GenericListAdapter;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.refreshable.RefreshableHeader;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;

public class SelectAreaCodeActivity extends TActionBarActivity {

    private LoadingView loadingView;
    private View contentLayout;

    private EditText searchInput;
    private ListView searchResultList;
    private RefreshableLayout refreshableLayout;
    private ListView listView;
    private ImageView letterBg;
    private TextView letterHint;
    private LetterIndexView letterIndexView;

    private IndexController indexController;

    /**
     * Full list behind the main list view. onAreaCodesLoaded replaces it with the server records,
     * and the row binder and click handler read it by position, so they must see the same order
     * the adapter holds.
     */
    private List<AreaCodeInfo> areaCodes;
    /**
     * Matches for the current search text. It stays null until the first non-empty search creates
     * it, and each later change clears and refills it.
     */
    private List<AreaCodeInfo> searchResults;
    /**
     * Maps a first letter to the position of the first entry that starts with it. This same
     * instance is handed to IndexController, and buildLetterIndex refills it in place rather than
     * replacing it.
     */
    private Map<String, Integer> letterPositions;

    private GenericListAdapter<AreaCodeInfo> itemAdapter;
    private GenericListAdapter<AreaCodeInfo> searchAdapter;

    private ApiRequests apiRequests;

    /**
     * The caller reads the "area" and "code" extras from the result in onActivityResult.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectAreaCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area_code);
        apiRequests = new ApiRequests(this);
        areaCodes = new ArrayList<>();
        // Both collections exist before initViews, so the adapter and IndexController receive
        // non-null references.
        letterPositions = new HashMap<>();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.select_area_code_title);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        contentLayout = findViewById(R.id.content_layout);

        searchInput = (EditText) findViewById(R.id.search);
        searchInput.addTextChangedListener(searchWatcher);

        refreshableLayout = (RefreshableLayout) findViewById(R.id.refreshable_content);
        listView = (ListView) findViewById(R.id.listview);
        letterBg = (ImageView) findViewById(R.id.letter_bg);
        letterHint = (TextView) findViewById(R.id.letter);
        letterIndexView = (LetterIndexView) findViewById(R.id.letter_index);

        RefreshableHeader refreshableHeader = (RefreshableHeader) findViewById(R.id.refreshable_header);
        CommonHelper.styleRefreshHeader(refreshableHeader);
        refreshableLayout.setHeaderHandler(refreshableHeader);
        // A pull-down only ends the refresh at once; no data is reloaded.
        refreshableLayout.setRefreshHandler(new RefreshableViews() {
            @Override
            protected void onRefresh(RefreshableLayout refreshableLayout) {
                SelectAreaCodeActivity.this.refreshableLayout.setRefresh(false);
            }
        });

        letterIndexView.setNormalColor(ContextCompat.getColor(this, R.color.contacts_letters_color));
        letterIndexView.setLetters(getResources().getStringArray(R.array.letter_only_list));

        // The controller is given letterPositions while it is still empty; the positions are
        // filled later, once the area codes arrive.
        indexController = new IndexController(listView, letterIndexView, letterHint, letterBg, letterPositions);
        indexController.init();

        // Main list adapter over areaCodes; rows come from createItemView and are filled by
        // bindView below.
        itemAdapter = new GenericListAdapter<>(this, areaCodes, new ItemViewAdapter<AreaCodeInfo>() {
            @Override
            public View createView(Context context, int position, AreaCodeInfo data) {
                return createItemView(context);
            }

            @Override
            public void bindView(Context context, int position, final View view, AreaCodeInfo data) {
                ItemViewAdapter.ViewHolder vh = (ItemViewAdapter.ViewHolder) view.getTag();
                View[] vs = vh.getViews();
                TextView letterT = (TextView) vs[0];
                TextView areaN = (TextView) vs[1];
                TextView areaC = (TextView) vs[2];
                areaN.setText(data.nameZh);
                areaC.setText(String.format(getString(R.string.common_area_code_template), data.countryCode));
                // The header letter is the first character of the pinyin string, upper-cased; a
                // pinyin starting with 'b' shows "B".
                String c = String.valueOf(PinyinHelper.toPinyin(data.nameZh).charAt(0));
                letterT.setText(c.toUpperCase());
                // A header shows only above the first entry of each letter group. Row 0 always
                // shows it, and a later row hides it when its letter equals the previous row's
                // letter, compared case-insensitively. Both branches set visibility because a view
                // made by createView can be bound again for another position.
                if (position != 0) {
                    AreaCodeInfo pre = areaCodes.get(position - 1);
                    String preFirstLetter = String.valueOf(PinyinHelper.toPinyin(pre.nameZh).charAt(0));
                    if (c.toUpperCase().equals(preFirstLetter.toUpperCase())) {
                        letterT.setVisibility(View.GONE);
                    } else {
                        letterT.setVisibility(View.VISIBLE);
                    }
                } else {
                    letterT.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes areaCodes directly, which matches the rows because
                // replaceItems was given that same list.
                AreaCodeInfo areaCode = areaCodes.get(position);
                Intent intent = new Intent();
                intent.putExtra("area", areaCode.nameZh);
                intent.putExtra("code", areaCode.countryCode);
                SelectAreaCodeActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        searchResultList = (ListView) findViewById(R.id.search_result);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads searchResults, the list behind searchAdapter, not the full list.
                AreaCodeInfo areaCode = searchResults.get(position);
                Intent intent = new Intent();
                intent.putExtra("area", areaCode.nameZh);
                intent.putExtra("code", areaCode.countryCode);
                SelectAreaCodeActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Search rows use the same layout and holder order as the main list but always hide the
        // letter header, because matches are not grouped by letter.
        searchAdapter = new GenericListAdapter<>(this, searchResults, new ItemViewAdapter<AreaCodeInfo>() {
            @Override
            public View createView(Context context, int position, AreaCodeInfo data) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_area_code, null);
                TextView letterT = (TextView) view.findViewById(R.id.letter);
                TextView areaN = (TextView) view.findViewById(R.id.area);
                TextView areaC = (TextView) view.findViewById(R.id.code);
                view.setTag(new ItemViewAdapter.ViewHolder(letterT, areaN, areaC));
                return view;
            }

            @Override
            public void bindView(Context context, int position, final View view, AreaCodeInfo data) {
                ItemViewAdapter.ViewHolder vh = (ItemViewAdapter.ViewHolder) view.getTag();
                View[] vs = vh.getViews();
                TextView letterT = (TextView) vs[0];
                TextView areaN = (TextView) vs[1];
                TextView areaC = (TextView) vs[2];
                areaN.setText(data.nameZh);
                areaC.setText(String.format(getString(R.string.common_area_code_template), data.countryCode));
                letterT.setVisibility(View.GONE);
            }
        });
        searchResultList.setAdapter(searchAdapter);

        loadAreaCodes();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including deletion down to an empty box, which brings back
            // the main list.
            filterAreaCodes(s);
        }
    };

    /**
     * Empty text clears any results and shows the main list again. Otherwise every loaded entry is
     * tested: the raw text is matched against the Chinese name and the country code, and the
     * upper-cased text against nameEnUpper and nameShort. For example, typing "86" keeps entries
     * whose country code contains 86, and "us" is tested as "US". Results keep the order of
     * areaCodes, so they stay in pinyin order.
     */
    private void filterAreaCodes(Editable s) {
        String k = s.toString();
        if (TextUtils.isEmpty(k)) {
            if (searchResults != null) {
                searchResults.clear();
            }
            showMainList();
            return;
        }
        if (searchResults == null) {
            searchResults = new ArrayList<>();
        } else {
            searchResults.clear();
        }
        for (AreaCodeInfo ac : areaCodes) {
            boolean add = ac.nameZh.contains(k) || ac.nameEnUpper.contains(k.toUpperCase()) ||
                    ac.nameShort.contains(k.toUpperCase()) || ac.countryCode.contains(k);
            if (add) {
                searchResults.add(ac);
            }
        }
        searchAdapter.replaceItems(searchResults);
        showSearchResult();
    }

    /**
     * Handles a successful query. It shows the content, takes the records (a null becomes an empty
     * list) and removes entries whose country code is empty. It then sorts, indexes and hands the
     * list to the adapter. Sorting must come before buildLetterIndex, which relies on entries with
     * the same letter being next to each other.
     */
    private void onAreaCodesLoaded(BaseEntity<AreaCodeWrapper> data) {
        AreaCodeWrapper areaCodeWrapper = data.obj;
        loadingView.showContent();
        areaCodes = areaCodeWrapper.records != null ? areaCodeWrapper.records : new ArrayList<AreaCodeInfo>();
        if (areaCodes != null && !areaCodes.isEmpty()) {
            // drop entries without a country code
            Iterator<AreaCodeInfo> it = areaCodes.iterator();
            while (it.hasNext()) {
                AreaCodeInfo ac = it.next();
                if (TextUtils.isEmpty(ac.countryCode)) {
                    it.remove();
                }
            }
        }
        sortAreaCodes();
        buildLetterIndex();
        itemAdapter.replaceItems(areaCodes);
    }

    /**
     * Compares whole pinyin strings with String.compareTo, one character at a time and
     * case-sensitively.
     */
    private void sortAreaCodes() {
        // sort by the pinyin of the Chinese name
        Collections.sort(areaCodes, new Comparator<AreaCodeInfo>() {
            @Override
            public int compare(AreaCodeInfo areaCodeInfo, AreaCodeInfo t1) {
                return PinyinHelper.toPinyin(areaCodeInfo.nameZh).compareTo(PinyinHelper.toPinyin(t1.nameZh));
            }
        });
    }

    /**
     * Walks the sorted list once and records a letter only where it differs from the previous
     * entry's letter. For example, pinyin starting with a, a, b gives the first letter at 0 and
     * "B" at 2. An empty list leaves the map empty.
     */
    private void buildLetterIndex() {
        letterPositions.clear();
        if (areaCodes.isEmpty()) {
            return;
        }
        int size = areaCodes.size();
        String c = String.valueOf(PinyinHelper.toPinyin(areaCodes.get(0).nameZh).charAt(0));
        letterPositions.put(c, 0);
        for (int i = 1; i < size; i++) {
            AreaCodeInfo preInfo = areaCodes.get(i - 1);
            String preFirstLetter = String.valueOf(PinyinHelper.toPinyin(preInfo.nameZh).charAt(0)).toUpperCase();
            AreaCodeInfo info = areaCodes.get(i);
            c = String.valueOf(PinyinHelper.toPinyin(info.nameZh).charAt(0)).toUpperCase();
            if (!c.equals(preFirstLetter)) {
                letterPositions.put(c, i);
            }
        }
    }

    /**
     * The main content and the search results are never visible together; each switch sets both
     * views.
     */
    private void showMainList() {
        contentLayout.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
    }

    private void showSearchResult() {
        contentLayout.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the list in a single request with arguments 1 and 500, and no further pages are
     * requested. On failure the loading view shows its error state and the error is reported, with
     * no retry.
     */
    private void loadAreaCodes() {
        apiRequests.queryAreaCodes(1, 500, new ResultCallback<BaseEntity<AreaCodeWrapper>>() {
            @Override
            public void onSuccess(BaseEntity<AreaCodeWrapper> entity) {
                onAreaCodesLoaded(entity);
            }

            @Override
            public void onError(Throwable t) {
                loadingView.showError();
                CommonHelper.showError(SelectAreaCodeActivity.this, t);
            }
        });
    }

    /**
     * Tags the row with a ViewHolder whose views are the letter, the area name and the code, in
     * that order. bindView reads them back by index 0, 1 and 2, so the order must match.
     */
    @NonNull
    private View createItemView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_area_code, null);
        TextView letterT = (TextView) view.findViewById(R.id.letter);
        TextView areaN = (TextView) view.findViewById(R.id.area);
        TextView areaC = (TextView) view.findViewById(R.id.code);
        view.setTag(new ItemViewAdapter.ViewHolder(letterT, areaN, areaC));
        return view;
    }
}
