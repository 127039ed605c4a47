// Stands in for the bot API's secrets vault, the type bots get their secrets through (no member is called here).
package com.dorsadex.bot.service;

public interface SecretsVault {
}
