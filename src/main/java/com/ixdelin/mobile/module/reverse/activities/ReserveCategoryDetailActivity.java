/*
 * Shows a reservation category's items, which can be narrowed or reordered in three ways. onCreate
 * wires the item list, a horizontal chip row and one shared filter list, then asks for the top
 * categories and shows the start category. The state lives in categoryId and sort: showCategory
 * and a chip tap change the id, and the sort filter changes the sort. Each change calls loadItems,
 * which sends both and replaces the items. showCategory also reloads the child categories and
 * rebuilds the chips with none selected.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.CategoryFilterAdapter;
import com.ixdelin.mobile.module.reverse.adapter.ItemClickListener;
import com.ixdelin.mobile.module.reverse.adapter.ReserveCategoryAdapter;
import com.ixdelin.mobile.module.reverse.adapter.SortFilterAdapter;
import com.ixdelin.mobile.module.reverse.adapter2.ReserveAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveSortBean;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The items of a category and of its child categories: extra "id" (from the category grid) or
 * "boutique_id" (from the home page's category tiles), and "title". The chips of the child
 * categories narrow the list to one of them, the category filter turns to another top category,
 * the sort filter orders the list; each loads it again.
 */
public class ReserveCategoryDetailActivity extends BaseActivity {

    /** The sort filter's orders, row by row: the server's field, "-" first for descending. */
    private static final String[] SORTS = {null, "-deposit", "-totalReserveNum"};

    /**
     * Replaced in full by each loadItems success; the item adapter is given this list.
     */
    private final ArrayList<ReserveItem> items = new ArrayList<>();
    /**
     * The child categories of the category last shown; chip positions index into this list.
     */
    private final ArrayList<ReserveCategory> children = new ArrayList<>();
    private ReserveAdapter adapter;
    private RecyclerView chipsView;
    /**
     * One list shows the rows of either filter; toggleFilter swaps its adapter.
     */
    private RecyclerView filterView;
    /**
     * Null until the top categories arrive, because it is built in their callback.
     */
    private CategoryFilterAdapter categoryFilter;
    /**
     * The category whose items are listed: showCategory or a chip tap sets it, and loadItems sends
     * it.
     */
    private String categoryId;
    /**
     * The sort that loadItems sends, taken from SORTS: null at the start and for the first row,
     * and kept when the category changes.
     */
    private String sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_category);
        setTitle(getIntent().getStringExtra("title"));
        String id = getIntent().getStringExtra("id");
        // "boutique_id" is read only when "id" is absent.
        if (id == null) {
            id = getIntent().getStringExtra("boutique_id");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReserveAdapter(items, this, false);
        recyclerView.setAdapter(adapter);
        chipsView = (RecyclerView) findViewById(R.id.reserve_chips);
        chipsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterView = (RecyclerView) findViewById(R.id.filter_list);
        filterView.setLayoutManager(new LinearLayoutManager(this));

        // The three rows line up with SORTS by position, so the row count and the length of SORTS
        // must stay equal or a tap reads past the array.
        final SortFilterAdapter sortFilter = new SortFilterAdapter(this, Arrays.asList(new ReserveSortBean(getString(R.string.reserve_sort_default)),
                new ReserveSortBean(getString(R.string.reserve_sort_price)), new ReserveSortBean(getString(R.string.reserve_sort_count))), 0);
        sortFilter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemSelected(int position, int type) {
                // The filter closes before the reload, and the category and chips stay as they
                // are.
                sort = SORTS[position];
                filterView.setVisibility(View.GONE);
                loadItems();
            }
        });
        findViewById(R.id.filter_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(sortFilter);
            }
        });
        findViewById(R.id.filter_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter(categoryFilter);
            }
        });
        // showCategory sets categoryId and loads the items and chips; the top-category request
        // only builds the category filter.
        loadTopCategories();
        showCategory(id);
    }

    /** Shows the filter's rows, or hides them when they show already. */
    private void toggleFilter(RecyclerView.Adapter filter) {
        // A filter that is visible with this adapter already attached means a second tap on the
        // same button, so it hides; in any other case the filter is attached and shown. Example:
        // with the sort rows showing, tapping the category button gives shown false, so the
        // category rows replace the sort rows.
        boolean shown = filterView.getVisibility() == View.VISIBLE && filterView.getAdapter() == filter;
        filterView.setAdapter(filter);
        filterView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    /** The category filter's rows: the top categories, the shown one checked. */
    private void loadTopCategories() {
        // A null parent asks for the top categories, as on the home page.
        ReserveApi.getInstance().getCategories(null, new ReserveApi.ReserveCallback<ArrayList<ReserveCategory>>() {
            @Override
            public void onSuccess(final ArrayList<ReserveCategory> top) {
                // Stays -1 when the shown category is not a top one, such as a child category, so
                // no row is checked; if ids repeat, the last match wins.
                int selected = -1;
                for (int i = 0; i < top.size(); i++) {
                    if (top.get(i).getId().equals(categoryId)) {
                        selected = i;
                    }
                }
                categoryFilter = new CategoryFilterAdapter(ReserveCategoryDetailActivity.this, top, selected);
                categoryFilter.setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemSelected(int position, int type) {
                        // Picking a top category retitles the page, closes the filter and shows
                        // that category, which also resets the chips to its children.
                        setTitle(top.get(position).getName());
                        filterView.setVisibility(View.GONE);
                        showCategory(top.get(position).getId());
                    }
                });
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("categories: " + t);
            }
        });
    }

    /** The category's items, and its child categories as chips. */
    private void showCategory(String id) {
        // Set before loadItems so the request carries the new id.
        categoryId = id;
        loadItems();
        // The children are requested with this id as parent, while the items requested above load
        // at the same time.
        ReserveApi.getInstance().getCategories(id, new ReserveApi.ReserveCallback<ArrayList<ReserveCategory>>() {
            @Override
            public void onSuccess(ArrayList<ReserveCategory> result) {
                children.clear();
                children.addAll(result);
                // With -1 no chip is selected, while the whole category is listed.
                showChips(-1);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("child categories: " + t);
            }
        });
    }

    /** The chips, the selected one highlighted (the chips adapter takes it only when made). */
    private void showChips(int selected) {
        // Each chip adapter reads the shared children list.
        ReserveCategoryAdapter chips = new ReserveCategoryAdapter(children, selected);
        chips.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemSelected(int position, int type) {
                // A chip narrows the list to that child without reloading the chips, so the row
                // stays and only the highlight moves.
                categoryId = children.get(position).getId();
                showChips(position);
                loadItems();
            }
        });
        chipsView.setAdapter(chips);
    }

    private void loadItems() {
        // Sends the current categoryId and sort together, so a change to either reloads with the
        // other as it stands.
        ReserveApi.getInstance().getItems(categoryId, sort, new ReserveApi.ReserveCallback<ArrayList<ReserveItem>>() {
            @Override
            public void onSuccess(ArrayList<ReserveItem> result) {
                // Clearing before adding makes each load a full replacement rather than an append.
                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReserveCategoryDetailActivity.this, t);
            }
        });
    }
}
