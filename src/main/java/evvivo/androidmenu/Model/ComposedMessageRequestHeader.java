/*
 * Message request header holding the place, the person and the message entries; Messages starts
 * null, so a list must be assigned before entries are added.
 */
package evvivo.androidmenu.Model;

import java.util.ArrayList;

public class ComposedMessageRequestHeader {
    /**
     * PlaceId : 0
     * Messages : [{"MessageKey":"","MessageValue":""}]
     * PeopleId :
     */

    public int PlaceId;
    public String PeopleId;
    public ArrayList<ComposedMessageRequestBody> Messages;
}
