/*
 * Drives the level pickers and the map editor through TTK's menu and taps, then checks the game
 * board, the static editor grid EditView.m_Array and the files under 自设关卡. The editor's layout
 * fields are private, so they are read by reflection to aim taps at its palette, grid and tools.
 * Several tests set TTKStep to 160 first, so the editor works on Map161.
 */
package my.Sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 内置关卡, 自设关卡 and 自设关编辑 from TTK's menu, and the Back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PickEditTest extends GameCase {
	/**
	 * Five wide and three high; the game loads it centered on rows 7 to 9, columns 3 to 7.
	 */
	static final String SMALL = "#####\n#@$.#\n#####";
	EditView edit;

	void back() {
		ttk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	void openEditor() {
		menu(2);
		edit = (EditView) ttk.findViewById(R.id.eidtstep);
		assertEquals(View.VISIBLE, edit.getVisibility());
	}

	/** A private layout field of the editor: its cell size, edges and tool rects. */
	Object field(String name) throws Exception {
		java.lang.reflect.Field f = EditView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(edit);
	}

	int num(String name) throws Exception {
		return (Integer) field(name);
	}

	void tapTool(String name) throws Exception {
		Rect b = (Rect) field(name);
		tap(edit, b.centerX(), b.centerY());
		idle();
	}

	void palette(int k) throws Exception {
		// Palette tiles sit in the top strip, m_nPicWidth + 1 apart from m_nPaletteLeft; the +5
		// and y of 10 land inside tile k.
		tap(edit, num("m_nPaletteLeft") + k * (num("m_nPicWidth") + 1) + 5, 10);
	}

	void editCell(int r, int c) throws Exception {
		int w = num("m_nPicWidth");
		tap(edit, num("m_nLeft") + c * w + w / 2, num("m_nTop") + r * w + w / 2);
	}

	/** Fills the editor's grid with '_' and puts the rows of map at (r, c). */
	static void setGrid(String map, int r, int c) {
		// m_Array is static, so the whole grid is reset here; an empty map still splits into one
		// empty row, leaving the grid all '_'.
		for (char[] row : EditView.m_Array)
			java.util.Arrays.fill(row, '_');
		String[] rows = map.split("\n");
		for (int i = 0; i < rows.length; i++)
			rows[i].getChars(0, rows[i].length(), EditView.m_Array[r + i], c);
	}

	String mapFile(int n) throws Exception {
		return new String(Files.readAllBytes(new File(root + "自设关卡/Map" + n + ".txt").toPath()), "UTF-8");
	}

	@Test
	public void pickABuiltInLevel() throws Exception {
		start();
		menu(3);
		SelView sel = (SelView) ttk.findViewById(R.id.selstep);
		assertEquals(View.VISIBLE, sel.getVisibility());
		// The picker shows 10 columns by 16 rows; column 2 of row 2 is index 22, level 23.
		tap(sel, sel.getWidth() / 10 * 2 + 5, sel.getHeight() / 16 * 2 + 5);
		assertEquals(22, view.m_nStep);
		assertEquals(level(23), board());
		assertEquals(22, prefs().getInt("TTKStep", 0));
		assertEquals(View.GONE, sel.getVisibility());
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void pickACustomLevelWithAByteOrderMarkThenAWideOne() throws Exception {
		write("自设关卡/Map165.txt", ("\uFEFFMap165.txt\n" + SMALL).getBytes("UTF-8"));
		write("自设关卡/Map166.txt", "#############\n#@$.--------#\n#############".getBytes("UTF-8"));
		start();
		menu(5);
		SelView2 sel = (SelView2) ttk.findViewById(R.id.selstep2);
		// Column 4 of the custom picker's first row, which starts at Map161, is Map165, whose file
		// opens with a UTF-8 mark and a name line.
		tap(sel, sel.getWidth() / 6 * 4 + 5, 5);
		assertEquals(164, view.m_nStep);
		assertEquals("___#####____", new String(view.m_cArray[7]));
		assertEquals("___#@$.#____", new String(view.m_cArray[8]));
		assertEquals(View.VISIBLE, view.getVisibility());
		// Map166 is 13 wide, more than the 12 columns, so it loads turned on its side: 13 rows
		// from 2 to 14, three wide at column 4.
		tapButton(10);
		assertEquals("____###_____", new String(view.m_cArray[2]));
		assertEquals("____#@#_____", new String(view.m_cArray[3]));
		assertEquals("____#$#_____", new String(view.m_cArray[4]));
		assertEquals("____###_____", new String(view.m_cArray[14]));
	}

	@Test
	public void customLevelFilesLoadTheSameInEachByteOrderMarkOrNone() throws Exception {
		start();
		// Each pass rewrites Map162 in another encoding, all but UTF-8 with a mark, and the board
		// must come out the same.
		for (String cs : new String[]{"UTF-16LE", "UTF-16BE", "UTF-32BE", "UTF-8"}) {
			String bom = cs.equals("UTF-8") ? "" : "\uFEFF";
			write("自设关卡/Map162.txt", (bom + SMALL).getBytes(cs));
			view.m_nStep = 161;
			view.LoadZidingyi();
			assertEquals(cs, "___#@$.#____", new String(view.m_cArray[8]));
		}
		// A space in the file becomes floor '-'; the six columns center at column 3.
		write("自设关卡/Map162.txt", "######\n#@$ .#\n######".getBytes("UTF-8"));
		view.LoadZidingyi();
		assertEquals("___#@$-.#___", new String(view.m_cArray[8]));
	}

	@Test
	public void editSaveAndPlayACustomLevel() throws Exception {
		prefs().edit().putInt("TTKStep", 160).commit();
		start();
		openEditor();
		String[] rows = SMALL.split("\n");
		int[] tile = new int[128];
		tile['#'] = 1; tile['.'] = 3; tile['$'] = 4; tile['@'] = 6;
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 5; c++) {
				palette(tile[rows[r].charAt(c)]);
				// Painted on rows 5 to 7; saving strips the '_' border, and the game recenters the
				// map on rows 7 to 9.
				editCell(5 + r, 3 + c);
			}
		assertEquals("___#@$.#____", new String(EditView.m_Array[6]));
		tapTool("m_rBc");
		// The saved file starts with its own name as a line, then the trimmed map.
		assertEquals("Map161.txt\n" + SMALL, mapFile(161));
		back();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("___#@$.#____", new String(view.m_cArray[8]));
		// Tapping the box, then the goal it can reach, pushes it there and solves the level.
		tapCell(8, 5);
		tapCell(8, 6);
		idle();
		assertEquals("解关成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveRefusesABadMapWithItsReason() throws Exception {
		prefs().edit().putInt("TTKStep", 160).commit();
		start();
		openEditor();
		String[][] cases = {
				{"#####\n#-$.#\n#####", "缺少仓管员。"},
				{"######\n#@$.@#\n######", "仓管员太多了。"},
				{"#####\n#@-.#\n#####", "没有设置箱子。"},
				{"#####\n#@$-#\n#####", "箱子数与目标数不符。"}};
		for (String[] c : cases) {
			// Each bad map is placed, then saved, and the dialog gives its reason.
			setGrid(c[0], 5, 3);
			tapTool("m_rBc");
			assertEquals(c[1], dialogMessage());
		}
		// No refused save writes the file.
		assertFalse(new File(root + "自设关卡/Map161.txt").exists());
	}

	@Test
	public void saveOverAnExistingFileAsksAndABlankMapDeletesIt() throws Exception {
		startCustom(160, SMALL);
		openEditor();
		setGrid("######\n#@$$.#\n#-.--#\n######", 5, 3);
		tapTool("m_rBc");
		// The file keeps its old contents until the overwrite is confirmed with the negative
		// button.
		assertEquals("自设关卡文档已存在，覆写吗？", dialogMessage());
		assertEquals(SMALL, mapFile(161));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Map161.txt\n######\n#@$$.#\n#-.--#\n######", mapFile(161));
		// Saving an all-'_' grid removes the file instead of writing an empty map.
		setGrid("", 0, 0);
		tapTool("m_rBc");
		assertFalse(new File(root + "自设关卡/Map161.txt").exists());
	}

	@Test
	public void blockSelectCopyPasteFlipTransposeCutUndoRedo() throws Exception {
		prefs().edit().putInt("TTKStep", 160).commit();
		start();
		openEditor();
		setGrid("#@\n$_", 0, 0);
		// The first m_rSel enters block mode; the next two cell taps are opposite corners of the
		// block.
		tapTool("m_rSel");
		assertEquals("进入块操作模式！", ShadowToast.getTextOfLatestToast());
		editCell(0, 0);
		editCell(1, 1);
		tapTool("m_rCopy");
		// Paste puts the copied block with its top-left at the tapped cell.
		editCell(5, 5);
		tapTool("m_rPaste");
		assertEquals("#@", new String(EditView.m_Array[5], 5, 2));
		assertEquals("$_", new String(EditView.m_Array[6], 5, 2));
		// m_rLR mirrors the block left to right, m_rZZ transposes it, and m_rCut clears it to '_'.
		tapTool("m_rLR");
		assertEquals("@#", new String(EditView.m_Array[5], 5, 2));
		assertEquals("_$", new String(EditView.m_Array[6], 5, 2));
		tapTool("m_rZZ");
		assertEquals("@_", new String(EditView.m_Array[5], 5, 2));
		assertEquals("#$", new String(EditView.m_Array[6], 5, 2));
		tapTool("m_rCut");
		assertEquals("__", new String(EditView.m_Array[5], 5, 2));
		// The second m_rSel leaves block mode, so the tools act on the whole 18 × 12 grid:
		// transpose is refused since it isn't square, and m_rUD moves row 0 to row 17.
		tapTool("m_rSel");
		tapTool("m_rZZ");
		assertEquals("地图设计器的高与宽不相等，整体转置失败！", ShadowToast.getTextOfLatestToast());
		tapTool("m_rUD");
		assertEquals("#@", new String(EditView.m_Array[17], 0, 2));
		assertEquals("$_", new String(EditView.m_Array[16], 0, 2));
		// Undo and redo step back and forth over the whole-grid flip.
		tapTool("m_rUndo");
		assertEquals("#@", new String(EditView.m_Array[0], 0, 2));
		tapTool("m_rRedo");
		assertEquals("#@", new String(EditView.m_Array[17], 0, 2));
		setGrid("#######\n#@$.--#\n#######", 5, 3);
		tapTool("m_rSel");
		// Cutting the two floor cells inside the walls still saves them as '-'.
		editCell(6, 7);
		editCell(6, 8);
		tapTool("m_rCut");
		tapTool("m_rBc");
		assertEquals("Map161.txt\n#######\n#@$.--#\n#######", mapFile(161));
	}

	@Test
	public void importFromTheClipboard() throws Exception {
		prefs().edit().putInt("TTKStep", 160).commit();
		start();
		openEditor();
		((ClipboardManager) ttk.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText(null, "Map\n######\n#@$ .#\n######"));
		// Import shows the clipboard text in a dialog; the negative button accepts it, centering
		// the map with spaces as '-'.
		tapTool("m_rDr");
		assertEquals("Map\n######\n#@$ .#\n######", dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("___######___", new String(EditView.m_Array[7]));
		assertEquals("___#@$-.#___", new String(EditView.m_Array[8]));
	}

	@Test
	public void backReturnsToTheGameAndTheGameAsksForASecondPress() throws Exception {
		prefs().edit().putInt("TTKStep", 160).commit();
		start();
		// Menu items 3, 5 and 2 open the built-in picker, the custom picker and the editor; each
		// hides the game until Back.
		for (int item : new int[]{3, 5, 2}) {
			menu(item);
			assertEquals(View.GONE, view.getVisibility());
			back();
			assertEquals(View.VISIBLE, view.getVisibility());
			assertEquals(0, ttk.curView);
		}
		// Back on the game only warns, leaving the activity running.
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ttk.isFinishing());
	}
}
