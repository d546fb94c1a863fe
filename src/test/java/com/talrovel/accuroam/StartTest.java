package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.talrovel.accuroam.activities.RegisterActivity;
import com.talrovel.accuroam.util.AppRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchExpandsTheDatabaseAndEndsOnTheRegistrationScreen() throws Exception {
        Activity screen = Device.tapIcon();

        assertEquals(RegisterActivity.class, screen.getClass());
        assertTrue(AppRegistration.isRegistered(screen));
        assertTrue(screen.findViewById(R.id.register_view_register_button).isEnabled());
        assertTrue(((TextView) screen.findViewById(R.id.registration_sms_message_content))
                .getText().toString().contains(Device.IMSI));
    }
}
