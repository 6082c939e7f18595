/*
 * Checks PinyinUtil.toPinyinInitial. Chinese text gives the uppercase pinyin initial of its first
 * character, ASCII text keeps its first letter's case, and empty text or text that starts with a
 * symbol gives "#".
 */
package com.ixdelin.mobile.module.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinUtilTest {

    @Test
    public void chineseNameGivesUppercaseInitial() {
        assertEquals("B", PinyinUtil.toPinyinInitial("北京"));
        assertEquals("Z", PinyinUtil.toPinyinInitial("郑州"));
    }

    @Test
    public void emptyAndAsciiAndSymbols() {
        assertEquals("#", PinyinUtil.toPinyinInitial(""));
        assertEquals("a", PinyinUtil.toPinyinInitial("abc"));
        assertEquals("#", PinyinUtil.toPinyinInitial("《书》"));
    }
}
