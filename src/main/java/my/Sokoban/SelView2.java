/*
 * Draws a 6-column by 10-row grid of the 60 levels after the first 160, labelled Map161 to Map220,
 * and opens the level the player taps. It follows the same order as SelView. The first size change
 * builds the cell layout and background bitmap in myInit. Init supplies the TTKView whose
 * m_bFinish entries 160 to 219 drive the red unfinished marks, and onDraw highlights m_nCurSel in
 * green. A tap converts the touch point to an index from 0 to 59, adds 160 to get the TTKView's
 * m_nStep, saves state and loads that level through LoadZidingyi.
 */
package my.Sokoban;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SelView2 extends View {
	/**
	 * Index of the highlighted cell within this grid, 0 to 59; the level number stored in TTKView
	 * is this value plus 160.
	 */
	public int m_nCurSel=0; 
	public int m_nCurJilu;
    private TTKView procView;
    private Bitmap m_bitBack;
	private int m_nScreenwidth;   ///////////屏幕的长宽////////////
	private int m_nScreenHeight;
	private int m_nPicWidth;//////关卡中一块矩形的长宽/////////////
	private int m_nPicHeight;
	private int m_nTop;
	private int m_nBottom;
	private int m_nLeft;
	private int m_nRight;
	private int m_nTxtTop;
	private int m_nTxtLeft ;
	
	private Paint myPaint=new Paint();
	private Paint myPaint2=new Paint();
	private Rect mydst=new Rect();//选中的关卡块
	
	private boolean g_bLoading=true;
	private boolean m_bLoadOK=false;
	
	public SelView2(Context context) {
		super(context);		
	}
	
	public SelView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SelView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	private void myInit() {
		if(m_bLoadOK==true){
			return;
		}
		Resources res = this.getContext().getResources();	
		// Six columns and ten rows; a 480x800 view gives 80x80 cells.
		m_nPicWidth=m_nScreenwidth/6;
		m_nPicHeight=m_nScreenHeight/10;
		m_nTop=0;
		m_nBottom=m_nTop+m_nPicHeight*10;
		// Width left over after the integer division becomes equal margins; with a width of 484,
		// 484/6 = 80 and the left margin is (484-480)/2 = 2.
		m_nLeft=(m_nScreenwidth-6*m_nPicWidth)/2;
		m_nRight=m_nLeft+m_nPicWidth*6;	
		m_nTxtTop=(m_nPicHeight-18)/2+12;
		// The 36-pixel allowance centres labels such as Map161; with 80-pixel cells the text
		// starts (80-36)/2 = 22 pixels into the cell.
		m_nTxtLeft=(m_nPicWidth-36)/2;
		
		// 创建背景bitmap
		Bitmap.Config config=Bitmap.Config.ARGB_8888;
		Bitmap bitmap=Bitmap.createBitmap(m_nScreenwidth, m_nScreenHeight, config);
		Canvas cbimg=new Canvas(bitmap);
		Drawable d=res.getDrawable(R.drawable.back);
		d.setBounds(0, 0, m_nScreenwidth, m_nScreenHeight);
		d.draw(cbimg);		
		m_bitBack=bitmap;	
		
		myPaint.setARGB(255,200,200,200);
		myPaint.setTextSize(11);
		myPaint.setAntiAlias(true);
		m_bLoadOK=true;
	}
	public void Init(TTKView P){
		procView=P;
		// Has to run before the first draw or touch, because both read procView; resetting
		// g_bLoading does not redo the layout once m_bLoadOK is set.
		g_bLoading=true;
	}
	@Override
	public void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		canvas.drawBitmap(m_bitBack, 0, 0,null);
		canvas.drawARGB(128,0,0,0);	
/////////////////////////////////////////绘制网格///////////////////////////////////////////////////	
		for(int i=0;i<11;i++){
			canvas.drawLine(m_nLeft,m_nTop+m_nPicHeight*i,m_nRight,m_nTop+m_nPicHeight*i,myPaint);
		}
		for(int i=0;i<7;i++){
			canvas.drawLine(m_nLeft+m_nPicWidth*i,m_nTop,m_nLeft+m_nPicWidth*i,m_nBottom,myPaint);		
		}		
/////////////////////////////////////绘制红方框及标点/////////////////////////////////////////////////
		myPaint2.setARGB(100,255,0,0);
		for(int rr=0;rr<60;rr++){
			// Labels carry the global level number, so cell 0 reads Map161 and cell 59 reads
			// Map220.
			String s="Map"+String.valueOf(rr+1+160);
			float aa=m_nTxtLeft+m_nPicWidth*(rr%6);
			float bb=m_nTxtTop+m_nPicHeight*(rr/6);
			canvas.drawText(s,aa,bb,myPaint);
			// Entries 160 to 219 of m_bFinish belong to this grid, and each entry below 1 gets a
			// red fill.
			if(procView.m_bFinish[160+rr]<1){
				int rx=rr/6;
				int ry=rr%6;
				mydst.left=m_nLeft+m_nPicWidth*ry;
				mydst.top=m_nTop+m_nPicHeight*rx;
				mydst.right=mydst.left+m_nPicWidth;
				mydst.bottom=mydst.top+m_nPicHeight;
				canvas.drawRect(mydst,myPaint2);
			}			
		}
		//选中的前关卡数
		myPaint2.setARGB(100,0,255,0);
		// The green highlight for m_nCurSel is drawn after the red fills, so it stays visible on
		// unfinished levels.
		int rx=this.m_nCurSel/6;
		int ry=this.m_nCurSel%6;
		mydst.left=m_nLeft+m_nPicWidth*ry;
		mydst.top=m_nTop+m_nPicHeight*rx;
		mydst.right=mydst.left+m_nPicWidth;
		mydst.bottom=mydst.top+m_nPicHeight;
		canvas.drawRect(mydst,myPaint2);		
	}
	@Override
	public void onSizeChanged(int w,int h,int oldw,int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	    // The layout waits for the first real size, because the cell sizes are derived from it.
	    if(g_bLoading==true){ //载全局位图	    
		    m_nScreenwidth=w;
		    m_nScreenHeight=h;
		    myInit();
		    g_bLoading=false;
	    }
		
	}	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	int ee=(int)event.getX();
        	int ff=(int)event.getY();
        	// With 80x80 cells, a tap at (170, 250) is row 3 and column 2, index 20, which becomes
        	// level 180 in m_nStep.
        	int aa=ff/m_nPicHeight;
        	int bb=ee/m_nPicWidth;
        	// A tap at row 10 or more, or at column 6 or more, lies outside the grid and is
        	// dropped.
        	if(!(aa<10&&bb<6)){
        		break;        		
        	}
        	m_nCurSel=aa*6+bb;
        	procView.m_nStep=m_nCurSel+160;
        	// SaveState persists the new step before LoadZidingyi prepares that level, and then
        	// the game view replaces this one.
        	procView.mainView.SaveState();
        	procView.mainView.curView=0;
        	procView.LoadZidingyi();
        	this.setVisibility(View.GONE); 
        	procView.setVisibility(View.VISIBLE);
             break;        
        }       
        // Consumes every touch event, so the rest of the gesture keeps arriving here.
        return true;
    }	
	
}
