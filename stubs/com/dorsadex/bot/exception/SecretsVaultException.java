// Stands in for the bot API's unchecked secrets-vault exception.
package com.dorsadex.bot.exception;

public class SecretsVaultException extends RuntimeException {

    public SecretsVaultException(String message, Throwable cause) {
        super(message, cause);
    }
}
