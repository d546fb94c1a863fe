/*
 * Stand-in for the accordion library's widget, which no registry serves: the app's own Accordion
 * (each XML child becomes a section under a header that folds it) plus the look-ups the app calls.
 */
package com.brisanix.android.accordion.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talrovel.accuroam.activities.ui.Accordion;

public class AccordionView extends Accordion {

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The content view with this id, inside its section. */
    public View getChildById(int id) {
        return findViewById(id);
    }

    /** The whole section, header included, that holds the content view with this id. */
    public View getSection(int id) {
        View child = findViewById(id);
        return child == null ? null : (View) child.getParent();
    }
}
