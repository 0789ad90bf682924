/*
 * Carries playback tuning settings: whether to use a proxy, which decoder to prefer, the SDK range
 * for hardware decoding and a software bandwidth threshold. fromString overlays settings parsed
 * from text such as "proxy:no, decoder_soft, minSDK:21" onto the current values. Keys it does not
 * recognise are skipped, and so are values it cannot read, leaving the field as it was. from
 * copies every field, and clone and clean are both built on it; clean resets to a shared instance
 * that holds the constructor defaults. toString writes each field back out in the same key and
 * value words that fromString accepts.
 */
package com.garlavo.media.control;

public class MediaStrategy implements Cloneable {
    /**
     * Reference copy of the defaults used by clean; no method of this class modifies it.
     */
    private static final MediaStrategy ORIGINAL_STRATEGY = new MediaStrategy();

    public boolean proxy;
    // decoder: 1:hardware 2:software, 0:unspecified
    public int preferredDecoder;
    public int minHardwareDecoderSDK;
    public int maxHardwareDecoderSDK;
    public int softwareBandwidthThreshold;

    /**
     * Defaults: proxy on, no decoder preference, hardware SDK range 14 to 999, and bandwidth
     * threshold -1.
     */
    public MediaStrategy() {
        proxy = true;
        preferredDecoder = 0;
        minHardwareDecoderSDK = 14;
        maxHardwareDecoderSDK = 999;
        softwareBandwidthThreshold = -1;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;

        if (o instanceof MediaStrategy) {
            final MediaStrategy compare = (MediaStrategy) o;
            // Two strategies are equal exactly when all five settings match.
            result = this.proxy == compare.proxy && this.preferredDecoder == compare.preferredDecoder &&
                this.minHardwareDecoderSDK == compare.minHardwareDecoderSDK &&
                this.maxHardwareDecoderSDK == compare.maxHardwareDecoderSDK &&
                this.softwareBandwidthThreshold == compare.softwareBandwidthThreshold;
        }

        return result;
    }

    @Override
    public MediaStrategy clone() {
        final MediaStrategy other = new MediaStrategy();
        other.from(this);

        return other;
    }

    public void clean() {
        from(ORIGINAL_STRATEGY);
    }

    public void from(final MediaStrategy other) {
        proxy = other.proxy;
        preferredDecoder = other.preferredDecoder;
        minHardwareDecoderSDK = other.minHardwareDecoderSDK;
        maxHardwareDecoderSDK = other.maxHardwareDecoderSDK;
        softwareBandwidthThreshold = other.softwareBandwidthThreshold;
    }

    /**
     * Only fields named in the text change. To replace the whole configuration rather than overlay
     * it, call clean first. Null or blank text changes nothing.
     */
    public void fromString(final String string) {
        if (string == null) {
            return;
        }

        String text = string.trim();
        if (text.length() == 0) {
            return;
        }

        final String[] args = text.split(",");
        for (String arg : args) {
            if (arg == null) {
                continue;
            }

            arg = arg.trim();
            if (arg.length() == 0) {
                continue;
            }

            // An underscore anywhere takes priority over a colon, so "decoder:hard_x" splits into
            // the name "decoder:hard" and is ignored as an unknown key.
            int index = arg.indexOf('_');
            if (index == -1) {
                index = arg.indexOf(':');
            }
            // Entries with no separator, or with nothing after it, such as "proxy:", are skipped.
            if (index == -1 || index == arg.length() - 1) {
                continue;
            }

            String name = arg.substring(0, index).trim();
            if (name.length() == 0) {
                continue;
            }

            text = arg.substring(index + 1).trim();
            if (text.length() == 0) {
                continue;
            }

            // Names match case-insensitively, and "sdk" is an alias for "minSDK". Any other name
            // is ignored.
            if ("proxy".equalsIgnoreCase(name)) {
                parseProxy(text);
            } else if ("decoder".equalsIgnoreCase(name)) {
                parseDecoder(text);
            } else if ("sdk".equalsIgnoreCase(name) || "minSDK".equalsIgnoreCase(name)) {
                parseMinHardwareDecoderSDK(text);
            } else if ("maxSDK".equalsIgnoreCase(name)) {
                parseMaxHardwareDecoderSDK(text);
            } else if ("softBandwidth".equalsIgnoreCase(name)) {
                parseSoftwareBandwidthThreshold(text);
            }
        }
    }

    @Override
    public String toString() {
        final StringBuffer result = new StringBuffer();
        toString(result);

        return result.toString();
    }

    /**
     * With defaults this writes "proxy: yes, decoder: unspecified, minSDK: 14, maxSDK: 999,
     * softBandwidth: -1".
     */
    public void toString(final StringBuffer buffer) {
        buffer.append("proxy: ").append(generateProxy(proxy));
        buffer.append(", decoder: ").append(generateDecoder(preferredDecoder));
        buffer.append(", minSDK: ").append(generateSDK(minHardwareDecoderSDK));
        buffer.append(", maxSDK: ").append(generateSDK(maxHardwareDecoderSDK));
        buffer.append(", softBandwidth: ").append(generateBandwidthThreshold(softwareBandwidthThreshold));
    }

    public void parseProxy(final String text) {
        proxy = parseProxy(text, proxy);
    }

    /**
     * Accepts yes/true/enabled and no/false/disabled in any case. Any other word returns the
     * passed-in current value unchanged.
     */
    private static boolean parseProxy(final String text, final boolean ignoreValue) {
        boolean result = ignoreValue;

        if ("yes".equalsIgnoreCase(text)) {
            result = true;
        } else if ("no".equalsIgnoreCase(text)) {
            result = false;
        } else if ("true".equalsIgnoreCase(text)) {
            result = true;
        } else if ("false".equalsIgnoreCase(text)) {
            result = false;
        } else if ("enabled".equalsIgnoreCase(text)) {
            result = true;
        } else if ("disabled".equalsIgnoreCase(text)) {
            result = false;
        }

        return result;
    }

    private static String generateProxy(final boolean value) {
        return value ? "yes" : "no";
    }

    public void parseDecoder(final String text) {
        preferredDecoder = parseDecoder(text, preferredDecoder);
    }

    /**
     * hard/hardware give 1, soft/software give 2, and auto/unspecified give 0. Unknown words keep
     * the current code.
     */
    private static int parseDecoder(final String text, final int ignoreValue) {
        int result = ignoreValue;

        if ("hardware".equalsIgnoreCase(text)) {
            result = 1;
        } else if ("hard".equalsIgnoreCase(text)) {
            result = 1;
        } else if ("software".equalsIgnoreCase(text)) {
            result = 2;
        } else if ("soft".equalsIgnoreCase(text)) {
            result = 2;
        } else if ("unspecified".equalsIgnoreCase(text)) {
            result = 0;
        } else if ("auto".equalsIgnoreCase(text)) {
            result = 0;
        }

        return result;
    }

    private static String generateDecoder(final int value) {
        return value == 1 ? "hardware" :
            (value == 2 ? "software" : "unspecified");
    }

    public void parseMinHardwareDecoderSDK(final String text) {
        minHardwareDecoderSDK = parseSDK(text, minHardwareDecoderSDK);
    }

    public void parseMaxHardwareDecoderSDK(final String text) {
        maxHardwareDecoderSDK = parseSDK(text, maxHardwareDecoderSDK);
    }

    /**
     * Integer.parseInt accepts signs, so "-3" and "+21" are stored as given. Non-numeric or
     * overflowing text keeps the current value.
     */
    private static int parseSDK(final String text, final int ignoreValue) {
        int result = ignoreValue;

        try {
            result = Integer.parseInt(text);
        } catch (final NumberFormatException ignored) {
        }

        return result;
    }

    /**
     * Negative SDK values print as 0, so a stored -5 is written out as 0 and reads back as 0.
     */
    private static int generateSDK(final int value) {
        return Math.max(value, 0);
    }

    public void parseSoftwareBandwidthThreshold(final String text) {
        softwareBandwidthThreshold = parseBandwidthThreshold(text, softwareBandwidthThreshold);
    }

    private static int parseBandwidthThreshold(final String text, final int ignoreValue) {
        int result = ignoreValue;

        try {
            result = Integer.parseInt(text);
        } catch (final NumberFormatException ignored) {
        }

        return result;
    }

    /**
     * Values below -1 print as -1, so a stored -7 is written out as -1.
     */
    private static int generateBandwidthThreshold(final int value) {
        return Math.max(value, -1);
    }
}
