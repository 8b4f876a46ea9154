/*
 * Outer wrapper that places the payment header in the field processPaymentDto.
 */
package evvivo.androidmenu.Model;

public class ProcessPaymentRequest{

    /**
     * processPaymentDto : {"TableNumber":0,"TerminalId":0,"PeopleId":"","Payments":[{"PaymentNumber":0,"CustomerGivenAmount":0}]}
     */

    public ProcessPaymentRequestHeader processPaymentDto;
}
