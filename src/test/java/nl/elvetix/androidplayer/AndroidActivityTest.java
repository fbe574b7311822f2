/*
 * Robolectric tests that register fake input devices with the shadow InputManager, start
 * AndroidActivity, dispatch key and motion events, and compare what reached Unity, read back from
 * log lines tagged Unity. Devices are added before start(), because the activity reports the
 * devices it finds at startup. start() clears the log so assertions see only messages caused by
 * dispatched events.
 */
package nl.elvetix.androidplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidActivityTest {

    /**
     * Registered as device 1 when each test instance is built, so it exists before any activity
     * starts; it is never listed as found and its keys are ignored.
     */
    private final InputDevice keyboard = add(1, InputDevice.SOURCE_KEYBOARD);

    /** Adds an input device to Android's input manager, with one motion range per axis. */
    private static InputDevice add(int id, int sources, int... axes) {
        InputDeviceBuilder builder = InputDeviceBuilder.newBuilder().setId(id).setName("device " + id).setSources(sources);
        for (int axis : axes) {
            // Each axis gets the range -1 to 1, with zero for the three remaining values.
            builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f);
        }
        InputDevice device = builder.build();
        // Devices added here are seen by any activity set up afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
        return device;
    }

    private static AndroidActivity start() {
        AndroidActivity activity = Robolectric.buildActivity(AndroidActivity.class).setup().get();
        // Discards the startup device messages, leaving the log empty for event assertions.
        ShadowLog.clear();
        return activity;
    }

    /** What reached Unity, as "[GDeviceHandler.method(message), ...]". */
    private static String sentToUnity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        // List.toString yields the "[a, b]" form the expected strings use, or "[]" when nothing
        // was sent.
        return messages.toString();
    }

    private static boolean key(AndroidActivity activity, InputDevice device, int action, int repeat, int flags) {
        // Always sends button B (keycode 97) from the given device, with the given repeat count
        // and flags.
        KeyEvent event = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_B, repeat, 0, device.getId(), 0, flags);
        return activity.dispatchKeyEvent(event);
    }

    @Test
    public void findsOnlyJoystickClassDevicesAtStart() {
        Robolectric.buildActivity(AndroidActivity.class).setup();
        // With only the keyboard registered, startup reports NONE_FOUND.
        assertEquals("[GDeviceHandler.onDeviceMessage(NONE_FOUND)]", sentToUnity());

        ShadowLog.clear();
        add(2, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, MotionEvent.AXIS_X, MotionEvent.AXIS_Y);
        add(3, InputDevice.SOURCE_JOYSTICK, MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z);
        Robolectric.buildActivity(AndroidActivity.class).setup();
        // Both joystick-class devices are reported and the keyboard is not.
        assertEquals("[GDeviceHandler.onDeviceMessage(GAMEPAD_FOUND;2), GDeviceHandler.onDeviceMessage(GAMEPAD_FOUND;3), GDeviceHandler.onDeviceMessage(2)]", sentToUnity());
    }

    @Test
    public void forwardsStickAxesOfListedDevicesInTheirAxisOrder() {
        add(2, InputDevice.SOURCE_JOYSTICK, MotionEvent.AXIS_X);
        InputDevice pad = add(3, InputDevice.SOURCE_JOYSTICK, MotionEvent.AXIS_PRESSURE, MotionEvent.AXIS_X, MotionEvent.AXIS_Y);
        AndroidActivity activity = start();

        // Sets x to 0.25, y to -1 and pressure to 0.5; the values reach Unity in the device's
        // motion-range order (pressure, x, y), giving 0.5;0.25;-1.0, after a leading 1 for pad,
        // the second device added.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.25f, -1f, 0.5f, 0f, 0, 0f, 0f, pad.getId(), 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        assertTrue(activity.dispatchGenericMotionEvent(stick));
        assertEquals("[GDeviceHandler.onGamePadAxisChanged(1;0.5;0.25;-1.0)]", sentToUnity());

        // The same event from a mouse source is not handled.
        stick.setSource(InputDevice.SOURCE_MOUSE);
        assertFalse(activity.dispatchGenericMotionEvent(stick));
        // Device id 0 was never registered, so this joystick event is rejected.
        MotionEvent unlisted = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0);
        unlisted.setSource(InputDevice.SOURCE_JOYSTICK);
        assertFalse(activity.dispatchGenericMotionEvent(unlisted));
        // Only the first dispatch reached Unity.
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
    }

    @Test
    public void forwardsButtonsOfListedDevicesOnly() {
        InputDevice pad = add(2, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        AndroidActivity activity = start();

        assertTrue(key(activity, pad, KeyEvent.ACTION_DOWN, 0, 0));
        // A repeat flagged as a long press sends both onKeyDown and onKeyLongPress.
        assertTrue(key(activity, pad, KeyEvent.ACTION_DOWN, 1, KeyEvent.FLAG_LONG_PRESS));
        assertTrue(key(activity, pad, KeyEvent.ACTION_UP, 0, 0));
        assertEquals("[GDeviceHandler.onKeyDown(0;97), GDeviceHandler.onKeyDown(0;97), GDeviceHandler.onKeyLongPress(0;97), GDeviceHandler.onKeyUp(0;97)]", sentToUnity());

        // The keyboard is not a listed device, so its keys are refused.
        assertFalse(key(activity, keyboard, KeyEvent.ACTION_DOWN, 0, 0));
        assertFalse(key(activity, keyboard, KeyEvent.ACTION_UP, 0, 0));
        // An event without a device id is ignored too.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)));
        assertEquals(4, ShadowLog.getLogsForTag("Unity").size());
    }
}
