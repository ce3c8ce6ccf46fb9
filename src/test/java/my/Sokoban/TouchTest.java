/*
 * Plays a small custom level by taps, in coordinates relative to the level's top-left as given by
 * the ruler bounds, and checks the board, step counters and move lists after the looper runs. MAP
 * is saved as Map161 with a name line, and startMap must run before at or tapAt.
 */
package my.Sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Taps on TTK's game screen: walking, pushing, and every button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TouchTest extends GameCase {
	// Three boxes; '*' sits in a corner and can't move; the '-' at the right end is walled in.
	static final String MAP = "Map161\n"
			+ "###########\n"
			+ "#@--$--.#-#\n"
			+ "#---##--###\n"
			+ "#*#.--$---#\n"
			+ "###########\n";
	/**
	 * Screen row and column of the level's top-left cell.
	 */
	int r0, c0;

	void startMap() throws Exception {
		startCustom(160, MAP);
		r0 = view.m_nBiaochi[0];
		c0 = view.m_nBiaochi[2];
	}

	char at(int r, int c) {
		return view.m_cArray[r0 + r][c0 + c];
	}

	void tapAt(int r, int c) {
		tapCell(r0 + r, c0 + c);
	}

	void setClip(String text) {
		ClipboardManager cmb = (ClipboardManager) ttk.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	@Test
	public void tapOnFloorOrGoalWalksTheShortestWay() throws Exception {
		startMap();
		tapAt(3, 3);
		idle();
		assertEquals('+', at(3, 3));
		// Either shortest route from (1,1) to the goal at (3,3) takes 4 moves, none of them
		// pushes.
		assertEquals(4, view.m_iStep[1]);
		assertEquals(0, view.m_iStep[0]);
		assertFalse(view.m_bBusing);
	}

	@Test
	public void tapsOnWallSealedFloorOrStuckBoxDoNothing() throws Exception {
		startMap();
		String before = board();
		// A wall, floor the keeper can't reach, and a box that can't be pushed.
		tapAt(0, 0);
		tapAt(1, 9);
		tapAt(3, 1);
		idle();
		assertFalse(view.m_bBoxTo);
		assertEquals(before, board());
		assertEquals(0, view.m_lstMove.size());
	}

	@Test
	public void tapOnBoxMarksItsCellsAndTapOnOnePushesItThere() throws Exception {
		startMap();
		tapAt(1, 4);
		assertTrue(view.m_bBoxTo);
		tapAt(1, 7);
		idle();
		assertEquals('*', at(1, 7));
		assertEquals('@', at(1, 6));
		// The keeper walks 2 cells to (1,3), then 3 pushes take the box from column 4 to the goal
		// at 7; walking and pushing are counted apart.
		assertEquals(3, view.m_iStep[0]);
		assertEquals(2, view.m_iStep[1]);
	}

	@Test
	public void tapsWhileBusyAreIgnored() throws Exception {
		startMap();
		// The walk to (2,3) takes 3 moves and keeps m_bBusing set, so the next tap and the undo
		// button are dropped.
		tapAt(2, 3);
		tapAt(1, 1);
		tapButton(5);
		idle();
		assertEquals('@', at(2, 3));
		assertEquals(3, view.m_lstMove.size());
	}

	@Test
	public void undoRedoAndLongUndoRedo() throws Exception {
		startMap();
		String start = board();
		tapAt(1, 4);
		tapAt(1, 7);
		idle();
		String pushed = board();
		tapButton(5);
		assertEquals('$', at(1, 6));
		// One undo takes back a single push and keeps it in m_lstMove2 for redo.
		assertEquals(1, view.m_lstMove2.size());
		tapButton(6);
		assertEquals(pushed, board());
		tapButton(4);
		idle();
		assertEquals(start, board());
		tapButton(7);
		idle();
		assertEquals(pushed, board());
	}

	@Test
	public void rulerToggles() throws Exception {
		startMap();
		tapButton(1);
		assertTrue(view.m_bBiaochi);
		tapButton(1);
		assertFalse(view.m_bBiaochi);
	}

	@Test
	public void exportPutsMapAndMovesOnClipboardAndDialog() throws Exception {
		startMap();
		tapAt(2, 1);
		idle();
		tapButton(2);
		String map = MAP.substring(MAP.indexOf('\n') + 1);
		String text = ((ClipboardManager) ttk.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
				.getItemAt(0).getText().toString();
		// The single step down is exported as "d" after the map without its name line.
		assertEquals(map + "Moves:d", text);
		assertEquals(text, dialogMessage());
	}

	@Test
	public void restartAsksThenReloads() throws Exception {
		startMap();
		String start = board();
		tapAt(2, 3);
		idle();
		tapButton(3);
		// The negative button confirms the restart.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(start, board());
		assertEquals(0, view.m_lstMove.size());
	}

	@Test
	public void previousAndNextWrapInsideEachRange() throws Exception {
		start();
		assertEquals(0, view.m_nStep);
		tapButton(9);
		assertEquals(159, view.m_nStep);
		assertEquals(level(160), board());
		tapButton(10);
		assertEquals(level(1), board());
		// Custom steps 160 to 219 wrap among themselves; step 219 has no file here, so its board
		// has no walls or boxes.
		view.m_nStep = 160;
		tapButton(9);
		assertEquals(219, view.m_nStep);
		assertFalse(board().matches("(?s).*[#@$.].*"));
		tapButton(10);
		assertEquals(160, view.m_nStep);
		assertEquals(160, prefs().getInt("TTKStep", 0));
	}

	@Test
	public void sosFromClipboardBecomesASolutionToWatch() throws Exception {
		startMap();
		// A clipboard map plus "Moves:" becomes a solution to watch: five moves, and long redo
		// pushes the box onto the goal.
		setClip(MAP + "Moves:rrRRR");
		menu(1);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, view.m_lstMove2.size());
		tapButton(7);
		idle();
		assertEquals('*', at(1, 7));
		// Text without that form is refused with a toast.
		setClip("#$. 123");
		menu(1);
		assertEquals("未从剪切板得到解关数据！", ShadowToast.getTextOfLatestToast());
	}
}
