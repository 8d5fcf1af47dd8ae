/*
 * Lists the LIFX light commands, each carrying the parameter names its request may use, kept in
 * declaration order.
 */
package com.renterex.autohue.Activities.lifx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum LifxCommand {

	STATE(
			"power",
			"color",
			"brightness",
			"duration"
	),
	TOGGLE(
			"duration"
	),
	BREATHE(
			"color",
			"power_on"
	),
	PULSE(
			"color",
			"power_on"
	);

	public List<String> parameters;

	LifxCommand(String... parameter) {
		this.parameters = new ArrayList<>(Arrays.asList(parameter));
	}
}
