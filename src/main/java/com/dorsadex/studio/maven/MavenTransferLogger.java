/*
 * Logs Maven artifact transfers at debug level, so downloads and their failures can be followed in
 * the log; MavenSubSystem attaches it to the repository session.
 */
package com.dorsadex.studio.maven;

import org.eclipse.aether.transfer.AbstractTransferListener;
import org.eclipse.aether.transfer.TransferEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MavenTransferLogger extends AbstractTransferListener {

    private static final Logger logger = LoggerFactory.getLogger(MavenTransferLogger.class);

    @Override
    public void transferStarted(TransferEvent event) {
        // The debug check skips building the event's string when debug output is off; each
        // override repeats the same guard.
        if (logger.isDebugEnabled()) {
            logger.debug(String.valueOf(event));
        }
    }

    @Override
    public void transferCorrupted(TransferEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.valueOf(event));
        }
    }

    @Override
    public void transferSucceeded(TransferEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.valueOf(event));
        }
    }

    @Override
    public void transferFailed(TransferEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.valueOf(event));
        }
    }
}
