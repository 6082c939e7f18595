/*
 * Opens InputCustomFieldActivity with a text, a title and a length limit of 10. It checks that the
 * title and a length/limit counter are shown, and that longer text is cut to the limit. Confirming
 * must finish the screen and return the cut text as an OK result.
 */
package com.ixdelin.mobile.module.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputCustomFieldActivityTest {

    @Test
    public void editedTextIsReturnedAndKeptWithinTheLength() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InputCustomFieldActivity.class)
                .putExtra("intent_key_txt", "个人")
                .putExtra("intent_key_title", "发票抬头")
                .putExtra("intent_key_txt_length", 10);
        InputCustomFieldActivity screen = Robolectric.buildActivity(InputCustomFieldActivity.class, open).setup().get();
        assertEquals("发票抬头", screen.getTitle().toString());
        assertEquals("个人", screen.editText.getText().toString());
        // The counter is the text length over the limit: "个人" has 2 characters, which gives 2/10.
        assertEquals("2/10", screen.countView.getText().toString());

        screen.editText.setText("艾克斯德林科技有限公司上海分公司");
        // The 16-character name is cut to its first 10 characters.
        assertEquals("艾克斯德林科技有限公", screen.editText.getText().toString());
        assertEquals("10/10", screen.countView.getText().toString());
        screen.confirmButton.performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result comes back under the same extra key the text went in with.
        assertEquals("艾克斯德林科技有限公", shadowOf(screen).getResultIntent().getStringExtra("intent_key_txt"));
    }
}
