/*
 * Holds a tile level made of two byte grids read from resources: one picks the tile image for each
 * cell, the other holds the flag values used for collisions. It also holds the 16x16 tile images
 * cut from a sheet. loadTileset must fill the grids and images before use. drawMap then paints the
 * cells under the view at viewX, viewY, and isBlocked and collide probe mapFlags at points around
 * an Item or Actor to report or resolve contact. The grids and lastHighBits are static, so every
 * TileMap shares the last level loaded.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * A flag value counts as solid when it shares a bit with this mask and is not 10, 15, 120 or
     * 121; with the default mask of 1, only odd values other than 15 and 121 block.
     */
    public int blockMask;
    public int viewX, viewY;
    /**
     * Indexed [row][column] as 54 rows of 64 cells, matching mapHeightTiles and mapWidthTiles;
     * mapFlags has the same shape and is read through getTile.
     */
    public static byte[][] mapTiles;
    public static byte[][] mapFlags;
    private int mapWidthTiles, mapHeightTiles;
    public int tileW, tileH;
    public int mapWidth, mapHeight;
    private int viewW, viewH;
    public static int lastHighBits;
    public Image tileSheet;
    private int sheetW, sheetH;
    public int animFrame;
    public Image tileImages[];
    public Graphics tileGraphics;
    public int tileIndex, firstRow, lastRow, firstCol, offsetX, offsetY, lastCol;
    /**
     * Scratch values of the most recent probe, left in place after isBlocked or collide returns.
     */
    public int baseX = 0, baseY = 0, probeX = 0, probeY = 0, probeCol = 0, probeRow = 0, tileAt = 0;
    public int probeStep, probeSteps;

    /**
     * A 64 by 54 grid of 8-pixel cells gives mapWidth 512 and mapHeight 432; the view defaults to
     * 240 by 320 and starts 10 pixels above the map top.
     */
    public TileMap() {
        blockMask = 1;
        viewX = 0;
        viewY = -10;
        mapWidthTiles = 64;
        mapHeightTiles = 54;
        tileW = 8;
        tileH = 8;
        mapWidth = mapWidthTiles * tileW;
        mapHeight = mapHeightTiles * tileH;
        viewW = 240;
        viewH = 320;
        animFrame = 0;
        tileImages = new Image[126];
        tileIndex = 0;
        probeStep = 16;
        probeSteps = 5;
    }

    /**
     * Advances GameCanvas.gameLoadingCount once per finished stage; any exception aborts silently, leaving later
     * stages undone and loadStep short.
     */
    public final void loadTileset(int terrainId) {
        try {
            loadLayers(terrainId, 54, 63);
            GameCanvas.gameLoadingCount++;
            tileSheet = null;
            // The field is cleared before loading and again after splitting, so no sheet is held
            // once the tiles exist.
            tileSheet = Image.createImage("/T" + terrainId);
            GameCanvas.gameLoadingCount++;
            sheetW = tileSheet.getWidth();
            sheetH = tileSheet.getHeight();
            splitTiles(tileSheet);
            tileSheet = null;
            GameCanvas.gameLoadingCount++;
        } catch (Exception e) {
        }
    }

    /**
     * Cuts the sheet into 16x16 images in row-major order, so sheet row r, column c lands in
     * tileImages[r * cols + c]. Drawing the sheet at (-16c, -16r) puts that tile at the image
     * origin, and anchor 20 is TOP|LEFT. All 126 slots first get blank images, so slots past the
     * sheet's tile count stay blank.
     */
    private void splitTiles(Image sheet) {
        int cols = sheetW / 16;
        int rows = sheetH / 16;
        for (int t = 0; t < tileImages.length; t++) {
            tileImages[t] = null;
        }
        for (int t = 0; t < tileImages.length; t++) {
            tileImages[t] = Image.createImage(16, 16);
        }
        tileGraphics = null;
        tileIndex = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                tileGraphics = tileImages[tileIndex].getGraphics();
                tileGraphics.drawImage(sheet, c * 16 * -1, r * 16 * -1, 20);
                tileIndex++;
            }
        }
    }

    private void loadLayers(int terrainId, int width, int height) {
        try {
            mapTiles = null;
            // An exception from either read leaves that layer null, because it was cleared first.
            mapTiles = readMapFile("l" + terrainId, 1, width, height, 2);
            mapFlags = null;
            mapFlags = readMapFile("lc" + terrainId, 1, width, height, 2);
        } catch (Exception e) {
        }
    }

    // Each map byte is stored as a printable character offset by 33.
    private byte[][] readMapFile(String name, int startRow, int width, int height, int mode) {
        byte[][] result = null;
        try {
            // With the arguments 54 and 63 this gives 54 outer arrays of 64 bytes, filled one
            // after another in stream order.
            result = new byte[width][height + 1];
            InputStream in = this.getClass().getResourceAsStream("/" + name);
            int val;
            int read = 1;
            int endCol = 0;
            int rowCounter = startRow - 1;
            for (int row = 0; row < width;) {
                val = in.read();
                // Skips the first startRow - 1 bytes; with startRow 1, as called here, nothing is
                // skipped.
                if (read <= rowCounter) {
                    read++;
                    continue;
                }
                if (read > rowCounter && mode == 2) {
                    // Example: character code 34 is stored as the value 1.
                    result[row][endCol] = (byte) (val - 33);
                    // endCol runs from 0 to height inclusive, so each outer array takes height + 1
                    // bytes before row advances.
                    if (endCol == height) {
                        endCol = 0;
                        row++;
                    } else {
                        endCol++;
                    }
                }
            }
            in.close();
        } catch (IOException e) {
        }
        return result;
    }

    public final void drawMap(Graphics g) {
        // Cycles through 0 to 99, advancing once per draw.
        animFrame++;
        if (animFrame > 99) {
            animFrame = 0;
        }
        // Example: viewY = 21 with tileH 8 gives firstRow 2 and a remainder of 5; if
        // GameCanvas.move exceeds 5, the negation starts drawing at y = -5. A negative viewY
        // clamps firstRow to 0.
        firstRow = viewY > 0 ? viewY / tileH : 0;
        offsetY = viewY - firstRow * tileH;
        offsetY %= GameCanvas.move;
        if (offsetY > 0) {
            offsetY *= -1;
        }
        // Two extra rows cover partly visible cells at both edges, 42 rows for the default
        // 320-pixel view; the clamps keep r and c inside the 54 by 64 grid.
        lastRow = firstRow + viewH / tileH + 2;
        lastRow = lastRow <= mapHeightTiles ? lastRow : mapHeightTiles;
        firstCol = viewX > 0 ? viewX / tileW : 0;
        offsetX = viewX - firstCol * tileW;
        offsetX %= GameCanvas.move;
        if (offsetX > 0) {
            offsetX *= -1;
        }
        lastCol = firstCol + viewW / tileW + 2;
        lastCol = lastCol <= mapWidthTiles ? lastCol : mapWidthTiles;
        int y = offsetY;
        int x = offsetX;
        for (int r = firstRow; r < lastRow; r++) {
            for (int c = firstCol; c < lastCol; c++) {
                int tile = mapTiles[r][c];
                // Cell value 0 means empty; a value k draws tileImages[k - 1].
                tile--;
                if (tile >= 0) {
                    g.drawImage(tileImages[tile], x, y, 20);
                }
                x += tileW;
            }
            x = offsetX;
            y += tileH;
        }
    }

    /**
     * An out-of-range cell or a missing grid yields 0, which never blocks. tile is a signed byte,
     * so tile & 0xFF00 is nonzero only for negative values (-1 gives 0xFF00), and only then is
     * lastHighBits replaced, by that value shifted right by GameCanvas.move.
     */
    private static int getTile(int col, int row) {
        try {
            byte tile = mapFlags[row][col];
            int highBits = tile & 0xFF00;
            lastHighBits = highBits != 0 ? highBits >> GameCanvas.move : lastHighBits;
            return tile;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Probes six points in the column at box.x + probeStep (16), from box.y down to box.y +
     * probeSteps (5). On the first solid flag it returns true with box.used false; otherwise it
     * returns false with box.used true.
     */
    public final boolean isBlocked(Item box) {
        baseX = box.x;
        baseY = box.y;
        probeX = baseX;
        probeY = baseY;
        probeCol = 0;
        probeRow = 0;
        tileAt = 0;
        for (int y = 0; y <= probeSteps; y++) {
            int baseYOffset = baseY + y;
            probeY = baseYOffset;
            int baseXOffset = baseX + probeStep;
            probeX = baseXOffset;
            probeRow = probeY / tileH;
            probeCol = probeX / tileW;
            tileAt = getTile(probeCol, probeRow);
            box.used = true;
            if (tileAt != 120 && tileAt != 121 && (tileAt & blockMask) != 0 && tileAt != 10 && tileAt != 15) {
                box.used = false;
                return true;
            }
        }
        return false;
    }

    public final boolean collide(Actor actor) {
        baseX = actor.posX;
        baseY = actor.posY;
        probeX = baseX;
        probeY = baseY;
        probeCol = 0;
        probeRow = 0;
        tileAt = 0;
        // For state 4 on actors other than type 1, this probes rows posY and posY + 8 at x offsets
        // from 16 up to the current hero frame width, in steps of 8. The later branches need type
        // 1 or exclude state 4, so these are the only probes such an actor gets.
        if (actor.state == 4 && actor.type != 1) {
            for (int y = 0; y <= 15; y += 8) {
                int baseYOffset = baseY + y;
                probeY = baseYOffset;
                for (int x = 16; x <= Actor.heroFrameW[actor.frame]; x += 8) {
                    int baseXOffset = baseX + x;
                    probeX = baseXOffset;
                    probeRow = probeY / tileH;
                    probeCol = probeX / tileW;
                    tileAt = getTile(probeCol, probeRow);
                    // Any empty probe clears onGround, even when a later probe hits.
                    if (tileAt == 0) {
                        actor.onGround = false;
                    }
                    if (tileAt != 120 && tileAt != 121 && (tileAt & blockMask) != 0 && tileAt != 10 && tileAt != 15) {
                        // On a hit the actor moves up by GameCanvas.move and counts as landed.
                        actor.posY -= GameCanvas.move;
                        actor.blockedLeft = false;
                        return true;
                    }
                }
            }
        }
        // For type 1 in state 1 there is one probe per 16 pixels of height, at x = posX + 64 when
        // facing 0, posX when facing 1 and posX + 32 otherwise.
        if (actor.type == 1 && actor.state == 1) {
            for (int y = 0; y <= actor.height; y += 16) {
                int baseYOffset = baseY + y;
                probeY = baseYOffset;
                int baseXOffset = baseX + 32;
                probeX = baseXOffset;
                if (actor.facing == 0) {
                    int directionXOffset = probeX + 32;
                    probeX = directionXOffset;
                } else if (actor.facing == 1) {
                    int directionXOffset = probeX - 32;
                    probeX = directionXOffset;
                }
                probeRow = probeY / tileH;
                probeCol = probeX / tileW;
                tileAt = getTile(probeCol, probeRow);
                actor.blockedLeft = true;
                if (tileAt == 0) {
                    actor.onGround = false;
                }
                if (tileAt != 120 && tileAt != 121 && (tileAt & blockMask) != 0 && tileAt != 10 && tileAt != 15) {
                    // Rests the feet on top of the hit tile, then rounds y down to a multiple of
                    // GameCanvas.move.
                    actor.posY = probeRow * tileH - actor.height;
                    // Example: a hit at probeRow 10 with tileH 8 and height 24 sets posY to 56;
                    // with move 4 it stays 56, and with move 5 it becomes 55.
                    int divisor = actor.posY;
                    divisor /= GameCanvas.move;
                    actor.posY = divisor;
                    int multiplier = actor.posY;
                    multiplier *= GameCanvas.move;
                    actor.posY = multiplier;
                    actor.lastY = actor.posY;
                    actor.blockedLeft = false;
                    return true;
                }
            }
        } else if (actor.state != 2 && actor.state != 3 && actor.state != 4) {
            // For other states except 2, 3 and 4, the probes form one column at posX + width, at
            // height - 16, height - 8 and height below posY.
            for (int y = actor.height - 16; y <= actor.height; y += 8) {
                int baseYOffset = baseY + y;
                probeY = baseYOffset;
                for (int x = actor.width; x <= actor.width; x += 8) {
                    int baseXOffset = baseX + x;
                    probeX = baseXOffset;
                    probeRow = probeY / tileH;
                    probeCol = probeX / tileW;
                    tileAt = getTile(probeCol, probeRow);
                    actor.blockedLeft = true;
                    if (tileAt == 0) {
                        actor.onGround = false;
                    }
                    if (tileAt != 120 && tileAt != 121 && (tileAt & blockMask) != 0 && tileAt != 10 && tileAt != 15) {
                        actor.posY = probeRow * tileH - actor.height;
                        int divisor = actor.posY;
                        divisor /= GameCanvas.move;
                        actor.posY = divisor;
                        int multiplier = actor.posY;
                        multiplier *= GameCanvas.move;
                        actor.posY = multiplier;
                        if (actor.type == 5 || actor.type == 2) {
                            // Types 5 and 2 end one pixel lower than the rounded position.
                            actor.posY++;
                        }
                        actor.blockedLeft = false;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets how many rows and columns later drawMap calls cover.
     */
    public final void setViewSize(int w, int h) {
        viewW = w;
        viewH = h;
    }
}
