/*
 * Provides a touch-driven Sokoban level editor that draws the level as a grid of map characters,
 * with a tile palette across the top and a strip of tool buttons along the bottom. The constructor
 * builds the shared grid and dialogs, Init supplies the TTKView whose bitmaps, paths and level
 * state are used throughout, and the first onSizeChanged lays everything out through myInit, so
 * all three must run before drawing or touch handling. onTouchEvent paints cells, drives block
 * selection and runs the tools; each tool that changes the grid first calls doIt to push a
 * snapshot that undo and redo exchange. Saving trims the level to its bounding box, checks and
 * reshapes it with mapNormalize and writes it through baocun; importing fills the grid from the
 * text gathered into sDaoru.
 */
package my.Sokoban;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class EditView extends View {

	/**
	 * Becomes true once myInit has laid out the view and built the icons, so any later call skips
	 * that work.
	 */
	private boolean m_bLoadOK;		// 是否加载完成
	public boolean m_bSel;			// 块操作模式
	/**
	 * Becomes false after painting, doIt, undo, redo or import; it becomes true again only when
	 * the level is written or a blank level's file is removed.
	 */
	public boolean m_bSaveOK;
	/**
	 * Palette index from 0 to 7; it also indexes cSucai to pick the painted character, and onDraw
	 * uses it to place the selection marker.
	 */
	public byte m_nCurSel;			// 当前的素材类型。
	
	private int m_nLeft,m_nTop,m_nRight,m_nBottom;	// 地图边缘  LTRB【左上-右下】
	private int m_nBitWidth,m_nBitHeight;
	private int m_nScreenwidth,m_nScreenHeight;
	private int m_nPicWidth,m_nPicHeight;	// 图片长宽 
	private int m_nTxtSize;		// 字号大小
	private Paint myPaint;		// 画笔
	private Bitmap bitSel;		// 选择功能图标
	private Bitmap bitCut;		// 剪切功能图标
	private Bitmap bitCopy;		// 复制功能图标
	private Bitmap bitPaste;	// 粘贴功能图标
	private Bitmap bitZZ;		// 转置功能图标
	private Bitmap bitLR;		// 左右翻转图标
	private Bitmap bitUD;		// 上下翻转图标
	private Bitmap bitUndo;		// 【撤销】
	private Bitmap bitRedo;		// 【重做】
	private Bitmap bitDr;		// 【导入】
	private Bitmap bitBc;		// 【保存】
	
	private Rect m_rBc;		// 【保存】
	private Rect m_rDr;		// 【导入】
	private Rect m_rZZ;		// 转置功能图标
	private Rect m_rLR;		// 左右翻转图标
	private Rect m_rUD;		// 上下翻转图标
	private Rect m_rSel;	// 选择功能图标
	private Rect m_rCut;	// 剪切功能图标
	private Rect m_rCopy;	// 复制功能图标
	private Rect m_rPaste;	// 粘贴功能图标
	private Rect m_rUndo;	// 【撤销】功能图标
	private Rect m_rRedo;	// 【重做】功能图标
	private int m_nPaletteLeft;	// 素材选择盘起始位置
	
	/**
	 * 此Array数组用于存放关卡图的字符信息. 每个位置的字符. 采用二维数组来表示这些字符. 
	 */
	public static char[][] m_Array;
	/**
	 * Rectangular copy of the last cut or copied block, sized to the selection; it stays null
	 * until the first cut or copy, which paste checks for.
	 */
	private char[][] m_bufArray;	// 块操作的剪贴缓冲
	
	
	/**
	 * Set by Init; drawing, toasts, file paths and the level index all go through it, so Init must
	 * come before the first draw or touch.
	 */
	private TTKView procView;
	public String fname;
	private String Gnum;
	/**
	 * Init sets it again, but myInit is also guarded by m_bLoadOK, so the layout is computed only
	 * once.
	 */
	private boolean g_bLoading;	// 加载为true；加载完后为false。
	/**
	 * Inclusive bounding box of non-blank cells found on save, as columns m_w1..m_w2 and rows
	 * m_h1..m_h2; baocun reads them, including when it runs later from the overwrite dialog.
	 */
	private int m_w1,m_w2,m_h1,m_h2;
	/**
	 * Asks before overwriting an existing level file; only its overwrite button calls baocun.
	 */
	private AlertDialog QuerenDlg;
	/**
	 * Message-only dialog reused for validation errors and save results; each caller sets the text
	 * before showing it.
	 */
	private AlertDialog QuerenDlg2;
	/**
	 * Confirms an import; its import button calls daoru.
	 */
	private AlertDialog QuerenDlg4;
	
	
	public EditView(Context context,AttributeSet attrs) {	// 初始化构造函数
		super(context, attrs);
		m_bLoadOK=false;	/* 是否加载完成 */
		m_bSaveOK=true;
		m_bSel=false;
		sel_NO=0;
		unList=new ArrayList<String>();
		reList=new ArrayList<String>();
		
		// Each construction replaces the static grid with a new array.
		m_Array=new char[myView.m_maxRow][myView.m_maxCol];
		myPaint = new Paint(); // 画笔
		g_bLoading=true;
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		// The positive button is labelled cancel and does nothing; the negative button overwrites.
		dlg.setMessage("自设关卡文档已存在，覆写吗？")
		.setPositiveButton("取消", null)
		.setNegativeButton("覆写", new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		    	baocun();
		    }
		});
		QuerenDlg=dlg.create();
		AlertDialog.Builder dlg2 = new AlertDialog.Builder(context).setMessage("").setNegativeButton("确定", null);
		QuerenDlg2=dlg2.create();
		AlertDialog.Builder dlg4 = new AlertDialog.Builder(context)
		.setTitle("从剪贴板导入关卡：")
		.setPositiveButton("取消", null)
		.setNegativeButton("导入", new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		    	daoru();
		    }
		});
		QuerenDlg4=dlg4.create();
			
	}
	
// 手机页面初始化一次的内容放在这个方法中【方便重用初始化】
	private void myInit(){
		// Every measurement here depends on the view size, which onSizeChanged stores just before
		// calling this.
		if(!m_bLoadOK){
			m_nCurSel = 0;
			m_bSaveOK=true;
			m_bSel=false;
			Resources res = getContext().getResources(); // 取得Renource对象
        	// The text size is 1/25 of the width, so a 1000-pixel view gives 40-pixel text and a
        	// palette starting at x = 42.
        	m_nTxtSize=m_nScreenwidth / 25;
        	myPaint.setARGB(255,200,200,200); // 设置画笔颜色
        	myPaint.setTextSize(m_nTxtSize);
        	myPaint.setAntiAlias(true);  // 设置图形抗锯齿
        	m_nPaletteLeft=m_nTxtSize + 2; // 素材选择盘起始位置
        	
            // Cells are square and sized so the columns fill the width; integer division can leave
            // a few pixels over, and m_nLeft splits them between both sides. For example, a
            // 1000-pixel view with 12 columns gives 83-pixel cells, 996 pixels used and m_nLeft =
            // 2.
            m_nPicWidth = m_nScreenwidth / myView.m_maxCol; // 计算平均图片长度
            m_nPicHeight = m_nPicWidth; // 计算平均图片宽度
            
            m_nBitWidth = m_nScreenwidth / myView.m_maxCol; // 计算平均图片长度
            m_nBitHeight = m_nBitWidth; // 计算平均图片宽度
            
         // 地图区域坐标
            m_nTop=m_nPicWidth+4;
            // The map starts one cell height plus 4 pixels down, which leaves the palette row
            // above it.
            m_nBottom=m_nTop+m_nPicHeight*myView.m_maxRow;
            m_nLeft = (m_nScreenwidth - m_nPicWidth * myView.m_maxCol)/2;
            m_nRight=m_nLeft+m_nPicWidth*myView.m_maxCol;
            
        	Bitmap.Config cf = Bitmap.Config.ARGB_8888; // 建立对应bitmap的存储对象
        	
        	m_rSel=new Rect();
        	m_rCut=new Rect();
        	m_rCopy=new Rect();
        	m_rPaste=new Rect();
        	m_rLR=new Rect();
        	m_rUD=new Rect();
        	m_rZZ=new Rect();
        	m_rUndo=new Rect();
        	m_rRedo=new Rect();
        	m_rDr=new Rect();
        	m_rBc=new Rect();
        	
        	// The save button's vertical extent is set first because every other button copies it;
        	// its horizontal position is set last, after the import button.
        	m_rBc.top=m_nScreenHeight-m_nBitHeight;
			m_rBc.bottom=m_nScreenHeight;
        	//选择
        	m_rSel.top=m_rBc.top;
        	m_rSel.bottom=m_rBc.bottom;
        	// Buttons run left to right from x = 0, each one cell wide, with 3-pixel gaps inside a
        	// group and 4-pixel gaps between groups: select, cut, copy, paste; the flips and
        	// transpose; undo and redo; import; save.
        	m_rSel.left=0;
        	m_rSel.right=m_rSel.left+m_nPicWidth;
        	///剪切
        	m_rCut.top=m_rBc.top;
        	m_rCut.bottom=m_rBc.bottom;
        	m_rCut.left=m_rSel.right+3;
        	m_rCut.right=m_rCut.left+m_nPicWidth;
        	//复制
        	m_rCopy.top=m_rBc.top;
        	m_rCopy.bottom=m_rBc.bottom;
        	m_rCopy.left=m_rCut.right+3;
        	m_rCopy.right=m_rCopy.left+m_nPicWidth;
        	//粘贴
        	m_rPaste.top=m_rBc.top;
        	m_rPaste.bottom=m_rBc.bottom;
        	m_rPaste.left=m_rCopy.right+3;
        	m_rPaste.right=m_rPaste.left+m_nPicWidth;
        	
    	//左右翻转：		m_rLR
        	m_rLR.top=m_rBc.top;
        	m_rLR.bottom=m_rBc.bottom;
        	m_rLR.left=m_rPaste.right+4;
        	m_rLR.right=m_rLR.left+m_nPicWidth;
			//上下翻转：	m_rUD
			m_rUD.top=m_rBc.top;
			m_rUD.bottom=m_rBc.bottom;
			m_rUD.left=m_rLR.right+3;
			m_rUD.right=m_rUD.left+m_nPicWidth;
			//转置：		m_rZZ
			m_rZZ.top=m_rBc.top;
			m_rZZ.bottom=m_rBc.bottom;
			m_rZZ.left=m_rUD.right+3;
			m_rZZ.right=m_rZZ.left+m_nPicWidth;
    	//撤销：		m_rUndo
			m_rUndo.top=m_rBc.top;
			m_rUndo.bottom=m_rBc.bottom;
			m_rUndo.left=m_rZZ.right+4;
			m_rUndo.right=m_rUndo.left+m_nPicWidth;
			//重做：		m_rRedo
			m_rRedo.top=m_rBc.top;
			m_rRedo.bottom=m_rBc.bottom;
			m_rRedo.left=m_rUndo.right+3;
			m_rRedo.right=m_rRedo.left+m_nPicWidth;
    //导入：		m_rDr
			m_rDr.top=m_rBc.top;
			m_rDr.bottom=m_rBc.bottom;
			m_rDr.left=m_rRedo.right+4;
			m_rDr.right=m_rDr.left+m_nPicWidth;
			//保存：		m_rBc
			m_rBc.left=m_rDr.right+4;
			m_rBc.right=m_rBc.left+m_nPicWidth;
			
        	// Each icon is drawn once into a cell-sized bitmap, so onDraw only has to blit it at
        	// its button's top-left corner.
        	bitSel=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasSel = new Canvas(bitSel); // 新建画布
        	Drawable dSel = res.getDrawable(R.drawable.selbit); // 取得图片drawable对象
        	dSel.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dSel.draw(canvasSel); // 把drawable画到画布
        	
        	bitCut=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasCut = new Canvas(bitCut); // 新建画布
        	Drawable dCut = res.getDrawable(R.drawable.cutbit); // 取得图片drawable对象
        	dCut.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dCut.draw(canvasCut); // 把drawable画到画布
        	
        	bitCopy=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasCopy = new Canvas(bitCopy); // 新建画布
        	Drawable dCopy = res.getDrawable(R.drawable.copybit); // 取得图片drawable对象
        	dCopy.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dCopy.draw(canvasCopy); // 把drawable画到画布
        	
        	bitPaste=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasPaste = new Canvas(bitPaste); // 新建画布
        	Drawable dPaste = res.getDrawable(R.drawable.pastebit); // 取得图片drawable对象
        	dPaste.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dPaste.draw(canvasPaste); // 把drawable画到画布
        	
        	bitLR=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasLR = new Canvas(bitLR); // 新建画布
        	Drawable dLR = res.getDrawable(R.drawable.lrbit); // 取得图片drawable对象
        	dLR.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dLR.draw(canvasLR); // 把drawable画到画布

        	bitUD=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasUD = new Canvas(bitUD); // 新建画布
        	Drawable dUD = res.getDrawable(R.drawable.udbit); // 取得图片drawable对象
        	dUD.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dUD.draw(canvasUD); // 把drawable画到画布
        	
        	bitZZ=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 转置图标bitmap
        	Canvas canvasZZ = new Canvas(bitZZ); // 新建画布
        	Drawable dZZ = res.getDrawable(R.drawable.zz); // 取得转置图片drawable对象
        	dZZ.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dZZ.draw(canvasZZ); // 把drawable画到画布
        	
        	bitUndo=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasUndo = new Canvas(bitUndo); // 新建画布
        	Drawable dUndo = res.getDrawable(R.drawable.unbit2); // 取得图片drawable对象
        	dUndo.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dUndo.draw(canvasUndo); // 把drawable画到画布
        	
        	bitRedo=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasRedo = new Canvas(bitRedo); // 新建画布
        	Drawable dRedo = res.getDrawable(R.drawable.rebit2); // 取得图片drawable对象
        	dRedo.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dRedo.draw(canvasRedo); // 把drawable画到画布
        	
        	bitDr=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasDr = new Canvas(bitDr); // 新建画布
        	Drawable dDr = res.getDrawable(R.drawable.zr); // 取得图片drawable对象
        	dDr.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dDr.draw(canvasDr); // 把drawable画到画布
        	
        	bitBc=Bitmap.createBitmap(m_nPicWidth, m_nPicHeight, cf); // 图标bitmap
        	Canvas canvasBc = new Canvas(bitBc); // 新建画布
        	Drawable dBc = res.getDrawable(R.drawable.bc); // 取得图片drawable对象
        	dBc.setBounds(0, 0, m_nPicWidth, m_nPicHeight); // 设置drawable边界
        	dBc.draw(canvasBc); // 把drawable画到画布
        	
        	// This replaces the text size set above, so onDraw writes its labels at size 11, while
        	// m_nTxtSize still sets where they go.
        	myPaint.setTextSize(11f);
        	myPaint.setAntiAlias(true);
        	m_bLoadOK=true;
		}
	}
	
	/**
	 * Must be called before the view draws or takes touches, since both use procView.
	 */
	public void Init(TTKView ttkview){
		procView = ttkview;
		g_bLoading=true;
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Draws in layers: the TTKView background dimmed by half-transparent black, grid lines,
		// palette and marker, level label, map tiles, the red tint on the select button in block
		// mode, the magenta frame around the qizhi block, and then the toolbar icons.
		canvas.drawBitmap(procView.m_bitBack,0, 0, null);
		canvas.drawARGB(128,0,0,0);
		myPaint.setARGB(255, 200, 200, 200); // 设置画笔颜色
		myPaint.setStrokeWidth(1);
		int i;
		
		for(i=0;i<19;i++){
			canvas.drawLine(m_nLeft,m_nTop+m_nPicHeight*i,m_nRight,m_nTop+m_nPicHeight*i, myPaint);
		}
		for(i=0;i<13;i++){
			canvas.drawLine(m_nLeft+m_nPicWidth*i,m_nTop,m_nLeft+m_nPicWidth*i,m_nBottom, myPaint);
		}
		
		int k;
		// Source corners of 50-by-50 tiles in procView.bitDefault, indexed like cSucai and the
		// palette; entry 0 is drawn only in the palette.
		int[][] num={{50,200},{0,0},{0,250},{0,300},{50,250},{50,300},{100,250},{100,300}};
		Rect rt,rt2;
		for(k=0;k<8;k++){
			// Palette cells are one cell wide with a 1-pixel gap, so cell k starts at
			// k*(m_nPicWidth+1)+m_nPaletteLeft; onTouchEvent divides by the same pitch.
			rt = new Rect(k*m_nPicWidth+m_nPaletteLeft+k, 0, (k+1)*m_nPicWidth+m_nPaletteLeft+k, m_nPicHeight);
			rt2= new Rect(num[k][0], num[k][1], num[k][0]+50, num[k][1]+50);
			canvas.drawBitmap(procView.bitDefault, rt2, rt, null);
		}
		// 选中框
		rt2= new Rect(150, 250, 200, 300);
		rt = new Rect((m_nPicWidth+1)*m_nCurSel+m_nPaletteLeft, 0, (m_nPicWidth+1)*m_nCurSel+m_nPaletteLeft+m_nPicWidth, m_nPicHeight);
		canvas.drawBitmap(procView.bitDefault, rt2, rt, null);
		
		canvas.drawText("素", 1f, m_nTxtSize, myPaint); 
		canvas.drawText("材", 1f, m_nTxtSize*2, myPaint); 
		// The label shows the file name the save button writes, and m_nStep counts from 0.
		Gnum = "关卡:Map"+(procView.m_nStep+1)+".txt";
		canvas.drawText(Gnum, m_nPicWidth*8+m_nPaletteLeft+11, m_nTxtSize*3/2+1, myPaint);
		Rect rt2_;
		for(i=0;i<myView.m_maxRow;i++){
			for(int j=0;j<myView.m_maxCol;j++){
				rt2_ = new Rect(j*m_nPicWidth+m_nLeft, m_nTop+i*m_nPicHeight, (j+1)*m_nPicWidth+m_nLeft, m_nTop+(i+1)*m_nPicHeight);
				// Characters map to the same indices as cSucai; '_' and any other character give
				// 0, leaving the background visible.
				switch(m_Array[i][j]){
				case '#': k=1;break;case '-': k=2;break;case '.': k=3;break;
				case '$': k=4;break;case '*': k=5;break;case '@': k=6;break;
				case '+': k=7;break;
				default: k=0;
				}
				if(k>0){
					rt = new Rect(num[k][0], num[k][1], num[k][0]+50, num[k][1]+50);
					canvas.drawBitmap(procView.bitDefault, rt, rt2_, null);
				}
			}
		}
		
		if(m_bSel){
			myPaint.setARGB(127, 200, 0, 0); // 半透明红
			myPaint.setStyle(Paint.Style.FILL); // 设置画笔填充模式
			canvas.drawRect(m_rSel,myPaint);
		}
		myPaint.setARGB(255, 255, 0, 255); // 设置画笔颜色
		myPaint.setStrokeWidth(2);
		myPaint.setStyle(Paint.Style.STROKE); // 设置画笔描边模式
		// The frame runs from the top-left corner qizhi[0] to one cell past the bottom-right
		// corner qizhi[1], so a one-cell selection frames exactly that cell.
		rt2_ = new Rect(m_nPicWidth*qizhi[0][1]+m_nLeft, m_nTop+qizhi[0][0]*m_nPicHeight,
				m_nPicWidth*(qizhi[1][1]+1)+m_nLeft, m_nTop+(qizhi[1][0]+1)*m_nPicHeight);
		canvas.drawRect(rt2_,myPaint);
		
		canvas.drawBitmap(bitSel, m_rSel.left, m_rSel.top, null);
		canvas.drawBitmap(bitCut, m_rCut.left, m_rCut.top, null);
		canvas.drawBitmap(bitCopy, m_rCopy.left, m_rCopy.top, null);
		canvas.drawBitmap(bitPaste, m_rPaste.left, m_rPaste.top, null);
		canvas.drawBitmap(bitLR, m_rLR.left, m_rLR.top, null);
		canvas.drawBitmap(bitUD, m_rUD.left, m_rUD.top, null);
		canvas.drawBitmap(bitZZ, m_rZZ.left, m_rZZ.top, null);
		canvas.drawBitmap(bitUndo, m_rUndo.left, m_rUndo.top, null);
		canvas.drawBitmap(bitRedo, m_rRedo.left, m_rRedo.top, null);
		canvas.drawBitmap(bitDr, m_rDr.left, m_rDr.top, null);
		canvas.drawBitmap(bitBc, m_rBc.left, m_rBc.top, null);
	}

	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first size change while g_bLoading is set records the size and triggers the
		// layout.
		if (g_bLoading) { // 为加载状态时，取得长宽内容
			m_nScreenwidth = w;
			m_nScreenHeight = h;
			myInit();
			g_bLoading = false;
		}
	}
	
	//////////////////////////////
	// 触摸事件 event
	//////////////////////////////
	char[] cSucai={'_', '#', '-', '.', '$', '*','@','+'};	// 素材
	/**
	 * The first four pairs are the orthogonal steps of the flood fill in mapNormalize; all eight,
	 * read as a row and a column offset, cover the eight neighbours checked there.
	 */
	int[] dx = { -1,1,0,0,-1,1,-1,1 };// dx和dy是偏移量。
	int[] dy = { 0,0,1,-1,-1,-1,1,1 };// dx和dy是偏移量。
	/**
	 * Selected block corners as {row, column}: [0] is top-left and [1] is bottom-right, both
	 * inclusive; painting collapses both onto the painted cell.
	 */
	int[][] qizhi={{0,0},{0,0}};
	/**
	 * Kept as fields but used only by the flood fill in mapNormalize.
	 */
	MyNode2 curNode;															// 当前节点
	MyNode2 nextNode;															// 下一结点。
	/**
	 * 0 when the next map tap in block mode starts a selection and 1 when it completes one; cut,
	 * copy and paste reset it to 0.
	 */
	int sel_NO=0;
	/**
	 * Whole-grid snapshot strings in row order: unList holds the states before each change, and
	 * reList holds the states undone since the last change.
	 */
	ArrayList<String> unList;
	ArrayList<String> reList;
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Only ACTION_DOWN is handled, but every event is consumed and triggers a redraw.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			int c = (int) event.getX();
        	// 当鼠标点击过的时候
        	int r = (int) event.getY();
        	// A palette hit needs x inside the eight cells plus their gaps and y within the first
        	// cell height.
        	if(c>m_nPaletteLeft&&c<m_nPicWidth*8+m_nPaletteLeft+8&&r>1&&r<=m_nPicHeight){
	        	// For example, m_nPicWidth 40, m_nPaletteLeft 20 and x = 105 give 85/41 = 2, the
	        	// floor tile '-'.
	        	c=(c-m_nPaletteLeft)/(m_nPicWidth+1);
	        	if(c>=0&&c<=7){		// 当鼠标点击位置有效
	        		m_nCurSel=(byte) c;
	        	}
        	}else if(c>m_nLeft&&r>m_nTop&&r<m_nTop+m_nPicHeight*myView.m_maxRow){
        		c = (c - m_nLeft) / m_nPicWidth; 
            	r= (r - m_nTop) / m_nPicHeight;
            	if(c>-1&&c<myView.m_maxCol&&r>-1&&r<myView.m_maxRow){
            		if(m_bSel){
            			// The second tap orders the corners. A first tap at (5,3) and a second at
            			// (2,7) give rows 2..5 and columns 3..7.
            			if(sel_NO>0){
            				qizhi[1][1]=c;
            				if(r<qizhi[0][0]){
            					qizhi[1][0]=qizhi[0][0];
            					qizhi[0][0]=r;
            				}else{
            					qizhi[1][0]=r;
            				}
            				if(c<qizhi[0][1]){
            					qizhi[1][1]=qizhi[0][1];
            					qizhi[0][1]=c;
            				}else{
            					qizhi[1][1]=c;
            				}
            			}else{
            				qizhi[0][0]=r;
    						qizhi[0][1]=c;
    						qizhi[1][0]=r;
    						qizhi[1][1]=c;
            			}
                    	sel_NO=(sel_NO+1)%2;
            		}else{
            			// The snapshot lets undo restore the cell, and collapsing the selection
            			// makes the frame follow the brush.
            			doIt();
                		m_Array[r][c] = cSucai[m_nCurSel];
						qizhi[0][0]=r;
						qizhi[0][1]=c;
						qizhi[1][0]=r;
						qizhi[1][1]=c;
            			m_bSaveOK=false;
            		}
            	}
        	}
        	
        	// These button tests reuse c and r, which the branches above may already have turned
        	// into palette or cell indices.
        	if(m_rSel.contains(c, r)){
    			m_bSel=!m_bSel;
    			if(m_bSel){
    				Toast.makeText(procView.mainView, "进入块操作模式！", Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(procView.mainView, "结束块操作模式！", Toast.LENGTH_SHORT).show();
    			}
        	}else if(m_rCut.contains(c, r)){
    			if(m_bSel){
    				doIt();
    				// Sizes are inclusive, so columns 2 to 4 make a block 3 wide. Cut cells become
    				// '_', which draws as empty.
    				m_bufArray=new char[qizhi[1][0]-qizhi[0][0]+1][qizhi[1][1]-qizhi[0][1]+1];
    				for(int i=qizhi[0][0];i<=qizhi[1][0];i++){
        				for(int j=qizhi[0][1];j<=qizhi[1][1];j++){
        					m_bufArray[i-qizhi[0][0]][j-qizhi[0][1]]=m_Array[i][j];
        					m_Array[i][j]='_';
        				}
        			}
    				sel_NO=0;
    			}else{
    				Toast.makeText(procView.mainView, "此功能需在块模式下使用！", Toast.LENGTH_SHORT).show();
    			}
        	}else if(m_rCopy.contains(c, r)){
    			// Copy leaves the grid unchanged, so it takes no snapshot; it resets sel_NO even
    			// outside block mode.
    			if(m_bSel){
    				m_bufArray=new char[qizhi[1][0]-qizhi[0][0]+1][qizhi[1][1]-qizhi[0][1]+1];
    				for(int i=qizhi[0][0];i<=qizhi[1][0];i++){
        				for(int j=qizhi[0][1];j<=qizhi[1][1];j++){
        					m_bufArray[i-qizhi[0][0]][j-qizhi[0][1]]=m_Array[i][j];
        				}
        			}
    			}else{
    				Toast.makeText(procView.mainView, "此功能需在块模式下使用！", Toast.LENGTH_SHORT).show();
    			}
    			sel_NO=0;
        	}else if(m_rPaste.contains(c, r)){
        		if(m_bSel&&m_bufArray!=null){
        			doIt();
            		int w;
        			// Writing starts at the block's top-left corner and clips at the grid edges,
        			// so a 3-wide buffer pasted at the last-but-one column writes only 2 columns.
        			// Every buffer row has the same length, so row 0's width serves for all of
        			// them.
        			for(int i=0;i<m_bufArray.length&&(qizhi[0][0]+i)<=myView.m_maxRow-1;i++){
        				w=0;
        				while(w<m_bufArray[0].length&&(qizhi[0][1]+w)<=myView.m_maxCol-1){
        					m_Array[qizhi[0][0]+i][qizhi[0][1]+w]=m_bufArray[i][w];
        					w++;
        				}
        			}
        			// The selection is resized to the pasted area and clamped to the grid, so it
        			// can be flipped or copied next.
        			qizhi[1][0]=qizhi[0][0]+m_bufArray.length-1;
        			if(qizhi[1][0]>myView.m_maxRow-1){qizhi[1][0]=myView.m_maxRow-1;}
        			qizhi[1][1]=qizhi[0][1]+m_bufArray[0].length-1;
        			if(qizhi[1][1]>myView.m_maxCol-1){qizhi[1][1]=myView.m_maxCol-1;}
        			sel_NO=0;
        		}else{
        			Toast.makeText(procView.mainView, "没有可粘贴的内容，或没有进入块模式！", Toast.LENGTH_SHORT).show();
        		}
        	}else if(m_rLR.contains(c, r)){
    			// The snapshot is taken in both modes, before the mode is checked.
    			doIt();
        		if(m_bSel){
        			for(int x=qizhi[0][0];x<=qizhi[1][0];x++){
            			// Swaps mirrored column pairs up to the middle. For columns 2..6, y runs
            			// 0..2 and swaps (6,2), (5,3) and (4,4); for columns 2..5, y runs 0..1.
            			for(int y=0;y<=(qizhi[1][1]-qizhi[0][1])/2;y++){
            				char ch=m_Array[x][qizhi[1][1]-y];
            				m_Array[x][qizhi[1][1]-y]=m_Array[x][qizhi[0][1]+y];
            				m_Array[x][qizhi[0][1]+y]=ch;
            			}
            		}
        		}else{
            		for(int x=0;x<myView.m_maxRow;x++){
            			for(int y=0;y<myView.m_maxCol/2;y++){
            				char ch=m_Array[x][myView.m_maxCol-1-y];
            				m_Array[x][myView.m_maxCol-1-y]=m_Array[x][y];
            				m_Array[x][y]=ch;
            			}
            		}
        		}
        	}else if(m_rUD.contains(c, r)){
    			doIt();
        		if(m_bSel){
        			// Same mirroring as the left-right flip, applied to row pairs in each selected
        			// column.
        			for(int x=0;x<=(qizhi[1][0]-qizhi[0][0])/2;x++){
        				for(int y=qizhi[0][1];y<=qizhi[1][1];y++){
            				char ch=m_Array[qizhi[1][0]-x][y];
            				m_Array[qizhi[1][0]-x][y]=m_Array[qizhi[0][0]+x][y];
            				m_Array[qizhi[0][0]+x][y]=ch;
            			}
            		}
        		}else{
            		for(int x=0;x<myView.m_maxRow/2;x++){
            			for(int y=0;y<myView.m_maxCol;y++){
            				char ch=m_Array[myView.m_maxRow-1-x][y];
            				m_Array[myView.m_maxRow-1-x][y]=m_Array[x][y];
            				m_Array[x][y]=ch;
            			}
            		}
        		}
        		
        	}else if(m_rZZ.contains(c, r)){
    			doIt();
        		if(m_bSel){
        			// Only square blocks are transposed: the row span and the column span must
        			// match. Swapping the upper triangle with the lower mirrors the block across
        			// its main diagonal and leaves the diagonal itself in place.
        			if(qizhi[1][0]-qizhi[0][0]==qizhi[1][1]-qizhi[0][1]){
        				for(int x=0;x<qizhi[1][0]-qizhi[0][0];x++){
                			for(int y=x+1;y<=qizhi[1][1]-qizhi[0][1];y++){
                				char ch=m_Array[qizhi[0][0]+x][qizhi[0][1]+y];
                				m_Array[qizhi[0][0]+x][qizhi[0][1]+y]=m_Array[qizhi[0][0]+y][qizhi[0][1]+x];
                				m_Array[qizhi[0][0]+y][qizhi[0][1]+x]=ch;
                			}
                		}
        			}else{
        				Toast.makeText(procView.mainView, "块的高与宽不相等，转置失败！", Toast.LENGTH_SHORT).show();
        			}
        		}else{
        			if(myView.m_maxRow==myView.m_maxCol){
        				for(int x=0;x<myView.m_maxRow;x++){
                			for(int y=x+1;y<myView.m_maxCol;y++){
                				char ch=m_Array[x][y];
                				m_Array[x][y]=m_Array[y][x];
                				m_Array[y][x]=ch;
                			}
                		}
        			}else{
        				Toast.makeText(procView.mainView, "地图设计器的高与宽不相等，整体转置失败！", Toast.LENGTH_SHORT).show();
        			}
        		}
        	}else if(m_rUndo.contains(c, r)){
    			undo();
        	}else if(m_rRedo.contains(c, r)){
    			redo();
        	}else if(m_rDr.contains(c, r)){
        		try{
        			// The snapshot lets undo return to the pre-import grid. sDaoru is emptied
        			// before procView.myInport runs, its text becomes the confirmation message,
        			// and the grid changes only if the user confirms and daoru runs.
        			doIt();
        			sDaoru=new StringBuilder("");
        			procView.myInport();
        			QuerenDlg4.setMessage(sDaoru.toString());
        			QuerenDlg4.show();
        			m_bSaveOK=false;
        		}catch(Exception e){
        			Toast.makeText(procView.mainView, "剪切板中关卡数据无效！", Toast.LENGTH_SHORT).show();
        		}
        	}else if(m_rBc.contains(c, r)){	
    			doIt();
        		// First pass finds the bounding box of non-'_' cells. m_h1 is the first row whose
        		// scan leaves m_w1 below m_maxCol, which is the first row with a non-blank cell;
        		// m_h2 is the last such row; m_w1 and m_w2 are the extreme columns over all rows.
        		m_w1 = myView.m_maxCol;
    			m_w2 = -1;
    			m_h1 = -1;
    			m_h2 = -1;
    			for (int h = 0; h < myView.m_maxRow; h++) {
    				int k = 0;
    				for (int w = 0; w < myView.m_maxCol; w++) {
    					if (m_Array[h][w] == '_') {
    						k++;
    					} else {
    						if (w < m_w1) {
    							m_w1 = w;
    						}
    						if (w > m_w2) {
    							m_w2 = w;
    						}
    					}
    				}
    				if (m_w1 < myView.m_maxCol && m_h1 < 0) {
    					m_h1 = h;
    				}
    				if (k < myView.m_maxCol) {
    					m_h2 = h;
    				}
    			}

    			// An all-blank grid skips the checks, so the file is deleted below.
    			if (m_h1 < 0 || mapNormalize(m_w1, m_w2, m_h1, m_h2)) {
    				// Normalizing can turn edge cells blank, so the box is measured again before
    				// writing.
    				m_w1 = myView.m_maxCol;
    				m_w2 = -1;
    				m_h1 = -1;
    				m_h2 = -1;
    				for (int h = 0; h < myView.m_maxRow; h++) {
    					int k = 0;
    					for (int w = 0; w < myView.m_maxCol; w++) {
    						if (m_Array[h][w] == '_') {
    							k++;
    						} else {
    							if (w < m_w1) {
    								m_w1 = w;//处理后的边界
    							}
    							if (w > m_w2) {
    								m_w2 = w;
    							}
    						}
    					}
    					if (m_w1 < myView.m_maxCol && m_h1 < 0) {
    						m_h1 = h;
    					}
    					if (k < myView.m_maxCol) {
    						m_h2 = h;
    					}
    				}
    				// The name takes m_nStep counted from 0, matching the label drawn in onDraw.
    				fname = "Map"+(procView.m_nStep+1)+".txt";// 自设关卡文档名
    				File file = new File(procView.sRoot+procView.sPath+"自设关卡/"+fname);
    				
    				// A non-blank level is saved at once or after the overwrite prompt; a blank
    				// one removes its file, clears the level's m_bFinish entry and saves state.
    				if(m_h1>-1){
    					if(file.exists()){
    						QuerenDlg.show();
    					}else{
    						baocun();
    					}
    				}else{
    					if(file.exists()){file.delete();}
    					m_bSaveOK=true;
    					procView.m_bFinish[procView.m_nStep]=0;
    					procView.mainView.SaveState();
    				}
    			}
        	}
        	
		}
		invalidate();
		return true;
	}
	
	/**
	 * Pushes a row-major snapshot of m_maxRow*m_maxCol characters. Any new change empties reList,
	 * because the undone states no longer follow from the current grid.
	 */
	public void doIt(){
		StringBuilder str=new StringBuilder("");//生成一张图的字符串来表示这种状态
		for(int s=0;s<myView.m_maxRow;s++){
			for(int t=0;t<myView.m_maxCol;t++){
				str.append(m_Array[s][t]);
			}
		}
		unList.add(str.toString());
		if(reList.size()>0){
			reList.clear();
		}
		m_bSaveOK=false;
	}
	/**
	 * Saves the current grid to reList, then restores the newest unList snapshot, reading cell (s,
	 * t) at index m_maxCol*s+t; with nothing to undo it only shows a toast.
	 */
	public void undo(){
		if(unList.size()>0){
			//存入到恢复列表
			StringBuilder str=new StringBuilder("");
			for(int s=0;s<myView.m_maxRow;s++){
				for(int t=0;t<myView.m_maxCol;t++){
					str.append(m_Array[s][t]);
				}
			}
			reList.add(str.toString());
			//恢复
			String str2=unList.get(unList.size()-1);
			for(int s=0;s<myView.m_maxRow;s++){
				for(int t=0;t<myView.m_maxCol;t++){
					m_Array[s][t]=str2.charAt(myView.m_maxCol*s+t);
				}
			}
			//删除所用
			unList.remove(unList.size()-1);
			m_bSaveOK=false;
		}else{
			Toast.makeText(procView.mainView, "没有了！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Mirror of undo: the current grid goes to unList and the newest reList snapshot is restored.
	 */
	private void redo(){
		if(reList.size()>0){
			//存入到撤销列表
			StringBuilder str=new StringBuilder("");
			for(int s=0;s<myView.m_maxRow;s++){
				for(int t=0;t<myView.m_maxCol;t++){
					str.append(m_Array[s][t]);
				}
			}
			unList.add(str.toString());
			//恢复
			String str2=reList.get(reList.size()-1);
			for(int s=0;s<myView.m_maxRow;s++){
				for(int t=0;t<myView.m_maxCol;t++){
					m_Array[s][t]=str2.charAt(myView.m_maxCol*s+t);
				}
			}
			//删除所用
			reList.remove(reList.size()-1);
			m_bSaveOK=false;
		}else{
			Toast.makeText(procView.mainView, "没有了！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks and reshapes, in place, the inclusive box of rows r1..r2 and columns c1..c2. It
	 * returns true only with exactly one player and at least one box whose count equals the
	 * targets; otherwise it shows the reason in QuerenDlg2. The grid may already be changed on a
	 * false return, since blank cells turn into floor first.
	 */
	public boolean mapNormalize(int c1, int c2, int r1, int r2) {
		// The player's position is stored relative to the box, matching the indices of Mark below.
		int mr = 0, mc = 0;// 仓管员坐标
		int S = 0;// 仓管员数目
		int B = 0;// 箱子数量
		int T = 0;// 目标点数量
		// 区域内的空白格先变为地板；仓管员不能到达的格子，
		// 与可达区域相邻的变为墙，其余变为空白。
		for (int h = r1; h <= r2; h++) {
			for (int w = c1; w <= c2; w++) {
				switch (m_Array[h][w]) {
				case '_':
					m_Array[h][w] ='-';
					break;
				case '@':
					S++;
					mr = h - r1;
					mc = w - c1;
					break;
				case '+':
					S++;
					// A player standing on a target also counts as a target.
					T++;
					mr = h - r1;
					mc = w - c1;
					break;
				default:
				}
			}
		}
		// No player, or more than one, fails before the flood fill runs.
		switch(S){
		case 0:
			QuerenDlg2.setMessage("缺少仓管员。");
			QuerenDlg2.show();
			return false; 
		case 1:
			int h = r2 - r1 + 1;
			int w = c2 - c1 + 1;
			// Mark is 1 for every cell the player reaches by orthogonal steps over anything but
			// '#'; boxes do not block the fill.
			int[][] Mark = new int[h][w];
			Queue<MyNode2> P = new LinkedList<MyNode2>();
			Mark[mr][mc] = 1;
			P.offer(new MyNode2(mr, mc));
			while (!P.isEmpty()) {
				curNode = P.poll();// 取出当前节点
				for (int i = 0; i < 4; i++) {
					nextNode = new MyNode2(curNode.x + dx[i], curNode.y + dy[i]);
					if (nextNode.x >= 0 && nextNode.x < h && nextNode.y >= 0
							&& nextNode.y < w && // 越界检查
							m_Array[nextNode.x + r1][nextNode.y + c1] != '#'&&Mark[nextNode.x][nextNode.y]==0) {
						Mark[nextNode.x][nextNode.y] = 1;
						P.add(nextNode);
					}
				}
			}
			// Each unreached cell, walls included, becomes '#' when any of its eight neighbours
			// inside the box was reached, and '_' otherwise. So walls that do not touch the
			// reachable area are dropped, and unreachable boxes or floor are overwritten.
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					switch (Mark[i][j]) {
					case 0:
						// 判断是不是陆地
						int k = 0;
						for (int a = 0; a < dx.length; a++) {
							if (dy[a] + i < 0 || dx[a] + j < 0
									|| dy[a] + i >= h || dx[a] + j >= w) {
								continue;
							}
							if (Mark[dy[a] + i][dx[a] + j] != 0) {
								k++;
							}
						}
						if(k==0){
							m_Array[r1+i][c1+j]='_';
						}else{
							m_Array[r1+i][c1+j]='#';
						}
						break;
					default:
					}

				}
			}

			// Counting happens after reshaping, so boxes and targets outside the reachable area
			// are already gone; '*' is a box on a target and adds to both counts.
			for (h = r1; h <= r2; h++) {
				for (w = c1; w <= c2; w++) {
					switch (m_Array[h][w]) {
					case '*':
						B++;
						T++;
						break;
					case '$':
						B++;
						break;
					case '.':
						T++;
						break;
					default:
					}
				}
			}

			// For example, two '$', one '*' and one '.' give B = 3 and T = 2, which fails unless
			// the player stands on a '+'.
			if (B < 1) {
				QuerenDlg2.setMessage("没有设置箱子。");
				QuerenDlg2.show();
				return false;
			} else if (B != T) {
				QuerenDlg2.setMessage("箱子数与目标数不符。");
				QuerenDlg2.show();
				return false;
			} else {
				return true;
			}
		default:
			QuerenDlg2.setMessage("仓管员太多了。");
			QuerenDlg2.show();
			return false;
		}
	}

	/**
	 * Text of the pending import: onTouchEvent resets it before procView.myInport, and daoru
	 * parses it.
	 */
	StringBuilder sDaoru;
	/** 将剪切板中数据导入 */
	public void daoru(){
		QuerenDlg4.show();
		// tuKuan is the widest kept line and tuGao the number of kept lines.
		int tuKuan=0,tuGao=0;	// 数据的宽、高
		String[] lineTxt=new String[myView.m_maxRow];
		// Lines that match the pattern (optional leading spaces, then a map character) count as
		// map rows, and all other lines are skipped. Only the first m_maxRow rows are stored, and
		// scanning stops once tuGao passes m_maxRow.
		String[] str = sDaoru.toString().split("\n");
		int i;
		for(i=0;i<str.length;i++){
			if(str[i].matches("^ *[_#-.$*@+][ _#-.$*@+]*$")){
				if(tuGao<myView.m_maxRow){
					lineTxt[tuGao]=str[i];
				}
				if(tuKuan<str[i].length()){
					tuKuan=str[i].length();
				}
				tuGao++;
			}
			if(tuGao>myView.m_maxRow){break;}
		}
		// The grid is cleared before the size check, so a level that fits neither way leaves an
		// all-blank grid.
		for(i=0;i<myView.m_maxRow;i++){
			for(int j=0;j<myView.m_maxCol;j++){
				m_Array[i][j]='_';
			}
		}
		// The level fits either as it is or turned, with width and height exchanged.
		if((tuKuan<=myView.m_maxCol&&tuGao<=myView.m_maxRow)||
				(tuKuan<=myView.m_maxRow&&tuGao<=myView.m_maxCol)){
			for(i=0;i<tuGao;i++){
				int x,y;
				if(tuKuan<=myView.m_maxCol){	// 正序数据导入。
					// The level is centred: 5 lines of width 7 on a 16-by-12 grid start at row
					// (16-5)/2 = 5 and column (12-7)/2 = 2. Spaces become floor, and characters
					// outside the map set become '_'.
					x=(myView.m_maxRow-tuGao)/2;
					y=(myView.m_maxCol-tuKuan)/2;
					for(int j=0;j<lineTxt[i].length();j++){
						switch(lineTxt[i].charAt(j)){
						case '#': case '-': case '.': case '$': case '*': case '@': case '+':
							m_Array[x+i][y+j]=lineTxt[i].charAt(j);break;
						case ' ':
							m_Array[x+i][y+j]='-';break;
						default:
							m_Array[x+i][y+j]='_';
						}
					}
				}else{		// 逆序数据导入。【宽大于高】
					// A level too wide for the columns is transposed: line i becomes column y+i
					// and its character j goes to row x+j, centred the same way.
					x=(myView.m_maxRow-tuKuan)/2;
					y=(myView.m_maxCol-tuGao)/2;
					for(int j=0;j<lineTxt[i].length();j++){
						switch(lineTxt[i].charAt(j)){
						case '#': case '-': case '.': case '$': case '*': case '@': case '+':
							m_Array[x+j][y+i]=lineTxt[i].charAt(j);break;
						case ' ':
							m_Array[x+j][y+i]='-';break;
						default:
							m_Array[x+j][y+i]='_';
						}
					}
				}
				
			}
		}
		invalidate();
	}

	

	
	/**
	 * Writes the file name as the first line, then rows m_h1..m_h2 of columns m_w1..m_w2, each
	 * after a newline, as bytes in the platform default charset, so the save button must set those
	 * bounds first. On success it clears the level's m_bFinish entry, saves state and reports the
	 * path; on any exception it reports failure and leaves m_bSaveOK false.
	 */
	public void baocun(){
		FileOutputStream fout = null;
		try{
				File f=new File(procView.sRoot+procView.sPath+"自设关卡/");
				// The first save creates the folder along with any missing parents.
				if(!f.exists()){
					f.mkdirs();
				}
				fout = new FileOutputStream(procView.sRoot+procView.sPath+"自设关卡/"+fname);// 把关卡图写入可读文件
				StringBuilder s=new StringBuilder("").append(fname);
				for(int h=m_h1;h<=m_h2;h++){
					s.append("\n");
					for(int w=m_w1;w<=m_w2;w++){
						s.append(m_Array[h][w]);
					}
				}
				fout.write(s.toString().getBytes());
				fout.flush();
				fout.close();
				procView.m_bFinish[procView.m_nStep]=0;
				procView.mainView.SaveState();
				QuerenDlg2.setTitle("保存成功！");
				QuerenDlg2.setMessage(procView.sPath+"自设关卡/"+fname);
				QuerenDlg2.show();
				m_bSaveOK=true;
				invalidate();
		}catch(Exception e){
			QuerenDlg2.setTitle("保存失败！");
			QuerenDlg2.setMessage("不能建立关卡文档：\n"+procView.sPath+"自设关卡/"+fname);
			QuerenDlg2.show();
			m_bSaveOK=false;
			try{
				if(fout!=null){fout.close();}
			}catch(Exception e2){}
		}
		
	}

}
