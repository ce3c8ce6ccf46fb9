/*
 * Plans how one box can be pushed across the map with two nested breadth-first searches. bfs moves
 * the box one push at a time, and for each push SToB walks the keeper to the cell behind the box.
 * SToB hands its walk back through the shared curNode field and reads the box's cell from cur.
 */
package my.Sokoban;

import java.util.LinkedList;
import java.util.Queue;

public class BoxTo {
	int[][] mark;								//box  mark
	int[][] mark4;								//per cell: directions the box has already been pushed into it
	String[] mpath;								//per cell: shortest move string found that brings the box there
	int[] dr = {-1,1,0,0};
	int[] dc = {0,0,1,-1};
	char[] pushChars = {'U','D','R','L'};
	char[] moveChars = {'u','d','r','l'};
	MyNode cur = new MyNode(0,0,0,0,"");
	MyNode nxt = new MyNode(0,0,0,0,"");
	MyNode1 curNode = new MyNode1(0,0,"");
	MyNode1 nxtNode = new MyNode1(0,0,"");
	char[][] map;
	int r,c;
	int begr,begc,endr,endc,begsr,begsc;		//box r c .... store r c ...
	public BoxTo(char[][] map, int begr, int begc, int endr, int endc, int begsr, int begsc) {
		this.map = map;
		r = map.length; c = map[0].length;
		this.begr = begr;
		this.begc = begc;
		this.endr = endr;
		this.endc = endc;
		this.begsr = begsr;
		this.begsc = begsc;
	}
	/**
	 * The box's start cell counts as open, since the keeper may walk there once the box has left;
	 * otherwise off-map cells and the listed tiles block.
	 */
	public boolean ok(int rr, int cc) {
		if(rr == begr && cc == begc)
			return true;
		if(rr<0 || rr>=r || cc<0 || cc>=c || map[rr][cc] == '#' || map[rr][cc] == '$' || map[rr][cc] == '*' || map[rr][cc] == '_') 
			return false;
		return true;
	}
	/**
	 * On success curNode.ans holds the lowercase walk, which is empty when the keeper already
	 * stands at the goal.
	 */
	public boolean SToB(int br, int bc, int er, int ec) {
		curNode.r=br; curNode.c=bc; curNode.ans="";
		if(br==er && bc==ec)
			return true;
		int[][] Mark1 = new int[r][c];
		Queue<MyNode1> queue = new LinkedList<MyNode1>();
		Mark1[br][bc] = 1;
		// Blocks the box's current cell, taken from cur, because ok alone would let the keeper
		// walk through it when it is the start cell or open floor.
		Mark1[cur.br][cur.bc] = 1;
		queue.offer(new MyNode1(curNode.r, curNode.c, curNode.ans));
		while(!queue.isEmpty()) {
			curNode = queue.poll();
			for(int i=0;i<4;i++) {
				nxtNode.r = curNode.r+dr[i];
				nxtNode.c = curNode.c+dc[i];
				
				if(ok(nxtNode.r, nxtNode.c)) {
					if(Mark1[nxtNode.r][nxtNode.c] == 1) 
						continue;
					Mark1[nxtNode.r][nxtNode.c] = 1;
					nxtNode.ans = curNode.ans + moveChars[i];
					if(nxtNode.r == er && nxtNode.c == ec) {
						curNode = nxtNode;
						return true;
					} else {
						queue.add(new MyNode1(nxtNode.r, nxtNode.c, nxtNode.ans));
					}
				}
			}
		}
		return false;
	}
	public boolean bfs() {
		boolean rs = false;
		mark = new int[r][c];
		// A state is a cell, flattened as row*c+col, plus the push direction into it; that
		// direction fixes where the keeper stands.
		mark4 = new int[r*c][4];
		mpath = new String[r*c];
		Queue<MyNode> queue = new LinkedList<MyNode>();
		cur.br = begr;
		cur.bc = begc;
		cur.pr = begsr;
		cur.pc = begsc;
		cur.ans = "";
		mark[begr][begc] = 1;
		queue.offer(new MyNode(cur.br, cur.bc, cur.pr, cur.pc, cur.ans));
		while(!queue.isEmpty()){
			cur = queue.poll();
			for(int i=0;i<4;i++) {
				int newr = cur.br+dr[i];
				int newc = cur.bc+dc[i];
				
				// For i=0 ('U', dr=-1), a box at (5,5) goes to (4,5), so the keeper must reach
				// (6,5).
				int tx = cur.br-dr[i];
				int ty = cur.bc-dc[i];
				
				if(ok(newr, newc) && ok(tx, ty) && mark4[newr*c+newc][i]!=1 &&
						SToB(cur.pr, cur.pc, tx, ty)){
					nxt.br = newr;
					nxt.bc = newc;
					nxt.pr = cur.br;
					nxt.pc = cur.bc;
					nxt.ans = cur.ans + curNode.ans + pushChars[i];
					if(mpath[newr*c+newc] == null || mpath[newr*c+newc].length() > nxt.ans.length())
						mpath[newr*c+newc] = nxt.ans;
					mark[newr][newc] = 1;
					mark4[newr*c+newc][i] = 1;
					if(nxt.br == endr && nxt.bc == endc) {
						rs = true;
						mark[begr][begc] = 0;
						return rs;
					} else {
						queue.add(new MyNode(nxt.br, nxt.bc, nxt.pr, nxt.pc, nxt.ans));
						// A negative endr means there is no target: all reachable cells get
						// marked, and true means at least one push was possible.
						if(endr < 0) {
							rs = true;
						}
					}
				}
			}
		}
		// Clears the start cell so it is not reported as reachable.
		mark[begr][begc] = 0;
		return rs;
	}
	class MyNode {
		int br, bc, pr, pc;
		String ans;
		public MyNode(int br, int bc, int pr, int pc, String ans) {
			this.br = br;
			this.bc = bc;
			this.pr = pr;
			this.pc = pc;
			this.ans = ans;
		}
	}
	class MyNode1 {
		int r, c;
		String ans;
		public MyNode1(int r, int c, String ans) {
			this.r = r;
			this.c = c;
			this.ans = ans;
		}
	}

}
