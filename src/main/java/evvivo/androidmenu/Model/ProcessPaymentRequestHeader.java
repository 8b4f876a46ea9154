/*
 * Payment request header with the table, terminal and person plus the payment lines; TableNumber
 * is an int here, while ProcessPaymentDto holds it as a String.
 */
package evvivo.androidmenu.Model;

import java.util.ArrayList;

public class ProcessPaymentRequestHeader {
    /**
     * TableNumber : 0
     * TerminalId : 0
     * PeopleId :
     * Payments : [{"PaymentNumber":0,"CustomerGivenAmount":0}]
     */

    public int TableNumber;
    public int TerminalId;
    public String PeopleId;
    public ArrayList<ProcessPaymentRequestLines> Payments;
}
