/*
 * Two separate ways of printing a receipt, with no state shared between them. PrintReceipt sends a
 * ReceiptDto as plain text over a Bluetooth RFCOMM socket to a bonded device. It returns true only
 * after every write has succeeded, and it closes the socket in all cases. PrintSampleReceipt opens
 * a StarIO port by name and settings and writes a fixed sample receipt as text pieces mixed with
 * command writes. The layout depends on the emulation string. It then waits, releases the port,
 * and shows an alert dialog if the port fails. Each call opens and closes its own connection.
 */
package evvivo.androidmenu.Util;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import evvivo.androidmenu.Model.CartDto;
import evvivo.androidmenu.Model.ReceiptDto;

public class MiniPrinterFunctions {

    /**
     * Returns whether the receipt was written to the first paired printer.
     */
    public static boolean PrintReceipt(Context context, ReceiptDto receiptDto) {
        BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth switched off the bonded set is empty, so the method returns false without
        // trying to connect.
        Set<BluetoothDevice> setPairedDevices = myBluetoothAdapter.getBondedDevices();

        if (setPairedDevices != null && setPairedDevices.size() > 0) {

            // Loop through paired devices
            List<String> s = new ArrayList<>();
            // Addresses are collected only to pick index 0, and a Set has no defined order, so
            // with several bonded devices nothing here controls which one is chosen.
            for (BluetoothDevice bt : setPairedDevices) {
                s.add(bt.getAddress());
            }
            // getRemoteDevice builds a device object from the address without contacting it; it
            // throws IllegalArgumentException for a malformed address.
            BluetoothDevice device = myBluetoothAdapter.getRemoteDevice(s.get(0));

            if (device != null) {
                OutputStream mm;
                BluetoothSocket mmSocket = null;
                try {
                    // Creating the socket does not open a connection; that happens at connect()
                    // below.
                    mmSocket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(""));

                    Method m = null;
                    try {
                        // Looks up the hidden createRfcommSocket(int) by reflection; a lookup
                        // failure is printed and leaves m null.
                        m = device.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE});
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    // If the reflective call throws, mmSocket keeps the socket created from the
                    // service record; the value 1 asks for RFCOMM channel 1 directly.
                    try {
                        // Without the hidden method the socket made above is used.
                        if (m != null) mmSocket = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }


                    // The stream is obtained before connecting, but nothing is written to it until
                    // connect() has returned.
                    mm = mmSocket.getOutputStream();
                    // An ongoing device discovery slows down Bluetooth connections, so it is
                    // stopped before connecting.
                    myBluetoothAdapter.cancelDiscovery();
                    try {
                        mmSocket.connect();
                    } catch (IOException e) {
                        // Nothing is written to a printer that is off or out of range.
                        throw e;
                    }

                    // The default-locale format sets separators and grouping: with two fixed
                    // fraction digits, 7 prints as "7.00" and 1234.5 as "1,234.50" in an English
                    // locale.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();

                formatter.setMaximumFractionDigits(2);
                    formatter.setMinimumFractionDigits(2);
                mm.write(new byte[]{});
                mm.write(new byte[]{});
                mm.write(new byte[]{});

                    // getBytes uses the platform default charset, UTF-8 on Android, so any
                    // non-ASCII character in the header reaches the printer as several bytes.
                    mm.write(receiptDto.ReceiptHeader.getBytes());
                    mm.write(new byte[]{});
                    mm.write("\n".getBytes());
                    mm.write("\n".getBytes());
                mm.write((""+receiptDto.ReceiptNumber+""+ receiptDto.ReceiptSeqNumber+"\nDatum: "+receiptDto.ReceiptTimeStamp+"\n").getBytes());
                mm.write("\n".getBytes());
                    StringBuilder sb = new StringBuilder();
                    // An empty ReceiptBody writes no item lines, and the total line still follows.
                    for(CartDto dto: receiptDto.ReceiptBody)
                    {
                        String name = dto.ProductName;
                        // Names are cut or padded to exactly 21 characters, so columns line up:
                        // "Espresso" (8) gets 13 trailing spaces, and a 25-character name loses
                        // its last 4.
                        if (name.length()>21) {
                            name = name.substring(0,21);
                        } else {
                            name = StringUtils.rightPad(name, 21);
                        }
                        sb.append(String.format("", dto.Qty, name, formatter.format(dto.Price)));
                    }

                    // All item lines are built first and sent in a single write.
                    mm.write(sb.toString().getBytes());

                    mm.write(("--------------------------------\n" +
                            "Totaal "+formatter.format(receiptDto.ReceiptTotalAmount) +""+ formatter.format(receiptDto.ReceiptTotalVatAmount)).getBytes());
                    mm.write("\n".getBytes());
                    mm.write("\n".getBytes());
                    mm.write((receiptDto.ReceiptFooter+"\n").getBytes());
                    mm.write("\n".getBytes());
                    mm.write("\n".getBytes());
                    // The finally block still closes the socket before this true reaches the
                    // caller.
                    return true;

                } catch (IOException e) {
                    // An IOException from any step, including the rethrown connect failure, is
                    // printed and ends in false.
                    e.printStackTrace();
                } finally {
                    // Closing the socket also closes its stream, so the next print can connect.
                    if (mmSocket != null) {
                        try {
                            mmSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        // False means that no bonded device was found or that connecting or writing failed.
        return false;
    }


    public static void PrintSampleReceipt(Context context, String portName, String portSettings, String SelectedEmulation) {
        StarIOPort port = null;
        try
        {
            // Opens the named port with a 10000 ms timeout; a failure here or in any later write
            // jumps to the StarIOPortException handler.
            port = StarIOPort.getPort(portName, portSettings, 10000, context);

            try
            {
                // Short pause after opening before the first write; an interrupt only ends it
                // early and printing goes on.
                Thread.sleep(500);
            }
            catch(InterruptedException e){}

            // The conditions are tested in order and at most one branch runs; if none matches, the
            // port is still opened, waited on and released with nothing written.
            if (SelectedEmulation.equals(""))
            {
                // The first layout is the narrowest, with two-space gaps between item columns.
                String Header="Star Clothing Boutique\n123 Star Road\nCity, State 12345\n\n";
                port.writePort(new byte[]{}, 0, 4);
                port.writePort(new byte[]{}, 0, 3);
                // The write length comes from the encoded array, so a multi-byte character is
                // counted by its bytes, not by its characters.
                byte[] commands = Header.getBytes();
                port.writePort(commands, 0, commands.length);
                port.writePort(new byte[]{}, 0, 3);
                // Date and time are literal placeholders, not the current time.
                String total = "Date: MM/DD/YYYY   Time:HH:MM PM\n--------------------------------\n";
                commands = total.getBytes();
                port.writePort(commands, 0, commands.length);
                port.writePort(new byte[]{}, 0, 3);

                String body = "SALE\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                // Sample items with fixed prices; the subtotal 156.95 is their sum (10.99 + 29.99
                // + 29.99 + 49.99 + 35.99), and "Total " has no newline so what follows prints on
                // the same line.
                body =
                        "300678566  PLAIN T-SHIRT  10.99\n" +
                                "300692003  BLACK DENIM    29.99\n" +
                                "300651148  BLUE DENIM     29.99\n" +
                                "300642980  STRIPED DRESS  49.99\n" +
                                "300638471  BLACK BOOTS    35.99\n\n" +

                                "Subtotal                 156.95\n" +
                                "Tax                        0.00\n" +
                                "--------------------------------\n" +
                                "Total ";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 15);

                // Ends the line before the refund notice starts.
                body = "\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                // The refund text is sent in several short pieces, each one preceded by its own
                // separate write.
                body = "Refunds and Exchanges\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "Within ";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "30 days";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                // Blank lines after the signature rule leave space to sign before the closing
                // lines.
                body =
                        " with receipt\n" +
                                "And tags attached\n" +
                                "-------------Sign Here----------\n\n\n" +
                                "--------------------------------\n" +
                                "Thank you for buying Star!\n" +
                                "Scan QR code to visit our site!\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 38);
                // Trailing newlines move the paper past the last printed line.
                body = "\n\n\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);
            }
            else if (SelectedEmulation.equals(""))
            {
                // The second layout starts the header with a newline, writes the date in separate
                // pieces and pads items to wider columns.
                String Header="\nStar Clothing Boutique\n123 Star Road\nCity, State 12345\n\n";
                port.writePort(new byte[]{}, 0, 4);
                port.writePort(new byte[]{}, 0, 3);
                byte[] commands = Header.getBytes();
                port.writePort(commands, 0, commands.length);
                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 6);
                String total = "Date: MM/DD/YYYY ";
                commands = total.getBytes();
                port.writePort(commands, 0, commands.length);
                port.writePort(new byte[]{}, 0, 1);
                total = "";
                commands = total.getBytes();
                port.writePort(commands, 0, commands.length);
                port.writePort(new byte[]{}, 0, 3);

                String body = "SALE\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                // Same five items and the same 156.95 subtotal, with more spaces between the
                // columns.
                body =
                        "300678566    PLAIN T-SHIRT                 10.99\n" +
                                "300692003    BLACK DENIM                   29.99\n" +
                                "300651148    BLUE DENIM                    29.99\n" +
                                "300642980    STRIPED DRESS                 49.99\n" +
                                "300638471    BLACK BOOTS                   35.99\n\n" +

                                "Subtotal                                  156.95\n" +
                                "Tax                                         0.00\n" +
                                "------------------------------------------------ \n" +
                                "Total   ";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 15);

                body = "\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "Refunds and Exchanges\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "Within ";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "30 days";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                // The signature rule here names the card holder and is as wide as the wider
                // layout.
                body =
                        " with receipt\n" +
                                "And tags attached\n" +
                                "------------- Card Holder's Signature ---------- \n\n\n" +
                                "------------------------------------------------ \n" +
                                "Thank you for buying Star!\n" +
                                "Scan QR code to visit our site!\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 38);
                // Four trailing newlines here, one more than in the first layout.
                body = "\n\n\n\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);
            }
            else if (SelectedEmulation.equals(""))
            {
                // The third layout repeats the header and date steps of the second one.
                String Header="\nStar Clothing Boutique\n123 Star Road\nCity, State 12345\n\n";
                port.writePort(new byte[]{}, 0, 4);
                port.writePort(new byte[]{}, 0, 3);
                byte[] commands = Header.getBytes();
                port.writePort(commands, 0, commands.length);
                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 6);
                String total = "Date: MM/DD/YYYY ";
                commands = total.getBytes();
                port.writePort(commands, 0, commands.length);
                port.writePort(new byte[]{}, 0, 1);
                total = "";
                commands = total.getBytes();
                port.writePort(commands, 0, commands.length);
                port.writePort(new byte[]{}, 0, 3);

                String body = "SALE\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                // Columns are separated by tab characters, so where they line up depends on the
                // printer's tab stops, not on padding.
                body =
                        "300678566 \t  PLAIN T-SHIRT\t         10.99\n" +
                                "300692003 \t  BLACK DENIM\t         29.99\n" +
                                "300651148 \t  BLUE DENIM\t         29.99\n" +
                                "300642980 \t  STRIPED DRESS\t         49.99\n" +
                                "300638471 \t  BLACK BOOTS\t         35.99\n\n" +

                                "Subtotal \t\t        156.95\n" +
                                "Tax \t\t          0.00\n" +
                                "--------------------------------------------------------------------- \n" +
                                "Total\t";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 15);

                body = "\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "Refunds and Exchanges\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "Within ";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                body = "30 days";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                // The signature and closing rules are the longest of the three layouts.
                body =
                        " with receipt\n" +
                                "And tags attached\n" +
                                "----------------------- Card Holder's Signature --------------------- \n\n\n" +
                                "--------------------------------------------------------------------- \n" +
                                "Thank you for buying Star!\n" +
                                "Scan QR code to visit our site!\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);

                port.writePort(new byte[]{}, 0, 3);
                port.writePort(new byte[]{}, 0, 38);
                body = "\n\n\n\n";
                commands = body.getBytes();
                port.writePort(commands, 0, commands.length);
            }

            // The port stays open for three seconds after the last write before finally releases
            // it; an interrupt cuts the wait short.
            try
            {
                Thread.sleep(3000);
            }
            catch(InterruptedException e){}
        }

        catch(StarIOPortException e)
        {
            // AlertDialog needs an Activity context to show; the exception message is appended
            // straight after the fixed text.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);

            dialog.setNegativeButton("", null);

            AlertDialog alert = dialog.create();

            alert.setTitle("Failure");

            alert.setMessage("Failed to connect to printer" + e.getMessage());

            alert.show();

        }
        finally
        {
            // The port is released whether printing finished or failed; a failure to release it is
            // ignored.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                }
                catch (StarIOPortException e) {
                }
            }
        }
    }
}
