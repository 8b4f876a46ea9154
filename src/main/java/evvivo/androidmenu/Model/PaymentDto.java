package evvivo.androidmenu.Model;

import java.math.BigDecimal;

/**
 * One payment; the no-argument constructor leaves the number at 0 and the amount null.
 */
public class PaymentDto {
    public PaymentDto(int paymentNumber, BigDecimal customerGivenAmmunt)
    {
        this.PaymentNumber = paymentNumber;
        this.CustomerGivenAmount = customerGivenAmmunt;
    }
    public PaymentDto()
    {
    }

    public int PaymentNumber;
    public BigDecimal CustomerGivenAmount;
}
