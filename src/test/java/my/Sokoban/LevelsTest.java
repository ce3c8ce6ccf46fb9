/*
 * Checks the levels by feeding move codes straight to reDo1 or by tapping buttons, then reads the
 * board, the finish counts and the saved solution files.
 */
package my.Sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The built-in levels and their solutions, solving a level, and solution help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LevelsTest extends GameCase {
	void play(String moves) {
		view.formatPath(moves);
		// Every entry is replayed, including any trailing zeros formatPath leaves for dropped
		// letters.
		for (byte m : view.m_cBuf)
			view.reDo1(m);
	}

	String saved(int n) throws Exception {
		return new String(Files.readAllBytes(new File(root + "通关文档/ST_" + n + ".txt").toPath()), "US-ASCII");
	}

	@Test
	public void everyBuiltInSolutionSolvesItsLevel() throws Exception {
		start();
		for (int n = 1; n <= 160; n++) {
			view.m_nStep = n - 1;
			view.NewGame();
			assertTrue(board().indexOf('$') >= 0);
			// A true result means the built-in solution is now in m_cBuf, which is replayed below.
			assertTrue(view.readFile(null));
			for (byte m : view.m_cBuf)
				view.reDo1(m);
			assertEquals("level " + n, view.m_nDstNum, view.m_nDstOK);
			assertFalse("level " + n, board().contains("$"));
		}
	}

	@Test
	public void solvingKeepsTheShortestSolution() throws Exception {
		startCustom(160, "######\n#-@$.#\n######\n");
		play("lrR");
		assertEquals("解关成功！", ShadowToast.getTextOfLatestToast());
		// m_bFinish keeps the shortest solution length: 3 here, 1 after "R", unchanged by the
		// longer replay, and 3 again once the file is deleted.
		assertEquals(3, view.m_bFinish[160]);
		assertEquals("lrR", saved(161));
		view.RePlay();
		play("R");
		assertEquals(1, view.m_bFinish[160]);
		assertEquals("R", saved(161));
		view.RePlay();
		play("lrR");
		assertEquals(1, view.m_bFinish[160]);
		assertEquals("R", saved(161));
		// A move and its undo after solving must leave the saved file alone.
		play("l");
		view.unDo1();
		assertEquals("R", saved(161));
		new File(root + "通关文档/ST_161.txt").delete();
		view.RePlay();
		play("lrR");
		assertEquals(3, view.m_bFinish[160]);
		assertEquals("lrR", saved(161));
	}

	@Test
	public void solutionHelpThenLongRedoStopsAtPushRunsOrRunsToTheEndInInstantMode() throws Exception {
		start();
		tapButton(8);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		String solution = new String(ttk.getAssets().open("ST/ST_1.txt").readAllBytes(), "US-ASCII");
		assertEquals(solution.length(), view.m_lstMove2.size());
		// end becomes the index of the last push in the first run of pushes: the first capital is
		// found, then extended over the capitals after it; e.g. "llURd" gives 3, so long redo
		// should stop after 4 moves.
		int end = solution.indexOf(solution.replaceAll("^[a-z]*", "").charAt(0));
		while (end + 1 < solution.length() && Character.isUpperCase(solution.charAt(end + 1)))
			end++;
		tapButton(7);
		idle();
		assertEquals(end + 1, view.m_lstMove.size());
		tapButton(0);
		assertTrue(view.m_bIM);
		tapButton(7);
		idle();
		assertFalse(board().contains("$"));
		// In instant mode long redo runs through every move, and the finish count equals the full
		// solution length.
		assertEquals(solution.length(), view.m_bFinish[0]);
		tapButton(4);
		idle();
		assertEquals(level(1), board());
	}

	@Test
	public void solutionHelpOnACustomLevelReadsItsSavedSolution() throws Exception {
		startCustom(160, "######\n#-@$.#\n######\n");
		tapButton(8);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("通关文档不存在"));
		write("通关文档/ST_161.txt", "lrR".getBytes("US-ASCII"));
		tapButton(8);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, view.m_lstMove2.size());
	}
}
