/*
 * Outer request wrapper that nests the message header in its one field, composedMessage.
 */
package evvivo.androidmenu.Model;

public class ComposedMessageRequest{
    /**
     * composedMessage : {"PlaceId":0,"Messages":[{"MessageKey":"","MessageValue":""}],"PeopleId":""}
     */

    public ComposedMessageRequestHeader composedMessage;
}
