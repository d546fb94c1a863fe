/*
 * Spinner adapter for city names. It reuses the fast-scroll base adapter over the list it is given
 * and changes only the text size of each row.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovel.accuroam.activities.ui.fastscrollspinner.FastScrollSpinnerAdapter;

import java.util.List;

final class CityAdapter extends FastScrollSpinnerAdapter {

    CityAdapter(final Context context, final List list) {
        super(context, list);
    }
    
    
    /**
     * The cast requires the base adapter to return a TextView for each row.
     * TextView.setTextSize(float) uses scale-independent pixels, so 14 follows the user's font
     * scale.
     */
    @Override
    public final View getView(final int i, final View converView, final ViewGroup viewGroup) {
        TextView textView = (TextView) super.getView(i, converView, viewGroup);
        textView.setTextSize(14.0F);
        return textView;
    }
}
