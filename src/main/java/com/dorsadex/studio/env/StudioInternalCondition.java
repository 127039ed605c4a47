/*
 * Spring condition that matches only when the studio.internal property is set to true.
 */
package com.dorsadex.studio.env;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.lang.NonNull;

public class StudioInternalCondition implements Condition {
    @Override
    public boolean matches(@NonNull ConditionContext context, @NonNull AnnotatedTypeMetadata metadata) {
        var studioInternal = context.getEnvironment().getProperty("studio.internal");
        // parseBoolean accepts "true" in any case; a missing property or any other text gives
        // false, so this is off by default.
        return Boolean.parseBoolean(studioInternal);
    }
}
