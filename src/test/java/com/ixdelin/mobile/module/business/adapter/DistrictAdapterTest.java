/*
 * Renders five districts through DistrictAdapter and checks the catalog header on each row. The
 * header shows a letter only where a new letter group starts, and a name starting with a digit
 * falls under "#". The letter bar's getPositionForSection must return the first row of each
 * letter.
 */
package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistrictAdapterTest {

    @Test
    public void aLetterHeadsEachGroupAndTheLetterBarFindsItsFirstRow() {
        // Only the name is set on each area; the last one starts with a digit.
        List<GeoArea> districts = new Gson().fromJson(
                "[{name:'包河区'},{name:'滨湖区'},{name:'肥东县'},{name:'蜀山区'},{name:'3号园区'}]",
                new TypeToken<List<GeoArea>>() { }.getType());
        DistrictAdapter adapter = new DistrictAdapter(RuntimeEnvironment.getApplication(), districts);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        // The expected header for each row; null means hidden because the row shares the letter
        // above it, for example row 1 滨湖区 under 包河区's B.
        String[] expected = {"B", null, "F", "S", "#"};
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            View row = adapter.getView(i, null, parent);
            View catalog = row.findViewById(R.id.district_catalog);
            if (expected[i] == null) {
                assertEquals(View.GONE, catalog.getVisibility());
            } else {
                assertEquals(View.VISIBLE, catalog.getVisibility());
                assertEquals(expected[i], CatalogServer.text(catalog));
            }
            assertEquals(districts.get(i).getName(), CatalogServer.text(row.findViewById(R.id.district_name)));
        }
        // F first appears at index 2 and S at index 3, the first row of each group.
        assertEquals(2, adapter.getPositionForSection('F'));
        assertEquals(3, adapter.getPositionForSection('S'));
    }
}
