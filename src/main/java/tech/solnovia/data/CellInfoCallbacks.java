package tech.solnovia.data;

import android.telephony.TelephonyManager.CellInfoCallback;

public abstract class CellInfoCallbacks {

    public static CellInfoCallback asCellInfoCallback(Object impl) {
        return (CellInfoCallback) impl;
    }
}
