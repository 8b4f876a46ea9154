/*
 * One key and value entry in the header's Messages list.
 */
package evvivo.androidmenu.Model;

public class ComposedMessageRequestBody {
    /**
     * MessageKey :
     * MessageValue :
     */

    public String MessageKey;
    public String MessageValue;
}
