/*
 * Every padding is one twentieth of the device width from TutorialUtils, so a 1080-pixel screen
 * gives 54 on all four sides.
 */
package com.zaldalia.tutorial;

public class UIConstants {
	public static int getLEFTPADDING() {
		return TutorialUtils.getDeviceWidth() / 20;
	}

	public static int getTOPPADDING() {
		return TutorialUtils.getDeviceWidth() / 20;
	}

	public static int getBOTTOMPADDING() {
		return TutorialUtils.getDeviceWidth() / 20;
	}

	public static int getRIGHTPADDING() {
		return TutorialUtils.getDeviceWidth() / 20;
	}

	public static int TITLEBOLD = 1;
}
