/*
 * A concrete activity that inherits all behaviour from LifxStateActivity unchanged.
 */
package com.renterex.autohue.Activities;

import com.renterex.autohue.Activities.lifxstate.LifxStateActivity;

public class EditLifxVariablesActivity extends LifxStateActivity {
}
