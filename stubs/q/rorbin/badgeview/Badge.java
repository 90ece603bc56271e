// Stand-in for the unserved q.rorbin:badgeview library: the badge calls MainActivity makes.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge setBadgeNumber(int number);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDp);

    Badge bindTarget(View target);
}
