/*
 * Builds ESC/POS byte streams for raster bills, text bills, barcodes and the cash drawer, and
 * hands each one to send. Every stream is put together on the caller's thread. Then send queues
 * the write on a single worker thread, which alone touches the Bluetooth socket and USB fields, so
 * jobs never interleave. A failed write closes the link; a network job then only reports the
 * failure, while Bluetooth and USB reconnect and try once more. After disconnect queues its close
 * and shuts the worker down, later jobs are refused and only logged.
 */
package com.dalvevex.arbprintgeneral;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.R;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass.AlignmentPrinter;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrintText;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TAlignment;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TypeConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A receipt printer that speaks ESC/POS over Bluetooth, the network or USB. The callers run on
 * the UI thread, so every connection and write runs in order on the printer's own thread.
 * A network printer is reached on a new socket for each job; Bluetooth and USB stay connected.
 */
public abstract class ArbPrinterBase {

    /**
     * Static, so one switch turns the debug log on or off for every printer; only addMes reads it.
     */
    public static boolean isShowMes = false;

    public TypeConnection typeConnection;
    public int modelPrinter;
    public PrinterCompany printerCompany;
    public String serverPrinter;

    public boolean isAutoOpenDrawer = true;
    public boolean isBuzzer = false;
    /**
     * The number of lines fed before the cut in text bills, kept between 0 and 255 by getFeed.
     * printBarcode takes its own footerPrint argument instead.
     */
    public int footerPrint = 3;
    /**
     * Characters on one printed line; big text gets half of this in getLinesText.
     */
    public int countCharacters = 32;
    /**
     * Used for entries without an alignment. When it is Right, getLinesText also puts a value
     * before its text.
     */
    public TAlignment alignmentDef = TAlignment.Left;

    private static final byte[] commandInit = {0x1B, 0x40};
    private static final byte[] commandCut = {0x1D, 0x56, 0x42, 0x00};
    private static final byte[] commandDrawer = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    private static final byte[] commandBuzzer = {0x1B, 0x42, 0x03, 0x02};
    private static final byte commandLine = 0x0A;

    // Serial port profile, which Bluetooth receipt printers offer.
    private static final UUID uuidSerial = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The permission request's broadcast carries this action, and the intent is limited to the
     * app's own package.
     */
    private static final String actionUsbPermission = "com.dalvevex.arbprintgeneral.USB_PERMISSION";
    // The code page the text is sent in (Arabic and Latin).
    private static final String charsetText = "windows-1256";

    protected Activity act;
    /**
     * A single thread runs jobs in the order they were given. It is a daemon thread, so a waiting
     * job does not keep the process alive.
     */
    private final ExecutorService worker;

    /**
     * These four fields are only read and written inside jobs on the worker thread, so they need
     * no locking.
     */
    private BluetoothSocket socketBluetooth;
    private UsbDeviceConnection connectionUsb;
    private UsbInterface interfaceUsb;
    private UsbEndpoint endpointUsb;

    /**
     * Nothing is connected here; Bluetooth and USB connect through open or on the first job.
     */
    public ArbPrinterBase(Activity act, String server, int model, TypeConnection typeConnection, PrinterCompany company) {
        this.act = act;
        this.serverPrinter = server == null ? "" : server;
        this.modelPrinter = model;
        this.typeConnection = typeConnection;
        this.printerCompany = company;
        this.worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ArbPrinter");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    // ---------------------------------- jobs ----------------------------------

    /**
     * Connects a Bluetooth or USB printer. A network printer is connected by each job.
     */
    public void open() {
        // The log line is written even for network printers, which return at once.
        addMes("open " + printerCompany + " " + typeConnection + " " + serverPrinter);
        if (typeConnection == TypeConnection.Network)
            return;
        runWorker(new Runnable() {
            @Override
            public void run() {
                // connect also answers false after a logged exception, so any failure shows the
                // connection message.
                if (!connect())
                    showMesConnect(null);
            }
        });
    }

    /**
     * Prints the bitmap as a raster image, copies times, each copy cut off. The drawer opens when
     * the job asks for it and the printer is set to open it.
     */
    public void printBill(Bitmap bmp, boolean isOpenDrawer, int copies) {
        try {
            if (bmp == null || bmp.isRecycled())
                return;
            byte[] image = getImageRaster(bmp);

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandInit);
            // The drawer opens only when both the job and the setting ask for it, and only once,
            // before the first copy.
            if (isOpenDrawer && isAutoOpenDrawer)
                data.write(commandDrawer);
            // For example, copies 0 or -2 still prints one copy.
            if (copies < 1)
                copies = 1;
            for (int i = 0; i < copies; i++) {
                data.write(image);
                data.write(commandCut);
            }
            if (isBuzzer)
                data.write(commandBuzzer);
            // Returns before anything is printed; a failure is only shown later by the worker.
            send(data.toByteArray());
        } catch (Exception e) {
            ArbDbGlobal.addError("Prn001", e);
        }
    }

    public void printBillText(PrintText[] bill) {
        try {
            if (bill == null)
                return;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandInit);
            // Unlike printBill, a text bill opens the drawer whenever isAutoOpenDrawer is set.
            if (isAutoOpenDrawer)
                data.write(commandDrawer);
            for (int i = 0; i < bill.length; i++) {
                if (bill[i] == null)
                    continue;
                TAlignment alignment = bill[i].alignment == null ? alignmentDef : bill[i].alignment;
                // A line with a value is laid out here, so it is sent from the left edge.
                if (bill[i].value != null && !bill[i].value.equals(""))
                    alignment = TAlignment.Left;
                data.write(getAlignment(alignment));
                // Bold and size are set again for every entry, so one entry's style does not carry
                // over to the next; isBig's size byte matches the halved line width in
                // getLinesText.
                data.write(new byte[]{0x1B, 0x45, (byte) (bill[i].isBold ? 1 : 0)});
                data.write(new byte[]{0x1D, 0x21, (byte) (bill[i].isBig ? 0x11 : 0x00)});
                List<String> lines = getLinesText(bill[i]);
                for (int j = 0; j < lines.size(); j++) {
                    // Characters that windows-1256 cannot encode are replaced by String.getBytes
                    // with its replacement byte instead of failing.
                    data.write(lines.get(j).getBytes(charsetText));
                    data.write(commandLine);
                }
            }
            // Bold, size and alignment go back to normal before the footer, so the feed and cut
            // are not affected by the last entry.
            data.write(new byte[]{0x1B, 0x45, 0x00, 0x1D, 0x21, 0x00});
            data.write(getAlignment(TAlignment.Left));
            data.write(getFeed(footerPrint));
            data.write(commandCut);
            if (isBuzzer)
                data.write(commandBuzzer);
            send(data.toByteArray());
        } catch (Exception e) {
            ArbDbGlobal.addError("Prn002", e);
        }
    }

    /**
     * barCodeSystem is the ESC/POS barcode system: 65 UPC-A, 66 UPC-E, 67 EAN13, 68 EAN8,
     * 69 CODE39, 70 ITF, 71 CODABAR, 72 CODE93, 73 CODE128. Any other value prints CODE128.
     * width is the module width (2 to 6 dots) and height the bar height in dots.
     */
    public void printBarcode(String barcode, int width, int height, AlignmentPrinter alignment, int barCodeSystem,
                             int footerPrint, String title, int copies) {
        try {
            if (barcode == null || barcode.equals(""))
                return;
            // For example, 100 or 0 falls back to 73, which is CODE128.
            if (barCodeSystem < 65 || barCodeSystem > 73)
                barCodeSystem = 73;
            String code = barcode;
            // ESC/POS CODE128 data must start with a code-set selector, and "{B" is prefixed for
            // it. For "12345" the data becomes "{B12345", and the length byte is 7.
            if (barCodeSystem == 73)
                code = "{B" + barcode;
            // Characters outside ASCII become the replacement byte.
            byte[] codeBytes = code.getBytes("US-ASCII");

            // A null alignment, like Center, prints the barcode centred.
            TAlignment align = TAlignment.Center;
            if (alignment == AlignmentPrinter.Left)
                align = TAlignment.Left;
            else if (alignment == AlignmentPrinter.Right)
                align = TAlignment.Right;

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(commandInit);
            if (copies < 1)
                copies = 1;
            // The printer is set up once, and then each copy repeats alignment, title, bar
            // settings, code, feed and cut, so each copy is a separate label.
            for (int i = 0; i < copies; i++) {
                data.write(getAlignment(align));
                if (title != null && !title.equals("")) {
                    data.write(title.getBytes(charsetText));
                    data.write(commandLine);
                }
                // Height is kept between 1 and 255 dots and width between 2 and 6, so a value out
                // of range is clamped instead of being sent as a wrapped byte.
                data.write(new byte[]{0x1D, 0x68, (byte) Math.max(1, Math.min(255, height))});
                data.write(new byte[]{0x1D, 0x77, (byte) Math.max(2, Math.min(6, width))});
                data.write(new byte[]{0x1D, 0x48, 0x02});
                data.write(new byte[]{0x1D, 0x6B, (byte) barCodeSystem, (byte) codeBytes.length});
                data.write(codeBytes);
                data.write(commandLine);
                data.write(getFeed(footerPrint));
                data.write(commandCut);
            }
            send(data.toByteArray());
        } catch (Exception e) {
            ArbDbGlobal.addError("Prn003", e);
        }
    }

    public void openCashDrawerConnected() {
        // Sends the drawer command alone, whatever isAutoOpenDrawer says.
        send(commandDrawer);
    }

    /**
     * Closes the connection after the jobs already given; the printer takes no job afterwards.
     */
    public void disconnect() {
        // The close is queued behind the waiting jobs, so they still print. shutdown lets the
        // queue finish, and after it every runWorker call is refused.
        runWorker(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        worker.shutdown();
    }

    // ---------------------------------- ESC/POS ----------------------------------

    /**
     * GS v 0 in bands of ArbPrinterConst.heightRaster rows. A pixel prints when it is opaque and
     * darker than middle grey.
     */
    protected byte[] getImageRaster(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Rounds up to whole bytes: 384 pixels give 48 bytes, and 100 pixels give 13 bytes, whose
        // last 4 bits stay blank.
        int widthBytes = (width + 7) / 8;
        int[] pixels = new int[width];
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        // Each band gets its own header, and the last band takes only the rows that are left.
        for (int top = 0; top < height; top += ArbPrinterConst.heightRaster) {
            int rows = Math.min(ArbPrinterConst.heightRaster, height - top);
            data.write(0x1D);
            data.write(0x76);
            data.write(0x30);
            data.write(0x00);
            // The byte width and the row count are sent low byte first, then high byte.
            data.write(widthBytes & 0xFF);
            data.write((widthBytes >> 8) & 0xFF);
            data.write(rows & 0xFF);
            data.write((rows >> 8) & 0xFF);
            for (int y = top; y < top + rows; y++) {
                // One row is read at a time into the same buffer, so memory stays at one row and
                // does not grow with the bitmap's height.
                bmp.getPixels(pixels, 0, width, 0, y, width, 1);
                byte[] row = new byte[widthBytes];
                for (int x = 0; x < width; x++) {
                    if (isBlack(pixels[x]))
                        row[x >> 3] |= (byte) (0x80 >> (x & 7));
                }
                data.write(row, 0, row.length);
            }
        }
        return data.toByteArray();
    }

    private static boolean isBlack(int color) {
        int alpha = (color >>> 24) & 0xFF;
        // A pixel that is more than half transparent is treated as paper, so a transparent
        // background prints white.
        if (alpha < 128)
            return false;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // Brightness uses the 299/587/114 weights. Pure red gives 76 and prints, while grey 128
        // gives exactly 128 and stays white.
        return (red * 299 + green * 587 + blue * 114) / 1000 < 128;
    }

    private static byte[] getAlignment(TAlignment alignment) {
        // Any value other than Center or Right, null included, gives 0, which is left.
        byte n = 0;
        if (alignment == TAlignment.Center)
            n = 1;
        else if (alignment == TAlignment.Right)
            n = 2;
        return new byte[]{0x1B, 0x61, n};
    }

    private static byte[] getFeed(int lines) {
        // For example, 3 feeds three lines, a negative count feeds none, and 300 feeds 255.
        return new byte[]{0x1B, 0x64, (byte) Math.max(0, Math.min(255, lines))};
    }

    /**
     * The printed lines of one PrintText, countCharacters wide (half for big text).
     */
    protected List<String> getLinesText(PrintText line) {
        List<String> lines = new ArrayList<String>();
        int width = line.isBig ? countCharacters / 2 : countCharacters;
        // For example, a countCharacters of 1 with big text halves to 0 and is raised to 1, so
        // wrap always makes progress.
        if (width < 1)
            width = 1;
        if (line.isLine) {
            lines.add(repeat('-', width));
            return lines;
        }
        String text = line.text == null ? "" : line.text;
        String value = line.value == null ? "" : line.value;
        if (value.equals("")) {
            // With limit -1, trailing empty parts are kept, so "a\n" prints "a" followed by a
            // blank line.
            String[] parts = text.split("\n", -1);
            for (int i = 0; i < parts.length; i++)
                wrap(parts[i], width, lines);
            return lines;
        }
        // For example, width 32 with "Total" and "10.00" leaves 22 spaces, giving "Total" + 22
        // spaces + "10.00", or the value first when alignmentDef is Right.
        int space = width - text.length() - value.length();
        boolean isRight = alignmentDef == TAlignment.Right;
        if (space >= 1) {
            if (isRight)
                lines.add(value + repeat(' ', space) + text);
            else
                lines.add(text + repeat(' ', space) + value);
        } else {
            // Without room for at least one space, the text is wrapped and the value goes on its
            // own line, padded to the right edge in left mode.
            wrap(text, width, lines);
            if (isRight)
                lines.add(value);
            else
                lines.add(repeat(' ', Math.max(0, width - value.length())) + value);
        }
        return lines;
    }

    private static void wrap(String text, int width, List<String> lines) {
        if (text.length() <= width) {
            lines.add(text);
            return;
        }
        while (text.length() > width) {
            // Breaks at the last space at or before width, or cuts hard at width when there is
            // none. With width 10, "hello big world" cuts at index 9 into "hello big" and "world".
            int cut = text.lastIndexOf(' ', width);
            if (cut <= 0)
                cut = width;
            lines.add(text.substring(0, cut));
            // trim drops the space at the break, so the next line does not start with it.
            text = text.substring(cut).trim();
        }
        // Text that is only spaces can trim to "", and no blank line is added for it; an empty
        // input still gets one line from the first check.
        if (!text.equals(""))
            lines.add(text);
    }

    private static String repeat(char c, int count) {
        StringBuilder s = new StringBuilder();
        // A count of zero or less gives "".
        for (int i = 0; i < count; i++)
            s.append(c);
        return s.toString();
    }

    // ---------------------------------- connection ----------------------------------

    private void runWorker(Runnable job) {
        try {
            // After disconnect the executor rejects the job, and the exception is only logged.
            worker.execute(job);
        } catch (Exception e) {
            // The printer was disconnected.
            ArbDbGlobal.addError("Prn004", e);
        }
    }

    private void send(final byte[] data) {
        addMes("send " + Integer.toString(data.length) + " bytes to " + serverPrinter);
        runWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    write(data);
                } catch (Exception e) {
                    // Closing first makes the retry reconnect from scratch instead of reusing a
                    // broken socket or USB connection.
                    close();
                    if (typeConnection == TypeConnection.Network) {
                        showMesConnect(e);
                        return;
                    }
                    // Bluetooth and USB are connected once more before the job is given up.
                    try {
                        write(data);
                    } catch (Exception e2) {
                        showMesConnect(e2);
                    }
                }
            }
        });
    }

    private void write(byte[] data) throws Exception {
        if (typeConnection == TypeConnection.Network) {
            writeNetwork(data);
            return;
        }
        // connect answers true at once when a link is already open, so only the first job or a
        // retry pays for connecting.
        if (!connect())
            throw new IOException("Printer not connected: " + typeConnection + " " + serverPrinter);
        if (typeConnection == TypeConnection.Bluetooth) {
            OutputStream out = socketBluetooth.getOutputStream();
            out.write(data);
            out.flush();
        } else {
            int offset = 0;
            while (offset < data.length) {
                // Sends in blocks of at most 16384 bytes, and the offset moves by what
                // bulkTransfer reports. For example, 40000 bytes sent in full go out as 16384,
                // 16384 and 7232.
                int length = Math.min(16384, data.length - offset);
                int sent = connectionUsb.bulkTransfer(endpointUsb, data, offset, length, ArbPrinterConst.timeoutConnect);
                if (sent < 0)
                    throw new IOException("USB transfer failed");
                offset += sent;
            }
        }
    }

    /**
     * server is host or host:port.
     */
    private void writeNetwork(byte[] data) throws IOException {
        String host = serverPrinter.trim();
        int port = ArbPrinterConst.portNetwork;
        int index = host.lastIndexOf(':');
        // Only a single colon after the first character splits off a port. "host:9100" gives port
        // 9100, while a bad port number or a string with two colons keeps the default port.
        if (index > 0 && host.indexOf(':') == index) {
            try {
                port = Integer.parseInt(host.substring(index + 1).trim());
            } catch (NumberFormatException e) {
                port = ArbPrinterConst.portNetwork;
            }
            host = host.substring(0, index).trim();
        }
        Socket socket = new Socket();
        try {
            // The connect timeout is in milliseconds, and the finally block closes the socket even
            // when connecting or writing fails.
            socket.connect(new InetSocketAddress(host, port), ArbPrinterConst.timeoutConnect);
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } finally {
            socket.close();
        }
    }

    private boolean connect() {
        try {
            if (typeConnection == TypeConnection.Bluetooth)
                return connectBluetooth();
            else if (typeConnection == TypeConnection.USB)
                return connectUsb();
            // Network needs no lasting connection, because writeNetwork opens its own socket for
            // each job.
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("Prn005", e);
        }
        return false;
    }

    private boolean connectBluetooth() throws IOException {
        if (socketBluetooth != null)
            return true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled())
            return false;
        // getRemoteDevice needs an upper-case hardware address. A malformed one throws, and
        // connect logs it and answers false.
        BluetoothDevice device = adapter.getRemoteDevice(serverPrinter.trim().toUpperCase(Locale.US));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuidSerial);
        // A running discovery slows an RFCOMM connect down, so it is stopped first.
        adapter.cancelDiscovery();
        try {
            // connect blocks the worker until the printer answers or fails; on failure the socket
            // is closed and the exception goes up to connect.
            socket.connect();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException e2) {
                ArbDbGlobal.addError("Prn006", e2);
            }
            throw e;
        }
        socketBluetooth = socket;
        return true;
    }

    /**
     * The first device with a printer interface. Without permission it is asked for, and this
     * job fails; the next job connects once the user allowed it.
     */
    private boolean connectUsb() {
        if (connectionUsb != null)
            return true;
        UsbManager manager = (UsbManager) act.getSystemService(Context.USB_SERVICE);
        if (manager == null)
            return false;
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER)
                    continue;
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK || endpoint.getDirection() != UsbConstants.USB_DIR_OUT)
                        continue;
                    if (!manager.hasPermission(device)) {
                        // FLAG_IMMUTABLE exists from API 23, and newer Android versions refuse a
                        // PendingIntent without a mutability flag.
                        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
                        Intent intent = new Intent(actionUsbPermission).setPackage(act.getPackageName());
                        manager.requestPermission(device, PendingIntent.getBroadcast(act, 0, intent, flags));
                        return false;
                    }
                    UsbDeviceConnection connection = manager.openDevice(device);
                    if (connection == null)
                        return false;
                    // force true detaches any kernel driver holding the interface; without the
                    // claim, bulkTransfer cannot use the endpoint.
                    if (!connection.claimInterface(usbInterface, true)) {
                        connection.close();
                        return false;
                    }
                    // Only kept once every step has succeeded, so a half-open device is never
                    // stored.
                    connectionUsb = connection;
                    interfaceUsb = usbInterface;
                    endpointUsb = endpoint;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each part has its own try, so a failing Bluetooth close still releases USB, and all the
     * fields are cleared either way so the next connect starts fresh.
     */
    private void close() {
        try {
            if (socketBluetooth != null)
                socketBluetooth.close();
        } catch (Exception e) {
            ArbDbGlobal.addError("Prn006", e);
        }
        socketBluetooth = null;
        try {
            if (connectionUsb != null) {
                connectionUsb.releaseInterface(interfaceUsb);
                connectionUsb.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("Prn006", e);
        }
        connectionUsb = null;
        interfaceUsb = null;
        endpointUsb = null;
    }

    private void showMesConnect(Exception e) {
        // Only failures that carry an exception are logged as errors; the text message is always
        // logged and shown.
        if (e != null)
            ArbDbGlobal.addError("Prn007", e);
        ArbDbGlobal.addMes("Printer not connected: " + typeConnection + " " + serverPrinter);
        ArbDbGlobal.showMes(R.string.meg_please_check_connection_settings);
    }

    private void addMes(String mes) {
        // Writes to the debug log only when isShowMes is on.
        if (isShowMes)
            ArbDbGlobal.addMes("Printer: " + mes);
    }
}
