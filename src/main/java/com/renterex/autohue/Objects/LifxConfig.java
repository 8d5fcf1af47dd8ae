/*
 * Holds LIFX settings as public text fields that are read and written directly, with no accessors
 * or checks.
 */
package com.renterex.autohue.Objects;

public class LifxConfig {

    public String color;
    public String brightness;
    public String power;
    public String duration;
    public String dutyCycle;
    public String peak;
    public String power_on;
    public String period;
    public String cycles;
    public String persist;
    public String from_color;

}
