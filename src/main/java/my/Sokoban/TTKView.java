/*
 * Runs the Sokoban play screen. A level comes either from a fixed-size record in a bundled raw
 * resource (m_nStep 0–159) or from a text map file on external storage (160–219), and is held in
 * the shared grid m_cArray. Moves and pushes are applied to that grid, with undo and redo
 * histories kept in m_lstMove and m_lstMove2 as direction codes 1–8 (l, u, r, d, then L, U, R, D
 * for pushes). Solutions are written to and read from files of those letters and moved through the
 * clipboard. Three Handler loops replay them one step per delayed message and clear m_bBusing when
 * their counter runs out. SetSelView and setEditView must run before any level load or event,
 * because those paths call mainView and myEditView.
 */
package my.Sokoban;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Game view that works with the selection and edit views; the grid, counters, move lists and flags
 * it uses are not declared in this class but inherited.
 */
public class TTKView extends myView {
    /**
     * Restart confirmation; only its negative button has a listener, and that listener calls
     * RePlay.
     */
    private AlertDialog ReGameDlg;
    /**
     * Shown after a solution is decoded into m_cBuf; confirming resets the level and queues the
     * solution for stepping.
     */
    private AlertDialog YanShiDlg;
    /**
     * Single-button dialog whose message is replaced by myExport before each showing.
     */
    private AlertDialog DaochuDlg;
    private Toast lsDlg;
    private EditView myEditView;
    /**
     * Raw level resource, opened and closed inside each NewGame call.
     */
    private InputStream myFile;
    private SelView mySelView;
    private SelView2 mySelView2;
    /**
     * Owning TTK, used as the Context for toasts and the clipboard, for SaveState, and to record
     * the current screen in curView.
     */
    TTK mainView;
    /**
     * One handler per replay loop: myTimer drives UpData, myTimer3 drives UpData3 and myTimer4
     * drives UpData4.
     */
    private RefreshHandler myTimer;
    private RefreshHandler3 myTimer3;
    private RefreshHandler4 myTimer4;

    @SuppressLint("ShowToast")
    public TTKView(Context ct, AttributeSet abs) {
        super(ct, abs);
        // sRoot plus sPath is the base folder for skins, custom maps and solution files.
        sRoot = Environment.getExternalStorageDirectory().getPath();
        sPath = "/Sokoban/";
        m_cBuf = null;
        // Move count of the last saved solution per level, indexed by m_nStep 0–219; 0 means none
        // recorded.
        m_bFinish = new int[220];
        // Only initial capacities; the lists grow as needed.
        m_lstMove = new ArrayList<>(3000);
        m_lstMove2 = new ArrayList<>(3000);
        m_lstPre = new ArrayList<>(1000);
        myTimer = new RefreshHandler();
        myTimer3 = new RefreshHandler3();
        myTimer4 = new RefreshHandler4();
        InputStream is = null;
        FileOutputStream fos = null;
        // Copy the bundled default skin images to external storage on first run
        try {
            // The folder must exist before FileOutputStream can create files in it.
            File targetDir = new File(sRoot + sPath + "皮肤/");
            if (!targetDir.exists())
                targetDir.mkdirs();

            // Each image is copied only when it is missing, so existing files are never
            // overwritten.
            File skinFile = new File(sRoot + sPath + "皮肤/defskin.png");
            if (!skinFile.exists()) {
                is = ct.getResources().openRawResource(R.drawable.defskin);
                fos = new FileOutputStream(skinFile);
                byte []buffer = new byte[22528];

                int nCount;
                while((nCount = is.read(buffer)) > 0)
                    fos.write(buffer, 0, nCount);
                is.close();
                fos.close();
            }

            skinFile = new File(sRoot + sPath + "皮肤/back.jpg");
            if(!skinFile.exists()) {
                is = ct.getResources().openRawResource(R.drawable.back);
                fos = new FileOutputStream(skinFile);
                byte []buffer = new byte[1024];

                int nCount;
                while((nCount = is.read(buffer)) > 0)
                    fos.write(buffer, 0, nCount);
            }

        } catch (Exception e) {
        } finally {
            // Closes the streams of whichever copy ran last, also when the copy failed part way.
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The positive button has no listener and only dismisses the dialog.
        AlertDialog.Builder dlg2 = new AlertDialog.Builder(ct);
        dlg2.setMessage("重新开始吗？").setCancelable(false).setPositiveButton("取消", null).setNegativeButton(
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        RePlay();
                    }
                });
        ReGameDlg = dlg2.create();
        AlertDialog.Builder dlg3 = new AlertDialog.Builder(ct);
        dlg3.setMessage("就绪！确定后使用进退按钮观看。").setCancelable(false).setPositiveButton("取消",
                null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // m_cBuf holds move codes from readFile or from formatPath; it can be longer than
                // the move list, with zeros after the last move.
                int len = m_cBuf.length;
                if (len > 0) {
                    // Drop the unused zero tail of the decoded move buffer
                    while (len > 0 && m_cBuf[len - 1] == 0)
                        len--;
                    // RePlay reloads the level and clears all histories before the solution is
                    // queued.
                    RePlay();
                    if (len > 0) {
                        m_bStep = new boolean[300001];
                        m_iStep[0] = 0;
                        m_iStep[1] = 0;
                    }
                }
                int k;
                // Adding in reverse leaves the first move at the end of m_lstMove2, where events
                // 12 and 14 take moves from.
                for (k = len - 1; k >= 0; k--) {
                    // Every push (codes 5–8) is marked at its position in the future move history.
                    m_bStep[k] = (m_cBuf[k] > 4);
                    m_lstMove2.add(m_cBuf[k]);
                }
                // In a run of consecutive pushes only the last stays marked, so a mark means "end
                // of a push run". Example: moves l L L r give codes 1,5,5,3, marks F,T,T,F, then
                // F,F,T,F; event 14 from the start then replays three moves and stops after the
                // second L.
                for (k = 0; k < len - 1; k++) {
                    if (m_bStep[k] && m_bStep[k + 1])
                        m_bStep[k] = false;
                }
            }
        });
        YanShiDlg = dlg3.create();
        AlertDialog.Builder dlg4 = new AlertDialog.Builder(ct);
        // myExport sets the message before this dialog is shown.
        dlg4.setTitle("导出到剪切板：").setCancelable(false).setPositiveButton("确定", null);
        DaochuDlg = dlg4.create();
        lsDlg = Toast.makeText(ct, "有消息………", Toast.LENGTH_LONG);
        lsDlg.setGravity(Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dispatches a toolbar action code from 9 to 19; any other code does nothing. m_bBoxTo is
     * cleared first for every code.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void DoEvent(int act) {
        m_bBoxTo = false;
        switch (act) {
            case 9: // previous level
                // The editor's selection, flag pair and undo/redo lists are reset so they do not
                // carry over; m_bSaveOK true also makes loadMap copy custom maps into
                // EditView.m_Array.
                myEditView.m_bSaveOK = true;
                myEditView.m_bSel = false;
                myEditView.qizhi[0][0] = 0;
                myEditView.qizhi[0][1] = 0;
                myEditView.qizhi[1][0] = 0;
                myEditView.qizhi[1][1] = 0;
                myEditView.unList.clear();
                myEditView.reList.clear();
                mainView.SaveState();
                // Steps back inside two separate rings, built-in 0–159 and custom 160–219.
                // Example: 160 wraps to 219, 0 wraps to 159, 5 becomes 4.
                if (m_nStep > 160)
                    m_nStep--;
                else if (m_nStep == 160)
                    m_nStep = 219;
                else if (m_nStep > 0)
                    m_nStep--;
                else
                    m_nStep = 159;
                // Indices below 160 come from the raw resource, the rest from map files.
                if (m_nStep < 160)
                    NewGame();
                else
                    LoadZidingyi();
                invalidate();
                break;
            case 10: // next level
                myEditView.m_bSaveOK = true;
                myEditView.m_bSel = false;
                myEditView.qizhi[0][0] = 0;
                myEditView.qizhi[0][1] = 0;
                myEditView.qizhi[1][0] = 0;
                myEditView.qizhi[1][1] = 0;
                myEditView.unList.clear();
                myEditView.reList.clear();
                myNew();
                break;
            case 11:
                unDo1();
                break;
            case 12:
                // Takes the newest entry of m_lstMove2: the move undone last, or the next move of
                // a loaded solution.
                if (m_lstMove2.size() > 0) {
                    byte ch = m_lstMove2.get(m_lstMove2.size() - 1);
                    m_lstMove2.remove(m_lstMove2.size() - 1);
                    reDo1(ch);
                }
                break;
            case 13: // animated undo back to the previous marked step
                int k = m_lstMove.size();
                // With m_bIM set, the whole history is undone, one move per tick.
                if (m_bIM) {
                    m_bBusing = true;
                    m_nYanshi = m_lstMove.size();
                    UpData4(1);
                } else if (k > 0) {
                    m_nYanshi = 0;
                    // Counts moves back until the move before index k is a marked push-run end;
                    // the size check lets the first move through regardless, so at least one move
                    // is undone. Example: with 3 moves and marks F,F,T it counts all 3 back to the
                    // start.
                    while (k > 0 && (!m_bStep[k - 1] || m_lstMove.size() == k))
                    {
                        k--;
                        m_nYanshi++;
                    }
                    // Cleared again by UpData4 once m_nYanshi reaches 0.
                    m_bBusing = true;
                    if (m_nYanshi > 0)
                        UpData4(1);
                }
                break;
            case 14: // animated redo up to the next marked step
                // Moves are popped into m_cBuf in play order, so UpData3 reads them from index 0
                // upward.
                m_nYanshiLen = m_lstMove2.size();
                if (m_nYanshiLen > 0) {
                    m_cBuf = new byte[m_nYanshiLen];
                    // With m_bIM set, every remaining move is queued.
                    if (m_bIM) {
                        for (k = 0; k < m_nYanshiLen; k++) {
                            m_cBuf[k] = m_lstMove2.get(m_lstMove2.size() - 1);
                            m_lstMove2.remove(m_lstMove2.size() - 1);
                        }
                    } else {
                        m_nYanshiLen = 0;
                        while (m_lstMove2.size() > 0) {
                            m_cBuf[m_nYanshiLen] = m_lstMove2.get(m_lstMove2.size() - 1);
                            m_lstMove2.remove(m_lstMove2.size() - 1);
                            m_nYanshiLen++;
                            // This is the popped move's index in the full history; a marked
                            // push-run end stops the batch right after that move.
                            if (m_bStep[m_lstMove.size() + m_nYanshiLen - 1])
                                break;
                        }
                    }
                    m_bBusing = true;
                    m_nYanshi = m_nYanshiLen;
                    if (m_nYanshi > 0)
                        UpData3(1);
                }
                break;
            case 15: // load a solution
                String fn = null;
                // Custom levels name their stored solution file; built-in levels pass null, so
                // readFile opens the bundled asset.
                if (m_nStep >= 160) {
                    fn = "ST_" + (m_nStep + 1) + ".txt";
                }
                if (readFile(fn))
                    YanShiDlg.show();
                break;
            case 16: // export to clipboard
                // bk_cArray is the cropped map; it stays null when no custom map was read.
                if (bk_cArray != null) {
                    myExport();
                    DaochuDlg.show();
                }
                break;
            case 17:
                // Replays the first m_nYanshiLen codes of m_cBuf again, as last filled by event
                // 14.
                m_bBoxTo = false;
                m_bBusing = true;
                m_nYanshi = m_nYanshiLen;
                UpData3(1);
                break;
            case 18:
                // Walks m_lstPre from its last entry to its first as plain moves, one per tick.
                m_bBusing = true;
                m_nYanshi = 0;
                m_nLstTail = m_lstPre.size() - 1;
                UpData(1);
                break;
            case 19: // restart level
                ReGameDlg.show();
                break;
            default:
                break;
        }
    }

    /**
     * Advances within the current ring: 159 wraps to 0 and 219 to 160. SaveState runs before
     * m_nStep changes.
     */
    private void myNew() {
        mainView.SaveState();
        if (m_nStep < 159)
            m_nStep++;
        else if (m_nStep == 159)
            m_nStep = 0;
        else if (m_nStep < 219)
            m_nStep++;
        else
            m_nStep = 160;
        if (m_nStep < 160)
            NewGame();
        else
            LoadZidingyi();
        invalidate();
    }

    /**
     * Loads the current level without a redraw; RePlay does the same and then invalidates.
     */
    public void Init() {
        if (m_nStep < 160)
            NewGame();
        else
            LoadZidingyi();
    }

    public void RePlay() {
        if (m_nStep < 160)
            NewGame();
        else
            LoadZidingyi();
        invalidate();
    }

    /**
     * Loads built-in level m_nStep. Each level takes 218 bytes of the resource, of which the first
     * 216 are read as cells, row by row, m_maxCol to a row. While reading it finds the player and
     * counts goals (m_nDstNum) and boxes already on goals (m_nDstOK). It then crops the map into
     * bk_cArray and resets all move state.
     */
    public void NewGame() {
        m_nBiaochi[0] = 0;
        m_nBiaochi[1] = 0;
        m_nBiaochi[2] = 0;
        m_nBiaochi[3] = 0;
        m_nYanshi = 0;
        m_nDstNum = 0;
        m_nDstOK = 0;
        myFile = getContext().getResources().openRawResource(R.raw.mymap);
        try {
            // Example: level 2 starts at byte 2 * 218 = 436.
            myFile.skip(m_nStep * 218);
            int i;
            int j;
            int k;
            for (k = 0; k < 216; k++) {
                int t = myFile.read();
                i = k / m_maxCol;
                j = k % m_maxCol;
                m_cArray[i][j] = (char) t;
                // '@' is the player and '+' the player on a goal; '.' is an empty goal and '*' a
                // box on a goal.
                if (m_cArray[i][j] == '@' || m_cArray[i][j] == '+') {
                    m_nRow = i;
                    m_nCol = j;
                }
                if (m_cArray[i][j] == '.' || m_cArray[i][j] == '+')
                    m_nDstNum++;
                if (m_cArray[i][j] == '*') {
                    m_nDstNum++;
                    m_nDstOK++;
                }
            }
            myFile.close();
            // Bounding box of the non-'_' cells: m_w1 and m_w2 are the leftmost and rightmost such
            // columns in the whole map, m_h1 the first row holding one and m_h2 the last.
            int m_w1 = m_maxCol;
            int m_w2 = -1;
            int m_h1 = -1;
            int m_h2 = -1;
            for (int h = 0; h < m_maxRow; h++) {
                k = 0;
                for (int w = 0; w < m_maxCol; w++) {
                    if (m_cArray[h][w] == '_') {
                        k += 1;
                    } else {
                        if (w < m_w1)
                            m_w1 = w;
                        if (w > m_w2)
                            m_w2 = w;

                    }
                }
                // m_w1 falls below m_maxCol at the first non-'_' cell, so m_h1 is set at that row
                // and never again.
                if (m_w1 < m_maxCol && m_h1 < 0)
                    m_h1 = h;
                // k counts '_' cells; fewer than m_maxCol means the row holds part of the map.
                if (k < m_maxCol)
                    m_h2 = h;
            }
            // bk_cArray is the cropped copy used by myExport. Example: content in rows 2–8 and
            // columns 3–10 gives a 7 by 8 array.
            bk_cArray = new char[m_h2 - m_h1 + 1][m_w2 - m_w1 + 1];
            for (int h = 0; h <= m_h2 - m_h1; h++) {
                for (int w = 0; w <= m_w2 - m_w1; w++) {
                    bk_cArray[h][w] = m_cArray[h + m_h1][w + m_w1];
                }
            }
            // m_nBiaochi records the crop bounds (top, bottom, left, right), then the player's row
            // and column.
            if (m_h1 > -1) {
                m_nBiaochi[0] = m_h1;
                m_nBiaochi[1] = m_h2;
                m_nBiaochi[2] = m_w1;
                m_nBiaochi[3] = m_w2;
                m_nBiaochi[4] = m_nRow;
                m_nBiaochi[5] = m_nCol;
            }
            // All histories and counters are reset; m_nLstTail of -1 makes UpData stop at once.
            m_lstMove.clear();
            m_lstMove2.clear();
            m_lstPre.clear();
            m_nLstTail = -1;
            // Fresh markers, all false, so events 13 and 14 see no push-run end until a solution
            // is loaded.
            m_bStep = new boolean[300001];
            m_iStep[0] = 0;
            m_iStep[1] = 0;
            m_bBusing = false;
            m_bBoxTo = false;
            mainView.SaveState();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a text map into m_nArr, centred in the m_maxRow by m_maxCol grid, and fills bk_cArray
     * with its uncentred copy. A map wider than m_maxCol is stored transposed, each text row
     * becoming a grid column. While myEditView.m_bSaveOK is set, every cell written to m_nArr is
     * also written to EditView.m_Array. Exceptions are printed and leave whatever was already
     * written.
     */
    public void loadMap(String filePath, char[][] m_nArr) {
        m_nBiaochi[0] = 0;
        m_nBiaochi[1] = 0;
        m_nBiaochi[2] = 0;
        m_nBiaochi[3] = 0;
        UnicodeReader read = null;
        try {
            int i;
            int j;
            // The whole grid is first cleared to '_', so cells outside the map, and the entire
            // grid when the file is missing, end up as '_'.
            for (i = 0; i < m_maxRow; i++) {
                for (j = 0; j < m_maxCol; j++) {
                    m_nArr[i][j] = '_';
                    if (myEditView.m_bSaveOK)
                        EditView.m_Array[i][j] = '_';
                }
            }
            File file = new File(filePath);
            // A missing file leaves the cleared grid and does not touch bk_cArray.
            if (file.isFile() && file.exists()) {
                FileInputStream instream = new FileInputStream(file);
                // The platform default charset name is passed to UnicodeReader as its encoding
                // argument.
                String code = Charset.defaultCharset().name();
                read = new UnicodeReader(instream, code);
                BufferedReader buf = new BufferedReader(read);
                // tuKuan is the longest kept line's length and tuGao the number of lines kept.
                int tuKuan = 0;
                int tuGao = 0;
                String str = null;
                String[] lineTxt = new String[m_maxRow];
                while (true) {
                    str = buf.readLine();
                    if (str != null) {
                        // Only lines made entirely of map symbols, spaces for floor included,
                        // count as rows; blank lines and text lines are skipped.
                        if (str.matches("^ *[_#-.$*@+][ _#-.$*@+]*$")) {
                            lineTxt[tuGao] = str;
                            if (tuKuan < str.length())
                                tuKuan = str.length();
                            tuGao++;
                        }
                        if (tuGao > m_maxRow)
                            break;
                    } else
                        break;
                }
                read.close();
                // The shape follows the orientation chosen below: height by width upright, width
                // by height when transposed.
                if (tuKuan <= m_maxCol) {
                    bk_cArray = new char[tuGao][tuKuan];
                } else {
                    bk_cArray = new char[tuKuan][tuGao];
                }
                // A map that fits neither upright nor transposed is not copied; bk_cArray then
                // keeps its default '\0' cells.
                if ((tuKuan <= m_maxCol && tuGao <= m_maxRow) || (tuKuan <= m_maxRow && tuGao <= m_maxCol)) {
                    for (i = 0; i < tuGao; i++) {
                        if (tuKuan <= m_maxCol) {
                            // The offsets round down, so an odd surplus leaves the extra space at
                            // the bottom or right. Example: a map 5 rows shorter than the grid
                            // gets x = 2, leaving 3 empty rows below.
                            int x = (m_maxRow - tuGao) / 2;
                            int y = (m_maxCol - tuKuan) / 2;
                            m_nBiaochi[0] = x;
                            m_nBiaochi[1] = x + tuGao - 1;
                            m_nBiaochi[2] = y;
                            m_nBiaochi[3] = y + tuKuan - 1;
                            // Lines shorter than tuKuan leave their remaining cells as '_' in
                            // m_nArr and '\0' in bk_cArray.
                            for (j = 0; j < lineTxt[i].length(); j++) {
                                switch (lineTxt[i].charAt(j)) {
                                    case '#':
                                    case '$':
                                    case '*':
                                    case '+':
                                    case '-':
                                    case '.':
                                    case '@':
                                        m_nArr[i + x][j + y] = lineTxt[i].charAt(j);
                                        break;
                                    // A space inside a map line is floor and is stored as '-'.
                                    case ' ':
                                        m_nArr[i + x][j + y] = '-';
                                        break;
                                    default:
                                        m_nArr[i + x][j + y] = '_';
                                }
                                bk_cArray[i][j] = m_nArr[i + x][j + y];
                                if (myEditView.m_bSaveOK)
                                    EditView.m_Array[i + x][j + y] = m_nArr[i + x][j + y];
                            }
                        } else {
                            // Map is too wide: store it transposed
                            int x = (m_maxRow - tuKuan) / 2;
                            int y = (m_maxCol - tuGao) / 2;
                            m_nBiaochi[0] = x;
                            m_nBiaochi[1] = x + tuKuan - 1;
                            m_nBiaochi[2] = y;
                            m_nBiaochi[3] = y + tuGao - 1;
                            for (j = 0; j < lineTxt[i].length(); j++) {
                                switch (lineTxt[i].charAt(j)) {
                                    case '#':
                                    case '$':
                                    case '*':
                                    case '+':
                                    case '-':
                                    case '.':
                                    case '@':
                                        // Text line i becomes grid column i + y, and character j
                                        // of it grid row j + x.
                                        m_nArr[j + x][i + y] = lineTxt[i].charAt(j);
                                        break;
                                    case ' ':
                                        m_nArr[j + x][i + y] = '-';
                                        break;
                                    default:
                                        m_nArr[j + x][i + y] = '_';
                                }
                                bk_cArray[j][i] = m_nArr[j + x][i + y];
                                if (myEditView.m_bSaveOK)
                                    EditView.m_Array[j + x][i + y] = m_nArr[j + x][i + y];
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (read != null)
                    read.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads custom level m_nStep from Map<m_nStep + 1>.txt in the 自设关卡 folder, so m_nStep 160
     * reads Map161.txt. It then rescans the finished grid for the player, goals and boxes on
     * goals, and resets move state as NewGame does.
     */
    public void LoadZidingyi() {
        m_nYanshi = 0;
        m_nDstNum = 0;
        m_nDstOK = 0;
        // Cleared first, so event 16 exports nothing unless loadMap replaces it.
        bk_cArray = null;
        String fn = "Map" + (m_nStep + 1) + ".txt";
        loadMap(sRoot + sPath + "自设关卡/" + fn, m_cArray);
        for (int i = 0; i < m_maxRow; i++) {
            for (int j = 0; j < m_maxCol; j++) {
                if (m_cArray[i][j] == '@' || m_cArray[i][j] == '+') {
                    m_nRow = i;
                    m_nCol = j;
                }
                if (m_cArray[i][j] == '.' || m_cArray[i][j] == '+')
                    m_nDstNum++;
                if (m_cArray[i][j] == '*') {
                    m_nDstNum++;
                    m_nDstOK++;
                }
            }
        }
        // The crop bounds in m_nBiaochi[0..3] were already set by loadMap; only the player's
        // position is added here.
        m_nBiaochi[4] = m_nRow;
        m_nBiaochi[5] = m_nCol;
        m_lstMove.clear();
        m_lstMove2.clear();
        m_lstPre.clear();
        m_nLstTail = -1;
        m_bStep = new boolean[300001];
        m_iStep[0] = 0;
        m_iStep[1] = 0;
        m_bBusing = false;
        m_bBoxTo = false;
        mainView.SaveState();
        // Left true after every custom load, so the next loadMap also writes EditView.m_Array.
        myEditView.m_bSaveOK = true;
        invalidate();
    }

    /**
     * Applies one move code: 1–4 step left, up, right or down onto floor or an empty goal, and 5–8
     * push the box in that direction one cell further. Codes outside 1–8, moves off the grid and
     * blocked moves change nothing and record nothing. A move that applies is added to m_lstMove
     * and counted in m_iStep, index 0 for pushes and 1 for plain moves.
     */
    public void reDo1(Byte m_Dir) {
        if ((m_Dir >= 1) && (m_Dir <= 8)) {
            m_bBoxTo = false;
            // dr and dc hold row and column offsets: indices 1–4 one cell, 5–8 two cells the same
            // way. For a push, index m_Dir - 4 gives the box cell and m_Dir the cell beyond it.
            // Example: code 7 (push right) from (3,4) needs a box at (3,5) and room at (3,6).
            int[] dr = new int[9];
            dr[2] = -1;
            dr[4] = 1;
            dr[6] = -2;
            dr[8] = 2;
            int[] dc = new int[9];
            dc[1] = -1;
            dc[3] = 1;
            dc[5] = -2;
            dc[7] = 2;
            int i;
            int j;
            int i2;
            int j2;
            if (m_Dir < 5) {
                i = m_nRow + dr[m_Dir];
                j = m_nCol + dc[m_Dir];
                // -1 marks "no second cell"; plain moves never read it.
                i2 = -1;
                j2 = -1;
            } else {
                i = m_nRow + dr[m_Dir - 4];
                j = m_nCol + dc[m_Dir - 4];
                i2 = m_nRow + dr[m_Dir];
                j2 = m_nCol + dc[m_Dir];
            }
            if (m_Dir > 4) {
                if ((i < 0) || (j < 0) || (i2 < 0) || (j2 < 0))
                    return;
                if ((i >= m_maxRow) || (j >= m_maxCol) || (i2 >= m_maxRow) || (j2 >= m_maxCol))
                    return;
                // A push needs a box ('$' or '*') beside the player and floor or an empty goal
                // beyond it. m_nDstOK rises when the box lands on a goal and falls when it leaves
                // one.
                if (((m_cArray[i2][j2] == '-') || (m_cArray[i2][j2] == '.'))
                        && ((m_cArray[i][j] == '$') || (m_cArray[i][j] == '*'))) {
                    if (m_cArray[i2][j2] == '-') {
                        m_cArray[i2][j2] = '$';
                    } else {
                        m_cArray[i2][j2] = '*';
                        m_nDstOK++;
                    }
                    if (m_cArray[i][j] == '$') {
                        m_cArray[i][j] = '@';
                    } else {
                        m_cArray[i][j] = '+';
                        m_nDstOK--;
                    }
                    // The vacated cell reverts to floor or goal, depending on whether the player
                    // stood on a goal.
                    if (m_cArray[m_nRow][m_nCol] == '@') {
                        m_cArray[m_nRow][m_nCol] = '-';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '.';
                    }
                    m_nRow = i;
                    m_nCol = j;
                    m_lstMove.add(m_Dir);
                    m_iStep[0]++;
                }
            } else {
                if ((i < 0) || (j < 0))
                    return;
                if ((i >= m_maxRow) || (j >= m_maxCol))
                    return;
                if ((m_cArray[i][j] == '-') || (m_cArray[i][j] == '.')) {
                    if (m_cArray[i][j] == '-') {
                        m_cArray[i][j] = '@';
                    } else {
                        m_cArray[i][j] = '+';
                    }
                    if (m_cArray[m_nRow][m_nCol] == '@') {
                        m_cArray[m_nRow][m_nCol] = '-';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '.';
                    }
                    m_nRow = i;
                    m_nCol = j;
                    m_lstMove.add(m_Dir);
                    m_iStep[1]++;
                }
            }
            invalidate();
            // Checked after every call with a code in 1–8, whether or not the move applied.
            if (m_nDstOK == m_nDstNum) {
                Toast.makeText(mainView, "解关成功！", Toast.LENGTH_SHORT).show();
                String fn = "ST_" + (m_nStep + 1) + ".txt";
                File file = new File(sRoot + sPath + "通关文档/" + fn);
                // The solution is written when the level has no record, when the new history is
                // shorter than the recorded count, or when the saved file does not exist.
                if ((m_bFinish[m_nStep] == 0) || (m_lstMove.size() < m_bFinish[m_nStep]) || !file.exists()) {
                    // m_bFinish now holds the length of the history just written.
                    m_bFinish[m_nStep] = m_lstMove.size();
                    writeFile(fn);
                }
            }
        }
    }

    /**
     * Reverses the last move in m_lstMove. The player steps back against the recorded direction;
     * for a push (5–8) the box ahead of the player returns to the cell the player just left, with
     * the goal count adjusted. The code then moves to m_lstMove2 for redo. Cells are touched
     * without bounds checks, at the positions the recorded move used.
     */
    public void unDo1() {
        if (m_lstMove.size() != 0) {
            m_bBoxTo = false;
            Byte m_Dir1 = m_lstMove.get(m_lstMove.size() - 1);
            switch (m_Dir1) {
                case 1:
                case 5:
                    // Example for code 5 (push left), player at (3,4), box at (3,3): the player
                    // returns to (3,5) and the box to (3,4).
                    if (m_cArray[m_nRow][m_nCol] == '+') {
                        m_cArray[m_nRow][m_nCol] = '.';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '-';
                    }
                    m_nCol += 1;
                    if (m_cArray[m_nRow][m_nCol] == '.') {
                        m_cArray[m_nRow][m_nCol] = '+';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '@';
                    }
                    if (m_Dir1 == 5) {
                        if (m_cArray[m_nRow][m_nCol - 2] == '*') {
                            m_cArray[m_nRow][m_nCol - 2] = '.';
                            m_nDstOK -= 1;
                        } else {
                            m_cArray[m_nRow][m_nCol - 2] = '-';
                        }
                        if (m_cArray[m_nRow][m_nCol - 1] == '.') {
                            m_cArray[m_nRow][m_nCol - 1] = '*';
                            m_nDstOK += 1;
                        } else {
                            m_cArray[m_nRow][m_nCol - 1] = '$';
                        }
                    }
                    break;
                case 2:
                case 6:
                    if (m_cArray[m_nRow][m_nCol] == '+') {
                        m_cArray[m_nRow][m_nCol] = '.';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '-';
                    }
                    m_nRow += 1;
                    if (m_cArray[m_nRow][m_nCol] == '.') {
                        m_cArray[m_nRow][m_nCol] = '+';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '@';
                    }
                    if (m_Dir1 == 6) {
                        if (m_cArray[m_nRow - 2][m_nCol] == '*') {
                            m_cArray[m_nRow - 2][m_nCol] = '.';
                            m_nDstOK -= 1;
                        } else {
                            m_cArray[m_nRow - 2][m_nCol] = '-';
                        }
                        if (m_cArray[m_nRow - 1][m_nCol] == '.') {
                            m_cArray[m_nRow - 1][m_nCol] = '*';
                            m_nDstOK += 1;
                        } else {
                            m_cArray[m_nRow - 1][m_nCol] = '$';
                        }
                    }
                    break;
                case 3:
                case 7:
                    if (m_cArray[m_nRow][m_nCol] == '+') {
                        m_cArray[m_nRow][m_nCol] = '.';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '-';
                    }
                    m_nCol -= 1;
                    if (m_cArray[m_nRow][m_nCol] == '.') {
                        m_cArray[m_nRow][m_nCol] = '+';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '@';
                    }
                    if (m_Dir1 == 7) {
                        if (m_cArray[m_nRow][m_nCol + 2] == '*') {
                            m_cArray[m_nRow][m_nCol + 2] = '.';
                            m_nDstOK -= 1;
                        } else {
                            m_cArray[m_nRow][m_nCol + 2] = '-';
                        }
                        if (m_cArray[m_nRow][m_nCol + 1] == '.') {
                            m_cArray[m_nRow][m_nCol + 1] = '*';
                            m_nDstOK += 1;
                        } else {
                            m_cArray[m_nRow][m_nCol + 1] = '$';
                        }
                    }
                    break;
                case 4:
                case 8:
                    if (m_cArray[m_nRow][m_nCol] == '+') {
                        m_cArray[m_nRow][m_nCol] = '.';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '-';
                    }
                    m_nRow -= 1;
                    if (m_cArray[m_nRow][m_nCol] == '.') {
                        m_cArray[m_nRow][m_nCol] = '+';
                    } else {
                        m_cArray[m_nRow][m_nCol] = '@';
                    }
                    if (m_Dir1 == 8) {
                        if (m_cArray[m_nRow + 2][m_nCol] == '*') {
                            m_cArray[m_nRow + 2][m_nCol] = '.';
                            m_nDstOK -= 1;
                        } else {
                            m_cArray[m_nRow + 2][m_nCol] = '-';
                        }
                        if (m_cArray[m_nRow + 1][m_nCol] == '.') {
                            m_cArray[m_nRow + 1][m_nCol] = '*';
                            m_nDstOK += 1;
                        } else {
                            m_cArray[m_nRow + 1][m_nCol] = '$';
                        }
                    }
                    break;
                default:
                    break;
            }
            // Undone moves stack up in m_lstMove2, newest last, so redo replays them in the
            // reverse order of undoing.
            m_lstMove2.add(m_Dir1);
            m_lstMove.remove(m_lstMove.size() - 1);
            // Codes above 4 were pushes, counted in m_iStep[0]; the rest in m_iStep[1].
            if (m_Dir1 > 4)
                m_iStep[0] -= 1;
            else
                m_iStep[1] -= 1;
            invalidate();
            // Undoing into a solved position also shows the message and may save the shorter
            // history.
            if (m_nDstOK == m_nDstNum) {
                Toast.makeText(mainView, "解关成功！", Toast.LENGTH_SHORT).show();
                String fn = "ST_" + (m_nStep + 1) + ".txt";
                File file = new File(sRoot + sPath + "通关文档/" + fn);
                if ((m_bFinish[m_nStep] == 0) || (m_lstMove.size() < m_bFinish[m_nStep]) || !file.exists()) {
                    m_bFinish[m_nStep] = m_lstMove.size();
                    writeFile(fn);
                }
            }
        }

    }

    /**
     * Opens the built-in level list with the current level highlighted; on a custom level the
     * custom list's selection is reset to 0 instead.
     */
    public void SelStep() {
        if (m_nStep > 159)
            mySelView2.m_nCurSel = 0;
        else
            mySelView.m_nCurSel = m_nStep;
        mainView.curView = 1;
        this.setVisibility(View.GONE);
        myEditView.setVisibility(View.GONE);
        mySelView2.setVisibility(View.GONE);
        mySelView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the custom level list at m_nStep - 160 (165 selects entry 5); from a built-in level,
     * entry 0 is selected.
     */
    public void SelStep2() {
        if (m_nStep < 160)
            mySelView2.m_nCurSel = 0;
        else
            mySelView2.m_nCurSel = m_nStep - 160;
        mainView.curView = 3;
        this.setVisibility(View.GONE);
        myEditView.setVisibility(View.GONE);
        mySelView.setVisibility(View.GONE);
        mySelView2.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before any level load or event, since those call mainView. It also hands this view
     * to both selection views.
     */
    public void SetSelView(SelView sv, SelView2 sv2, TTK ttk) {
        mySelView = sv;
        mySelView2 = sv2;
        mainView = ttk;
        mySelView.Init(this);
        mySelView2.Init(this);
    }

    /**
     * Shows the editor in place of this view and the built-in level list; curView 2 marks the
     * editor screen.
     */
    public void EditStep() {
        mainView.curView = 2;
        this.setVisibility(View.GONE);
        mySelView.setVisibility(View.GONE);
        myEditView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before DoEvent or loadMap, which read myEditView.
     */
    public void setEditView(EditView lv, TTK ttk) {
        myEditView = lv;
        mainView = ttk;
        myEditView.Init(this);
    }

    /**
     * One tick of the m_lstPre walk. It moves the player one cell for the entry at m_nLstTail,
     * records it as a plain move and schedules the next tick 50 ms later. Once m_nLstTail drops
     * below 0 it clears m_bBusing. Only the player marker moves, so every entry is taken as a
     * plain step.
     */
    void UpData(int i) {
        if (i == 1) {
            if (m_nLstTail < 0) {
                m_bBusing = false;
            }else{
                if (m_cArray[m_nRow][m_nCol] == '+') {
                    m_cArray[m_nRow][m_nCol] = '.';
                } else {
                    m_cArray[m_nRow][m_nCol] = '-';
                }
                Byte m_Dir = m_lstPre.get(m_nLstTail);
                switch (m_Dir) {
                    case 1:
                        m_nCol -= 1;
                        break;
                    case 2:
                        m_nRow -= 1;
                        break;
                    case 3:
                        m_nCol += 1;
                        break;
                    case 4:
                        m_nRow += 1;
                        break;
                    default:
                        break;
                }
                if (m_cArray[m_nRow][m_nCol] == '.') {
                    m_cArray[m_nRow][m_nCol] = '+';
                } else {
                    m_cArray[m_nRow][m_nCol] = '@';
                }
                m_nLstTail--;
                m_lstMove.add(m_Dir);
                m_iStep[1]++;
                invalidate();
                myTimer.sleep(50);
            }
        }

    }

    /**
     * Replays m_cBuf from index 0. m_nYanshi counts down from m_nYanshiLen, so m_nYanshiLen -
     * m_nYanshi runs 0, 1, …; with length 3 it reads 0, 1 and 2, then the next tick clears
     * m_bBusing.
     */
    void UpData3(int i) {
        if (i == 1) {
            if (m_nYanshi < 1) {
                m_bBusing = false;
            } else {
                reDo1(m_cBuf[m_nYanshiLen - m_nYanshi]);
                m_nYanshi--;
                myTimer3.sleep(50);
            }
        }
    }

    /**
     * Undoes one move per 50 ms tick until m_nYanshi, set by event 13, reaches 0; it then clears
     * m_bBusing.
     */
    void UpData4(int i) {
        if (i == 1) {
            if (m_nYanshi < 1) {
                m_bBusing = false;
            } else {
                unDo1();
                m_nYanshi--;
                myTimer4.sleep(50);
            }
        }

    }

    /**
     * Each handler turns a delayed message into one call of its UpData method with the message's
     * what value; only a what of 1 performs a step.
     */
    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            UpData(msg.what);
        }

        /**
         * Posts a message with what 1 after m milliseconds, which calls back into UpData for the
         * next step.
         */
        public void sleep(int m) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(1), m);
        }
    }

    @SuppressLint("HandlerLeak")
    class RefreshHandler3 extends Handler {
        @Override
        public void handleMessage(Message message) {
            UpData3(message.what);
        }

        public void sleep(int m) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(1), m);
        }
    }

    @SuppressLint("HandlerLeak")
    class RefreshHandler4 extends Handler {
        @Override
        public void handleMessage(Message message) {
            UpData4(message.what);
        }

        public void sleep(int m) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(1), m);
        }
    }

    /**
     * Builds the cropped map, one line per row of bk_cArray, then "Moves:" and the history as
     * l/u/r/d for walks and L/U/R/D for pushes. The text becomes both the export dialog's message
     * and the primary clipboard clip. Every row is read to the width of row 0.
     */
    public void myExport() {
        ClipboardManager cmb = (ClipboardManager) mainView.getSystemService(Context.CLIPBOARD_SERVICE);
        StringBuilder s = new StringBuilder("");
        int h;
        for (h = 0; h < bk_cArray.length; h++) {
            for (int w = 0; w < bk_cArray[0].length; w++) {
                s.append(bk_cArray[h][w]);
            }
            s.append('\n');
        }
        if (m_lstMove.size() > 0) {
            char[] Move = new char[]{'l', 'u', 'r', 'd', 'L', 'U', 'R', 'D'};
            s.append("Moves:");
            for (h = 0; h < m_lstMove.size(); h++) {
                // Code n maps to Move[n - 1]; for example, 7 becomes 'R'.
                s.append(Move[m_lstMove.get(h) - 1]);
            }
        }
        DaochuDlg.setMessage(s);
        ClipData mClipData = ClipData.newPlainText(null, s);
        cmb.setPrimaryClip(mClipData);
    }

    /**
     * Appends plain-text clipboard content to the editor's sDaoru; clips of other types are
     * ignored.
     */
    public void myInport() {
        ClipboardManager cmb = (ClipboardManager) mainView.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
            myEditView.sDaoru.append(item.getText().toString());
        }
    }

    /**
     * Passes the clipboard text to formatPath and then checks the first byte of m_cBuf: a positive
     * move code opens the replay dialog, otherwise a toast reports no solution data. Any exception
     * along the way ends in the invalid-data toast.
     */
    public void myInport2() {
        try {
            ClipboardManager cmb = (ClipboardManager) mainView.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
                formatPath(String.valueOf(item.getText()));
                if (m_cBuf[0] > 0) {
                    YanShiDlg.show();
                } else {
                    Toast.makeText(mainView, "未从剪切板得到解关数据！", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(mainView, "剪切板中关卡数据无效！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes m_lstMove as one letter per move, with no separators, to the named file in the 通关文档
     * folder, creating the folder first. A code outside 1–8 leaves a zero byte. Failures end in a
     * toast.
     */
    public void writeFile(String fn) {
        try {
            File targetDir = new File(sRoot + sPath + "通关文档/");
            if (!targetDir.exists())
                targetDir.mkdirs();
            FileOutputStream fout = new FileOutputStream(sRoot + sPath + "通关文档/" + fn);
            byte[] buf = new byte[m_lstMove.size()];
            for (int k = 0; k < m_lstMove.size(); k++) {
                byte ch = m_lstMove.get(k);
                switch (ch) {
                    case 1:
                        buf[k] = 'l';
                        break;
                    case 2:
                        buf[k] = 'u';
                        break;
                    case 3:
                        buf[k] = 'r';
                        break;
                    case 4:
                        buf[k] = 'd';
                        break;
                    case 5:
                        buf[k] = 'L';
                        break;
                    case 6:
                        buf[k] = 'U';
                        break;
                    case 7:
                        buf[k] = 'R';
                        break;
                    case 8:
                        buf[k] = 'D';
                        break;
                    default:
                        break;
                }
            }
            fout.write(buf);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            Toast.makeText(mainView, "通关文档写入出错，保存失败！\n" + sPath + "通关文档/" + fn, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Decodes a solution file into move codes in m_cBuf: lowercase l, u, r, d become 1–4 and
     * uppercase 5–8; every other character is skipped. With fn null it reads the asset
     * ST/ST_<m_nStep + 1>.txt. Custom levels read the named file from storage, and built-in levels
     * use the stored file when present, else the asset. It returns false after a toast on any
     * failure.
     */
    public boolean readFile(String fn) {
        try {
            InputStream fin;
            if (fn == null) {
                fn = "ST/ST_" + (m_nStep + 1) + ".txt";
                fin = getContext().getResources().getAssets().open(fn);
            } else {
                File file = new File(sRoot + sPath + "通关文档/" + fn);
                if (m_nStep >= 160) {
                    fin = new FileInputStream(sRoot + sPath + "通关文档/" + fn);
                } else {
                    if (file.exists()) {
                        fin = new FileInputStream(sRoot + sPath + "通关文档/" + fn);
                    } else {
                        fn = "ST/ST_" + (m_nStep + 1) + ".txt";
                        fin = getContext().getResources().getAssets().open(fn);
                    }
                }
            }
            // The buffer is sized from available() and filled by a single read.
            int len = fin.available();
            byte[] Buf = new byte[len];
            // One slot per input byte, so skipped characters leave trailing zeros, which the
            // replay dialog trims.
            m_cBuf = new byte[len];
            fin.read(Buf);
            fin.close();
            len = 0;
            for (int k = 0; k < Buf.length; k++) {
                char ch = (char) Buf[k];
                switch (ch) {
                    case 'D':
                        m_cBuf[len++] = 8;
                        break;
                    case 'L':
                        m_cBuf[len++] = 5;
                        break;
                    case 'R':
                        m_cBuf[len++] = 7;
                        break;
                    case 'U':
                        m_cBuf[len++] = 6;
                        break;
                    case 'd':
                        m_cBuf[len++] = 4;
                        break;
                    case 'l':
                        m_cBuf[len++] = 1;
                        break;
                    case 'r':
                        m_cBuf[len++] = 3;
                        break;
                    case 'u':
                        m_cBuf[len++] = 2;
                        break;
                    default:
                        break;
                }
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(mainView, "通关文档不存在，或读取出错！\n" + sPath + "通关文档/" + fn, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
    }

}
