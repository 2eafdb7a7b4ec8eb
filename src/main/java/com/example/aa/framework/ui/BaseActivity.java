/*
 * Activity base that finds its layout and options menu by a naming rule: the class name, without
 * its last eight characters ("Activity") and lowercased, picks layout activity_<name> and menu
 * <name>. A Toolbar with id navigation_bar in that layout becomes the action bar. A subclass
 * enables full screen by having supportFullScreen true before this onCreate runs.
 */
package com.example.aa.framework.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.telvevo.android.yuntv.R;
import com.example.aa.framework.util.LogUtils;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
	protected boolean supportFullScreen = false;
	
	private Toolbar mNavigationBar;
    private int mMenuRes;
    
    public Toolbar getNavigationBar(){
    	return mNavigationBar;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// 设置全屏
    	if(supportFullScreen){
    		// Window features must be requested before content is set, which is why this runs
    		// ahead of super.onCreate and setContentView.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
    	
		super.onCreate(savedInstanceState);

		String name = this.getClass().getSimpleName();
		LogUtils.logi(name + ": onCreate");
		// MainActivity gives "main", so the layout is activity_main and the menu is main. A class
		// name shorter than eight characters makes substring throw.
		name = name.substring(0, name.length() - "Activity".length()).toLowerCase(Locale.ENGLISH);
        String layoutName = "activity_" + name;
		// getIdentifier returns 0 when no such resource exists; the activity then has no content
		// view and the Toolbar lookup returns null.
		int layoutResID = getResources().getIdentifier(layoutName, "layout", getPackageName());
		
		if(layoutResID > 0){
			setContentView(layoutResID);
		}else{
			LogUtils.loge(layoutName +".xml not exists!");
		}

		mMenuRes = getResources().getIdentifier(name, "menu", getPackageName());
		
		mNavigationBar = (Toolbar)findViewById(R.id.navigation_bar);
		if(mNavigationBar != null){
			setSupportActionBar(mNavigationBar);
		}

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        // mMenuRes is 0 when no menu matches the class name, and the default menu handling applies
        // instead.
        if (mMenuRes > 0) {
            getMenuInflater().inflate(mMenuRes, menu);
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }

        return result;
    }
}
