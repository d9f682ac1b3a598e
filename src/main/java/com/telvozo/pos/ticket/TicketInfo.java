/*
 * Holds the till data of a ticket and its lines in their order. Only the table number and the line
 * list can change after construction. The line list is handed out live, so callers add and remove
 * lines through getLines().
 */
package com.telvozo.pos.ticket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A ticket of the till, as it is handed to the kitchen. */
public class TicketInfo {

    private final String id;
    private final double total;
    private final String type;
    private final String caisse;
    private final int numero_order;
    private int numTable;
    private final int bipper;
    private final int couverts;
    /**
     * Taken when the object is built, not when it is sent.
     */
    private final Date date = new Date();
    private final List<TicketLineInfo> lines = new ArrayList<>();

    public TicketInfo(String id, double total, String type, String caisse, int numero_order, int numTable, int bipper, int couverts) {
        this.id = id;
        this.total = total;
        this.type = type;
        this.caisse = caisse;
        this.numero_order = numero_order;
        this.numTable = numTable;
        this.bipper = bipper;
        this.couverts = couverts;
    }

    public String getId() {
        return id;
    }

    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public double getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public String getCaisse() {
        return caisse;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public int getNumTable() {
        return numTable;
    }

    /**
     * The only header field that can change, so a table move reaches the kitchen by sending the
     * same ticket again through updateOrderKitchen.
     */
    public void setNumTable(int numTable) {
        this.numTable = numTable;
    }

    public int getBipper() {
        return bipper;
    }

    public int getCouverts() {
        return couverts;
    }

    public Date getDate() {
        return date;
    }
}
