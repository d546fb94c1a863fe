package com.talrovel.accuroam.activities.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.util.NavigationUtils;
import com.brisanix.android.accordion.utils.FontUtils;

/**
 * Dialog window showing a title and an HTML message in a web view,
 * with a close button.
 */
public final class WebViewMessageDialog extends Dialog {

    /**
     * Constructor.
     * 
     * @param activity The activity that owns the dialog.
     * @param title The dialog's title.
     * @param html The HTML message.
     * @param style The style applied to the message.
     */
    public WebViewMessageDialog(Activity activity, String title, String html,
            String style) {
        super(activity);

        // This must come before setContentView, because window features cannot be requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background show.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.web_view_message_dialog);

        TextView titleView = (TextView)this.findViewById(R.id.yes_no_view_title);
        titleView.setText(title);
        
        WebView webView = (WebView)this.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        // The style is injected into the HTML before it is loaded as UTF-8 text/html; with a base
        // URL, '#' and '%' in the text stay as they are.
        webView.loadDataWithBaseURL(null, NavigationUtils.injectStyle(html, style), "text/html", "UTF-8", null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Page navigation from the message is handled by MessageWebViewClient, which is given the
        // owning activity.
        webView.setWebViewClient(new MessageWebViewClient(this, activity));
        
        Button okButton = (Button)findViewById(R.id.message_view_close_button);
        okButton.setOnClickListener(new DismissClickListener(this));
        
        // Applies the typeface to the whole view tree under top_view.
        FontUtils.applyFonts(findViewById(R.id.top_view), activity.getAssets());
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // Back only dismisses. No other callback runs.
        dismiss();
    }

}
