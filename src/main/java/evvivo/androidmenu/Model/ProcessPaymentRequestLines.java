/*
 * One payment line: its number and the customer's amount as a BigDecimal.
 */
package evvivo.androidmenu.Model;

import java.math.BigDecimal;

public class ProcessPaymentRequestLines {
    /**
     * PaymentNumber : 0
     * CustomerGivenAmount : 0
     */

    public int PaymentNumber;
    public BigDecimal CustomerGivenAmount;
}
