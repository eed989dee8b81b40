/*
 * Runs a sliding-block puzzle, its menus, stories and purchase screens on a 240 by 320 full-screen
 * canvas as one state machine keyed by gameState. The run loop repaints about every 50 ms, and
 * paint dispatches to a per-state routine that both draws the screen and reads input through
 * consumeKey, so drawing and key handling happen in the same frame. setState switches screens,
 * drops the per-screen image cache and loads what the next screen needs. Stage layouts and
 * step-by-step solutions come from stageN.ldf and stageN.rdf resources, while progress, saved
 * boards, cleared cells and purchase counts live in numbered SaveStore slots. Key callbacks only
 * store the latest key, but pointer callbacks select and move cells directly.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Being its own Runnable lets startThread run the frame loop on this object, and the loop's timed
 * wait uses this object's monitor.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Needed to end the application in exitGame and to issue the platform request on the exit
     * prompt.
     */
    private MainMIDlet midlet;

    /**
     * Slots used here: 1 best stage, 2 saved cell layout, 3 saved image paths, 4 saved move count,
     * 5 saved stage index (read as -1 when nothing is saved), 6 payCount, 7 cleared-cell record, 8
     * jingubangCount, 9 priceIndex, 10 and 11 prices. exitGame closes it and sets it to null.
     */
    private static SaveStore saveStore;
    /**
     * Further values handled by paint: 3 sound settings, 7 solution replay, 8 sound prompt, 9
     * stage select, 10 stage passed, 11 pause, 12 payment prompt, 13 waiting for payment, 14
     * payment result, 15 exit prompt.
     */
    private static byte gameState = 0;//0 logo 1主菜单 2拖动方块游戏 6剧情

    /**
     * Indexed by cell id; loadStageData and restoreProgress replace the array, and drawing, hit
     * testing and moves all index into it.
     */
    private static StageCell[] cells;//所有的木块
    /**
     * titleFont is set on the Graphics at the start of every frame; smallFont is what the wrapped
     * text, stories and tickers are drawn with.
     */
    private Font titleFont;
    private Font smallFont;
    /**
     * Assigned twice in the constructor, so the small font's height is the one kept; it spaces the
     * pay screen lines and sets the ticker's line step.
     */
    private int fontHeight;

    /**
     * pointerReleased also treats -1 as no selection; otherwise this is an index into cells that
     * the key and pointer handlers, moveSelected and undoMove all share.
     */
    private static int selectedCell;//-100表示没有选中木块
    /**
     * Keyboard cursor square used while no cell is selected; the row wraps within 0..4 and
     * cursorCol within 0..3, the board's 5 by 4 grid.
     */
    private static int cursorRow;
    private static int cursorCol;
    private static int stageIndex;//当前关卡
    private static int cellCount;//所有的木块数量
    /**
     * Set to the id of the kind-3 cell when a stage or save is loaded; moveSelected tests this
     * cell's position to decide that the stage is won.
     */
    private static int goalIndex = -1;//目标木块的index

    private static String[] cellImageNames;
    /**
     * Holds one-element int arrays, each the index of an uncleared kind-0 cell; a throw removes
     * its entry by position, and reachableCount is kept equal to the size.
     */
    private Vector reachableCells;//可被金箍棒打掉的木块
    private int reachableCount;//可被金箍棒打掉的木块数量
    /**
     * Emptied on every setState, so images loaded through loadLocalImage live only as long as one
     * screen.
     */
    private static Hashtable localImageCache;
    /**
     * Survives state changes and is only replaced by loadStory, so sprite sheets and story
     * pictures loaded through loadSharedImage stay cached across screens.
     */
    private static Hashtable imageCache;
    private int triggerCount;//最佳走法的步数
    /**
     * Filled by loadTriggers; drawSolutionReplay applies entry triggerIndex on each FIRE.
     */
    private Trigger[] triggers;//最佳走法每步的木块和方向

    private static AnimatedSprite flyRightSprite;//case 1用
    private static AnimatedSprite flyLeftSprite;//case 1用

    /**
     * Both players are created on the sound prompt or when sound is switched on, and set to null
     * when it is switched off; the story state stops one and starts the other.
     */
    private MusicPlayer dialogueMusic;
    private MusicPlayer bgMusic;
    private static Board board;
    private Image menuBackground;
    private boolean menuShown = false;
    
    /**
     * Created in the constructor and used by the payment screen to send the purchase message; the
     * outcome is read later through the static PaymentHandler.pollResult.
     */
    private static PaymentHandler smsSender;

    /**
     * payCount (slot 6) counts stage purchases and gates stage index 1; jingubangCount (slot 8) is
     * the number of throws left.
     */
    private static int payCount;
    private static int jingubangCount;
    private static AnimatedSprite jingubangSprite;//case 2用
    /**
     * Index into priceTable read from slot 9; replacePlaceholders writes priceTable[priceIndex]
     * and that value plus one into the jingubang payment text.
     */
    private static int priceIndex;
    /**
     * True while a selected cell with several possible moves shows its arrows; the direction keys
     * then move the cell instead of the cursor.
     */
    private static boolean selectingTarget;//是否选择目标点
    private static int[] priceTable;

    /**
     * Also decides where state 14 goes next and which counters a successful payment raises.
     */
    private static boolean payMode;//true为关卡付费 false为金箍棒付费
    
    /**
     * Current position of the thrown jingubang sprite; every throw restarts it at the bottom-right
     * corner.
     */
    private static int animX = 240;//case 2用
    private static int animY = 320;//case 2用
    /**
     * Per-frame step, one eighth of the distance from the start to the target centre.
     */
    private static int animDX;//case 2用
    private static int animDY;//case 2用
    private static int targetX;//case 2用，目标位置
    private static int targetY;//case 2用
    /**
     * targetCell is the cell being hit; reachableIndex is its position in reachableCells so the
     * same entry can be removed after the hit.
     */
    private static int targetCell;
    private static int reachableIndex;
    private static boolean doneShown;//case 2用，显示done
    private static boolean flashed;//case 2用，显示闪光
    private static boolean throwing;//case 2用，飞的过程
    private static boolean showingStory;//case 2用，显示剧情

    private int randomChoice;

    private Image soundIcon;
    /**
     * Both strings are concatenated into the message text passed to smsSender.send.
     */
    private String smsParamB = "122";
    private String smsParamA = "5422";

    private static int pauseSelection;//case 11用
    private static String[] titleLines;
    private static String[] bodyLines;
    private static String[] footerLines;

    private static String[] askPayText;

    private static String[] jgbPayText;
    private static String[] payWaitText;
    private static String[] payResultText;

    /**
     * The order here matches the pause switch: 0 resume, 1 save, 2 restart, 3 sound, 4 main menu;
     * the 0 or 1 suffix added when drawing picks the plain or highlighted image.
     */
    private static String[] pauseLabels = { "/return_game_pause_", "/save_pause_", "/restar_", "/sound_pause_", "/return_menu_pause_" };

    private int pointerDownX;
    private int pointerDownY;
    
    /**
     * Raised by recordMove and lowered by undoMove; written to slot 4 when a game is saved.
     */
    private static int moveCount;
    /**
     * The cell of the last recorded move; -1 makes the next move of any cell start a new record.
     */
    private static int lastCell;//case 2用
    private static Image[] arrowImages;
    private static AnimatedSprite doneSprite;//case 2用，显示done

    /**
     * State the solution replay returns to on key -7 or when its goal cell reaches the exit: 9
     * when started from the menu, 10 when started from the pass screen.
     */
    private static byte nextState;
    private int dragDX;
    private int dragDY;

    /**
     * The two cloud copies are drawn right-anchored, so these are right-edge x values;
     * drawScrollingBackground leapfrogs them.
     */
    private int cloudX1 = 240;//云X位置1
    private int cloudX2 = 0;//云X位置2
    private boolean cloudForward = true;

    private static int cloudWidth;//云的宽度
    private static Image cloudImage;//云的图片
    private static int frameCount;

    /**
     * Toggled in paint every 20 frames; drawMainMenu uses it to move the title up or down.
     */
    public static boolean blinkOn;//每隔20帧切换
    private static boolean blinkSlow;
    private static boolean blinkFast;//每隔5帧切换 case 9 选关时用
    
    /**
     * blinkSlow toggles whenever frameCount is a multiple of this period.
     */
    private static int slowBlinkPeriod = 40;
    
    private String[] helpLines;

    public static boolean soundOn = true;
    /**
     * Highlighted sound option, 0 off and 1 on, synced from soundOn when a sound screen opens.
     */
    private static int soundOption;//声音选项 0-1
    /**
     * The pause menu sets 11 here before opening state 3, so key -7 on the sound screen returns to
     * pause.
     */
    private static byte soundReturnState;//声音界面返回的状态
    private static String[] soundLabels = { "/sound_off_", "/sound_on_" };
    /**
     * setState resets it to -1; pointerReleased exits the game on values 3 and 5 while the main
     * menu is showing.
     */
    private int menuAction = -1;
    private boolean newGame;//如果为true  那在主菜单 继续 就不出现
    /**
     * Chooses the after-clear story file in loadStory and sends the end of a story to the pass
     * screen instead of into play.
     */
    private boolean stageCleared;

    /**
     * Starts at 6 for the new-game menu; setState(1) resets it to the length of menuIcons, 6 or 7.
     */
    private static int menuItemCount = 6;//菜单的数量

    private int menuSelection;//主菜单当前项
    /**
     * True on the story path from the first menu entry, false on the solution path; loadStageData
     * re-applies cleared cells only when true.
     */
    private boolean storyMode;
    private int scrollTicks;
    private int menuBounceY;//标题上下浮动

    /**
     * The three menu panels sit side by side 240 px apart: help/about is drawn at x - 240, the
     * main menu at x, sound at x + 240. So 0 shows the main menu, 240 the help/about panel and
     * -240 the sound panel.
     */
    private int menuOffsetX;//-240到240
    /**
     * Set by menu actions and cleared by drawMainMenu once the slide reaches its end offset.
     */
    private boolean slidingIn;
    private boolean slidingOut;

    /**
     * Only changes when a slide ends, so during a slide the previous page's keys are still read.
     */
    private byte menuPage;//1主菜单 3声音 4帮助/关于
    /**
     * The flyers restart at -30 and 270, just outside each edge; flyRightPhase says which of the
     * two is crossing.
     */
    private static int flyRightX =  -30;//右飞的X坐标
    private static int flyLeftX = 270;//左飞的X坐标
    private static boolean flyRightPhase;
    private static String[] scrollText;//help/about滚动条的文字
    private static String[] aboutLines;
    private static boolean showingHelp;
    private static String[] menuIcons;//主菜单几行对应的png

    /**
     * Shared by the in-play story overlay and state 6; both index storyImages and storyTexts with
     * it.
     */
    private static int storyPage;//从0开始
    private String[] storyImages;
    private String[][] storyTexts;
    private int storyPageCount;
    private boolean fadingOut;
    /**
     * Logo timing in state 0 is measured from here, so the five seconds count from construction.
     */
    private long startTime;

    private Image publisherLogo;
    private Image gameLogo;
    /**
     * Layout of the current ticker text; setting it to null makes drawScrollText lay out the text
     * again and restart the scroll.
     */
    private static TextLayout scrollLayout;
    /**
     * scrollY is the y of the first line and rises one pixel per scrolling frame; scrollTick
     * counts those pixels, scrollPause counts down the hold between lines and scrollLine is the
     * line now shown.
     */
    private static int scrollY;
    private static byte scrollTick = 0;
    private static boolean scrollUp;
    private static byte scrollPause = 20;
    private static byte scrollLine;
    
    /**
     * One line per stage, shown in the map ticker in story mode.
     */
    private String[] stageInfos;
    /**
     * Highest stage index cleared, from slot 1; raised when a higher stage is cleared and used to
     * unlock stages on the map.
     */
    private int bestStage;//读取进度
    /**
     * Moves the focus marker one pixel per frame, the direction flipping with blinkFast every 5
     * frames.
     */
    private int focusBob;//上下跳
    private int focusX;//框的坐标
    private int mapOffsetX;
    private boolean canScrollLeft;
    private boolean canScrollRight;

    /**
     * Eighteen stages, each as x on the map image and y on screen. x falls as the index grows, so
     * stage 0 sits at the right end and going left on the map means a higher stage.
     */
    private static int[][] stageMapPositions = new int[][] { { 688, 30 },
            { 649, 77 },
            { 611, 126 },
            { 580, 177 },
            { 545, 112 },
            { 504, 212 },
            { 438, 147 },
            { 411, 172 },
            { 368, 123 },
            { 344, 57 },
            { 297, 89 },
            { 262, 132 },
            { 198, 41 },
            { 162, 78 },
            { 124, 90 },
            { 71, 49 },
            { 58, 173 },
            { 15, 105 } };//地图上每关的坐标

    private static String[] scrollTexts;//滚动信息

    /**
     * passMenuSelection indexes passMenuLabels: 0 solution replay, 1 next stage.
     */
    private static AnimatedSprite passStageSprite;
    private static int passMenuSelection;
    private static String[] passMenuLabels = new String[] { "/best_way_", "/next_stage_" };

    /**
     * Holds the last pressed game action, or the raw key code when the key has no game action,
     * until consumeKey takes it; -1000 means nothing is pending.
     */
    private int lastKey;
    private static long lastFrameTime;
    private Thread gameThread;
    /**
     * Entries are MoveRecord objects pushed by recordMove and popped by undoMove; it is replaced
     * with an empty Vector after a jingubang hit.
     */
    private Vector moveHistory;//case 2用，记录每步走的路线
    private int triggerIndex;
    private int textScroll;
    /**
     * Paging state for drawWrappedText: wrappedLines and wrappedLineInfo hold the laid-out text
     * and its line count, textPage the page shown and textScroll the first line drawn.
     */
    private int textPage;
    private String[] wrappedLines;//换行后的text
    private int[] wrappedLineInfo;
    private boolean textScrollable;
    private int linesPerPage;
    private int pageCount;
    private boolean canPageUp;
    private boolean canPageDown;
    /**
     * transitionTick is also the frame counter for the payment result screen in state 14.
     */
    private int transitionStrips=15;//转场
    private int transitionTick;//转场计数
    /**
     * Builds cells for the current stageIndex from the layout file, then, in story mode, marks
     * cells recorded as cleared in slot 7 and rebuilds the list of cells the jingubang can hit.
     */
    private void loadStageData()//读stageN.ldf
    {
        // Resource names are one-based: stageIndex 0 reads /stage1.ldf.
        String fileName = "/stage" + (stageIndex + 1) + ".ldf";
        String[] lines = GameUtils.splitLines(GameUtils.readResource(fileName));
        // Each line of the file is one cell, so the cell count is the line count.
        cellCount = lines.length;//木块个数
        cellImageNames = new String[cellCount];

        int[][] cellInfo = new int[cellCount][];

        for (int i = 0; i < cellCount; i++)
        {
            String line = lines[i];
            // Each line reads id,row,col,kind,image. For "12,3,1,0,a.png" the comma is at 2, row
            // is the char at 3 ('3'), col at 5 ('1'), kind at 7 ('0') and the image name starts at
            // 9.
            int separator = line.indexOf(',');
            int[] info = null;
            if (separator >= 0)
            {
                int id = Integer.parseInt(line.substring(0, separator));
                // Subtracting 48 turns an ASCII digit into its value, so row, column and kind are
                // each a single digit.
                int row = line.charAt(separator + 1) - 48;
                int col = line.charAt(separator + 3) - 48;
                int kind = line.charAt(separator + 5) - 48;
                info = new int[] { id, row, col, kind };
            }
            cellInfo[i] = info;
            cellImageNames[i] = line.substring(separator + 7);//剩下的是图片名
        }

        cells = new StageCell[cellCount];
        for (int i = 0; i < cellCount; i++)
        {
            // Cells are stored by their id, not by line order, so the ids in a stage file must be
            // exactly 0..cellCount-1. A gap leaves a null slot, and a repeated id overwrites an
            // earlier cell.
            int index = cellInfo[i][0];
            int kind = cellInfo[i][3];
            if (kind == 3) {
                goalIndex = index;
            }
            // The image path gets a leading slash here; the pause-menu save stores paths with it,
            // so restoreProgress uses them as stored.
            cells[index] = new StageCell(cellInfo[i][1], cellInfo[i][2], kind, "/" + cellImageNames[i], index,
                    arrowImages);
        }

        if (storyMode)
        {
            // 记录格式：首项之后每项为 关卡字母+木块字母
            String record = saveStore.readString(7);
            // A record starting with '0' holds no cleared cells. Otherwise each later token is a
            // stage letter and a cell letter; for stageIndex 2 a token "ce" marks cells[4]
            // cleared.
            if (record.charAt(0) != '0')
            {
                String[] tokens = GameUtils.split(record.getBytes(), ',');
                for (int i = 1; i < tokens.length; i++)
                {
                    if (stageIndex == tokens[i].charAt(0) - 'a')
                    {
                        cells[tokens[i].charAt(1) - 'a'].cleared = true;
                    }
                }
            }
        }
        
        // Built after the cleared flags so cells already hit are never targeted again.
        reachableCells = new Vector();
        for (int i = 0; i < cellCount; i++) {
            if (cells[i].kind == 0 && !cells[i].cleared) {
                reachableCells.addElement(new int[] { i });
            }
        }
        reachableCount = reachableCells.size();
    }

    /**
     * Returns the cached image or loads and caches it by resource name; the table is created on
     * first use after setState has discarded it.
     */
    private static Image loadLocalImage(String imageName)
    {

        Image image = null;
        if (localImageCache == null)
        {
            localImageCache = new Hashtable();
            image = GameUtils.loadImage(imageName);
            localImageCache.put(imageName, image);
        }
        else
        {
            image = (Image) localImageCache.get(imageName);
            if (image == null)
            {
                image = GameUtils.loadImage(imageName);
                localImageCache.put(imageName, image);
            }
        }
        return image;
    }

    /**
     * Same lookup as loadLocalImage but on imageCache, which setState does not clear.
     */
    public static Image loadSharedImage(String imageName)
    {

        Image image = null;
        if (imageCache == null)
        {
            imageCache = new Hashtable();
            image = GameUtils.loadImage(imageName);
            imageCache.put(imageName, image);
        }
        else
        {
            image = (Image) imageCache.get(imageName);
            if (image == null)
            {
                image = GameUtils.loadImage(imageName);
                imageCache.put(imageName, image);
            }
        }
        return image;
    }

    /**
     * Loads the solution for the given stage: each line of /stageN.rdf is cell,direction with one
     * digit 0 to 3 matching moveSelected, so "5,2" slides cell 5 left. triggerIndex is reset so
     * replay starts at the first step.
     */
    private void loadTriggers(int stageIndex)
    {
        triggerIndex = 0;
        String fileName = "/stage" + (stageIndex + 1) + ".rdf";
        String[] lines = GameUtils.splitLines(GameUtils.readResource(fileName));
        triggerCount = lines.length;
        triggers = new Trigger[triggerCount];
        for (int i = 0; i < triggerCount; i++)
        {
            int separator = lines[i].indexOf(',');
            int cell = Integer.parseInt(lines[i].substring(0, separator));
            int direction = lines[i].charAt(separator + 1) - 48;
            triggers[i] = new Trigger(cell, direction);
        }
    }

    /**
     * Each frame the 5 by 4 grid is reset to unoccupied with cell -100 before every cell animates
     * and draws, so the squares are rebuilt from the cells' current positions every frame.
     */
    private static void drawStageCells(Graphics g)
    {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++) {
                Board.squares[row][col].set(false, -100);
            }
        }

        for (int i = 0; i < cellCount; i++) {
            cells[i].animate();
            cells[i].draw(g);
        }
    }

    /**
     * Order matters: saveStore must exist before slots 1, 5, 6 and 8 are read, and startTime is
     * taken before setState(0) so the logo timing starts here.
     */
    public GameCanvas(MainMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fontHeight = this.titleFont.getHeight();
        this.fontHeight = this.smallFont.getHeight();
        saveStore = new SaveStore();
        stageIndex = 0;
        // board is static, so this assigns the shared instance.
        this.board = new Board(20, 20);
        startTime = System.currentTimeMillis();
        bestStage = saveStore.readInt(1);
        // Slot 5 holds the saved stage; -1 there means no saved game, and the menu then leaves out
        // the continue entry.
        if (saveStore.readInt(5) == -1) {
            newGame = true;
        }
        else
        {
            newGame = false;
        }
        if (newGame)
        {
            menuIcons = new String[] { "/new_game.png", "/best_way.png", "/help.png", "/setting.png", "/about.png", "/exit.png" };
        }
        else {
            menuIcons = new String[] { "/new_game.png", "/continue.png", "/best_way.png", "/help.png", "/setting.png", "/about.png", "/exit.png" };
        }
        // Four arrow images, one per direction, handed to every StageCell.
        arrowImages = new Image[] { GameUtils.loadImage("/arrow_0.png"), GameUtils.loadImage("/arrow_1.png"), GameUtils.loadImage("/arrow_2.png"), GameUtils.loadImage("/arrow_3.png") };
        menuBackground = GameUtils.loadImage("/menu_bg.png");
        cloudImage = GameUtils.loadImage("/cloud.png");
        cloudWidth = cloudImage.getWidth();
        jingubangSprite = new AnimatedSprite("jingubang", "/jingubang.png");
        flyLeftSprite = new AnimatedSprite("fly_left", "/fly_left.png");
        flyRightSprite = new AnimatedSprite("fly_right", "/fly_right.png");
        setState((byte) 0);
        smsSender = new PaymentHandler();
        payCount = saveStore.readInt(6);
        jingubangCount = saveStore.readInt(8);
    }

    /**
     * Highlights whatever is at the given square: the occupying cell when there is one, or the
     * empty square itself, clearing earlier highlights first in both cases.
     */
    private void selectCell(int row, int col)//用方向键选中格子
    {
        selectedCell = board.squares[row][col].cell;
        if (selectedCell == -100) {
            Board.clearSelection();
            resetCellHighlights();
            board.squares[row][col].marked = true;
            return;
        }
        Board.clearSelection();
        resetCellHighlights();
        cells[selectedCell].selected = true;
    }

    private static void resetCellHighlights()
    {
        for (int i = 0; i < cellCount; i++) {
            cells[i].selected = false;
        }
    }

    private static void clearCellTargets()
    {
        for (int i = 0; i < cellCount; i++) {
            cells[i].showingTargets = false;
        }
    }

    /**
     * Solution replay: FIRE selects the cell of the next trigger and moves it in the stored
     * direction, key -6 undoes, key -7 returns to nextState. moveSelected also returns to
     * nextState once the goal cell reaches the exit.
     */
    private void drawSolutionReplay(Graphics g)//7 演示最佳走法
    {
        g.drawImage(loadLocalImage("/board_up.png"), 120, board.offsetY - 5, 17);
        // The board frame is a top piece, 23 middle strips 10 px apart and a bottom piece.
        for (int row = 0; row < 23; row++) {
            g.drawImage(loadLocalImage("/board_mid.png"), 120, board.offsetY + row * 10, 17);
        }
        g.drawImage(loadLocalImage("/board_down.png"), 120, board.offsetY + 230 + 5, 33);
        Board.draw(g);
        drawStageCells(g);
        g.drawImage(loadLocalImage("/back_up.png"), 0, 320, 36);
        g.drawImage(loadLocalImage("/next_step.png"), 120, 320, 33);
        g.drawImage(loadLocalImage("/back.png"), 240, 320, 40);
        if (consumeKey(8)) {
            // recordMove stores triggerIndex before it is advanced, so undoing a step also steps
            // the replay back.
            if (triggers != null && triggerIndex < triggerCount) {
                resetCellHighlights();
                selectedCell = triggers[triggerIndex].cell;
                cells[selectedCell].selected = true;
                moveSelected(triggers[triggerIndex].direction);
                triggerIndex += 1;
            }
        }
        if (consumeKey(-6)) {
            undoMove();
        }
        if (consumeKey(-7)) {
            setState(nextState);
        }
    }

    /**
     * Pause menu with five items; UP and DOWN wrap, so UP from item 0 gives (0 - 1 + 5) % 5 = 4.
     */
    private void drawPauseScreen(Graphics g)//11   暂停界面
    {
        drawScrollingBackground(g);
        drawPauseMenuFrame(g, loadLocalImage("/pause_up.png"), loadLocalImage("/pause_down.png"), loadLocalImage("/pause_mid.png"), 200, 10, 60, 0);
        int count = pauseLabels.length;
        for (int i = 0; i < count; i++)
        {
            g.drawImage(loadLocalImage("/pause_button_" + (pauseSelection == i ? 1 : 0) + ".png"), 120, 90 + i * 35, 3);
            g.drawImage(loadLocalImage(pauseLabels[i] + (pauseSelection == i ? 1 : 0) + ".png"), 120, 90 + i * 35, 3);
        }
        if (consumeKey(1))
        {
            pauseSelection = (pauseSelection - 1 + count) % count;
        }
        if (consumeKey(6))
        {
            pauseSelection = (pauseSelection + 1) % count;
        }
        if (consumeKey(8))
        {
            switch (pauseSelection)
            {
            case 0:
                setState((byte) 2);
                return;

            case 1:
            	// Saving writes the stage index to slot 5, the move count to slot 4, then four
            	// characters per cell to slot 2 and comma-joined image paths to slot 3, which
            	// restoreProgress reads back.
            	saveStore.writeString(stageIndex + "", 5);
            	saveStore.writeString(moveCount + "", 4);
                String cellSave = "";
                String imageSave = "";
                for (int i = 0; i < cellCount; i++)
                {
                    // Per cell: row, col, kind and 0 if cleared else 1, so an uncleared kind-0
                    // cell at row 2, col 1 gives "2101". Each value must be one digit for the
                    // fixed four-character decoding.
                    cellSave = cellSave + cells[i].row + "" + cells[i].col + "" + cells[i].kind + "" + (cells[i].cleared ? 0 : 1);
                    imageSave = imageSave + cells[i].imagePath + ",";
                }
                saveStore.writeString(cellSave, 2);
                saveStore.writeString(imageSave, 3);
                setState((byte) 2);
                return;

            case 2:
                // Restart reloads the layout from the stage file, not from the saved game.
                loadStageData();
                resetBoard();
                setState((byte) 2);
                fadingOut = true;
                randomChoice = GameUtils.randomInt(3);//0/1/2
                return;
            case 3:
                soundReturnState = 11;
                setState((byte) 3);
                return;
            case 4:
                setState((byte) 1);
                break;
            }
        }
    }

    /**
     * Replaces '*' with intValue1 and 'N' with intValue2 in place, each as one character: 3
     * becomes '3', and a value of 10 or more becomes a non-digit character.
     */
    private static void replacePlaceholders(String[] lines, int intValue1, int intValue2)//替换*和N
    {
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i].indexOf('*') != -1)
            {
                lines[i] = lines[i].replace('*', (char) (intValue1 + 48));
            }
            if (lines[i].indexOf('N') != -1)
            {
                lines[i] = lines[i].replace('N', (char) (intValue2 + 48));
            }
        }
    }

    /**
     * Handles three states. 12 shows the offer, payMode choosing between the stage-unlock text and
     * the jingubang text, and key -6 sends the message and moves to 13. 13 polls for the result,
     * and 14 shows it for ten frames before choosing the next screen.
     */
    private void drawPayScreen(Graphics g)//12，13，14
    {
        drawScrollingBackground(g);
        GameUtils.fillAlpha(g, 0, 0, 240, 320, 0, 1879048192);
        if (gameState == 12)
        {
            if (!payMode)
            {
                // These UP and DOWN checks run before drawWrappedText and take those keys, so they
                // rebuild the text and reset paging rather than turning a page.
                if (consumeKey(1))
                {
                    titleLines = new String[] { jgbPayText[0] };
                    bodyLines = new String[] { jgbPayText[1], jgbPayText[2], jgbPayText[3], jgbPayText[4], jgbPayText[5] };
                    footerLines = new String[] { jgbPayText[6], jgbPayText[7], jgbPayText[8] };
                    replacePlaceholders(footerLines, priceTable[priceIndex], priceTable[priceIndex] + 1);
                    resetTextState();
                }
                if (consumeKey(6))
                {
                    titleLines = new String[] { jgbPayText[0] };
                    bodyLines = new String[] { jgbPayText[1], jgbPayText[2], jgbPayText[3], jgbPayText[4], jgbPayText[5] };
                    footerLines = new String[] { jgbPayText[6], jgbPayText[7], jgbPayText[8] };
                    replacePlaceholders(footerLines, priceTable[priceIndex], priceTable[priceIndex] + 1);
                    resetTextState();
                }
                drawWrappedText(g, titleLines, 240, 290, 0, 15, 0, smallFont, 16777215, false);
                for (int i = 0; i < bodyLines.length; i++) {
                    g.drawString(bodyLines[i], 30, 15 + wrappedLineInfo[0] * fontHeight + i * (fontHeight + 5), 20);
                }
                for (int i = 0; i < footerLines.length; i++) {
                    g.drawString(footerLines[i], 0, 15 + wrappedLineInfo[0] * fontHeight + bodyLines.length * (fontHeight + 5) + i * fontHeight, 20);
                }
                g.drawImage(loadLocalImage("/back.png"), 240, 320, 40);
                g.drawImage(loadLocalImage("/dianbo.png"), 0, 320, 36);
                if (consumeKey(-7)) {
                    setState((byte) 2);
                }
                if (consumeKey(-6))
                {
                    // The state changes before sending, so a send that throws is only printed and
                    // the screen still waits in 13.
                    setState((byte) 13);
                    if (payWaitText == null) {
                        payWaitText = GameUtils.splitLines(GameUtils.readResource("/pay_wait_results"));
                    }
                    payResultText = new String[] { payWaitText[0] };
                    try {
                        smsSender.send("SMS_SERVICE_NUMBER", "SMS_APP_ID" + this.smsParamA + "," + "123123123123123" + "," + "2" + "," + "5" + "," + this.smsParamB);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetTextState();
                }
            }
            else {
                // Reloaded every frame but only laid out again after resetTextState, since
                // drawWrappedText keeps its last layout. payCount 0 fills in 0 and 1, any other
                // count 1 and 2.
                if (payCount == 0) {
                    askPayText = GameUtils.splitLines(GameUtils.readResource("/ask_pay"));
                    replacePlaceholders(askPayText, 0, 1);
                }
                else {
                    askPayText = GameUtils.splitLines(GameUtils.readResource("/ask_pay"));
                    replacePlaceholders(askPayText, 1, 2);
                }
                drawWrappedText(g, askPayText, 240, 290, 0, 15, 0, smallFont, 16777215, false);
                if (canPageUp) {
                    g.drawImage(loadLocalImage("/help_up_arrow.png"), 120 + this.menuOffsetX - 240, 15, 33);
                }
                if (canPageDown) {
                    g.drawImage(loadLocalImage("/help_down_arrow.png"), 120 + this.menuOffsetX - 240, 305, 17);
                }
                g.drawImage(loadLocalImage("/back.png"), 240, 320, 40);
                g.drawImage(loadLocalImage("/dianbo.png"), 0, 320, 36);
                if (consumeKey(-7)) {
                    setState((byte) 1);
                }
                if (consumeKey(-6)) {
                    setState((byte) 13);
                    if (payWaitText == null) {
                        payWaitText = GameUtils.splitLines(GameUtils.readResource("/pay_wait_results"));
                    }
                    payResultText = new String[] { payWaitText[0] };
                    try {
                        smsSender.send("SMS_SERVICE_NUMBER", "SMS_APP_ID" + this.smsParamA + "," + "123123123123123" + "," + "2" + "," + "5" + "," + this.smsParamB);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetTextState();
                }
            }
        }
        if (gameState == 13)//正在付费
        {
            drawWrappedText(g, payResultText, 240, 290, 0, 15, 0, smallFont, 16777215, false);
            // Only -1 (failed) and 1 (paid) act; any other result keeps the waiting text up for
            // the next frame.
            if (PaymentHandler.pollResult() == -1)
            {
                payResultText = new String[] { payWaitText[2] };
                resetTextState();
                setState((byte) 14);
            }
            if (PaymentHandler.pollResult() == 1)//付费成功
            {
                payResultText = new String[] { payWaitText[1] };
                resetTextState();
                // A stage payment counts the purchase and adds three jingubang; a jingubang
                // payment adds ten only when the count is zero or below. Both counts are written
                // to slots 6 and 8.
                if (payMode)
                {
                    payCount += 1;
                    saveStore.writeString(payCount+"", 6);
                    jingubangCount += 3;
                    saveStore.writeString(jingubangCount+"", 8);
                }
                else {
                    if (jingubangCount <= 0) {
                        jingubangCount += 10;
                    }
                    saveStore.writeString(jingubangCount+"", 8);
                }
                setState((byte) 14);
            }
        }
        if (gameState == 14) {
        	drawWrappedText(g, payResultText, 240, 290, 0, 15, 0, smallFont, 16777215, false);
        	// With the 50 ms frame loop, ten frames show the result for about half a second.
        	transitionTick += 1;
            if (transitionTick >= 10)
            {
                transitionTick = 0;
                // A stage payment goes to the stage's story once payCount is positive, otherwise
                // back to the offer; a jingubang payment returns to play when at least ten are
                // held, otherwise back to the offer with fresh text.
                if (payMode)
                {
                    if (payCount <= 0)
                    {
                        setState((byte) 12);
                    }
                    else
                    {
                        setState((byte) 6);
                        loadStory(stageIndex);
                        resetTextState();
                    }
                }
                else if (jingubangCount >= 10)
                {
                    setState((byte) 2);
                }
                else
                {
                    setState((byte) 12);
                    titleLines = new String[] { jgbPayText[0] };
                    bodyLines = new String[] { jgbPayText[1], jgbPayText[2], jgbPayText[3], jgbPayText[4], jgbPayText[5] };
                    footerLines = new String[] { jgbPayText[6], jgbPayText[7], jgbPayText[8] };
                    replacePlaceholders(footerLines, priceTable[priceIndex], priceTable[priceIndex] + 1);
                    resetTextState();
                }
                resetTextState();
            }
        }
    }

    /**
     * Draws the frame top at y 60, twenty 10 px middle strips and the bottom at 260, all centred
     * on 120 plus offsetX.
     */
    private static void drawPauseMenuFrame(Graphics g, Image up, Image down, Image middle, int baseY, int startY, int countX, int offsetX)//暂停界面花框
    {
        g.drawImage(up, offsetX + 120, 60, 33);
        for (int i = 0; i < 20; i++) {
            g.drawImage(middle, offsetX + 120, 60 + i * 10, 17);
        }
        g.drawImage(down, offsetX + 120, 260, 17);
    }

    /**
     * In play, hit-tests every uncleared cell against its area shrunk by 3 px on each side; for a
     * cell at square (40, 60) that is 50 wide, x must lie in 43..87. A later matching cell wins,
     * and the press point is kept for the drag test in pointerReleased.
     */
    public final void pointerPressed(int x, int y)//选中木块
    {
        switch (gameState) {
        case 0:
            return;
        case 1://主菜单
            return;
        case 2://木块游戏
            Board.clearSelection();
            int foundSelection = -100;
            for (int i = 0; i < cellCount; i++)
            {
                StageCell cell = cells[i];
                boolean selected = false;
                if (!cell.cleared) {
                    int left = board.squares[cell.row][cell.col].x + 3;
                    int top = board.squares[cell.row][cell.col].y + 3;
                    int width = cell.width - 6;
                    int height = cell.height - 6;
                    cell.selected = (x <= left + width) && (x >= left) && (y <= top + height) && (y >= top);
                    selected = cell.selected;
                }
                if (selected) {
                    foundSelection = i;
                }
            }

            selectedCell = foundSelection;
            if (selectedCell != -1) {
                this.pointerDownX = x;
                this.pointerDownY = y;
            }
            break;
        }
    }

    /**
     * Counts and records a move only when the moving cell differs from the last recorded one, so a
     * run of slides by one cell is one move and one undo step back to where the run began.
     */
    private void recordMove()
    {
        if (selectedCell != lastCell)
        {
            moveCount += 1;
            lastCell = selectedCell;
            moveHistory.addElement(new MoveRecord(selectedCell, cells[selectedCell].row, cells[selectedCell].col, triggerIndex));
        }
    }

    /**
     * Cell kinds follow the squares each check tests: kind 0 is 1 by 1, kind 1 two wide, kind 2
     * two tall and kind 3 two by two, on a board of 5 rows and 4 columns. Each branch records the
     * move before changing the position so the history keeps the old square, and it leaves target
     * selection.
     */
    private void moveSelected(int direction)//0上 1下 2左 3右
    {
        int newRow = cells[selectedCell].row;
        int newCol = cells[selectedCell].col;
        switch (direction) {
        case 0:
            switch (cells[selectedCell].kind) {
            case 0:
            case 2:
                // Moving up tests the single row above the cell, across both columns for the wide
                // kinds.
                if (newRow-1 >= 0 && !board.squares[newRow-1][newCol].occupied){
                    recordMove();
                    cells[selectedCell].row --;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(0);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            case 1:
            case 3:
                if (newRow-1>= 0 && (!board.squares[newRow-1][newCol].occupied && !board.squares[newRow-1][newCol + 1].occupied))
                {
                	recordMove();
                    cells[selectedCell].row --;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(4);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            }
            break;
        case 1:
            switch (cells[selectedCell].kind) {
            case 0:
                // Moving down tests the row below the cell's bottom: one row below for kinds 0 and
                // 1, two below for the tall kinds 2 and 3.
                if (newRow+1< 5 && !board.squares[newRow+1][newCol].occupied){
                    recordMove();
                    cells[selectedCell].row ++;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(1);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            case 1:
                if (newRow+1< 5 && (!board.squares[newRow+1][newCol].occupied && !board.squares[newRow+1][newCol + 1].occupied)){
                    recordMove();
                    cells[selectedCell].row ++;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(5);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            case 2:
                if (newRow+2< 5 && !board.squares[newRow+2][newCol].occupied){
                    recordMove();
                    cells[selectedCell].row ++;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(1);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            case 3:
                if (newRow+2< 5 && (!board.squares[newRow+2][newCol].occupied && !board.squares[newRow+2][newCol + 1].occupied)){
                    recordMove();
                    cells[selectedCell].row ++;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(5);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            }
            break;
        case 2:
            switch (cells[selectedCell].kind) {
            case 0:
            case 1:
                // Moving left tests the column left of the cell, down both rows for the tall
                // kinds.
                if (newCol-1 >= 0 && !board.squares[newRow][newCol-1].occupied){
                    recordMove();
                    cells[selectedCell].col --;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(2);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            case 2:
            case 3:
                if (newCol-1 >= 0 && (!board.squares[newRow][newCol-1].occupied && !board.squares[newRow+1][newCol-1].occupied))
                {
                    recordMove();
                    cells[selectedCell].col --;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(6);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            }
            break;
        case 3:
            switch (cells[selectedCell].kind) {
            case 0:
                // Moving right tests the column just past the cell's right edge: one over for
                // kinds 0 and 2, two over for the wide kinds 1 and 3.
                if (newCol+1< 4 && !board.squares[newRow][newCol+1].occupied){
                    recordMove();
                    cells[selectedCell].col ++;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(3);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            case 1:
                if (newCol+2< 4 && !board.squares[newRow][newCol+2].occupied){
                    recordMove();
                    cells[selectedCell].col ++;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(3);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            case 2:
                if (newCol+1< 4 && (!board.squares[newRow][newCol+1].occupied && !board.squares[newRow+1][newCol+1].occupied)){
                    recordMove();
                    cells[selectedCell].col ++;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(7);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            case 3:
                if (newCol+2< 4 && (!board.squares[newRow][newCol+2].occupied && !board.squares[newRow+1][newCol+2].occupied)){
                    recordMove();
                    cells[selectedCell].col++;
                    selectingTarget = false;
                    cells[selectedCell].showingTargets = false;
                    cells[selectedCell].moveSprite.setState(7);
                    cells[selectedCell].lastDirection = direction;
                }
                break;
            }
            break;
        }
        // 目标木块到达出口即过关
        if ((cells[goalIndex].row == 3) && (cells[goalIndex].col == 1))
        {
            if (gameState == 2)
            {
                // The done sprite is created once and restarted at state 0 for each win.
                if (doneSprite == null) {
                    doneSprite = new AnimatedSprite("done", "/done.png");
                }
                doneSprite.setState(0);
                doneShown = true;
            }
            if (gameState == 7) {
                setState(nextState);
            }
        }
    }

    /**
     * Turns a drag in play into a move: drags under 12 px on both axes are ignored, otherwise the
     * longer axis picks the direction, so dx -30, dy 10 gives left (2).
     */
    public final void pointerReleased(int x, int y)
    {
        int selection = 0;
        int absDX = 0;
        int absDY = 0;
        switch (gameState) {
        case 1://主菜单
            // While the main menu shows, menuAction 3 or 5 exits; the other values do nothing.
            switch (menuAction) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                exitGame();
                return;
            case 4:
            	return;
            case 5:
            	exitGame();
            }
            return;
        case 2://木块游戏
            if ((selectedCell == -1) || (selectedCell == -100)) {
                return;
            }
            dragDX = (x - pointerDownX);//右
            dragDY = (y - pointerDownY);//下
            absDX = Math.abs(dragDX);
            absDY = Math.abs(dragDY);
            if ((absDX < 12) && (absDY < 12))
            {
                break;
            }
            if (absDX > absDY) {
                selection = dragDX < 0 ? 2 : 3;
            }
            else {
                selection = dragDY < 0 ? 0 : 1;
            }
            moveSelected(selection);
            break;
        }
    }

    /**
     * Closes the store once and nulls it, so a second call skips the close, then asks the MIDlet
     * to end.
     */
    private void exitGame()
    {
        if (saveStore != null)
        {
            saveStore.close();
            saveStore = null;
        }
        midlet.destroyApp(false);
    }

    /**
     * Moves the two right-anchored cloud copies 4 px a frame. While the leading copy's right edge
     * is within cloudWidth the other is held at 0, just off screen; once the leader's left edge
     * passes 0 the other follows, and when the leader's right edge reaches cloudWidth + 240 it is
     * fully off screen, so it goes back to 0 and the roles swap.
     */
    private void drawScrollingBackground(Graphics g)//云背景
    {
        if (cloudForward)
        {
            cloudX1 += 4;
            if (cloudX1 <= cloudWidth)
            {
                cloudX2 = 0;
            }
            else
            {
                cloudX2 += 4;
                if (cloudX1 >= cloudWidth + 240)
                {
                    cloudForward = false;
                    cloudX1 = 0;
                }
            }

        }
        else {
            cloudX2 += 4;
            if (cloudX2 > cloudWidth)
            {
                cloudX1 += 4;
                if (cloudX2 >= cloudWidth + 240)
                {
                    cloudForward = true;
                    cloudX2 = 0;
                }
            }
            else {
                cloudX1 = 0;
            }
        }
        g.drawImage(menuBackground, 0, 0, 20);
        g.drawImage(cloudImage, cloudX1, 0, 24);
        g.drawImage(cloudImage, cloudX2, 0, 24);
    }

    /**
     * Advances the frame counter and blink flags, clears the screen, then dispatches on gameState.
     * An exception thrown while drawing a screen is printed and ends that frame only.
     */
    public final void paint(Graphics g)
    {
        // Wrapping keeps the modulo tests on a bounded counter.
        if (++frameCount >= 9000000) frameCount = 0;
        if (frameCount % 20 == 0)
        {
            blinkOn = !blinkOn;
        }
        if(frameCount % slowBlinkPeriod == 0){
        	blinkSlow = !blinkSlow;
        }
        if (frameCount % 5 == 0)
        {
            blinkFast = !blinkFast;
        }
        // The whole screen is cleared to black before each state draws.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        try
        {
            g.setFont(titleFont);
            switch (gameState)
            {
            // Shows the game logo for the first 2500 ms and the other logo until 5000 ms, then
            // frees both images and moves to the sound prompt, state 8.
            case 0: {
                String gameLogoPath = "/game1313.png";
                String publisherLogoPath = "/mbounce_logo.png";
                int logoDurationMs = 5000;
                Graphics gfx = g;
                GameCanvas game = this;
                int elapsedMs;
                if ((elapsedMs = (int) (System.currentTimeMillis() - game.startTime)) >= logoDurationMs)
                {
                    game.publisherLogo = null;
                    game.gameLogo = null;
                    game.setState((byte) 8);
                    break;
                }
                if (game.publisherLogo == null)
                {
                    game.publisherLogo = GameUtils.loadImage(publisherLogoPath);
                    game.gameLogo = GameUtils.loadImage(gameLogoPath);
                }
                gfx.setColor(16777215);
                gfx.fillRect(0, 0, 240, 320);
                if (elapsedMs > 2500)
                {
                	gfx.drawImage(game.publisherLogo, 120, 160, 3);
                }
                else
                {
                	gfx.drawImage(game.gameLogo, 120, 160, 3);
                }
                return;
            }
            case 1:
                drawMainMenu(g);
                return;
            // Gameplay frame: board and cells, then either the after-clear story overlay, the done
            // animation, or normal play with the throw, soft keys, ticker, jingubang count and
            // cell controls, followed by the flash and the fade-in transition.
            case 2: {
                Graphics gfx = g;
                GameCanvas game = this;
                drawScrollingBackground(gfx);
                for (int i = 0; i < 23; i++) {
                    gfx.drawImage(loadLocalImage("/board_mid.png"), 120, game.board.offsetY + i * 10, 17);
                }
                gfx.drawImage(loadLocalImage("/board_up.png"), 120, game.board.offsetY - 8, 17);
                gfx.drawImage(loadLocalImage("/board_down.png"), 120, game.board.offsetY + 230 + 8, 33);
                Board.draw(gfx);
                drawStageCells(gfx);
                if (showingStory) {
                    GameUtils.fillAlpha(gfx, 0, 0, 240, 320, 0, 1879048192);
                    // Story layout: with a font height of 15 the text area is 90 high, the lower
                    // pair of rules sits at 274 and 276, and the picture is drawn bottom-anchored
                    // on the upper rule at 172.
                    int headerY = 172;
                    int textHeight = game.fontHeight * 6;
                    int footerY = textHeight + 180 + 4;
                    int footerBottom = footerY + 2;
                    String imagePath = game.storyImages[storyPage];
                    // A page whose image line reads "null" shows text only.
                    if (!imagePath.equals("null")) {
                        Image storyImage = loadSharedImage("/" + game.storyImages[storyPage]);
                        gfx.drawImage(storyImage, 0, headerY, 36);
                    }
                    gfx.setColor(12303291);
                    gfx.fillRect(0, headerY, 240, 2);
                    gfx.fillRect(0, footerBottom, 240, 2);
                    gfx.setColor(6579300);
                    gfx.fillRect(0, headerY + 2, 240, 2);
                    gfx.fillRect(0, footerY, 240, 2);
                    GameUtils.fillAlpha(gfx, 0, headerY + 4, 240, textHeight + 8, 0, 1879048192);
                    game.drawWrappedText(gfx, game.storyTexts[storyPage], 240, textHeight, 0, headerY + 8, 0, game.smallFont, 16777215, false);
                    gfx.drawImage(loadLocalImage("/skip.png"), 240, 320, 40);
                    // FIRE turns the page and resets paging for the next page's text.
                    if (game.consumeKey(8)) {
                        game.resetTextState();
                        storyPage += 1;
                        // After the last story page: post-clear stories go to the pass screen
                        // (10), and pre-stage stories start play. storyPage is pulled back to
                        // the last page so the overlay never indexes past the array.
                        if (storyPage >= game.storyPageCount) {
                            if (game.stageCleared) {
                                game.setState((byte) 10);
                            }
                            else {
                                storyPage = game.storyPageCount - 1;
                                game.loadStageData();
                                game.resetBoard();
                                game.setState((byte) 2);
                                game.fadingOut = true;
                                game.randomChoice = GameUtils.randomInt(3);
                            }
                            if (game.bgMusic != null) {
                                game.bgMusic.play();
                            }
                            if (game.dialogueMusic != null) {
                                game.dialogueMusic.stop();
                            }
                        }
                    }
                    // Key -7 skips the rest of the story and takes the same exits as reaching the
                    // last page.
                    if (game.consumeKey(-7)) {
                        if (game.stageCleared) {
                            game.setState((byte) 10);
                        }
                        else {
                            game.loadStageData();
                            game.resetBoard();
                            game.setState((byte) 2);
                            game.fadingOut = true;
                            game.randomChoice = GameUtils.randomInt(3);
                        }
                        game.resetTextState();
                        if (game.dialogueMusic != null) {
                            game.dialogueMusic.stop();
                        }
                        if (game.bgMusic != null) {
                            game.bgMusic.play();
                        }
                    }
                }
                else {
                    if (doneShown) {
                        // Once the done animation finishes its first state, this stage's jingubang
                        // entries are removed from slot 7, once per win because the sprite moves
                        // on to state 1.
                        if ((doneSprite.getState() == 0) && (doneSprite.isFinished())) {
                            doneSprite.setState(1);
                            // 过关后删除本关被金箍棒打掉的记录
                            String record = saveStore.readString(7);
                            if (record.charAt(0) != '0') {
                                String[] tokens = GameUtils.split(record.getBytes(), ',');
                                // Keeps the first token and every entry of other stages. With
                                // tokens 1, ab, ac, bd and stageIndex 0, ab and ac are dropped and
                                // "1,bd," is written; when every entry belonged to this stage
                                // "0,aa," is written, whose leading '0' reads as empty.
                                String updatedRecord = tokens[0] + ",";
                                int removed = 0;
                                for (int i = 1; i < tokens.length; i++)
                                {
                                    if (stageIndex == tokens[i].charAt(0) - 'a')
                                    {
                                        tokens[i] = "";
                                        removed++;
                                    }
                                    else
                                    {
                                        updatedRecord = updatedRecord + tokens[i] + ",";
                                    }
                                }

                                if (removed >= tokens.length - 1) {
                                    updatedRecord = "0,aa,";
                                }
                                saveStore.writeString(updatedRecord, 7);
                            }
                        }
                        // FIRE after the "done" animation opens the after-stage story
                        // (stageCleared selects the second story file). It also raises the saved
                        // best stage in slot 1 if this one is higher.
                        if ((doneSprite.getState() == 1) && (game.consumeKey(8)))
                        {
                            game.stageCleared = true;
                            doneShown = false;
                            showingStory = true;
                            game.loadStory(stageIndex);
                            // Slot 1 only grows, so replaying an earlier stage keeps the best
                            // progress.
                            if (stageIndex > game.bestStage)
                            {
                                game.bestStage = stageIndex;
                                saveStore.writeString(game.bestStage+"", 1);
                            }
                        }
                        doneSprite.update();
                        doneSprite.draw(gfx, 120, 280, loadSharedImage(doneSprite.imagePath));
                    }
                    else {
                        // The jingubang flies in state 0 and plays its hit in state 1; the switch
                        // to 1 happens on the flash frame below.
                        if (throwing) {
                            if (jingubangSprite.getState() == 0) {
                                // Each frame adds one eighth of the original distance and snaps
                                // within 10 px. From (240, 320) to (120, 100) the step is (-15,
                                // -27); after eight frames x is 120 and y 104, which snaps to 100.
                                animX += animDX;
                                animY += animDY;
                                if (Math.abs(animX - targetX) <= 10) animX = targetX;
                                if (Math.abs(animY - targetY) <= 10) animY = targetY;
                                if ((animX == targetX) && (animY == targetY)) {
                                    flashed = true;
                                }
                            }
                            if ((jingubangSprite.getState() == 1) && (jingubangSprite.isFinished())) {
                                // After the hit the cell is cleared, selection and cursor reset,
                                // and moveHistory emptied, so undo cannot carry moves across the
                                // removal.
                                throwing = false;
                                cells[targetCell].cleared = true;
                                lastCell = -1;
                                selectedCell = -100;
                                cursorRow = 0;
                                cursorCol = 0;
                                selectingTarget = false;
                                game.moveHistory = new Vector();
                                game.reachableCells.removeElementAt(reachableIndex);
                                game.reachableCount = game.reachableCells.size();
                                // 记录被打掉的木块：关卡字母+木块字母
                                String record = saveStore.readString(7);
                                String cleared;
                                if (record.charAt(0) == '0') {
                                    cleared = "1," + (char)('a' + stageIndex) + (char)('a' + targetCell) + ",";
                                }
                                else {
                                    cleared = record + (char)('a' + stageIndex) + (char)('a' + targetCell) + ",";
                                }
                                saveStore.writeString(cleared, 7);
                            }
                            jingubangSprite.update();
                            jingubangSprite.draw(gfx, animX, animY, loadSharedImage(jingubangSprite.imagePath));
                        }
                        gfx.drawImage(loadLocalImage("/back_up.png"), 0, 320, 36);
                        gfx.drawImage(loadLocalImage("/pause_b.png"), 240, 320, 40);
                        game.drawScrollText(gfx, 240, 0, 257, scrollTexts[1], game.smallFont);
                        gfx.drawImage(loadSharedImage("/jingubang_icon.png"), 120, 320, 33);
                        // The remaining jingubang count is drawn as digits from the number strip.
                        GameUtils.drawNumber(jingubangCount, gfx, 125, 292, loadSharedImage("/number.png"), 18, 23);
                        GameCanvas self = game;
                        if (!doneShown) {
                            if (self.consumeKey(-7)) {
                                self.setState((byte) 11);
                            }
                            // 数字键0使用金箍棒
                            if (self.consumeKey(48) && !throwing && self.reachableCount > 0 && !doneShown) {
                                // With none left, the jingubang offer (payMode false) opens with
                                // prices from slots 10 and 11 in priceTable[1] and [2];
                                // priceTable[0] stays 0.
                                if (jingubangCount <= 0)
                                {
                                    payMode = false;
                                    self.setState((byte) 12);
                                    priceIndex = saveStore.readInt(9);
                                    if (jgbPayText == null) {
                                        jgbPayText = GameUtils.splitLines(GameUtils.readResource("/pay_jgb"));
                                        System.out.println("    jgb    " + jgbPayText.length);
                                    }
                                    int[] buf = new int[3];
                                    buf[1] = saveStore.readInt(10);
                                    buf[2] = saveStore.readInt(11);
                                    priceTable = buf;
                                    titleLines = new String[] { jgbPayText[0] };
                                    bodyLines = new String[] { jgbPayText[1], jgbPayText[2], jgbPayText[3], jgbPayText[4] };
                                    footerLines = new String[] { jgbPayText[5], jgbPayText[6], jgbPayText[7], jgbPayText[8] };
                                    replacePlaceholders(footerLines, priceTable[priceIndex], priceTable[priceIndex] + 1);
                                    self.resetTextState();
                                }
                                else
                                {
                                    // One jingubang is spent and saved before the throw starts.
                                    jingubangCount -= 1;
                                    saveStore.writeString(jingubangCount+"", 8);
                                    throwing = true;
                                    // Picks a random uncleared 1x1 cell. reachableIndex is kept so the
                                    // same Vector entry can be removed once the hit animation
                                    // ends.
                                    reachableIndex = GameUtils.randomInt(self.reachableCount);
                                    targetCell = ((int[])self.reachableCells.elementAt(reachableIndex))[0];
                                    animX = 240;
                                    animY = 320;
                                    targetX = (board.squares[cells[targetCell].row][cells[targetCell].col].x + cells[targetCell].width / 2);
                                    targetY = (board.squares[cells[targetCell].row][cells[targetCell].col].y + cells[targetCell].height / 2);
                                    animDX = ((targetX - animX) / 8);
                                    animDY = ((targetY - animY) / 8);
                                    jingubangSprite.setState(0);
                                }
                            }
                            // FIRE with a cell selected: a second FIRE leaves target selection;
                            // otherwise computeTargets lists the legal moves, a single one is made
                            // at once, and several show their arrows so the direction keys move
                            // the cell instead of the cursor.
                            if ((self.consumeKey(8)) && (selectedCell != -100)) {
                                if (selectingTarget)
                                {
                                    selectingTarget = false;
                                    cells[selectedCell].showingTargets = false;
                                }
                                else
                                {
                                    cells[selectedCell].computeTargets();
                                    // Each entry's first element is a direction for moveSelected.
                                    if ((cells[selectedCell].moveTargets != null) && (cells[selectedCell].moveTargets.size() > 0)) {
                                        int targetCount = cells[selectedCell].moveTargets.size();
                                        if (targetCount == 1)
                                            self.moveSelected(((int[])cells[selectedCell].moveTargets.elementAt(0))[0]);
                                        else {
                                            selectingTarget = true;
                                            clearCellTargets();
                                            cells[selectedCell].showingTargets = true;
                                        }
                                    }
                                }
                            }
                            if (self.consumeKey(-6)) {
                                self.undoMove();
                            }
                            if (self.consumeKey(1))
                            {
                                if (selectingTarget) {
                                    self.moveSelected(0);
                                }
                                else
                                {
                                    // With nothing selected the cursor wraps within its column or
                                    // row; with a cell selected it jumps to that cell's neighbor
                                    // in the pressed direction, and selectCell then highlights
                                    // what is there.
                                    if (selectedCell == -100) {
                                        cursorRow = ((cursorRow - 1 + 5) % 5);
                                    }
                                    else {
                                        // neighbors is indexed like the directions: 0 up, 1 down,
                                        // 2 left, 3 right.
                                        cursorRow = cells[selectedCell].neighbors[0].row;
                                        cursorCol = cells[selectedCell].neighbors[0].col;
                                    }
                                    self.selectCell(cursorRow, cursorCol);
                                }
                            }
                            if (self.consumeKey(6))
                            {
                                if (selectingTarget) {
                                    self.moveSelected(1);
                                }
                                else
                                {
                                    if (selectedCell == -100) {
                                        cursorRow = ((cursorRow + 1 + 5) % 5);
                                    }
                                    else {
                                    	cursorRow = cells[selectedCell].neighbors[1].row;
                                    	cursorCol = cells[selectedCell].neighbors[1].col;
                                    }
                                    self.selectCell(cursorRow, cursorCol);
                                }
                            }
                            if (self.consumeKey(2))
                            {
                                if (selectingTarget) {
                                    self.moveSelected(2);
                                }
                                else
                                {
                                    if (selectedCell == -100){
                                        cursorCol = ((cursorCol - 1 + 4) % 4);
                                    }
                                    else {
                                        cursorRow = cells[selectedCell].neighbors[2].row;
                                        cursorCol = cells[selectedCell].neighbors[2].col;
                                    }
                                    self.selectCell(cursorRow, cursorCol);
                                }
                            }
                            if (self.consumeKey(5))
                            {
                                if (selectingTarget) {
                                    self.moveSelected(3);
                                }
                                else
                                {
                                    if (selectedCell == -100) {
                                        cursorCol = ((cursorCol + 1 + 4) % 4);
                                    }
                                    else {
                                        cursorRow = cells[selectedCell].neighbors[3].row;
                                        cursorCol = cells[selectedCell].neighbors[3].col;
                                    }
                                    self.selectCell(cursorRow, cursorCol);
                                }
                            }
                        }
                    }
                    // One full white frame marks the impact; it also starts the hit animation of a
                    // throw in progress.
                    if (flashed) {
                        gfx.setColor(16777215);
                        gfx.fillRect(0, 0, 240, 320);
                        flashed = false;
                        if (throwing) {
                            jingubangSprite.setState(1);
                        }
                    }
                }
                // The transition is drawn over everything else until drawTransition clears
                // fadingOut.
                if (game.fadingOut) game.drawTransition(gfx, game.randomChoice, false);
                return;
            }
            case 3:
                drawSoundMenu(g);
                return;
            // Story screen shown before a stage or after a cleared one; it uses the same layout
            // and exits as the in-play overlay but over the cloud background.
            case 6: {
                Graphics gfx = g;
                GameCanvas game = this;
                drawScrollingBackground(gfx);
                int headerY = 172;
                int textHeight = game.fontHeight * 6;
                int footerY = textHeight + 180 + 4;
                int footerBottom = footerY + 2;
                String imagePath = game.storyImages[storyPage];
                if (!imagePath.equals("null")) {
                    Image storyImage = loadSharedImage("/" + game.storyImages[storyPage]);
                    gfx.drawImage(storyImage, 0, headerY, 36);
                }
                gfx.setColor(12303291);
                gfx.fillRect(0, headerY, 240, 2);
                gfx.fillRect(0, footerBottom, 240, 2);
                gfx.setColor(6579300);
                gfx.fillRect(0, headerY + 2, 240, 2);
                gfx.fillRect(0, footerY, 240, 2);
                GameUtils.fillAlpha(gfx, 0, headerY + 4, 240, textHeight + 8, 0, 1879048192);
                game.drawWrappedText(gfx, game.storyTexts[storyPage], 240, textHeight, 0, headerY + 8, 0, game.smallFont, 16777215, false);
                gfx.drawImage(loadLocalImage("/skip.png"), 240, 320, 40);
                if (game.consumeKey(8)) {
                	game.resetTextState();
                	storyPage += 1;
                    // Past the last page a cleared stage goes to the pass screen; otherwise
                    // storyPage is held on the last page and the stage is loaded and started with
                    // a random transition.
                    if (storyPage >= game.storyPageCount) {
                        if (game.stageCleared) {
                            game.setState((byte) 10);
                        }
                        else {
                            storyPage = game.storyPageCount - 1;
                            game.loadStageData();
                            game.resetBoard();
                            game.setState((byte) 2);
                            game.fadingOut = true;
                            game.randomChoice = GameUtils.randomInt(3);
                        }
                        if (game.bgMusic != null) {
                            game.bgMusic.play();
                        }
                        if (game.dialogueMusic != null) {
                            game.dialogueMusic.stop();
                        }
                    }
                }
                if (game.consumeKey(-7)) {
                    if (game.stageCleared) {
                        game.setState((byte) 10);
                    }
                    else {
                        game.loadStageData();
                        game.resetBoard();
                        game.setState((byte) 2);
                        game.fadingOut = true;
                        game.randomChoice = GameUtils.randomInt(3);
                    }
                    game.resetTextState();
                    if (game.dialogueMusic != null) {
                        game.dialogueMusic.stop();
                    }
                    if (game.bgMusic != null) {
                        game.bgMusic.play();
                    }
                }
                return;
            }
            case 7:
                drawSolutionReplay(g);
                return;
            // Sound prompt: FIRE or key -6 creates the players if needed and starts the background
            // music, key -7 goes on without sound; both lead to the main menu.
            case 8: {
                Graphics gfx = g;
                GameCanvas game = this;
                gfx.setColor(14277081);
                gfx.fillRect(0, 0, 240, 320);
                if (game.soundIcon == null) {
                    game.soundIcon = GameUtils.loadImage("/sound_enable.png");
                }
                gfx.drawImage(game.soundIcon, 120, 160, 3);
                // The short-circuit means FIRE is only tested when key -6 was not pending.
                if (game.consumeKey(-6) || game.consumeKey(8)) {
                    game.setState((byte) 1);
                    game.resetTextState();
                    game.soundIcon = null;
                    if (game.dialogueMusic == null) {
                        game.dialogueMusic = new MusicPlayer("/dialogue.mid", "audio/midi", 1);
                    }
                    if (game.bgMusic == null) {
                        game.bgMusic = new MusicPlayer("/bg.mid", "audio/midi", 1);
                    }
                    soundOn = true;
                    game.bgMusic.play();
                }
                if (game.consumeKey(-7)) {
                    game.setState((byte) 1);
                    game.resetTextState();
                    game.soundIcon = null;
                    soundOn = false;
                }
                return;
            }
            // Exit prompt: key -6 asks the platform to open a page and then exits in the finally
            // block whether or not the request succeeded; key -7 exits directly.
            case 15:
	            g.setColor(0xffffff);
	            g.setClip(0,0,240,320);
	            g.fillRect(0, 0, 240, 320);
	            g.setColor(0x000000);
	            g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
	            g.drawString("是否需要下载更多", 120, 160, Graphics.HCENTER | Graphics.TOP);
	            g.drawString("示例游戏", 80, 185, 0);
	            g.drawString("是", 20, 295, Graphics.HCENTER | Graphics.TOP);
	            g.drawString("否", 220, 295, Graphics.HCENTER | Graphics.TOP);
	            if( consumeKey(-6)){
	    	        try{
	    	            midlet.platformRequest("http://wap.publisher.example/CompanyInfo.asp?ID=31&cpin=o");
	    	        }
	    	        catch(ConnectionNotFoundException ex){
	    	            ex.printStackTrace();
	    	        }
	    	        catch(Exception e2){
	    	            System.out.println("err" +e2);
	    	        }
	    	        finally{
	    	            exitGame();	
	    	        }
            	}
            	if( consumeKey(-7) ){
	    	        exitGame();      
            	}
	            return;
            case 9:
                drawStageSelect(g);
                return;
            case 10:
                drawPassStage(g);
                return;
            case 11:
                drawPauseScreen(g);
                return;
            case 12:
                drawPayScreen(g);
                return;
            case 13:
                drawPayScreen(g);
                return;
            case 14:
                drawPayScreen(g);
                return;
            default:
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sound settings: with two options UP and DOWN both toggle. Option 0 stops and drops both
     * players, option 1 recreates them and starts the background music; key -7 returns to
     * soundReturnState.
     */
    private void drawSoundMenu(Graphics g)//3 声音设置
    {
        drawScrollingBackground(g);
        drawPauseMenuFrame(g, loadLocalImage("/pause_up.png"), loadLocalImage("/pause_down.png"), loadLocalImage("/pause_mid.png"), 200, 10, 60, 0);
        int count = soundLabels.length;
        g.drawImage(loadLocalImage("/ding_" + soundOption + ".png"), 120, 80, 17);
        for (int i = 0; i < count; i++)
        {
            g.drawImage(loadLocalImage("/pause_button_" + (soundOption == i ? 1 : 0) + ".png"), 120, 160 + i * 30, 3);
            g.drawImage(loadLocalImage(soundLabels[i] + (soundOption == i ? 1 : 0) + ".png"),  120, 160 + i * 30, 3);}
        g.drawImage(loadLocalImage("/back.png"), 240, 320, 40);
        if (consumeKey(1))
        {
            soundOption = ((soundOption - 1 + count) % count);
            if (soundOption == 0)
            {
                soundOn = false;
                dialogueMusic.stop();
                bgMusic.stop();
                dialogueMusic = null;
                bgMusic = null;
            }
            if (soundOption == 1)
            {
                soundOn = true;
                if (dialogueMusic == null) {
                    dialogueMusic = new MusicPlayer("/dialogue.mid", "audio/midi", 1);
                }
                if (bgMusic == null) {
                    bgMusic = new MusicPlayer("/bg.mid", "audio/midi", 1);
                }
                bgMusic.play();
            }
        }
        if (consumeKey(6))
        {
            soundOption = ((soundOption + 1) % count);
            if (soundOption == 0)
            {
                soundOn = false;
                dialogueMusic.stop();
                bgMusic.stop();
                dialogueMusic = null;
                bgMusic = null;
            }
            if (soundOption == 1)
            {
                soundOn = true;
                if (dialogueMusic == null) {
                    dialogueMusic = new MusicPlayer("/dialogue.mid", "audio/midi", 1);
                }
                if (bgMusic == null) {
                    bgMusic = new MusicPlayer("/bg.mid", "audio/midi", 1);
                }
                bgMusic.play();
            }}
        if (consumeKey(-7)) {
            setState(soundReturnState);
        }
    }

    /**
     * Rebuilds the board saved from the pause menu: stage from slot 5 and four digits per cell
     * from slot 2, so "21000301" gives a cleared kind-0 cell at row 2, col 1 and an uncleared
     * kind-0 cell at row 0, col 3. Image paths come from comma-separated slot 3 in the same order.
     */
    private void restoreProgress()//读取存档
    {
        stageIndex = saveStore.readInt(5);
        String cellData = saveStore.readString(2);
        int length = cellData.length();
        int fields = 4;
        cellCount = length / fields;
        int[][] cellInfo = new int[cellCount][fields];
        for (int i = 0; i < cellCount; i++) {
            for (int field = 0; field < fields; field++) {
                cellInfo[i][field] = (cellData.charAt(i * fields + field) - 48);
            }
        }
        String[] tokens = GameUtils.split(saveStore.readString(3).getBytes(), ',');
        cells = new StageCell[cellCount];
        for (int i = 0; i < cellCount; i++)
        {
            if (cellInfo[i][2] == 3) {
                goalIndex = i;
            }
            cells[i] = new StageCell(cellInfo[i][0], cellInfo[i][1], cellInfo[i][2], tokens[i], i, arrowImages);
            // A stored 0 marks the cell as cleared, matching the save.
            cells[i].cleared = (cellInfo[i][3] == 0);
        }
        reachableCells = new Vector();
        for (int i = 0; i < cellCount; i++) {
            if (cells[i].kind == 0 && !cells[i].cleared) {
                reachableCells.addElement(new int[] { i });
            }
        }
        reachableCount = reachableCells.size();
    }

    /**
     * Main menu with three panels that slide horizontally. The title bobs with blinkOn, and two
     * flying sprites alternate: one crosses rightwards at 12 px a frame, then the other crosses
     * leftwards at 6 px.
     */
    private void drawMainMenu(Graphics g)//1 主菜单
    {
        drawScrollingBackground(g);
        if (blinkOn) {
            // menuBounceY changes by one every third frame, going down for 20 frames then back up.
            if (frameCount % 3 == 0) menuBounceY += 1;
        } else if (frameCount % 3 == 0) {
            menuBounceY -= 1;
        }
        // Only one flyer moves at a time; the title is drawn before the rightward flyer and after
        // the leftward one, so one passes in front of it and the other behind.
        if (flyRightPhase)// 向右飞行动画
        {
            g.drawImage(loadLocalImage("/huanlexiyou.png"), 120 + menuOffsetX, 120 + menuBounceY, 3);
            flyRightSprite.update();//主菜单动画右飞
            flyRightSprite.draw(g, flyRightX, 165, loadLocalImage(flyRightSprite.imagePath));
            flyRightX += 12;
            if (flyRightX >= 270) // 当超出屏幕右侧时重置坐标
            {
                flyRightX = -30;
                flyRightPhase = false;
            }
        } else { // 向左飞行动画
            flyLeftSprite.update();//主菜单动画左飞
            flyLeftSprite.draw(g, flyLeftX, 67, loadLocalImage(flyLeftSprite.imagePath));
            g.drawImage(loadLocalImage("/huanlexiyou.png"), 120 + menuOffsetX, 120 + menuBounceY, 3);
            flyLeftX -= 6;
            if (flyLeftX <= -30) // 当超出屏幕左侧时重置坐标
            {
                flyLeftX = 270;
                flyRightPhase = true;
            } }
        g.drawImage(loadLocalImage("/menu_item_button_1.png"), 120 + menuOffsetX, 280, 3);
        g.drawImage(loadLocalImage(menuIcons[menuSelection]), 120 + menuOffsetX, 280, 3);
        g.drawImage(loadLocalImage("/left_arrow.png"), 30 + menuOffsetX, 280, 3);
        g.drawImage(loadLocalImage("/right_arrow.png"), 210 + menuOffsetX, 280, 3);
        g.drawImage(loadLocalImage("/help_up.png"), 120 + menuOffsetX - 240, 75, 33);
        g.drawRegion(loadLocalImage("/help_up.png"), 0, 0, loadLocalImage("/help_up.png").getWidth(),
                loadLocalImage("/help_up.png").getHeight(), Sprite.TRANS_ROT180, 120 + menuOffsetX - 240, 245, 17);
        for (int i = 0; i < 17; i++) {
            g.drawImage(loadLocalImage("/help_mid.png"), 120 + menuOffsetX - 240, 75 + i * 10, 17);
        }
        g.drawImage(loadLocalImage("/help_left.png"), 50 + menuOffsetX - 240, 75, 24);
        g.drawImage(loadLocalImage("/help_right.png"), 190 + menuOffsetX - 240, 75, 20);
        Image titleImg = showingHelp ? loadLocalImage("/help_title.png") : loadLocalImage("/about_title.png");
        g.drawImage(titleImg, 120 + menuOffsetX - 240, 75, 17);
        if (menuPage == 4) {
            drawWrappedText(g, scrollText, 140, 140, 50 + menuOffsetX - 240, 105, 0, smallFont, 0, false);
            if (canPageUp) {
                g.drawImage(loadLocalImage("/help_up_arrow.png"), 120 + menuOffsetX - 240, 105, 33);
            }
            if (canPageDown) {
                g.drawImage(loadLocalImage("/help_down_arrow.png"), 120 + menuOffsetX - 240, 245, 17);
            }
        }
        g.drawImage(loadLocalImage("/back.png"), 240 + menuOffsetX - 240, 320, 40);
        drawPauseMenuFrame(g, loadLocalImage("/pause_up.png"), loadLocalImage("/pause_down.png"), loadLocalImage("/pause_mid.png"), 200, 10, 60, 240 + menuOffsetX);
        g.drawImage(loadLocalImage("/ding_" + soundOption + ".png"), 360 + menuOffsetX, 80, 17);
        for (int i = 0; i < 2; i++) {
            g.drawImage(loadLocalImage("/pause_button_" + (soundOption == i ? 1 : 0) + ".png"), 360 + menuOffsetX, 160 + i * 30, 3);
            g.drawImage(loadLocalImage(soundLabels[i] + (soundOption == i ? 1 : 0) + ".png"), 360 + menuOffsetX, 160 + i * 30, 3);
        }
        g.drawImage(loadLocalImage("/back.png"), 480 + menuOffsetX, 320, 40);
        // Slides move 30 px a frame, so 240 px takes 8 frames: menu to help/about slides in from 0
        // to 240, help/about back slides out to 0, menu to sound slides out to -240, and sound
        // back slides in to 0.
        if (slidingIn) {
            menuOffsetX += 30;
            if (menuOffsetX >= 240 && menuPage ==1) { menuOffsetX = 240; menuPage = 4; slidingIn = false; }
            if (menuOffsetX >= 0 && menuPage ==3) { menuOffsetX = 0; menuPage = 1; slidingIn = false; }
        }
        if (slidingOut) {
            menuOffsetX -= 30;
            if(menuOffsetX <= 0 && menuPage ==4){ menuOffsetX = 0; menuPage = 1; slidingOut = false;  }
            if(menuOffsetX <= -240 && menuPage ==1){ menuOffsetX = -240; menuPage = 3; slidingOut = false;}
        }
        if (menuPage == 1){
        	if (consumeKey(2)) {
        		menuSelection = ((menuSelection - 1 + menuItemCount) % menuItemCount);
        		scrollTicks += 1;
        		if (scrollTicks >= 8) scrollTicks = 0;
        	}
        	if (consumeKey(5)) {
        		menuSelection = ((menuSelection + 1) % menuItemCount);
        	}
        	if (consumeKey(8)) {
        		// The two lists differ by the continue entry at 1, so every later action sits one
        		// index higher when a save exists.
        		if (newGame) {
        			switch (menuSelection) {
        			case 0:
        				stageCleared = false;
        				// storyMode true leads to the stage story and play. False leads to the
        				// stage select that opens the step-by-step solution (state 7).
        				storyMode = true;
        				setState((byte) 9);
        				break;
        			case 1:
        				storyMode = false;
        				setState((byte) 9);
        				nextState = 9;
        				break;
        			case 2:
        				showingHelp = true;
        				slidingIn = true;
        				if (helpLines == null) {
        					helpLines = GameUtils.splitLines(GameUtils.readResource("/help"));
        				}
        				scrollText = helpLines;
        				resetTextState();
        				break;
        			case 3:
        				slidingOut = true;
        				soundOption = soundOn ? 1 : 0;
        				break;
        			case 4:
        				showingHelp = false;
        				slidingIn = true;
        				if (aboutLines == null) {
        					aboutLines = GameUtils.splitLines(GameUtils.readResource("/about"));
        				}
        				scrollText = aboutLines;
        				resetTextState();
        				break;
        			case 5:
                        // Assigned directly rather than through setState, so none of setState's
                        // per-state work runs for the exit prompt.
                        gameState = 15;
            				break;
        			}
        		}
        		else {
        			switch (menuSelection) {
        			case 0:
        				stageCleared = false;
        				storyMode = true;
        				setState((byte) 9);
        				break;
        			case 1:
        				// Continue restores the saved board, clears history and selection and
        				// starts play with a random transition.
        				restoreProgress();
        				moveHistory = new Vector();
        				lastCell = -1;
        				selectedCell = -100;
        				setState((byte) 2);
        				fadingOut = true;
        				randomChoice = GameUtils.randomInt(3);
        				resetBoard();
        				break;
        			case 2:
        				storyMode = false;
        				setState((byte) 9);
        				nextState = 9;
        				break;
        			case 3:
        				showingHelp = true;
        				slidingIn = true;
        				if (helpLines == null) {
        					helpLines = GameUtils.splitLines(GameUtils.readResource("/help"));
        				}
        				scrollText = helpLines;
        				resetTextState();
        				break;
        			case 4:
        				slidingOut = true;
        				soundOption = soundOn ? 1 : 0;
        				break;
        			case 5:
        				showingHelp = false;
        				slidingIn = true;
        				if (aboutLines == null) {
        					aboutLines = GameUtils.splitLines(GameUtils.readResource("/about"));
        				}
        				scrollText = aboutLines;
        				resetTextState();
        				break;
        			case 6:
                        gameState = 15;
        				break;
        			}
        		}
        	}
        }
        if (menuPage == 4) {
            if (consumeKey(-7)) slidingOut = true;
        }
        if (menuPage == 3){
        	if (consumeKey(1)) {
        		soundOption = ((soundOption - 1 + 2) % 2);
        		if (soundOption == 0) {
        			soundOn = false;
        			dialogueMusic.stop();
        			bgMusic.stop();
        			dialogueMusic = null;
        			bgMusic = null;
        		}
        		if (soundOption == 1) {
        			soundOn = true;
        			if (dialogueMusic == null) {
        				dialogueMusic = new MusicPlayer("/dialogue.mid", "audio/midi", 1);
        			}
        			if (bgMusic == null) {
        				bgMusic = new MusicPlayer("/bg.mid", "audio/midi", 1);
        			}
        			bgMusic.play();
        		}
        	}
        	if (consumeKey(6)) {
        		soundOption = ((soundOption + 1) % 2);
        		if (soundOption == 0) {
        			soundOn = false;
        			dialogueMusic.stop();
        			bgMusic.stop();
        			dialogueMusic = null;
        			bgMusic = null;
        		}
        		if (soundOption == 1) {
        			soundOn = true;
        			if (dialogueMusic == null) {
        				dialogueMusic = new MusicPlayer("/dialogue.mid", "audio/midi", 1);
        			}
        			if (bgMusic == null) {
        				bgMusic = new MusicPlayer("/bg.mid", "audio/midi", 1);
        			}
        			bgMusic.play();
        		}
        	}
        	if (consumeKey(-7)) {
        		slidingIn = true;
        	}
        }
    }

    /**
     * Loads the story for a stage from "/(2 * stage + suffix).d", suffix 1 after the stage is
     * cleared: stage 3 before play reads /6.d and after clearing /7.d. Lines alternate image name
     * and text, so an odd last line is dropped. Replacing imageCache releases the images of
     * earlier stories.
     */
    private void loadStory(int stage)
    {
        int suffix = stageCleared ? 1 : 0;
        String storyFile = "/" + ((stage << 1) + suffix) + ".d";
        String[] lines = GameUtils.splitLines(GameUtils.readResource(storyFile));
        storyPage = 0;
        storyPageCount = (lines.length / 2);
        storyImages = new String[storyPageCount];
        storyTexts = new String[storyPageCount][1];
        for (int i = 0; i < storyPageCount; i++)
        {
            storyImages[i] = lines[(i * 2)];
            storyTexts[i][0] = lines[(i * 2 + 1)];
        }
        imageCache = new Hashtable();
        resetTextState();
    }

    /**
     * One-line ticker: the clip shows a single line; each line holds for 20 frames, then the text
     * moves up one pixel a frame for fontHeight frames. A new layout is built whenever
     * scrollLayout is null.
     */
    private void drawScrollText(Graphics g, int leftX, int leftY, int barY, String text, Font font)//底部滚动文字条
    {
        int x = 0;
        // Background tiles are placed every 10 px from x 0 to 240.
        for (int i = 0; i < 25; i++) {
            g.drawImage(loadLocalImage("/scrol_text_bg.png"), x + i * 10, barY, 20);
        }
        g.setColor(16777215);
        g.setFont(font);
        if (scrollLayout == null)
        {
            scrollLayout = layoutText(text, 240, font);
            scrollY = barY + 5 + fontHeight;
            scrollTick = 0;
            scrollUp = false;
            scrollPause = 20;
            scrollLine = 0;
        }
        if (scrollUp) {
            scrollTick += 1;
            scrollY -= 1;
            if (scrollTick >= fontHeight) {
                scrollUp = false;
                scrollTick = 0;
                scrollLine += 1;
            }
        } else {
            scrollPause--;
            if (scrollPause <= 0)
            {
                scrollUp = true;
                scrollPause = 20;
                // After the last line has scrolled away the text returns to its first line and
                // holds again.
                if (scrollLine > scrollLayout.info[0])
                {
                    scrollY = (barY + 5 + fontHeight);
                    scrollLine = 0;
                    scrollUp = false;
                }
            }
        }
        g.setClip(0, barY + 5, 240, fontHeight);
        for (int i = 0; i < scrollLayout.info[0]; i++) {
            g.drawString(scrollLayout.lines[i], x, scrollY + i * fontHeight, 20);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Stage map: scrolls to keep the chosen stage near the centre, marks unlocked stages, and
     * picks a stage with LEFT and RIGHT. FIRE on an unlocked stage starts its story in story mode,
     * or its solution replay otherwise.
     */
    private void drawStageSelect(Graphics g)//9 选关
    {
        focusX = stageMapPositions[stageIndex][0];
        Image mapImage = loadLocalImage("/stage_map.png");
        int mapWidth = mapImage.getWidth();

        // Centres the focus when 120 px fit on both sides; otherwise the map is pinned to an edge.
        // For a map 800 wide, stage 0 at x 688 has 112 px to its right, so the offset is -560 and
        // it is drawn at 128.
        if ((focusX >= 120) && (mapWidth - focusX >= 120)) {
            mapOffsetX = -(focusX - 120);
            canScrollLeft = true;
            canScrollRight = true;
        }
        else if(focusX < 120){
            mapOffsetX = 0;
            canScrollLeft = false;
            canScrollRight = true;
        }
        else if (mapWidth - focusX < 120){
            mapOffsetX = -(mapWidth - 240);
            canScrollLeft = true;
            canScrollRight = false; }
        g.drawImage(mapImage, mapOffsetX, 0, 20);
        // Story mode unlocks one stage past the best one cleared, solution mode only up to it,
        // both capped at index 17: bestStage 4 unlocks 0..5 or 0..4.
        int lastUnlockedStage = bestStage >= 17 ? 17 : (storyMode ? bestStage + 1 : bestStage);
        for (int i = 0; i <= lastUnlockedStage; i++) {
            g.drawImage(loadLocalImage("/red_point.png"), stageMapPositions[i][0] + mapOffsetX, stageMapPositions[i][1], 20);
        }

        if (blinkFast) {
            focusBob += 1;
        } else {
            focusBob -= 1;
        }
        g.drawImage(loadLocalImage("/focus.png"), stageMapPositions[stageIndex][0] + 2 + mapOffsetX,
        		stageMapPositions[stageIndex][1] - 15 + focusBob, 20);
        if (stageIndex > lastUnlockedStage) {
            g.drawImage(loadLocalImage("/locked.png"), stageMapPositions[stageIndex][0] + mapOffsetX, stageMapPositions[stageIndex][1] + 18, 20);
        }
        g.drawImage(loadLocalImage("/select_stage_button.png"), 120, 0, 17);
        g.drawImage(loadLocalImage("/stage_name_" + stageIndex + ".png"), 120, 3,17);
        g.drawImage(loadLocalImage("/back.png"), 240, 320, 40);
        if (canScrollLeft) {
            g.drawImage(loadLocalImage("/left_arrow.png"), 0, 160, 6);
        }
        if (canScrollRight) {
            g.drawImage(loadLocalImage("/right_arrow.png"), 240, 160, 10);
        }
        drawScrollText(g, 240, 0, 250, storyMode ? stageInfos[stageIndex] : scrollTexts[0], smallFont);
        // LEFT raises the index because higher stages lie further left on the map.
        if (consumeKey(2)) {
            stageIndex += 1;
            if (stageIndex >= stageMapPositions.length - 1) {
                stageIndex = (stageMapPositions.length - 1);
            }
            if (storyMode) {
                // A new stage needs its own info text laid out again.
                scrollLayout = null;
            }
        }
        if (consumeKey(5)) {
            stageIndex -= 1;
            if (stageIndex <= 0) {
                stageIndex = 0;
            }
            if (storyMode) {
                scrollLayout = null;
            }
        }
        if (consumeKey(-7)) {
            setState((byte) 1);
        }
        if ((consumeKey(8)) && (stageIndex <= lastUnlockedStage))
        {
            if (storyMode) {
                // Stage index 1 needs a completed stage purchase (payCount above 0) before its
                // story opens.
                if (stageIndex == 1)
                {
                    if (payCount <= 0)
                    {
                        payMode = true;
                        if (askPayText == null) {
                            askPayText = GameUtils.splitLines(GameUtils.readResource("/ask_pay"));
                        }
                        setState((byte) 12);
                        resetTextState();
                    }
                    else
                    {
                        setState((byte) 6);
                        loadStory(stageIndex);
                        resetTextState();
                    }
                }
                else
                {
                    setState((byte) 6);
                    loadStory(stageIndex);
                    resetTextState();
                }
            }
            else {
                // Solution mode loads the steps and layout and returns to this map afterwards,
                // nextState having been set to 9 from the menu.
                loadTriggers(stageIndex);
                loadStageData();
                resetBoard();
                setState((byte) 7);
            }
        }
    }

    /**
     * Shown after a stage and its story: option 0 replays the solution and returns here, option 1
     * continues to the next stage. On the last stage, 17, only option 0 is drawn and the selection
     * stays 0.
     */
    private void drawPassStage(Graphics g)//10 过关
    {
        drawScrollingBackground(g);
        int count = passMenuLabels.length;
        passStageSprite.update();
        passStageSprite.draw(g, 120, 100, loadSharedImage(passStageSprite.imagePath));
        // hasLooped moves the pass sprite from its intro state to its second state once.
        if ((passStageSprite.getState() == 0) && (passStageSprite.hasLooped())) {
            passStageSprite.setState(1);
        }
        for (int i = 0; i < count; i++)
        {
            if (i == 1)
            {
                if (stageIndex < 17)
                {
                    g.drawImage(loadLocalImage("/menu_item_button_" + (passMenuSelection == i ? 1 : 0) + ".png"), 120, 220 + i * 40, 3);
                    g.drawImage(loadLocalImage(passMenuLabels[i] + (passMenuSelection == i ? 1 : 0) + ".png"), 120, 220 + i * 40 - 1, 3);
                }
            }
            else {
                g.drawImage(loadLocalImage("/menu_item_button_" + (passMenuSelection == i ? 1 : 0) + ".png"), 120, 220 + i * 40, 3);
                g.drawImage(loadLocalImage(passMenuLabels[i] + (passMenuSelection == i ? 1 : 0) + ".png"), 120, 220 + i * 40 - 1, 3);
            }
        }
        g.drawImage(loadLocalImage("/back.png"), 240, 320, 40);
        if (consumeKey(1)) {
            passMenuSelection = (stageIndex < 17 ? (passMenuSelection - 1 + count) % count : 0);
        }
        if (consumeKey(6)) {
            passMenuSelection = (stageIndex < 17 ? (passMenuSelection + 1 + count) % count : 0);
        }
        if (consumeKey(8))
        {
            if ((passMenuSelection == 1) && (stageIndex < 17))
            {
                stageIndex += 1;
                if (stageIndex >= 17) stageIndex = 17;
                stageCleared = false;
                // Continuing into stage index 1 goes through the same purchase gate as on the map.
                if (stageIndex == 1)
                {
                    if (payCount <= 0)
                    {
                        payMode = true;
                        setState((byte) 12);
                        if (askPayText == null) {
                            askPayText = GameUtils.splitLines(GameUtils.readResource("/ask_pay"));
                        }
                    }
                    else
                    {
                        setState((byte) 6);
                        loadStory(stageIndex);
                        resetTextState();
                    }
                }
                else
                {
                    setState((byte) 6);
                    loadStory(stageIndex);
                    resetTextState();
                }
            }
            if (passMenuSelection == 0)
            {
                stageCleared = false;
                loadTriggers(stageIndex);
                loadStageData();
                resetBoard();
                setState((byte) 7);
                nextState = 10;
            }}
        if (consumeKey(-7)) {
            setState((byte) 1);
        }
    }

    /**
     * Every change drops the per-screen image cache and asks for garbage collection, resets
     * menuAction and the ticker, then prepares what the new state needs.
     */
    private void setState(byte newState)
    {
        gameState = newState;
        
        localImageCache = null;
        System.gc();
     
        menuAction = -1;
        scrollLayout = null;
        if (newState == 11) {
            pauseSelection = 0;
        }
        // The map needs the stage infos and ticker texts, loaded on first entry and then kept.
        if (newState == 9)
        {
            if (stageInfos == null) {
                stageInfos = GameUtils.splitLines(GameUtils.readResource("/stage_infos"));
            }
            if (scrollTexts == null) {
                scrollTexts = GameUtils.splitLines(GameUtils.readResource("/scrol_text"));
            }
        }
        // Entering the menu re-reads slots 1 and 5, so a save made in the pause menu adds the
        // continue entry on return.
        if (newState == 1)
        {
            bestStage = saveStore.readInt(1);
            if (saveStore.readInt(5) == -1) {
                newGame = true;
            }
            else {
                newGame = false;
            }
            if (newGame) {
                menuIcons = new String[] { "/new_game.png", "/best_way.png", "/help.png", "/setting.png", "/about.png", "/exit.png" };
            } else {
                menuIcons = new String[] { "/new_game.png", "/continue.png", "/best_way.png", "/help.png", "/setting.png", "/about.png", "/exit.png" };
            }
            menuItemCount = menuIcons.length;
            menuPage = 1;
        }
        // Stories switch from background to dialogue music.
        if (newState == 6) {
            if (bgMusic != null) {
                bgMusic.stop();
            }
            if (dialogueMusic != null) {
                dialogueMusic.play();
            }
        }
        if (newState == 3)
        {
            soundOption = soundOn ? 1 : 0;
        }
        // The pass screen restarts its sprite and preselects next stage, or the solution option on
        // the last stage.
        if (newState == 10)
        {
            if (passStageSprite == null) {
                passStageSprite = new AnimatedSprite("pass_stage", "/pass_stage.png");
            }
            passStageSprite.setState(0);
            if (stageIndex < 17) {
                passMenuSelection = 1;
            } else {
                passMenuSelection = 0;
            }
        }
        if ((newState == 2) && (scrollTexts == null)) {
            scrollTexts = GameUtils.splitLines(GameUtils.readResource("/scrol_text"));
        }
    }

    /**
     * On return to the screen, the music for the current state resumes when sound is on.
     */
    public final void showNotify()
    {
        if (soundOn)
        {
            if (gameState == 6)
            {
                if (dialogueMusic != null) {
                    dialogueMusic.play();
                }
            }
            else if (bgMusic != null) {
                bgMusic.play();
            }
        }
        // A game in progress comes back on the pause menu.
        if (gameState == 2) {
            setState((byte) 11);
        }
    }

    /**
     * Music is stopped only when sound is on, matching showNotify, which resumes it only then.
     */
    public final void hideNotify()
    {
        if (soundOn)
        {
            if (dialogueMusic != null) {
                dialogueMusic.stop();
            }
            if (bgMusic != null) {
                bgMusic.stop();
            }
        }
    }

    /**
     * Stores one pending key; a new press replaces any that was not yet consumed.
     */
    protected final void keyPressed(int keyCode)
    {
        int action = super.getGameAction(keyCode);
        if (action == 0)
        {
            lastKey = keyCode;
        }
        else
        {
            lastKey = action;
        }
    }

    protected final void keyReleased(int keyCode) {
        super.getGameAction(keyCode);
    }

    /**
     * Returns true once per press: a match is cleared to -1000 so later checks in the same frame
     * and the next frames do not see it again. A key that no check takes stays pending until the
     * next press.
     */
    private boolean consumeKey(int keyCode)
    {
        boolean result = lastKey == keyCode;
        if (result) lastKey = -1000;
        return result;
    }

    protected final void keyRepeated(int keyCode) {}

    /**
     * Repaints synchronously and then waits the rest of a 50 ms slot, or yields when the frame
     * took longer. The loop ends when stopThread or a new startThread changes gameThread.
     */
    public final void run()
    {
        Thread currentThread = Thread.currentThread();
        while (currentThread == gameThread)
        {
            try
            {
                lastFrameTime = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - lastFrameTime;
                if (elapsed < 50L) {
                    synchronized (this)
                    {
                        wait(50L - elapsed);
                    }
                }
                else {
                    Thread.yield();
                }
            }
            catch (Exception e) {}
        }
    }

    public final synchronized void stopThread()
    {
        gameThread = null;
    }

    /**
     * A new thread replaces the field, so a loop already running sees the change and ends.
     */
    public final synchronized void startThread()
    {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Needs cells loaded: it selects and highlights cell 0 and clears history, move count and
     * every animation flag for a fresh start.
     */
    private void resetBoard()//进行游戏初始化
    {
        moveHistory = new Vector();
        moveCount = 0;
        lastCell = -1;
        selectedCell = 0;
        cells[selectedCell].selected = true;
        doneShown = false;
        throwing = false;
        flashed = false;
        showingStory = false;
        Board.clearSelection();
    }

    /**
     * Pops the newest record and puts its cell back at the stored square, restoring triggerIndex
     * too. Afterwards nothing is selected and lastCell is -1, so the next move of any cell starts
     * a new record.
     */
    private void undoMove()
    {
        if (moveHistory == null) return;
        int size = moveHistory.size();
        if (size == 0) return;
        MoveRecord record = (MoveRecord)moveHistory.elementAt(size - 1);
        selectedCell = record.cell;
        resetCellHighlights();
        cells[selectedCell].selected = true;
        triggerIndex = record.trigger;
        cells[selectedCell].row = record.row;
        cells[selectedCell].col = record.col;
        moveHistory.removeElementAt(size - 1);
        moveCount -= 1;
        resetCellHighlights();
        selectedCell = -100;
        lastCell = -1;
    }

    /**
     * Splits text into lines no wider than maxWidth by growing a substring one character at a time
     * and cutting just before it overflows. The info array is {line count, 0}; text that already
     * fits comes back as one line.
     */
    private static TextLayout layoutText(String text, int maxWidth, Font font)
    {
        Vector lines = new Vector();
        int lineOffset = 0;
        int i = 0;
        int stringLength = text.length();
        int fullWidth = font.stringWidth(text);
        if (fullWidth <= maxWidth)
        {
            return new TextLayout(new String[] { text }, new int[] { 1, 0 });
        }
        while (lineOffset + i < stringLength)
        {
            i++;
            int width = font.stringWidth(text.substring(lineOffset, lineOffset + i));
            if (width > maxWidth)
            {
                i--;
                lines.addElement(text.substring(lineOffset, lineOffset + i));
                lineOffset += i;
                i = 0;
            }
        }
        if (i > 0) {
            lines.addElement(text.substring(lineOffset));
        }
        String[] lineArray = new String[lines.size()];
        for (int j = 0; j < lineArray.length; j++) {
            lineArray[j] = ((String)lines.elementAt(j));
        }
        return new TextLayout(lineArray, new int[] { lineArray.length, 0 });
    }

    /**
     * Clearing wrappedLines makes the next drawWrappedText lay out its text again and start at
     * page 0.
     */
    private void resetTextState()
    {
        textScroll = 0;
        wrappedLines = null;
        wrappedLineInfo = null;
        textScrollable = false;
        linesPerPage = 0;
        pageCount = 0;
        textPage = 0;
    }

    private void drawWrappedText(Graphics g, String[] lines, int clipWidth, int clipHeight, int clipX, int clipY, int y, Font font, int textColor, boolean flagUnused)//自动换行并可翻页的文字
    {
        int lineHeight = font.getHeight();
        if (wrappedLines == null)
        {
            TextLayout[] layouts = new TextLayout[lines.length];
            int totalLines = 0;
            int maxWidthResult = 0;
            for (int i = 0; i < lines.length; i++)
            {
                layouts[i] = layoutText(lines[i], clipWidth, font);
                totalLines += layouts[i].info[0];
                maxWidthResult = layouts[i].info[1];
            }
            String[] allLines = new String[totalLines];
            int allLinesIndex = 0;
            for (int i = 0; i < layouts.length; i++) {
                for (int j = 0; j < layouts[i].info[0]; j++)
                {
                    allLines[(allLinesIndex++)] = layouts[i].lines[j];
                }
            }
            TextLayout combinedLayout = new TextLayout(allLines, new int[] { totalLines, maxWidthResult });
            wrappedLines = combinedLayout.lines;
            wrappedLineInfo = combinedLayout.info;
            textScroll = 0;
            linesPerPage = (clipHeight / lineHeight);
            // When all lines fit there is no paging and both arrows are off.
            if (linesPerPage >= wrappedLineInfo[0])
            {
                textScrollable = false;
                canPageUp = false;
                canPageDown = false;
            }
            else
            {
                textScrollable = true;
                canPageUp = false;
                canPageDown = true;
            }
            if (textScrollable)
            {
                // The page count is the line count over lines per page, rounded up: 14 lines at 6
                // per page give 2 remainder 2, so 3 pages.
                int quotient = wrappedLineInfo[0] / linesPerPage;
                int remainder = wrappedLineInfo[0] % linesPerPage;
                if (remainder == 0)
                {
                    pageCount = quotient;
                }
                else
                {
                    pageCount = (quotient + 1);
                }
            }
            textPage = 0;
        }
        if ((consumeKey(6)) && (textScrollable))
        {
            textPage += 1;
            // DOWN stops at the last page, so textPage stays within 0..pageCount-1.
            if (textPage >= pageCount - 1)
            {
                textPage = (pageCount - 1);
                canPageDown = false;
            }
            else {
                canPageDown = true;
            }
            if (textPage <= 0)
            {
                canPageUp = false;
            }
            else {
                canPageUp = true;
            }
            textScroll = (textPage * linesPerPage);
        }
        if ((consumeKey(1)) && (textScrollable))
        {
            textPage -= 1;
            if (textPage <= 0)
            {
                textPage = 0;
                canPageUp = false;
            }
            else {
                canPageUp = true;
            }
            if (textPage >= pageCount - 1)
            {
                canPageDown = false;
            }
            else {
                canPageDown = true;
            }
            textScroll = (textPage * linesPerPage);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(textColor);
        g.setFont(font);
        // Every line is drawn shifted up by textScroll lines, and the clip hides those outside the
        // area.
        for (int k = 0; k < wrappedLineInfo[0]; k++) {
            g.drawString(wrappedLines[k], clipX + wrappedLineInfo[1],
                    clipY + lineHeight * k - textScroll * lineHeight, 20);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Covers the screen with black strips that shrink one pixel per frame: 15 columns 16 wide in
     * mode 0, 15 rows 21 high in mode 1, and a 15 by 15 grid of 21 px squares in mode 2. The
     * effect ends, clearing fadingOut, when the tick reaches the strip size, after about 16 or 21
     * frames.
     */
    private void drawTransition(Graphics g, int mode, boolean flagUnused)//转场效果
    {
        switch(mode){
        case 0:
            int colWidth = 240 / transitionStrips;
            for (int i = 0; i < transitionStrips; i++) {
                g.setColor(0);
                g.fillRect(colWidth * i, 0, colWidth - transitionTick, 320);
            }
            if (transitionTick >= colWidth) {
                fadingOut = false;
                transitionTick = 0;
            }
            break;
        case 1:
            int rowHeight = 320 / transitionStrips;
            for (int i = 0; i < transitionStrips; i++) {
                g.setColor(0);
                g.fillRect(0, rowHeight * i, 240, rowHeight - transitionTick);
            }
            if (transitionTick >= rowHeight) {
                transitionTick = 0;
                fadingOut = false;
            }
            break;
        case 2:
            int cellSize = Math.max(320, 240) / transitionStrips;
            for (int col = 0; col < transitionStrips; col++) {
                for (int row = 0; row < transitionStrips; row++) {
                    g.setColor(0);
                    g.fillRect(col * cellSize, row * cellSize,cellSize - transitionTick, cellSize - transitionTick);
                }
            }
            if (transitionTick >= cellSize) {
                transitionTick = 0;
                fadingOut = false;
            }
            break;
        default:
            break;
        }
        transitionTick += 1;
    }
}
