package com.dorsadex.studio.launch.processor;

import com.dorsadex.studio.bot.model.LaunchSettings;
import com.dorsadex.studio.launch.client.LaunchResult;

/**
 * Runs with the launch settings and the worker's result after the bot task has finished.
 */
public interface LaunchPostProcessor {

    void execute(LaunchSettings settings, LaunchResult result);
}
