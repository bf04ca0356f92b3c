package com.dalvevex.arbstandard;

import android.app.Activity;
import android.widget.BaseAdapter;

public abstract class ArbBaseAdapter extends BaseAdapter {

    // A row was drawn (the list is in use): counts as user activity of the screen.
    public void refreshSystem(Activity act) {
        if (act != null)
            act.onUserInteraction();
    }
}
