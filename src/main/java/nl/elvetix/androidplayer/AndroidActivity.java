/*
 * Forwards joystick-class input from Android to a Unity object named GDeviceHandler through
 * UnityPlayer.UnitySendMessage. onCreate scans the connected input devices once, stores each
 * joystick-class device with its axis ids, and reports what it found. The motion and key callbacks
 * look up the event's device id in that list and send semicolon-separated strings that start with
 * the device's list position. Events from devices not in the list go to the superclass.
 */
package nl.elvetix.androidplayer;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivity extends UnityPlayerActivity {
	
	/**
	 * A device's position in this list is the index Unity receives, so the order set in onCreate
	 * must stay stable while events arrive.
	 */
	List<GInputDevice> devices = new ArrayList<GInputDevice>();
    @Override
    public boolean dispatchGenericMotionEvent( MotionEvent event )
    {
        //Only handle motion events coming from a joystick-class source
        if ( (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 ) {
        	
        	//FIXME: Doing this at each MotionEvent seems wasteful, use hashmap?
            for( int i=0;i<devices.size();i++) {
            	
            	GInputDevice input = devices.get(i);
            	if (input.deviceID != event.getDeviceId()) {
            		continue;
            	}
            	
            	// Builds "index;axis0;axis1;..." with values in the order of input.axes and no
            	// trailing separator, e.g. device 1 with two axes reading 0.5 and -1.0 gives
            	// "1;0.5;-1.0".
            	String params = i + ";";
            	for( int x=0;x<input.axes.length;x++ ) {
            		params += event.getAxisValue(input.axes[x]);
            		
            		if( x < input.axes.length-1) {
            			params += ";";
            		}
            	}
            	
            	UnityPlayer.UnitySendMessage("GDeviceHandler", "onGamePadAxisChanged", params);
            	// Returning true consumes the event, so the superclass does not also handle it.
            	return true;
            }
        }
    return super.dispatchGenericMotionEvent( event );
    
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
    	
    	 //FIXME: Doing this at each KeyEvent seems wasteful, use hashmap?
        for( int i=0;i<devices.size();i++) {
        	
            GInputDevice input = devices.get(i);
            if (input.deviceID != keyEvent.getDeviceId()) {
            	continue;
            }
            
            // Sends the device index and the raw Android key code, e.g. "0;96" for device 0.
            String params = i + ";" + keyCode;
            UnityPlayer.UnitySendMessage("GDeviceHandler", "onKeyUp", params);
        	return true;
        }
        
    	return super.onKeyUp(keyCode, keyEvent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	
        for( int i=0;i<devices.size();i++) {
        	
            GInputDevice input = devices.get(i);
            if (input.deviceID != keyEvent.getDeviceId()) {
            	continue;
            }
            
            String params = i + ";" + keyCode;
            UnityPlayer.UnitySendMessage("GDeviceHandler", "onKeyDown", params);
            // Tracking the down event lets Android later call onKeyLongPress for this key; without
            // it no long-press message is sent.
            keyEvent.startTracking();
        	return true;
        }
    	
    	return super.onKeyDown(keyCode, keyEvent);
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
    	 //FIXME: Doing this at each KeyEvent seems wasteful, use hashmap?
        for( int i=0;i<devices.size();i++) {
        	
            GInputDevice input = devices.get(i);
            if (input.deviceID != keyEvent.getDeviceId()) {
            	continue;
            }
            
            String params = i + ";" + keyCode;
            UnityPlayer.UnitySendMessage("GDeviceHandler", "onKeyLongPress", params);
        	return true;
        }
    	
    	return super.onKeyLongPress(keyCode, keyEvent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        
        // Devices are scanned only here, so the list holds what was connected when the activity
        // was created.
        int[] ids = InputDevice.getDeviceIds();
        
        for( int i=0;i<ids.length;i++) {
        	InputDevice d = InputDevice.getDevice(ids[i]);
        	if ((d.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
        		
        		List<InputDevice.MotionRange> axes = d.getMotionRanges();
        		// Axis ids follow the order getMotionRanges returns them, and this order fixes the
        		// value order in axis messages.
        		int[] axesIDs = new int[axes.size()];
        		
        		for( int x=0;x<axes.size();x++ ) {
        			axesIDs[x] = axes.get(x).getAxis(); //TODO: save other MotionRange variables, such as Min/Max

        		}
        		
        		devices.add(new GInputDevice(d.getId(), axesIDs));
        		// Each joystick device sends its axis count, e.g. "GAMEPAD_FOUND;6", before the
        		// final summary.
        		UnityPlayer.UnitySendMessage("GDeviceHandler", "onDeviceMessage", "GAMEPAD_FOUND;" + axesIDs.length);
            }
        }
        
        // The summary is "NONE_FOUND" when no device qualified, otherwise the device count as
        // text, e.g. "2".
        if( devices.isEmpty()) {
        	UnityPlayer.UnitySendMessage("GDeviceHandler", "onDeviceMessage", "NONE_FOUND");
        } else {
        	UnityPlayer.UnitySendMessage("GDeviceHandler", "onDeviceMessage", devices.size()+"");
        }

    } 

}
