/*
 * Checks that DialogStyles.getSingleChoiceLayoutId returns the AppCompat single-choice row layout.
 * It also checks that rows built from that layout in an AlertDialog single-choice list bind their
 * label to text1 and show the preset checked item.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogStylesTest {

    @Test
    public void singleChoiceRowsUseTheAlertDialogsOwnLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int layout = DialogStyles.getSingleChoiceLayoutId(activity);
        assertEquals(android.support.v7.appcompat.R.layout.select_dialog_singlechoice_material, layout);

        // Rows made with it in a single-choice dialog, as the reservation form does.
        String[] labels = {"上午", "下午"};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(new ArrayAdapter<>(activity, layout, android.R.id.text1, labels), 1, null)
                .show();
        ListView list = dialog.getListView();
        // Zero specs are UNSPECIFIED, which lets the list size itself before the 400 by 400
        // layout.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        // A null convertView makes the adapter inflate a new row from the layout.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertEquals("下午", row.getText().toString());
        assertEquals(1, list.getCheckedItemPosition());
    }
}
