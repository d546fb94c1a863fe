/*
 * A container that, once inflated, takes its XML children as sections and rebuilds itself so that
 * each section sits under a tappable header whose text is the section's tag. Each header gets an
 * AccordionToggleListener holding that section's index. The listener toggles the section's
 * visibility and swaps the header button's indicator between openIndicator and closedIndicator.
 * The sections list and the two drawables are package-visible so that listener can read them.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.StyleAttributes;

import java.util.ArrayList;
import java.util.List;

public class Accordion extends LinearLayout {
    /**
     * The children in XML order; each toggle listener stores an index into this list.
     */
    List<View> sections = new ArrayList<View>();

    private LinearLayout contentLayout;

    Drawable openIndicator;

    Drawable closedIndicator;

    public Accordion(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);

        // Index 0 of the accordion attributes is the open indicator and index 1 the closed one.
        // Without attrs, both drawables stay null.
        if (attrs != null) {
            TypedArray array =
                    context
                            .obtainStyledAttributes(attrs, StyleAttributes.accordion, 0, 0);

            openIndicator = context.getResources().getDrawable(array.getResourceId(0, 0));
            closedIndicator = context.getResources().getDrawable(array.getResourceId(1, 0));

        }
    }

    @Override
    protected void onFinishInflate() {
        Context context = getContext();
        sections.clear();

        int sectionCount = getChildCount();
        for (int i = 0; i < sectionCount; i++) {
            View child = getChildAt(i);
            sections.add(child);
        }
        // The children must be detached here before they can be added again inside the new section
        // layouts, since a view can have only one parent.
        removeAllViews();
        
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The weight sum equals the section count and each section layout gets weight 1, so three
        // sections each take a third of the height.
        contentLayout.setWeightSum(sectionCount);
        addView(contentLayout);

        for (int i = 0; i < sectionCount; i++) {
            View section = sections.get(i);
            // Each section's tag must be a String, and it becomes the header text.
            String header = (String) section.getTag();
            RelativeLayout clickableItem =
                    (RelativeLayout) ((LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.accordion_item_header, null);

            AccordionToggleListener clickListener = new AccordionToggleListener(this, sections.indexOf(section));
            Button fold = (Button) clickableItem.findViewById(R.id.foldButton);
            fold.setOnClickListener(clickListener);
            fold.setText(header);
            // The button and the whole header row share one listener instance.
            clickableItem.setOnClickListener(clickListener);

            LinearLayout sectionLayout =
                    new LinearLayout(getContext());
            sectionLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            sectionLayout.setOrientation(LinearLayout.VERTICAL);
            sectionLayout.addView(clickableItem);
            sectionLayout.addView(section);
            // Replaces the params set above with weighted ones so the section shares space per the
            // weight sum.
            sectionLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, 1));
            contentLayout.addView(sectionLayout);

        }

        

        super.onFinishInflate();
    }



}
