package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

// moves a sprite along a parabolic arc
public final class ArcMover {

    public int targetX;

    public int currentX;

    public int currentY;

    public int secondX;

    public int secondY;

    public int firstX;

    public int firstY;

    public double speed;

    public Sprite sprite;

    public boolean active;

    public double quadA;

    public double quadB;

    public double quadC;

    public boolean reachedPeak;

    // sets up parabolic path between three points
    public void setPath(int targetX, int startY, int firstX, int firstY, int secondX, int secondY) {
        this.targetX = targetX;
        currentX = targetX;
        this.currentY = startY;
        this.secondX = secondX;
        this.secondY = secondY;
        this.firstX = firstX;
        this.firstY = firstY;
        quadB = (targetX - this.firstX) * (targetX * targetX - this.secondX * this.secondX) - (targetX - this.secondX) * (targetX * targetX - this.firstX * this.firstX) == 0 ? 0.0D : ((double) (currentY - this.firstY) * (targetX * targetX - this.secondX * this.secondX) - (currentY - this.secondY) * (targetX * targetX - this.firstX * this.firstX)) / ((targetX - this.firstX) * (targetX * targetX - this.secondX * this.secondX) - (targetX - this.secondX) * (targetX * targetX - this.firstX * this.firstX));
        quadA = targetX * targetX - this.firstX * this.firstX == 0 ? 0.0D : (currentY - this.firstY - quadB * (targetX - this.firstX)) / (targetX * targetX - this.firstX * this.firstX);
        quadC = currentY - quadA * targetX * targetX - quadB * targetX;
    }

    // gets y position at given x on the parabola
    public int yAt(int x) {
        return (int) (quadA * x * x + quadB * x + quadC);
    }

    // advances the sprite along its path, facing the movement direction, and draws it
    public void moveAndPaint(Graphics graphics) {
        if (active) {
            if (quadA == 0.0D && quadB == 0.0D) {
                if (!reachedPeak) {
                    if (((Layer) sprite).getY() < secondY) {
                        reachedPeak = true;
                    }

                    int step = (secondY - currentY) / 10;
                    faceTowards(sprite, ((Layer) sprite).getX(), ((Layer) sprite).getY(), targetX, ((Layer) sprite).getY() + step);
                    ((Layer) sprite).setPosition(targetX, ((Layer) sprite).getY() + step);
                } else {
                    int step = (firstY - secondY) / 10;
                    faceTowards(sprite, ((Layer) sprite).getX(), ((Layer) sprite).getY(), targetX, ((Layer) sprite).getY() + step);
                    ((Layer) sprite).setPosition(targetX, ((Layer) sprite).getY() + step);
                    if (((Layer) sprite).getY() > firstY) {
                        active = false;
                    }
                }

                sprite.paint(graphics);
            } else {
                int nextY = yAt(targetX);
                faceTowards(sprite, ((Layer) sprite).getX(), ((Layer) sprite).getY(), targetX, nextY);
                ((Layer) sprite).setPosition(targetX, nextY);
                sprite.paint(graphics);
                if (firstX > currentX) {
                    targetX += speed;
                    if (((Layer) sprite).getX() > secondX) {
                        speed += 0.5D;
                    }

                    if (targetX < firstX || ((Layer) sprite).getY() < firstY) {
                        return;
                    }
                } else {
                    targetX -= speed;
                    if (((Layer) sprite).getX() < secondX) {
                        speed += 0.5D;
                    }

                    if (targetX > firstX || ((Layer) sprite).getY() < firstY) {
                        return;
                    }
                }

                active = false;
            }

        }
    }

    // sets sprite direction based on movement
    private void faceTowards(Sprite sprite, int fromX, int fromY, int toX, int toY) {
        double dx = toX - fromX;
        double dy = toY - fromY;
        double slope = 0.0D;
        if (dy != 0.0D) {
            slope = Math.abs(dy / dx);
        }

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

    private static void applyPose(Sprite sprite, int pose) {
        int x = ((Layer) sprite).getX();
        int y = ((Layer) sprite).getY();
        switch (pose) {
        case 0:
            sprite.setTransform(0);
            sprite.setFrame(0);
            break;
        case 1:
            sprite.setTransform(0);
            sprite.setFrame(1);
            break;
        case 2:
            sprite.setTransform(0);
            sprite.setFrame(2);
            break;
        case 3:
            sprite.setFrame(0);
            sprite.setTransform(5);
            break;
        case 4:
            sprite.setFrame(1);
            sprite.setTransform(5);
            break;
        case 5:
            sprite.setFrame(2);
            sprite.setTransform(5);
            break;
        case 6:
            sprite.setFrame(0);
            sprite.setTransform(3);
            break;
        case 7:
            sprite.setFrame(1);
            sprite.setTransform(3);
            break;
        case 8:
            sprite.setFrame(2);
            sprite.setTransform(3);
            break;
        case 9:
            sprite.setFrame(0);
            sprite.setTransform(6);
            break;
        case 10:
            sprite.setFrame(1);
            sprite.setTransform(6);
            break;
        case 11:
            sprite.setFrame(2);
            sprite.setTransform(6);
            break;
        default:
            break;
        }

        ((Layer) sprite).setPosition(x, y);
    }

    public ArcMover() {
        speed = 3.0D;
        active = false;
        reachedPeak = false;
    }
}
