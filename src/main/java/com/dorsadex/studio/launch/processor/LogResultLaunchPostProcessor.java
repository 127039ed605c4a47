package com.dorsadex.studio.launch.processor;

import com.dorsadex.studio.bot.model.BotTask;
import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.launch.client.LaunchResult;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogResultLaunchPostProcessor implements LaunchPostProcessor {

    private static final Logger logger = LoggerFactory.getLogger(LogResultLaunchPostProcessor.class);

    @Override
    public void execute(LaunchSettings settings, LaunchResult result) {
        Object botTask = Optional.ofNullable(settings.getBotTaskDataSettings().getMainConfig())
                .map(BotTask::getFile)
                .orElse(null);
        if (result.getStatus() == LaunchResult.Status.COMPLETED) {
            logger.info("Bot task {} completed: {}", botTask, result.getMessage());
        } else {
            logger.error("Bot task {} failed: {}", botTask, result.getMessage());
        }
    }
}
