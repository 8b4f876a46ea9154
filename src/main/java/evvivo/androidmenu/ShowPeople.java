/*
 * Lets the user choose the current person from a grid. A tap stores that person's id in
 * Globals.PeopleId, saves it in the "PrefsFile" preferences under "PeopleId" and closes the
 * screen; the back button closes it with no change.
 */
package evvivo.androidmenu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import evvivo.androidmenu.adapters.PeopleButtonAdapter;

public class ShowPeople extends BaseActivity
{
    public static final String PREFS_NAME = "PrefsFile";
    private GridView gvPeople;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people);

        gvPeople=(GridView)findViewById(R.id.gvPeople);

        final Button btnBackRight = (Button) findViewById(R.id.btnBackFromPeople);
        btnBackRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

         FillPeople();

    }

    public void FillPeople()
    {
        // The adapter gets the people list, its size and the current id; parseInt throws if
        // Globals.PeopleId is not numeric.
        final PeopleButtonAdapter mPeople = new PeopleButtonAdapter(this, Globals.people, Globals.people.size(), Integer.parseInt(Globals.PeopleId));
        gvPeople.setAdapter(mPeople);

        gvPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes Globals.people, the same list the adapter shows, so the tapped
                // cell maps to that person.
                Globals.PeopleId = String.valueOf(Globals.people.get(position).PeopleId);
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("PeopleId", String.valueOf(Globals.people.get(position).PeopleId));
                // commit writes synchronously, so the choice is saved before finish() closes the
                // screen.
                editor.commit();
                finish();
            }
        });
    }
}
