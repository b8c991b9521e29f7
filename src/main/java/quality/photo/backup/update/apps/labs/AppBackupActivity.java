/*
 * Shows a tab host with one tab, whose indicator view is inflated from the tabview layout and
 * whose content is AllAppsListActivity, started through an intent.
 */
package quality.photo.backup.update.apps.labs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

public class AppBackupActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_backup);
   
		TabHost host = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
	    
     	// The "User Apps" string is only the tab's tag; what the tab shows comes from the inflated
     	// view.
     	spec = host.newTabSpec("User Apps");
     	spec.setIndicator(View.inflate(getApplication(), R.layout.tabview, null));
     	intent = new Intent(this, AllAppsListActivity.class); 
     	spec.setContent(intent);
	    host.addTab(spec);
	    
	}
}
