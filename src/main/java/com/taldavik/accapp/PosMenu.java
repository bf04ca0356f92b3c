package com.taldavik.accapp;

/**
 * The catalogue of a POS pattern, opened from the POS menu (extra PatternsGUID): the touch POS
 * with the catalogue's box sizes, an add button on each material and a reduced menu. posMain
 * is the POS that opened it.
 */
public class PosMenu extends PosTouchBase {

    public static POS posMain = null;

    public PosMenu() {
        super();
        this.isMenuPos = true;
        this.groupCount = Setting.groupCountMenu;
        this.materialCount = Setting.materialCountMenu;
        this.isShowGroupsOneScreen = Setting.isShowGroupsOneScreenMenu;
    }
}
