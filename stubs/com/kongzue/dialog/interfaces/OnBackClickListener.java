// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): a back press on a dialog; true means handled, so the dialog stays.
package com.kongzue.dialog.interfaces;

public interface OnBackClickListener {
    boolean onBackClick();
}
