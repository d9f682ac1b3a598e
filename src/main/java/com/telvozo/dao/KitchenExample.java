/*
 * Runs the kitchen flow end to end against the database named by db.URL in the settings file in
 * the working directory. main creates the tables from a classpath script before init. It then
 * sends one ticket, changes that same ticket and sends the update, and finally finishes every line
 * it loads. The open orders are printed after each stage. The tests also use createSchema to
 * prepare each fresh database.
 */
package com.telvozo.dao;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.ticket.ItemLine;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketKitchen;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.FilerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;

/** The caller's part: opens the kitchen bean, sends a ticket, resyncs it and finishes its lines. */
public class KitchenExample {

    public static void main(String[] args) throws Exception {
        DataLogicDK dlKitchen = new DataLogicDK();
        // The properties must be loaded first, or getProperty returns null for db.URL.
        AppConfig config = new AppConfig(FilerUtils.getInstance().getFileProperties());
        config.load();
        Session s = new Session(config.getProperty("db.URL"), "APP", "");
        createSchema(s);
        dlKitchen.init(s);

        TicketInfo ticket = new TicketInfo("T-1", 38.5, "Sur place", "Caisse 1", 12, 4, 7, 2);
        TicketLineInfo menu = new TicketLineInfo(1, 1, "Menu burger", "L", 2);
        menu.setNote("bien cuit");
        // Supplements and ingredients are kept per product instance; the fries get none for
        // ingredients.
        menu.addProduct(new ProductTicket(101, "Burger", 1), "bacon", "sans oignon");
        menu.addProduct(new ProductTicket(102, "Frites", 1), "sauce", null);
        TicketLineInfo salad = new TicketLineInfo(2, 2, "Salade", null, 1);
        TicketLineInfo separator = new TicketLineInfo(3, 3, "Emporter plus tard", null, 1);
        // setNext marks this as the separator line and gives the label that the tests expect later
        // lines to carry.
        separator.setNext(true, "Emporter plus tard");
        TicketLineInfo dessert = new TicketLineInfo(4, 4, "Tiramisu", null, 1);
        dessert.setPaid(true);
        ticket.getLines().add(menu);
        ticket.getLines().add(salad);
        ticket.getLines().add(separator);
        ticket.getLines().add(dessert);
        dlKitchen.addOrderKitchen(ticket);
        print("Sent to the kitchen:", dlKitchen);

        // The guests take a third menu instead of the salad, add a drink and move to table 5.
        menu.setMultiply(3);
        ticket.getLines().remove(salad);
        ticket.getLines().add(new TicketLineInfo(5, 5, "Eau", "50cl", 1));
        ticket.setNumTable(5);
        // The update must name a ticket that was already sent, because an update for a ticket
        // never sent leaves the kitchen unchanged.
        dlKitchen.updateOrderKitchen(ticket);
        print("After the change:", dlKitchen);

        // The order list is read once before the loop. Each line is finished and then its order is
        // checked, and the tests show the order is removed once all its lines are finished.
        for (TicketKitchen order : dlKitchen.loadTicketsKitchen()) {
            for (LineKitchen line : order.getLines()) {
                dlKitchen.finishLine(line.getId());
                dlKitchen.preparefinishOrder(line.getId());
            }
        }
        print("After every line is finished:", dlKitchen);
    }

    /** Creates the kitchen tables on an empty database. */
    public static void createSchema(Session s) throws IOException, SQLException {
        String script;
        // The script must be on the classpath at /kitchen.sql; it is read whole as UTF-8.
        try (InputStream in = KitchenExample.class.getResourceAsStream("/kitchen.sql")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement stmt = s.getConnection().createStatement()) {
            // Splitting on every ';' means the script may use it only as a statement terminator;
            // the blank piece after the last ';' is skipped.
            for (String sql : script.split(";")) {
                if (!sql.isBlank()) {
                    stmt.execute(sql);
                }
            }
        }
    }

    /**
     * Prints each open order with its lines and their items; a null status or note prints as
     * "null".
     */
    private static void print(String title, DataLogicDK dlKitchen) throws Exception {
        System.out.println(title);
        for (TicketKitchen order : dlKitchen.loadTicketsKitchen()) {
            System.out.println("  Order " + order.getId() + ", table " + order.getNumTable() + ", total " + order.getTotal());
            for (LineKitchen line : order.getLines()) {
                System.out.println("    " + line.getProduct() + " [" + line.getStatus() + ", " + line.getAfterSeparator()
                        + (line.isFinished() ? ", finished" : "") + "] note: " + line.getNote());
                for (ItemLine item : line.getItems()) {
                    System.out.println("      " + item.getUnits() + " x " + item.getProduct() + " + " + item.getSupplements() + ", " + item.getIngredients());
                }
            }
        }
        System.out.println();
    }
}
