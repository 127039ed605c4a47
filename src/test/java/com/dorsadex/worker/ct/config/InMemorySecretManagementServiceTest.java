/*
 * Drives InMemorySecretManagementService through the bean named secretManagementService in
 * SecureStorageIntegrationConfig. cleanup runs before and after, so leftovers from other tests
 * neither affect nor outlast this one. The assertions show the safe argument does not separate
 * secrets: a secret added under "any" is read through "other".
 */
package com.dorsadex.worker.ct.config;

import com.dorsadex.secretmanagement.client.model.Secret;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InMemorySecretManagementServiceTest {

    @Test
    void addReadPageDelete() {
        try (var context = new AnnotationConfigApplicationContext(SecureStorageIntegrationConfig.class)) {
            // Fetched by name and cast, because readSecret, getSecrets and cleanup are called on
            // the concrete class.
            var service = (InMemorySecretManagementService) context.getBean("secretManagementService");
            service.cleanup();
            service.addSecret("any", new Secret("a", "user", "pw"));
            // The overload without a safe takes alias, key and value; "b" still shows up in the
            // aliases of "any".
            service.addSecret("b", "token", "t");
            assertEquals("pw", service.readSecret("other", "a").getValue());
            // With two secrets stored, the call with 1 and 5 returns a page holding one.
            assertEquals(1, service.getSecrets(1, 5).getSecrets().size());
            assertTrue(service.deleteSecret("any", "a"));
            // "a" was just deleted, so the one-argument overload reports false.
            assertFalse(service.deleteSecret("a"));
            assertEquals(List.of("b"), service.getSecretAliases("any"));
            service.cleanup();
        }
    }
}
