/*
 * Draws a 10-column by 16-row grid of the 160 built-in levels over a dimmed background, and starts
 * the level the player taps. The first onSizeChanged call after construction sizes the cells and
 * renders the background bitmap once, through myInit. onDraw relies on that layout and on the
 * TTKView passed to Init, whose m_bFinish array marks unfinished levels in red, while m_nCurSel is
 * drawn in green. A tap maps the touch point to a cell index, stores it as the TTKView's m_nStep,
 * saves state through the activity and swaps this view for the game view.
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

public class SelView extends View {
	/**
	 * Zero-based index of the highlighted level, 0 to 159; its row is m_nCurSel/10 and its column
	 * m_nCurSel%10.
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
	private boolean g_bLoading=true;//正在加背景图片,显示无效
	/**
	 * Once this is true, myInit returns at once, so the layout is computed only once even though
	 * Init sets g_bLoading back to true.
	 */
	private boolean m_bLoadOK=false;//背景图片加载成功
	
	public SelView(Context context) {
		super(context);		
	}
	
	public SelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	private void myInit() {
		if(m_bLoadOK==true){
			return;
		}
		Resources res = this.getContext().getResources();	
		// Cell size is the integer share of the view for 10 columns and 16 rows; a 480x800 view
		// gives 48x50 cells.
		m_nPicWidth=m_nScreenwidth/10;
		m_nPicHeight=m_nScreenHeight/16;
		m_nTop=0;
		m_nBottom=m_nTop+m_nPicHeight*16;
		// Splits the width left over after the integer division into equal margins; with width 485
		// and 48-pixel cells the left margin is (485-480)/2 = 2.
		m_nLeft=(m_nScreenwidth-10*m_nPicWidth)/2;
		m_nRight=m_nLeft+m_nPicWidth*10;	
		// Text baseline offset inside a cell; with a 50-pixel cell height the baseline sits
		// (50-18)/2+12 = 28 pixels below the cell top.
		m_nTxtTop=(m_nPicHeight-18)/2+12;
		m_nTxtLeft=(m_nPicWidth-20)/2;
		
		// 创建背景bitmap
		Bitmap.Config config=Bitmap.Config.ARGB_8888;
		// The background drawable is rendered once into a view-sized bitmap, so onDraw can blit it
		// each frame instead of redrawing the drawable.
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
	/**
	 * Must run before the view is drawn or touched, because onDraw reads procView.m_bFinish and
	 * onTouchEvent calls into procView.
	 */
	public void Init(TTKView P){
		procView=P;
		g_bLoading=true;
	}
	@Override
	public void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		canvas.drawBitmap(m_bitBack, 0, 0,null);
		// Half-transparent black over the background dims it so the grid and numbers stand out.
		canvas.drawARGB(128,0,0,0);	
/////////////////////////////////////////绘制网格///////////////////////////////////////////////////
		for(int i=0;i<17;i++){
			canvas.drawLine(m_nLeft,m_nTop+m_nPicHeight*i,m_nRight,m_nTop+m_nPicHeight*i,myPaint);
		}
		for(int i=0;i<11;i++){
			canvas.drawLine(m_nLeft+m_nPicWidth*i,m_nTop,m_nLeft+m_nPicWidth*i,m_nBottom,myPaint);		
		}		
/////////////////////////////////////绘制红方框及标点/////////////////////////////////////////////////
		myPaint2.setARGB(100,255,0,0);
		for(int rr=0;rr<160;rr++){
			String s=String.valueOf(rr+1);
			// Centres the label by allowing about 11 pixels per digit; for level 25 in a 48-pixel
			// cell the shift is (48-22)/2 = 13, added to column 4's x plus m_nTxtLeft.
			float aa=m_nTxtLeft+m_nPicWidth*(rr%10)+(m_nPicWidth-s.length()*11)/2;
			float bb=m_nTxtTop+m_nPicHeight*(rr/10);
			canvas.drawText(s,aa,bb,myPaint);
			// A value below 1 means the level is unfinished, so its cell gets a translucent red
			// fill.
			if(procView.m_bFinish[rr]<1){
				int rx=rr/10;
				int ry=rr%10;
				mydst.left=m_nLeft+m_nPicWidth*ry;
				mydst.top=m_nTop+m_nPicHeight*rx;
				mydst.right=mydst.left+m_nPicWidth;
				mydst.bottom=mydst.top+m_nPicHeight;
				canvas.drawRect(mydst,myPaint2);
			}
		}
		//选中的前关卡数
		myPaint2.setARGB(100,0,255,0);
		// The selected cell is painted last, so its green covers the red fill when both apply.
		int rx=this.m_nCurSel/10;
		int ry=this.m_nCurSel%10;
		mydst.left=m_nLeft+m_nPicWidth*ry;
		mydst.top=m_nTop+m_nPicHeight*rx;
		mydst.right=mydst.left+m_nPicWidth;
		mydst.bottom=mydst.top+m_nPicHeight;
		canvas.drawRect(mydst,myPaint2);		
	}
	@Override
	public void onSizeChanged(int w,int h,int oldw,int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	    // The layout depends on the real view size, so it is built on the first size change rather
	    // than in the constructor.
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
        case MotionEvent.ACTION_DOWN://触点按下
        	int ee=(int)event.getX();
        	int ff=(int)event.getY();
        	// With 48x50 cells, a tap at (100, 120) gives row 2 and column 2, which is level index
        	// 22.
        	int aa=ff/m_nPicHeight;
        	int bb=ee/m_nPicWidth;
        	// A tap at row 16 or beyond, or at column 10 or beyond, falls outside the grid and is
        	// ignored.
        	if(!(aa<16&&bb<10)){
        		break;        		
        	}
        	m_nCurSel=aa*10+bb;
        	// The game view takes the cell index directly as its level number; the activity then
        	// persists it, and curView 0 tells the back-key handler that the game is showing.
        	procView.m_nStep=m_nCurSel;
        	procView.mainView.SaveState();
        	procView.mainView.curView=0;
        	this.setVisibility(View.GONE); 
        	procView.NewGame();
        	procView.setVisibility(View.VISIBLE);
             break;        
        }       
        // Returns true for every action, so the view keeps receiving the rest of the gesture.
        return true;
    }	
	
}
