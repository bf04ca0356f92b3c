/*
 * Tests POS receipt printing over TCP by recording the byte stream a local listener receives.
 * Printer accepts connections on a background thread and stores each connection's bytes as one job
 * until EOF. job() waits for and takes the oldest job. addPrinter and printSale build a Printers
 * row pointing at that listener and put a sale through the touch POS. indexOf and endsWith then
 * search the captured bytes for the command sequences named below. A test that creates a Printer
 * keeps it in the printer field, so the @After method closes it.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldavik.developer2.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Printing a POS receipt from the sales screen to a receipt printer on the network (a TCP listener
 * on 127.0.0.1 stands in for the printer): the ESC/POS it receives in image and text mode, and
 * the message when the printer can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /** A network receipt printer: keeps what each connection sent. */
    static class Printer {
        final ServerSocket server;
        /**
         * A thread-safe queue: filled by the accept thread, emptied by the test thread.
         */
        final ConcurrentLinkedQueue<byte[]> jobs = new ConcurrentLinkedQueue<>();

        Printer() throws IOException {
            // Port 0 lets the system pick a free port; address() reports it. The socket is bound
            // only to loopback, with a backlog of 5.
            server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(() -> {
                // Each connection is read to end of stream, so a job is only queued once the app
                // closes its socket.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                        ByteArrayOutputStream job = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) >= 0)
                            job.write(buffer, 0, n);
                        jobs.add(job.toByteArray());
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            // A daemon thread, so a listener left open can't keep the JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        String address() {
            return "127.0.0.1:" + server.getLocalPort();
        }

        byte[] job() {
            TestApp.waitFor(() -> !jobs.isEmpty());
            // Waiting first guarantees poll returns a job rather than null. It takes the oldest
            // job received.
            return jobs.poll();
        }

        void close() throws IOException {
            server.close();
        }
    }

    static final byte[] init = {0x1B, 0x40};
    static final byte[] raster = {0x1D, 0x76, 0x30, 0x00};
    static final byte[] cut = {0x1D, 0x56, 0x42, 0x00};
    static final byte[] drawer = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};

    private Printer printer;

    @After
    public void close() throws IOException {
        // Null when the test made no listener, or failed before making one.
        if (printer != null)
            printer.close();
    }

    /** A Golden receipt printer on the network (80 mm) as the POS pattern's printer. */
    static String addPrinter(String server, boolean isOpenDrawer, boolean isPrintImage) {
        String guid = Global.newGuid();
        // Only Server and the two flags vary between tests. The remaining columns are fixed, and
        // the existing comment states the kind and width of printer they describe.
        Global.con().execSQL("insert into Printers (Number, GUID, Code, Name, LatinName, Company, Model, Size, Contact, Footer, Server, IsBuzzer, IsOpenDrawer, IsPrintImage) values (2, '"
                + guid + "', '2', 'Receipt', 'Receipt', 1, 0, 2, 1, 3, '" + server + "', 0, " + (isOpenDrawer ? 1 : 0) + ", " + (isPrintImage ? 1 : 0) + ")");
        return guid;
    }

    /** A sale of Coffee and Tea on the touch POS, printed from its print button. */
    static PosTouchBase printSale(String server, boolean isOpenDrawer, boolean isPrintImage) {
        Main main = TestApp.start();
        PosTest.addMaterials();
        String printerGUID = addPrinter(server, isOpenDrawer, isPrintImage);
        Global.con().execSQL("update PosPatterns set PrinterGUID = '" + printerGUID + "' where GUID = '" + PosTest.posPattern + "'");
        PosTouchBase pos = PosTest.openPos(main, PosTest.posPattern, PosTouchBase.class);
        PosTest.tapMaterials(pos, 0, 1);
        pos.findViewById(R.id.butPrint).performClick();
        // SmartPos asks for the cash handed over: a long press on OK pays the total
        ShadowDialog.getLatestDialog().findViewById(R.id.butOK).performLongClick();
        // The sale counts as printed once its bill row carries Printer = 1.
        TestApp.waitFor(() -> Global.con().getCount("Pos", "Printer = 1") == 1);
        return pos;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        // A plain sliding match: the last start tried is data.length − part.length. Returns the
        // first position at or after from, or −1 if none.
        for (int i = from; i <= data.length - part.length; i++) {
            boolean found = true;
            for (int j = 0; j < part.length && found; j++)
                found = data[i + j] == part[j];
            if (found)
                return i;
        }
        return -1;
    }

    static boolean endsWith(byte[] data, byte[] part) {
        // Searching from the only start where part could end the array: true only if it matches
        // there.
        return indexOf(data, part, data.length - part.length) == data.length - part.length;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receiptGoesAsRasterImageWithCutAndDrawerKick() throws Exception {
        printer = new Printer();
        printSale(printer.address(), true, true);
        byte[] job = printer.job();

        // The init sequence opens the job, and the drawer kick follows immediately after it.
        assertEquals(0, indexOf(job, init, 0));
        assertEquals(init.length, indexOf(job, drawer, 0));
        int image = indexOf(job, raster, 0);
        assertTrue(image > 0);
        // GS v 0: bytes a row, then rows; the 80 mm receipt is 500 dots wide
        assertEquals((500 + 7) / 8, (job[image + 4] & 0xFF) + ((job[image + 5] & 0xFF) << 8));
        int dark = 0;
        // Counts non-zero bytes between the raster header and the final cut. More than 100 shows
        // the image has actual content.
        for (int i = image + 8; i < job.length - cut.length; i++)
            if (job[i] != 0)
                dark++;
        assertTrue("the receipt is drawn", dark > 100);
        assertTrue(endsWith(job, cut));
    }

    @Test
    public void textModeSendsTheBillLines() throws Exception {
        printer = new Printer();
        printSale(printer.address(), false, false);
        // Decoded with the same single-byte code page used to build the expected command strings,
        // so bytes map one-to-one to characters.
        String text = new String(printer.job(), Charset.forName("windows-1256"));

        assertTrue(text.contains("Coffee"));
        assertTrue(text.contains("Tea"));
        assertTrue(text.contains("12.50"));
        // isOpenDrawer was false, so the kick sequence must be absent.
        assertFalse("no drawer kick", text.contains(new String(drawer, Charset.forName("windows-1256"))));
        assertTrue(text.endsWith(new String(cut, Charset.forName("windows-1256"))));
    }

    @Test
    public void textModePrintsASaleInAnotherUnitAtItsUnitPrice() throws Exception {
        printer = new Printer();
        Main main = TestApp.start();
        PosTest.addMaterials();
        // Coffee also sells by the box of 12, at 120 a box, under the box's own barcode
        Global.con().execSQL("update Materials set Unit2 = 'Box', Unit2Fact = 12, Consumer2 = 120, Barcode2 = '2212' where GUID = '" + PosTest.coffee + "'");
        String printerGUID = addPrinter(printer.address(), false, false);
        Global.con().execSQL("update PosPatterns set PrinterGUID = '" + printerGUID + "' where GUID = '" + PosTest.posPattern + "'");
        PosTouchBase pos = PosTest.openPos(main, PosTest.posPattern, PosTouchBase.class);
        // Two scans of the box barcode make one line of 2 boxes.
        PosTest.scan(pos, "2212");
        PosTest.scan(pos, "2212");
        pos.findViewById(R.id.butPrint).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.butOK).performLongClick();
        String text = new String(printer.job(), Charset.forName("windows-1256"));

        // The line must read 2 × 120.00 = 240.00 at the box price, not the piece price. (?s) lets
        // .* cross line breaks.
        assertTrue(text, text.matches("(?s).*  2 x 120\\.00 +240\\.00\\s.*"));
    }

    @Test
    public void departmentTicketTotalsOnlyTheItemsItPrints() throws Exception {
        printer = new Printer();
        // A restaurant whose departments print together: Coffee is the kitchen's, Tea the bar's
        Main main = TestApp.startAccount();
        Setting.isPrintPreview = false;
        // These settings make each department print its share of the order, with a total per
        // ticket.
        Setting.isPrintOrdersDepartments = true;
        Setting.isTotalOrder = true;
        PosTest.addMaterials();
        String kitchen = Global.newGuid();
        Global.con().execSQL("insert into Parts (Number, GUID, Code, Name, LatinName, PrinterGUID) values (1, '" + kitchen + "', '1', 'Kitchen', 'Kitchen', '"
                + addPrinter(printer.address(), false, false) + "')");
        Global.con().execSQL("insert into Parts (Number, GUID, Code, Name, LatinName) values (2, 'B', '2', 'Bar', 'Bar')");
        // Coffee goes to the kitchen, whose printer is the listener; Tea goes to part 'B', which
        // has no printer, so only one ticket reaches the listener.
        Global.con().execSQL("update Materials set PartGUID = case GUID when '" + PosTest.coffee + "' then '" + kitchen + "' else 'B' end");
        String table = Global.newGuid();
        Global.con().execSQL("insert into Tables (Number, GUID, Code, Name, LatinName) values (1, '" + table + "', '1', 'T1', 'T1')");
        Global.con().execSQL("update PosPatterns set IsShowTable = 1, IsShowOrder = 1 where GUID = '" + PosTest.posPattern + "'");
        PosTouchBase pos = PosTest.openPos(main, PosTest.posPattern, PosTouchBase.class);
        pos.editTables.setGUID(table);
        PosTest.tapMaterials(pos, 0, 1);
        pos.findViewById(R.id.butPrintOrders).performClick();
        String text = new String(printer.job(), Charset.forName("windows-1256"));

        assertTrue(text.contains("Coffee"));
        assertFalse(text.contains("Tea"));
        // The ticket's total counts only its own item: Coffee's 7.50, not the 12.50 of the whole
        // order.
        assertTrue(text, text.matches("(?s).*" + Global.getLang(R.string.total) + " +7\\.50\\s.*"));
    }

    @Test
    public void unreachablePrinterGivesTheMessage() throws Exception {
        // A port nothing listens on
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        PosTouchBase pos = printSale("127.0.0.1:" + port, true, true);
        String message = Global.getLang(R.string.meg_please_check_connection_settings);
        // (a message shown soon after another joins it in one toast)
        TestApp.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(message));
        // A failed connection shows a message but leaves the sales screen open.
        assertFalse(pos.isFinishing());
    }
}
