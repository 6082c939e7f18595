/*
 * Drives each DialogHelper dialog through its buttons and fields on a freshly started Activity.
 * This covers the quantity dialog's plus, minus and confirm, the OK and cancel of the text input
 * dialogs, the report dialog's delayed thanks, and the locate-error alert.
 * ShadowDialog.getLatestDialog picks up the dialog that each show call just opened. Listener calls
 * are collected in lists, so both what was reported and in what order can be checked.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * A new started Activity for each test gives every dialog its own window to show in.
     */
    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void quantityDialogStepsAndReportsTheCount() {
        Activity activity = activity();
        final List<Integer> counts = new ArrayList<>();
        DialogHelper.OnCountConfirmListener listener = new DialogHelper.OnCountConfirmListener() {
            @Override
            public void onConfirm(int count) {
                counts.add(count);
            }
        };
        DialogHelper.showInputCountDialog(activity, 3, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText count = (EditText) dialog.findViewById(R.id.buy_no);
        assertEquals("3", count.getText().toString());
        dialog.findViewById(R.id.btn_add).performClick();
        dialog.findViewById(R.id.btn_add).performClick();
        dialog.findViewById(R.id.btn_minus).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Starting at 3, two adds and one minus leave 4, which confirm reports before the dialog
        // closes.
        assertEquals(Integer.valueOf(4), counts.get(0));
        assertFalse(dialog.isShowing());

        // Shown again: the field starts at the new default, stays at 0 or more, and an emptied
        // field reports 9999.
        DialogHelper.showInputCountDialog(activity, 0, listener);
        dialog = ShadowDialog.getLatestDialog();
        count = (EditText) dialog.findViewById(R.id.buy_no);
        assertEquals("0", count.getText().toString());
        // Minus at 0 does nothing, so the count never goes below 0.
        dialog.findViewById(R.id.btn_minus).performClick();
        assertEquals("0", count.getText().toString());
        // Digits typed after the 0: the zero goes and every keystroke stays.
        count.getText().append("5");
        // Appending 5 to "0" gave "5", so this 3 makes "53".
        count.getText().append("3");
        assertEquals("53", count.getText().toString());
        count.setText("");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Integer.valueOf(9999), counts.get(1));
    }

    @Test
    public void textInputDialogGivesTheTextOrCancel() {
        Activity activity = activity();
        final List<String> answers = new ArrayList<>();
        DialogHelper.OnInputListener listener = new DialogHelper.OnInputListener() {
            @Override
            public void onInput(String content) {
                answers.add(content);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        // The field is prefilled with 小明, and the OK button must report the edited text instead.
        DialogHelper.showInputDialog(activity, "昵称", "最多十个字", "请输入昵称", "小明", listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("昵称", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // A subtitle was passed, so its row is shown.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_subtitle).getVisibility());
        EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
        assertEquals("小明", input.getText().toString());
        input.setText("小红");
        dialog.findViewById(R.id.dialog_ok).performClick();
        // OK both reports the text and closes the dialog.
        assertFalse(dialog.isShowing());

        DialogHelper.showSimpleInputDialog(activity, "备注", "请输入", null, listener);
        Dialog second = ShadowDialog.getLatestDialog();
        // The simple variant leaves the subtitle row gone.
        assertEquals(View.GONE, second.findViewById(R.id.dialog_subtitle).getVisibility());
        second.findViewById(R.id.dialog_cancel).performClick();
        // Each dialog gave exactly one answer: the edited text from OK, then onCancel from the
        // second dialog.
        assertEquals("[小红, cancel]", answers.toString());
    }

    @Test
    public void reportDialogThanksOneSecondAfterOk() {
        Activity activity = activity();
        DialogHelper.showReportDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("举报", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("请说明举报的理由", ((TextView) dialog.findViewById(R.id.dialog_subtitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("广告");
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Right after OK no toast has been shown yet, because the thanks is posted to run later.
        assertEquals(0, ShadowToast.shownToastCount());
        // idleFor moves the main looper's clock 1000 ms ahead and runs whatever was posted to run
        // by then, including the thanks toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locateErrorDialogShowsTheErrorAndClosesOnOk() {
        Activity activity = activity();
        DialogHelper.showLocateErrorDialog(activity, "缺少定位权限");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The message is the fixed prefix 定位失败： followed by the error passed in.
        assertEquals("定位失败：缺少定位权限", message.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any dismissal posted by the button click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
