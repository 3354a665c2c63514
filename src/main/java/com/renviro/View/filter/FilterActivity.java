/*
 * Shows a two-level filter screen: a top list with one row per filter group that has values, and a
 * child list of toggleable values for the group the user opens. The values come from the launching
 * intent's extras, and the working selections start as copies of those stored on MainApplication.
 * The adapter reports row taps through updateListType, which switches to child mode, and switch
 * toggles through updateSelectedItem, which edits the working selection lists. Back, the toolbar
 * arrow and the apply button in child mode return to the top list, which setFilterAdapter rebuilds
 * so its counts reflect the edits. Only apply at the top level writes the selections back to
 * MainApplication.
 */
package com.renviro.View.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renviro.MainApplication;
import com.renviro.R;
import com.renviro.Util.Constants;
import com.renviro.View.BaseActivity;
import com.renviro.model.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterActivity extends BaseActivity implements FilterAdapterCallBack {

    String pageTitle;
    Toolbar actionBar;
    RecyclerView mCategoryRecycler;
    FilterAdapter mFilterAdapter;
    /**
     * True while a single group's values are listed. The toolbar title then names that group, and
     * the reset handler relies on that.
     */
    boolean isChilMode;
    /**
     * Available values per group, read once in initializeData; a null or empty list hides that
     * group's top row.
     */
    ArrayList<String> mDateList;
    ArrayList<String> mTypeList;
    ArrayList<String> mCategoryList;
    ArrayList<String> mSecondaryCategoryList;
    /**
     * Working selections, one list per group, holding the value strings chosen in child mode; they
     * become the published filters only through getFilterData.
     */
    ArrayList<String> mSelectedCategoryList;
    ArrayList<String> mSelectedTypeList;
    ArrayList<String> mSelectedDateList;
    ArrayList<String> mSelectedSecondaryCategoryList;
    /**
     * Top-level rows, rebuilt on every setFilterAdapter call; updateSelectedState edits their
     * state while a child list is shown.
     */
    List<Filter> mainCategory;
    Button mApplyButton;
    /**
     * Maps a group type constant to its row index in mainCategory. Groups with no values get no
     * row, so with no dates Session Type sits at index 0. Entries are never removed, which stays
     * consistent because the source lists do not change after initializeData.
     */
    Map<Integer, Integer> typePosition = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initView();
    }

    /**
     * initializeData must run before setFilterAdapter, which reads both the value lists and the
     * selection lists.
     */
    void initView(){
        actionBar = (Toolbar) findViewById(R.id.schedule_toolbar);
        pageTitle = "Filter";
        actionBar.setTitle(pageTitle);
        mCategoryRecycler = (RecyclerView) findViewById(R.id.recycler_filter);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        mCategoryRecycler.addItemDecoration(dividerItemDecoration);
        mCategoryRecycler.setLayoutManager(layoutManager);
        mCategoryRecycler.setItemAnimator(new DefaultItemAnimator());
        actionBar.setNavigationIcon(R.mipmap.ic_action_back);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In child mode the arrow returns to the top list instead of leaving; rebuilding
                // the adapter restores the group rows with fresh counts.
                if (isChilMode) {
                    isChilMode = false;
                    actionBar.setTitle("Filter");
                    setFilterAdapter();
                    mApplyButton.setText(getString(R.string.done));
                } else {
                    finish();
                    slideLeft();
                }
            }
        });
        mApplyButton = findViewById(R.id.button_apply);
        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button reads back in child mode and behaves like the arrow; only at the top
                // level does it publish the selections and close with RESULT_OK.
                if (isChilMode) {
                    isChilMode = false;
                    actionBar.setTitle("Filter");
                    mApplyButton.setText(getString(R.string.done));
                    setFilterAdapter();
                } else {
                    setResult(RESULT_OK, getFilterData());
                    finish();
                }
            }
        });
        findViewById(R.id.button_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the top level reset clears every group. In child mode it clears only the open
                // group, found by the toolbar title, so these strings must match the titles set in
                // updateListType exactly; an unmatched title clears nothing.
                if (!isChilMode) {
                    mSelectedDateList = new ArrayList<>();
                    mSelectedCategoryList = new ArrayList<>();
                    mSelectedTypeList = new ArrayList<>();
                    mSelectedSecondaryCategoryList = new ArrayList<>();
                    setFilterAdapter();
                } else {
                    if (actionBar.getTitle().equals("Date")) {
                        mSelectedDateList = new ArrayList<>();
                        // The rebuilt child rows read the now-empty selection list, so every
                        // switch shows off.
                        mFilterAdapter.updateList(getDateList());
                    } else if (actionBar.getTitle().equals("Session Type")) {
                        mSelectedTypeList = new ArrayList<>();
                        mFilterAdapter.updateList(getTypeList());
                    } else if (actionBar.getTitle().equals("Primary Category")) {
                        mSelectedCategoryList = new ArrayList<>();
                        mFilterAdapter.updateList(getCategoryList());
                    } else if (actionBar.getTitle().equals("Secondary Category")) {
                        mSelectedSecondaryCategoryList = new ArrayList<>();
                        mFilterAdapter.updateList(getSecodaryList());
                    }
                }
            }
        });

        initializeData();
        setFilterAdapter();
    }

    /**
     * The returned intent carries no extras; the caller must read the result from the
     * MainApplication fields set here. The activity's own lists are stored, and a later open of
     * this screen works on fresh copies of them.
     */
    private Intent getFilterData() {

        Intent data = new Intent();
        ((MainApplication) getApplicationContext()).selectedCategoryFilter = mSelectedCategoryList;
        ((MainApplication) getApplicationContext()).selectedSubCategoryFilter = mSelectedSecondaryCategoryList;
        ((MainApplication) getApplicationContext()).selectedDateFilter = mSelectedDateList;
        ((MainApplication) getApplicationContext()).selectedTypeFilter = mSelectedTypeList;
        return data;
    }

    void initializeData(){

        // A key missing from the extras yields a null list, and that group is then left out of the
        // top list.
        Bundle bundle = getIntent().getExtras();
        mDateList = bundle.getStringArrayList(Constants.DATA_KEY_DATE);
        mTypeList = bundle.getStringArrayList(Constants.DATA_KEY_TYPE);
        mCategoryList = bundle.getStringArrayList(Constants.DATA_KEY_CATEGORY);
        mSecondaryCategoryList = bundle.getStringArrayList(Constants.DATA_KEY_SUB_CATEGORY);

        // Drops one empty-string entry, so blank values do not show as selectable rows. Only the
        // first occurrence is removed.
        if (null != mDateList)
            mDateList.remove("");
        if (null != mCategoryList)
            mCategoryList.remove("");
        if (null != mSecondaryCategoryList)
            mSecondaryCategoryList.remove("");
        if (null != mSelectedCategoryList)
            mSelectedCategoryList.remove("");
        if (null != mTypeList)
            mTypeList.remove("");

        // Starts from copies of the selections saved by an earlier Apply, so toggles reach
        // MainApplication only through Apply.
        mSelectedDateList = ((MainApplication) getApplicationContext()).selectedDateFilter;
        mSelectedTypeList = ((MainApplication) getApplicationContext()).selectedTypeFilter;
        mSelectedCategoryList = ((MainApplication) getApplicationContext()).selectedCategoryFilter;
        mSelectedSecondaryCategoryList = ((MainApplication) getApplicationContext()).selectedSubCategoryFilter;
        // A group with no earlier applied selections has a null field and starts empty.
        if (null == mSelectedDateList) {
            mSelectedDateList = new ArrayList<>();
        }
        if (null == mSelectedTypeList) {
            mSelectedTypeList = new ArrayList<>();
        }
        if (null == mSelectedCategoryList) {
            mSelectedCategoryList = new ArrayList<>();
        }
        if (null == mSelectedSecondaryCategoryList) {
            mSelectedSecondaryCategoryList = new ArrayList<>();
        }
        mSelectedDateList = new ArrayList<>(mSelectedDateList);
        mSelectedTypeList = new ArrayList<>(mSelectedTypeList);
        mSelectedCategoryList = new ArrayList<>(mSelectedCategoryList);
        mSelectedSecondaryCategoryList = new ArrayList<>(mSelectedSecondaryCategoryList);


    }

    /**
     * Rows are added in a fixed order (Date, Session Type, Primary Category, Secondary Category),
     * each only when its value list is non-empty, and position tracks the next free index for
     * typePosition. A row starts on when its group has at least one selection and carries that
     * selection count.
     */
    void setFilterAdapter(){
        int position = 0;
        mainCategory = new ArrayList<>();
        if (mDateList != null && mDateList.size() > 0) {
            typePosition.put(Constants.TYPE_DATE, position);
            mainCategory.add(new Filter("Date", mSelectedDateList.size() > 0, Constants.TYPE_DATE, false, mSelectedDateList.size()));
            position++;
        }
        if (mTypeList != null && mTypeList.size() > 0) {
            typePosition.put(Constants.TYPE_TYPE, position);
            mainCategory.add(new Filter("Session Type", mSelectedTypeList.size() > 0, Constants.TYPE_TYPE, false, mSelectedTypeList.size()));
            position++;
        }
        if (mCategoryList != null && mCategoryList.size() > 0) {
            typePosition.put(Constants.TYPE_CATEGORY, position);
            mainCategory.add(new Filter("Primary Category", mSelectedCategoryList.size() > 0, Constants.TYPE_CATEGORY, false, mSelectedCategoryList.size()));
            position++;
        }
        if (mSecondaryCategoryList != null && mSecondaryCategoryList.size() > 0) {
            typePosition.put(Constants.TYPE_SUB_CATEGORY, position);
            mainCategory.add(new Filter("Secondary Category", mSelectedSecondaryCategoryList.size() > 0, Constants.TYPE_SUB_CATEGORY, false, mSelectedSecondaryCategoryList.size()));
        }
        // A new adapter replaces any child list, which is how leaving child mode returns to the
        // group rows.
        mFilterAdapter = new FilterAdapter(mainCategory, this);
        mCategoryRecycler.addItemDecoration(new DividerItemDecoration(mCategoryRecycler.getContext(), DividerItemDecoration.VERTICAL));
        mCategoryRecycler.setAdapter(mFilterAdapter);
        mFilterAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateListType(int type) {
        // Runs when a row is tapped. Enters child mode and swaps the adapter's list in place for
        // the chosen group's values; a type outside the four constants still sets child mode and
        // the back label but keeps the current list.
        isChilMode = true;
        mApplyButton.setText(getString(R.string.back));
        switch (type) {
            case Constants.TYPE_DATE: {
                actionBar.setTitle("Date");
                mFilterAdapter.updateList(getDateList());

                break;
            }
            case Constants.TYPE_TYPE: {
                actionBar.setTitle("Session Type");
                mFilterAdapter.updateList(getTypeList());
                break;
            }
            case Constants.TYPE_CATEGORY: {
                actionBar.setTitle("Primary Category");
                mFilterAdapter.updateList(getCategoryList());
                break;
            }
            case Constants.TYPE_SUB_CATEGORY: {
                actionBar.setTitle("Secondary Category");
                mFilterAdapter.updateList(getSecodaryList());
                break;
            }
        }
    }

    @Override
    public void updateSelectedItem(Filter filter, boolean state) {
        // Child rows add or remove one value, then mark the group's top row on while any value
        // stays selected: removing one of two dates leaves one, so the row stays on, and removing
        // the last turns it off.
        if (filter.isChild) {
            switch (filter.type) {
                case Constants.TYPE_DATE: {
                    if (state) {
                        mSelectedDateList.add(filter.filterName);
                    }else {
                        // remove drops only the first matching entry.
                        mSelectedDateList.remove(filter.filterName);
                    }
                    updateSelectedState(filter.type, mSelectedDateList.size() > 0);
                    break;
                }
                case Constants.TYPE_TYPE: {
                    if (state) {
                        mSelectedTypeList.add(filter.filterName);
                    }else {
                        mSelectedTypeList.remove(filter.filterName);
                    }
                    updateSelectedState(filter.type, mSelectedTypeList.size() > 0);
                    break;
                }
                case Constants.TYPE_CATEGORY: {
                    if (state) {
                        mSelectedCategoryList.add(filter.filterName);
                    } else {
                        mSelectedCategoryList.remove(filter.filterName);
                    }
                    updateSelectedState(filter.type, mSelectedCategoryList.size() > 0);
                    break;
                }
                case Constants.TYPE_SUB_CATEGORY: {
                    if (state) {
                        mSelectedSecondaryCategoryList.add(filter.filterName);
                    } else {
                        mSelectedSecondaryCategoryList.remove(filter.filterName);
                    }
                    updateSelectedState(filter.type, mSelectedSecondaryCategoryList.size() > 0);
                    break;
                }
            }
        } else {
            // A top-level row clears its whole group when switched off; switching it on changes
            // nothing.
            switch (filter.type) {
                case Constants.TYPE_DATE: {
                    if (!state) {
                        mSelectedDateList = new ArrayList<>();
                    }
                    break;
                }
                case Constants.TYPE_TYPE: {
                    if (!state) {
                        mSelectedTypeList = new ArrayList<>();
                    }
                    break;
                }
                case Constants.TYPE_CATEGORY: {
                    if (!state) {
                        mSelectedCategoryList = new ArrayList<>();
                    }
                    break;
                }
                case Constants.TYPE_SUB_CATEGORY: {
                    if (!state) {
                        mSelectedSecondaryCategoryList = new ArrayList<>();
                    }
                    break;
                }
            }
        }
    }

   private List getDateList() {

        List<Filter> filters = new ArrayList<>();
        // Each value becomes a child row that is on when it is in the working selection.
        for (String date : mDateList) {
            filters.add(new Filter(date, mSelectedDateList.contains(date), Constants.TYPE_DATE, true, mSelectedDateList.size()));
        }
        return filters;
    }

    private List getTypeList() {
        List<Filter> filters = new ArrayList<>();
        for (String value : mTypeList) {
            filters.add(new Filter(value, mSelectedTypeList.contains(value), Constants.TYPE_TYPE, true, mSelectedDateList.size()));
        }
        return filters;
    }

    private List getCategoryList() {

        List<Filter> filters = new ArrayList<>();
        for (String value : mCategoryList) {
            filters.add(new Filter(value, mSelectedCategoryList.contains(value), Constants.TYPE_CATEGORY, true, mSelectedDateList.size()));
        }
        return filters;
    }

    private List getSecodaryList() {

        List<Filter> filters = new ArrayList<>();
        for (String value : mSecondaryCategoryList) {
            filters.add(new Filter(value, mSelectedSecondaryCategoryList.contains(value), Constants.TYPE_SUB_CATEGORY, true, mSelectedDateList.size()));
        }
        return filters;
    }

    /**
     * Sets the state of the group's top row in mainCategory without notifying any adapter, since
     * the child list is on screen. Unboxing the typePosition entry requires the group to have a
     * row.
     */
    private void updateSelectedState(int type, boolean isSelected) {
        mainCategory.get(typePosition.get(type)).state = isSelected;
    }

    /**
     * Mirrors the toolbar back handler but finishes without slideLeft, so the exit animation
     * differs. Leaving through back never publishes selections.
     */
    @Override
    public void onBackPressed() {
        if (isChilMode) {
            isChilMode = false;
            actionBar.setTitle("Filter");
            setFilterAdapter();
            mApplyButton.setText(getString(R.string.done));
        } else {
            finish();
        }
    }
}
