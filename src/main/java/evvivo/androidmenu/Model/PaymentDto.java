/*
 * One payment: its number and the amount the customer handed over, as a BigDecimal.
 */
package evvivo.androidmenu.Model;

import java.math.BigDecimal;

public class PaymentDto {
    public PaymentDto(int paymentNumber, BigDecimal customerGivenAmount)
    {
        this.PaymentNumber = paymentNumber;
        this.CustomerGivenAmount = customerGivenAmount;
    }
    /**
     * The empty constructor leaves PaymentNumber at 0 and CustomerGivenAmount null.
     */
    public PaymentDto()
    {
    }

    public int PaymentNumber;
    public BigDecimal CustomerGivenAmount;
}
