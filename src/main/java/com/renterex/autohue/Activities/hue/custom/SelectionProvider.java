/*
 * Lets callers read and replace a selection as a list of string ids without knowing which list
 * holds it.
 */
package com.renterex.autohue.Activities.hue.custom;

import java.util.List;

public interface SelectionProvider {
    List<String> getSelectedIds();
    void setSelectedIds(List<String> selectedIds);
}
