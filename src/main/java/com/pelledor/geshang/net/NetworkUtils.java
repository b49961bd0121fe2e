/*
 * hasPhoneAccounts calls getPhoneAccounts and counts a null result and an empty list alike as
 * having no account.
 */
package com.pelledor.geshang.net;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.pelledor.geshang.AppConfig;

import java.util.List;

/**
 * The phone's call-capable accounts (one per SIM).
 */
public class NetworkUtils {
    public static boolean hasPhoneAccounts() {
        List<PhoneAccountHandle> accounts = getPhoneAccounts();
        return accounts != null && !accounts.isEmpty();
    }

    public static List<PhoneAccountHandle> getPhoneAccounts() {
        TelecomManager telecomManager = (TelecomManager) AppConfig.appContext.getSystemService(Context.TELECOM_SERVICE);
        // Returns null when no TelecomManager is available, so direct callers of getPhoneAccounts
        // must check for null.
        return telecomManager == null ? null : telecomManager.getCallCapablePhoneAccounts();
    }
}
