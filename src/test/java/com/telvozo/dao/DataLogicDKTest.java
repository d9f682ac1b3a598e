/*
 * Tests the kitchen bean DataLogicDK against Derby in-memory databases, one fresh database per
 * test. Most tests open the bean through open(), which builds it from a settings file pointing at
 * that database. It then inits the bean on a session whose tables come from
 * KitchenExample.createSchema. Each test sends tickets built by the helpers, reads the open orders
 * back with loadTicketsKitchen, and checks the stored rows, statuses, totals and table numbers.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.ticket.ItemLine;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketKitchen;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.FilerUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class DataLogicDKTest {

    /**
     * Shared by all instances; JUnit 4 builds a new instance for each test, so each test takes the
     * next number and gets its own database.
     */
    private static int databases;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * "memory:" keeps the database in RAM, and create=true makes Derby create it on the first
     * connection, named test1, test2 and so on.
     */
    private final String url = "jdbc:derby:memory:test" + (++databases) + ";create=true";

    /**
     * Writes a one-line properties file with db.URL set to this test's database and returns the
     * config without loading it.
     */
    private AppConfig config() throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), "db.URL=" + url);
        return new AppConfig(file);
    }

    /**
     * With schema false the database stays empty, so any kitchen statement fails.
     */
    private Session session(boolean schema) throws Exception {
        Session s = new Session(url, "APP", "");
        if (schema) {
            KitchenExample.createSchema(s);
        }
        return s;
    }

    private DataLogicDK open() throws Exception {
        DataLogicDK dk = new DataLogicDK(config());
        dk.init(session(true));
        return dk;
    }

    /**
     * The total 24.456 has three decimals so that the stored total shows its rounding. Order
     * number 1, bipper 0 and two covers are fixed, and the lines keep the given order.
     */
    private static TicketInfo ticket(String id, int table, TicketLineInfo... lines) {
        TicketInfo ticket = new TicketInfo(id, 24.456, "Sur place", "Caisse 1", 1, table, 0, 2);
        ticket.getLines().addAll(Arrays.asList(lines));
        return ticket;
    }

    private static TicketLineInfo line(int id, String product, double units) {
        return new TicketLineInfo(id, id, product, null, units);
    }

    /**
     * A separator line, marked by setNext(true) with the label that the lines after it are
     * expected to carry.
     */
    private static TicketLineInfo separator(int id) {
        TicketLineInfo line = line(id, "Emporter plus tard", 1);
        line.setNext(true, "Emporter plus tard");
        return line;
    }

    private static List<LineKitchen> onlyOrderLines(DataLogicDK dk) throws BasicException {
        List<TicketKitchen> orders = dk.loadTicketsKitchen();
        assertEquals(1, orders.size());
        return orders.get(0).getLines();
    }

    /**
     * Reads db.URL from telvozo.properties in the working directory, as KitchenExample does, so
     * that file must exist there.
     */
    @Test
    public void opensFromTheSettingsFile() throws Exception {
        DataLogicDK dk = new DataLogicDK();
        AppConfig settings = new AppConfig(FilerUtils.getInstance().getFileProperties());
        settings.load();
        Session s = new Session(settings.getProperty("db.URL"), "APP", "");
        KitchenExample.createSchema(s);
        dk.init(s);
        dk.addOrderKitchen(ticket("T-1", 4, line(1, "Salade", 1)));
        assertEquals("Salade", onlyOrderLines(dk).get(0).getProduct());
    }

    /**
     * A bean built with a null config still inits, but loading orders fails with BasicException.
     */
    @Test
    public void nullConfigLeavesTheQueriesFailing() throws Exception {
        DataLogicDK dk = new DataLogicDK(null);
        dk.init(session(true));
        assertThrows(BasicException.class, dk::loadTicketsKitchen);
    }

    /**
     * Both beans share session s, so the order written by the bean built from URL, user and
     * password is visible to the bean built from the settings file.
     */
    @Test
    public void rawConnectionSendsOrdersButCannotLoadThem() throws Exception {
        Session s = session(true);
        DataLogicDK raw = new DataLogicDK(url, "APP", "");
        raw.init(s);
        raw.addOrderKitchen(ticket("T-1", 4, line(1, "Salade", 1)));
        assertThrows(BasicException.class, raw::loadTicketsKitchen);
        DataLogicDK reader = new DataLogicDK(config());
        reader.init(s);
        assertEquals("Salade", onlyOrderLines(reader).get(0).getProduct());
    }

    @Test
    public void addOrderKitchenStoresOneRowPerUnitWithItsProducts() throws Exception {
        DataLogicDK dk = open();
        TicketLineInfo menu = line(1, "Menu", 2);
        menu.addProduct(new ProductTicket(101, "Burger", 1), "bacon", "sans oignon");
        menu.addProduct(new ProductTicket(102, "Frites", 1), null, null);
        dk.addOrderKitchen(ticket("T-1", 4, menu));

        // 24.456 rounds to 24.46, and the delta of 0 requires exactly that double.
        assertEquals(24.46, dk.loadTicketsKitchen().get(0).getTotal(), 0);
        List<LineKitchen> lines = onlyOrderLines(dk);
        // The menu of 2 units gives 2 rows, each carrying both products; new rows have a null
        // status.
        assertEquals(2, lines.size());
        for (LineKitchen line : lines) {
            assertNull(line.getStatus());
            assertEquals(2, line.getItems().size());
            ItemLine burger = line.getItems().get(0);
            assertEquals("bacon", burger.getSupplements());
            assertEquals("sans oignon", burger.getIngredients());
        }
        // The statement field is closed after the send, and again after a ticket with no lines.
        assertTrue(dk.pstmt.isClosed());
        dk.addOrderKitchen(ticket("T-2", 5));
        assertTrue(dk.pstmt.isClosed());
    }

    @Test
    public void emporterPlusTardIsLeftOutAndLaterLinesComeAfterTheSeparator() throws Exception {
        DataLogicDK dk = open();
        // Salade comes before the separator, Tiramisu after it, and the separator itself gets no
        // row. Café is appended after the separator on update, so it carries the label too, giving
        // 3 rows.
        TicketInfo ticket = ticket("T-1", 4, line(1, "Salade", 1), separator(2), line(3, "Tiramisu", 1));
        dk.addOrderKitchen(ticket);
        ticket.getLines().add(line(4, "Café", 1));
        dk.updateOrderKitchen(ticket);

        List<LineKitchen> lines = onlyOrderLines(dk);
        assertEquals(3, lines.size());
        assertEquals("Not Separated", lines.get(0).getAfterSeparator());
        assertEquals("Emporter plus tard", lines.get(1).getAfterSeparator());
        assertEquals("Café", lines.get(2).getProduct());
        assertEquals("Emporter plus tard", lines.get(2).getAfterSeparator());
        // the lines sent first count only the lines that are not "next"
        assertEquals(2, lines.get(0).getLinesSize());
    }

    /**
     * The menu goes from 1 to 3 units. Its first row keeps a null status but takes the new note
     * and supplement, and 3 − 1 = 2 new rows come with "Modifié". The removed salad stays with
     * "Annulé" and the new water comes with "Modifié", giving 5 rows in that order.
     */
    @Test
    public void updateOrderKitchenCancelsAddsAndUpdatesLines() throws Exception {
        DataLogicDK dk = open();
        TicketLineInfo menu = line(1, "Menu", 1);
        TicketLineInfo salad = line(2, "Salade", 1);
        TicketInfo ticket = ticket("T-1", 4, menu, salad);
        dk.addOrderKitchen(ticket);

        menu.setMultiply(3);
        menu.setNote("sans sel");
        menu.setSupplement("cheddar");
        ticket.getLines().remove(salad);
        ticket.getLines().add(line(3, "Eau", 1));
        ticket.setNumTable(9);
        dk.updateOrderKitchen(ticket);

        assertEquals(9, dk.loadTicketsKitchen().get(0).getNumTable());
        List<LineKitchen> lines = onlyOrderLines(dk);
        assertEquals(5, lines.size());
        String[] products = {"Menu", "Salade", "Menu", "Menu", "Eau"};
        String[] statuses = {null, "Annulé", "Modifié", "Modifié", "Modifié"};
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(products[i], lines.get(i).getProduct());
            assertEquals(statuses[i], lines.get(i).getStatus());
        }
        assertEquals("sans sel", lines.get(0).getNote());
        assertEquals("cheddar", lines.get(0).getSupplements());
    }

    /**
     * An update for a ticket never sent creates no order.
     */
    @Test
    public void updateOrderKitchenIgnoresATicketNeverSent() throws Exception {
        DataLogicDK dk = open();
        dk.updateOrderKitchen(ticket("T-1", 4, line(1, "Salade", 1)));
        assertTrue(dk.loadTicketsKitchen().isEmpty());
    }

    @Test
    public void loadTicketsKitchenListsOpenOrdersOldestFirst() throws Exception {
        DataLogicDK dk = open();
        dk.addOrderKitchen(ticket("T-1", 4, line(1, "Salade", 1)));
        // The pause gives the second ticket a later creation time, so the expected order does not
        // rest on a tie.
        Thread.sleep(10);
        dk.addOrderKitchen(ticket("T-2", 5, line(2, "Eau", 2)));

        List<TicketKitchen> orders = dk.loadTicketsKitchen();
        assertEquals(2, orders.size());
        assertEquals(4, orders.get(0).getNumTable());
        assertEquals(2, orders.get(1).getLines().size());
    }

    /**
     * With two lines, finishing one leaves the order open with that line marked finished.
     * Finishing the second line removes the order from the list.
     */
    @Test
    public void theOrderClosesOnlyWhenAllItsLinesAreFinished() throws Exception {
        DataLogicDK dk = open();
        dk.addOrderKitchen(ticket("T-1", 4, line(1, "Salade", 1), line(2, "Eau", 1)));
        List<LineKitchen> lines = onlyOrderLines(dk);

        dk.finishLine(lines.get(0).getId());
        dk.preparefinishOrder(lines.get(0).getId());
        assertTrue(onlyOrderLines(dk).get(0).isFinished());

        dk.finishLine(lines.get(1).getId());
        dk.preparefinishOrder(lines.get(1).getId());
        assertTrue(dk.loadTicketsKitchen().isEmpty());
    }

    @Test
    public void cancelOrderRemovesItFromTheKitchenScreen() throws Exception {
        DataLogicDK dk = open();
        dk.addOrderKitchen(ticket("T-1", 4, line(1, "Salade", 1)));
        dk.addOrderKitchen(ticket("T-2", 5, line(2, "Eau", 1)));
        // The oldest order, T-1 on table 4, is cancelled; only T-2 on table 5 stays open.
        dk.cancelOrder(dk.loadTicketsKitchen().get(0).getId());

        List<TicketKitchen> orders = dk.loadTicketsKitchen();
        assertEquals(1, orders.size());
        assertEquals(5, orders.get(0).getNumTable());
    }

    @Test
    public void updateItemsLineChangesTheProductOfTheLine() throws Exception {
        DataLogicDK dk = open();
        TicketLineInfo menu = line(1, "Menu", 1);
        menu.addProduct(new ProductTicket(101, "Burger", 1), "bacon", null);
        TicketLineInfo other = line(2, "Menu", 1);
        other.addProduct(new ProductTicket(101, "Burger", 1), "bacon", null);
        dk.addOrderKitchen(ticket("T-1", 4, menu, other));

        ProductTicket burger = new ProductTicket(101, "Burger", 2);
        TicketLineInfo changed = line(1, "Menu", 1);
        changed.addProduct(burger, "cheddar", "sans oignon");
        dk.updateItemsLine(burger, changed);

        List<LineKitchen> lines = onlyOrderLines(dk);
        ItemLine item = lines.get(0).getItems().get(0);
        assertEquals(2, item.getUnits(), 0);
        assertEquals("cheddar", item.getSupplements());
        assertEquals("bacon", lines.get(1).getItems().get(0).getSupplements());
    }

    @Test
    public void aFailingStatementSurfacesAsBasicException() throws Exception {
        DataLogicDK dk = new DataLogicDK(config());
        dk.init(session(false));
        // No tables exist, so the statement fails and its SQLException becomes the cause of the
        // BasicException.
        BasicException e = assertThrows(BasicException.class, () -> dk.finishLine(1));
        assertTrue(e.getCause() instanceof SQLException);
    }
}
