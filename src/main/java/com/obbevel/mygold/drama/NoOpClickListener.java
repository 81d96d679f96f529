/*
 * A click listener whose onClick ignores every click.
 */
package com.obbevel.mygold.drama;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {

    }
}
