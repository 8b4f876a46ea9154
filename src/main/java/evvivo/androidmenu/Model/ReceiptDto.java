/*
 * Receipt with header and footer text, numbers, a timestamp, a VAT summary, totals and body lines.
 */
package evvivo.androidmenu.Model;

import java.util.ArrayList;

public class ReceiptDto {
    /**
     * Starts ReceiptBody as an empty list so lines can be appended; the text fields and totals
     * stay null.
     */
    public ReceiptDto(){
        this.ReceiptBody = new ArrayList<CartDto>();
    }
    public String ReceiptHeader;
    public String ReceiptSeqNumber;
    public String ReceiptNumber;
    public String ReceiptTimeStamp;
    public String ReceiptVatSummary;
    public String ReceiptFooter;
    public Double ReceiptTotalAmount;
    public Double ReceiptTotalVatAmount;
    public ArrayList<CartDto> ReceiptBody;
}
