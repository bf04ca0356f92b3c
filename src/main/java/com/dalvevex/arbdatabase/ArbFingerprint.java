/*
 * Runs one fingerprint reading through the platform FingerprintManager and reports on it through
 * two optional listeners: help texts during the reading go to OnSetMes, and the single outcome
 * goes to OnSetFingerprint. excute first checks the Android version, the sensor and the enrolled
 * fingers, and answers false with a message when any of them is missing. Every outcome passes
 * through setFingerprint, which cancels and drops the current CancellationSignal before it calls
 * the listener, so the sensor stops listening once an answer is given. The listeners should be set
 * before excute is called, because an answer that comes while no listener is set is dropped.
 */
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Reads a fingerprint on the device's sensor. OnSetMes gets the hints of the reading,
 * OnSetFingerprint its end: whether the finger is one enrolled on the device. The screen then
 * keeps the device's fingerprint ID (ArbDbSecurity.getFingerprintID) for the user.
 */
public class ArbFingerprint {

    /**
     * Called any number of times during one reading, with texts such as a hint to press again; it
     * never ends the reading.
     */
    public interface OnSetMes {
        void onSetMes(String message);
    }

    /**
     * Called once for each reading started by excute. When isSuccess is false, message holds the
     * reason.
     */
    public interface OnSetFingerprint {
        void onSetFingerprint(boolean isSuccess, String message);
    }

    private OnSetMes mOnSetMes;
    private OnSetFingerprint mOnSetFingerprint;
    /**
     * Holds the signal of the reading in progress, and null once it has answered; the callback
     * compares it with its own signal.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Replaces any earlier listener; passing null stops the hints without affecting the reading.
     */
    public void setOnSettMes(OnSetMes mOnSetMes) {
        this.mOnSetMes = mOnSetMes;
    }

    public void setOnSettFingerprint(OnSetFingerprint mOnSetFingerprint) {
        this.mOnSetFingerprint = mOnSetFingerprint;
    }

    private void setMes(String message) {
        if (mOnSetMes != null)
            mOnSetMes.onSetMes(message);
    }

    /**
     * The signal is cancelled before the listener runs, so a listener that calls excute again
     * starts on a clean field.
     */
    private void setFingerprint(boolean isSuccess, String message) {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (mOnSetFingerprint != null)
            mOnSetFingerprint.onSetFingerprint(isSuccess, message);
    }

    /**
     * Starts one reading and returns at once; the answer comes later through the callbacks.
     */
    public void excute(Activity act) {
        try {
            // FingerprintManager exists only from Android M, so older devices answer false at once
            // with the unsupported-version text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setFingerprint(false, ArbDbGlobal.getLang(R.string.mes_not_support_versions_android));
                return;
            }
            FingerprintManager manager = act.getSystemService(FingerprintManager.class);
            if (manager == null || !manager.isHardwareDetected()) {
                setFingerprint(false, ArbDbGlobal.getLang(R.string.mes_not_support_versions_android));
                return;
            }
            // A sensor with no enrolled finger cannot authenticate, so the user is asked to add
            // one.
            if (!manager.hasEnrolledFingerprints()) {
                setFingerprint(false, ArbDbGlobal.getLang(R.string.mes_put_fingerprint_image));
                return;
            }
            // The signal is kept in a local so that the callback can tell its own cancel apart
            // from the field, which setFingerprint sets to null.
            final CancellationSignal signal = new CancellationSignal();
            cancellationSignal = signal;
            // There is no crypto object and the flags are 0, so the reading only checks that the
            // finger is enrolled on the device. With a null handler the callbacks arrive on the
            // main thread's looper.
            manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // A cancel of ours ends without a second answer
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && cancellationSignal != signal)
                        return;
                    // Every error other than our own cancel ends the reading with false and the
                    // platform's error text; a null text becomes "".
                    setFingerprint(false, errString == null ? "" : errString.toString());
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    setMes(helpString == null ? "" : helpString.toString());
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    setFingerprint(true, ArbDbGlobal.getLang(R.string.success));
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that is not recognised ends the whole reading here, because
                    // setFingerprint cancels the signal; one wrong finger answers false.
                    setFingerprint(false, ArbDbGlobal.getLang(R.string.mes_put_fingerprint_image));
                }
            }, null);
        } catch (Exception e) {
            // SecurityException and any other failure from the manager is logged under DB737 and
            // reported as a failed reading with the exception's message.
            ArbDbGlobal.addError("DB737", e);
            setFingerprint(false, e.getMessage() == null ? "" : e.getMessage());
        }
    }
}
