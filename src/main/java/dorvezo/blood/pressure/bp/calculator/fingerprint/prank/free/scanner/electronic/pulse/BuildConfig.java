package dorvezo.blood.pressure.bp.calculator.fingerprint.prank.free.scanner.electronic.pulse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
