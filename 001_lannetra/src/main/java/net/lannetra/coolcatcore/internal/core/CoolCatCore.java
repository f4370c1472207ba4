/*
 * Holds the core part's mod id and its logger.
 */
package net.lannetra.coolcatcore.internal.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The core part's shared constants. */
public final class CoolCatCore {
    public static final String MOD_ID = "coolcatlib";
    /**
     * The logger is named after MOD_ID.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private CoolCatCore() {
    }
}
