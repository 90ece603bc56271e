// Stand-in for the unserved q.rorbin:badgeview library: a red circle with a number over the top-right corner of a view.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public class QBadgeView extends View implements Badge {

    private static final Map<View, QBadgeView> badges = new WeakHashMap<>();

    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        circle.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        setVisibility(GONE);
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        // Negative numbers hide the badge here, unlike the library, which draws a plain dot for
        // them.
        setVisibility(number > 0 ? VISIBLE : GONE);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDp) {
        float escala = isDp ? getResources().getDisplayMetrics().density : 1;
        this.offsetX = offsetX * escala;
        this.offsetY = offsetY * escala;
        invalidate();
        return this;
    }

    /** Places the badge inside the target (a ViewGroup such as a bar item), replacing the badge it had. */
    @Override
    public Badge bindTarget(View target) {
        QBadgeView anterior = badges.put(target, this);
        if (anterior != null && anterior.getParent() != null)
            ((ViewGroup) anterior.getParent()).removeView(anterior);
        ((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String numero = String.valueOf(number);
        float raio = Math.max(text.measureText(numero), text.getTextSize()) / 2 + 3 * getResources().getDisplayMetrics().density;
        float x = getWidth() - offsetX - raio;
        float y = offsetY + raio;
        canvas.drawCircle(x, y, raio, circle);
        canvas.drawText(numero, x, y - (text.descent() + text.ascent()) / 2, text);
    }
}
