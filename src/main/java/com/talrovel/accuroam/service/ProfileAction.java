/*
 * Four constants for NetworkProfile's action field; ordinals follow declaration order.
 */
package com.talrovel.accuroam.service;

public enum ProfileAction {
    ADD,
    UPDATE,
    REMOVE,
    LEAVE;
}
