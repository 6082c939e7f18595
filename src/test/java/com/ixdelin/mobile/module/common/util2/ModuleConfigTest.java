package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ModuleConfigTest {

    @Test
    public void articleModulesComeFromRawCustomWithHiddenOnesLast() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Module> modules = ModuleConfig.loadModules(context);
        assertEquals(2, modules.size());

        CmsModule news = (CmsModule) modules.get(0);
        assertEquals("news", news.getModule());
        assertEquals("资讯", news.getTitle());
        assertEquals(1, news.getOrder());
        assertTrue(news.isShowCategory());
        assertEquals(1, news.getLayout());
        assertEquals("首页", news.getShowAlias());
        assertEquals(R.mipmap.btn_article_normal, news.getDrawableResID());

        CmsModule notice = (CmsModule) modules.get(1);
        assertEquals(1000, notice.getOrder());
        assertFalse(notice.isShowCategory());
        assertSame(modules, ModuleConfig.loadModules(context));
    }
}
