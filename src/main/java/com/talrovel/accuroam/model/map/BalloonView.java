/*
 * Builds the popup view for one item: a frame holding a container into which a style-specific
 * layout is inflated, with title and snippet text fields and a close button. bindItem fills the
 * texts from an overlay item and hides any field whose text is null. Close buttons hide only the
 * container, and show makes it visible again, so the frame itself stays attached to the map.
 */
package com.talrovel.accuroam.model.map;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.google.android.maps.OverlayItem;

public final class BalloonView extends FrameLayout {

    private TextView titleView;
    private TextView snippetView;
    /**
     * Package-visible so that the close listeners can hide it.
     */
    LinearLayout container;

    public BalloonView(final Context context, final int padding, BalloonStyle balloonStyle) {
        super(context);
        View content = null;
        // The bottom padding is the marker height passed in by the overlay, which lifts the
        // balloon above the marker.
        this.setPadding(10, 0, 10, padding);
        this.container = new LinearLayout(context);
        this.container.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each case inflates its layout into the container and wires the close button, so each
        // layout used must contain the title, snippet and close ids looked up here.
        switch (balloonStyle) {
		case SIMPLE_TITLE:
			content = inflater.inflate(R.layout.map_balloon_overlay_complex, this.container);
			this.snippetView = (TextView)content.findViewById(R.id.balloon_item_snippet);
			content.findViewById(R.id.close_img_button).setOnClickListener(new SimpleCloseListener(this));
			break;
		case SIMPLE_TITLE_SNIPPET:
			content = inflater.inflate(R.layout.map_balloon_overlay_simple_titled_snipped, this.container);
			this.snippetView = (TextView)content.findViewById(R.id.balloon_item_snippet);
			content.findViewById(R.id.close_img_button).setOnClickListener(new SimpleCloseListener(this));
			break;
		case COMPLEX:
			content = inflater.inflate(R.layout.map_balloon_overlay_complex, this.container);
			this.snippetView = (TextView)content.findViewById(R.id.balloon_item_snippet);
			View closeButton = content.findViewById(R.id.close_img_button);
			closeButton.setOnClickListener(new ComplexCloseListener(this));
			break;
		default:
			break;
		}
        this.titleView = (TextView)content.findViewById(R.id.balloon_item_title);
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        this.addView(this.container, params);
    }
    
    public final void show() {
    	this.container.setVisibility(View.VISIBLE);
    }

    public final void bindItem(final OverlayItem overlayItem) {
    	this.container.setVisibility(View.VISIBLE);
        // A null title hides the field instead of showing empty text.
        if (overlayItem.getTitle() != null) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(overlayItem.getTitle());
        } else {
            this.titleView.setVisibility(View.GONE);
        }
        // The snippet field is checked for null, unlike the title, so a layout without a snippet
        // view is tolerated.
        if (this.snippetView != null) {
	        if (overlayItem.getSnippet() != null) {
	            this.snippetView.setVisibility(View.VISIBLE);
	            this.snippetView.setText(overlayItem.getSnippet());
	        } else {
	            this.snippetView.setVisibility(View.GONE);
	        }
        }
    }

}
