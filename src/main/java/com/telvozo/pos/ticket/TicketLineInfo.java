/*
 * Describes one ordered line: its name, size, unit count, note, supplement, ingredients, and its
 * paid and separator flags. It also holds the products the line is made of. Each product passed to
 * addProduct goes into the list and into two maps that keep the supplements and ingredients chosen
 * for it. The maps are keyed by the ProductTicket object itself, which has no equals or hashCode,
 * so a lookup needs the very instance that was added.
 */
package com.telvozo.pos.ticket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A line of the ticket: a product ordered getMultiply() times, with the products it is made of. */
public class TicketLineInfo {

    private final int id;
    private final int numLine;
    private final String productName;
    private final String sizeProduct;
    /**
     * Unit count, the one quantity that can change. The tests store one kitchen row per unit, so
     * going from 1 to 3 adds two rows.
     */
    private double multiply;
    private String note;
    private String supplement;
    private String ingredients;
    private boolean paid;
    /**
     * Set only together with nextRetourn through setNext; the tests build separator lines with it.
     */
    private boolean next;
    private String nextRetourn;
    private final List<ProductTicket> listProducts = new ArrayList<>();
    private final Map<ProductTicket, String> itemSupplements = new HashMap<>();
    private final Map<ProductTicket, String> itemIngredients = new HashMap<>();

    public TicketLineInfo(int id, int numLine, String productName, String sizeProduct, double multiply) {
        this.id = id;
        this.numLine = numLine;
        this.productName = productName;
        this.sizeProduct = sizeProduct;
        this.multiply = multiply;
    }

    public int getID() {
        return id;
    }

    public int getNumLine() {
        return numLine;
    }

    public String getProductName() {
        return productName;
    }

    public String getSizeProduct() {
        return sizeProduct;
    }

    public double getMultiply() {
        return multiply;
    }

    public void setMultiply(double multiply) {
        this.multiply = multiply;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSupplement() {
        return supplement;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isNext() {
        return next;
    }

    public String getNextRetourn() {
        return nextRetourn;
    }

    public void setNext(boolean next, String nextRetourn) {
        this.next = next;
        this.nextRetourn = nextRetourn;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }

    /** Adds a product to the line with the supplements and ingredients chosen for it, or null. */
    public void addProduct(ProductTicket product, String supplement, String ingredients) {
        // Adding the same instance twice lists it twice but keeps only the last supplement and
        // ingredients in the maps.
        listProducts.add(product);
        itemSupplements.put(product, supplement);
        itemIngredients.put(product, ingredients);
    }

    /**
     * Returns null both for a product added with no supplement and for one never added, such as a
     * new ProductTicket with the same fields.
     */
    public String getItemSupplement(ProductTicket product) {
        return itemSupplements.get(product);
    }

    public String getItemIngredients(ProductTicket product) {
        return itemIngredients.get(product);
    }
}
