/*
 * Contract only: implementations return the project's runtime classpath entries as a set, so an
 * identical path and coordinate pair appears once.
 */
package com.dorsadex.studio.bot.api;

import com.dorsadex.studio.bot.model.MavenDependency;

import java.io.File;
import java.util.Set;

/**
 * Gives the runtime classpath of the bot project at the given root.
 */
public interface DependenciesProvider {

    Set<MavenDependency> get(File projectRoot);
}
