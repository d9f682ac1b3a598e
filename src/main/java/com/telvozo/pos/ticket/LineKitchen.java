package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

import java.util.List;

/** One unit of a ticket line on the kitchen screen, a row of LINES_KITCHEN. */
public class LineKitchen {

    private int id;
    private int ticket;
    private String product;
    private String note;
    private boolean finished;
    private String supplements;
    private int id_line_source;
    private String status;
    private int linesSize;
    private String afterSeparator;
    private List<ItemLine> items;

    /**
     * Reads the columns ID, TICKET, PRODUCT, UNITS, NOTE, SIZE_PRODUCT, FINISHED, SUPPLEMENTS,
     * INGREDIENTS, ID_LINE, STATUS, PAID, NUMLINE, LINES_SIZE, AFTER_SEPARATOR in that order.
     */
    public static SerializerRead getSerializerRead() {
        // Positions must match the column order above; UNITS, SIZE_PRODUCT, INGREDIENTS, PAID and
        // NUMLINE are skipped.
        return rs -> {
            LineKitchen line = new LineKitchen();
            line.id = rs.getInt(1);
            line.ticket = rs.getInt(2);
            line.product = rs.getString(3);
            line.note = rs.getString(5);
            // Only 1 counts as finished; any other number, or SQL NULL, which getInt reads as 0,
            // gives false.
            line.finished = rs.getInt(7) == 1;
            line.supplements = rs.getString(8);
            // A NULL ID_LINE or LINES_SIZE reads as 0.
            line.id_line_source = rs.getInt(10);
            line.status = rs.getString(11);
            line.linesSize = rs.getInt(14);
            line.afterSeparator = rs.getString(15);
            return line;
        };
    }

    public int getId() {
        return id;
    }

    public int getTicket() {
        return ticket;
    }

    public String getProduct() {
        return product;
    }

    public String getNote() {
        return note;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getSupplements() {
        return supplements;
    }

    /** The ID of the ticket line this row was made from. */
    public int getId_line_source() {
        return id_line_source;
    }

    public String getStatus() {
        return status;
    }

    public int getLinesSize() {
        return linesSize;
    }

    public String getAfterSeparator() {
        return afterSeparator;
    }

    /**
     * Null until setItems is called; the reader never fills it.
     */
    public List<ItemLine> getItems() {
        return items;
    }

    public void setItems(List<ItemLine> items) {
        this.items = items;
    }
}
