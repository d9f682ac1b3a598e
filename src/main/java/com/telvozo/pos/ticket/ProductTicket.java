/*
 * Immutable product of a ticket line, holding its ID, name and count. It has no equals or
 * hashCode, so two objects with equal fields are different keys in TicketLineInfo's maps.
 */
package com.telvozo.pos.ticket;

/** One product that makes up a line of the ticket. */
public class ProductTicket {

    private final int id;
    private final String nameProduct;
    private final int numberProduct;

    public ProductTicket(int id, String nameProduct, int numberProduct) {
        this.id = id;
        this.nameProduct = nameProduct;
        this.numberProduct = numberProduct;
    }

    public int getId() {
        return id;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public int getNumberProduct() {
        return numberProduct;
    }
}
