/*
 * Shared helpers for the Robolectric tests: each test starts TTK through the full activity
 * lifecycle, drives it with ACTION_DOWN taps at the centers of cells or buttons, and reads its
 * state back from TTKView's public fields. Level and solution files are written under root on the
 * emulated external storage, where the tests show TTK reads them.
 */
package my.Sokoban;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts TTK as the launcher does and taps its views where a player would. */
abstract class GameCase {
	TTK ttk;
	TTKView view;
	String root = Environment.getExternalStorageDirectory().getPath() + "/Sokoban/";

	void start() {
		ttk = Robolectric.buildActivity(TTK.class).setup().get();
		view = (TTKView) ttk.findViewById(R.id.my);
	}

	/** Writes 自设关卡/Map(step+1).txt and starts TTK on that custom level. */
	void startCustom(int step, String map) throws Exception {
		write("自设关卡/Map" + (step + 1) + ".txt", map.getBytes("UTF-8"));
		// The step is stored before start(), which opens TTK on it.
		prefs().edit().putInt("TTKStep", step).commit();
		start();
	}

	android.content.SharedPreferences prefs() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("TTK", 0);
	}

	void write(String name, byte[] data) throws Exception {
		File f = new File(root + name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	static void tap(View v, int x, int y) {
		// Only ACTION_DOWN is sent, the one action myView reacts to.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void tapCell(int r, int c) {
		int w = view.m_nPicWidth;
		tap(view, view.m_nLeft + c * w + w / 2, view.m_nTop + r * w + w / 2);
	}

	/** 0 瞬移, 1 标尺, 2 导出, 3 重新开始, 4 长unDo, 5 unDo, 6 reDo, 7 长reDo, 8 解关求助, 9 上一关, 10 下一关. */
	void tapButton(int k) {
		Rect b = view.m_rBtn[k];
		tap(view, b.centerX(), b.centerY());
	}

	void menu(int id) {
		shadowOf(ttk).clickMenuItem(id);
		idle();
	}

	static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void idle() {
		// Runs every looper task posted within 120 s of fake time, so stepped moves and delayed
		// replays finish before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
	}

	String board() {
		StringBuilder s = new StringBuilder();
		for (char[] row : view.m_cArray)
			s.append(row).append('\n');
		return s.toString();
	}

	/** The 216 cells of built-in level n (1..160) as rows of 12, as board() gives them. */
	String level(int n) throws Exception {
		try (InputStream in = ttk.getResources().openRawResource(R.raw.mymap)) {
			byte[] all = in.readAllBytes();
			StringBuilder s = new StringBuilder();
			for (int r = 0; r < 18; r++)
				s.append(new String(all, (n - 1) * 218 + r * 12, 12, "US-ASCII")).append('\n');
			return s.toString();
		}
	}
}
