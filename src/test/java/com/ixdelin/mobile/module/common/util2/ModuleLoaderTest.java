package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.WebActivity;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoaderTest {

    @Test
    public void customAndThirdPartyModulesBecomeWebPages() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Module> modules = ModuleLoader.loadModules(context);
        assertEquals(3, modules.size());

        CustomModule about = (CustomModule) modules.get(0);
        assertEquals("http://localhost:8089/about.html", about.getContent());
        assertTrue(about.isHideBar());
        assertFalse(about.isNeedIdentify());
        assertEquals(WebActivity.class.getName(), about.getActivityClassFullName());
        assertEquals(R.mipmap.btn_custom_normal, about.getDrawableResID());

        CustomModule help = (CustomModule) modules.get(1);
        assertEquals("file:///android_asset/help.html", help.getContent());
        assertTrue(help.isNeedIdentify());

        CustomModule game = (CustomModule) modules.get(2);
        assertEquals("http://localhost:8089/game.html", game.getContent());
        assertEquals(5, game.getOrder());
        assertTrue(game.isNeedIdentify());
    }
}
