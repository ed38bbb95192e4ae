/*
 * Maps grid coordinates to image points: each coordinate is scaled by its own factor, mixed
 * through the four entries of the two construction vectors, then shifted by origin.
 */
package unnamed;

public final class AffineModuleTransform {

    private double m00, m01, m10, m11;
    private double scaleX, scaleY;
    private Point origin;

    public AffineModuleTransform(double[] vector1, double[] vector2,
                         double scaleX, double scaleY, Point origin) {
        this.m00 = vector1[0];
        this.m01 = vector1[1];
        this.m10 = vector2[0];
        this.m11 = vector2[1];
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.origin = origin;
    }

    public final Point transform(double gridX, double gridY) {
        Point out = new Point();
        double xs = gridX * scaleX;
        double ys = gridY * scaleY;
        // For example, xs = 2, ys = 0 and vector1 = (0.5, 1) pass (2, 1) here, before the origin
        // move.
        out.move(xs * m01 - ys * m10, xs * m00 + ys * m11);
        out.move(origin.getX(), origin.getY());
        return out;
    }
}
