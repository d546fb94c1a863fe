package com.talrovel.accuroam;

/**
 * Arrays of attribute resource ids.
 */
public final class StyleAttributes {
    /**
     * Fixed numeric ids rather than R references, so they must match the ids the build generates.
     * Each array is read by position.
     */
    public static final int[] attrs0e0f = {2130771982, 2130771983};
    /** Open (0) and closed (1) indicator drawables of an Accordion. */
    public static final int[] accordion = {2130771979, 2130771980};
    public static final int[] attrs0d = {2130771981};
    public static final int[] attrs03to0a = {2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
            2130771977, 2130771978};
    public static final int[] attrs1011 = {2130771984, 2130771985};
    /** Image (0) and label (1) of an ImageLabeledButton. */
    public static final int[] imageLabeledButton = {2130771968, 2130771969};
    /** Image shown while a ToggleImageLabeledButton is off. */
    public static final int[] toggleImageLabeledButton = {2130771970};
}
