/*
 * Builds the module list from the article object of the raw JSON resource custom. Each key becomes
 * a CmsModule with its title, order, display flags, alias and icon, plus the fragment and activity
 * classes named in string resources. The result goes into a static cache, so the resource is
 * parsed only on the first call.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.models.CmsModule;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ModuleConfig {

    /**
     * Shared by all calls and never reset; it is null only before the first load.
     */
    private static ArrayList<com.ixdelin.mobile.module.common.models.Module> cachedModules;

    public static ArrayList<com.ixdelin.mobile.module.common.models.Module> loadModules(Context context) {
        boolean isIconStyle = context.getResources().getInteger(com.ixdelin.mobile.module.common.R.integer.main_layout) == 0;

        ArrayList<com.ixdelin.mobile.module.common.models.Module> modules;
        // The cache is created before parsing. If that first parse throws partway, this call
        // returns null, but later calls return whatever entries were already added.
        if (cachedModules == null) {
            cachedModules = new ArrayList<>();
        } else {
            return cachedModules;
        }
        String modulesConfig = StreamUtils.readString(context.getResources().openRawResource(com.ixdelin.mobile.module.common.R.raw.custom));
        try {
            // Each key is the module name and also serves as its tag and icon suffix. title must
            // be present, because getString throws otherwise and ends the whole load.
            JSONObject jsonObject = new JSONObject(modulesConfig).getJSONObject("article");
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                CmsModule cmsModule = new CmsModule();

                String module = iterator.next();
                cmsModule.setModule(module);
                cmsModule.setTitle(jsonObject.getJSONObject(module).getString("title"));
                // A hidden module gets order 1000 and needs no index. Any other module must have
                // index, or getInt throws.
                if (jsonObject.getJSONObject(module).has("isHide")
                        && jsonObject.getJSONObject(module).optBoolean("isHide")) {
                    cmsModule.setOrder(1000);
                } else
                    cmsModule.setOrder(jsonObject.getJSONObject(module).getInt("index"));
                if (jsonObject.getJSONObject(module).has("showCategories")) {
                    cmsModule.setShowCategory(jsonObject.getJSONObject(module).getBoolean("showCategories"));
                }
                if (jsonObject.getJSONObject(module).has("layout")) {
                    cmsModule.setLayout(jsonObject.getJSONObject(module).getInt("layout"));
                }
                if (jsonObject.getJSONObject(module).has("showIndex")) {
                    cmsModule.setShowIndex(jsonObject.getJSONObject(module).getBoolean("showIndex"));
                }

                if (jsonObject.getJSONObject(module).has("showAlias")) {
                    String alias = jsonObject.getJSONObject(module).getString("showAlias");
                    // An empty or missing showAlias falls back to the cms_tab_homepage string.
                    if (TextUtils.isEmpty(alias)) {
                        alias = context.getString(com.ixdelin.mobile.module.common.R.string.cms_tab_homepage);
                    }
                    cmsModule.setShowAlias(alias);
                } else
                    cmsModule.setShowAlias(context.getString(com.ixdelin.mobile.module.common.R.string.cms_tab_homepage));

                cmsModule.setTag(module);
                cmsModule.setFragmentClassFullName(context.getString(com.ixdelin.mobile.module.common.R.string.module_cms_full_fragment_class_name));
                cmsModule.setActivityClassFullName(context.getString(com.ixdelin.mobile.module.common.R.string.module_cms_full_activity_class_name));
                // getIdentifier returns 0 when there is no mipmap named btn_ plus the key (for key
                // news, btn_news); the default article icon is then used.
                int id = context.getResources().getIdentifier("btn_" + module, "mipmap", context.getPackageName());
                cmsModule.setDrawableResID(id != 0 ? id : com.ixdelin.mobile.module.common.R.mipmap.btn_article_normal);
                // hiddenTitle takes effect only when the main_layout integer is 0.
                cmsModule.setHiddenTitle(isIconStyle && jsonObject.getJSONObject(module).optBoolean("hiddenTitle", false));
                cmsModule.setNavTitle(jsonObject.getJSONObject(module).optString("navTitle", ""));
                cmsModule.setHiddenNavTitle(jsonObject.getJSONObject(module).optBoolean("hiddenNavTitle", false));
                cachedModules.add(cmsModule);
            }
            modules = cachedModules;
        } catch (Exception e) {
            e.printStackTrace();
            modules = null;
        }
        return modules;
    }
}
