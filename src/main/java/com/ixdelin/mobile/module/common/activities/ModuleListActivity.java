/*
 * Merges the modules of two loaders into one list, sorts it by order and shows it in a GridView
 * built in code, either four icon cells a row or one row per module. The same final list is the
 * adapter's data and is what a tap indexes by position, so the two stay aligned. A tap builds an
 * Intent for the module's activity class. Custom modules carry their page address and bar setting,
 * others carry their module name, and custom modules that need identity divert to log-in first.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.LoginGuard;
import com.ixdelin.mobile.module.common.util2.ModuleConfig;
import com.ixdelin.mobile.module.common.util2.ModuleLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The modules of raw/custom (CMS articles, custom and third-party pages) in their order: icons
 * when main_layout is 0, a list otherwise. A module opens the screen its class name names; one
 * that needs the user's identity opens only for a signed-in user (the log-in otherwise).
 */
public class ModuleListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mcommon_modules_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final List<Module> modules = new ArrayList<>();
        // Either loader may give null, which is skipped; ModuleConfig's modules are added first.
        for (List<Module> list : Arrays.asList(ModuleConfig.loadModules(this), ModuleLoader.loadModules(this))) {
            if (list != null) {
                modules.addAll(list);
            }
        }
        // Ascending by order, and Collections.sort is stable, so equal orders keep their load
        // order: orders 3, 1, 1 become 1, 1, 3 with the two ones as loaded.
        Collections.sort(modules, new Comparator<Module>() {
            @Override
            public int compare(Module a, Module b) {
                return a.getOrder() - b.getOrder();
            }
        });
        // Resource value 0 gives four columns of vertical icon-over-title cells; any other value
        // gives one column of horizontal rows.
        final boolean icons = getResources().getInteger(R.integer.main_layout) == 0;
        GridView grid = new GridView(this);
        grid.setNumColumns(icons ? 4 : 1);
        grid.setAdapter(new ArrayAdapter<Module>(this, R.layout.mcommon_item_module, modules) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout view = (LinearLayout) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.mcommon_item_module, parent, false));
                // Set on each bind, since a cell may be a recycled view rather than a fresh
                // inflate.
                view.setOrientation(icons ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                Module module = getItem(position);
                ((ImageView) view.findViewById(R.id.module_icon)).setImageResource(module.getDrawableResID());
                TextView title = (TextView) view.findViewById(R.id.module_title);
                title.setText(module.getTitle());
                title.setVisibility(module.isHiddenTitle() ? View.GONE : View.VISIBLE);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(modules.get(position));
            }
        });
        setContentView(grid);
    }

    private void open(Module module) {
        // An empty or null navTitle falls back to title.
        Intent intent = new Intent().setClassName(this, module.getActivityClassFullName())
                .putExtra(WebActivity.EXTRA_TITLE, TextUtils.isEmpty(module.getNavTitle()) ? module.getTitle() : module.getNavTitle());
        if (module instanceof CustomModule) {
            CustomModule custom = (CustomModule) module;
            // The Intent is dropped here, so after signing in the user must tap the module again.
            if (custom.isNeedIdentify() && AccountManager.getInstance().needsLogin(this)) {
                LoginGuard.startLogin(this);
                return;
            }
            intent.putExtra(WebActivity.EXTRA_URL, custom.getContent()).putExtra(WebActivity.EXTRA_HIDE_BAR, custom.isHideBar());
        } else {
            // Not a custom module, so the module name goes along, and WebActivity, when it is the
            // target, loads that module's articles.
            intent.putExtra(WebActivity.EXTRA_MODULE, module.getModule());
        }
        startActivity(intent);
    }
}
