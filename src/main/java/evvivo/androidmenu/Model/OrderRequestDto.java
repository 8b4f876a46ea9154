/*
 * Order request payload. Each JsonProperty fixes the Jackson key to the capitalised field name;
 * the payload holds the order lines plus the person, guest count, terminal, unique order id and
 * place.
 */
package evvivo.androidmenu.Model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class OrderRequestDto {

    @JsonProperty("Orderlines")
    public ArrayList<OrderlineRequestDto> Orderlines;
    @JsonProperty("PeopleId")
    public String PeopleId;
    @JsonProperty("UpdateNumberOfGuests")
    public int UpdateNumberOfGuests;
    @JsonProperty("TerminalId")
    public int TerminalId;
    @JsonProperty("UniqueOrderGuid")
    public String UniqueOrderGuid;
    @JsonProperty("PlaceID")
    public int PlaceID;
    @JsonProperty("PlaceName")
    public String PlaceName;
}
