/*
 * Binds the row views of a LightSpinnerAdapter.ViewHolder by id: the constructor looks up the name
 * text and the light status image in the inflated row, and unbind clears both fields again.
 */
package com.renterex.autohue.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renterex.autohue.R;

public class LightSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LightSpinnerAdapter.ViewHolder target;

  public LightSpinnerAdapter$ViewHolder_ViewBinding(LightSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.lightStatus = Utils.findRequiredViewAsType(source, R.id.light_status, "field 'lightStatus'", ImageView.class);
  }

  @Override
  public void unbind() {
    LightSpinnerAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.lightStatus = null;
  }
}
