/*
 * Starts TTK with stored preferences and checks the restored level, finish counts and skin files,
 * saving a picture of the first screen; also checks the Help and quit menu items.
 */
package my.Sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, written to target/screen.png (README's start command), Help and 退出. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends GameCase {
	@Test
	public void startRestoresStepAndFlagsAndShowsThatLevel() throws Exception {
		// TTKStep picks the level, and S plus a step number restores that entry of m_bFinish; e.g.
		// S219 is the last custom level's.
		prefs().edit().putInt("TTKStep", 4).putInt("S4", 37).putInt("S219", 5).commit();
		start();
		assertEquals(4, view.m_nStep);
		assertEquals(37, view.m_bFinish[4]);
		assertEquals(5, view.m_bFinish[219]);
		assertEquals(level(5), board());
		// Starting copies the bundled skin and background into 皮肤, where onSizeChanged looks for
		// the player's files first.
		assertTrue(new File(root + "皮肤/defskin.png").length() > 0);
		assertTrue(new File(root + "皮肤/back.jpg").length() > 0);

		View root = ttk.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Native graphics mode makes this draw real pixels from the decor view, buttons and board
		// included.
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("TTK shows level " + (view.m_nStep + 1) + ":\n" + board());
	}

	@Test
	public void helpShowsItsText() {
		start();
		shadowOf(ttk).clickMenuItem(6);
		Intent intent = shadowOf(ttk).getNextStartedActivity();
		assertEquals(Help.class.getName(), intent.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		String text = ((TextView) help.findViewById(R.id.tvHelp)).getText().toString();
		assertTrue(text.startsWith("版本：3.67"));
	}

	@Test
	public void quitFinishes() {
		start();
		// Menu item 4 finishes the activity.
		shadowOf(ttk).clickMenuItem(4);
		assertTrue(ttk.isFinishing());
	}
}
