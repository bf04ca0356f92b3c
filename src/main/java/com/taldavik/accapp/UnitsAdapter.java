/*
 * Loads up to five selling units of one material from the Materials table and feeds them to a list
 * view as selectable rows. The constructor runs one query keyed by the material GUID and picks the
 * price source from PriceName. It then packs each named unit into the row array in unit order, so
 * row positions have no gaps while each row keeps its database unit index in id. rowDef marks the
 * default unit, and getView paints that position blue. The get* accessors read the array by
 * position and return neutral values for positions past its end.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class UnitsAdapter extends BaseAdapter
{


    /**
     * Supplies the layout inflater used by getView.
     */
    private ArbDbStyleActivity act;
    /**
     * Holds the first unit whenever a material was found, plus each further unit that has a name;
     * its length equals the unit count worked out in the constructor.
     */
    public TListRow[] row;
    /**
     * Number of filled rows; stays 0 when the constructor returns early or throws before its last
     * step.
     */
    public int rowCount = 0;
    /**
     * Position of the default unit as read from DefUnit; reset to 0 when it is not below the unit
     * count.
     */
    public int rowDef  = 0;


    /**
     * PriceName picks where prices come from: "0" for none, "LAST", "LASTCUSTOM", or a column base
     * name. custGUID is read only for LASTCUSTOM. Any exception is logged under its code and
     * leaves whatever row state was already set.
     */
    public UnitsAdapter( ArbDbStyleActivity Aact, String parentGUID, String PriceName, String custGUID)
    {
        try
        {
            String sql = "";
            ArbDbCursor csr = null;
            int countUnits = 0;
            double priceUnit2  = 0;
            double priceUnit3  = 0;
            double priceUnit4  = 0;
            double priceUnit5  = 0;
            double priceUnit1 = 0;
            double unit2fact  = 0;
            double unit3fact  = 0;
            double unit4fact  = 0;
            double unit5fact  = 0;
            String unity      = "";
            String unit2      = "";
            String unit3      = "";
            String unit4      = "";
            String unit5      = "";
            String barcode1   = "";
            String barcode2   = "";
            String barcode3   = "";
            String barcode4   = "";
            String barcode5   = "";

            act = Aact;
            // For the fixed GUID compared here no query runs, row stays null and rowCount stays 0.
            if (parentGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                rowCount = 0;
                return;
            }
            // "0" selects literal zeros for all five prices, so every unit is priced 0.
            if (PriceName.equals("0"))
            {
                sql = " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, "
                        + " 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
            }
            else
            {
                // PriceName is used as a column base, and the later units append the digits 2 to
                // 5, e.g. base Retail reads Retail, Retail2 up to Retail5. For LAST and LASTCUSTOM
                // these columns are still selected and are then overwritten below.
                sql = " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, "
                        + PriceName + " as Price1, " + PriceName + "2 as Price2, " + PriceName + "3 as Price3, " + PriceName + "4 as Price4, " + PriceName + "5 as Price5 ";
            }
            sql = sql + " , Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials ";
            // Apostrophes are doubled so the GUID stays inside its SQL string literal.
            sql = sql + " where GUID = '" + parentGUID.replace("'", "''") + "' ";
            try
            {
                csr = Global.conSync().rawQuery(sql);
                // Only the first matching row is read.
                csr.moveToFirst();

                if(!csr.isAfterLast())
                {
                    rowDef = csr.getInt("DefUnit");
                    unity = csr.getStr("Unity");
                    unit2 = csr.getStr("Unit2");
                    unit3 = csr.getStr("Unit3");
                    unit4 = csr.getStr("Unit4");
                    unit5 = csr.getStr("Unit5");
                    unit2fact = csr.getDouble("Unit2Fact");
                    unit3fact = csr.getDouble("Unit3Fact");
                    unit4fact = csr.getDouble("Unit4Fact");
                    unit5fact = csr.getDouble("Unit5Fact");
                    priceUnit1 = csr.getDouble("Price1");
                    priceUnit2 = csr.getDouble("Price2");
                    priceUnit3 = csr.getDouble("Price3");
                    priceUnit4 = csr.getDouble("Price4");
                    priceUnit5 = csr.getDouble("Price5");

                    barcode1 = csr.getStr("Barcode");
                    barcode2 = csr.getStr("Barcode2");
                    barcode3 = csr.getStr("Barcode3");
                    barcode4 = csr.getStr("Barcode4");
                    barcode5 = csr.getStr("Barcode5");

                    // The base unit is priced from its last purchase cost, and each other unit is
                    // scaled by its factor: a cost of 2.5 with Unit2Fact 12 gives 30 for unit 2.
                    // The match ignores case.
                    if (PriceName.toUpperCase().equals("LAST"))
                    {
                        priceUnit1 = Materials.getCostLastPurchase(parentGUID, false, "", "");
                        Global.addMes("LAST" + Double.toString(priceUnit1));
                        priceUnit2 = priceUnit1 * unit2fact;
                        priceUnit3 = priceUnit1 * unit3fact;
                        priceUnit4 = priceUnit1 * unit4fact;
                        priceUnit5 = priceUnit1 * unit5fact;
                    }
                    // Needs a customer other than the fixed GUID; otherwise the column prices read
                    // above are kept. Unit indexes 0 to 4 are passed to getLastCustSales.
                    if (PriceName.toUpperCase().equals("LASTCUSTOM") && (!custGUID.equals("00000000-0000-0000-0000-000000000000")))
                    {
                        priceUnit1 = Materials.getLastCustSales(parentGUID, 0, custGUID);
                        priceUnit2 = Materials.getLastCustSales(parentGUID, 1, custGUID);
                        priceUnit3 = Materials.getLastCustSales(parentGUID, 2, custGUID);
                        priceUnit4 = Materials.getLastCustSales(parentGUID, 3, custGUID);
                        priceUnit5 = Materials.getLastCustSales(parentGUID, 4, custGUID);
                        Global.addMes("LastCustom" + Double.toString(priceUnit1));
                        // fall back to the consumer price where the customer has no previous sale
                            if (priceUnit1 == 0)
                                priceUnit1 = csr.getDouble("ConsumerHold");

                            if (priceUnit2 == 0)
                                priceUnit2 = csr.getDouble("Consumer2Hold");

                            if (priceUnit3 == 0)
                                priceUnit3 = csr.getDouble("Consumer3Hold");

                            if (priceUnit4 == 0)
                                priceUnit4 = csr.getDouble("Consumer4Hold");

                            if (priceUnit5 == 0)
                                priceUnit5 = csr.getDouble("Consumer5Hold");
                    }
                    // The first unit always counts, so a named Unit2 gives 2, and each further
                    // named unit adds one. Units 3 to 5 also count when Unit2 is empty: if only
                    // Unit3 is named, the count is 2.
                    if (!unit2.equals(""))
                        countUnits=2;
                    else
                        countUnits=1;
                    if (!unit3.equals(""))
                        countUnits++;
                    if (!unit4.equals(""))
                        countUnits++;
                    if (!unit5.equals(""))
                        countUnits++;
                }
                else
                {
                    // No matching material: everything is cleared and countUnits stays 0, so an
                    // empty array is built below.
                    priceUnit1 = 0;
                    priceUnit2 = 0;
                    priceUnit3 = 0;
                    priceUnit4 = 0;
                    priceUnit5 = 0;
                    unit2fact  = 0;
                    unit3fact  = 0;
                    unit4fact  = 0;
                    unit5fact  = 0;
                    unit2      = "";
                    unit3      = "";
                    unit4      = "";
                    unit5      = "";
                    unity      = "";
                    barcode1   = "";
                    barcode2   = "";
                    barcode3   = "";
                    barcode4   = "";
                    barcode5   = "";

                }
            }
            finally
            {
                // The cursor is closed on every path, including when a column read throws.
                if (csr!=null)
                    csr.close();
            }



            // A DefUnit at or beyond the built rows would highlight nothing, so the first row
            // becomes the default instead.
            if (rowDef >= countUnits)
                rowDef = 0;

            // Allocated before the zero check, so when no material matched, row is an empty array
            // rather than null.
            row = new TListRow[countUnits];
            if (countUnits == 0)
            {
                rowCount = 0;
                return;
            }
            int pos = 0;

            // The first row is always built with id 0 and factor 1, because the other factors are
            // relative to it. An unnamed first unit gets the localized first-unit label only when
            // other units exist; otherwise its name is empty.
            if (!unity.equals(""))
            {
                row[pos] = new TListRow();
                row[pos].name = unity;
                row[pos].id = 0;
                row[pos].fact = 1;
                row[pos].price = priceUnit1;
                row[pos].barcode = barcode1;
            }
            else
            {
                row[pos] = new TListRow();
                if( countUnits > 1 )
                    row[pos].name = Global.getLang(R.string.first_unit);
                else
                    row[pos].name = "";
                row[pos].id = 0;
                row[pos].fact = 1;
                row[pos].price = priceUnit1;
                row[pos].barcode = barcode1;
            }


            // Each following unit takes the next free position, while id keeps its database index
            // 1 to 4. With Unit2 empty, Unit3 lands at position 1 with id 2.
            if (!unit2.equals(""))
            {
                pos++;
                row[pos] = new TListRow();
                row[pos].name = unit2;
                row[pos].id = 1;
                row[pos].fact = unit2fact;
                row[pos].price = priceUnit2;
                row[pos].barcode = barcode2;
            }

            if (!unit3.equals(""))
            {
                pos++;
                row[pos] = new TListRow();
                row[pos].name = unit3;
                row[pos].id = 2;
                row[pos].fact = unit3fact;
                row[pos].price = priceUnit3;
                row[pos].barcode = barcode3;
            }

            if (!unit4.equals(""))
            {
                pos++;
                row[pos] = new TListRow();
                row[pos].name = unit4;
                row[pos].id = 3;
                row[pos].fact = unit4fact;
                row[pos].price = priceUnit4;
                row[pos].barcode = barcode4;
            }

            if (!unit5.equals(""))
            {
                pos++;
                row[pos] = new TListRow();
                row[pos].name = unit5;
                row[pos].id = 4;
                row[pos].fact = unit5fact;
                row[pos].price = priceUnit5;
                row[pos].barcode = barcode5;
            }
            // pos is the last filled index, so rowCount ends equal to countUnits.
            rowCount = pos + 1;
        }
        catch(Exception e)
        {
            Global.addError("Acc494" , e);
        }

    }

    /**
     * One unit row: fact is the number of base units in this unit and price is the unit price. The
     * constructor never sets number.
     */
    public static class TListRow
    {
        public int number = 0;
        public String name = "";
        public String barcode = "";
        public int id = 0;
        public double fact = 0;
        public double price = 0;
    }

    /**
     * View holder kept in the row view's tag, so recycled views skip findViewById.
     */
    private class LayoutView
    {
        TextView textName;
        public void setTextColor(int color)
        {
            textName.setTextColor(color);
        }
    }

    public int getCountRow()
    {
        return rowCount;
    }

    /**
     * Same count as getCountRow, returned as a double.
     */
    public double getTotalRows()
    {
        return (double) rowCount;
    }

    public int getCount()
    {
        return rowCount;
    }

    /**
     * Positions past the end return 0; an exception is logged under Acc030 and also yields 0.
     */
    public double getPrice(int position)
    {
        try
        {
            if (position < row.length)
                return row[position].price;
        }
        catch(Exception e)
        {
            Global.addError("Acc030" , e);
        }
        return 0;
    }

    /**
     * Returns 0 when no row array exists and 1 for positions past its end, which matches the base
     * unit's factor.
     */
    public double getFact(int position)
    {
        try
        {
            if (row == null)
                return 0;
            if (position < row.length)
                return row[position].fact;
        }
        catch(Exception e)
        {
            Global.addError("Acc031" , e);
        }
        return 1;
    }

    public String getName(int position)
    {
        try
        {
            if (row == null)
                return "";
            if (position < row.length)
                return row[position].name;
        }
        catch(Exception e)
        {
            Global.addError("Acc032" , e);
        }
        return "";
    }

    /**
     * Returns the database unit index 0 to 4 of a row. This can differ from its position when
     * units were skipped.
     */
    public int getID(int position)
    {
        try
        {
            if (row == null)
                return 0;
            if (position < row.length)
                return row[position].id;
        }
        catch(Exception e)
        {
            Global.addError("Acc033" , e);
        }
        return 0;
    }

    /**
     * Returns the position itself; unit data is read through the accessors above.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Inflates box_units only when no view is recycled. It then sets the name and color on every
     * call, because a recycled view may still show another unit.
     */
    public View getView(int position, View contentView, ViewGroup parent)
    {
        try
        {
            LayoutView holder;
            if (contentView == null)
            {
                holder = new LayoutView();
                LayoutInflater inflater = act.getLayoutInflater();
                contentView = inflater.inflate(R.layout.box_units, null);
                holder.textName = contentView.findViewById(R.id.textName);
                Global.setSizeTextView(holder.textName);
                contentView.setTag(holder);
            }
            else
            {
                holder = (LayoutView) contentView.getTag();
            }
            // Positions beyond the array and empty entries show an empty name.
            if ((row.length > position) && (row[position] != null))
                holder.textName.setText(row[position].name);
            else
                holder.textName.setText("");
            // Only the default unit's position is blue; every other row is reset to black so
            // recycled views do not keep the highlight.
            if (rowDef == position)
                holder.setTextColor(Color.BLUE);
            else
                holder.setTextColor(Color.BLACK);
        }
        catch(Exception e)
        {
            Global.addError("Acc936" , e, "position: " + Integer.toString(position));
        }
        return contentView;
    }

    public void refresh()
    {
        try
        {
            // Makes the list call getView again so the rows are redrawn from row and rowDef.
            notifyDataSetChanged();
        }
        catch(Exception e)
        {
            Global.addError("Acc029" , e);
        }
    }

}
