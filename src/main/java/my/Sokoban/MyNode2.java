/*
 * Holds an x, y coordinate pair as a plain mutable value.
 */
package my.Sokoban;

class MyNode2 {
	int x, y;

	public MyNode2(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
