/*
 * Floor record with an id, a name and an image path.
 */
package evvivo.androidmenu.Model;

public class Floor {

    /**
     * FloorId : 1
     * Name : Begane grond
     */

    public int FloorId;
    public String Name;
    public String ImagePath;

    public String getName(){
        return Name;
    }

    public void setName(String name){
        this.Name=name;
    }

    /**
     * Returns the bare name, so any view that renders items through toString shows the floor name.
     */
    @Override
    public String toString() {
        return Name;
    }
}
