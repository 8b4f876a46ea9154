/*
 * Wrapper that carries one order request in its field order.
 */
package evvivo.androidmenu.Model;

public class OrderHeaderRequestDto{
      public OrderRequestDto order;

}
