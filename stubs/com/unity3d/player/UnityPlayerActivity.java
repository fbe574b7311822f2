// Stand-in for Unity's player, not Unity itself: a Unity build brings the real class.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
