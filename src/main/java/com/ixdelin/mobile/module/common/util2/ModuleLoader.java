/*
 * Builds the list of app modules from the raw custom JSON resource and caches it statically after
 * the first parse. Entries under customModule come first, followed by those under third_party.
 * Each entry becomes a CustomModule with a title, an order value, a content address, bar and
 * identification flags, class names from string resources and an icon looked up by name. A failure
 * in the first section yields null, while a failure in the second keeps what was already built.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.os.Environment;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.Module;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ModuleLoader {

    private static ArrayList<Module> moduleCache;

    /**
     * Root of the external-storage folder that switch 3 content paths point into; it is computed
     * once when the class loads.
     */
    public static final String externalRootDir = Environment.getExternalStorageDirectory() + "/.ixdelin/";

    public static ArrayList<Module> loadModules(Context context) {
        // Layout mode 0 is the icon style, and only in that mode can hiddenTitle hide a module's
        // title.
        boolean isIconStyle = context.getResources().getInteger(R.integer.main_layout) == 0;
        if (moduleCache == null) {
            // Assigned before parsing; a failure in customModule clears it again and returns null,
            // so every call reports the failure.
            moduleCache = new ArrayList<>();

            String jsonString = StreamUtils.readString(
                    context.getResources().openRawResource(R.raw.custom));

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // If the customModule object is absent, this throws and control goes to the catch
                // below.
                jsonObject = jsonObject.getJSONObject("customModule");
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    CustomModule module = new CustomModule();
                    String moduleEntry = iterator.next();
                    module.setModule(moduleEntry);
                    module.setTitle(jsonObject.getJSONObject(moduleEntry).getString("title"));

                    //判断InApp中自定义模块是否显示并赋予其缺省order值
                    if (jsonObject.getJSONObject(moduleEntry).has("isHide")
                            && jsonObject.getJSONObject(moduleEntry).optBoolean("isHide")) {

                        // Hidden modules get order 1000 in place of their index; a visible module
                        // must have an integer index or the whole section fails.
                        module.setOrder(1000);
                    } else {
                        module.setOrder(jsonObject.getJSONObject(moduleEntry).getInt("index"));
                    }

                    //判断模块开关是否打开，并赋予其对应的url
                    if (!jsonObject.getJSONObject(moduleEntry).has("switch")) {
                        module.setContent(jsonObject.getJSONObject(moduleEntry).optString(
                                "url"));
                    } else if (jsonObject.getJSONObject(moduleEntry).getInt("switch") == 1) {
                        module.setContent(jsonObject.getJSONObject(moduleEntry).optString(
                                "url"));
                    } else if (jsonObject.getJSONObject(moduleEntry).getInt("switch") == 2) {
                        module.setContent("file:///android_asset/" + moduleEntry + ".html");
                    } else if (jsonObject.getJSONObject(moduleEntry).getInt("switch") == 3) {
                        module.setContent("file:///" + externalRootDir + moduleEntry + "/" +
                                jsonObject.getJSONObject(moduleEntry).getLong("timestamp")
                                + "/" + jsonObject.getJSONObject(moduleEntry).getString("entrance"));
                    }

                    //判断其是否隐藏标题栏
                    if (jsonObject.getJSONObject(moduleEntry).optBoolean("isHideBar")) {
                        module.setHideBar(true);
                    }

                    // 判断其是否需要用户识别
                    if (jsonObject.getJSONObject(moduleEntry).optBoolean("needIdentify") ||
                            !jsonObject.getJSONObject(moduleEntry).has("needIdentify")) {
                        module.setNeedIdentify(true);
                    }

                    module.setTag(moduleEntry);
                    module.setFragmentClassFullName(context.getString(
                            R.string.module_custom_full_fragment_class_name));
                    module.setActivityClassFullName(context.getString(
                            R.string.module_custom_full_activity_class_name));

                    //判断是否自定义drawable,没有则用默认的drawable
                    int drawable = context.getResources().getIdentifier("btn_" + moduleEntry,
                            "mipmap", context.getPackageName());
                    module.setDrawableResID(drawable == 0 ? R.mipmap.btn_custom_normal : drawable);

                    // 图标布局，设置标题和导航状态栏标题
                    module.setHiddenTitle(isIconStyle && jsonObject.getJSONObject(moduleEntry).
                            optBoolean("hiddenTitle", false));
                    module.setNavTitle(jsonObject.getJSONObject(moduleEntry).
                            optString("navTitle", ""));
                    module.setHiddenNavTitle(jsonObject.getJSONObject(moduleEntry).
                            optBoolean("hiddenNavTitle", false));

                    moduleCache.add(module);
                }
            } catch (Exception e) {
                e.printStackTrace();
                moduleCache = null;
                return null;
            }

            // The string is parsed again for third_party; its modules take content from a required
            // h5url and always need identification.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonObject = jsonObject.getJSONObject("third_party");
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    CustomModule module = new CustomModule();
                    String moduleEntry = iterator.next();
                    module.setModule(moduleEntry);
                    module.setTitle(jsonObject.getJSONObject(moduleEntry).getString("title"));

                    //判断InApp中自定义模块是否显示并赋予其缺省order值
                    if (jsonObject.getJSONObject(moduleEntry).has("isHide")
                            && jsonObject.getJSONObject(moduleEntry).optBoolean("isHide")) {

                        module.setOrder(1000);
                    } else {
                        module.setOrder(jsonObject.getJSONObject(moduleEntry).getInt("index"));
                    }

                    module.setContent(jsonObject.getJSONObject(moduleEntry).getString("h5url"));

                    // 判断是否隐藏标题栏
                    if (jsonObject.getJSONObject(moduleEntry).optBoolean("isHideBar")) {
                        module.setHideBar(true);
                    }

                    module.setNeedIdentify(true);

                    module.setTag(moduleEntry);
                    module.setFragmentClassFullName(context.getString(
                            R.string.module_custom_full_fragment_class_name));
                    module.setActivityClassFullName(context.getString(
                            R.string.module_custom_full_activity_class_name));

                    //判断是否自定义drawable,没有则用默认的drawable
                    int drawable = context.getResources().getIdentifier("btn_" + moduleEntry,
                            "mipmap", context.getPackageName());
                    module.setDrawableResID(drawable == 0 ? R.mipmap.btn_custom_normal : drawable);

                    module.setHiddenTitle(isIconStyle && jsonObject.getJSONObject(moduleEntry).
                            optBoolean("hiddenTitle", false));
                    module.setNavTitle(jsonObject.getJSONObject(moduleEntry).
                            optString("navTitle", ""));
                    module.setHiddenNavTitle(jsonObject.getJSONObject(moduleEntry).
                            optBoolean("hiddenNavTitle", false));

                    moduleCache.add(module);
                }
                return moduleCache;
            } catch (Exception e) {
                e.printStackTrace();
                return moduleCache;
            }
        } else {
            return moduleCache;
        }
    }

}
