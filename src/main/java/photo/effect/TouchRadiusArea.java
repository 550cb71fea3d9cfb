package photo.effect;

import android.graphics.RectF;

import app.print.PointData;

/**
 * 효과 터치 기본 클래스
 */
public class TouchRadiusArea extends PointData {

    public static final int RADIUS_DEFAULT = 15;

    // 터치 기본 크기
    public final int RADIUS = 15;

    /**
     * RectF 타입으로 변환
     */
    public RectF toRectF(float multiplier) {
        float x = this.x;
        float y = this.y;

        // A zero multiplier is treated as 1, so the division below never divides by zero.
        if (multiplier == 0) {
            multiplier = 1;
        }

        // 반지름만 배율로 나누고 중심점은 그대로 둔다
        RectF r = new RectF();
        // The half-size is RADIUS / multiplier. With a multiplier of 2.5, a point at (100,100)
        // gives a box from 94 to 106.
        r.left = x - RADIUS / multiplier;
        r.top = y - RADIUS / multiplier;
        r.right = x + RADIUS / multiplier;
        r.bottom = y + RADIUS / multiplier;
        return r;
    }
}
