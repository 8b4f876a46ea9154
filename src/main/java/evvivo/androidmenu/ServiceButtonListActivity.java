/*
 * Shows the pending service-button requests in a list, and its close button returns to the main
 * menu activity. onCreate copies Globals.serviceButtonRequests into the activity's own list, so
 * requests added later appear only when the screen is created again.
 */
package evvivo.androidmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import evvivo.androidmenu.adapters.ServiceButtonListAdapter;

public class ServiceButtonListActivity extends BaseActivity implements View.OnClickListener {

    private ListView mCompleteListView;

    private List<String> mItems;

    private Button mCloseServiceButtonList;

    private ServiceButtonListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servicebutton_list_activity_layout);
        initViews();

        // A copy, so the adapter is not tied to the shared global list.
        mItems = new ArrayList<>();

        for(int i = 0; i < Globals.serviceButtonRequests.size(); i++){
            mItems.add(Globals.serviceButtonRequests.get(i));
        }

        mListAdapter = new ServiceButtonListAdapter(this, mItems);
        mCompleteListView.setAdapter(mListAdapter);
    }

    private void initViews() {
        mCompleteListView = findViewById(R.id.serviceButtonCompleteList);
        mCloseServiceButtonList = findViewById(R.id.btnCloseServiceButtonListActivity);
        mCloseServiceButtonList.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCloseServiceButtonListActivity) {
            // Starts the menu activity and finishes this one, so the list screen does not stay
            // behind it.
            startActivity(new Intent(v.getContext(), AndroidMenuActivity.class));
            finish();
        }
    }
}
