package com.pelledor.geshang.model2;

/**
 * A call waits because the contact names have never been uploaded to the recognizer.
 */
public class ContactsNotUploadedEvent {
}
