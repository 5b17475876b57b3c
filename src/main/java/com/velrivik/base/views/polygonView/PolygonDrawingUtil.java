package com.velrivik.base.views.polygonView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * Paths of the app's polygon shapes with rounded corners: a regular polygon, and a "long" hexagon
 * stretched across a width (pointed ends, flat top and bottom).
 */
public class PolygonDrawingUtil {
    private final Path path = new Path();

    public void drawPolygon(Canvas canvas, int sides, float centerX, float centerY, float radius,
                            float cornerRadius, float rotation, Paint paint) {
        constructPolygonPath(path, sides, centerX, centerY, radius, cornerRadius, rotation);
        canvas.drawPath(path, paint);
    }

    /**
     * A regular polygon around the centre; rotation 0 puts a corner on the right (a hexagon is then
     * 2r wide and r√3 tall), 30 puts one at the top.
     */
    public void constructPolygonPath(Path path, int sides, float centerX, float centerY, float radius,
                                     float cornerRadius, float rotation) {
        PointF[] corners = new PointF[sides];
        for (int i = 0; i < sides; i++) {
            double angle = Math.toRadians(rotation + 360.0 * i / sides);
            corners[i] = new PointF(centerX + (float) (radius * Math.cos(angle)), centerY + (float) (radius * Math.sin(angle)));
        }
        roundedPath(path, corners, cornerRadius);
    }

    public void drawLongPolygon(Canvas canvas, float centerX, float centerY, float width, float radius,
                                float cornerRadius, float rotation, Paint paint) {
        constructLongPolygonPath(path, centerX, centerY, width, radius, cornerRadius, rotation);
        canvas.drawPath(path, paint);
    }

    /**
     * A hexagon of the given width whose pointed ends are those of a regular hexagon of this
     * radius (height r√3); rotation turns it about the centre.
     */
    public void constructLongPolygonPath(Path path, float centerX, float centerY, float width, float radius,
                                         float cornerRadius, float rotation) {
        float halfWidth = width / 2;
        float halfHeight = (float) (radius * Math.sqrt(3) / 2);
        float[][] offsets = {
                {halfWidth, 0}, {halfWidth - radius / 2, halfHeight}, {-halfWidth + radius / 2, halfHeight},
                {-halfWidth, 0}, {-halfWidth + radius / 2, -halfHeight}, {halfWidth - radius / 2, -halfHeight}};
        double turn = Math.toRadians(rotation);
        PointF[] corners = new PointF[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            float dx = offsets[i][0];
            float dy = offsets[i][1];
            corners[i] = new PointF(centerX + (float) (dx * Math.cos(turn) - dy * Math.sin(turn)),
                    centerY + (float) (dx * Math.sin(turn) + dy * Math.cos(turn)));
        }
        roundedPath(path, corners, cornerRadius);
    }

    /**
     * Joins the corners, cutting each corner by cornerRadius along both of its edges (at most half
     * an edge) and bending round it with a curve.
     */
    private static void roundedPath(Path path, PointF[] corners, float cornerRadius) {
        path.reset();
        int n = corners.length;
        for (int i = 0; i < n; i++) {
            PointF corner = corners[i];
            PointF before = towards(corner, corners[(i + n - 1) % n], cornerRadius);
            PointF after = towards(corner, corners[(i + 1) % n], cornerRadius);
            if (i == 0) {
                path.moveTo(before.x, before.y);
            } else {
                path.lineTo(before.x, before.y);
            }
            path.quadTo(corner.x, corner.y, after.x, after.y);
        }
        path.close();
    }

    private static PointF towards(PointF from, PointF to, float distance) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float length = (float) Math.hypot(dx, dy);
        float t = length == 0 ? 0 : Math.min(distance, length / 2) / length;
        return new PointF(from.x + dx * t, from.y + dy * t);
    }
}
