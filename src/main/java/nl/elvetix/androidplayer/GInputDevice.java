/*
 * Holds one joystick device's Android id and the axis ids read from it.
 */
package nl.elvetix.androidplayer;

class GInputDevice {
	
	
	public int deviceID;
    public int axes[];
    
    public GInputDevice(int deviceID, int[] axes) 
	{
		this.deviceID = deviceID;
		this.axes = axes;
		
	}

}
