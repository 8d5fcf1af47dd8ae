/*
 * Maps the action-type label stored in a plug-in bundle to one of these constants.
 */
package com.renterex.autohue.Receivers;

/**
 * The action types a plug-in bundle can carry, matched by their label.
 */
public enum ActionType {

    LegacyHueAction("HUE_ACTION"),

    HueAction("HUE_2.0_ACTION"),
    LifxAction("LIFX_2.0_ACTION"),
    HueStateAction("HUE_2.0_STATE_ACTION"),
    HueBridgeStateAction("HUE_2.0_BRIDGE_STATE_ACTION"),

    LegacyLifxAction("LIFX_ACTION"),
    LegacyHueVariableAction("HUE_VARIABLE_ACTION"),

    LifxVariableAction("LIFX_VARIABLE_ACTION");

    public String label;

    ActionType(String label) {
        this.label = label;
    }

    /**
     * Compares the given string with each constant's label in declaration order. An unknown label
     * or a null argument returns null.
     */
    public static ActionType fromActionType(String actionType) {
        for (ActionType action: ActionType.values()) {
            if(action.label.equals(actionType)) return action;
        }
        return null;
    }

}
