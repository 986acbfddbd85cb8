package com.melnofen.bbl;

/**
 * User action codes for the thumb view, numbered from 101 upward.
 */
public interface JCUserActionStandard extends JCUserAction
{
	public static int ON_CLICK_START_THUMB = 101;//User clicked on start thumb
	public static int ON_CLICK_BLANK = ON_CLICK_START_THUMB + 1;//User clicked on blank part
}
