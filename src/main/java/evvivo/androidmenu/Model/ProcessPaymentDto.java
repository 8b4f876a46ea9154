/*
 * A batch of payments for one table, person and terminal.
 */
package evvivo.androidmenu.Model;

import java.util.ArrayList;

public class ProcessPaymentDto {
    /**
     * Keeps the given list itself, so later changes made to that list also show here.
     */
    public ProcessPaymentDto(String tableNumber, int peopleId, int terminalId, ArrayList<PaymentDto> payments)
    {
        this.TableNumber = tableNumber;
        this.PeopleId = peopleId;
        this.TerminalId = terminalId;
        this.Payments = payments;
    }

    /**
     * Starts Payments as an empty list so that payments can be added right away.
     */
    public ProcessPaymentDto()
    {
        this.Payments = new ArrayList<>();
    }
    public int PeopleId;
    public String TableNumber;
    public int TerminalId;
    public ArrayList<PaymentDto> Payments;
}
