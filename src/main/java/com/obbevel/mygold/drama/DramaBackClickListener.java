package com.obbevel.mygold.drama;

import android.view.View;

/**
 * Back button listener of the embedded drama widget. The feed hides that button, so a click has
 * nothing to do.
 */
public class DramaBackClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
