/*
 * Hosts the game view, two level-choice grids and an editor view from one layout, switching which
 * one is visible and keeping progress in the activity's private preferences. onCreate links the
 * views to the game view, restores the current step and 220 finish flags from keys TTKStep and S0
 * to S219, then calls Init on the game view. SaveState writes the same keys back, and both
 * choosers call it before starting a level. curView records which view is showing, so the back key
 * can return to the game, and the options menu dispatches to game-view actions, the help activity
 * or finish.
 */
package my.Sokoban;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class TTK extends Activity {
	private long exitTime = 0;
	private TTKView myTTKView;
	private EditView myEditView;
	private SelView mySelView;
	private SelView2 mySelView2;
	private String m_strTTKstep="TTKStep";
	private Toast wgDlg;	
	public  MenuItem myMenu=null; 
	public int curView=0;//0：myTTKView 1：mySelView  2：myEditView  3:mySelView2 
	Instrumentation instrumentation = new Instrumentation();
	/**
	 * Writes m_nStep and all 220 finish flags under the keys onCreate reads; commit writes them
	 * synchronously before returning.
	 */
	public void SaveState(){
		SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();		
		editor.putInt(this.m_strTTKstep,myTTKView.m_nStep);
		String s;
		for (int i=0;i<220;i++){
			s="S"+String.valueOf(i);
			editor.putInt(s,myTTKView.m_bFinish[i]);
		}		
		editor.commit();
	}
	@Override
	@SuppressLint("ShowToast")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	DisplayMetrics dm=this.getApplicationContext().getResources().getDisplayMetrics();
    	int sw=dm.widthPixels;
    	int sh=dm.heightPixels;
    	// Forces portrait when the display is wider than it is tall.
    	if(sw>sh){
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
        // 全屏模式，隐藏标题栏
        this.getWindow().setFlags( 
              WindowManager.LayoutParams.FLAG_FULLSCREEN, 
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, so it comes before the layout
        // is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		myTTKView = findViewById(R.id.my);
		mySelView = findViewById(R.id.selstep);
		mySelView2 = findViewById(R.id.selstep2);
		myEditView = findViewById(R.id.eidtstep);		
		// The views are linked to the game view before its saved state is restored and Init runs.
		myTTKView.SetSelView(mySelView,mySelView2,this);
		myTTKView.setEditView(myEditView,this);
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		// Missing keys default to step 0 and to 0 for each finish flag, and the choosers draw such
		// a level as unfinished.
		myTTKView.m_nStep=sp.getInt(this.m_strTTKstep,0);
		String s;
		for(int i=0;i<220;i++){
			s="S"+String.valueOf(i);
			myTTKView.m_bFinish[i]=sp.getInt(s,0);
		}
		
		myTTKView.Init();
		wgDlg = Toast.makeText(this,"暂时不支持此功能……",Toast.LENGTH_LONG);
		wgDlg.setGravity(Gravity.CENTER, 0, 0);
	}
	    //创建主菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The item ids, not the group or order values, are what onOptionsItemSelected switches on.
    	menu.add(0,1,1,"SOS剪切板").setIcon(R.drawable.m3);
    	menu.add(1,2,1,"自设关编辑").setIcon(R.drawable.m5);
    	menu.add(0,3,2,"内置关卡").setIcon(R.drawable.m2);
    	menu.add(0,4,3,"退出").setIcon(R.drawable.m4);
    	menu.add(1,5,2,"自设关卡").setIcon(R.drawable.m6);
    	menu.add(1,6,1,"帮助").setIcon(R.drawable.m1);
    	return true;
    }	   
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case 1:
        	myTTKView.myInport2();
            break;
        case 2:        	
        	// Editing is allowed only when the current step is above 159, that is, one of the
        	// levels from the second grid.
        	if(myTTKView.m_nStep>159){
        		myTTKView.EditStep();
        	}
            break;
        case 3:
        	myTTKView.SelStep();
            break;
        case 4:        	
        	finish();
            break;
        case 5:
        	myTTKView.SelStep2();
            break;
        case 6:
        	Intent intent=new Intent();
        	intent.setClass(this,Help.class);
        	startActivity(intent);
            break;
        default:
            // Ids not handled here go to the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Only the first back press is handled here; held-key repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
        	// Back from the game itself goes through the two-press exit check and returns false.
        	if(this.curView==0){
        		exit();
        		return false;
        	}else if(this.curView==1){
            	this.mySelView.setVisibility(View.GONE);
            	this.mySelView2.setVisibility(View.GONE);
            	this.myTTKView.setVisibility(View.VISIBLE);
            	this.curView=0;
            	return true;
        	}else if(this.curView==2){
        		this.myEditView.setVisibility(View.GONE);
        		this.mySelView2.setVisibility(View.GONE);
            	this.myTTKView.setVisibility(View.VISIBLE);
            	this.curView=0;
            	myTTKView.Init();
            	return true;
        	}else if(this.curView==3){
        		this.mySelView.setVisibility(View.GONE);
        		this.mySelView2.setVisibility(View.GONE);
            	this.myTTKView.setVisibility(View.VISIBLE);
            	this.curView=0;
            	return true;
        	}else{
        		// 在后台线程中模拟按下菜单键
        		Thread h=new Thread(new Runnable(){
        			@Override
        			public void run() {
        				instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
        				}
        		});
        		h.start();
        		return true;
        	}
        		
        }  
        return super.onKeyDown(keyCode, event);  
    } 
    public void exit() {  
        // A first press, or one more than 2000 ms after the last, only shows a hint and records
        // the time; a second press within that window finishes the activity and ends the process.
        if ((System.currentTimeMillis() - exitTime) > 2000) {  
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();  
        } else {
            finish();  
            System.exit(0);
        }
    }
}
