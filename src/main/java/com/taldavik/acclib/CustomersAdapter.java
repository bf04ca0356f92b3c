package com.taldavik.acclib;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;

/**
 * Customers as boxes; the rows come from the SELECT as ArbDbBoxAdapter reads them.
 */
public class CustomersAdapter extends ArbDbBoxAdapter {

    public CustomersAdapter() {
        super();
    }
}
