/*
 * Key and value pair for one composed message; the constructor replaces both empty-string
 * defaults.
 */
package evvivo.androidmenu.Model;

public class ComposedMessageDto {
    public ComposedMessageDto(String messageKey, String messageValue)
    {
        this.MessageKey = messageKey;
        this.MessageValue = messageValue;
    }
    public String MessageKey = "";
    public String MessageValue = "";
}
