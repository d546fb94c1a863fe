/*
 * A click handler for one accordion section. It flips the section at its index between GONE and
 * VISIBLE and shows the owner's matching open or closed indicator on the left of the clicked
 * button.
 */
package com.talrovel.accuroam.activities.ui;

import android.view.View;
import android.widget.Button;

final class AccordionToggleListener implements View.OnClickListener {

    private int index;

    final Accordion owner;

    public AccordionToggleListener(Accordion accordion, int i) {
        owner = accordion;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        Button clickedButton = (Button) view;
        // Any state other than GONE, INVISIBLE included, counts as open and is folded to GONE.
        if (owner.sections.get(index).getVisibility() == View.GONE) {
            owner.sections.get(index).setVisibility(View.VISIBLE);
            clickedButton.setCompoundDrawablesWithIntrinsicBounds(owner.openIndicator,
                    null, null, null);
        } else {
            owner.sections.get(index).setVisibility(View.GONE);
            clickedButton
                    .setCompoundDrawablesWithIntrinsicBounds(owner.closedIndicator,
                            null, null, null);
        }
    }
}
