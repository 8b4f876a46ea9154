/*
 * A table on a floor, with its position, size, floor id and state as ints, plus two names.
 */
package evvivo.androidmenu.Model;

/**
 Pos : __Pos {...}
 Width : 19
 Height : 19
 */



public class Places {
    /**
     * PlaceId : 25
     * Xpos : 77
     * Ypos : 173
     * FloorId : 1
     * State : 0
     */

    public int PlaceId;
    public int Xpos;
    public int Ypos;
    public int FloorId;
    public int State;
    public String ScreenName;
    public String Name;
    public int Width;
    public int Height;



    /**
     * Builds the label from Name and ignores ScreenName, so Name 5 gives "Tafel 5".
     */
    public String getScreenName(){
        return "Tafel " + Name;
    }
    public void setScreenName(String name){
        this.ScreenName=name;
    }
    public String getName(){
        return Name;
    }
    public void setName(String name){
        this.Name=name;
    }
    /**
     * Same label as getScreenName; a null Name yields "Tafel null" through string concatenation.
     */
    @Override
    public String toString() {
        return "Tafel " + Name;
    }
}
