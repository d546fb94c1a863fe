package com.talrovel.accuroam.activities.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.brisanix.android.accordion.utils.FontUtils;

/**
 * Class responsible for displaying a simple dialog window with title, message
 * and a set of button choices. This implemented as an abstract class and the
 * user of the class must implement the onAccepted() method to use.
 * 
 */
public abstract class YesNoDialog extends Dialog {

    private final boolean cancelable;

    /**
     * Constructor. Displays default Yes/No buttons.
     * 
     * @param context The context of the application that owns the dialog.
     * @param titleRes The resource identifier of the dialog's title.
     * @param messageRes The resource identifier of the dialog's message.
     * @param cancelable Determines whether the dialog is cancelable when using the back button
     */
    public YesNoDialog(Context context, int titleRes, int messageRes,
            boolean cancelable) {
        // The default button labels are the accept and decline strings.
        this(context, titleRes, messageRes, cancelable, R.string.accept, R.string.decline);

    }

    /**
     * Constructor. Set custom yes/no button choices.
     * 
     * @param context The context of the application that owns the dialog.
     * @param titleRes The resource identifier of the dialog's title.
     * @param messageRes The resource identifier of the dialog's message.
     * @param cancelable Determines whether the dialog is cancelable when using the back button
     * @param yesRes The resource identifier of the yes button's message.
     * @param noRes The resource identifier of the no button's message.
     */
    public YesNoDialog(Context context, int titleRes, int messageRes,
            boolean cancelable, int yesRes, int noRes) {
        // Resource ids are resolved to strings here, so every path ends in the String constructor.
        this(context, context.getString(titleRes), context.getString(messageRes),
                cancelable, context.getString(yesRes), context.getString(noRes));
    }
    
    /**
     * Constructor.
     * 
     * @param context The context of the application that owns the dialog.
     * @param title The  title.
     * @param message The message.
     * @param cancelable Determines whether the dialog is cancelable when using the back button
     * @param yes The  yes button's message.
     * @param no The  no button's message.
     */
    public YesNoDialog(Context context, String title, String message,
            boolean cancelable, String yes, String no) {
        super(context);

        // This must precede setContentView. The layout supplies its own title view instead of the
        // window title.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.yes_no_view);
        this.setCancelable(cancelable);
        this.cancelable = cancelable;
        TextView titleView = (TextView)this.findViewById(R.id.yes_no_view_title);
        titleView.setText(title);
        TextView messageView = (TextView)this.findViewById(R.id.yes_no_view_message);
        messageView.setText(message);
        Button yesButton = (Button)this.findViewById(R.id.yes_no_view_yes_button);
        yesButton.setText(yes);
        // Each button dismisses the dialog first and then calls onAccepted or onCancelled.
        yesButton.setOnClickListener(new YesClickListener(this));
        Button noButton = (Button)this.findViewById(R.id.yes_no_view_no_button);
        noButton.setText(no);
        noButton.setOnClickListener(new NoClickListener(this));
        
        // The typeface is applied last so it reaches every view set up above.
        FontUtils.applyFonts(this.findViewById(R.id.top_view), context.getAssets());
    }

    /**
     * Executed when the user has chosen to cancel.
     */
    public void onCancelled() {
        
    }

    /**
     * Executed when the user has chosen to accept.
     */
    public abstract void onAccepted();
    
    /**
     * {@inheritDoc}
     * <p>This method is called when the user presses the back button. 
     * It is considered to be a negative answer like clicking the No button.
     */
    @Override
    public void onBackPressed() {
        // Dismisses before calling onCancelled, the same order as the No button, so Back and No
        // behave alike. A dialog built as not cancelable ignores Back.
        if (cancelable) {
            dismiss();
            onCancelled();
        }
    }
}
