package com.pelledor.geshang.model2;

/**
 * Class with no members.
 */
public class NullObject {
}
