package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbMaterials;

/**
 * The app's name for ArbDbMaterials: prices, costs and stock of materials.
 */
public class Materials extends ArbDbMaterials {
}
