package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

/** A product of a kitchen line, a row of ITEMS_LINE. */
public class ItemLine {

    private String product;
    private double units;
    private String supplements;
    private String ingredients;

    /** Reads the columns ID, LINE, PRODUCT, UNITS, SIZE_PRODUCT, SUPPLEMENTS, INGREDIENTS, ID_PRODUCT in that order. */
    public static SerializerRead getSerializerRead() {
        // Columns are read by position, so the SELECT must keep the order above; ID, LINE,
        // SIZE_PRODUCT and ID_PRODUCT are not kept, and a NULL UNITS reads as 0.
        return rs -> {
            ItemLine item = new ItemLine();
            item.product = rs.getString(3);
            item.units = rs.getDouble(4);
            item.supplements = rs.getString(6);
            item.ingredients = rs.getString(7);
            return item;
        };
    }

    public String getProduct() {
        return product;
    }

    public double getUnits() {
        return units;
    }

    public String getSupplements() {
        return supplements;
    }

    public String getIngredients() {
        return ingredients;
    }
}
