/*
 * A concrete activity that inherits all behaviour from HueStateActivity unchanged.
 */
package com.renterex.autohue.Activities;

import com.renterex.autohue.Activities.huestate.HueStateActivity;

public class EditVariablesActivity extends HueStateActivity {
}
