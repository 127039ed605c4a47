package com.dorsadex.studio.launch.processor;

import com.dorsadex.studio.bot.model.LaunchSettings;

/**
 * Runs on the launch settings before the bot task is sent to the worker.
 */
public interface LaunchPreProcessor {

    void execute(LaunchSettings settings);
}
