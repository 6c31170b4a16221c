package com.cyrifen.client.sdk.hotspot;

/**
 * A hub firmware version, major.minor.patch, compared part by part.
 */
public class FirmwareVersion {

    private final int major;
    private final int minor;
    private final int patch;

    public FirmwareVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Reads text such as "901.2.3". Missing parts are 0, and each part counts only its leading
     * digits, so "2.1" is 2.1.0 and "3.0b" is 3.0.0.
     */
    public FirmwareVersion(String version) {
        String[] parts = version.trim().split("\\.");
        this.major = parsePart(parts, 0);
        this.minor = parsePart(parts, 1);
        this.patch = parsePart(parts, 2);
    }

    private static int parsePart(String[] parts, int index) {
        int value = 0;
        if (index < parts.length) {
            String part = parts[index];
            for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
                value = value * 10 + (part.charAt(i) - '0');
            }
        }
        return value;
    }

    public boolean isAtLeast(FirmwareVersion other) {
        if (major != other.major) {
            return major > other.major;
        }
        if (minor != other.minor) {
            return minor > other.minor;
        }
        return patch >= other.patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
