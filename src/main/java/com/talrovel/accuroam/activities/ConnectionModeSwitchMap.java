/*
 * Maps each AutoConnectMode ordinal to a small case number: ASK to 1, AUTO to 2, and every other
 * ordinal to 0.
 */
package com.talrovel.accuroam.activities;

import com.talrovel.accuroam.model.AutoConnectMode;

final class ConnectionModeSwitchMap {
    static final int[] $SwitchMap$com$talrovel$accuroam$model$ConnectionMode = new int[AutoConnectMode
            .values().length];

    static {
        // A constant absent at run time throws NoSuchFieldError; catching it leaves that slot at 0
        // while the other entry is still filled.
        try {
            ConnectionModeSwitchMap.$SwitchMap$com$talrovel$accuroam$model$ConnectionMode[AutoConnectMode.ASK
                    .ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ConnectionModeSwitchMap.$SwitchMap$com$talrovel$accuroam$model$ConnectionMode[AutoConnectMode.AUTO
                    .ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
