/*
 * Mirrors point-of-sale tickets into the kitchen tables TICKETS_KITCHEN, LINES_KITCHEN and
 * ITEMS_LINE, and reads open orders back with their rows and items. Inserts that need a generated
 * key run on the JDBC connection opened by the constructors. Reads and updates run as
 * PreparedSentence calls on the Session given to init, so init must be called before any of them.
 * addOrderKitchen writes a new order with one kitchen row per unit of each line.
 * updateOrderKitchen reconciles an order already sent: rows of removed lines get status Annulé,
 * rows of kept lines are overwritten, and missing units are added as Modifié.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerWriteInteger;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.SerializerWriteString;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.ItemLine;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketKitchen;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.NumericUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

public class DataLogicDK extends BeanFactoryDataSingle {

    /**
     * Session used by every PreparedSentence query; it is set only by init.
     */
    protected Session s;
    /**
     * Statement slot shared by addOrder and addLineKitchen. Each of them closes it in a finally
     * block, so it holds no usable statement between calls.
     */
    protected PreparedStatement pstmt;
    /**
     * JDBC connection opened by the constructors. It is used only for the two inserts that read
     * back generated keys.
     */
    protected Connection con;
    FilerUtils m_FilerUtils = FilerUtils.getInstance();
    /**
     * Created only by the first two constructors and initialised in init. Whether it exists also
     * decides if init builds the SELECT prefixes below.
     */
    private DataLogicSales m_dlSales = null;
    /**
     * SELECT column list for TICKETS_KITCHEN without a FROM clause; callers append the table and
     * their WHERE. Like requestLineKitchen, it is built only in init.
     */
    private String requestTicketKitchen;
    private String requestLineKitchen;

    /**
     * Loads settings from the properties file that FilerUtils supplies, then opens the connection
     * from them.
     */
    public DataLogicDK() throws SQLException {
        AppConfig config = new AppConfig(m_FilerUtils.getFileProperties());
        initializer(config);
        m_dlSales = new DataLogicSales();
    }

    /**
     * With a null config nothing is opened, and con and m_dlSales both stay null.
     */
    public DataLogicDK(AppConfig config) throws SQLException {
        if (config != null) {
            initializer(config);
            m_dlSales = new DataLogicSales();
        }

    }

    /**
     * Opens only the connection. m_dlSales stays null, so a later init stores the Session but
     * builds neither SELECT prefix.
     */
    public DataLogicDK(String db_url, String db_user, String db_password) throws SQLException {
        initConnection(db_url, db_user, db_password);
    }

    private void initConnection(String db_url, String db_user, String db_password) throws SQLException {
        con = DriverManager.getConnection(db_url, db_user, db_password);
    }

    /**
     * load must run before getProperty so that db.URL is read from the file; the user and password
     * are fixed here.
     */
    private void initializer(AppConfig config) throws SQLException {
        config.load();
        String db_url = config.getProperty("db.URL");

        initConnection(db_url, "APP", "<DB_PASSWORD>");
    }

    @Override
    public void init(Session s) {
        this.s = s;
        if (m_dlSales != null) {
            m_dlSales.init(s);
            requestLineKitchen = "SELECT ID, TICKET, PRODUCT, UNITS, NOTE, SIZE_PRODUCT, FINISHED, SUPPLEMENTS, INGREDIENTS, "
                    + AppLocal.SQLFunction + "(ID_LINE, -1) as ID_LINE, STATUS , PAID, NUMLINE, LINES_SIZE, AFTER_SEPARATOR ";
            requestTicketKitchen = "SELECT ID, TOTAL, TYPE_ORDER, CREATED, CAISSE, NUM_ORDER, NUM_TABLE, BIPPER, COUVERTS, FINISHED, DATE_ORDER, STATUS, ID_TICKET ";
        }

    }

    /**
     * Matches on ID_TICKET, the POS ticket id stored at insert, not on the kitchen order's own
     * generated ID. updateOrderKitchen treats a null result as an order never sent.
     */
    private TicketKitchen getTicketByIdSource(String id) throws BasicException {
        return (TicketKitchen) new PreparedSentence(s, requestTicketKitchen + "FROM TICKETS_KITCHEN  WHERE ID_TICKET = ?", SerializerWriteString.INSTANCE, TicketKitchen.getSerializerRead()).find(id);
    }

    /**
     * Does nothing when the ticket has no kitchen order, so a ticket must first go through
     * addOrderKitchen.
     */
    public void updateOrderKitchen(TicketInfo ticket) throws SQLException, BasicException {
        TicketKitchen oldTicket = getTicketByIdSource(ticket.getId());

        if (oldTicket != null) {
            int idTicket = oldTicket.getId();

            List<LineKitchen> oldLines = loadLines(idTicket);

            // cancel lines that no longer exist in the ticket
            for (LineKitchen oldLine : oldLines) {
                boolean found = false;
                for (TicketLineInfo line : ticket.getLines()) {
                    if (oldLine.getId_line_source() == line.getID()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    changeStatusLine(oldLine.getId(), "Annulé");
                }

            }

            // Header fields are refreshed by ID_TICKET before any new rows are added.
            updateTicketKitchen(ticket);

            String afterSeparator = "Not Separated";
            // Computed once from the current ticket. Only rows inserted below receive it; existing
            // rows keep their old LINES_SIZE.
            int count = countLinesSize(ticket);
            for (TicketLineInfo line : ticket.getLines()) {

                // A line marked "Emporter plus tard" is skipped together with every later line
                // with that mark, so no kitchen row is written for it. As in addOrderKitchen, the
                // lines added after it are stored as after the separator.
                if (line.isNext() && line.getNextRetourn().contains("Emporter plus tard")) {
                    afterSeparator = "Emporter plus tard";
                    continue;

                }

                // This POS line has no kitchen row yet, so one row per unit is inserted with
                // updated=true, which gives each of them status Modifié.
                if (getLineBySource(line.getID()) == null) {
                    for (int i = 0; i < line.getMultiply(); i++) {
                        addLineKitchen(line, idTicket, true, count, afterSeparator);
                    }

                } else {
                    // Missing units are the ticket quantity minus the rows already stored. For
                    // example, a multiply of 3 with 1 stored row adds 2 rows. A lower quantity
                    // adds nothing and leaves the existing rows in place.
                    double unit = line.getMultiply() - getLinesBySource(line.getID()).size();
                    // Overwrites note, supplements and ingredients on every row that has this
                    // ID_LINE, and sets UNITS back to 1.
                    updateLineKitchen(line);
                    if (unit > 0) {
                        for (int i = 0; i < unit; i++) {
                            addLineKitchen(line, idTicket, true, count, afterSeparator);
                        }
                    }

                }

            }

        }
    }

    public void addOrderKitchen(TicketInfo ticket) throws SQLException, BasicException {

        // The generated key of the new TICKETS_KITCHEN row links every line inserted below. It is
        // -1 when the driver returns no key.
        int idTicket = addOrder(ticket);
        String afterSeparator = "Not Separated";
        int count = countLinesSize(ticket);

        for (TicketLineInfo line : ticket.getLines()) {

            // Same separator rule as in updateOrderKitchen: the marked line is skipped and every
            // later line is stored with Emporter plus tard.
            if (line.isNext() && line.getNextRetourn().contains("Emporter plus tard")) {
                afterSeparator = "Emporter plus tard";
                continue;
            }

            // The loop runs while i is below unit, so a fractional multiply rounds up. A multiply
            // of 2.5 gives three rows of one unit each.
            double unit = line.getMultiply();
            for (int i = 0; i < unit; i++) {
                addLineKitchen(line, idTicket, false, count, afterSeparator);
            }

        }

    }

    // The number of lines that are not "next" lines. It is stored on every row as LINES_SIZE,
    // when the order is sent and when it is resynced.
    private int countLinesSize(TicketInfo ticket) {
        // For example, four lines of which one is a next line give 3.
        int count = 0;
        for (TicketLineInfo line : ticket.getLines()) {

            if (!line.isNext()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Inserts the order header with status pending and returns its generated ID, or -1 when no key
     * comes back.
     */
    private int addOrder(TicketInfo ticket) throws SQLException {
        String SQL = "INSERT INTO TICKETS_KITCHEN (TOTAL, TYPE_ORDER, CAISSE, NUM_ORDER, NUM_TABLE, BIPPER, COUVERTS, DATE_ORDER, STATUS, ID_TICKET) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        pstmt = con.prepareStatement(SQL, Statement.RETURN_GENERATED_KEYS);
        try {
            // The total is rounded through NumericUtils before it is stored.
            pstmt.setDouble(1, NumericUtils.round(ticket.getTotal()));
            pstmt.setString(2, ticket.getType());
            pstmt.setString(3, ticket.getCaisse());
            pstmt.setInt(4, ticket.getNumero_order());
            pstmt.setInt(5, ticket.getNumTable());
            pstmt.setInt(6, ticket.getBipper());
            pstmt.setInt(7, ticket.getCouverts());
            pstmt.setTimestamp(8, new Timestamp(ticket.getDate().getTime()));
            pstmt.setString(9, "pending");
            pstmt.setString(10, ticket.getId());

            pstmt.executeUpdate();

            ResultSet rs = pstmt.getGeneratedKeys();
            int last_inserted_id = -1;
            if (rs.next()) {
                last_inserted_id = rs.getInt(1);
            }

            return last_inserted_id;
        } finally {
            pstmt.close();
        }
    }

    /**
     * Stores a single unit of the line. With updated=true the new row is then set to Modifié by a
     * second update, because STATUS is not in the INSERT column list. Its ITEMS_LINE rows follow,
     * one per product.
     */
    private void addLineKitchen(TicketLineInfo line, int idTicket, boolean updated, int size, String afterSeparator) throws BasicException, SQLException {
        String SQL = "INSERT INTO LINES_KITCHEN (TICKET, PRODUCT, UNITS, NOTE, SIZE_PRODUCT, SUPPLEMENTS, INGREDIENTS, ID_LINE, PAID, NUMLINE, LINES_SIZE, AFTER_SEPARATOR) VALUES (?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?)";
        pstmt = con.prepareStatement(SQL, Statement.RETURN_GENERATED_KEYS);
        try {
            pstmt.setInt(1, idTicket);
            pstmt.setString(2, line.getProductName());
            // Always one unit, because the quantity is expressed by the number of rows.
            pstmt.setDouble(3, 1);
            pstmt.setString(4, line.getNote());
            pstmt.setString(5, line.getSizeProduct());
            pstmt.setString(6, line.getSupplement());
            pstmt.setString(7, line.getIngredients());
            pstmt.setInt(8, line.getID());
            pstmt.setBoolean(9, line.isPaid());
            System.out.println("   line.isPaid() " + line.isPaid());
            pstmt.setInt(10, line.getNumLine());
            pstmt.setInt(11, size);
            pstmt.setString(12, afterSeparator);
            pstmt.executeUpdate();

            ResultSet rs = pstmt.getGeneratedKeys();
            int last_inserted_id = -1;
            if (rs.next()) {
                last_inserted_id = rs.getInt(1);
            }

            if (updated) {
                changeStatusLine(last_inserted_id, "Modifié");
            }

            // Items are written after the line so that each one can reference the line's generated
            // ID.
            for (ProductTicket product : line.getListProducts()) {

                addLineItem(product, line, last_inserted_id);

            }
        } finally {
            pstmt.close();
        }

    }

    /**
     * Items of one kitchen row, matched by LINES_KITCHEN.ID.
     */
    public List<ItemLine> loadItems(int line) throws BasicException {
        return new PreparedSentence(s, "SELECT ID, LINE, PRODUCT, UNITS, SIZE_PRODUCT, SUPPLEMENTS, INGREDIENTS, " + AppLocal.SQLFunction + "(ID_PRODUCT, -1) as ID_PRODUCT FROM ITEMS_LINE  WHERE LINE = ? ", SerializerWriteInteger.INSTANCE,
                ItemLine.getSerializerRead()).list(line);
    }

    /**
     * Looks a row up by POS line id. The caller only tests the result for null, so it does not
     * matter which of several matching rows comes back.
     */
    private LineKitchen getLineBySource(int idLine) throws BasicException {
        return (LineKitchen) new PreparedSentence(s, requestLineKitchen + "FROM LINES_KITCHEN  WHERE ID_LINE = ? ", SerializerWriteInteger.INSTANCE,
                LineKitchen.getSerializerRead()).find(idLine);
    }

    /**
     * All kitchen rows of one POS line, one per unit. Its size is the number of units already
     * sent.
     */
    private List<LineKitchen> getLinesBySource(int idLine) throws BasicException {
        return new PreparedSentence(s, requestLineKitchen + "FROM LINES_KITCHEN  WHERE ID_LINE = ? ", SerializerWriteInteger.INSTANCE,
                LineKitchen.getSerializerRead()).list(idLine);
    }

    private LineKitchen getLineById(int idLine) throws BasicException {
        return (LineKitchen) new PreparedSentence(s, requestLineKitchen + "FROM LINES_KITCHEN  WHERE ID = ? ", SerializerWriteInteger.INSTANCE,
                LineKitchen.getSerializerRead()).find(idLine);
    }

    /**
     * Loads the rows of one kitchen order, then fills each row's items with one extra query per
     * row.
     */
    public List<LineKitchen> loadLines(int ticket) throws BasicException {
        List<LineKitchen> lines = new PreparedSentence(s, requestLineKitchen + "FROM LINES_KITCHEN "
                + " WHERE TICKET = ? ", SerializerWriteInteger.INSTANCE, LineKitchen.getSerializerRead()).list(ticket);

        for (LineKitchen line : lines) {
            line.setItems(loadItems(line.getId()));
        }

        return lines;
    }

    public List<TicketKitchen> loadTicketsKitchen() throws BasicException {
        // Open orders only: FINISHED = 0 and status not canceled, oldest CREATED first. Each order
        // then gets its rows and their items.
        List<TicketKitchen> tickets = new PreparedSentence(s, requestTicketKitchen + "FROM TICKETS_KITCHEN  WHERE FINISHED = 0 AND STATUS <> 'canceled' ORDER BY CREATED ", null, TicketKitchen.getSerializerRead()).list();

        for (TicketKitchen ticket : tickets) {

            ticket.setLines(loadLines(ticket.getId()));
        }

        return tickets;
    }

    public void finishLine(final int id) throws BasicException {

        // Marks one kitchen row as done without touching its order; preparefinishOrder does that
        // check.
        new PreparedSentence(s, "UPDATE LINES_KITCHEN SET FINISHED = 1 WHERE ID = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {

                setInt(1, id);
            }
        }
        );

    }

    public void cancelOrder(final int id) throws BasicException {

        // Sets only STATUS and leaves FINISHED at 0. loadTicketsKitchen drops the order through
        // its status test.
        new PreparedSentence(s, "UPDATE TICKETS_KITCHEN SET STATUS = 'canceled' WHERE ID = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {

                setInt(1, id);
            }
        }
        );

    }

    public void finishOrder(final int id) throws BasicException {

        // Sets both flags, so the order drops out of loadTicketsKitchen.
        new PreparedSentence(s, "UPDATE TICKETS_KITCHEN SET FINISHED = 1, STATUS = 'finished' WHERE ID = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {

                setInt(1, id);
            }
        }
        );

    }

    private void addLineItem(final ProductTicket product, final TicketLineInfo line, final int idLine) throws BasicException {
        new PreparedSentence(s, "INSERT INTO ITEMS_LINE(LINE, PRODUCT, UNITS, SIZE_PRODUCT, SUPPLEMENTS, INGREDIENTS, ID_PRODUCT) VALUES(?,?,?,?,?,?,?)", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {

                setInt(1, idLine);
                setString(2, product.getNameProduct());
                setDouble(3, product.getNumberProduct());
                // SIZE_PRODUCT is always written as null for items.
                setString(4, null);
                setString(5, line.getItemSupplement(product));
                setString(6, line.getItemIngredients(product));
                setInt(7, product.getId());
            }
        }
        );

    }

    public void updateTicketKitchen(final TicketInfo ticket) throws BasicException {

        // Matches the order by ID_TICKET, the POS ticket id, as getTicketByIdSource does.
        new PreparedSentence(s, "UPDATE TICKETS_KITCHEN SET TYPE_ORDER = ?, NUM_TABLE = ?, BIPPER = ?, COUVERTS = ? WHERE ID_TICKET = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {

                setString(1, ticket.getType());
                setInt(2, ticket.getNumTable());
                setInt(3, ticket.getBipper());
                setInt(4, ticket.getCouverts());
                setString(5, ticket.getId());
            }
        }
        );

    }

    public void updateLineKitchen(final TicketLineInfo line) throws BasicException {

        new PreparedSentence(s, "UPDATE LINES_KITCHEN SET UNITS = ?, NOTE = ?, SUPPLEMENTS = ?, INGREDIENTS = ? WHERE ID_LINE = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {

                // UNITS is reset to 1 on every matched row because each row stands for one unit.
                setDouble(1, 1);
                setString(2, line.getNote());
                setString(3, line.getSupplement());
                setString(4, line.getIngredients());
                setInt(5, line.getID());
            }
        }
        );

    }

    public void updateItemsLine(final ProductTicket product, final TicketLineInfo line) throws BasicException {

        // Only the ITEMS_LINE rows of this product on the kitchen rows of this source line are
        // updated.
        new PreparedSentence(s, "UPDATE ITEMS_LINE SET UNITS =  ?,  SUPPLEMENTS = ?, INGREDIENTS = ? WHERE ID_PRODUCT = ? AND LINE IN (SELECT ID FROM LINES_KITCHEN WHERE ID_LINE = ?)", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                // UNITS here is the product count of the item, not the line quantity.
                setDouble(1, product.getNumberProduct());
                setString(2, line.getItemSupplement(product));
                setString(3, line.getItemIngredients(product));
                setInt(4, product.getId());
                setInt(5, line.getID());
            }
        }
        );

    }

    /**
     * idLine is LINES_KITCHEN.ID, not the POS line id. The values written here are Annulé and
     * Modifié.
     */
    private void changeStatusLine(final int idLine, final String status) throws BasicException {

        new PreparedSentence(s, "UPDATE LINES_KITCHEN SET STATUS = ? WHERE ID = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {

                setString(1, status);
                setInt(2, idLine);
            }
        }
        );

    }

    /**
     * Takes a kitchen row ID, finds its order through the row's TICKET column, and finishes that
     * order when every row has FINISHED set. Calling it after finishLine makes the row just
     * finished count.
     */
    public void preparefinishOrder(final int idLine) throws BasicException {

        LineKitchen lineTicket = getLineById(idLine);
        boolean finished = true;

        List<LineKitchen> lines = loadLines(lineTicket.getTicket());

        // Any unfinished row, including one with status Annulé, keeps finished false. For example,
        // rows 1 and 2 finished and row 3 open leave the order open.
        for (LineKitchen line : lines) {
            if (!line.isFinished()) {
                finished = false;
            }
        }

        // the order is finished once all of its lines are finished
        if (finished) {
            finishOrder(lineTicket.getTicket());
        }

    }

}
