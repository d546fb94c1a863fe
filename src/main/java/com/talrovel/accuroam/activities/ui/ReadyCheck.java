package com.talrovel.accuroam.activities.ui;

/**
 * Implemented by components that can report whether they are ready.
 */
public interface ReadyCheck {

    /**
     * Checks if a component is ready.
     * 
     * @return {@code true} if the component is ready;
     *         {@code false} otherwise.
     */
    boolean isReady();

}
