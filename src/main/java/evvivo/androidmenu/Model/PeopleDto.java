/*
 * Person record with an id and a display name; getPeopleName returns the name as stored.
 */
package evvivo.androidmenu.Model;

public class PeopleDto {

    /**
     * PeopleId : 1
     * PeopleName : Piet Voorbeeld
     */

    public int PeopleId;
    public String PeopleName;

    public String getPeopleName(){
        return PeopleName;
    }

}
