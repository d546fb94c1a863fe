package com.talrovel.accuroam.activities.ui.fastscrollspinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter over a list that its owner changes in place; each row is a TextView.
 */
public class FastScrollSpinnerAdapter extends ArrayAdapter {

    public FastScrollSpinnerAdapter(Context context, List items) {
        super(context, android.R.layout.simple_spinner_item, items);
    }
}
