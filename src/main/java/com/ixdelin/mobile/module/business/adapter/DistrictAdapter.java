/*
 * Lists geographic areas in a list view, grouped under letter headers taken from the pinyin
 * initial of each area's name. A row shows its header only when its letter differs from the row
 * above, so the list must already be sorted by that initial for each group to appear once. Names
 * that are empty, or whose initial falls outside A–Z, go under "#". As a SectionIndexer it maps a
 * letter, passed as its char code, to the first matching row; getSectionForPosition always returns
 * 0 and getSections returns null.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util.PinyinUtil;
import com.ixdelin.mobile.module.common.util.ViewFinder;

import java.util.List;

public class DistrictAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<GeoArea> districts;

    public DistrictAdapter(Context context, List<GeoArea> districts) {
        this.context = context;
        this.districts = districts;
    }

    @Override
    public int getCount() {
        return districts.size();
    }

    @Override
    public Object getItem(int position) {
        return districts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first row whose uppercased initial has the char code
        // sectionIndex; for example 'B' (66) finds the first B area, and 0 is returned when
        // nothing matches. Unlike getView, an initial outside A–Z is compared as it is and not
        // mapped to "#".
        for (int i = 0; i < districts.size(); i++) {
            GeoArea cityDistrict = districts.get(i);
            String firstChar = TextUtils.isEmpty(cityDistrict.getName()) ? "#" : PinyinUtil.toPinyinInitial(cityDistrict.getName()).substring(0, 1);

            if ((firstChar.toUpperCase()).charAt(0) == sectionIndex) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GeoArea area = districts.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_district, null);
        }
        TextView catalogView = ViewFinder.findViewCached(convertView, R.id.district_catalog);
        TextView name = ViewFinder.findViewCached(convertView, R.id.district_name);
        // Defaults to "#" for an empty name; otherwise it is the first pinyin letter, uppercased,
        // and any character outside A–Z also becomes "#".
        String initial = "#";
        if (!TextUtils.isEmpty(area.getName())) {
            initial = PinyinUtil.toPinyinInitial(area.getName()).substring(0, 1);
            initial = initial.toUpperCase();
            char c = initial.charAt(0);
            if (c < 'A' || c > 'Z') {
                initial = "#";
            }
        }
        // The first row always shows its header. Later rows compute the previous row's initial the
        // same way and hide the header when both match, so a B row after a B row hides it while a
        // following C row shows "C".
        if (position == 0) {
            catalogView.setVisibility(View.VISIBLE);
            catalogView.setText(initial);
        } else {
            GeoArea previousArea = districts.get(position - 1);
            String lastLetter = !TextUtils.isEmpty(previousArea.getName()) ? PinyinUtil.toPinyinInitial(previousArea.getName()).substring(0, 1).toUpperCase() : "#";
            if (lastLetter.charAt(0) < 'A' || lastLetter.charAt(0) > 'Z') {
                lastLetter = "#";
            }
            if ((initial).equals(lastLetter)) {
                catalogView.setVisibility(View.GONE);
            } else {
                catalogView.setVisibility(View.VISIBLE);
                catalogView.setText(initial);
            }
        }
        name.setText(area.getName());
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // A null list is reported as empty as well.
        return districts == null || districts.size() == 0;
    }

}
