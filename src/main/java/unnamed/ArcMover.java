/*
 * Moves a sprite from a start point through a middle point to an end point, one step per
 * moveAndPaint call. setPath fits y = quadA·x² + quadB·x + quadC through the three points. Each
 * call then places the sprite at (currentX, y), turns it toward its travel direction through
 * faceTowards and applyPose, and advances currentX by speed. When quadA and quadB both come out 0,
 * as on a vertical path, the sprite instead moves in tenth-of-distance steps toward midY, then
 * toward endY. Callers set sprite and active after setPath and call moveAndPaint each frame until
 * active turns false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// moves a sprite along a parabolic arc
public final class ArcMover {

    /**
     * Next x at which the sprite is placed; it is an int, so each compound add of speed truncates,
     * e.g. 10 + 3.5 gives 13.
     */
    public int currentX;

    public int startX;

    public int startY;

    public int midX;

    public int midY;

    public int endX;

    public int endY;

    /**
     * Pixels of x per call; starts at 3.0 and grows by 0.5 on each call made after the sprite
     * passes midX.
     */
    public double speed;

    public Sprite sprite;

    /**
     * moveAndPaint does nothing while this is false and clears it on arrival.
     */
    public boolean active;

    public double quadA;

    public double quadB;

    public double quadC;

    /**
     * Used only on vertical paths: false while heading toward midY, true while heading toward
     * endY.
     */
    public boolean reachedPeak;

    // sets up parabolic path between three points
    public void setPath(int startX, int startY, int endX, int endY, int midX, int midY) {
        this.currentX = startX;
        this.startX = startX;
        this.startY = startY;
        this.midX = midX;
        this.midY = midY;
        this.endX = endX;
        this.endY = endY;
        // Eliminates quadA from the three point equations: quadB = ((y0−y2)(x0²−x1²) −
        // (y0−y1)(x0²−x2²)) / ((x0−x2)(x0²−x1²) − (x0−x1)(x0²−x2²)), or 0 when the denominator is
        // zero. For start (0,0), mid (10,−10), end (20,0) this is 4000 / −2000 = −2.
        quadB = (startX - this.endX) * (startX * startX - this.midX * this.midX) - (startX - this.midX) * (startX * startX - this.endX * this.endX) == 0 ? 0.0D : ((double) (this.startY - this.endY) * (startX * startX - this.midX * this.midX) - (this.startY - this.midY) * (startX * startX - this.endX * this.endX)) / ((startX - this.endX) * (startX * startX - this.midX * this.midX) - (startX - this.midX) * (startX * startX - this.endX * this.endX));
        // Back-substitutes quadB into the start–end difference; the example gives (0 − (−2)(−20))
        // / −400 = 0.1. Equal startX and endX zero both denominators, so both coefficients become
        // 0 and the vertical branch runs.
        quadA = startX * startX - this.endX * this.endX == 0 ? 0.0D : (this.startY - this.endY - quadB * (startX - this.endX)) / (startX * startX - this.endX * this.endX);
        // Forces the curve through the start point; the example gives 0, and yAt(10) = 10 − 20 =
        // −10 meets the middle point.
        quadC = this.startY - quadA * startX * startX - quadB * startX;
    }

    // gets y position at given x on the parabola
    public int yAt(int x) {
        // The int cast truncates toward zero.
        return (int) (quadA * x * x + quadB * x + quadC);
    }

    // advances the sprite along its path, facing the movement direction, and draws it
    public void moveAndPaint(Graphics graphics) {
        if (active) {
            if (quadA == 0.0D && quadB == 0.0D) {
                if (!reachedPeak) {
                    // The check runs before this call's move, so the phase switches on the call
                    // after y drops below midY. Each step is a tenth of midY − startY in integer
                    // division; for example, 100 to 40 gives −6.
                    if (sprite.getY() < midY) {
                        reachedPeak = true;
                    }

                    int step = (midY - startY) / 10;
                    faceTowards(sprite, sprite.getX(), sprite.getY(), currentX, sprite.getY() + step);
                    sprite.setPosition(currentX, sprite.getY() + step);
                } else {
                    int step = (endY - midY) / 10;
                    faceTowards(sprite, sprite.getX(), sprite.getY(), currentX, sprite.getY() + step);
                    sprite.setPosition(currentX, sprite.getY() + step);
                    // Movement ends once y is strictly greater than endY.
                    if (sprite.getY() > endY) {
                        active = false;
                    }
                }

                sprite.paint(graphics);
            } else {
                // Draws at the current x first and only then advances, so the first call shows the
                // start point.
                int nextY = yAt(currentX);
                faceTowards(sprite, sprite.getX(), sprite.getY(), currentX, nextY);
                sprite.setPosition(currentX, nextY);
                sprite.paint(graphics);
                // Direction follows endX versus startX; an early return keeps active set.
                if (endX > startX) {
                    currentX += speed;
                    if (sprite.getX() > midX) {
                        speed += 0.5D;
                    }

                    // Stops only when x has reached endX and the drawn y is at least endY; the
                    // example arc ends at x ≥ 20 with y ≥ 0.
                    if (currentX < endX || sprite.getY() < endY) {
                        return;
                    }
                } else {
                    currentX -= speed;
                    if (sprite.getX() < midX) {
                        speed += 0.5D;
                    }

                    if (currentX > endX || sprite.getY() < endY) {
                        return;
                    }
                }

                active = false;
            }

        }
    }

    // sets sprite direction based on movement
    private void faceTowards(Sprite sprite, int fromX, int fromY, int toX, int toY) {
        // dx and dy are doubles, so zero dx with nonzero dy gives an infinite slope and the
        // steepest pose rather than an exception; zero dy gives slope 0.
        double dx = toX - fromX;
        double dy = toY - fromY;
        double slope = 0.0D;
        if (dy != 0.0D) {
            slope = Math.abs(dy / dx);
        }

        // Poses run around a dial: 0 steep up, 3 near-horizontal right, 6 steep down, 9
        // near-horizontal left, and slope limits 0.5, 1 and 2 pick the poses in between. For
        // example, dx 4 and dy −6 give slope 1.5 and pose 1.
        int face = 0;
        if (dx >= 0.0D) {
            if (dy >= 0.0D) {
                if (slope == 0.0D) {
                    face = 3;
                } else if (slope <= 0.5D) {
                    face = 3;
                } else if (slope > 0.5D && slope <= 1.0D) {
                    face = 4;
                } else if (slope > 1.0D && slope <= 2.0D) {
                    face = 5;
                } else {
                    face = 6;
                }
            } else {
                if (slope == 0.0D) {
                    face = 3;
                } else if (slope <= 0.5D) {
                    face = 3;
                } else if (slope > 0.5D && slope <= 1.0D) {
                    face = 2;
                } else if (slope > 1.0D && slope <= 2.0D) {
                    face = 1;
                } else {
                    face = 0;
                }
            }
        } else {
            if (dy >= 0.0D) {
                if (slope == 0.0D) {
                    face = 9;
                } else if (slope <= 0.5D) {
                    face = 9;
                } else if (slope > 0.5D && slope <= 1.0D) {
                    face = 8;
                } else if (slope > 1.0D && slope <= 2.0D) {
                    face = 7;
                } else {
                    face = 6;
                }
            } else {
                if (slope == 0.0D) {
                    face = 9;
                } else if (slope <= 0.5D) {
                    face = 9;
                } else if (slope > 0.5D && slope <= 1.0D) {
                    face = 10;
                } else if (slope > 1.0D && slope <= 2.0D) {
                    face = 11;
                } else {
                    face = 0;
                }
            }
        }

        applyPose(sprite, face);
    }

    /**
     * pose / 3 picks the rotation (none, 90, 180, 270) and pose % 3 picks the frame.
     * Sprite.setTransform moves the sprite to keep its reference pixel fixed, so the saved
     * position is restored to keep the top-left corner in place.
     */
    private static void applyPose(Sprite sprite, int pose) {
        int x = sprite.getX();
        int y = sprite.getY();
        switch (pose) {
        case 0:
            sprite.setTransform(Sprite.TRANS_NONE);
            sprite.setFrame(0);
            break;
        case 1:
            sprite.setTransform(Sprite.TRANS_NONE);
            sprite.setFrame(1);
            break;
        case 2:
            sprite.setTransform(Sprite.TRANS_NONE);
            sprite.setFrame(2);
            break;
        case 3:
            sprite.setFrame(0);
            sprite.setTransform(Sprite.TRANS_ROT90);
            break;
        case 4:
            sprite.setFrame(1);
            sprite.setTransform(Sprite.TRANS_ROT90);
            break;
        case 5:
            sprite.setFrame(2);
            sprite.setTransform(Sprite.TRANS_ROT90);
            break;
        case 6:
            sprite.setFrame(0);
            sprite.setTransform(Sprite.TRANS_ROT180);
            break;
        case 7:
            sprite.setFrame(1);
            sprite.setTransform(Sprite.TRANS_ROT180);
            break;
        case 8:
            sprite.setFrame(2);
            sprite.setTransform(Sprite.TRANS_ROT180);
            break;
        case 9:
            sprite.setFrame(0);
            sprite.setTransform(Sprite.TRANS_ROT270);
            break;
        case 10:
            sprite.setFrame(1);
            sprite.setTransform(Sprite.TRANS_ROT270);
            break;
        case 11:
            sprite.setFrame(2);
            sprite.setTransform(Sprite.TRANS_ROT270);
            break;
        default:
            break;
        }

        sprite.setPosition(x, y);
    }

    /**
     * Defaults are 3 pixels per call, inactive, and not past the peak.
     */
    public ArcMover() {
        speed = 3.0D;
        active = false;
        reachedPeak = false;
    }
}
