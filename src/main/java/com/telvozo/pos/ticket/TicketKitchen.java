package com.telvozo.pos.ticket;

import com.telvozo.data.loader.SerializerRead;

import java.util.List;

/** An order on the kitchen screen, a row of TICKETS_KITCHEN. */
public class TicketKitchen {

    private int id;
    private double total;
    private int numTable;
    private List<LineKitchen> lines;

    /** Reads the columns ID, TOTAL, TYPE_ORDER, CREATED, CAISSE, NUM_ORDER, NUM_TABLE, ... in that order. */
    public static SerializerRead getSerializerRead() {
        // Reads ID, TOTAL and NUM_TABLE by position; lines stay null until setLines.
        return rs -> {
            TicketKitchen ticket = new TicketKitchen();
            ticket.id = rs.getInt(1);
            ticket.total = rs.getDouble(2);
            ticket.numTable = rs.getInt(7);
            return ticket;
        };
    }

    public int getId() {
        return id;
    }

    public double getTotal() {
        return total;
    }

    public int getNumTable() {
        return numTable;
    }

    public List<LineKitchen> getLines() {
        return lines;
    }

    public void setLines(List<LineKitchen> lines) {
        this.lines = lines;
    }
}
