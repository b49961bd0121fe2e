package com.pelledor.geshang.model2;

/**
 * A spoken command ends navigation: the navigation screen closes.
 */
public class NaviCancelEvent {
}
