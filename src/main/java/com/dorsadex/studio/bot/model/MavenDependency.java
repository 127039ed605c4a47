/*
 * Immutable value of one classpath entry's path and coordinates, compared by value so that sets of
 * dependencies drop duplicates.
 */
package com.dorsadex.studio.bot.model;

import java.util.Objects;

/**
 * One runtime classpath element: its path and, where known, its groupId:artifactId:version.
 */
public class MavenDependency {

    private final String path;
    private final String gav;

    public MavenDependency(String path, String gav) {
        this.path = path;
        this.gav = gav;
    }

    public String getPath() {
        return path;
    }

    public String getGav() {
        return gav;
    }

    /**
     * Two entries are equal only when both path and gav match, nulls included; the same path with
     * a different gav counts as a different entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MavenDependency)) return false;
        MavenDependency that = (MavenDependency) o;
        return Objects.equals(path, that.path) && Objects.equals(gav, that.gav);
    }

    /**
     * Hashes the same two fields that equals compares, which keeps hash-based sets consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(path, gav);
    }
}
