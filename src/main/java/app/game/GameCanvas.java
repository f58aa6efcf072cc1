package app.game;

import ui.Display2;
import ui.Screen;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Screen {

    //start level, the first falling block level
    private final static int firstLevel = 1;

    //base delay between the blocks fall
    private final static int baseDelay = 1;

    //spacing between square blocks
    private final static int spacing = 10;

    //base value for the delay between frames
    final static int defaultSpeed = 10;

    //y coord moving step
    final static int digitStep = 5;

    //size of a falling block, width and height
    //note, that all falling blocks have the same size
    final static int blockSize = 4;
    final static int blockHeight = 4;
    final static int blockWidth = 4;
    final static int blockDepth = 4;

    //number of pixels the plane moves down per step
    private static int speedStep = 2;

    //number of frames step
    private int framesPerStep = 4;

    //maximum number of grid columns
    private final static int maxColumns = 20;

    //maximum number of rows fall blocks can drop in
    private final static int maxRows = 12;

    //space between digits
    final static int charSpacing = 5;

    //top bar text indent
    final static int hudPadding = 5;

    public final static int STATE_READY = 1;

    //This field controls animation speed. "Wait" time in ms after animation frame
    static int frameDelay = 15;

    private Bomber bomber;

    /** Cache that holds the digits for the score. */
    private int[] scoreDigits = new int[6];

    /** Score that the scoreDigits array holds the decomposition for. */
    private int lastShownScore = -1;

    int score = -1;

    int bonusCountdown = -1;

    //bonus countdown value calculator
    private int bonusRate = STATE_READY;

    //Bonus quantity, awarded for completing the level
    private int bonusPoints = -1;

    //text shown between the levels
    private String bonusText = null;

    //number of digits in score
    private int digitCount = 0;

    //random number generator, used when shuffling
    private Random random;

    //bool flag that tells us, when the game is active
    private boolean running = false;

    //helper flag that tells us, if we should paint the 
    //whole canvas area
    boolean needsRedraw = false;

    //current level
    int level = firstLevel;

    //the moving plane
    GameSprite plane;

    //number of drops have done
    private int dropCount;

    //number of frames
    private int frameCounter = 0;

    int towerStartCol = -1;
    
    int towerEndCol = -1;

    //the bomb that falls
    private GameSprite bomb;

    //true, if the bomb is dropped
    private boolean bombDropped = false;

    //the temporarily landed bomb; used only to "erase" the landed bomb from the 
    //canvas; it has no implementation functionality
    private GameSprite landedBomb;

    //the object, used for synchronization
    Object lock = new Object();

    //ticker, thread driving sprite movements
    private Ticker animator;

    //screen offset X
    private int offsetX = 0;

    //screen offset y
    private int offsetY = 0;

    //left position for bombs and plane
    private int leftEdge;

    //right position for bombs
    private int rightEdge;

    //bottom hight of hud area 
    private int hudHeight;

    //falling blocks' stop position
    private int bottomEdge;

    //current y position of the plane
    private int baseY;

    //position where playfield starts
    private int topY;

    //left position of all falling boxes-blocks
    private int gridLeft;

    //number of columns in _grid_
    private int gridCols;

    //maximum number of lines (rows)
    private int gridRows;

    //number of blocks in each column
    private int[] columnHeights;

    //game grid (playfield area)
    private int[][] grid;

    private final static int STATE_PLAYING = 1;
    private final static int STATE_OVER = 2;

    //number of rows in playfield
    private int rowCount;

    //number of columns in grid
    private int colCount;

    //number of blocks left in the grid
    int filledCells;

    //number of blocks at the start of the level
    int totalFilled;

    //hit column
    int hitCol = -1;

    //hit row
    int hitRow = -1;

    //Y position to use to find out the hit
    int hitY = -1;

    //>-1 will draw blinking cross at given coordinates
    int flashTicks = -1;

    //frames left for the intro blinking
    int introTicks = 10;

    //speed of the explosive FX
    final static int fxSpeed = 5;

    //pause flag
    boolean paused = false;

    //graphics object
    Graphics graphics;

    //low-end device specific framerate calculation flags
    int sampledFrames = 0;

    boolean limitedDevice = false;

    int delaySum = 0;

    int delaySamples = 0;

    long frameTime = 0;

    /* Constructor: stores the owning MIDlet.
     */
    public GameCanvas(Display2 parent, String name, Bomber bomber) {
        super(parent, name);
        this.bomber = bomber;
    }

    void initGame(int startLevel, int startScore) {
        //we use slightly different timing algo on the performance-limited phones
        //note, that direct cpu speed comparing is not possible
        String platform = System.getProperty("microedition.platform");
        // A null platform becomes empty, so the startsWith checks simply fail.
        if (platform == null) {
            platform = "";
        }

        if (platform.toLowerCase().startsWith("nokia6310i")//will catch both: with or w/o capitals
                || platform.startsWith("Nokia6310i")) //redundant test :)
        {
            frameDelay = defaultSpeed * 3;

            //disable FPS estimation
            Bomber.estimatedDelay = frameDelay;
            limitedDevice = true;

        //**** test for limited performance device
        } else if (platform.toLowerCase().startsWith("j2me")
                || platform.toLowerCase().startsWith("nokia3410")
                || platform.startsWith("Nokia3410")) {
            frameDelay = defaultSpeed + defaultSpeed / 2;

            //disable FPS estimation
            Bomber.estimatedDelay = frameDelay;
            limitedDevice = true;

        } else if (Bomber.estimatedDelay != -1) { //load persistant entry for the device
            frameDelay = Bomber.estimatedDelay;

        } //framerate not yet estimated
        else {
            // 31 ms is only the starting guess; Ticker adjusts it during the first frames.
            frameDelay = defaultSpeed * 3 + 1;
        }

        //start ticker
        animator = new Ticker(this);
        // On a fresh canvas running is still false, so the thread only sleeps until startLevel. It
        // starts before the sprites below exist.
        animator.start();

        //if any level was loaded
        if (startLevel > 1
                && startLevel < 30
                && startScore > 0) {
            level = startLevel;
            score = startScore;

            bomber.allowEnd = false;
        } else {
            //start from the first level
            level = firstLevel;
            score = 0;
        }

        //initialise visibles & sprites
        initView();

        //measure screen bounds, edges and so on
        leftEdge = 1;

        rightEdge = getView().getWidth() - 1;

        hudHeight = 10;

        bottomEdge = getView().getHeight() - 1;

        //define number of rows in _grid_ and check out the 
        //limits
        gridRows = ((bottomEdge - hudHeight - hudPadding) / blockSize);
        // Example: a 128 by 128 screen gives bottomEdge 127 and (127 - 10 - 5) / 4 = 28 rows,
        // capped at 12. topY is then 127 - 5 - 48 = 74.
        if (gridRows > maxRows) {
            gridRows = maxRows;
        }

        //drawn lines start here
        topY = bottomEdge - hudPadding - blockSize * gridRows;

        // startLevel overwrites this before play. speedStep is static, so here it holds whatever
        // the previous game left.
        baseY = topY + (level - 1) * speedStep;

        //falling items
        bomb = new GameSprite(GameSprite.TYPE_BOMB, blockSize, blockSize);
        plane = new GameSprite(GameSprite.TYPE_PLANE, 10, 5);

        //define hit area for plane
        plane.speed = 1;
        plane.setHitArea(0, hudHeight, rightEdge - plane.width + 2, bottomEdge - plane.height);

        //set initial position
        plane.setPreviousPosition(0 - plane.width, baseY);
        plane.moveTo(0 - plane.width, baseY, 1, false);

        //adjust left
        gridCols = (rightEdge - leftEdge - blockSize) / blockSize;
        if (gridCols > maxColumns) {
            gridCols = maxColumns;
        }
        // Centers the grid. On the same screen, (127 - 1 - 4) / 4 = 30 columns, capped at 20, and
        // gridLeft = (126 - 80) / 2 + 1 = 24.
        gridLeft = (rightEdge - leftEdge - gridCols * blockSize) / 2 + leftEdge;

        //create game rand gen
        if (random == null) {
            // Seeded once per canvas; later initGame calls keep the same generator.
            random = new Random();
            random.setSeed(System.currentTimeMillis());
        }
    }

    //starts movement of the falling objects
    private void dropBomb() {
        synchronized (lock) {
            // Only one bomb can be in the air, and none while the landed bomb still waits for
            // its erasing paint.
            if (bombDropped == false
                    && landedBomb == null
                    && plane.isInside()) {
                //center the bomb
                int dropx = plane.x + 3;
                int dropy = plane.y + 5;

                //find x inside _grid_
                int col = (dropx - offsetX - gridLeft) / blockSize;
                //align by grid
                dropx = col * blockSize + offsetX + gridLeft;

                //dropping sample boxes
                dropCount++;

                bomb.type = GameSprite.TYPE_BOMB;

                //prepare and drop the box
                bombDropped = true;
                bomb.speed = 1;

                //set hit area for the bomb here
                bomb.setHitArea(0, hudHeight, rightEdge - bomb.width, bottomEdge);

                //set previous positions (for back draw)
                bomb.setPreviousPosition(dropx, dropy);

                bomb.moveTo(dropx, dropy, 3, false);
                repaintSprite(bomb);

                //find hit cell
                hitCol = -1;
                hitRow = -1;
                if (col >= 0 && col < gridCols) {
                    // Scans from the top row down. Since columns are filled bottom-up without
                    // gaps, the first 1 is the column's top block. hitY is that cell's top edge;
                    // for example, bottomEdge 127 and r 2 give 115.
                    for (int r = rowCount - 1; r >= 0; r--) {
                        if (grid[r][col] == 1) {
                            hitCol = col;
                            hitRow = r;
                            hitY = bottomEdge - (r + 1) * blockSize;

                            break;
                        }
                    }
                }
            }
        }
    }

    //get a sample level bar grid
    private void layoutGrid(int rows, int drops) {
        synchronized (lock) {
            //init
            columnHeights = new int[gridCols];

            //first items, to make sure, that every column has at least one box
            int count = 0;
            for (int i = 0; i < columnHeights.length; i++) {
                columnHeights[i] = 0;
            }
            for (int i = 0; i < columnHeights.length; i++) {
                //number of boxes in this col
                int boxes = rows;
                if (drops - count < boxes) {
                    boxes = drops - count;
                }
                //create column of random height
                int colheight = randomInt(boxes);
                columnHeights[i] = colheight;

                //count blocks on first row
                count += colheight;

                //check block count value first. We do need a workaround, when
                //number of drops is lower than number of columns
                if (count >= drops) {
                    break;
                }
            }
            while (count < drops) {
                //we are lacking something on grid, just fill
                //columns randomly with leftover blocks
                int r = randomInt(columnHeights.length - 1);
                //check the row value first
                if (columnHeights[r] < rows) {
                    columnHeights[r]++;
                    count++;
                }
            }

            //random swap columns
            for (int i = 0; i < columnHeights.length; i++) {
                // randomInt(length) - 1 is always 0 to length-1, so both indexes are already in
                // range here.
                int r1 = randomInt(columnHeights.length) - 1;
                int r2 = randomInt(columnHeights.length) - 1;
                if (r1 < 0 || r1 >= columnHeights.length) {
                    continue;
                }
                if (r2 < 0 || r2 >= columnHeights.length) {
                    continue;
                }
                int kk = columnHeights[r2];
                columnHeights[r2] = columnHeights[r1];
                columnHeights[r1] = kk;
            }

            //they are always flat 2-dimensional arrays.
            //this means that all rows in the array have the same length,
            //and cols as well
            grid = null;
            rowCount = rows;

            colCount = columnHeights.length;

            // Row 0 is the bottom line of the playfield, since paint draws row i at bottomEdge -
            // (i + 1) * blockSize. Cell value 1 is a block; 2 is empty or already destroyed.
            grid = new int[rowCount][];

            //fill with 2 first
            for (int i = 0; i < rowCount; i++) {
                grid[i] = new int[colCount];
                for (int j = 0; j < colCount; j++) {
                    grid[i][j] = 2;
                }
            }

            //number of blocks in the grid
            filledCells = 0;

            //set filled cells
            //fill by column height
            for (int i = 0; i < columnHeights.length; i++) {
                if (columnHeights[i] > 0) {
                    for (int j = 0; j < columnHeights[i]; j++) {
                        // Blocks fill each column from row 0 upward with no gaps. The hit search
                        // in dropBomb relies on this to find the topmost block.
                        grid[j][i] = 1;
                        filledCells++;
                    }
                }
            }

            //for future bonus calculation
            totalFilled = filledCells;
        }
    }

    //draw sample level
    private void startLevel() {
        // -1 means no bonus is being counted, which paint needs before it shows the playfield.
        bonusCountdown = -1;

        //show "Go!" on the new level
        introTicks = 80;
        paused = false;

        //activate
        running = true;

        //refresh everything
        needsRedraw = true;

        //reset number of frames to skip
        frameCounter = 0;

        //number of bombs dropped
        dropCount = 0;
        int startpos = (level - 1) * speedStep;

        // Levels 9 and up raise the shared static speedStep to 4, so it must be put back to 2
        // before the switch reads it for levelOffset.
        speedStep = 2;

        //check for specific differencies
        int rows;
        int drops;
        int levelOffset;
        // Drops example with 20 columns: level 1 places 40 of 80 cells, level 4 places 56, level
        // 10 places 70, and level 18 on places 119 of 140.
        switch (level) {
            case 1:
                rows = 4;
                drops = gridCols * rows / 2;
                framesPerStep = 2;
                levelOffset = speedStep;
                break;
            case 2:
                rows = 5;
                drops = gridCols * rows / 2;
                framesPerStep = 2;
                levelOffset = 2 * speedStep;
                break;
            case 3:
                rows = 6;
                drops = gridCols * rows / 2;
                framesPerStep = 2;
                levelOffset = 3 * speedStep;
                break;
            case 4:
                rows = 7;
                drops = gridCols * rows * 4 / 10;
                framesPerStep = 2;
                levelOffset = 4 * speedStep;
                break;
            case 5:
                rows = 7;
                levelOffset = 6 * speedStep;
                drops = gridCols * rows * 4 / 10;
                framesPerStep = 1;
                break;
            case 6:
                rows = 7;
                levelOffset = 7 * speedStep;
                drops = gridCols * rows * 5 / 10;
                framesPerStep = 1;
                break;
            case 7:
                rows = 7;
                drops = gridCols * rows * 5 / 10;
                framesPerStep = 1;
                levelOffset = 8 * speedStep;
                break;
            case 8:
                rows = 7;
                drops = gridCols * rows * 5 / 10;
                framesPerStep = 1;
                levelOffset = 8 * speedStep + 2;
                break;
            case 9:
                rows = 7;
                // levelOffset is read while speedStep is still 2, so level 9 starts 16 pixels
                // down. Moving the speedStep = 4 line above it would double that.
                levelOffset = 8 * speedStep;
                drops = gridCols * rows * 5 / 10;
                framesPerStep = 1;
                speedStep = 4;
                break;
            default:
                rows = 7;
                if (level < 12) {
                    // Here too speedStep is still 2 from the reset above, giving offsets of 16
                    // below level 12 and 20 from level 12 on. Only the later descent uses 4.
                    levelOffset = 8 * speedStep;
                } else {
                    levelOffset = 9 * speedStep + 2;
                }
                if (level < 18) {
                    // Multiplication comes before division, so the fraction is not truncated to 0.
                    // Level 10 fills half of the 7-row area, and each further level adds one
                    // twentieth.
                    drops = gridCols * rows * level / 20;
                } else {
                    drops = gridCols * rows * 17 / 20;
                }
                framesPerStep = 1;
                speedStep = 4;
                break;
        }

        //call grid layout method
        layoutGrid(rows, drops);

        //set new level position
        baseY = topY + levelOffset;

        //spawn the plane
        plane.setPreviousPosition(0 - plane.width, baseY);
        plane.moveTo(0 - plane.width, baseY, 1, false);

        //draw actually
        repaintAll();
    }

    //compute the bonus for the completed level
    private void computeBonus() {
        bomber.allowEnd = true;

        //accuracy estimation: points per missed(or extra) drops
        bonusPoints = 100 - (dropCount - totalFilled) * 3;
        if (bonusPoints > 0) {
            //extra points for a perfect level
            if (bonusPoints == 100) {
                bonusPoints += 50;
            }

            //some text
            bonusText = "Bonus: ";
        } else {
            bonusText = "Bonus: ";
            bonusPoints = 0;
        }

        //set initial rate
        if (bonusPoints >= 0
                && bonusPoints < 50) {
            bonusRate = 1;
        } //if rate was initially set to 2
        else if (bonusPoints >= 50
                && bonusPoints < 100) {
            bonusRate = 2;
        } else {
            //recent rate is 3
            bonusRate = 3;
        }

        //set initial bonus value
        bonusCountdown = bonusPoints;
    }

    //new level started
    private void nextLevel() {
        //forbid sprite drop
        bombDropped = false;
        landedBomb = null;

        //compute bonus
        computeBonus();
        level++;
        repaintAll();
    }

    //level completed sign
    private boolean isCleared() {
        if (filledCells <= 0) {
            return true;
        }
        return false;
    }

    //repaint code
    public void paint(int dx, int dy, Graphics g) {
        //store graphics
        graphics = g;

        // Changes to grid happen under the same lock, so a paint never sees a half-built or
        // half-updated grid.
        synchronized (lock) {
            //some switch...
            if (running == true
                    && bonusCountdown == -1) {
                if (flashTicks == -1) {
                    //clear the background first
                    //actually should be done only when level starts
                    if (needsRedraw == true) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, getView().getWidth(), getView().getHeight());
                    }

                    //check if landedBomb should be drawn
                    boolean updateLanded = false;

                    //draw what has to be drawn
                    if (bombDropped == true) {
                        bomb.draw(graphics, offsetX, offsetY);
                    }
                    if (landedBomb != null) {
                        //draw the landed bomb only if it stopped above the hit cell
                        if (landedBomb.y <= bottomEdge - (hitRow + 1) * blockSize + offsetY) {
                            landedBomb.draw(graphics, offsetX, offsetY);
                        }
                        landedBomb = null;
                        updateLanded = true;
                    }

                    //draw playfield _grid_
                    if (grid != null) {
                        //redraw
                        if (needsRedraw == true) {
                            for (int i = 0; i < rowCount; i++) {
                                for (int j = 0; j < colCount; j++) {
                                    //cell with a block
                                    if (grid[i][j] == 1) {
                                        graphics.drawImage(Bomber.sprites[1],
                                                gridLeft + j * blockSize + offsetX,
                                                bottomEdge - (i + 1) * blockSize + offsetY,
                                                Graphics.TOP | Graphics.LEFT);
                                    }//"deleted" block
                                    else if (grid[i][j] == 2) {
                                        graphics.setColor(255, 255, 255);
                                        graphics.fillRect(
                                                gridLeft + j * blockSize + offsetX,
                                                bottomEdge - (i + 1) * blockSize + offsetY,
                                                blockSize,
                                                blockSize);
                                    }
                                }
                            }
                        } //draw only one cell that has been under hit
                        else if (updateLanded == true) {
                            //We have some hit
                            if (hitCol != -1 && hitRow != -1) {
                                if (grid[hitRow][hitCol] == 1) {
                                    graphics.drawImage(Bomber.sprites[1],
                                            gridLeft + hitCol * blockSize + offsetX,
                                            bottomEdge - (hitRow + 1) * blockSize + offsetY,
                                            Graphics.TOP | Graphics.LEFT);
                                } else {
                                    //blank
                                    graphics.setColor(255, 255, 255);
                                    graphics.fillRect(
                                            gridLeft + hitCol * blockSize + offsetX,
                                            bottomEdge - (hitRow + 1) * blockSize + offsetY,
                                            blockSize,
                                            blockSize);
                                }
                            }

                            hitCol = -1;
                            hitRow = -1;
                        }
                    }
                    needsRedraw = false;

                    //draw the plane
                    plane.draw(graphics, offsetX, offsetY);
                } else {
                    //Draw simple animation; 5 frames/steps
                    //get some cross on the screen
                    flashTicks++;
                    graphics.setColor(255, 255, 255);

                    int cx = plane.x + plane.width / 2;
                    int cy = plane.y + plane.height / 2;

                    graphics.drawImage(Bomber.sprites[3],
                            cx + flashTicks + 1,
                            cy,
                            Graphics.VCENTER | Graphics.HCENTER);
                    graphics.drawImage(Bomber.sprites[3],
                            cx - flashTicks - 1,
                            cy,
                            Graphics.VCENTER | Graphics.HCENTER);
                    graphics.drawImage(Bomber.sprites[3],
                            cx,
                            cy + flashTicks + 1,
                            Graphics.VCENTER | Graphics.HCENTER);
                    graphics.drawImage(Bomber.sprites[3],
                            cx,
                            cy - flashTicks - 1,
                            Graphics.VCENTER | Graphics.HCENTER);

                    //game over, return to the parent MIDlet
                    if (flashTicks > digitStep - 1) {
                        flashTicks = -1;
                        bomber.showResult(score);
                    }
                }

                //draw score
                drawHud();
            } else {
                //show bonus window count down
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, getView().getWidth(), getView().getHeight());

                graphics.setColor(0, 0, 0);

                //show pause text
                if (bonusCountdown == -1) {
                    // bonusText stays set once any level has been completed, so "Go!" only shows
                    // before the first level.
                    if (bonusText != null) {
                        graphics.drawString(bonusText,
                                getView().getWidth() / 2,
                                hudHeight + (bottomEdge - hudHeight) / 2,
                                Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("Go!",
                                getView().getWidth() / 2,
                                hudHeight + (bottomEdge - hudHeight) / 2,
                                Graphics.TOP | Graphics.HCENTER);
                    }

                    // This screen stops Ticker's frame loop; a key press starts the level.
                    running = false;
                    bombDropped = false;
                    landedBomb = null;
                } else {
                    // Each paint moves bonusRate points from the countdown into the score, and the
                    // last step moves whatever is left. Example: 85 at rate 2 takes 42 steps of 2
                    // and one of 1.
                    if (bonusCountdown - bonusRate < 0) {
                        //add the rest of the bonus to the score
                        score += bonusCountdown;

                        bonusCountdown = 0;
                    } else {
                        //decrement bonus counter
                        bonusCountdown -= bonusRate;
                        score += bonusRate;
                    }
                    if (bonusCountdown <= 0) {
                        bonusText = "Bonus: " + bonusPoints;
                        //reset bonus counter
                        bonusCountdown = -1;
                        running = false;
                        bombDropped = false;
                        landedBomb = null;
                    } else {
                        bonusText = "Bonus: " + (bonusPoints - bonusCountdown);

                        // Keeps Ticker looping, so tick keeps requesting repaints until the
                        // countdown is drained.
                        running = true;
                    }

                    graphics.drawString(bonusText,
                            getView().getWidth() / 2,
                            hudHeight + (bottomEdge - hudHeight) / 2,
                            Graphics.TOP | Graphics.HCENTER);
                }

                //draw score
                drawHud();
            }
        }
    }

    private void repaintScore() {
        // Covers all six digit slots, however many are shown.
        repaintArea(getView().getWidth() - scoreDigits.length * charSpacing - 2,
                0,
                getView().getWidth(),
                hudHeight);
    }

    private void clearHud() {
        repaintArea(0,
                0,
                getView().getWidth(),
                hudHeight);
    }

    // Draw the skeleton structure of the window, e.g., background, border, and
    // so on.
    private void drawHud() {
        //update the digits
        if (lastShownScore != score) {
            int i, s;

            for (i = 0; i < scoreDigits.length; ++i) {
                scoreDigits[i] = -1;
            }
            s = score;
            digitCount = 0;

            // Digits fill from the right end. A score of 0 still yields one digit, because the
            // digit is stored before s is tested. Above 999999 only the last six digits are kept;
            // 1234567 shows 234567. A negative score leaves a negative digit, which drawDigit
            // draws as nothing.
            i = scoreDigits.length;
            while (--i >= 0) {
                int digit = s % 10;
                scoreDigits[i] = digit;
                s /= 10;
                ++digitCount;
                if (s <= 0) {
                    break;
                }
            }
            lastShownScore = score;

        }

        graphics.setColor(0, 0, 0);

        //draw main border
        graphics.drawRect(0, 0, getView().getWidth() - 1, getView().getHeight() - 1);

        //hud background
        graphics.fillRect(0, 0, getView().getWidth(), hudHeight);

        //draw score
        graphics.setColor(255, 255, 255);
        // Right-aligns the used digits. Three digits on a 128-wide screen start at 128 - 15 - 1 =
        // 112.
        int x = getView().getWidth() - digitCount * charSpacing - 1;
        //should only draw used digits
        int y = 2;
        for (int i = (scoreDigits.length - digitCount); i < scoreDigits.length; ++i) {
            drawDigit(scoreDigits[i], x, y);
            x += charSpacing;
        }

        //draw level
        x = 2;

        if (level < 10) {
            drawDigit(level, x, y);
        } else {
            // Only two digits are drawn. From level 100 on, m passes 9 and drawDigit draws nothing
            // for it.
            int m = level / 10;
            int n = level % 10;
            drawDigit(m, x, y);
            drawDigit(n, x + charSpacing, y);
        }

        //draw graphics that simulates blinking
        if ((introTicks > 5 && introTicks < 10)
                || (introTicks > 15 && introTicks < 20)
                || (introTicks > 25 && introTicks < 30)) {

            graphics.drawImage(
                    Bomber.sprites[4],
                    getView().getWidth() / 2,
                    (hudHeight - blockSize) / 2,
                    Graphics.TOP
                    | Graphics.HCENTER);
        }
    }

    // Draw the digit onto the canvas. Digits for the score and the
    // level are drawn on the canvas using single-pixel lines.
    private void drawDigit(int digit, int x, int y) {
        switch (digit) {
            case 0:
                drawSegment(x + 0, y + 1, x + 0, y + 4);
                drawSegment(x + 3, y + 1, x + 3, y + 4);
                drawSegment(x + 1, y + 0, x + 2, y + 0);
                drawSegment(x + 1, y + 5, x + 2, y + 5);
                break;
            case 1:
                drawSegment(x + 2, y, x + 2, y + 4);
                drawSegment(x + 1, y + 5, x + 3, y + 5);
                drawSegment(x + 1, y + 1, x + 1, y + 1);
                break;
            case 2:
                drawSegment(x + 1, y + 0, x + 2, y + 0);
                drawSegment(x + 3, y + 1, x + 3, y + 2);
                drawSegment(x + 2, y + 3, x + 0, y + 5);
                drawSegment(x + 1, y + 5, x + 3, y + 5);
                break;
            case 3:
                drawSegment(x + 1, y + 0, x + 2, y + 0);
                drawSegment(x + 3, y + 1, x + 2, y + 2);
                drawSegment(x + 3, y + 3, x + 3, y + 4);
                drawSegment(x + 0, y + 5, x + 2, y + 5);
                break;
            case 4:
                drawSegment(x + 2, y + 0, x + 2, y + 1);
                drawSegment(x + 3, y + 2, x + 3, y + 5);
                drawSegment(x + 0, y + 3, x + 2, y + 3);
                drawSegment(x + 1, y + 2, x + 1, y + 2);
                break;
            case 5:
                drawSegment(x + 0, y + 5, x + 2, y + 5);
                drawSegment(x + 3, y + 4, x + 3, y + 3);
                drawSegment(x + 2, y + 2, x + 1, y + 2);
                drawSegment(x + 1, y + 1, x + 1, y + 0);
                drawSegment(x + 2, y + 0, x + 3, y + 0);
                break;
            case 6:
                drawSegment(x + 1, y + 0, x + 3, y + 0);
                drawSegment(x + 0, y + 1, x + 0, y + 4);
                drawSegment(x + 1, y + 2, x + 2, y + 2);
                drawSegment(x + 1, y + 5, x + 2, y + 5);
                drawSegment(x + 3, y + 3, x + 3, y + 4);
                break;
            case 7:
                drawSegment(x + 0, y + 0, x + 3, y + 0);
                drawSegment(x + 3, y + 1, x + 3, y + 1);
                drawSegment(x + 2, y + 2, x + 2, y + 3);
                drawSegment(x + 1, y + 4, x + 1, y + 5);
                break;
            case 8:
                drawSegment(x + 0, y + 0, x + 3, y + 0);
                drawSegment(x + 0, y + 1, x + 1, y + 2);
                drawSegment(x + 3, y + 1, x + 2, y + 2);
                drawSegment(x + 0, y + 3, x + 0, y + 4);
                drawSegment(x + 3, y + 3, x + 3, y + 4);
                drawSegment(x + 1, y + 5, x + 2, y + 5);
                break;
            case 9:
                drawSegment(x + 1, y + 5, x + 2, y + 5);
                drawSegment(x + 3, y + 4, x + 3, y + 1);
                drawSegment(x + 2, y + 3, x + 1, y + 3);
                drawSegment(x + 2, y + 0, x + 1, y + 0);
                drawSegment(x + 0, y + 1, x + 0, y + 2);
                break;
            default:
                break;
        }
    }

    // Draw an individual segment that makes up the full digit.
    private void drawSegment(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    //repaint single sprite whenever it is dropped
    void repaintSprite(GameSprite sprite) {
        if (sprite != null) {
            repaintArea(sprite.bounds[0] - 2,
                    sprite.bounds[1] - 2,
                    sprite.bounds[2] + 4,
                    sprite.bounds[3] + 4);
        }
    }

    /* Advances the game by one frame: moves the plane and the bomb,
     * checks for hits and requests the needed repaints.
     */
    private void tick() {
        //do nothing when paused
        if (paused == true) {
            return;
        }

        //show intro sign at the top side.
        //this animation does not disturb the gameplay
        if (introTicks > 0) {
            // Returning here keeps the plane and bomb still for all intro ticks. Only the hud
            // strip is repainted, so the blink shows.
            --introTicks;

            //clear hud
            clearHud();

            return;
        }
        //blinking cross is shown
        if (flashTicks != -1) {
            // flashTicks advances in paint, so each tick here drives one frame of the cross
            // animation.
            repaintAll();
            return;
        }
        if (bonusCountdown >= 0) {
            //calculate bonus
            repaintAll();

            return;
        }
        if (running == false) {
            repaintAll();

            return;
        }

        //flag signalling if the plane crashed into the grid
        boolean hit = false;

        //bomb moved
        boolean repaintFalling = false;

        //bomb landed
        boolean repaintLanding = false;

        //clear level
        boolean leveldone = false;

        //cell destroyed by the bomb
        int landedX = -1;
        int landedY = -1;

        //**** grid access start
        synchronized (lock) {
            if (plane != null) {
                movePlane(1);
            }

            //don't let towerStart go below 0
            towerStartCol = (plane.x - offsetX - gridLeft) / blockSize - 1;

            //don't let towerEnd go over columnHeights
            towerEndCol = (plane.x + plane.width - offsetX - gridLeft) / blockSize + 1;

            if (towerStartCol < 0) {
                towerStartCol = 0;
            }

            if (towerEndCol >= columnHeights.length) {
                // towerEndCol is exclusive in the loop below, so clamping it to the length keeps
                // the index in bounds.
                towerEndCol = columnHeights.length;
            }

            //check if we crushed into something
            for (int i = towerStartCol; i < towerEndCol; i++) {
                // Only columns still holding blocks can end the game; emptied columns are skipped.
                if (columnHeights[i] > 0 && collides(columnHeights[i], i, plane)) {
                    hit = true;
                    break;
                }
            }

            if (hit == false) {
                //if the bomb has been dropped...
                if (bombDropped == true) {
                    //try to move the bomb downside
                    if (bomb.moveTo(bomb.x,
                            bomb.y + 1,
                            2,
                            true)) {
                        repaintFalling = true;
                    } //hit something
                    else {
                        bomb.type = GameSprite.TYPE_EXPLOSION;

                        //store the bomb in a stable position
                        landedBomb = bomb;

                        repaintLanding = true;

                        //forbid dropping any other boxes
                        bombDropped = false;
                    }
                }

                //bomb reached the hit cell
                if (bombDropped == true) {
                    if (hitCol != -1 && hitRow != -1) {
                        // This is checked after the move above, so the cell is destroyed on the
                        // frame the bomb's y reaches the top of that cell.
                        if (grid[hitRow][hitCol] == 1
                                && bomb.y >= hitY) {
                            grid[hitRow][hitCol] = 2;
                            filledCells--;
                            score++;

                            landedY = hitRow;
                            landedX = hitCol;

                            //decrement column size as well
                            columnHeights[hitCol]--;
                        }
                    }
                }

                //check if the level is done
                leveldone = isCleared();
            }
        }
        //**** grid access end

        if (hit == true) {
            //change animation style
            startBlink();
            return;
        }
        // The plane is repainted on every moving frame, before the level-done check.
        repaintSprite(plane);
        if (leveldone == true) {
            nextLevel();
            return;
        }
        // A hit also ends the drop. The bomb becomes landedBomb for one paint, and a new drop is
        // allowed.
        if (landedX != -1) {
            bomb.type = GameSprite.TYPE_EXPLOSION;
            landedBomb = bomb;
            bombDropped = false;
            repaintSprite(landedBomb);

            //undraw the destroyed cell
            clearHitCell(landedX, landedY);

            repaintScore();
        } else {
            if (repaintFalling == true) {
                repaintSprite(bomb);
            }
            if (repaintLanding == true) {
                repaintSprite(landedBomb);
            }
        }
    }

    //check if the sprite reaches a column of the given height
    private boolean collides(int colHeight, int i, GameSprite sprite) {
        int x = gridLeft + i * blockSize;
        // y is one pixel below the top of the column's highest cell. Example: bottomEdge 127 and
        // height 3 give 116 and a test rectangle 11 pixels tall; the cell top is 115.
        int y = bottomEdge - colHeight * blockSize + 1;

        if (sprite == null) {
            return false;
        }
        if (sprite.intersects(x, y, blockSize, (bottomEdge - y))) {
            return true;
        }
        return false;
    }

    //clear block FX
    private void clearHitCell(int x, int y) {
        // -1 means no cell was destroyed.
        if (x == -1 || y == -1) {
            return;
        }
        //get left coord
        int left = gridLeft + x * blockSize;
        int top = bottomEdge - (y + 1) * blockSize;
        // 8 is blockSize plus a 2-pixel margin on each side, so it has to change with blockSize.
        repaintArea(left + offsetX - 2,
                top + offsetY - 2,
                8,
                8);
    }

    int randomInt(int max) {
        // Returns 1 to max inclusive, not 0 to max-1. max must be positive, because a remainder by
        // 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % max) + 1;
    }

    void stopAnimator() {
        if (animator != null) {
            animator.stopTicker();
            animator = null;//for garbage collection
        }
    }

    //undoes the pause set while the end dialog is shown
    void resumeGame() {
        paused = false;
    }

    //switch to blink on hit mode
    private void startBlink() {
        // Any value other than -1 makes tick switch to repainting the cross animation.
        flashTicks = 0;
    }

    // called on a key press
    public void keyPressed(int keyCode, int gameAction) {
        handleKey(keyCode, gameAction);
    }

    // Performs the actions that should result from hitting the specified user
    // key.
    private boolean handleKey(int keyCode, int gameAction) {
        // Any key while no level is running starts the current level. nextLevel has already
        // advanced the number.
        if (running == false) {
            startLevel();
            return true;
        }

        //if bonus calculation is running
        if (bonusCountdown > -1) {
            return true;
        }
        if (gameAction == Canvas.FIRE || keyCode == '5') {
            //can resume game
            paused = false;
            dropBomb();
        } //toggle pause
        else if (keyCode == '1') {
            // While paused, tick returns at once.
            paused = !paused;
        } else {
            // Any other key ends a pause.
            paused = false;
        }

        return true;
    }

    //moves the plane one row down
    private void advancePlane() {
        frameCounter++;

        // The plane goes down speedStep pixels once every framesPerStep calls; on level 1 that is
        // 2 pixels every second call.
        if (frameCounter >= framesPerStep) {
            frameCounter = 0;

            baseY += speedStep;
        }

        // Each call also puts the plane back at x = -width, just off the left edge, so it sweeps
        // the row again one step lower.
        plane.setPreviousPosition(0 - plane.width, baseY);
        plane.moveTo(0 - plane.width, baseY, plane.speed, false);
    }

    //plane handler
    private boolean movePlane(int step) {
        if (plane.speed == 1) {
            plane.moveTo(plane.x + step, plane.y, plane.speed, false);
            // Speed 1 moves right and speed 3 moves left. Any other speed leaves the plane where
            // it is and returns false.
            if (plane.distanceToHitArea() > 10) {
                advancePlane();
            }
            return true;
        } else if (plane.speed == 3) {
            plane.moveTo(plane.x - step, plane.y, plane.speed, false);
            if (plane.distanceToHitArea() > 10) {
                advancePlane();
            }
            return true;
        }
        return false;
    }

    //game timer
    static class Ticker extends Thread {

        private boolean running;
        private final GameCanvas canvas;

        Ticker(GameCanvas canvas) {
            this.canvas = canvas;
            this.running = true;
        }

        void stopTicker() {
            running = false;
        }

        public void run() {
            while (running == true) {
                //check if there is no initialized game
                if (canvas.running == false) {
                    //nothing to do, sleep then
                    try {
                        // frameDelay is static and changed by the measuring code, so idle polling
                        // uses the same interval as play.
                        sleep(frameDelay);
                    } catch (InterruptedException ie) {
                    }
                    //loop back immediately
                } else {
                    while (true) {
                        //get recent time
                        if (canvas.limitedDevice == false) {
                            // frameTime first holds the start time, and below it holds the length
                            // of tick plus sleep.
                            canvas.frameTime = System.currentTimeMillis();
                        }

                        canvas.tick();

                        // Leaving the inner loop sends the thread back to idle sleeping until
                        // running is set again.
                        if (canvas.running == false) {
                            break;
                        }

                        try {
                            //check another time...
                            if (running == false) {
                                return;
                            }
                            sleep(frameDelay);
                        } catch (InterruptedException ie) {
                        }

                        //calculate delay time as well, for the future throttling
                        if (canvas.limitedDevice == false) {
                            canvas.frameTime = System.currentTimeMillis() - canvas.frameTime;
                        }

                        //speed estimation, done only for the first frames
                        if (Bomber.estimatedDelay == -1
                                && canvas.paused == false
                                && !canvas.limitedDevice) {
                            // Frames of 30 to 50 ms, sleep included, count as on target, and their
                            // delay is averaged. Faster frames add 5 ms of delay up to 60; slower
                            // ones remove 5 ms down to 5.
                            if (canvas.frameTime >= 30
                                    && canvas.frameTime <= 50) {
                                canvas.delaySum += frameDelay;
                                canvas.delaySamples++;

                            } //change frame delay
                            else if (canvas.frameTime <= 30) {
                                frameDelay += defaultSpeed / 2;
                                //upper limit
                                if (frameDelay > 6 * defaultSpeed) {
                                    frameDelay = 6 * defaultSpeed;
                                }
                            } else if (canvas.frameTime >= 50) {
                                frameDelay -= defaultSpeed / 2;
                                if (frameDelay < defaultSpeed / 2) {
                                    frameDelay = defaultSpeed / 2;
                                }
                            }

                            //we limit number of checks to 30 frames
                            canvas.sampledFrames++;
                            // After 31 sampled frames, limitedDevice doubles as a "done" flag,
                            // which also stops frameTime updates. The stored value is the average
                            // on-target delay, or the last delay if no frame hit the range.
                            if (canvas.sampledFrames > 30) {
                                //disable future checks
                                canvas.limitedDevice = true;

                                //remember the estimated delay
                                Bomber.estimatedDelay = frameDelay;
                                if (canvas.delaySamples == 0)//divide by zero
                                {
                                    // This only skips the averaging; estimatedDelay keeps the last
                                    // adjusted delay.
                                    continue;
                                } else {
                                    Bomber.estimatedDelay = canvas.delaySum / canvas.delaySamples;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
