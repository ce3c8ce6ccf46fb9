/*
 * Holds the level state shared with its subclass, and draws and routes taps for a portrait screen:
 * a row of four buttons, the 18 × 12 board, a status line and a row of seven buttons.
 * onSizeChanged must run before onDraw or onTouchEvent, since it loads the skin and background and
 * builds the button rects and the board origin that both use. A button tap either toggles instant
 * mode or the ruler here, or goes to DoEvent. A board tap either walks the keeper, selects a box
 * and marks where it can go, or pushes the selected box to a marked cell, handing the path to
 * DoEvent.
 */
package my.Sokoban;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Base of the game view: the level state that TTKView plays, the skin, and the portrait screen
 * of a top button row, the 18 × 12 board, a status line and a bottom button row.
 */
public abstract class myView extends View {
	public static final int m_maxRow = 18, m_maxCol = 12;
	public String sRoot, sPath;
	public int m_nStep;
	public int[] m_bFinish;
	public byte[] m_cBuf;
	public ArrayList<Byte> m_lstMove, m_lstMove2, m_lstPre;
	public char[][] m_cArray = new char[m_maxRow][m_maxCol];
	public char[][] bk_cArray;
	/**
	 * m_nRow and m_nCol are the keeper's cell, the start of every path search made on a tap.
	 */
	public int m_nRow, m_nCol, m_nDstNum, m_nDstOK, m_nYanshi, m_nYanshiLen, m_nLstTail;
	public int[] m_nBiaochi = new int[6];	// 标尺：关卡区 上、下、左、右，仓管员起始行、列
	public int[] m_iStep = new int[2];		// 推动数、移动数
	public boolean[] m_bStep;
	public boolean m_bBusing, m_bBoxTo, m_bIM;
	public Bitmap m_bitBack, bitDefault;

	boolean m_bBiaochi;		// 标尺开关
	private BoxTo m_box;			// 最近点选的箱子及其可达位置
	int m_nPicWidth, m_nLeft, m_nTop;	// 地图格子边长及地图左上角
	// 顶行：瞬移、标尺、导出、重新开始；底行：长unDo、unDo、reDo、长reDo、解关求助、上一关、下一关
	Rect[] m_rBtn = new Rect[11];
	private static final int[] BTN = {R.drawable.im, R.drawable.bch, R.drawable.dc, R.drawable.resetbit,
			R.drawable.fstbit, R.drawable.unbit, R.drawable.rebit, R.drawable.endbit, R.drawable.sos,
			R.drawable.prebit, R.drawable.nextbit};
	/**
	 * Event code for each entry of m_rBtn, passed to DoEvent; the two zeros are never sent, since
	 * buttons 0 and 1 are handled in onTouchEvent.
	 */
	private static final int[] ACT = {0, 0, 16, 19, 13, 11, 12, 14, 15, 9, 10};
	// 皮肤中的元素位置，依次为 # - . $ * @ +
	private static final int[][] TILE = {{0, 0}, {0, 250}, {0, 300}, {50, 250}, {50, 300}, {100, 250}, {100, 300}};
	private Drawable[] bitBtn = new Drawable[11];
	private Paint myPaint = new Paint();

	public myView(Context ct, AttributeSet abs) {
		super(ct, abs);
		for (int k = 0; k < 11; k++) {
			bitBtn[k] = ct.getResources().getDrawable(BTN[k]);
		}
		myPaint.setAntiAlias(true);
	}

	/**
	 * Called with ACT codes from the buttons, with 17 once a box path is in m_cBuf and
	 * m_nYanshiLen, and with 18 once a walk is in m_lstPre.
	 */
	public abstract void DoEvent(int act);

	/**
	 * Turns the Lurd letters of s into move codes in m_cBuf (l u r d = 1..4, L U R D = 5..8),
	 * skipping other characters; m_cBuf keeps the length of s, so m_cBuf[0] == 0 means no move.
	 */
	public void formatPath(String s) {
		m_cBuf = new byte[s.length()];
		int len = 0;
		// Letters outside the set give -1 and are dropped, so len can end below s.length(); e.g.
		// "lU x" gives codes 1, 6 and two trailing zeros.
		for (int k = 0; k < s.length(); k++) {
			int i = "lurdLURD".indexOf(s.charAt(k));
			if (i >= 0)
				m_cBuf[len++] = (byte) (i + 1);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 皮肤：玩家放在“皮肤”文件夹中的图片优先，没有则用默认图片
		Resources res = getContext().getResources();
		// A file under sRoot + sPath wins over the bundled resource; decodeFile returns null when
		// the file is missing or unreadable, which selects the fallback.
		bitDefault = BitmapFactory.decodeFile(sRoot + sPath + "皮肤/defskin.png");
		if (bitDefault == null)
			bitDefault = BitmapFactory.decodeStream(res.openRawResource(R.drawable.defskin));
		Bitmap back = BitmapFactory.decodeFile(sRoot + sPath + "皮肤/back.jpg");
		if (back == null)
			back = BitmapFactory.decodeStream(res.openRawResource(R.drawable.back));
		m_bitBack = Bitmap.createScaledBitmap(back, w, h, true);
		// 地图下方留一行状态；其余高度两行按钮平分
		m_nPicWidth = w / m_maxCol;
		// Cells are square and sized by width alone, and leftover width becomes an even margin;
		// e.g. w = 725 gives cell 60, board 720, m_nLeft 2.
		m_nLeft = (w - m_nPicWidth * m_maxCol) / 2;
		int rest = h - m_nPicWidth * m_maxRow;
		// Height below the board is split 2/5 top buttons, 1/5 status line, 2/5 bottom buttons;
		// e.g. w = 720, h = 1280 gives rest 200, bh 80, board 80 to 1160, status 1160 to 1200,
		// bottom row 1200 to 1280.
		int bh = rest * 2 / 5;
		m_nTop = bh;
		// Indices 0 to 3 are the top row and 4 to 10 the bottom row, matching BTN and ACT; edges
		// use w * k / n so rounding leaves no gaps between buttons.
		for (int k = 0; k < 4; k++)
			m_rBtn[k] = new Rect(w * k / 4, 0, w * (k + 1) / 4, bh);
		for (int k = 0; k < 7; k++)
			m_rBtn[k + 4] = new Rect(w * k / 7, h - bh, w * (k + 1) / 7, h);
		// Text fits the status band of rest / 5, less 4 for padding, with 10 as a floor on small
		// screens; 36 in the example above.
		myPaint.setTextSize(Math.max(rest / 5 - 4, 10));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(m_bitBack, 0, 0, null);
		for (int k = 0; k < 11; k++) {
			bitBtn[k].setBounds(m_rBtn[k]);
			bitBtn[k].draw(canvas);
		}
		// 瞬移、标尺开启时，按钮罩半透明绿
		myPaint.setARGB(100, 0, 255, 0);
		if (m_bIM)
			canvas.drawRect(m_rBtn[0], myPaint);
		if (m_bBiaochi)
			canvas.drawRect(m_rBtn[1], myPaint);
		Rect src = new Rect();
		Rect dst = new Rect();
		for (int i = 0; i < m_maxRow; i++) {
			for (int j = 0; j < m_maxCol; j++) {
				dst.set(m_nLeft + j * m_nPicWidth, m_nTop + i * m_nPicWidth, m_nLeft + (j + 1) * m_nPicWidth, m_nTop + (i + 1) * m_nPicWidth);
				// Chars outside this set, such as the '_' around a level, draw nothing and leave
				// the background showing; TILE[k] is the top-left of the 50 × 50 source tile in
				// the skin.
				int k = "#-.$*@+".indexOf(m_cArray[i][j]);
				if (k >= 0) {
					src.set(TILE[k][0], TILE[k][1], TILE[k][0] + 50, TILE[k][1] + 50);
					canvas.drawBitmap(bitDefault, src, dst, null);
				}
				// 箱子可达位置的提示框
				if (m_bBoxTo && m_box.mark[i][j] == 1) {
					// m_bBoxTo guards the read of m_box, which is only assigned when a box is
					// tapped; the hint is a separate skin tile drawn over the cell's own tile.
					src.set(150, 250, 200, 300);
					canvas.drawBitmap(bitDefault, src, dst, null);
				}
			}
		}
		myPaint.setARGB(255, 255, 255, 0);
		if (m_bBiaochi) {
			// Letters run along the level's top row from column m_nBiaochi[2] as A to
			// m_nBiaochi[3], and numbers down its left column from row m_nBiaochi[0] as 1 to
			// m_nBiaochi[1], drawn inside those edge cells.
			for (int j = m_nBiaochi[2]; j <= m_nBiaochi[3]; j++)
				canvas.drawText(String.valueOf((char) ('A' + j - m_nBiaochi[2])), m_nLeft + j * m_nPicWidth + 2, m_nTop + m_nBiaochi[0] * m_nPicWidth + myPaint.getTextSize(), myPaint);
			for (int i = m_nBiaochi[0]; i <= m_nBiaochi[1]; i++)
				canvas.drawText(String.valueOf(i - m_nBiaochi[0] + 1), m_nLeft + m_nBiaochi[2] * m_nPicWidth + 2, m_nTop + (i + 1) * m_nPicWidth - 2, myPaint);
		}
		// Steps from 160 on are custom levels, labelled by file name; e.g. step 160 shows as
		// Map161.
		String s = m_nStep < 160 ? String.valueOf(m_nStep + 1) : "Map" + (m_nStep + 1);
		canvas.drawText("关卡: " + s + "    移动: " + m_iStep[1] + "    推动: " + m_iStep[0], m_nLeft + 4, m_nTop + m_nPicWidth * m_maxRow + myPaint.getTextSize() + 2, myPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press is handled, so a tap acts once; while m_bBusing is set every tap is
		// swallowed, leaving a running move undisturbed.
		if (event.getAction() != MotionEvent.ACTION_DOWN || m_bBusing)
			return true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Buttons are tested first; a hit redraws and ends the tap, so it never reaches the board.
		for (int k = 0; k < 11; k++) {
			if (m_rBtn[k].contains(x, y)) {
				if (k == 0)
					m_bIM = !m_bIM;
				else if (k == 1)
					m_bBiaochi = !m_bBiaochi;
				else
					DoEvent(ACT[k]);
				invalidate();
				return true;
			}
		}
		// Needed because integer division rounds toward zero: a tap a few pixels left of the board
		// would otherwise give column 0.
		if (x < m_nLeft || y < m_nTop)
			return true;
		int r = (y - m_nTop) / m_nPicWidth;
		int c = (x - m_nLeft) / m_nPicWidth;
		// Catches taps on the status line, the bottom row and right of the board.
		if (r >= m_maxRow || c >= m_maxCol)
			return true;
		// A marked cell is tested before the box check, so with a box selected it pushes; mpath is
		// indexed by the flat cell number r * m_maxCol + c, e.g. row 2, column 3 is 27.
		if (m_bBoxTo && m_box.mark[r][c] == 1) {
			// 推箱子到点选的可达位置
			formatPath(m_box.mpath[r * m_maxCol + c]);
			m_nYanshiLen = m_cBuf.length;
			DoEvent(17);
		} else if (m_cArray[r][c] == '$' || m_cArray[r][c] == '*') {
			m_box = new BoxTo(m_cArray, r, c, -1, -1, m_nRow, m_nCol);
			// A false result, as for a box that can't be pushed, clears any earlier selection and
			// its marks.
			m_bBoxTo = m_box.bfs();
		} else if (m_cArray[r][c] == '-' || m_cArray[r][c] == '.') {
			// 仓管员走到点选位置，路径倒序存入 m_lstPre（1左 2上 3右 4下）
			BoxTo walk = new BoxTo(m_cArray, -1, -1, -1, -1, m_nRow, m_nCol);
			// A walk happens only when SToB finds a path; a walled-off cell does nothing.
			if (walk.SToB(m_nRow, m_nCol, r, c)) {
				m_lstPre.clear();
				// Inserting each step at index 0 reverses ans, so the last step sits first; e.g.
				// "rrd" becomes 4, 3, 3.
				for (char ch : walk.curNode.ans.toCharArray())
					m_lstPre.add(0, (byte) ("lurd".indexOf(ch) + 1));
				DoEvent(18);
			}
		}
		invalidate();
		return true;
	}
}
