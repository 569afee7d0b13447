/*
 * Shows sorted countries as list rows. Each row shows the name and dial code, plus a letter
 * heading that appears only where the sort key changes from the row above. The list must already
 * be ordered by sort key, as LetterComparator does, for the headings to group correctly.
 */
package com.zalbezo.gp.ctool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbezo.gp.utils.MResource;

import java.util.List;

/**
 * Rows of the country list: the letter heading on the first country of each letter, the name and
 * the dial code. An item's id is its index in the list.
 */
public class CountryAdapter extends BaseAdapter {

    private Context context;
    private List<SortedContact> countries;

    public CountryAdapter(Context context, List<SortedContact> countries) {
        this.context = context;
        this.countries = countries;
    }

    /**
     * Replaces the whole list and redraws. The list is used as given, not copied.
     */
    public void setCountries(List<SortedContact> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, MResource.getIdByName(context, "layout", "coogame_country_item"), null);
        }
        SortedContact contact = countries.get(position);
        TextView letter = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "country_catalog"));
        // String.valueOf lets null keys compare as "null" without throwing. For example, keys A,
        // A, B show headings on rows 0 and 2 only.
        boolean firstOfLetter = position == 0 || !String.valueOf(contact.sortKey).equals(String.valueOf(countries.get(position - 1).sortKey));
        letter.setText(contact.sortKey);
        // Set every time, because a recycled row may still show the previous row's heading.
        letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "country_item_name"))).setText(contact.name);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "country_item_number"))).setText(contact.phone);
        return convertView;
    }
}
