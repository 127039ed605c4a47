/*
 * Spring condition that is the exact complement of the local secure-storage check: it matches
 * whenever secure.storage.type is anything other than "local" in any case.
 */
package com.dorsadex.studio.env;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.lang.NonNull;

public class NonLocalSecureStorageCondition implements Condition {

    @Override
    public boolean matches(@NonNull ConditionContext context, @NonNull AnnotatedTypeMetadata metadata) {
        final String secureStorageType = context.getEnvironment().getProperty("secure.storage.type");
        // A missing property counts as non-local, so this matches when nothing is configured.
        return !"local".equalsIgnoreCase(secureStorageType);
    }
}
